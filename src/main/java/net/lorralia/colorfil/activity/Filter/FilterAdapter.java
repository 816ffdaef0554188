/*
 * Feeds a RecyclerView row list of filter, outline, texture or edit presets chosen by a category
 * string, and reports taps to a listener. The constructor fills the list once from a FilterPresets
 * catalog. Outline and texture use either the local or the remote preset arrays, picked by a
 * config flag and the subscription state. A row tap either selects the item or asks for a
 * purchase, depending on subscription, paid flag and gift status. selectedPosition marks the one
 * highlighted row, and setSelectedPosition redraws the old and the new row.
 */
package net.lorralia.colorfil.activity.Filter;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.filter.FilterPresets;
import net.lorralia.colorfil.model.filter.FilterItem;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.config.ConfigManager;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {

    private Activity activity;
    private ArrayList<FilterItem> items;
    /**
     * The category is read only in the constructor; changing it later does not reload the items.
     */
    public String category;
    private OnFilterSelectListener listener;
    /**
     * A value of -1 means no row is selected, so the first tap on any row goes through the guard
     * in the click handler.
     */
    private int selectedPosition = -1;

    private FilterPresets catalog;

    public FilterAdapter(Activity activity, String category) {
        this.activity = activity;
        this.category = category;

        this.items = new ArrayList<>();

        catalog = new FilterPresets();

        // Matching ignores case, and any category other than filter, outline or texture falls
        // through to the edit presets, including an unknown string.
        if (category.equalsIgnoreCase("filter")) {
            items.addAll(getFilterItems());
        } else if (category.equalsIgnoreCase("outline")) {
            items.addAll(getOutlineItems());
        } else if (category.equalsIgnoreCase("texture")) {
            items.addAll(getTextureItems());
        } else {
            items.addAll(getEditItems());
        }
    }

    /**
     * onSelected is called when an item may be applied, and onPurchase when a paid item is tapped
     * without a subscription or gift; the selection does not move on onPurchase.
     */
    public interface OnFilterSelectListener {
        void onSelected(FilterItem item);

        void onPurchase(FilterItem item);
    }

    /**
     * Sets the listener used by every row's click; while it is null, taps do nothing at all, not
     * even a change of selection.
     */
    public void setOnGalleryListener(OnFilterSelectListener listener) {
        this.listener = listener;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout root;
        ImageView image;
        TextView label;
        ImageView paidMark;

        FilterViewHolder(View v) {
            super(v);
            this.root = (LinearLayout) v.findViewById(R.id.ll_root);
            this.image = (ImageView) v.findViewById(R.id.iv_filter);
            this.label = (TextView) v.findViewById(R.id.tv_filter);
            this.paidMark = (ImageView) v.findViewById(R.id.iv_paymark);
        }
    }

    private ArrayList<FilterItem> getFilterItems() {
        if (catalog == null)
            catalog = new FilterPresets();
        ArrayList<FilterItem> items = new ArrayList<>();

        for (int i = 0; i < catalog.filterList.length; i++) {
            items.add(catalog.filterList[i]);
        }
        return items;
    }

    private ArrayList<FilterItem> getOutlineItems() {
        if (catalog == null)
            catalog = new FilterPresets();
        ArrayList<FilterItem> items = new ArrayList<>();

        boolean showEnablePaidPalette = ConfigManager.getInstance().getConfignBooleanValue("show_paid_palette");

        // The local outline list is used only when the flag is off and the user has no
        // subscription; if either is true, the remote list is used instead.
        if (!showEnablePaidPalette && !App.hasSubscription) {
            for (int i = 0; i < catalog.outlineList.length; i++) {
                items.add(catalog.outlineList[i]);
            }
        } else {
            for (int i = 0; i < catalog.outlineRemoteList.length; i++) {
                items.add(catalog.outlineRemoteList[i]);
            }

            return items;
        }

        return items;
    }

    private ArrayList<FilterItem> getTextureItems() {
        if (catalog == null)
            catalog = new FilterPresets();
        ArrayList<FilterItem> items = new ArrayList<>();

        boolean showEnablePaidPalette = ConfigManager.getInstance().getConfignBooleanValue("show_paid_palette");

        // Texture follows the same rule as outline, with the same config key, so one flag switches
        // both categories to their remote arrays.
        if (!showEnablePaidPalette && !App.hasSubscription) {
            for (int i = 0; i < catalog.textureList.length; i++) {
                items.add(catalog.textureList[i]);
            }
        } else {
            for (int i = 0; i < catalog.textureRemoteList.length; i++) {
                items.add(catalog.textureRemoteList[i]);
            }
            return items;
        }

        return items;
    }

    private ArrayList<FilterItem> getEditItems() {
        if (catalog == null)
            catalog = new FilterPresets();
        ArrayList<FilterItem> items = new ArrayList<>();

        for (int i = 0; i < catalog.editList.length; i++) {
            items.add(catalog.editList[i]);
        }
        return items;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, final int position) {
        // Each bind reads the item at this position and captures it, together with the position,
        // in a new click listener, which replaces the listener from an earlier bind of the
        // recycled row.
        final FilterItem item = items.get(position);

        holder.label.setText(item.filterName);

        holder.root.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View view) {
                if (listener != null) {
                    // A tap on the already selected row is ignored, so the listener is not told
                    // twice about the same item.
                    if (selectedPosition > -1 && selectedPosition == position) {
                        return;
                    }

                    // With a subscription every item is selectable, paid or not, and the gift flag
                    // is never checked.
                    if (App.hasSubscription) {
                        listener.onSelected(item);
                        FilterAdapter.this.setSelectedPosition(position);
                    } else {
                        if (item.isPaid) {
                            // Without a subscription a paid item is still selectable once the gift
                            // flag is set; otherwise the tap only triggers onPurchase.
                            if (AppPreferences.getInstance().getAlreadyGift()) {
                                listener.onSelected(item);
                                FilterAdapter.this.setSelectedPosition(position);
                            } else {
                                listener.onPurchase(item);
                            }

                        } else {
                            listener.onSelected(item);
                            FilterAdapter.this.setSelectedPosition(position);
                        }
                    }
                }
            }
        });

        // The selected state is set before the outline branch below reads it with isSelected, so
        // this step must stay ahead of that branch.
        if (position == selectedPosition) {
            holder.image.setSelected(true);
            holder.label.setSelected(true);
        } else {
            holder.image.setSelected(false);
            holder.label.setSelected(false);
        }

        // Outline items carry a colour in "image" instead of a drawable resource
        if (item.filterType == FilterPresets.TYPE_FILTER_LINE) {
            // The border drawable is chosen by the selected state just set, and item.image is then
            // used as a fill colour and not as a resource id.
            if (holder.image.isSelected()) {
                holder.image.setImageResource(R.drawable.filter_outline_border_selected);
            } else {
                holder.image.setImageResource(R.drawable.filter_outline_border);
            }
            // mutate gives this ImageView its own drawable state, so setColor tints only this row
            // and not other views using the same resource. The cast requires both border resources
            // to be GradientDrawable shapes.
            GradientDrawable sd = (GradientDrawable) holder.image.getDrawable().mutate();
            sd.setColor(item.image);
        } else {
            holder.image.setImageResource(item.image);
        }

        // The paid mark shows only for paid items when there is no subscription; a gifted user
        // still sees the mark, although a tap selects the item.
        if (App.hasSubscription) {
            holder.paidMark.setVisibility(View.GONE);
        } else {
            if (item.isPaid) {
                holder.paidMark.setVisibility(View.VISIBLE);
            } else {
                holder.paidMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null for a position at or past the end, so callers can probe beyond the list without
     * an exception from ArrayList.
     */
    public Object getItem(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public void notifyAdapterDataSetChanged() {
        notifyDataSetChanged();
    }

    public void clearAll() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * The old row is notified before the field changes and the new row after it. For example, from
     * 2 to 5, rows 2 and 5 rebind and only row 5 shows as selected.
     */
    public void setSelectedPosition(int position) {
        this.notifyItemChanged(selectedPosition);
        this.selectedPosition = position;
        this.notifyItemChanged(selectedPosition);
    }
}
