/*
 * Supplies the two pages of the palette's color recommendations, the recommended list and the
 * favorites list, each a vertical RecyclerView over a ColorPageRecyclerViewAdapter. The title of
 * each page doubles as its adapter's key, which is how the adapter picks its mode. Pages register
 * their adapters in position-indexed arrays while alive, and a color tap on either page is passed
 * to every live adapter so both lists change together; saveFavorites persists the result.
 */
package net.lorralia.colorfil.activity.painting;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.painting.ColorRecommend;

public class ColorTabsPagerAdapter extends PagerAdapter {

    /**
     * Position 0 is the recommended list and position 1 the favorites; propagateColor depends on
     * that order.
     */
    private List<String> titles;
    private ColorPageRecyclerViewAdapter[] pageAdapters;
    private RecyclerView[] recyclerViews;
    private LinearLayoutManager layoutManager;
    private Activity activity;

    ColorTabsPagerAdapter(Activity activity) {
        this.activity = activity;

        titles = new ArrayList<>();
        titles.add(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_list));
        titles.add(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite));

        pageAdapters = new ColorPageRecyclerViewAdapter[titles.size()];
        recyclerViews = new RecyclerView[titles.size()];
    }

    // tab
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    // recycler view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        final View itemView = inflater.inflate(R.layout.page_color_recommend, container, false);

        // The title string is passed as the key, so position 1 builds the favorites-mode adapter.
        final ColorPageRecyclerViewAdapter adapter = new ColorPageRecyclerViewAdapter(activity, titles.get(position));
        pageAdapters[position] = adapter;

        final RecyclerView recyclerView = (RecyclerView) itemView.findViewById(R.id.rv);
        configureRecycler(recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new ColorPageRecyclerViewAdapter.onGalleryListener() {
            @Override
            public void onColorSelected(ColorRecommend color) {
                propagateColor(color);
            }
        });
        recyclerViews[position] = recyclerView;

        container.addView(itemView);

        return itemView;
    }

    /**
     * Each live adapter toggles the same object in array order: the recommended page first sets
     * its matching flags from the object's current isFavorite, then the favorites page adds or
     * removes it and sets that flag. A non-favorite color tapped on the list page thus becomes
     * flagged there and appears first in favorites.
     */
    private void propagateColor(ColorRecommend colorRecommend) {
        for (ColorPageRecyclerViewAdapter item: pageAdapters) {
            if (item != null)
                item.toggleFavorite(colorRecommend);
        }

        // Only ViewPager is notified; each toggleFavorite has already refreshed its own list.
        super.notifyDataSetChanged();
    }

    // destroy
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing the colors and nulling both slots keeps propagateColor and saveFavorites away
        // from a destroyed page.
        if (position < pageAdapters.length) {
            ColorPageRecyclerViewAdapter pageAdapter = pageAdapters[position];
            RecyclerView recyclerView = recyclerViews[position];
            if (recyclerView != null) {
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
            if (pageAdapter != null) {
                pageAdapter.clearColors();
            }

            recyclerViews[position] = null;
            pageAdapters[position] = null;
        }
        container.removeView((View) object);
    }

    // pages
    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    // data set changed
    @Override
    public void notifyDataSetChanged() {
        // ViewPager first, then each live page rebinds its rows without rebuilding its list.
        super.notifyDataSetChanged();

        for (ColorPageRecyclerViewAdapter item: pageAdapters) {
            if (item != null)
                item.refresh();
        }
    }

    private void configureRecycler(RecyclerView recyclerView) {

        // A new vertical manager is made for each RecyclerView; the field keeps only the last one.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
    }

    /**
     * Only the favorites-mode adapter writes anything, so nothing is saved while the favorites
     * page is not live.
     */
    public void saveFavorites() {
        for (ColorPageRecyclerViewAdapter item: pageAdapters) {
            if (item != null)
                item.saveFavorites();
        }
    }
}
