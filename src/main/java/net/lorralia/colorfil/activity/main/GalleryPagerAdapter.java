/*
 * Feeds a ViewPager one page per painting category: a library page first, then the categories
 * Realm holds at or above App.SHOW_ITEM_STATE, in index order. Each page is a pooled view whose
 * RecyclerView gets a lazily built MainGalleryAdapter, a layout chosen by category id and
 * subscription, and a spinner that stays until the adapter reports that loading has finished.
 * instantiateItem fills the per-position adapter, RecyclerView and ProgressBar arrays together,
 * destroyItem clears them together, and the forwarding methods touch only the entries still alive.
 * Native ads load in batches of five, at most five are kept, they are pushed into every live
 * adapter, and a Handler reloads them every 45 seconds while there is no subscription.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pools;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingCategory;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.NativeAdPositioner;
import net.lorralia.colorfil.util.banner.AdsManager;

/**
 * Callers own the refresh timer: the constructor starts it through initCategories, and stopHandler
 * or destoryHandler must be called to end it.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    private Activity activity;
    /**
     * Index 0 is always the library category; the list size fixes the page count and the length of
     * the three arrays below.
     */
    private List<PaintingCategory> categories;
    /**
     * Slots are indexed by page position; each is null until instantiateItem builds that page and
     * becomes null again after destroyItem.
     */
    private MainGalleryAdapter[] galleryAdapters;

    private RecyclerView[] recyclerViews;
    /**
     * Holds only the manager built most recently; each branch assigns it and the caller sets it on
     * one RecyclerView right away, so the assignment must come before setLayoutManager.
     */
    private RecyclerView.LayoutManager layoutManager;
    private ProgressBar[] progressBars;
    /**
     * Replaced by a new empty list on every load; the loader's callback reads this field, so newly
     * loaded ads go into the current list.
     */
    private List<UnifiedNativeAd> nativeAds;
    private AdLoader adLoader;
    /**
     * Keeps up to 10 destroyed page roots for reuse by acquireView.
     */
    private Pools.SimplePool<View> viewPool;
    private int startPage = 2;

    GalleryPagerAdapter(Activity activity, int startPage) {
        this.activity = activity;
        this.startPage = startPage;
        // initCategories also starts the ad load and the refresh timer; refreshHandler is a field
        // initializer, so it already exists when this runs.
        initCategories();
        viewPool = new Pools.SynchronizedPool<>(10);
    }

    private void initCategories() {
        categories = new ArrayList<>();
        // The library page is added before the Realm query, so it always sits at position 0.
        categories.add(new PaintingCategory.Builder().buildLibrary());

        final Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingCategoryForRealm> results = realm.where(PaintingCategoryForRealm.class)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("index");

        for (PaintingCategoryForRealm category : results) {
            categories.add(category.getOriginal());
        }

        // The arrays are sized once, so getCount stays fixed for the adapter's life.
        galleryAdapters = new MainGalleryAdapter[categories.size()];
        recyclerViews = new RecyclerView[categories.size()];
        progressBars = new ProgressBar[categories.size()];
        // The Realm instance is closed only after each category's getOriginal() result has been
        // added to the list.
        realm.close();

        loadNativeAds(false);
        startHandler();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).name;
    }

    /**
     * Returns a root released by destroyItem if the pool has one; otherwise it inflates
     * page_drawings without attaching it, and instantiateItem does the attach.
     */
    private View acquireView(ViewGroup container) {
        View view = viewPool.acquire();
        if (view == null)
            view = this.activity.getLayoutInflater().inflate(R.layout.page_drawings, container, false);
        return view;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        View root = acquireView(container);
        final int categoryId = categories.get(position).id;
        boolean hasBanner = hasBanner(categoryId);

        // Adapters persist per position until destroyItem, so a page that was not destroyed keeps
        // its data and listener when shown again.
        MainGalleryAdapter galleryAdapter = galleryAdapters[position];
        if (galleryAdapter == null) {
            galleryAdapter = new MainGalleryAdapter(activity, categoryId, position);
            galleryAdapters[position] = galleryAdapter;

            // Ads that have already loaded are handed over at once; later batches arrive through
            // refreshAdapters.
            if (nativeAds != null && nativeAds.size() > 0) galleryAdapter.setNativeAdList(nativeAds, false);

            final MainGalleryAdapter finalAdapter = galleryAdapter;
            galleryAdapter.setOnGalleryListener(new MainGalleryAdapter.GalleryListener() {

                @Override
                public void onGoDetail(View view, int index) {
                    PaintingItem item = (PaintingItem) finalAdapter.getItem(index);
                    if (item != null) ((MainActivity) activity).onItemClick(item);
                }

                @Override
                public void onGoCreator(int index) {
                }

                @Override
                public void onGoDetaiForSection(PaintingItem item) {
                    if (item != null) ((MainActivity) activity).onItemClick(item);
                }

                @Override
                public void onBanner() {
                    // Category 39 opens an external web page through ACTION_VIEW, and only for
                    // users without a subscription; every other category opens PurchaseActivity
                    // with request code 14, so the activity receives the result.
                    if (categoryId == 39) {
                        if (!App.hasSubscription) {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.culture.go.kr/english.do"));
                            activity.startActivity(i);
                        }
                    } else {
                        activity.startActivityForResult(new Intent(activity, PurchaseActivity.class), 14);
                    }
                }

                @Override
                public void onBanner(String link, boolean islocal) {
                    ((MainActivity) activity).goBannerLink(link, islocal);
                }

                @Override
                public void onLoadFinished(int pagerIndex) {
                    // Reveals the list of the page that finished loading; the null checks cover a
                    // page destroyed before loading ended. runOnUiThread runs the pager refresh at
                    // once on the UI thread and posts it from any other thread.
                    if (progressBars[pagerIndex] != null) progressBars[pagerIndex].setVisibility(View.GONE);
                    if (recyclerViews[pagerIndex] != null) recyclerViews[pagerIndex].setVisibility(View.VISIBLE);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }

        // A list is configured once per adapter lifetime. A pooled root may still carry the
        // previous page's decoration and spinner, and the next steps remove them.
        RecyclerView recyclerView = recyclerViews[position];
        if (recyclerView == null) {
            recyclerView = root.findViewById(R.id.rv);
            if (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
            int leftMargin = 0;
            int rightMargin = 0;
            int topMargin = 0;
            // Category -2 gets a two-column grid with gap decoration and equal left, top and right
            // padding, -5 gets a plain vertical list, and every other id gets the six-span grid
            // from configureRecyclerView.
            if (categoryId == -2) {
                layoutManager = new GridLayoutManager(this.activity, 2);
                recyclerView.addItemDecoration(new MarginItemDecoration(this.activity, R.dimen.book_grid_gap));
                leftMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                rightMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
                topMargin = App.getContext().getResources().getDimensionPixelSize(R.dimen.section_recyclerView_grid);
            } else if (categoryId == -5) {
                layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
            } else {
                configureRecyclerView(recyclerView, hasBanner, categoryId);
            }
            // Padding is set even when it is zero, so a reused root drops the padding a -2 page
            // left on it.
            recyclerView.setPadding(leftMargin, topMargin, rightMargin, 0);

            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            recyclerView.setAdapter(galleryAdapter);
            recyclerViews[position] = recyclerView;
            if (progressBars[position] == null) {
                RelativeLayout rootRLayout = root.findViewById(R.id.rl_root);
                ProgressBar spinner = new ProgressBar(activity, null, android.R.attr.progressBarStyle);
                spinner.setIndeterminate(true);
                spinner.setVisibility(View.VISIBLE);
                // The list stays hidden behind the spinner until onLoadFinished or the isLoaded
                // check below reveals it.
                recyclerView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                spinner.setLayoutParams(spinnerParams);
                // When rl_root has more than one child, the last one is the spinner added on an
                // earlier use of this root; removing it keeps one spinner per page.
                if (rootRLayout.getChildCount() > 1) rootRLayout.removeViewAt(rootRLayout.getChildCount() - 1);
                rootRLayout.addView(spinner);
                progressBars[position] = spinner;
            }
        }

        // An adapter that finished loading before this page was rebuilt shows its list at once,
        // without waiting for onLoadFinished.
        if (galleryAdapter.isLoaded) {
            ProgressBar progressBar = progressBars[position];
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        container.addView(root);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The bounds check guards only the array reads; the view is still pooled and removed.
        if (position < galleryAdapters.length) {
            MainGalleryAdapter adapter = galleryAdapters[position];
            RecyclerView recyclerView = recyclerViews[position];
            if (recyclerView != null) {
                // Detaching the adapter and clearing child views means the pooled root comes back
                // with an empty list, no longer bound to the adapter that clearAll empties.
                recyclerView.setAdapter(null);
                recyclerView.removeAllViews();
            }
            if (adapter != null) adapter.clearAll();
            // All three slots are nulled together, so instantiateItem rebuilds the adapter, the
            // list and the spinner as one unit.
            recyclerViews[position] = null;
            galleryAdapters[position] = null;
            progressBars[position] = null;
        }

        GlideUtils.get(activity).clearMemory();
        viewPool.release((View) object);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    /**
     * instantiateItem returns the root view itself as the page key, so an identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View v, Object o) {
        return o == v;
    }

    /**
     * Refreshes each live page adapter before the pager itself.
     */
    public void notifyAdapterDataSetChanged() {
        for (MainGalleryAdapter adapter : galleryAdapters) {
            if (adapter != null) adapter.notifyAdapterDataSetChanged();
        }
        super.notifyDataSetChanged();
    }

    /**
     * True for category 39, or whenever AdsManager holds a banner for the category.
     */
    private boolean hasBanner(int category) {
        return category == 39 || AdsManager.getInstance().getBanner(category) != null;
    }

    /**
     * Counts BookRealm rows in the category at or above the shown state; the sort does not change
     * the count, and callers only test whether it is above zero.
     */
    private int countBannerItems(int category) {
        int count = 0;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<BookRealm> bookItems = realm.where(BookRealm.class)
                .equalTo("category", category)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (bookItems != null && bookItems.size() > 0) count = bookItems.size();
        realm.close();
        return count;
    }

    /**
     * Unlike countVisibleItems, this matches only items whose state equals App.SHOW_ITEM_STATE
     * exactly.
     */
    private int countItemsWithState(int category) {
        int count = 0;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class)
                .equalTo("category", category)
                .equalTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (items != null && items.size() > 0) count = items.size();
        realm.close();

        return count;
    }

    /**
     * Counts every item at or above App.SHOW_ITEM_STATE; applyAdLayout uses it as the number of
     * grid cells before its own ads are added.
     */
    private int countVisibleItems(int category) {

        int count = 0;
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> items = realm.where(PaintingItemForRealm.class)
                .equalTo("category", category)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .findAll()
                .sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (items != null && items.size() > 0) count = items.size();
        realm.close();
        return count;
    }

    /**
     * Builds a six-span grid for subscribers, with no ad slots. The book and artist counts are
     * reduced to 0 or 1 and mark whether each header row exists.
     */
    private void applySubscribedLayout(RecyclerView recyclerView, int category) {
        layoutManager = new GridLayoutManager(this.activity, 6);
        int bookCount = countBannerItems(category);
        if (bookCount > 0) bookCount = 1;

        int artistCount = countItemsWithState(category);
        if (artistCount > 0) artistCount = 1;
        int finalBookCount = bookCount;
        int finalArtistCount = artistCount;
        recyclerView.addItemDecoration(new GridItemDecoration(this.activity,
                R.dimen.book_grid_gap, false, finalBookCount, finalArtistCount, 0, false));

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With book 1 and artist 1, positions 0, 1 and 2 span the full row and position 3
                // onward take half a row each. With both 0, only position 0 spans the row, and
                // position 1 pairs with 2.
                if (position == 0) {
                    return 6;
                }
                if (position == 1) {
                    if (finalBookCount == 0 && finalArtistCount == 0) {
                        return 3;
                    } else {
                        return 6;
                    }
                }
                // The row right after the header rows, at position book plus artist, is full
                // width; when both are 0 this is position 0, which is already handled above.
                if (position == finalBookCount + finalArtistCount) {
                    return 6;
                } else {
                    return 3;
                }
            }
        });
    }

    /**
     * Builds a six-span grid with ad slots for users without a subscription.
     */
    private void applyAdLayout(RecyclerView recyclerView, boolean hasBanner, int category) {
        layoutManager = new GridLayoutManager(this.activity, 6);
        int bookCount = countBannerItems(category);
        if (bookCount > 0) bookCount = 1;

        int artistCount = countItemsWithState(category);
        if (artistCount > 0) artistCount = 1;
        int itemCount = countVisibleItems(category);
        int finalBookCount = bookCount;
        int finalArtistCount = artistCount;

        // The one-row offset comes from hasBanner(category) rather than from the hasBanner
        // parameter, which removeAd passes as false.
        int plusZeroIfPositionStartingOne;
        if (hasBanner(category)) {
            plusZeroIfPositionStartingOne = 1;
        } else {
            plusZeroIfPositionStartingOne = 0;
        }

        int finalPlusZeroIfPositionStartingOne = plusZeroIfPositionStartingOne;
        List<StoreItem> insertOurAds = NativeAdPositioner.setOurNativeAdPosition(finalBookCount, itemCount, finalArtistCount, category, plusZeroIfPositionStartingOne);
        // Upper bound on item positions: the header rows, the banner offset, the items, plus one.
        int finalMaxItemCount = finalBookCount + finalArtistCount + finalPlusZeroIfPositionStartingOne + itemCount + 1;
        // own ads placed among the items add to the item count
        if (insertOurAds != null) {
            for (StoreItem ad : insertOurAds) {
                int index = ad.index;
                // Example: book 1, artist 0, banner offset 1 and 10 items give a bound of 13, so
                // one of our own ads at index 3 through 12 adds a cell, while one at index 2 or
                // lower, or at 13, does not.
                if (index > 0 && index < finalMaxItemCount && index > finalBookCount + finalArtistCount + finalPlusZeroIfPositionStartingOne) {
                    itemCount = itemCount + 1;
                }
            }
        }
        // Native ad positions are computed from the item count that now includes our own ads, and
        // the lookup below makes those positions full width.
        List<Integer> nativePositions = NativeAdPositioner.setNativeAdPosition(finalBookCount, itemCount, finalArtistCount, finalPlusZeroIfPositionStartingOne, false);

        recyclerView.addItemDecoration(new GridItemDecoration(this.activity,
                R.dimen.book_grid_gap, hasBanner, finalBookCount, finalArtistCount, itemCount, true));

        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 6;
                }
                if (position == 1) {
                    if (finalBookCount == 0 && finalArtistCount == 0) {
                        return 3;
                    } else {
                        return 6;
                    }
                }
                // Position 2 follows the hasBanner parameter: with a banner it is half width only
                // when both counts are 0, and without one it is half width when either count is 0.
                // Example: no banner, book 1 and artist 0 give 3.
                if (position == 2) {
                    if (hasBanner) {
                        if (finalBookCount == 0 && finalArtistCount == 0) {
                            return 3;
                        } else {
                            return 6;
                        }
                    } else {
                        if (finalBookCount == 0 || finalArtistCount == 0) {
                            return 3;
                        } else {
                            return 6;
                        }
                    }
                }
                // The first row after the headers and the banner is full width; with book 1,
                // artist 0 and a banner offset of 1, that is position 2.
                if (position == finalBookCount + finalArtistCount + finalPlusZeroIfPositionStartingOne) {
                    return 6;
                }

                boolean nativeAd = NativeAdPositioner.checkIsNativeAd(nativePositions, position);

                if (nativeAd) {
                    return 6;
                }
                // Any other cell is an item taking three of the six spans, two per row.
                return 3;
            }
        });
    }

    /**
     * Removes the previous decoration before the builders add a new one, so repeated calls, such
     * as those from removeAd, do not stack gaps.
     */
    private void configureRecyclerView(RecyclerView recyclerView, boolean hasBanner, int category) {
        if (recyclerView.getItemDecorationCount() > 0) recyclerView.removeItemDecorationAt(0);
        if (App.hasSubscription) {
            applySubscribedLayout(recyclerView, category);
        } else {
            applyAdLayout(recyclerView, hasBanner, category);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
    }

    private void loadNativeAds(boolean isRefresh) {

        nativeAds = new ArrayList<>();

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (nativeAds == null) return;
                // Keeps at most five ads by dropping the oldest before adding the new one.
                if (nativeAds.size() >= 5) nativeAds.remove(0);

                if (nativeAds != null) {
                    nativeAds.add(unifiedNativeAd);
                    // Adapters are refreshed only once the loader has stopped loading, so a batch
                    // of five causes one refresh rather than five.
                    if (adLoader != null && !adLoader.isLoading()) {
                        refreshAdapters();
                    }
                }
            }
        });
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);

        // The loader is built once; on later calls the new builder and its listener are discarded,
        // and the first listener keeps writing to the current nativeAds field.
        if (adLoader == null) {
            adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            }).build();
        }

        // Otherwise a new batch of five is requested, unless a load is still running.
        if (isRefresh && nativeAds.size() >= 5) {
            refreshAdapters();
        } else if (!adLoader.isLoading()) {
            adLoader.loadAds(App.getAdRequestInstance(), 5);
        }
    }

    /**
     * Does nothing until at least one ad is held; then it hands the shared list to each live
     * adapter and refreshes the pager.
     */
    private void refreshAdapters() {
        if (nativeAds == null) return;

        if (nativeAds.size() < 1) return;

        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.setNativeAdList(nativeAds, false);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Forwards the item to each live page adapter and then refreshes the pager; the next two
     * methods and checkAdItem follow the same pattern.
     */
    public void adFinishedRefresh(PaintingItem item) {
        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.adFinishedRefresh(item);
        }
        super.notifyDataSetChanged();
    }

    public void adSateChange(PaintingItem item) {
        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.adSateChange(item);
        }
        super.notifyDataSetChanged();
    }

    public void adLimitRemoveChange(String categoyr) {
        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.adLimitRemoveChange(categoyr);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Tells each live adapter to drop its AdMob ads, then rebuilds the layout of each live list so
     * the span lookup no longer reserves ad rows.
     */
    public void removeAd() {
        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.removeAdmob();
        }

        int int_category;
        int int_position;
        boolean adTest = false;
        if ("sandbox".equalsIgnoreCase("colorfil")) {
            adTest = true;
        }

        int_position = 0;
        // int_position tracks the array index; galleryAdapters[int_position] is non-null whenever
        // its RecyclerView is, because both slots are set and cleared together.
        for (RecyclerView recyclerView : recyclerViews) {
            if (recyclerView != null) {
                int_category = galleryAdapters[int_position].category;
                if (int_category == -2) {
                    layoutManager = new GridLayoutManager(this.activity, 2);
                } else if (int_category == -5) {
                    layoutManager = new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false);
                } else {
                    configureRecyclerView(recyclerView, adTest, int_category);
                }
            }
            int_position++;
        }
        super.notifyDataSetChanged();
    }

    /**
     * Bound to the looper of the thread that constructs this adapter. Each message reloads the ads
     * and schedules the next message, giving a refresh every 45 seconds until the message is
     * removed.
     */
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadNativeAds(true);

            scheduleRefresh();
        }
    };

    /**
     * Returns the page position of the category, or 0 when it is absent, which is the same
     * position as the library page.
     */
    public int getCategoryIndex(int _category) {
        int length = 0;
        if (categories == null) return 0;

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == _category) {
                length = i;
                break;
            }
        }
        return length;
    }

    /**
     * Runs the same search for category id -6.
     */
    public int getRecoomendndex() {
        int length = 0;
        if (categories == null) return 0;

        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).id == -6) {
                length = i;
                break;
            }
        }
        return length;
    }

    public void checkAdItem(String adId) {
        for (MainGalleryAdapter galleryAdapter : galleryAdapters) {
            if (galleryAdapter != null) galleryAdapter.chekAdItemForId(adId);
        }
        super.notifyDataSetChanged();
    }

    /**
     * Keeps at most one pending refresh: any earlier message 0 is removed before a new one is
     * posted 45000 ms ahead.
     */
    private void scheduleRefresh() {
        if (refreshHandler != null && refreshHandler.hasMessages(0)) refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, 45000L);
    }

    /**
     * Cancels the pending refresh but keeps the handler, so startHandler can resume the cycle.
     */
    public void stopHandler() {
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(0)) refreshHandler.removeMessages(0);
        }
    }

    /**
     * Starts the refresh cycle only for users without a subscription, replacing any pending
     * message.
     */
    public void startHandler() {
        if (!App.hasSubscription) {
            if (refreshHandler != null) {
                if (refreshHandler.hasMessages(0)) refreshHandler.removeMessages(0);
                scheduleRefresh();
            }
        }
    }

    /**
     * After this call, startHandler and stopHandler find a null handler and do nothing.
     */
    public void destoryHandler() {
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(0)) refreshHandler.removeMessages(0);
            refreshHandler = null;
        }
    }
}
