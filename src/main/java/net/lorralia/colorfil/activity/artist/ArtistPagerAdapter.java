/*
 * Supplies the two pages of the artist screen. Each page is a RecyclerView over an ArtistAdapter2
 * built for that position, with a progress bar shown until that adapter reports it has finished
 * loading. Per-page state lives in three parallel arrays indexed by page position; instantiateItem
 * fills them lazily and destroyItem clears them. Page views are recycled through a pool, and
 * tapping an artist opens ArtistDetailActivity for result.
 */
package net.lorralia.colorfil.activity.artist;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.util.PaintingMenuHelper;

public class ArtistPagerAdapter extends PagerAdapter {
    private int count = 2;
    private Activity activity;
    /**
     * Holds up to ten released page views; a release into a full pool drops the view.
     */
    private Pools.SimplePool<View> viewPool;
    /**
     * Indexed by page position, which is also the type that ArtistAdapter2 reports back in
     * onLoadFinished.
     */
    private ArtistAdapter2[] artistLists;
    private RecyclerView[] recyclerViews;
    private ProgressBar[] progressBars;
    private RecyclerView.LayoutManager layoutManager;

    ArtistPagerAdapter(Activity activity, int pageCount) {
        this.activity = activity;
        this.count = 2;
        this.viewPool = new Pools.SynchronizedPool<>(10);
        artistLists = new ArtistAdapter2[2];
        recyclerViews = new RecyclerView[2];
        progressBars = new ProgressBar[2];
    }

    /**
     * Reuses a pooled page when one is available, otherwise inflates one. attachToRoot is false
     * because instantiateItem adds the view to the container itself.
     */
    private View obtainPageView(ViewGroup parent) {
        View view = viewPool.acquire();
        if (view == null) {
            view = activity.getLayoutInflater()
                    .inflate(R.layout.page_drawings, parent, false);
        }
        return view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = obtainPageView(container);

        // An adapter is created only once per position and is reused until destroyItem clears its
        // slot.
        ArtistAdapter2 artistAdapter = artistLists[position];
        if(artistAdapter == null) {
            artistAdapter = new ArtistAdapter2(activity, position);
            artistLists[position] = artistAdapter;
            artistAdapter.setOnArtistListener(new ArtistAdapter2.OnArtistListener() {
                @Override
                public void onGoDetail(Artist artist) {
                    if (artist != null && activity != null) {
                        Intent intent = new Intent(activity, ArtistDetailActivity.class);
                        intent.putExtra("id", artist.id);
                        // The result returns through the activity's onActivityResult, which
                        // forwards it to PaintingMenuHelper.
                        activity.startActivityForResult(intent, PaintingMenuHelper.ARTIST_DETAIL_REQUEST);
                    }
                }

                @Override
                public void onLoadFinished(int type) {
                    // type indexes the two-slot arrays, so only 0 or 1 is valid here.
                    ProgressBar progressBar = progressBars[type];
                    if(progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    RecyclerView recyclerView = recyclerViews[type];
                    if(recyclerView != null){
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // The pager refresh is posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        RecyclerView recyclerView = recyclerViews[position];
        // Setup runs only when this position has no recycler yet, so a page that is still alive
        // keeps its layout manager and adapter.
        if(recyclerView == null) {
            recyclerView = (RecyclerView) view.findViewById(R.id.rv);
            int padding_left = App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding);
            int padding_top = App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding);
            int padding_right = App.getContext().getResources().getDimensionPixelSize(R.dimen.artist_recyclerview_padding);
            layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            // Applies the same padding on the left, top and right, and none at the bottom.
            recyclerView.setPadding(padding_left, padding_top, padding_right, 0);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(artistAdapter);
            recyclerViews[position] = recyclerView;

            ProgressBar progressBar = progressBars[position];
            if(progressBar == null){
                // Until loading finishes, the new bar is centered in rl_root and the recycler is
                // hidden.
                RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
                progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
                progressBar.setIndeterminate(true);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                progressBar.setLayoutParams(params);
                // a recycled page may still hold the progress bar added earlier
                if(rl_root.getChildCount() > 1){
                    rl_root.removeViewAt(rl_root.getChildCount() - 1);
                }
                rl_root.addView(progressBar);
                progressBars[position] = progressBar;
            }
        }

        // A page rebuilt for an adapter that has already loaded shows its list at once, because
        // onLoadFinished will not fire again.
        if(artistAdapter.isLoaded){
            ProgressBar progressBar = progressBars[position];
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {

        if(position < artistLists.length) {
            ArtistAdapter2 artistAdapter = artistLists[position];
            RecyclerView recyclerView = recyclerViews[position];
            if(recyclerView != null){
                // The adapter is detached before clearAll empties it, and then all three slots are
                // cleared so the next instantiateItem rebuilds the page.
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
            if (artistAdapter != null) {
                artistAdapter.clearAll();
            }

            recyclerViews[position] = null;
            artistLists[position] = null;
            progressBars[position] = null;
        }

        // Glide's memory cache is emptied every time a page is destroyed.
        GlideUtils.get(activity).clearMemory();
        // The view goes back to the pool before it is removed from the container, so a later
        // instantiateItem may reuse it.
        viewPool.release((View) view);
        container.removeView((View) view);
    }

    @Override
    public int getCount() {
        return count;
    }

    /**
     * Refreshes every live page adapter, skipping empty slots, and then the pager itself.
     */
    public void notifyAdapterDataSetChanged() {

        for (ArtistAdapter2 artistAdapter: artistLists) {
            if(artistAdapter!=null) {
                artistAdapter.notifyAdapterDataSetChanged();
            }
        }
        super.notifyDataSetChanged();
    }
}
