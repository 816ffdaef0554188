/*
 * Shows a grid of paintings or books for one library section, picked by the title passed in the
 * launching intent, and mixes in native ads for users without a subscription. onCreate reads the
 * extras, builds the adapter, starts a native ad request and then loads the section's items on a
 * worker thread. The items come from Realm or from the popular and recommendation stores, and are
 * handed back to the UI thread, where the span lookup is built before the adapter gets them. A
 * PaintingMenuHelper handles item clicks, permission and activity results, and reports changes
 * through listener callbacks that set flags returned to the caller on back press. From onPause on,
 * a handler reloads native ads every 45 seconds.
 */
package net.lorralia.colorfil.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.MarginItemDecoration;
import net.lorralia.colorfil.activity.main.SectionAdapter;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.HomeSection;
import net.lorralia.colorfil.model.PopularManager;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.BookRecommendStore;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.NativeAdPositioner;

public class MoreDetailActivity extends BaseActivity {

    /**
     * Intent extra keys. TITLE selects the section to load and the grid layout, while CATEGORY and
     * ARTIST narrow the query; a missing int extra reads as 0, which the loaders treat as no
     * filter.
     */
    public static final String TITLE = "title";
    public static final String CATEGORY = "category";
    public static final String ARTIST = "artist";

    /**
     * Compared case-insensitively against string resources by the layout setup, the span lookup
     * and the loader, so one value drives all three.
     */
    private String title;
    /**
     * Read only by the books and free-sheets loaders; values of 0 or below mean no category was
     * given.
     */
    private int categoryId = 0;
    /**
     * Consulted only by loadBooks, and only when no category id is set.
     */
    private int artistId = 0;

    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Columns one ordinary item spans. For non-subscribers the grid has 6 columns, so 2 gives
     * three items per row and 3 gives two; for subscribers it is the column count itself.
     */
    private int spanCount = 2;
    private GridLayoutManager layoutManager;

    private SectionAdapter sectionAdapter;
    /**
     * Holds at most 5 ads: the oldest is dropped when a sixth arrives. It is replaced by a new
     * empty list on every loadNativeAds call.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Built on the first loadNativeAds call and reused afterwards.
     */
    private AdLoader adLoader;
    private PaintingMenuHelper functionController;

    /**
     * Set by helper callbacks and sent back to the caller in onBackPressed as "mainRefresh" and
     * "removeAd".
     */
    private boolean needsRefresh = false;
    private boolean adRemoved = false;
    /**
     * Opened and closed on the loader thread within one loadData run; the loader methods below
     * read it and need it open.
     */
    private Realm realm;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The helper is created last in onCreate, so results that arrive before then are not
        // forwarded.
        if (functionController != null) {
            functionController.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (functionController != null) {
            functionController.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        sendGAScreen("MoreDetailActivity");

        ButterKnife.bind(this);

        // Extras must be read before the toolbar and loader use the title, and the adapter must
        // exist before ads or data are pushed into it.
        readIntentExtras();
        setupToolbar();
        setupSectionAdapter();
        loadNativeAds(false);
        loadData();

        // setupItemDecoration sets spanCount, which setupLayoutManager reads, so they run in this
        // order. The loader's result is posted to the main queue from another thread, so it is
        // handled after onCreate returns, when the layout manager that applySpanSizeLookup needs
        // already exists.
        setupItemDecoration();
        setupLayoutManager();

        initFunctionController();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Starts the periodic ad reload when the screen is paused; startHandler does nothing for
        // subscribers.
        startHandler();

        if (functionController != null) {
            // Passes the base activity's active flag so the helper knows whether the screen is in
            // the foreground.
            functionController.setIsActive(bIsActive);
            functionController.adsMediationPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (functionController != null) {
            functionController.setIsActive(bIsActive);
            functionController.adsMediationResume();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Teardown errors are caught so that super.onDestroy still runs.
            if (functionController != null) functionController.destoryDialog();
            destoryHandler();

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Each change callback sets needsRefresh so the caller learns of it on back press. onRemoveAd
     * also rebuilds the decoration and layout manager, which choose their spans from
     * App.hasSubscription.
     */
    private void initFunctionController() {

        functionController = new PaintingMenuHelper(this);
        functionController.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onRefresh(boolean refresh) {
                if (sectionAdapter != null) {
                    needsRefresh = true;
                    sectionAdapter.notifyAdapterDataSetChanged(refresh);
                }
            }

            @Override
            public void onAdLimitRemoveChange(String itemId) {
                if (sectionAdapter != null) {
                    needsRefresh = true;
                    sectionAdapter.adLimitRemoveChange(itemId);
                }
            }

            @Override
            public void onAdFinishedRefresh(PaintingItem item) {
                if (item != null && sectionAdapter != null) {
                    needsRefresh = true;
                    sectionAdapter.adFinishedRefresh(item);
                }
            }

            @Override
            public void onAdStateChange(PaintingItem item) {
                if (sectionAdapter != null) {
                    needsRefresh = true;
                    sectionAdapter.adSateChange(item);
                }
            }

            @Override
            public void onRemoveAd() {
                if (sectionAdapter != null) {
                    adRemoved = true;
                    setupItemDecoration();
                    setupLayoutManager();
                    sectionAdapter.removeAd();
                }
            }

            @Override
            public void onPublishedRefreshed() {

            }

            @Override
            public void onAdsPopupDialogDismiss() {

            }
        });
    }

    /**
     * Without extras the title stays null: loadData then loads nothing and the toolbar keeps its
     * default title.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra(TITLE);
            categoryId = intent.getIntExtra(CATEGORY, 0);
            artistId = intent.getIntExtra(ARTIST, 0);
        }
    }

    /**
     * Item and banner taps from the adapter are passed to the helper; null items or links are
     * ignored.
     */
    private void setupSectionAdapter() {
        sectionAdapter = new SectionAdapter(this);
        sectionAdapter.setOnSectionGalleryListener(new SectionAdapter.SectionListener() {
            @Override
            public void onGoDetail(PaintingItem item) {
                if (item != null && functionController != null) {
                    functionController.onItemClick(item);
                }
            }

            @Override
            public void onBanner(String bannerLink, boolean urlString) {
                if (bannerLink != null && functionController != null) {
                    functionController.goBannerLink(bannerLink, urlString);
                }
            }
        });
        mRecyclerView.setAdapter(sectionAdapter);
    }

    private void setupItemDecoration() {
        // Removes the earlier decoration first, so repeated calls such as the one from onRemoveAd
        // do not stack margins.
        if(mRecyclerView.getItemDecorationCount() > 0) mRecyclerView.removeItemDecorationAt(0);

        // The row layout is the same with or without a subscription. Books: a subscriber's
        // 3-column grid holds 3 per row, and a non-subscriber's 6-column grid with span 2 also
        // gives 3. Sheets: 2 per row either way.
        if (getResources().getString(R.string.library_featured_books).equalsIgnoreCase(title)
                || getResources().getString(R.string.library_books).equalsIgnoreCase(title)) {

            if(App.hasSubscription) spanCount = 3;
            else spanCount = 2;

            MarginItemDecoration marginItemDecoration = new MarginItemDecoration(this, R.dimen.book_grid_gap);
            mRecyclerView.addItemDecoration(marginItemDecoration);
        } else {
            if(App.hasSubscription) spanCount = 2;
            else spanCount = 3;

            MarginItemDecoration marginItemDecoration = new MarginItemDecoration(this, R.dimen.sheet_grid_gap);
            mRecyclerView.addItemDecoration(marginItemDecoration);
        }
    }

    private void setupLayoutManager() {
        // Non-subscribers get 6 columns so that an ad cell can span the full row while items take
        // spanCount. Until applySpanSizeLookup runs, every cell spans 1.
        if(App.hasSubscription) {
            layoutManager = new GridLayoutManager(this, spanCount);
        }else {
            layoutManager = new GridLayoutManager(this, 6);
        }
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Only for non-subscribers. It estimates how many ads the adapter will insert, asks
     * NativeAdPositioner for ad positions over items plus ads, and gives those positions all 6
     * columns.
     */
    private void applySpanSizeLookup(ArrayList<? extends ContentItem> contentItems) {
        if (App.hasSubscription) {
            return;
        }

        if (contentItems == null) {
            return;
        }

        List<Integer> positions = null;


        ArrayList<StoreItem> nativeAds = null;
        int adCount = 0;

        if (getResources().getString(R.string.library_featured_books).equalsIgnoreCase(title)
                || getResources().getString(R.string.library_books).equalsIgnoreCase(title)) {
            nativeAds = AdsManager.getInstance().getNativeAdsForBook(0);
        } else {
            nativeAds = AdsManager.getInstance().getNativeAds(0);
        }

        // The estimated ad count is the smaller of the ad list size and items/9, and it is 0 for 8
        // items or fewer. Example: 20 items and 5 ads give interval 20/9 = 2. At i=0 the index is
        // random in 1..5 and counts; at i=1 a shuffled index from 8..19 counts; at i=2 the loop
        // breaks, so adCount is 2.
        if (nativeAds != null && nativeAds.size() > 0) {
            ArrayList<Integer> jArray = new ArrayList<>();
            if (contentItems.size() > 8) {
                for (int j = 8; j < contentItems.size(); j++) {
                    jArray.add(j);
                }
                //Random core
                Collections.shuffle(jArray);
                int interval = contentItems.size() / 9;

                for (int i = 0; i < nativeAds.size(); i++) {
                    if(i != interval){

                        int index = 0;

                        if(i == 0){
                            // Math.random()*5 + 1 truncates to an int from 1 to 5, always below
                            // the list size here because the list has more than 8 items.
                            index = (int)(Math.random()*5 + 1);
                        }else{
                            if(i < jArray.size()){
                                index = jArray.get(i);
                            }
                        }

                        if(index < contentItems.size()){
                            adCount++;
                        }
                    }else {
                        break;
                    }
                }
            }
        }

        // For books the total goes in the first argument, for sheets in the second.
        if (getResources().getString(R.string.library_featured_books).equalsIgnoreCase(title)
                || getResources().getString(R.string.library_books).equalsIgnoreCase(title)) {
            positions = NativeAdPositioner.setNativeAdPosition(contentItems.size() + adCount, 0, 0, true);
        } else {
            positions = NativeAdPositioner.setNativeAdPosition(0, contentItems.size() + adCount, 0, true);
        }

        final List<Integer> nativeAdPositions = positions;
        // The lookup reads the spanCount field on each call, so a later setupItemDecoration also
        // changes item widths for this layout manager.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (NativeAdPositioner.checkIsNativeAd(nativeAdPositions, position))
                    return 6;
                else {
                    return spanCount;
                }
            }
        });
    }

    /**
     * Asks for a batch of up to 5 ads. Each arriving ad is added to the capped list, and the list
     * goes to the adapter only once the loader is no longer loading, so the adapter gets the batch
     * rather than each ad on its own.
     */
    private void loadNativeAds(boolean isOnResume) {
        nativeAds = new ArrayList<>();

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                if(nativeAds != null && nativeAds.size() >= 5){
                    nativeAds.remove(0);
                }

                if(nativeAds != null) {
                    nativeAds.add(unifiedNativeAd);

                    // adLoader가 로딩중이 아닐때에만 PushToAdapter
                    if(adLoader != null && !adLoader.isLoading())
                        pushNativeAdsToAdapter();
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        adLoaderBuilder.withNativeAdOptions(adOptions);
        // The listener set up on this first call stays in use. It reads the nativeAds field, so it
        // fills whichever list the latest call created.
        if(adLoader == null) {
            adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            }).build();
        }

        // A new request is made only when the loader is idle, so a timer tick during a slow load
        // does not start a second batch.
        if (isOnResume && nativeAds.size() >= 5) {
            pushNativeAdsToAdapter();
        } else if (!adLoader.isLoading()) {
            adLoader.loadAds(App.getAdRequestInstance(), 5);
        }

    }

    /**
     * An empty or null list never reaches the adapter.
     */
    private void pushNativeAdsToAdapter() {
        if (nativeAds == null) return;
        if (nativeAds.size() < 1) return;

        if (sectionAdapter != null)
            sectionAdapter.setNativeAdList(nativeAds, false);

    }

    /**
     * The progress bar is shown at once and hidden on the UI thread with the result. If the title
     * is null or empty, nothing is posted and the bar stays visible.
     */
    private void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(title != null && title.length() > 0){
                    realm = Realm.getDefaultInstance();
                    ArrayList<? extends ContentItem> result = null;

                    // The title picks the source. A title matching none of these leaves the result
                    // null, so the adapter gets no data and no span lookup is built.
                    if(getResources().getString(R.string.library_new).equalsIgnoreCase(title)
                            || getResources().getString(R.string.library_new_discovery).equalsIgnoreCase(title)) {
                        result = loadNewItems();
                    }else if (getResources().getString(R.string.library_featured_books).equalsIgnoreCase(title)) {
                        result = loadRecommendedItems();
                    }else if (getResources().getString(R.string.library_books).equalsIgnoreCase(title)) {
                        result = loadBooks(categoryId);
                    }else if (getResources().getString(R.string.library_popular_sheets).equalsIgnoreCase(title)) {
                        result = loadPopularItems();
                    }else if (getResources().getString(R.string.library_free_sheets).equalsIgnoreCase(title)) {
                        if (categoryId > 0) {
                            result = loadItemsByCategory(categoryId);
                        } else {
                            result = loadAllItems();
                        }
                    }

                    // Closed on the thread that opened it, after the result list has been built.
                    realm.close();

                    final ArrayList<? extends ContentItem> finalResult = result;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            if(finalResult != null){
                                applySpanSizeLookup(finalResult);
                                sectionAdapter.setData(finalResult, true, true, false);
                            }

                        }
                    });
                }
            }
        }).start();
    }


    /**
     * 전체보기 : PaintingItem 만
     */
    private ArrayList<? extends ContentItem> loadAllItems() {

        // Categories whose state is below SHOW_ITEM_STATE count as hidden, and shown items in them
        // are dropped. Items sort by check, then version, both descending.
        ArrayList<Integer> hiddenIds = new ArrayList<>();

        RealmResults<PaintingCategoryForRealm> cates = realm.where(PaintingCategoryForRealm.class).lessThan("state", App.SHOW_ITEM_STATE).findAll().sort("index");
        for (PaintingCategoryForRealm cate : cates) {
            hiddenIds.add(cate.id);
        }

        RealmResults<PaintingItemForRealm> resultsTemp = realm.where(PaintingItemForRealm.class)
                .equalTo("state", App.SHOW_ITEM_STATE).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        ArrayList<PaintingItem> items = new ArrayList<>();

        for (PaintingItemForRealm itemTemp : resultsTemp) {
            PaintingItem item = new PaintingItem.Builder().build(itemTemp);
            boolean state = true;
            // Any positive newTime marks the item as new, here and in every loader below.
            if (item.newTime > 0L) {
                item.isNew = true;
            }

            for (Integer hiddenId : hiddenIds) {
                if (hiddenId == item.category) {
                    state = false;
                }
            }

            if (state) {
                items.add(item);
            }
        }


        // AD 아이템 상위로 추가
        if (!App.hasSubscription) {
            // Ad items (state 4, positive adState, non-zero adTime) are put at the front. Each
            // goes in at index 0, so the order ends up reversed: with ads A then B in check order,
            // B ends up first.
            RealmResults<PaintingItemForRealm> resultsAD = realm.where(PaintingItemForRealm.class)
                    .equalTo("state", 4)
                    .greaterThan("adState", 0)
                    .notEqualTo("adTime", 0).findAll().sort("check", Sort.DESCENDING);

            for (PaintingItemForRealm item : resultsAD) {
                items.add(0, new PaintingItem.Builder().build(item));
            }
        }

        // Null instead of an empty list, so the UI thread skips setData.
        if (items.size() > 0) {
            return items;
        } else {
            return null;
        }

    }


    /**
     * 카테고리 별 : PaintingItem 만
     */
    private ArrayList<? extends ContentItem> loadItemsByCategory(int categoryId) {

        // Only shown items of the one category, in the same check-then-version order as the full
        // list.
        RealmResults<PaintingItemForRealm> resultsTemp = realm.where(PaintingItemForRealm.class)
                .equalTo("category", categoryId)
                .equalTo("state", App.SHOW_ITEM_STATE)
                .findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (resultsTemp != null && resultsTemp.size() > 0) {
            ArrayList<PaintingItem> result = new ArrayList<>();
            for (PaintingItemForRealm itemRealm : resultsTemp) {
                PaintingItem item = new PaintingItem.Builder().build(itemRealm);
                if (item.newTime > 0L) {
                    item.isNew = true;
                }

                result.add(item);
            }
            if (result.size() > 0) {
                return result;
            }
        }

        return null;
    }

    /**
     * 인기 그림 : PaintingItem 만
     */
    private ArrayList<? extends ContentItem> loadPopularItems() {
        // Builds each popular id as a painting and keeps those not null whose state is at least
        // SHOW_ITEM_STATE. If none qualify, an empty list (not null) is returned, so the adapter
        // still gets setData.
        ArrayList<Integer> popularItems = PopularManager.getInstance().getPopular();

        if (popularItems != null) {
            ArrayList<PaintingItem> items = new ArrayList<>();
            for (int bookId : popularItems) {
                PaintingItem item = new PaintingItem.Builder().build(String.valueOf(bookId));

                if (item != null && item.state >= App.SHOW_ITEM_STATE) {
                    items.add(item);
                }
            }

            return items;
        }

        return null;
    }

    /**
     * 추천북 그림 : Book 만
     */
    private ArrayList<? extends ContentItem> loadRecommendedItems() {
        // Each recommended id gives one book, in the store's order; a null id list gives null.
        ArrayList<Integer> recommendedBookIds = BookRecommendStore.getInstance().getRecommend();

        if (recommendedBookIds != null) {
            ArrayList<Book> items = new ArrayList<>();
            for (int bookId : recommendedBookIds) {
                Book book = new Book.BookBuilder().build(bookId);

                if (book.newTime > 0L) {
                    book.isNew = true;
                }
                items.add(book);
            }

            return items;
        }

        return null;
    }

    /**
     * 카테고리 별 BOOK ITEM
     */
    private ArrayList<? extends ContentItem> loadBooks(int cateId) {
        // A category id takes precedence over an artist id; with neither set the result is null.
        if (cateId > 0) {
            // Books with state at or above SHOW_ITEM_STATE, sorted by check, then id, both
            // descending.
            RealmResults<BookRealm> resultsTemp = realm.where(BookRealm.class)
                    .equalTo("category", cateId)
                    .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                    .findAll().sort("check", Sort.DESCENDING, "id", Sort.DESCENDING);

            if (resultsTemp != null && resultsTemp.size() > 0) {
                ArrayList<Book> result = new ArrayList<>();
                for (BookRealm bookRealm : resultsTemp) {
                    Book book = new Book.BookBuilder().build(bookRealm);
                    if (book.newTime > 0L) {
                        book.isNew = true;
                    }
                    result.add(book);
                }

                if (result != null && result.size() > 0) {
                    return result;
                }
            }

        } else if (artistId > 0) {
            // The artist's books keep the order of artist.bookItems, with no state filter.
            Artist artist = new Artist.ArtistBuilder().build(artistId);

            if (artist != null && artist.bookItems != null && artist.bookItems.size() > 0) {
                ArrayList<Book> items = new ArrayList<>();
                for (BookRealm bookRealm : artist.bookItems) {
                    Book book = new Book.BookBuilder().build(bookRealm);

                    if (book.newTime > 0L) {
                        book.isNew = true;
                    }
                    items.add(book);
                }

                if (items != null && items.size() > 0) {
                    return items;
                }
            }
        }
        return null;
    }

    /**
     * 신작보기 : PaintingItem 만
     */
    private ArrayList<? extends ContentItem> loadNewItems() {
        // Shown items with any non-zero newTime match, but only positive values set isNew.
        RealmResults<PaintingItemForRealm> resultsTemp = realm.where(PaintingItemForRealm.class)
                .greaterThanOrEqualTo("state", App.SHOW_ITEM_STATE)
                .notEqualTo("newTime", 0).findAll().sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

        if (resultsTemp != null && resultsTemp.size() > 0) {
            ArrayList<PaintingItem> result = new ArrayList<>();

            for (PaintingItemForRealm temp : resultsTemp) {
                PaintingItem item = new PaintingItem.Builder().build(temp);
                if (item.newTime > 0L) {
                    item.isNew = true;
                }
                result.add(item);
            }

            HomeSection homeSection = new HomeSection();
            homeSection.title = App.getContext().getResources().getString(R.string.library_new);
            homeSection.imageRes = R.drawable.img_main_title_new;
            return result;
        }

        return null;
    }


    private void setupToolbar() {

        // The app bar layout is inflated into the action bar root at index 0; without that root,
        // only the action bar settings below apply.
        ViewGroup rootView = (ViewGroup) findViewById(R.id.action_bar_root);
        if (rootView != null) {
            View view = getLayoutInflater().inflate(R.layout.app_bar_layout, rootView, false);
            rootView.addView(view, 0);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (title != null) {
                this.setTitle(title);
            }

            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));

            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        android.support.v7.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    private static final int MESSAGE_TIME = 0;
    /**
     * Each message reloads ads in refresh mode and schedules the next one, so once started it
     * repeats every 45 seconds until the message is removed.
     */
    Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            loadNativeAds(true);
            postHandlerDelay();
        }
    };

    private void postHandlerDelay() {
        // Clearing a pending message before posting keeps at most one queued.
        if (refreshHandler != null && refreshHandler.hasMessages(MESSAGE_TIME)) {
            refreshHandler.removeMessages(MESSAGE_TIME);
        }
        // 45000 ms is 45 seconds.
        refreshHandler.sendEmptyMessageDelayed(MESSAGE_TIME, 45000);
    }

    public void stopHandler() {
        if (refreshHandler != null && refreshHandler.hasMessages(MESSAGE_TIME)) {
            refreshHandler.removeMessages(MESSAGE_TIME);
        }
    }

    public void startHandler() {
        // Subscribers never start the timer.
        if (!App.hasSubscription && refreshHandler != null) {
            if (refreshHandler.hasMessages(MESSAGE_TIME)) {
                refreshHandler.removeMessages(MESSAGE_TIME);
            }
            postHandlerDelay();
        }
    }

    public void destoryHandler() {
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(MESSAGE_TIME)) {
                refreshHandler.removeMessages(MESSAGE_TIME);
            }

            // After this, startHandler and stopHandler see null and do nothing.
            refreshHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        // An open helper menu takes the first back press.
        if (functionController != null && functionController.getIsMenuShown()) {
            functionController.closeMenu();
            return;
        }

        // The result code is always RESULT_CANCELED, so the caller reads the two flags in the
        // extras to decide whether to refresh or drop ads.
        Intent intent = new Intent();
        intent.putExtra("mainRefresh", needsRefresh);
        intent.putExtra("removeAd", adRemoved);
        setResult(RESULT_CANCELED, intent);
        super.onBackPressed();
    }

}
