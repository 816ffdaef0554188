/*
 * Drives a three-page inspiration screen: page 0 shows popular posts, page 1 top users and page 2
 * the published posts for the stored uid, and each page asks for its data through the adapter
 * listener's onRequest with its own index. Each fetch runs a request object on a new thread,
 * checks the HTTP status, JSON validity and the sucess field, formats display strings, and then
 * posts the result to the adapter on the UI thread, or calls setLoadFinished with the page index
 * on a failure. Native ads are requested five at a time, handed to the adapter and reloaded by a
 * Handler every 45 seconds while the screen is resumed, unless App.hasSubscription is set. Like,
 * unlike, follow and unfollow change the shared Post or TopUser objects in place and then ask the
 * adapter to redraw, and results from the comment and profile screens update counts and follow
 * states the same way.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity2;
import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.activity.search.SearchActivity;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.PopularPostDailyListRequest;
import net.lorralia.colorfil.api.PublishedPostsRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.api.TopUsersRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.PostListResponse;
import net.lorralia.colorfil.model.TopUser;
import net.lorralia.colorfil.model.TopUserListResponse;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.ReportDialogHelper;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.text.TextFormatUtils;
import net.lorralia.colorfil.view.slidingtab.SlidingTabLayout;

import okhttp3.Response;

/**
 * Supplies its layout and menu id to BaseActivity2 through the two overrides below and reads
 * bIsActive from it when pausing and resuming the ad helper; everything else on the screen is
 * wired in onCreate.
 */
public class InspirationActivity extends BaseActivity2 {
    /**
     * Block size that insertAdItems uses to slice a post list, with one ad placeholder per full
     * block; a list of 45 posts gives 45 / 20 = 2 blocks, and the trailing 5 posts get no
     * placeholder.
     */
    public final static int PAGE_ITEM_COUNT = 20;

    /**
     * Injected by ButterKnife.bind in onCreate and null before that call, so initPager has to run
     * after binding.
     */
    @BindView(R.id.pager)            ViewPager       mPager;
    @BindView(R.id.tabLayout)        SlidingTabLayout mTabLayout;

    /**
     * Built once, on the first loadNativeAds call that is not skipped by a subscription, and
     * reused afterwards; its isLoading state keeps batches from overlapping.
     */
    private AdLoader          adLoader;
    /**
     * Replaced with a new empty list on each loadNativeAds call; the loader callback appends to
     * whichever list the field holds at delivery time and locks on that list while changing it.
     */
    private List<UnifiedNativeAd> nativeAds;
    /**
     * Cache for the popular page: null means not fetched yet, so loadPopularPosts goes to the
     * network only while this is null and otherwise reuses the stored list.
     */
    private ArrayList<Post>     popularPosts;

    /**
     * Three-page adapter; every background result goes to it on the UI thread, and each use is
     * null-checked.
     */
    private InspirationPagerAdapter adapter;
    /**
     * Created lazily by ensureSignManager; use isSignedIn or ensureSignManager rather than reading
     * this field directly.
     */
    private SignInManager       signManager;
    /**
     * Helper that receives forwarded activity results, pause and resume calls, dialog teardown and
     * redraw requests; its remove-ad callback refreshes the toolbar.
     */
    private PaintingMenuHelper  adsManager;

    /**
     * One-based page number for the published posts. It is reset by reloadPublishedPosts, read by
     * the worker thread when it builds the request, and raised only after a non-empty page
     * arrives.
     */
    private int                 nextPage = 1;
    /**
     * Set while a follow or unfollow request is running; unfollowUser refuses to start while it is
     * true, and both workers clear it in a finally block.
     */
    private boolean             followInProgress = false;

    // periodically reloads the native ads
    Handler refreshHandler = new Handler() {
        // Runs on the looper of the thread that created the activity, since the Handler is built
        // without one; each message triggers an ad reload and then re-arms itself, so the cycle
        // keeps going until a pending message is removed or the handler is destroyed.
        @Override
        public void handleMessage(Message msg) {
            loadNativeAds(true);
            // Queues the next message 45 seconds from now, which keeps the periodic reload alive.
            scheduleRefresh();
        }
    };

    /**
     * Layout resource that the base activity inflates for this screen.
     */
    @Override    protected int getLayoutResId() {
        return R.layout.activity_inspiration;
    }


    /**
     * Menu item id that tells the base activity which entry this screen belongs to.
     */
    @Override    protected int getCurrentMenuId() {
        return R.id.action_inspiration;
    }

    /**
     * Forwards every result to adsManager first, then handles the two request codes this screen
     * uses to sync list state with the screens it opened.
     */
    @Override    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adsManager != null) {
            adsManager.onActivityResult(requestCode, resultCode, data);
        }

        // Started by openCommentList. The defaults 0 and -1 make missing extras fail the check, so
        // only a positive post pk with a count of zero or more reaches the adapter.
        if (requestCode == CommentActivity.COMMENT_REQUEST) {    //reply
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int pk = data.getIntExtra("postPk", 0);
                    int count = data.getIntExtra("commentCount", -1);
                    if (pk > 0 && count > -1) {
                        if (adapter != null) {
                            adapter.changeCommentCount(pk, count);
                        }
                    }
                }
            }
        } else if (requestCode == 29) {
            // 29 is the request code that openProfile uses for FriendProfileActivity; the returned
            // followState updates the follow button for that user in the adapter.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    int userPk = data.getIntExtra("userPk", 0);
                    boolean bFollow = data.getBooleanExtra("followState", false);
                    // A missing userPk extra defaults to 0 and is ignored.
                    if (userPk > 0) {
                        if (adapter != null) {
                            adapter.changeUserFollow(userPk, bFollow);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only delegates to the superclass; no permission result is handled here.
     */
    @Override    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any exception from the cast to App or the screen-tracking call is printed and dropped,
        // so analytics cannot stop the screen from being set up.
        try {
            App app = (App) getApplication();
            app.sendScreen("InspirationActivity");
        } catch (Exception e) {
            e.printStackTrace();

        }
        // Binding must come before initPager, which uses mPager and mTabLayout.
        ButterKnife.bind(this);
        // Clears Glide's in-memory image cache before this image-heavy pager is built.
        Glide.get(this).clearMemory();
        initPager();
        // The ad helper is created after the pager, so adapter callbacks that reach adsManager
        // find it in place.
        initAdsManager();

        // First ad batch, requested with checkCount false so it loads even though no ads are held
        // yet.
        loadNativeAds(false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the pending ad-refresh message so no ad reloads run while the screen is not in
        // the foreground.
        stopHandler();
        if (adsManager != null){
            // Passes the base activity's bIsActive flag so the ad helper knows the screen state
            // before its mediation pauses.
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the 45-second ad refresh that onPause cancelled; startHandler does nothing when
        // a subscription is active.
        startHandler();
        if (adsManager != null){
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialog teardown and handler removal share one try, so a failure in either is printed and
        // super.onDestroy still runs.
        try {
            if (adsManager != null){
                adsManager.destoryDialog();
            }
            if (signManager != null){
                signManager.destoryDialog();
            }
            destoryHandler();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }


    /**
     * Lazy creation of signManager; both sign-in checks call this first so they never see a null
     * manager.
     */
    private void ensureSignManager(){
        if (signManager == null){
            signManager = new SignInManager(this);
        }
    }

    /**
     * Uses checkSign, while reloadPublishedPosts uses checkSignIn on the same manager; this one
     * gates like, unlike and report.
     */
    private boolean isSignedIn(){
        ensureSignManager();
        return signManager.checkSign();
    }

    /**
     * Starts a new ad list and requests up to five native ads unless a subscription is active.
     * checkCount is true only for the timed refresh, where it lets the method hand ads to the
     * adapter instead of starting a new request.
     */
    private void loadNativeAds(boolean checkCount) {
        if (App.hasSubscription) return;

        nativeAds = new ArrayList<>();

        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Called once for each ad delivered in a batch, on the thread the ads SDK uses for
        // callbacks.
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                // keep at most five ads, dropping the oldest
                if (null != nativeAds && nativeAds.size() >= 5){
                    synchronized (nativeAds) {
                        nativeAds.remove(0);
                    }
                }
                if (null != nativeAds) {
                    synchronized (nativeAds) {
                        nativeAds.add(unifiedNativeAd);
                    }

                    // Hands ads to the adapter only once the loader reports it is no longer
                    // loading, so the adapter gets the batch once instead of after every single
                    // ad.
                    if (adLoader != null && !adLoader.isLoading()) {
                        refreshNativeAds();
                    }
                }

            }
        });

        // Video ads start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // Because the loader is built only on the first call, the ad callback registered then is
        // the one that runs for every later batch; it reads the nativeAds field at delivery time,
        // so ads land in the newest list.
        if (adLoader == null){
            adLoader = builder.withAdListener(new AdListener() {
                // Load failures are not retried here; while the screen is resumed, the next timed
                // refresh makes the next attempt.
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

            }).build();
        }

        if (checkCount && nativeAds.size() >= 5) {
            refreshNativeAds();
        }
        else if (!adLoader.isLoading()) {
            // loadAds asks for up to five ads in one request; it is skipped while an earlier batch
            // is still loading, so two batches never run at the same time.
            adLoader.loadAds(App.getAdRequestInstance(), 5);
        }
    }


    /**
     * Does nothing without ads. Otherwise it gives the current list to the adapter with the flag
     * true, while the cached path in loadPopularPosts passes false.
     */
    private void refreshNativeAds(){

        if (null == nativeAds) return;
        if (nativeAds.size() < 1) return;

        if (adapter != null){
            adapter.setNativeAdList(nativeAds, true);
        }

    }

    // inserts one native ad placeholder at a random position in each page of posts
    private void insertAdItems(ArrayList<Post> postList) {
        // With a subscription, or with a null or empty list, the list is left unchanged.
        if (App.hasSubscription) return;
        if (postList == null) return;

        int listCount = postList.size();

        if (listCount < 1) return;

        Random random = new Random();

        // Integer division counts only full blocks; 19 posts give zero iterations, so a list
        // shorter than one block gets no placeholder.
        for (int i=0;i<listCount / InspirationActivity.PAGE_ITEM_COUNT;i++){
            List<Post> subposts = postList.subList(i * InspirationActivity.PAGE_ITEM_COUNT, i * InspirationActivity.PAGE_ITEM_COUNT + InspirationActivity.PAGE_ITEM_COUNT -1);
            // nextInt(5) yields 0 to 4, so the placeholder goes into one of the first five slots
            // of its block.
            int ind = random.nextInt(5);
            Post post = new Post();
            post.isNativeAdview = true;
            // adIndex holds the block number, 0 for the first block and 1 for the second.
            post.adIndex = i;
            subposts.add(ind, post);
        }
    }


    /**
     * Of all the helper callbacks, only onRemoveAd does anything: it refreshes the purchase ripple
     * and the toolbar visibility through the base class. The other callbacks are empty.
     */
    private void initAdsManager() {
        adsManager = new PaintingMenuHelper(this);
        adsManager.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onRefresh(boolean all) {

            }

            @Override
            public void onRemoveAd() {
                updatePurchaseRippleVisibility();
                updateToolbarVisibility();
            }

            @Override
            public void onAdsPopupDialogDismiss() {

            }

            @Override
            public void onPublishedRefreshed() {

            }

            @Override
            public void onAdFinishedRefresh(PaintingItem item) {

            }

            @Override
            public void onAdStateChange(PaintingItem item) {

            }

            @Override
            public void onAdLimitRemoveChange(String date) {

            }
        });
    }


    /**
     * Creates a three-page adapter and routes each page action to a method of this activity. It
     * then attaches the adapter to the pager and the tab strip and selects the first page.
     */
    private void initPager() {
        adapter = new InspirationPagerAdapter(this, 3);
        adapter.setOnPageAdapterListener(new InspirationPagerAdapter.OnPageAdapterListener() {


            @Override
            public void onPostDetail(int pk) {
                openPostDetail(pk);
            }

            @Override
            public void onProfile(int userPk) {
                openProfile(userPk);
            }

            @Override
            public void postsMoreLoad() {
                loadPublishedPosts();
            }

            // Like and unlike are sent only when isSignedIn passes; otherwise the tap does nothing
            // here.
            @Override
            public void onLike(Post post) {
                if (isSignedIn()) {
                    likePost(post);
                }
            }

            @Override
            public void onUnLike(Post post) {
                if (isSignedIn()) {
                    unlikePost(post);
                }
            }

            // A null post is ignored; otherwise the comment screen opens for that post and its
            // author.
            @Override
            public void onComment(Post post) {
                if (post != null) {
                    openCommentList(post.pk, post.userPk);
                }
            }

            // Chooses how to open a post's painting. The stored drawing pk decides the case:
            // stored 12 and requested 12 opens PaintingActivity directly; stored 12 and requested
            // 30 with a local row for 30 shows a redraw warning first; stored 0 with a local row
            // redraws without a warning. Any case without a local row shows the no-item dialog.
            @Override
            public void onGoDrawing(int pk, int paintingPk) {
                int drawingPkOpened = AppPreferences.getInstance().getDrawingPk();

                if (drawingPkOpened > 0) {
                    if (drawingPkOpened == paintingPk) {
                        // openPaintingSame receives 0 as the painting pk and puts only the post pk
                        // in its intent.
                        openPaintingSame(pk, 0);
                    } else {
                        boolean bSame = isPostInLocalDb(paintingPk);
                        if (bSame) {
                            showRedrawWarning(pk, paintingPk);
                        } else {
                            showNoItemWarning();
                        }
                    }
                } else {
                    boolean bSame = isPostInLocalDb(paintingPk);
                    if (bSame) {
                        redrawAnotherPost(pk, paintingPk);
                    } else {
                        showNoItemWarning();
                    }
                }
            }

            @Override
            public void onLikeList(int pk) {
                openLikeList(pk);
            }

            // The type is the page index: 0 popular, 1 top users, 2 published. The same numbers go
            // to setLoadFinished when a load fails. Any other value is ignored.
            @Override
            public void onRequest(int type) {
                if (type == 0) {
                    loadPopularPosts();
                } else if (type == 1) {
                    loadTopUsers();
                } else if (type == 2) {
                    reloadPublishedPosts();
                }
            }

            // Follow and unfollow check no sign-in here; both methods send nothing unless the
            // stored uid is longer than five characters.
            @Override
            public void onFollow(TopUser topUser) {
                followUser(topUser);
            }

            @Override
            public void onUnFollow(TopUser topUser) {
                unfollowUser(topUser);
            }

            // Opens the report dialog for this post with report type 1, only when signed in.
            @Override
            public void onReport(Post post) {
                if (isSignedIn()) {
                    ReportDialogHelper reportHelper = new ReportDialogHelper(InspirationActivity.this);
                    reportHelper.setIsActive(true);
                    reportHelper.setPost(post);
                    reportHelper.setReportType(1);
                    reportHelper.showReportDialog();
                }
            }
        });

        // The adapter must be set on the pager before setViewPager, which builds the tabs from the
        // pager's adapter.
        mPager.setAdapter(adapter);

        mTabLayout.setDistributeEvenly(true);
        mTabLayout.setSelectedIndicatorColors(App.getContext().getResources().getColor(R.color.tab_indicator));
        mTabLayout.setDividerColors(App.getContext().getResources().getColor(R.color.transparent));
        // All three page-change callbacks are empty; the listener only fills the slot on the tab
        // strip.
        mTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabLayout.setViewPager(mPager);

        // Selecting page 1 and then page 0 raises a page selection before the screen settles on
        // the first page.
        mPager.setCurrentItem(1);
        mPager.setCurrentItem(0);
        // The scroll is posted so it runs after the pending layout, leaving the tab strip at its
        // left edge.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                mTabLayout.smoothScrollTo(0, 0);
            }
        });

    }


    /**
     * Fetches popular posts only while the cache is null. Otherwise, after 500 ms, it re-sends the
     * cached list to the adapter and reuses the held ads or starts a fresh ad load.
     */
    private void loadPopularPosts(){
        if (popularPosts == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PopularPostDailyListRequest request = new PopularPostDailyListRequest();
                    try {
                        Response response = request.run();
                        // The body is read before the status is checked; OkHttp's string()
                        // consumes the body, so it is read only once.
                        String body = response.body().string();

                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(body)) {
                                Gson gson = new Gson();
                                final PostListResponse listResponse = gson.fromJson(body, PostListResponse.class);
                                if (listResponse.sucess == 1) {
                                    // Cached from the worker thread before the emptiness check, so
                                    // a non-empty result and an empty non-null list both end up
                                    // cached, and later requests take the cached branch. A null
                                    // list leaves the field null and allows a retry.
                                    popularPosts = listResponse.postArrayList;

                                    if (popularPosts != null && popularPosts.size() > 0) {

                                        // Turns raw image keys into full, thumbnail and profile
                                        // image resources, and turns the counts into display
                                        // strings, before the adapter sees the list.
                                        for (Post post : popularPosts) {
                                            post.fullImage = Post.getResoureForType(post.image);
                                            post.thumImage = Post.getThumResoureForType(post.image);
                                            post.profileImage = Post.getProfileResoureForType(post.userProfileImage);

                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                            post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);
                                        }

                                        // Shuffled so each fetch shows the posts in a new order.
                                        Collections.shuffle(popularPosts);

                                        // Placeholders are inserted after the shuffle, so they
                                        // stay at their chosen slots.
                                        insertAdItems(popularPosts);

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null){
                                                    adapter.setPopularPost(popularPosts);
                                                    // Pushes any ads that are already held, so the new
                                                    // placeholders can be filled right away.
                                                    refreshNativeAds();
                                                }
                                            }
                                        });

                                    } else {
                                        // Each failure branch of this fetch, including an
                                        // exception, ends in setLoadFinished(0) for the popular
                                        // page.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.setLoadFinished(0);
                                                }
                                            }
                                        });
                                    }

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.setLoadFinished(0);
                                            }
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.setLoadFinished(0);
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setLoadFinished(0);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setLoadFinished(0);
                                }
                            }
                        });
                    }
                }
            }).start();
        }
        else {
            // The cached list is posted with a 500 ms delay through the tab strip's handler,
            // running on the UI thread.
            mTabLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setPopularPost(popularPosts);

                        if (null != nativeAds && nativeAds.size() > 0){
                            adapter.setNativeAdList(nativeAds, false);
                        } else {
                            loadNativeAds(false);
                        }
                    }
                }
            }, 500);
        }
    }



    /**
     * Fetches the top users on every request, with no cache. It formats each user, builds
     * thumbnail posts from the user's image keys, shuffles the list and hands it to the adapter;
     * each failure calls setLoadFinished(1).
     */
    private void loadTopUsers(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uid = AppPreferences.getInstance().getUid();
                TopUsersRequest request = new TopUsersRequest(uid);

                try {
                    Response response = request.run();
                    String body = response.body().string();

                    if (response.isSuccessful()) {
                        if (JsonUtils.isJSONValid(body)) {
                            Gson gson = new Gson();
                            final TopUserListResponse listResponse = gson.fromJson(body, TopUserListResponse.class);
                            if (listResponse.sucess == 1) {
                                if (listResponse.topUserArrayList != null && listResponse.topUserArrayList.size() > 0){
                                    for (TopUser topUser : listResponse.topUserArrayList){
                                        // Each user gets a profile image resource and three
                                        // formatted count strings.
                                        topUser.profileImage = TopUser.getProfileResoureForType(topUser.userProfileImage);

                                        topUser.likeString = TextFormatUtils.changeNumberToSns(topUser.likeCount);
                                        topUser.followerString = TextFormatUtils.changeNumberToSns(topUser.followerCount);
                                        topUser.drawingString = TextFormatUtils.changeNumberToSns(topUser.drawingCount);
                                        // Built after the three strings are set, because the
                                        // summary reads them.
                                        topUser.totalString = buildTopUserSummary(topUser);

                                        // Each non-null image key becomes a Post holding only a
                                        // thumbnail; null keys are skipped, and the list is
                                        // created on the first kept key, so a user with no keys
                                        // keeps a null list.
                                        if (topUser.postsStrings != null && topUser.postsStrings.size() > 0){
                                            for (int i=0;i<topUser.postsStrings.size();i++){
                                                String post = topUser.postsStrings.get(i);
                                                if (post != null){
                                                    Post item = new Post();
                                                    item.thumImage = TopUser.getThumResoureForType(post);
                                                    if (topUser.postsArrayList == null){
                                                        topUser.postsArrayList = new ArrayList<>();
                                                    }
                                                    topUser.postsArrayList.add(item);
                                                }
                                            }
                                        }
                                    }

                                    // Shuffled so the order changes from one fetch to the next.
                                    Collections.shuffle(listResponse.topUserArrayList);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null){
                                                adapter.setTopUser(listResponse.topUserArrayList);
                                            }
                                        }
                                    });

                                } else {
                                    // A success response with a null or empty list is treated like
                                    // a failure for the top-users page.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.setLoadFinished(1);
                                            }
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.setLoadFinished(1);
                                        }
                                    }
                                });
                            }
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.setLoadFinished(1);
                                    }
                                }
                            });
                        }
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.setLoadFinished(1);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.setLoadFinished(1);
                            }
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Loads page nextPage of published posts. A non-empty page is formatted, nextPage advances,
     * and the items go to the adapter along with the total. An empty first page clears the list.
     * An empty later page changes nothing. success other than 1, an HTTP error, a body that is not
     * JSON or an exception calls setLoadFinished(2).
     */
    private void loadPublishedPosts() {
        // This try only catches an InternalError thrown while starting the thread; errors inside
        // the worker are handled by the inner catch.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String uid = AppPreferences.getInstance().getUid();
                    // Reads nextPage when the thread runs, so a reset by reloadPublishedPosts that
                    // happens first is picked up.
                    PublishedPostsRequest request = new PublishedPostsRequest(uid, nextPage);

                    try {
                        Response response = request.run();
                        String body = response.body().string();

                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(body)) {
                                Gson gson = new Gson();
                                final PagedPostResponse listResponse = gson.fromJson(body, PagedPostResponse.class);
                                if (listResponse.sucess == 1) {
                                    if (listResponse.postArrayList != null && listResponse.postArrayList.size() > 0) {

                                        for (Post post : listResponse.postArrayList) {
                                            post.fullImage = Post.getResoureForType(post.image);
                                            post.thumImage = Post.getThumResoureForType(post.image);
                                            post.profileImage = Post.getProfileResoureForType(post.userProfileImage);

                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                            post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);
                                        }
                                        // Raised on the worker thread before the UI post, so the
                                        // next request asks for the following page even if the
                                        // adapter update has not run yet.
                                        nextPage++;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null) {
                                                    adapter.setPublishedItem(listResponse.total, listResponse.postArrayList);
                                                }
                                            }
                                        });
                                    } else {
                                        // nextPage still equal to 1 means no page has loaded since
                                        // the last reset, so an empty reply clears the list; on
                                        // later pages an empty reply simply ends paging.
                                        if (nextPage == 1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.clearPublishedItem();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    showPublishedLoadFailed();
                                }
                            } else {
                                showPublishedLoadFailed();
                            }
                        } else {
                            showPublishedLoadFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        showPublishedLoadFailed();
                    }
                }
            }).start();
        }
        catch (InternalError e){
            e.printStackTrace();
            showPublishedLoadFailed();
        }
    }

    /** After a failed load, shows the published-posts page (pager position 2) without its spinner. */
    private void showPublishedLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.setLoadFinished(2);
                }
            }
        });
    }



    /**
     * Restarts the published list from page 1 and loads it when checkSignIn passes; otherwise,
     * after 200 ms, the adapter shows its signed-out state for that page.
     */
    private void reloadPublishedPosts(){
        nextPage = 1;
        ensureSignManager();
        if (signManager.checkSignIn()){
            loadPublishedPosts();
        } else {
            if (nextPage == 1){
                mTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notSignInPublishedItem();
                        }
                    }
                }, 200);
            }
        }
    }


    /**
     * Sends an analytics event, then likes the post on a worker thread. isProcessingLike blocks a
     * second tap on the same post until the reply arrives or the request fails.
     */
    private void likePost(final Post post){
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "like", null, null);

        final String uid = AppPreferences.getInstance().getUid();
        // A uid of five characters or fewer, or a null uid, sends nothing.
        if (uid != null && uid.length() > 5){

            if (post != null && !post.isProcessingLike) {
                post.isProcessingLike = true;
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LikeRequest request = new LikeRequest(uid, post.pk);

                            try {
                                Response response = request.run();
                                String body = response.body().string();

                                // The flag is cleared as soon as a reply arrives, before it is
                                // parsed, so a bad body still frees the post for another tap.
                                post.isProcessingLike = false;

                                if (response.isSuccessful()) {
                                    if (JsonUtils.isJSONValid(body)) {
                                        Gson gson = new Gson();
                                        BaseResponse baseResponse = gson.fromJson(body, BaseResponse.class);
                                        if (baseResponse != null) {
                                            if (baseResponse.sucess == 1) {
                                                // On success the post object is changed in place,
                                                // for example likeCount 41 becomes 42 and likeString
                                                // is reformatted; the adapter holds the same object,
                                                // so a redraw shows it.
                                                post.isLiking = 1;
                                                post.likeCount++;
                                                post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                                post.isNeedAnimation = true;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChangedForFollowingPost();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // A failure whose message contains the lowercase
                                                // "already" is treated as a success, so the post
                                                // still shows as liked.
                                                if (baseResponse.message != null && baseResponse.message.contains("already")) {
                                                    post.isLiking = 1;
                                                    post.likeCount++;
                                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                                    post.isNeedAnimation = true;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (adapter != null) {
                                                                adapter.notifyDataSetChangedForFollowingPost();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                post.isProcessingLike = false;
                            }
                        }
                    }).start();
                } catch (InternalError  e){
                    e.printStackTrace();
                    post.isProcessingLike = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChangedForFollowingPost();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Mirror of likePost for removing a like, with the same uid check and per-post
     * isProcessingLike guard.
     */
    private void unlikePost(final Post post){
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "unLike", null, null);

        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5){
            if (post != null && !post.isProcessingLike) {
                post.isProcessingLike = true;
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UnlikeRequest request = new UnlikeRequest(uid, post.pk);
                            try {
                                Response response = request.run();
                                String body = response.body().string();

                                post.isProcessingLike = false;

                                if (response.isSuccessful()) {
                                    if (JsonUtils.isJSONValid(body)) {
                                        Gson gson = new Gson();
                                        BaseResponse baseResponse = gson.fromJson(body, BaseResponse.class);
                                        if (baseResponse != null) {
                                            if (baseResponse.sucess == 1) {
                                                post.isLiking = 0;
                                                post.likeCount--;
                                                // Clamps at zero, so a count of 0 that drops to -1
                                                // is shown as 0.
                                                if (post.likeCount < 0) {
                                                    post.likeCount = 0;
                                                }
                                                post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                                post.isNeedAnimation = false;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChangedForFollowingPost();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // A failure whose message contains "not_like" is
                                                // treated as a success and the post is shown as not
                                                // liked.
                                                if (baseResponse.message != null && baseResponse.message.contains("not_like")){
                                                    post.isLiking = 0;
                                                    post.likeCount--;
                                                    if (post.likeCount < 0) {
                                                        post.likeCount = 0;
                                                    }
                                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                                    post.isNeedAnimation = false;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (adapter != null) {
                                                                adapter.notifyDataSetChangedForFollowingPost();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                post.isProcessingLike = false;
                            }
                        }
                    }).start();
                } catch (InternalError  e){
                    e.printStackTrace();
                    post.isProcessingLike = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChangedForFollowingPost();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Follows the user on a worker thread when the stored uid is longer than five characters. It
     * sets followInProgress inside the worker and clears it in finally, so unfollowUser refuses to
     * start while this request runs.
     */
    private void followUser(final TopUser topUser){
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5){
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        followInProgress = true;

                        FriendFollowRequest request = new FriendFollowRequest(uid, topUser.userPk);

                        try {
                            Response response = request.run();
                            String body = response.body().string();

                            if (response.isSuccessful()) {
                                if (JsonUtils.isJSONValid(body)) {
                                    Gson gson = new Gson();
                                    BaseResponse baseResponse = gson.fromJson(body, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            topUser.isFollowing = 1;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChangedForTopUser();
                                                    }
                                                }
                                            });
                                        } else {
                                            // A failure message containing "Already" with a
                                            // capital A, matched case-sensitively, still marks the
                                            // user as followed.
                                            if (baseResponse.message != null && baseResponse.message.contains("Already")) {
                                                topUser.isFollowing = 1;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChangedForTopUser();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            followInProgress = false;
                        }
                    }
                }).start();
            } catch (InternalError  e){
                e.printStackTrace();
                followInProgress = false;
            }

        }
    }

    /**
     * Unfollows the user on a worker thread, but only when no follow or unfollow is in progress;
     * the flag is set before the thread starts and cleared in finally or when starting fails.
     */
    private void unfollowUser(final TopUser topUser){
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5){
            if (!followInProgress) {
                followInProgress = true;
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FriendUnfollowRequest request = new FriendUnfollowRequest(uid, topUser.userPk);

                            try {
                                Response response = request.run();
                                String body = response.body().string();

                                if (response.isSuccessful()) {
                                    if (JsonUtils.isJSONValid(body)) {
                                        Gson gson = new Gson();
                                        BaseResponse baseResponse = gson.fromJson(body, BaseResponse.class);
                                        if (baseResponse != null) {
                                            if (baseResponse.sucess == 1) {
                                                topUser.isFollowing = 0;
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (adapter != null) {
                                                            adapter.notifyDataSetChangedForTopUser();
                                                        }
                                                    }
                                                });
                                            } else {
                                                // Here the whole message must equal "not followed",
                                                // ignoring case, for the user to be shown as
                                                // unfollowed.
                                                if (baseResponse.message != null && baseResponse.message.equalsIgnoreCase("not followed")) {
                                                    topUser.isFollowing = 0;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (adapter != null) {
                                                                adapter.notifyDataSetChangedForTopUser();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();

                            } finally {
                                followInProgress = false;
                            }
                        }
                    }).start();
                } catch (InternalError  e){
                    e.printStackTrace();
                    followInProgress = false;
                }
            }
        }
    }



    /**
     * Joins the three formatted counts into one line: with likeString L, followerString F and
     * drawingString D the result is "Like L | Follower F | Colorfil D". A null user returns null.
     */
    private String buildTopUserSummary(TopUser topUser){

        if (topUser != null) {
            StringBuilder builder = new StringBuilder();

            builder.append("Like");
            builder.append(" ");
            builder.append(topUser.likeString);
            builder.append(" | ");
            builder.append("Follower");
            builder.append(" ");
            builder.append(topUser.followerString);
            builder.append(" | ");
            builder.append("Colorfil");
            builder.append(" ");
            builder.append(topUser.drawingString);
            return builder.toString();
        }
        return null;
    }



    /**
     * Opens the profile with request code 29, which onActivityResult matches to sync the follow
     * state.
     */
    private void openProfile(int userPk){
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "friendProfile", null, null);
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        startActivityForResult(intent, 29);
    }


    /**
     * Started without a result; the post pk also goes to analytics as the event label.
     */
    private void openPostDetail(int pk) {
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "postDetail", "" + pk, null);

        Intent intent = new Intent(this, InspirationDetailOneActivity.class);
        intent.putExtra("postPk", pk);

        this.startActivity(intent);

    }


    /**
     * Request code 26 is only forwarded to adsManager in onActivityResult; no branch here reads
     * it.
     */
    private void openLikeList(int pk) {
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "like_list", null, null);

        Intent intent = new Intent(this, LikeActivity.class);
        intent.putExtra("postPk", pk);
        this.startActivityForResult(intent, 26);
    }


    /**
     * Uses CommentActivity.COMMENT_REQUEST, so onActivityResult can update the post's comment
     * count.
     */
    private void openCommentList(int pk, int userPk) {
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "comment_list", null, null);

        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("postPk", pk);
        intent.putExtra("userPk", userPk);
        this.startActivityForResult(intent, CommentActivity.COMMENT_REQUEST);
    }


    /**
     * CLEAR_TOP together with SINGLE_TOP reuses a PaintingActivity that is already in the task,
     * closing the screens above it and delivering this intent to it, instead of stacking a new
     * instance.
     */
    private void openPaintingSame(int pk, int paintingPk) {
        App app = (App) getApplication();
        app.sendEvent("Inspiration_following_post", "redrawing_same", "" + pk, null);

        Intent intent = new Intent(this, PaintingActivity.class);
        intent.putExtra("postPk", pk);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        this.startActivity(intent);
    }

    /**
     * Looks for a saved painting whose string id matches the pk. The count is read before the
     * Realm is closed, because results cannot be used after closing, and both paths close it.
     */
    private boolean isPostInLocalDb(int paintingPk){
        Realm realm = Realm.getDefaultInstance();

        RealmResults<PaintingItemForRealm> results =
                realm.where(PaintingItemForRealm.class)
                        .equalTo("id", String.valueOf(paintingPk))
                        .findAll();
        int count = results.size();
        if (count > 0) {
            realm.close();
            return true;
        } else {
            realm.close();
        }
        return false;
    }

    /**
     * Builds a painting item from the pk as a string and hands the redraw to adsManager; if the
     * item is null or the helper is missing, nothing happens and no event is sent.
     */
    private void redrawAnotherPost(int pk, int paintingPk) {
        final PaintingItem item = new PaintingItem.Builder().build(String.valueOf(paintingPk));
        if (item != null && adsManager != null){
            App app = (App) getApplication();
            app.sendEvent("Inspiration_following_post", "redrawing_another", "" + pk, null);
            adsManager.goReDrawing(pk, item);
        }
    }


    /**
     * Asks the user to confirm before drawing a different painting; only the positive button goes
     * on to redrawAnotherPost, while cancel just closes the dialog.
     */
    private void showRedrawWarning(final int postPk, final int paintingPk) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(InspirationActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.post_drawing_warning))
                        .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(App.getContext().getString(R.string.sign_in_already_data_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                redrawAnotherPost(postPk, paintingPk);
                            }
                        })
                        .create();
                // show can throw BadTokenException once the activity's window is no longer valid;
                // the error is printed and the dialog is dropped.
                try {
                    dialog.show();
                } catch (android.view.WindowManager.BadTokenException e){
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Tells the user the painting is not saved locally; its single button only closes the dialog.
     */
    private void showNoItemWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog dialog = new AlertDialog.Builder(InspirationActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.post_no_item_db_warning))
                        .setPositiveButton(App.getContext().getString(R.string.sign_in_already_data_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                try {
                    dialog.show();
                } catch (android.view.WindowManager.BadTokenException e){
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Bound to the toolbar search area. It opens SearchActivity with the adapter's short top-user
     * list when one exists, using request code 22, which onActivityResult only forwards to
     * adsManager.
     */
    @OnClick(R.id.rl_toolbar_search)
    void profileInfoRetry(){
        Intent intent = new Intent(this, SearchActivity.class);
        if (adapter != null){
            ArrayList<FriendUser> topUser = adapter.getShortTopUsers();
            if (topUser != null){
                intent.putExtra("topUser", topUser);
            }
        }
        startActivityForResult(intent, 22);
    }


    /**
     * Removes any pending message first, so only one timed reload is queued at a time, then queues
     * one after 3 * 15 * 1000 = 45000 ms.
     */
    private void scheduleRefresh() {
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
        }

        refreshHandler.sendEmptyMessageDelayed(0, 3 * 15 * 1000 /* 45 sec */);
    }

    /**
     * Removes the queued reload without scheduling another, which stops the refresh loop until
     * startHandler runs.
     */
    public void stopHandler(){
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
        }
    }

    /**
     * Restarts the refresh loop only without a subscription, and only while the handler has not
     * been destroyed.
     */
    public void startHandler(){
        if (!App.hasSubscription) {
            if (refreshHandler != null) {
                if (refreshHandler.hasMessages(0)) {
                    refreshHandler.removeMessages(0);
                }
                scheduleRefresh();
            }
        }
    }

    /**
     * Drops the pending message and nulls the handler, after which startHandler and stopHandler do
     * nothing.
     */
    public void destoryHandler(){
        if (refreshHandler != null) {
            if (refreshHandler.hasMessages(0)) {
                refreshHandler.removeMessages(0);
            }
            refreshHandler = null;
        }
    }

    /**
     * Only delegates to the default back behaviour.
     */
    @Override    public void onBackPressed() {
        super.onBackPressed();
    }

}
