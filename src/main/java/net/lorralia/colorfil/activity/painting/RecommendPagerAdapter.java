/*
 * Supplies a two-page ViewPager in which each page holds a RecyclerView driven by its own
 * ColorRecommendAdapter, one page per entry in pageTitles. instantiateItem builds a page and
 * records its adapter and RecyclerView at the page index, and destroyItem clears and nulls those
 * slots, so the arrays hold only live pages. A favorite raised on either page is pushed to every
 * live adapter through addFavoriteToAll. notifyDataSetChanged and saveFavorite likewise fan out to
 * whichever adapters exist at the time.
 */
package net.lorralia.colorfil.activity.painting;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.painting.ColorRecommend;

public class RecommendPagerAdapter extends PagerAdapter {

    private Activity activity;
    private List<String> pageTitles;
    /**
     * Indexed by page position; a slot is null while its page is not instantiated, which is why
     * every loop over this array checks for null.
     */
    private ColorRecommendAdapter[] galleryAdapters;
    private RecyclerView[] recyclerViews;
    private LinearLayoutManager layoutManager;


    RecommendPagerAdapter(Activity activity) {
        this.activity = activity;
        pageTitles = new ArrayList<>();
        // The order of these adds fixes the page order: index 0 is the list page and index 1 the
        // favorite page, and each title is also handed to that page's adapter.
        pageTitles.add(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_list));
        pageTitles.add(App.getContext().getString(R.string.activity_painting_palette_recommend_colors_favorite));

        // Both arrays are sized from the title count, so getCount, the arrays and page positions
        // stay in step; adding a title grows all of them.
        galleryAdapters = new ColorRecommendAdapter[pageTitles.size()];
        recyclerViews = new RecyclerView[pageTitles.size()];

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = activity.getLayoutInflater().inflate(R.layout.page_color_recommend, container, false);
        // The page title is the only argument that tells one page's adapter apart from the
        // other's.
        ColorRecommendAdapter adapter = new ColorRecommendAdapter(activity, pageTitles.get(position));
        galleryAdapters[position]  = adapter;
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv);
        setupLayoutManager(recyclerView);
        recyclerView.setAdapter(adapter);
        // A favorite chosen on this page is broadcast to all live pages, so the other page sees it
        // without being rebuilt.
        adapter.setOnGalleryListener(new ColorRecommendAdapter.FavoriteListener() {
            @Override
            public void onFavorite(ColorRecommend favorite) {

                addFavoriteToAll(favorite);

            }
        });
        recyclerViews[position] = recyclerView;



        container.addView(view);
        return view;
    }

    private void addFavoriteToAll(ColorRecommend favorite) {
        for (ColorRecommendAdapter adapter : galleryAdapters) {
            if (adapter != null) {
                adapter.addFavorite(favorite);
            }
        }
        // Calls the base version, so only the pager is told of the change; the overriding
        // notifyDataSetChanged, which also refreshes every adapter, does not run here.
        super.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Positions outside the arrays skip the cleanup, but the view is still removed from the
        // container.
        if ( position < galleryAdapters.length ) {
            ColorRecommendAdapter adapter = galleryAdapters[position];
            RecyclerView recyclerView = recyclerViews[position];
            if ( recyclerView != null ) {
                // Detaching the adapter and dropping the child views means the page holds no link
                // to an adapter whose slot is about to be nulled.
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
            if ( adapter != null ) {
                adapter.clearAll();
            }
            recyclerViews[position] = null;
            galleryAdapters[position] = null;
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageTitles.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        for (ColorRecommendAdapter adapter : galleryAdapters) {
            if (adapter != null) {
                adapter.notifyAdapterDataSetChanged();
            }
        }
    }

    private void setupLayoutManager(RecyclerView recyclerView) {
        // A new LinearLayoutManager is made for each page, because a layout manager can be
        // attached to only one RecyclerView; the field keeps just the most recent one.
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
    }

    /**
     * Asks each live adapter to persist its favorites; pages that are not instantiated are
     * skipped.
     */
    public void saveFavorite() {
        for (ColorRecommendAdapter adapter : galleryAdapters) {
            if (adapter != null) {
                adapter.saveFavorite();
            }
        }
    }

}
