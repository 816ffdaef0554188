/*
 * Shows a fixed list of FilterItem entries, chosen once in the constructor from FilterDatas by a
 * type string, and tracks one selected row. Each bound row gets a click handler. For a row not
 * already selected, the handler calls the listener and then moves the selection, which redraws the
 * old and new rows so bindGalleryViewHolder reapplies the selected state. Taps have no effect
 * until setListener has been called.
 */
package net.lorralia.colorfil.activity.Filter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lorralia.colorfil.R;
import net.lorralia.colorfil.data.filter.FilterDatas;
import net.lorralia.colorfil.model.filter.FilterItem;
import net.lorralia.colorfil.util.Click.OnOneClickListener;

public class FilterRecyclerViewAdapter extends RecyclerView.Adapter {

    onGalleryListener listener;
    private ArrayList<FilterItem> items;
    private FilterDatas datas;
    private Activity activity;
    /**
     * Index of the highlighted row; -1 means none until a row is tapped or setSelectedPosition is
     * called.
     */
    int selectedPosition = -1;
    public String filterType;

    public interface onGalleryListener {
        void onFilterSelected(FilterItem item);
    }

    public void setListener(onGalleryListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        // The old row is redrawn before the index changes so its highlight is cleared when it
        // rebinds.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    public FilterRecyclerViewAdapter(Activity activity, String type) {
        this.activity = activity;
        this.filterType = type;
        items = new ArrayList<>();
        datas = new FilterDatas();
        // The match ignores case, so "Filter" also picks filterItems; any string other than these
        // two gives editItems, and a null type throws NullPointerException.
        if (type.equalsIgnoreCase("filter")) {
            items.addAll(getFilterItems());
        } else if (type.equalsIgnoreCase("texture")) {
            items.addAll(getTextureItems());
        } else {
            items.addAll(getOtherItems());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GalleryViewHolder; viewType is
        // ignored.
        bindGalleryViewHolder((GalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGalleryViewHolder(parent, viewType);
    }


    private ArrayList<FilterItem> getFilterItems() {
        if (datas == null) {
            datas = new FilterDatas();
        }
        final ArrayList<FilterItem> filterItems = new ArrayList<>();
        for (int i = 0; i < datas.filterItems.length; i++) {
            filterItems.add(datas.filterItems[i]);
        }
        return filterItems;
    }

    private ArrayList<FilterItem> getTextureItems() {
        if (datas == null) {
            datas = new FilterDatas();
        }
        final ArrayList<FilterItem> textureItems = new ArrayList<>();
        for (int i = 0; i < datas.textureItems.length; i++) {
            textureItems.add(datas.textureItems[i]);
        }
        return textureItems;

    }

    private ArrayList<FilterItem> getOtherItems() {
        if (datas == null) {
            datas = new FilterDatas();
        }
        final ArrayList<FilterItem> textureItems = new ArrayList<>();
        for (int i = 0; i < datas.editItems.length; i++) {
            textureItems.add(datas.editItems[i]);
        }
        return textureItems;

    }

    public GalleryViewHolder createGalleryViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new GalleryViewHolder(view);
    }

    public void bindGalleryViewHolder(GalleryViewHolder holder, final int position) {
        // bind data to view

        final FilterItem item = items.get(position);
        holder.tvFilter.setText(item.filterName);

        holder.llRoot.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Tapping the already-selected row, or any row while no listener is set, does
                // nothing and leaves the selection unchanged; position is the value captured at
                // bind time.
                if (listener != null && (selectedPosition <= -1 || selectedPosition != position)) {
                    listener.onFilterSelected(item);
                    setSelectedPosition(position);
                }
            }
        });

        holder.ivFilter.setImageResource(item.image);

        // Both branches are needed because holders are reused, so a recycled view would otherwise
        // keep another row's highlight.
        if (position == selectedPosition) {
            holder.ivFilter.setSelected(true);
            holder.tvFilter.setSelected(true);
        } else {
            holder.ivFilter.setSelected(false);
            holder.tvFilter.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        // The count stays fixed after construction, since items is only filled in the constructor.
        return items.size();
    }


    /**
     * Holder
     */
    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llRoot;
        ImageView ivFilter;
        TextView tvFilter;

        GalleryViewHolder(View itemView) {
            super(itemView);
            // The item_filter layout must hold these ids with these view types, or the casts throw
            // ClassCastException.
            llRoot = (LinearLayout) itemView.findViewById(R.id.ll_root);
            ivFilter = (ImageView) itemView.findViewById(R.id.iv_filter);
            tvFilter = (TextView) itemView.findViewById(R.id.tv_filter);
        }
    }

}
