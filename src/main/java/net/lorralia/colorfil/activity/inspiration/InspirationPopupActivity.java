/*
 * Shows a popup-sized, full-screen list of posts for one item in a two-column grid. Posts are
 * paged ten at a time and sorted by "latest" or "popular". onCreate reads the item key, sizes the
 * root, wires the adapter, grid and scroll listener, then fetches the first page; scrolling onto
 * the last, progress cell fetches the next one. Each fetch runs on a background thread and hands
 * its result back through runOnUiThread, where a request token drops superseded replies. For users
 * without a subscription, native ads load in batches of five, an ad placeholder is spliced into
 * each page, and a handler reloads ads every 45 seconds while the activity is resumed.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.MarginItemDecoration;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.text.TextFormatUtils;

import okhttp3.Response;

public class InspirationPopupActivity extends BaseActivity {
    /**
     * Key shared by the incoming intent extra, the saved instance state and the extra passed to
     * the detail screen.
     */
    public static final String ITEM_PK = "itemPk";
    /**
     * Page size sent with every list request.
     */
    public static final int PAGE_ITEM_COUNT = 10;
    @BindView(R.id.ll_root)
    LinearLayout mLLroot;
    @BindView(R.id.ll_no_image)
    LinearLayout mLLnoImage;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_sort)
    LinearLayout mLLsort;
    @BindView(R.id.iv_sort)
    ImageView mIVsort;
    @BindView(R.id.tv_sort)
    TextView mTVsort;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    private InspirationAdapter3 adapter;
    private GridLayoutManager layoutManager;
    /**
     * Column count of the grid; a progress cell spans all of them.
     */
    private int spanCount = 2;
    private String itemPk;
    /**
     * One-based number of the next page to fetch. It advances only when a current reply is applied
     * on the UI thread, and goSort resets it to 1. It also decides whether an empty or failed load
     * shows the no-image layout, and it feeds the placeholder's adIndex.
     */
    private int page = 1;
    /**
     * Either "latest" or "popular"; sent with each request and passed on to the detail screen.
     */
    private String sortType = "latest";
    /**
     * Blocks scroll-triggered fetches while one is in flight; only the newest request clears it.
     */
    private boolean isLoading;
    /**
     * Incremented once per fetch; a reply whose captured token no longer equals this value is
     * ignored.
     */
    private int requestId;
    /**
     * Holds at most five loaded native ads; the ad callback adds to it under its own lock.
     */
    private List<UnifiedNativeAd> adList;
    /**
     * Built on the first loadAds call and reused afterwards.
     */
    private AdLoader adLoader;
    // Periodically refreshes the native ads while the activity is resumed.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each tick reloads ads and re-arms the 45-second timer, so the cycle repeats until
            // the pending message is removed.
            loadAds(true);
            scheduleRefresh();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 30 is the request code that openDetail starts the detail screen with.
        if (requestCode == 30 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Post post = (Post) data.getSerializableExtra("post");
                if (post != null && adapter != null) {
                    adapter.changePostItem(post);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspiration_popup);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        sendGAScreen("InspirationPopupActivity");
        ButterKnife.bind(this);

        // Order matters: the key must be read before reloadList fetches, and the adapter must
        // exist before the span lookup queries it.
        readItemPk(savedInstanceState);
        adjustRootSize();
        setupAdapter();
        setupDecoration();
        setupLayoutManager();
        setupScrollListener();
        reloadList();
        updateSortButton();

        loadAds(false);
    }

    /**
     * Does nothing for subscribers. Each call starts from a fresh empty list, so ads held from an
     * earlier batch are dropped.
     */
    private void loadAds(boolean aUse) {
        if (!App.hasSubscription) {
            adList = new ArrayList<>();

            adList = new ArrayList<>();
            AdLoader.Builder adBuilder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            adBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    // Runs once for each ad in a batch; when a sixth arrives, the oldest one at
                    // index 0 is removed first.
                    if (adList != null && adList.size() >= 5) {
                        synchronized (adList) {
                            //always keep 5 or less items;
                            adList.remove(0);
                        }
                    }
                    if (adList != null) {
                        synchronized (adList) {
                            adList.add(unifiedNativeAd);
                        }

                        // The list is pushed only once the loader reports it has stopped loading,
                        // so the adapter gets the batch after its last ad rather than after each
                        // one.
                        if (adLoader != null && !adLoader.isLoading()) {
                            pushAdsToAdapter();
                        }
                    }
                }
            });
            // Set options for media ad asset.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            // Assign video options to ad options.
            NativeAdOptions.Builder adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions);
            adBuilder.withNativeAdOptions(adOptions.build());

            // Only the first call builds the loader; later calls configure a builder but keep
            // using the first loader and its listener.
            if (adLoader == null) {
                adLoader = adBuilder.withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                    }
                })
                        .build();
            }

            if (aUse && adList.size() >= 5) {
                pushAdsToAdapter();
            } else if (!adLoader.isLoading()) {
                // Asks for five ads using the app's shared request; skipped while a batch is still
                // loading.
                adLoader.loadAds(App.getAdRequestInstance(), 5);
            }
        }
    }

    /**
     * Hands adList itself to the adapter, and skips a null or empty list.
     */
    private void pushAdsToAdapter() {
        if (adList == null) return;
        if (adList.size() < 1) return;
        if (adapter != null) {
            adapter.setNativeAdList(adList, true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the item key survives recreation; the page, the sort order and the list are rebuilt
        // from page 1.
        outState.putString(ITEM_PK, itemPk);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The ad refresh timer runs only between onResume and onPause.
        stopHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startHandler();
    }

    @Override
    protected void onDestroy() {
        // Clears the handler before teardown, so no queued refresh can run after destruction.
        destoryHandler();

        super.onDestroy();
    }

    /**
     * A saved key takes precedence over the intent. If neither supplies one, itemPk stays null and
     * no fetch is made.
     */
    private void readItemPk(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            itemPk = savedInstanceState.getString(ITEM_PK);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                itemPk = intent.getStringExtra(ITEM_PK);
            }
        }
    }

    /**
     * Runs after the root view is attached. Width is the display width minus the side padding, and
     * height is 1.9 × width. If that is taller than the display minus top/bottom padding, height
     * drops to 85%. Example: width 1000 gives height 1900; with a limit of 1800 it becomes 1615.
     * The result is then clamped to the limit.
     */
    private void adjustRootSize() {
        mLLroot.post(new Runnable() {
            @Override
            public void run() {
                DisplayUtils.isDeviceDefaultOrientationLandscape(InspirationPopupActivity.this);
                int width = DisplayUtils.getDisplayWidth() - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_padding_left_right) * 2;
                int height = (int) (width * 1.9f);
                int maxHeight = DisplayUtils.getDisplayHeight() - App.getContext().getResources().getDimensionPixelSize(R.dimen.inspiration_popup_padding_top_bottom) * 2;
                if (maxHeight < height) {
                    height = (int) (height * 0.85f);
                    height = Math.min(height, maxHeight);
                }

                ViewGroup.LayoutParams params = mLLroot.getLayoutParams();
                params.width = width;
                params.height = height;
                mLLroot.setLayoutParams(params);
            }
        });
    }

    private void setupAdapter() {
        adapter = new InspirationAdapter3(this);
        // Finishing a load hides the spinner, and tapping a post opens the detail list.
        adapter.setOnItemListener(new InspirationAdapter3.ItemListener() {
            @Override
            public void onLoadFinished() {
                setProgressVisible(false);
            }

            @Override
            public void onDetailList(Post post) {
                openDetail(post);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupDecoration() {
        // Removing the existing first decoration keeps repeated calls from stacking extra gaps.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }

        MarginItemDecoration decoration = new MarginItemDecoration(this, R.dimen.item_inspiration_gap);
        mRecyclerView.addItemDecoration(decoration);
    }

    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast holds because GridLayoutManager extends LinearLayoutManager.
                int lastPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                // Triggers only when the final adapter position is fully visible, no fetch is
                // running, and the adapter reports that cell as a progress cell.
                if (lastPosition == recyclerView.getAdapter().getItemCount() - 1) {
                    if (!isLoading && adapter != null && adapter.isProgressbar(lastPosition)) {
                        // Same numeric check on the key as reloadList, so the fetch gets an
                        // integer item id.
                        if (itemPk != null && itemPk.length() > 0 && itemPk.matches("\\d+(?:\\.\\d+)?")) {
                            fetchPosts("item", Integer.valueOf(itemPk), page);
                        }
                    }
                }
            }
        });
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(this, spanCount);
        mRecyclerView.setLayoutManager(layoutManager);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With spanCount 2, posts fill two per row, while a progress cell takes the whole
                // row.
                return adapter.isProgressbar(position) ? spanCount : 1;
            }
        });
    }

    private void fetchPosts(final String type, int itemPk, int page) {
        String uid = AppPreferences.getInstance().getUid();
        // Set on the calling thread before the worker starts, so further scroll events see it at
        // once.
        isLoading = true;
        // The token captured here identifies this request in both UI-thread callbacks.
        final int requestToken = ++requestId;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PostListRequest request = new PostListRequest(type, uid, itemPk, page, PAGE_ITEM_COUNT, sortType);
                    try {
                        Response response = request.run();
                        String content = response.body().string();
                        // Needs both an HTTP success and valid JSON; otherwise the load is
                        // reported as failed.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(content)) {
                            final PagedPostResponse pagedPostCreationResponse = new Gson().fromJson(content, PagedPostResponse.class);
                            // Only a success flag of 1 counts as an accepted page; any other value
                            // just hides the spinner.
                            if (pagedPostCreationResponse.sucess == 1) {
                                if (pagedPostCreationResponse.postArrayList != null && pagedPostCreationResponse.postArrayList.size() > 0) {
                                    for (Post post : pagedPostCreationResponse.postArrayList) {
                                        // Each post is tagged with the item key, given full,
                                        // thumbnail and profile image references derived from its
                                        // image fields, and gets short display strings for its
                                        // like, comment and drawing counts.
                                        post.itemPk = itemPk;
                                        post.fullImage = Post.getResoureForType(post.image);
                                        post.thumImage = Post.getThumResoureForType(post.image);
                                        post.profileImage = Post.getProfileResoureForType(post.userProfileImage);
                                        post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                        post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                        post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);
                                    }

                                    // Runs before the page counter advances, so the placeholder
                                    // records the page this batch belongs to.
                                    insertAdPlaceholder(pagedPostCreationResponse.postArrayList);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A reply for a superseded request is dropped.
                                            if (requestToken != requestId) {
                                                return;
                                            }
                                            InspirationPopupActivity.this.page++;
                                            if (adapter != null) {
                                                adapter.setData(pagedPostCreationResponse.total, pagedPostCreationResponse.postArrayList);
                                            }
                                        }
                                    });
                                } else {
                                    // An empty page shows the no-image layout only on the first
                                    // page; later empty pages leave the list as it is.
                                    if (InspirationPopupActivity.this.page == 1) {
                                        // no Image layout
                                        setProgressVisible(false);
                                        setNoImageVisible(true);
                                    }
                                }
                            } else {
                                // fail
                                setProgressVisible(false);
                            }
                        } else {
                            // A non-success HTTP status or invalid JSON is treated the same as a
                            // thrown exception.
                            showLoadFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLoadFailed();
                    } finally {
                        // The loading flag is cleared only if this is still the newest request, so
                        // a stale request cannot unblock scrolling while a newer one runs.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestToken == requestId) {
                                    isLoading = false;
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            isLoading = false;
        }
    }

    /**
     * Picks a random slot from 0 to 4 and clamps it to the last index; with 3 posts and a draw of
     * 4, the placeholder goes to index 2, before the last post. Its adIndex is page - 1, so page 1
     * gives 0 and page 2 gives 1. Nothing is inserted for subscribers or for an empty page.
     */
    private void insertAdPlaceholder(ArrayList<Post> postArrayList) {
        if (!App.hasSubscription) {
            if (postArrayList == null) return;

            int posSize = postArrayList.size();
            if (posSize > 0) {
                Random random = new Random();
                int randomIndex = random.nextInt(5);
                if (randomIndex >= posSize) {
                    randomIndex = posSize - 1;
                }

                Post adHolderPost = new Post();
                adHolderPost.isNativeAdview = true;
                adHolderPost.adIndex = page - 1;
                postArrayList.add(randomIndex, adHolderPost);
            }
        }
    }

    /**
     * Clears the list and shows the spinner, but does not reset page; goSort resets it before
     * calling this. A missing or non-numeric key skips the fetch.
     */
    private void reloadList() {
        if (adapter != null) {
            adapter.clearAll();
        }
        setProgressVisible(true);
        if (itemPk != null && itemPk.length() > 0 && itemPk.matches("\\d+(?:\\.\\d+)?")) {
            fetchPosts("item", Integer.valueOf(itemPk), page);
        }
    }

    /**
     * The button offers the other order: while sorting by latest it shows the popular option in
     * purple, otherwise the latest option in pink.
     */
    private void updateSortButton() {
        if ("latest".equalsIgnoreCase(sortType)) {
            mLLsort.setBackgroundResource(R.drawable.btn_stroke_lighter_purple_border);
            mIVsort.setBackgroundResource(R.drawable.btn_published_popup_popular);
            mTVsort.setText(R.string.inspirationpopup_sort_popular);
            mTVsort.setTextColor(ContextCompat.getColor(this, R.color.lighter_purple));
        } else {
            mLLsort.setBackgroundResource(R.drawable.btn_stroke_pink_border);
            mIVsort.setBackgroundResource(R.drawable.btn_published_popup_daily);
            mTVsort.setText(R.string.inspirationpopup_sort_latest);
            mTVsort.setTextColor(ContextCompat.getColor(this, R.color.pink));
        }
    }

    /**
     * Both visibility setters post to the UI thread, so the fetch thread can call them.
     */
    private void setProgressVisible(final boolean aIsProgressVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(aIsProgressVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void setNoImageVisible(final boolean aIsVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLLnoImage != null) {
                    mLLnoImage.setVisibility(aIsVisible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Posts that are already shown stay in place; only a failure on the first page shows the
     * no-image layout.
     */
    private void showLoadFailed() {
        setProgressVisible(false);
        if (page == 1) {
            setNoImageVisible(true);
        }
    }

    /**
     * Sends the item key, the tapped post and the current sort order; the reply arrives in
     * onActivityResult with code 30.
     */
    private void openDetail(Post post) {
        if (post != null) {
            ((App) (getApplication())).sendEvent("InspirationPopup", "detailList", null, null);

            Intent intent = new Intent(this, InspirationDetailListActivity.class);
            intent.putExtra(ITEM_PK, itemPk);
            intent.putExtra("post", post);
            intent.putExtra("sortType", sortType);
            startActivityForResult(intent, 30);
        }
    }

    @OnClick(R.id.btn_close)
    void close() {
        finish();
    }

    @OnClick(R.id.ll_sort)
    void goSort() {
        // Any value other than "latest" switches back to "latest". The order then goes back to
        // page 1, updates the button and reloads.
        if ("latest".equalsIgnoreCase(sortType)) {
            sortType = "popular";
        } else {
            sortType = "latest";
        }
        page = 1;
        updateSortButton();
        reloadList();
    }

    /**
     * Removing pending message 0 first keeps at most one refresh queued; the next one fires after
     * 45000 ms.
     */
    private void scheduleRefresh() {
        if (handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
        handler.sendEmptyMessageDelayed(0, 45000);
    }

    public void stopHandler() {
        if (handler != null && handler.hasMessages(0)) {
            handler.removeMessages(0);
        }
    }

    /**
     * Subscribers never start the timer, since they get no ads.
     */
    public void startHandler() {
        if (!App.hasSubscription) {
            if (handler != null) {
                if (handler.hasMessages(0)) {
                    handler.removeMessages(0);
                }
                scheduleRefresh();
            }
        }
    }

    /**
     * After this the handler field is null, and the lifecycle methods that stop or start the timer
     * check for that.
     */
    public void destoryHandler() {
        if (handler != null) {
            if (handler.hasMessages(0)) {
                handler.removeMessages(0);
            }
            handler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
