/*
 * Backs a RecyclerView of daily reward cells, one per DailyRecord, each showing the reward amount
 * and a day label. Records are appended with addItem and removed with clearAll, and each change
 * triggers a full notifyDataSetChanged refresh. A cell's look is decided only from the record's
 * state string at bind time: no state gives the plain border, "complete" swaps the coin for a
 * check icon, and any other state marks the cell as today.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.DailyRecord;

public class DailyBonusAdapter extends RecyclerView.Adapter<DailyBonusAdapter.BonusViewHolder> {

    private OnGalleryListener listener;

    public interface OnGalleryListener {
        void onSelected(DailyRecord item);
    }

    public void setOnGalleryListener(OnGalleryListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps direct references to the cell's views so binding a recycled row does not search its
     * layout again.
     */
    public class BonusViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        RelativeLayout borderLayout;
        ImageView completeIcon;
        ImageView coinIcon;
        TextView coinText;
        TextView dayText;

        BonusViewHolder(View view) {
            super(view);
            rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
            borderLayout = (RelativeLayout) view.findViewById(R.id.rl_border);
            completeIcon = (ImageView) view.findViewById(R.id.iv_complete);
            coinIcon = (ImageView) view.findViewById(R.id.iv_coin);
            coinText = (TextView) view.findViewById(R.id.tv_coin);
            dayText = (TextView) view.findViewById(R.id.tv_day);
        }
    }

    private Activity activity;
    private ArrayList<DailyRecord> items;

    public DailyBonusAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public BonusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_daily_bonus, parent, false);
        return new BonusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BonusViewHolder holder, int position) {
        DailyRecord item = items.get(position);

        // 초기화
        holder.completeIcon.setVisibility(View.GONE);
        // Every view is reset before the state check because holders are recycled; without it a
        // cell reused from a completed day would keep the check icon and the hidden coin.
        holder.coinText.setText(String.valueOf(item.amount));
        holder.dayText.setText(item.day);
        holder.dayText.setSelected(false);
        holder.borderLayout.setBackgroundResource(R.drawable.daily_bous_item_border);
        holder.coinIcon.setVisibility(View.VISIBLE);
        holder.coinText.setVisibility(View.VISIBLE);

        // A null state keeps the reset look; "complete" is matched ignoring case, and any other
        // non-null value, such as "active", gets the today border and a selected day label.
        if (item.state != null) {
            if (item.state.equalsIgnoreCase("complete")) {
                holder.completeIcon.setVisibility(View.VISIBLE);
                holder.coinIcon.setVisibility(View.GONE);
                holder.coinText.setVisibility(View.GONE);
                holder.borderLayout.setBackgroundResource(R.drawable.daily_bous_item_border_complete);
            } else {
                holder.coinIcon.setVisibility(View.VISIBLE);
                holder.coinText.setVisibility(View.VISIBLE);
                holder.dayText.setSelected(true);
                holder.borderLayout.setBackgroundResource(R.drawable.daily_bous_item_border_today);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItem(DailyRecord item) {
        // Each single add redraws the whole list, so adding many records one by one refreshes once
        // per record.
        items.add(item);
        notifyDataSetChanged();
    }

    public void addItem(ArrayList<DailyRecord> list) {
        // The records are added by reference, so later changes to those DailyRecord objects appear
        // on the next bind.
        items.addAll(list);
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        // A position at or beyond the size returns null; a negative position still reaches
        // ArrayList.get and throws IndexOutOfBoundsException.
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void notifyAdapterDataSetChanged() {
        this.notifyDataSetChanged();
    }

    public void clearAll() {
        // items is created in the constructor and not reassigned; clearing refreshes the view to
        // an empty list.
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }
}
