/*
 * Shows another user's profile: a collapsing header with avatar, nickname, intro, follower and
 * following counts and a follow or unfollow button, above a paged list of that user's posts.
 * onCreate binds the views, reads the target user pk, and wires the toolbar, header, list and
 * scroll paging. loadInitialData then starts the first post page and the profile request on plain
 * background threads, and their results come back through runOnUiThread. Likes, follows and intro
 * translation use the same worker-thread pattern and update shared fields such as userProfile,
 * isFollowing, pageNumber and translateState. The needRefresh flag, raised by follow changes or by
 * child screens, decides whether onBackPressed returns RESULT_OK with the user pk and follow
 * state.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Layout;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.api.TranslateRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.api.UserProfileRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.Translation;
import net.lorralia.colorfil.model.TranslationResponse;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.ReportDialogHelper;
import net.lorralia.colorfil.util.text.TextFormatUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.translate.TranslateManager;

import okhttp3.Response;

public class FriendProfileActivity extends BaseActivity {

    /**
     * Extra key for the target user's pk. It is used for the launching intent, for the saved-state
     * bundle and for the result intent built in onBackPressed.
     */
    public static final String USER_PK = "userPk";

    /**
     * Pk of the user whose profile is shown. It is 0 when neither the saved state nor the intent
     * carries USER_PK. The loads still go out with 0, but followUser and unfollowUser require a
     * value above 0 and do nothing otherwise.
     */
    private int profileUserPk;

    /**
     * Result extra carrying isFollowing. It is put into the result only when needRefresh is true.
     */
    public static final String FOLLOW_STATE = "followState";

    //UI references.
    @BindView(R.id.rv)
    RecyclerView mRecyclerView;
    /**
     * Created in setupPostList and filled by loadPostPage through setData, which also receives the
     * server's total. Before requesting another page, the scroll listener asks its isProgressbar
     * about the last position. Like, unlike and comment-count changes are pushed back into it.
     */
    private PostAdapter adapter;

    @BindView(R.id.tv_nick)
    TextView mTVnick;

    @BindView(R.id.tv_intro)
    TextView mTVintro;

    /**
     * Expand/collapse label under the intro. updateIntroToggle sets its text, and the one-shot
     * layout check in watchIntroEllipsis sets its visibility.
     */
    @BindView(R.id.tv_more)
    TextView mTVmore;

    @BindView(R.id.tv_translate)
    TextView mTVtranslate;

    @BindView(R.id.iv_profile)
    ImageView mIVprofile;

    @BindView(R.id.iv_profile_border)
    ImageView mIVprofileBorder;

    @BindView(R.id.iv_badge_subsrib)
    ImageView mIVbagdeSubsrib;

    @BindView(R.id.tv_follower)
    TextView mTVfollower;

    @BindView(R.id.tv_following)
    TextView mTVfollowing;

    /**
     * updateFollowButtons leaves exactly one of this button and the unfollow button VISIBLE,
     * chosen by isFollowing. The header offset listener sets both INVISIBLE when the header
     * shrinks.
     */
    @BindView(R.id.ll_btn_follow)
    LinearLayout mLLbtnFollow;

    @BindView(R.id.ll_btn_following)
    LinearLayout mLLbtnUnFollow;

    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;

    /**
     * Hidden by loadInitialData and revealed by showUserProfile, so it stays GONE if no profile
     * response with sucess 1 ever arrives.
     */
    @BindView(R.id.ll_top)
    LinearLayout mLLtop;

    @BindView(R.id.rl_profile)
    RelativeLayout mRLprofile;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.tv_no_image)
    TextView mTVnoImage;

    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    @BindView(R.id.ll_follower)
    LinearLayout mLLfollower;

    @BindView(R.id.ll_following)
    LinearLayout mLLfollowing;

    @BindView(R.id.rl_follower_following)
    RelativeLayout mRLfollowerFollowing;

    @BindView(R.id.iv_more)
    ImageView mIVmore;

    @BindView(R.id.ll_intro)
    LinearLayout mLLintro;

    /**
     * Glide request manager cached by getImageRequests and created on first use.
     */
    private GlideRequests imageRequests;

    //data informations
    private boolean dataLoaded = false;
    /**
     * Raised when a follow or unfollow succeeds, or when a follower, following or like list
     * returns needRefresh. onBackPressed reads it to choose between RESULT_OK with extras and a
     * bare RESULT_CANCELED.
     */
    private boolean needRefresh = false;
    /**
     * Next page to request, starting at 1. It grows by one only after a page that holds at least
     * one post. A value of 1 also serves as the "nothing loaded yet" test for the empty state.
     * Example: after pages 1 and 2 both arrive with posts it is 3, and the next scroll to the end
     * asks for page 3.
     */
    private int pageNumber = 1;
    /**
     * Page size sent with every post list request.
     */
    public static final int PAGE_ITEM_COUNT = 10;
    /**
     * 0 means the intro is clamped to three lines with the "more" label; any other value means it
     * is fully expanded. showIntro resets it to 0 and introMore flips it.
     */
    private int introState;

    // sign in check
    private SignInManager signInChecker;

    // layout manager
    private LinearLayoutManager layoutManager;

    //report
    private ReportDialogHelper reportManager;
    /**
     * Profile report menu anchored to the more icon. It is built in setupPopupMenu and shown by
     * moreMenu only to signed-in users.
     */
    private PopupMenu reportMenu;
    /**
     * Last profile parsed by loadUserProfile. The worker thread assigns it whatever its sucess
     * value, but only a parse with sucess 1 is displayed. The report menu, translation and the
     * follow updates read and change it.
     */
    private UserProfile userProfile;

    //follow
    private boolean followInProgress = false;
    /**
     * Follow state as this screen knows it. It picks the visible button and is returned as
     * FOLLOW_STATE.
     */
    private boolean isFollowing = false;

    //translate
    private int translateState;

    //header
    private AppBarLayout.OnOffsetChangedListener headerOffsetListener;

    //paging
    private boolean pageLoading = false;

    /**
     * Forwards the result to the ads helper and the sign-in helper first, so they can handle their
     * own request codes. It then handles the codes this activity starts: 24 from goFollowerList
     * and goFollowingList, 27 from openLikeList, and CommentActivity.COMMENT_REQUEST from
     * openCommentList.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adsManager != null) {
            adsManager.onActivityResult(requestCode, resultCode, data);
        }
        if (signInChecker != null) {
            signInChecker.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == 24) {
            if (resultCode == RESULT_OK && data!=null) {
                // The local needRefresh shadows the field, so the field is written through this.
                // Reloading the profile refreshes the counts and the follow button after changes
                // on the list screen. The raised flag passes that change on to this screen's own
                // caller.
                boolean needRefresh = data.getBooleanExtra("needRefresh",false);
                if(needRefresh){
                    this.needRefresh = true;
                    loadUserProfile(profileUserPk);
                }
            }
        }else if (requestCode == 27) {
            if (resultCode == RESULT_OK && data!=null) {
                boolean needRefresh = data.getBooleanExtra("needRefresh",false);
                if(needRefresh){
                    this.needRefresh = true;
                    loadUserProfile(profileUserPk);
                }
            }
        }
        else if (requestCode == CommentActivity.COMMENT_REQUEST) {
            if (resultCode == RESULT_OK && data!=null) {
                // The defaults 0 and -1 make a missing extra fail the check below. Example: postPk
                // 42 with commentCount 0 still passes, because only -1 is rejected, and post 42
                // then shows zero comments.
                int postPk = data.getIntExtra("postPk",0);
                int commentCount = data.getIntExtra("commentCount",-1);
                if(postPk>0 && commentCount>-1 && adapter !=null){
                    adapter.changeCommentCount(postPk,commentCount);
                }
            }
        }
    }

    /**
     * Only the ads helper receives permission results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (adsManager != null) {
            adsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The order of steps matters. ButterKnife.bind must run before anything touches bound views,
     * and loadUserPk must run before loadInitialData so the requests carry the right pk.
     * setupLayoutManager installs the LinearLayoutManager that the scroll listener casts to.
     * reportManager is created last, which is why the report menu listener checks it for null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_profile);
        // Screen tracking is wrapped so a failing cast or send is only logged and does not stop
        // onCreate.
        try {
            App application = (App) getApplication();
            application.sendScreen("FriendProfileActivity");
        }catch(Exception ignore){
            ignore.printStackTrace();
        }
        ButterKnife.bind(this);
        loadUserPk(savedInstanceState);
        // Called for its side effect of creating the cached Glide requests before any image load.
        getImageRequests();
        setupToolbar();
        // Installs the collapse listener with an empty nickname. showUserProfile calls setupHeader
        // again with the real one.
        setupHeader("");
        initAdsManager();
        setupPostList();
        setupLayoutManager();
        setupScrollPaging();
        loadInitialData();
        setupPopupMenu();
        initReportManager();
    }

    /**
     * Reads the profile user pk from the saved state or the intent.
     * @param savedInstanceState
     */
    private void loadUserPk(Bundle savedInstanceState){
        // Saved state wins, so a recreated activity keeps showing the same user. A missing intent
        // extra yields 0.
        if (savedInstanceState!=null){
            profileUserPk = savedInstanceState.getInt(USER_PK);
        }else {
            profileUserPk = getIntent().getIntExtra(USER_PK,0);
        }
    }

    private void initReportManager() {
        reportManager = new ReportDialogHelper(this);
    }


    private GlideRequests getImageRequests() {
        // Created once and then reused by both profile image loaders.
        if (this.imageRequests == null) {
            this.imageRequests = GlideUtils.with(this);
        }
        return imageRequests;
    }


    private void ensureSignInChecker() {
        // Created on first need. onActivityResult and onDestroy forward to it only when it exists.
        if (signInChecker == null) {
            signInChecker = new SignInManager(this);
        }
    }


    private boolean isSignedIn() {
        // Gate for like, unlike, post report, follow, unfollow and the profile menu. What
        // checkSign does for a user who is not signed in is decided inside SignInManager.
        ensureSignInChecker();
        return signInChecker.checkSign();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // loadUserPk reads this back when the activity is recreated.
        outState.putInt(USER_PK,profileUserPk);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the inherited bIsActive flag to both helpers and pauses ad mediation. onResume
     * mirrors this and resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationPause();
        }
        if (reportManager != null) {
            reportManager.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null) {
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationResume();
        }
        if (reportManager != null) {
            reportManager.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onDestroy() {
        // Each helper dismisses its dialog before super.onDestroy. Because one try covers all
        // three, an exception from one helper skips the ones after it, but super.onDestroy still
        // runs.
        try {
            if (adsManager != null) {
                adsManager.destoryDialog();
            }
            if (signInChecker != null) {
                signInChecker.destoryDialog();
            }
            if (reportManager != null) {
                reportManager.destoryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Helper that receives the ad mediation lifecycle calls and the activity and permission
     * results, and runs the redraw flow started by redrawAnother.
     */
    private PaintingMenuHelper adsManager;
    private void initAdsManager() {
        adsManager = new PaintingMenuHelper(this);
    }

    /**
     * The title is cleared because the collapsing layout shows the nickname instead. The
     * navigation click goes through onBackPressed, so the toolbar arrow sets the same result as
     * the system back key.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Tints the back icon.
     *
     * @param color put color
     */
    private void tintBackIcon(int color) {
        // custom back icon color
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Relies on setupToolbar having set a navigation icon first. SRC_ATOP recolors the icon's
        // opaque pixels with the given color. Callers pass white when the header shrinks, and
        // colorPrimary when it expands and on the first load.
        Drawable icon = toolbar.getNavigationIcon();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

    }

    private void setupPopupMenu(){
        // The themed wrapper gives the popup the PopupMenu style instead of the activity theme.
        Context wrapper = new ContextThemeWrapper(this, R.style.PopupMenu);
        reportMenu = new PopupMenu(wrapper, mIVmore);
        reportMenu.inflate(R.menu.profile_report_menu);
        reportMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the report item does anything. The helper gets the profile pk, the last
                // loaded profile and report type 3, while the post report in setupPostList passes
                // a post and type 1.
                if (item.getItemId() == R.id.item_report) {
                    if (reportManager != null) {
                        reportManager.setUserPk(profileUserPk);
                        reportManager.setProfileInfo(userProfile);
                        reportManager.setReportType(3);
                        reportManager.showReportDialog();
                    }
                }
                // Returning false leaves the click unconsumed; the popup still closes after the
                // selection.
                return false;
            }
        });
    }

    /**
     * Shows the nickname in the header text view and clears the collapsing title. The offset
     * listener below then switches between a title-only compact header and the full profile block
     * as the app bar scrolls.
     */
    private void setupHeader(final String nick){
        mTVnick.setText(nick);
        mCollapsingToolbarLayout.setTitle("");
        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        // Each call replaces the previous offset listener with one that captures the nick passed
        // in at that time.
        if (headerOffsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(headerOffsetListener);
        }
        headerOffsetListener = new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int lastOffset = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Visible height is the layout height plus the negative offset. The header counts
                // as small when that falls below twice the minimum height. Example: height 600 and
                // minimum 112 give a threshold of 224, so an offset of -400 leaves 200 and the
                // nickname title appears.
                if (mCollapsingToolbarLayout.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout) ) {
                    mCollapsingToolbarLayout.setTitle(nick);
                    // The flag changes only on transitions, so the tint and visibility work runs
                    // once per switch, not on every scroll callback. In this small state the flag
                    // becomes false, the back icon turns white, and the profile block and both
                    // follow buttons become INVISIBLE.
                    if (collapsed) {
                        collapsed = false;
                        tintBackIcon(Color.WHITE);
                        mRLprofile.setVisibility(View.INVISIBLE);
                        mLLbtnUnFollow.setVisibility(View.INVISIBLE);
                        mLLbtnFollow.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mCollapsingToolbarLayout.setTitle("");
                    // The flag starts false, so the first callback in the large state runs this
                    // block. It restores the colorPrimary icon and the profile block.
                    if (!collapsed) {
                        collapsed = true;
                        tintBackIcon(App.getContext().getResources().getColor(R.color.colorPrimary));
                        mRLprofile.setVisibility(View.VISIBLE);
                        // Restores only the button that matches isFollowing, instead of making
                        // both visible.
                        updateFollowButtons();
                    }
                }
            }
        };
        appBarLayout.addOnOffsetChangedListener(headerOffsetListener);
    }

    private void setupPostList() {
        // The adapter's callbacks below tie list actions to this screen. Like, unlike and post
        // report first require sign-in, comments open CommentActivity, and the like count opens
        // LikeActivity.
        adapter = new PostAdapter(this, false, true);
        adapter.setOnItemListener(new PostAdapter.OnItemListener() {
            @Override
            public void onLoadFinished() {
                setProgressVisible(false);
            }

            @Override
            public void onLike(Post post) {
                // Sign-in is checked before the request. likePost itself also requires a stored
                // uid longer than five characters.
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

            @Override
            public void onDelete(Post post) {

            }

            @Override
            public void onComment(Post post) {
                if (post != null) {
                    openCommentList(post.pk, post.userPk);
                }
            }
            @Override
            public void onGoDrawing(int post_pk, int image_id) {
                // The stored drawing pk is compared with the post's image id. Example: a current
                // drawing 12 and image 12 reopen the same painting. A current drawing 12 and image
                // 30 ask for confirmation when image 30 is in the local Realm store, and warn
                // otherwise.
                int currentPaintingPk = AppPreferences.getInstance().getDrawingPk();
                if (currentPaintingPk > 0) {
                    if (currentPaintingPk == image_id) {
                        //same
                        redrawSame(post_pk,0);
                    } else {
                        // Another image can only be opened when its item exists locally. Otherwise
                        // the user sees the no-post warning and no navigation happens.
                        boolean canGo = isPostInLocalDb(image_id);
                        if (canGo) {
                            // another
                            showRedrawWarning(post_pk,image_id);
                        } else {
                            showNoPostWarning();
                        }
                    }
                } else {
                    // With no current drawing (pk 0 or less), a locally stored image opens
                    // directly without a confirmation dialog.
                    boolean canGo = isPostInLocalDb(image_id);
                    if (canGo) {
                        // try go drawing
                        //go re-draw
                        redrawAnother(post_pk,image_id);
                    } else {
                        showNoPostWarning();
                    }
                }
            }

            @Override
            public void onReport(Post post) {
                if (isSignedIn()) {
                    // The post and report type 1 go to the same helper that the profile menu uses
                    // with type 3.
                    if (reportManager != null && post != null) {
                        reportManager.setPost(post);
                        reportManager.setReportType(1);
                        reportManager.showReportDialog();
                    }
                }
            }

            @Override
            public void onLikeList(int postPk) {
                openLikeList(postPk);
            }

            @Override
            public void onProfile(int userPk) {

            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager(){
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Loads the next page when the last row becomes fully visible.
     */
    private void setupScrollPaging(){
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: 10 posts plus a trailing progress row make 11 items, so itemCount
                // becomes 10. Once position 10 is completely visible, page pageNumber is
                // requested. With an empty adapter both sides are -1 (RecyclerView.NO_POSITION),
                // so isProgressbar is asked about -1.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int itemCount = recyclerView.getAdapter().getItemCount()-1;
                if (lastVisibleItemPosition == itemCount) {
                    if(adapter!=null){
                        // Requires the last row to be the adapter's progress row and no request in
                        // flight. The division string matches the one used by loadInitialData.
                        if(adapter.isProgressbar(itemCount) && !pageLoading) {
                            loadPostPage("dvc", profileUserPk, pageNumber);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the progress bar and hides the top block until showUserProfile reveals it. The post
     * page and the profile are requested in parallel, with no ordering between their results.
     */
    private void loadInitialData(){
        setProgressVisible(true);
        setTopVisible(false);

        mCollapsingToolbarLayout.setTitle("");
        tintBackIcon(App.getContext().getResources().getColor(R.color.colorPrimary));
        // request post page
        loadPostPage("dvc",profileUserPk,pageNumber);
        // request profile
        loadUserProfile(profileUserPk);
    }

    /**
     * pageLoading is raised on the calling thread before the worker starts, so scroll events
     * during the request are ignored. The worker reads the uid and sends the request with the
     * given page and PAGE_ITEM_COUNT. It prepares each post and then hands the page to the adapter
     * on the UI thread.
     */
    private void loadPostPage(final String division,final int userPk,final int page) {
        pageLoading = true;
        try {
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    String uid = AppPreferences.getInstance().getUid();
                    PostListRequest request = new PostListRequest(division, uid, userPk, page, PAGE_ITEM_COUNT, null);
                    try {
                        Response response  = request.run();
                        String json = response.body().string();
                        // An HTTP failure, a body that is not valid JSON, or an exception all lead
                        // to showFirstPageFailure. That method only changes the screen while
                        // nothing has loaded yet.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            final PagedPostResponse pagedPostResponse = new Gson().fromJson(json, PagedPostResponse.class);
                            // A parsed response with sucess other than 1 only hides the progress
                            // bar; the list and pageNumber stay unchanged.
                            if (pagedPostResponse.sucess == 1) {
                                if (pagedPostResponse.postArrayList != null && pagedPostResponse.postArrayList.size() > 0) {
                                    for (Post post : pagedPostResponse.postArrayList) {
                                        // Every post is stamped with the profile owner's pk. This
                                        // is the userPk that onComment later passes to
                                        // CommentActivity.
                                        post.userPk = profileUserPk;
                                        // The Post helpers turn stored image names into full,
                                        // thumbnail and avatar resources. changeNumberToSns then
                                        // formats the like, comment and drawing counts for
                                        // display.
                                        post.fullImage =  Post.getResoureForType(post.image);
                                        post.thumImage = Post.getThumResoureForType(post.image);
                                        post.profileImage = Post.getProfileResoureForType(post.userProfileImage);

                                        // sns naming
                                        post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                        post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                        post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);
                                    }

                                    // Incremented on the worker thread before setData is posted. A
                                    // scroll check that runs after pageLoading clears therefore
                                    // asks for the following page.
                                    pageNumber = pageNumber + 1;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(adapter!=null) {
                                                adapter.setData(pagedPostResponse.total,pagedPostResponse.postArrayList);
                                            }
                                        }
                                    });
                                } else {
                                    // An empty page switches to the no-image state only when it is
                                    // the first page. An empty later page leaves the list and
                                    // pageNumber as they are.
                                    if(pageNumber==1) {
                                        //set no image
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setProgressVisible(false);
                                                setNoImageVisible(true);
                                            }
                                        });
                                    }
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setProgressVisible(false);
                                    }
                                });
                            }
                        } else {
                            showFirstPageFailure();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                        showFirstPageFailure();
                    }finally{
                        // Runs on success, failure and exception alike. It posts the reset to the
                        // UI thread, where the scroll listener reads the flag.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pageLoading = false;
                            }
                        });
                    }
                }
            });
            thread1.start();
        } catch (InternalError e) {
            // Thread creation or start failed, so no finally block will clear the flag; it is
            // reset here instead.
            e.printStackTrace();
            pageLoading = false;
        }
    }

    /**
     * Acts only while pageNumber is 1, meaning no page has loaded yet. Failures on later pages
     * leave the existing list untouched.
     */
    private void showFirstPageFailure() {
        if (pageNumber == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setProgressVisible(false);
                    setNoImageVisible(true);
                }
            });
        }
    }

    /**
     * Sends the target pk together with the viewer id stored in preferences, which is read on the
     * calling thread. Only a valid response with sucess 1 reaches showUserProfile. Other outcomes
     * are only logged. onActivityResult reuses this to refresh after a child screen changes
     * follows.
     */
    private void loadUserProfile(final int userPk) {
        final int user = AppPreferences.getInstance().getUser();
        try {
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    UserProfileRequest request = new UserProfileRequest(userPk,user);
                    try {
                        Response response = request.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson =new Gson();
                            userProfile = gson.fromJson(json, UserProfile.class);
                            if (userProfile != null && userProfile.sucess == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUserProfile(userProfile);
                                    }
                                });
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
            thread1.start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the whole header from the profile. When isVisible is 0 the avatar, nickname and intro
     * are replaced with the default image, the literal "Nickname" and an empty intro. Follow
     * counts, the follow button and the subscription badge are shown either way.
     */
    private void showUserProfile(UserProfile profile){
        if(profile!=null) {
            setTopVisible(true);
            String profileImage = profile.userProfileImage;
            // A real avatar needs a non-empty image name and isVisible not 0. Otherwise the
            // bundled default image is drawn.
            if(profileImage!=null && profileImage.length()>=1 && profile.isVisible!=0){
                loadProfileImage(profileImage);
            }else{
                loadDefaultProfileImage();
            }

            String nick = profile.userNick;
            if(profile.isVisible==0){
                nick = "Nickname";
            }
            // Re-running setupHeader swaps the offset listener for one that carries the new
            // nickname.
            setupHeader(nick);
            // updateFollowCounts reads the userProfile field, not the parameter. Every caller
            // shown here passes that same field, so the two match.
            updateFollowCounts();
            if(profile.isFollowing==1){
                isFollowing = true;
            }else{
                isFollowing = false;
            }
            // isFollowing is set from the server's value just above, so the button reflects the
            // server after every refresh.
            updateFollowButtons();
            setSubscribeBadge(profile.isSubscription);
            String intro = profile.intro;
            if(profile.isVisible==0){
                intro = "";
            }
            showIntro(intro);
        }

        // Runs even when profile is null, tagging the nickname view with 1.
        if(mTVnick!=null){
            mTVnick.setTag(1);
        }
    }

    /**
     * Also used for translated text, so switching between original and translation re-collapses
     * the intro to three lines. A null or empty intro hides the whole intro row.
     */
    private void showIntro(final String intro) {
        setIntroVisible(true);
        if(intro!=null && intro.length()>=1) {
            mLLintro.setVisibility(View.VISIBLE);
            // Resetting to the collapsed state before setting the text means the layout check in
            // watchIntroEllipsis measures the three-line version.
            introState = 0;
            updateIntroToggle();
            mTVintro.setText(intro);
            watchIntroEllipsis();
        }else{
            mLLintro.setVisibility(View.GONE);
        }
    }

    private void setIntroVisible(boolean visible){
        mTVintro.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * Three lines with an end ellipsis and the "more" label in the collapsed state; unlimited
     * lines, no ellipsis and the "shortly" label when expanded.
     */
    private void updateIntroToggle(){
        if(introState==0){
            mTVintro.setMaxLines(3);
            mTVintro.setEllipsize(TextUtils.TruncateAt.END);
            mTVmore.setText(R.string.artist_intro_more);
        }else{
            mTVintro.setMaxLines(Integer.MAX_VALUE);
            mTVintro.setEllipsize(null);
            mTVmore.setText(R.string.artist_intro_shortly);
        }
    }

    /**
     * Returns false while the view has no Layout yet, for example before its first measure.
     */
    private boolean isIntroEllipsized(TextView textView) {
        boolean isEllipsized = false;
        Layout layout = textView.getLayout();
        if (null != layout) {
            int lineCount = layout.getLineCount();
            if (lineCount > 0) {
                // With maxLines 3 and TruncateAt.END, truncation is reported on the last laid-out
                // line. A count above 0 there means text was cut.
                int ellipsisCount = layout.getEllipsisCount(lineCount - 1);
                if (ellipsisCount > 0) {
                    isEllipsized = true;
                }
            }
        }

        return isEllipsized;
    }

    /**
     * Waits for the next global layout, because ellipsis counts only exist after the text is laid
     * out. It then decides whether the toggle label is needed.
     */
    private void watchIntroEllipsis(){
        mTVintro.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call so the check runs once per
                        // showIntro. removeOnGlobalLayoutListener only exists from Jelly Bean on,
                        // so older releases use the deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            mTVintro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            mTVintro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // When expanded, the toggle always shows so the user can collapse again.
                        // When collapsed, it shows only if the text was actually truncated.
                        if(TextViewCompat.getMaxLines(mTVintro) == Integer.MAX_VALUE){
                            mTVmore.setVisibility(View.VISIBLE);
                        }else {
                            if(isIntroEllipsized(mTVintro)){
                                mTVmore.setVisibility(View.VISIBLE);
                            }else{
                                mTVmore.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    /**
     * Steps through the translateState cycle on each tap of the translate label. Nothing happens
     * until a profile has been loaded.
     */
    private void onTranslateClicked(){
        if(userProfile==null){
            return;
        }
        // From 0, a cached translateContent is shown at once as state 2. Otherwise state 1 is set
        // and a translation request starts, recorded as an analytics event.
        if(translateState== 0){
            translateState = 1;
            if(userProfile.translateContent==null){
                // request translation
                // analytics event
                App application = (App) getApplication();
                application.sendEvent("FriendProfile", "translate", null, null);
                requestTranslation();
            }else{
                // using result
                translateState = 2;
                updateTranslateButton();
            }
        }else if(translateState==1){
            updateTranslateButton();
        }else if(translateState==2){
            translateState = 0;
            updateTranslateButton();
            // analytics event, original
            App application = (App) getApplication();
            application.sendEvent("FriendProfile", "orignal", null, null);
        }
    }

    /**
     * Sends the trimmed intro, the device language from LocaleUtil and the key from
     * TranslateManager. The first returned translation is stored in userProfile.translateContent
     * and state 2 is set. Any missing piece in the response resets to state 0.
     */
    private void requestTranslation(){
        if(userProfile==null){
            return;
        }
        try {
            Thread thread1 = new Thread(new Runnable() {
                @Override
                public void run() {
                    // get request
                    TranslateRequest request = new TranslateRequest(userProfile.intro.trim(), LocaleUtil.getLanguage(), TranslateManager.getInstance().getAPIKey());
                    // Exceptions thrown after the request object is built are logged, sent to
                    // Crashlytics when Fabric is initialized, and reset the state.
                    try {
                        Response response = request.run();
                        String jsonString = response.body().string();
                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(jsonString)) {
                                TranslationResponse translation = new Gson().fromJson(jsonString, TranslationResponse.class);
                                if (translation != null && translation.data != null && translation.data.translations != null) {
                                    if (translation.data.translations.size() > 0) {
                                        // Only the first entry of translations is used; further
                                        // entries are ignored.
                                        Translation content = translation.data.translations.get(0);
                                        if (content != null && content.translatedText != null) {
                                            String translated = content.translatedText;
                                            translateState = 2;
                                            userProfile.translateContent = translated; // using this result
                                            updateTranslateButton();
                                        } else {
                                            resetTranslation();
                                        }
                                    } else {
                                        resetTranslation();
                                    }
                                } else {
                                    resetTranslation();
                                }
                            } else {
                                resetTranslation();
                            }
                        } else {
                            resetTranslation();
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(ignore);
                        }
                        resetTranslation();
                    }
                }
            });
            thread1.start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * State 0 also makes updateTranslateButton redraw the original intro.
     */
    private void resetTranslation(){
        translateState = 0;
        updateTranslateButton();
    }

    private void updateTranslateButton() {
        // Always posts to the UI thread, so worker threads can call it. translateState is read
        // when the runnable runs, not when it is posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (translateState == 0) {
                    // original
                    mTVtranslate.setText(R.string.activity_comment_translate);
                    // update intro text
                    if(userProfile!=null) {
                        showIntro(userProfile.intro);
                    }
                } else if (translateState == 1) {
                    // translating
                    mTVtranslate.setText(R.string.activity_comment_translate_ing);
                } else if (translateState == 2) {
                    // done
                    mTVtranslate.setText(R.string.activity_comment_translate_original);
                    // update intro text
                    if(userProfile!=null && userProfile.translateContent!=null && userProfile.translateContent.length()> 0) {
                        // An empty or missing translation leaves the intro as shown and only
                        // changes the label.
                        showIntro(userProfile.translateContent);
                    }
                }
            }
        });
    }

    /**
     * Both buttons are hidden first, so exactly one is VISIBLE afterwards, chosen by isFollowing.
     */
    private void updateFollowButtons(){
        mLLbtnUnFollow.setVisibility(View.GONE);
        mLLbtnFollow.setVisibility(View.GONE);
        if(isFollowing){
            mLLbtnUnFollow.setVisibility(View.VISIBLE);
        }else{
            mLLbtnFollow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the bundled default avatar through the same ProfileTransformation, sized by
     * my_colorfil_top_profile_size, that the real avatar uses.
     */
    private void loadDefaultProfileImage() {
        if (mIVprofile != null) {
            getImageRequests().load(R.drawable.img_mycolorfil_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size), 0, ProfileTransformation.CornerType.ALL)))
                    .into(mIVprofile);
        }
    }

    /**
     * Only a value of exactly 1 shows the badge; any other value hides it.
     */
    private void setSubscribeBadge(int state){
        // subscription badge
        mIVbagdeSubsrib.setVisibility(state==1?View.VISIBLE:View.GONE);
    }

    /**
     * Formats both counts with changeNumberToSns, the same helper used for the post counts. Does
     * nothing when no profile has been loaded.
     */
    private void updateFollowCounts() {
        if(userProfile!=null) {
            int follower = userProfile.follower;
            int following = userProfile.following;
            mTVfollower.setText(TextFormatUtils.changeNumberToSns(follower));
            mTVfollowing.setText(TextFormatUtils.changeNumberToSns(following));
        }
    }

    private void loadProfileImage(String profileImage) {
        if (profileImage != null) {
            // UserProfile.getResoureForType turns the stored image name into the URL that Glide
            // loads with DiskCacheStrategy.ALL.
            String url = UserProfile.getResoureForType(profileImage);
            if (mIVprofile != null) {
                getImageRequests().load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size), 0, ProfileTransformation.CornerType.ALL)))
                        .into(mIVprofile);
            }
        }
    }

    /**
     * Requires a stored uid longer than five characters. The post's isProcessingLike flag blocks a
     * second like or unlike on the same post until the first one returns. On success the post is
     * marked liked, its count goes up by one and the whole adapter is refreshed.
     */
    private void likePost(final Post post) {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            boolean isProcessing = false;
            if (post != null && post.isProcessingLike) {
                isProcessing = true;
            }
            if (post != null && !isProcessing) {
                post.isProcessingLike = true;
                try {
                    Thread thread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LikeRequest request = new LikeRequest(uid, post.pk);
                            try {
                                Response response = request.run();
                                String json = response.body().string();
                                // The flag is cleared as soon as the body is read, before parsing.
                                // The catch block also clears it, so a failed request does not
                                // leave the post locked.
                                post.isProcessingLike = false;
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        // A response that is neither a success nor an "already"
                                        // message changes nothing and triggers no refresh.
                                        if (baseResponse.sucess == 1) {
                                            post.isLiking = 1;
                                            post.likeCount = post.likeCount + 1;
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = true;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });

                                        } else if (baseResponse.message != null && baseResponse.message.contains("already")) {
                                            // When the server reports the like already exists, the
                                            // count is raised only if the post did not already
                                            // show as liked, so the local state catches up without
                                            // counting twice. Example: isLiking 0 and count 7
                                            // become liked with 8, while isLiking 1 and count 8
                                            // stay at 8.
                                            if (post.isLiking != 1) {
                                                post.likeCount = post.likeCount + 1;
                                            }
                                            post.isLiking = 1;
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                                post.isProcessingLike = false;
                            }
                        }
                    });
                    thread1.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    post.isProcessingLike = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * Mirrors likePost, with the same uid length check and per-post isProcessingLike guard. It
     * clears the liked mark and lowers the count, with a floor of 0.
     */
    private void unlikePost(final Post post) {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            boolean isProcessing = false;
            if (post != null && post.isProcessingLike) {
                isProcessing = true;
            }
            if (post != null && !isProcessing) {
                post.isProcessingLike = true;
                try {
                    Thread thread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            UnlikeRequest request = new UnlikeRequest(uid, post.pk);
                            try {
                                Response response = request.run();
                                String json = response.body().string();
                                // Cleared right after the body is read, or in the catch block,
                                // just as in likePost.
                                post.isProcessingLike = false;
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            post.isLiking = 0;
                                            post.likeCount = post.likeCount - 1;
                                            // The floor keeps the displayed count from going
                                            // negative. Example: a count of 0 becomes -1 and is
                                            // clamped back to 0.
                                            if (post.likeCount < 0) {
                                                post.likeCount = 0;
                                            }
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }

                                            });
                                        } else if (baseResponse.message != null && baseResponse.message.contains("not_like")) {
                                            // A "not_like" response is handled like a success: the
                                            // post is marked not liked and the count drops by one,
                                            // with the same floor of 0.
                                            post.isLiking = 0;
                                            post.likeCount = post.likeCount - 1;
                                            if (post.likeCount < 0) {
                                                post.likeCount = 0;
                                            }
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.notifyDataSetChanged();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                post.isProcessingLike = false;
                            }
                        }
                    });
                    thread1.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    post.isProcessingLike = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Requires a stored uid longer than five characters, a positive profile pk and no follow or
     * unfollow in flight. A success marks needRefresh and isFollowing, then raises the follower
     * count and redraws the header on the UI thread.
     */
    private void followUser() {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            if (profileUserPk > 0 && !followInProgress) {
                followInProgress = true;
                try {
                    Thread thread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The flag is set before the thread starts. The finally block below
                            // clears it on every path, including errors.
                            FriendFollowRequest request = new FriendFollowRequest(uid,profileUserPk);
                            try {
                                Response response = request.run();
                                String json = response.body().string();
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            // needRefresh is set only here, on a real success, so
                                            // the caller is told about the new follow when this
                                            // screen closes.
                                            needRefresh = true;
                                            isFollowing = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(userProfile!=null) {
                                                        userProfile.isFollowing=1;
                                                        // Redrawing through showUserProfile also reloads the
                                                        // avatar and rebuilds the header listener. Example:
                                                        // 99 followers become 100 and the unfollow button
                                                        // appears.
                                                        userProfile.follower=userProfile.follower+1;
                                                        showUserProfile(userProfile);
                                                    }
                                                }
                                            });

                                        }else if(baseResponse.message!=null && baseResponse.message.contains("Already")){
                                            // A message containing "Already" updates isFollowing
                                            // and the header the same way as a success but leaves
                                            // needRefresh unchanged.
                                            isFollowing = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(userProfile!=null) {
                                                        userProfile.isFollowing=1;
                                                        userProfile.follower=userProfile.follower+1;
                                                        showUserProfile(userProfile);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }finally{
                                followInProgress = false;
                            }
                        }
                    });
                    thread1.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    followInProgress = false;
                }
            }
        }
    }

    /**
     * Counterpart of followUser with the same guards. A success clears isFollowing and marks
     * needRefresh, then lowers the follower count with a floor of 0 and redraws the header.
     */
    private void unfollowUser() {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            if (profileUserPk > 0  && !followInProgress) {
                followInProgress = true;
                try {
                    Thread thread1 = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FriendUnfollowRequest request = new FriendUnfollowRequest(uid,profileUserPk);
                            try {
                                Response response = request.run();
                                String json = response.body().string();
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess ==1) {
                                            needRefresh = true;
                                            isFollowing = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(userProfile!=null) {
                                                        userProfile.isFollowing=0;
                                                        userProfile.follower=userProfile.follower-1;
                                                        // The floor keeps a stale count from going negative.
                                                        // Example: 0 followers would become -1 and are
                                                        // clamped to 0.
                                                        if(userProfile.follower<0){
                                                            userProfile.follower=0;
                                                        }
                                                        showUserProfile(userProfile);
                                                    }
                                                }
                                            });

                                        }else if(baseResponse.message!=null && baseResponse.message.equalsIgnoreCase("not followed")){
                                            // Only a message equal to "not followed", ignoring
                                            // case, counts here. This differs from the substring
                                            // test in followUser, and needRefresh is again left
                                            // unchanged.
                                            isFollowing = false;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(userProfile!=null) {
                                                        userProfile.isFollowing=0;
                                                        userProfile.follower=userProfile.follower-1;
                                                        if(userProfile.follower<0){
                                                            userProfile.follower=0;
                                                        }
                                                        showUserProfile(userProfile);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }finally{
                                followInProgress = false;
                            }
                        }
                    });
                    thread1.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    followInProgress = false;
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so worker threads can call it. The null check covers callbacks that
     * arrive without bound views.
     */
    private void setProgressVisible(final boolean visible){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mProgressBar!=null) {
                    mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Same UI-thread posting as setProgressVisible, used for the profile's top block.
     */
    private void setTopVisible(final boolean visible){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mLLtop!=null) {
                    mLLtop.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, so the worker paths in this class wrap it in runOnUiThread. The
     * list background switches to gray_hr for the empty state and back to bg otherwise.
     */
    public void setNoImageVisible(boolean visible){
        if(mTVnoImage!=null) {
            mTVnoImage.setVisibility(visible?View.VISIBLE:View.GONE);
        }
        // update list background too.
        if(mRecyclerView!=null){
            if(!visible){
                mRecyclerView.setBackgroundResource(R.color.bg);
            }else{
                mRecyclerView.setBackgroundResource(R.color.gray_hr);
            }
        }
    }

    /**
     * Asks before replacing the current drawing with another image. Only the positive button
     * continues to redrawAnother; cancel just closes the dialog.
     */
    private void showRedrawWarning(final int post_pk,final int image_id){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(FriendProfileActivity.this, R.style.MyAlertDialogStyle)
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
                                //go re-draw
                                redrawAnother(post_pk,image_id);
                            }
                        }).create();
                // Android throws BadTokenException when the window's token is no longer valid, for
                // example after the activity finished. Here it is only logged.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Informational only: the single button closes the dialog and nothing else happens.
     */
    private void showNoPostWarning(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(FriendProfileActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.post_no_item_db_warning))
                        .setPositiveButton(App.getContext().getString(R.string.sign_in_already_data_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openLikeList(int post_pk){
        // analytics event
        App application = (App) getApplication();
        application.sendEvent("FriendProfile", "like_list", null, null);

        // go like activity
        Intent intent = new Intent(FriendProfileActivity.this, LikeActivity.class);
        intent.putExtra("postPk",post_pk);
        // Request code 27 brings the like list's needRefresh result back through onActivityResult.
        startActivityForResult(intent, 27);
    }

    private void openCommentList(int postPk,int userPk){
        // analytics event
        App application = (App) getApplication();
        application.sendEvent("FriendProfile", "comment_list", null, null);
        Intent intent = new Intent(FriendProfileActivity.this, CommentActivity.class);
        intent.putExtra("postPk", postPk);
        intent.putExtra("userPk", userPk);
        // The result carries postPk and commentCount, which onActivityResult passes to
        // adapter.changeCommentCount.
        startActivityForResult(intent, CommentActivity.COMMENT_REQUEST);
    }


    /**
     * ButterKnife binds this to the follow button. The analytics event is sent only after the
     * sign-in check passes.
     */
    @OnClick(R.id.ll_btn_follow)
    void onFollow(){
        if(isSignedIn()) {
            // analytics event
            App application = (App) getApplication();
            application.sendEvent("FriendProfile", "follow", null, null);
            followUser();
        }
    }

    /**
     * Bound to the unfollow button, with the same sign-in gate and event order as onFollow.
     */
    @OnClick(R.id.ll_btn_following)
    void onUnFollow(){
        if(isSignedIn()) {
            // analytics event
            App application = (App) getApplication();
            application.sendEvent("FriendProfile", "unFollow", null, null);
            unfollowUser();
        }
    }

    @OnClick({R.id.ll_follower})
    void goFollowerList(){
        // analytics event
        App application = (App) getApplication();
        application.sendEvent("FriendProfile", "follower_List", null, null);

        Intent intent = new Intent(FriendProfileActivity.this, FollowerFollowingActivity.class);
        intent.putExtra("type", "follower");
        intent.putExtra("userPk", profileUserPk);
        // Both lists share request code 24 and differ only in the "type" extra, so
        // onActivityResult handles them the same way.
        startActivityForResult(intent, 24);
    }

    @OnClick({R.id.ll_following})
    void goFollowingList(){
        // analytics event
        App application = (App) getApplication();
        application.sendEvent("FriendProfile", "following_List", null, null);
        Intent intent = new Intent(FriendProfileActivity.this, FollowerFollowingActivity.class);
        intent.putExtra("type","following");
        intent.putExtra("userPk", profileUserPk);
        startActivityForResult(intent, 24);
    }

    @OnClick({R.id.tv_translate})
    void goTranslate(){
        onTranslateClicked();
    }

    /**
     * Flips between collapsed and expanded. It does not rerun the ellipsis check, so the label
     * stays visible and only its text changes.
     */
    @OnClick({R.id.tv_more})
    void introMore(){
        if(introState == 0){
            introState = 1;
        }else{
            introState = 0;
        }
        updateIntroToggle();
    }

    @OnClick({R.id.iv_more})
    void moreMenu(){
        // The report menu is offered only to signed-in users.
        if(isSignedIn()) {
            if(reportMenu!=null){
                reportMenu.show();
            }
        }
    }

    /*
      Re-drawing
     */

    private void redrawSame(int requestPk,int imageId){
        // analytics event
        App application = (App) getApplication();
        // The post pk goes to PaintingActivity. CLEAR_TOP with SINGLE_TOP makes an existing
        // PaintingActivity in the task receive the intent instead of a new one being stacked.
        application.sendEvent("FriendProfile", "redrawing_same", requestPk+"", null);

        Intent intent = new Intent(FriendProfileActivity.this, PaintingActivity.class);
        intent.putExtra("postPk", requestPk);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Looks up PaintingItemForRealm rows whose id string equals the number as text. Example: image
     * 30 is searched as "30". The Realm instance is closed on both branches before returning.
     */
    private boolean isPostInLocalDb(int requestPk){
        Realm realm = Realm.getDefaultInstance();
        RealmResults results = realm.where(PaintingItemForRealm.class).equalTo("id",String.valueOf(requestPk)).findAll();
        if(results.size()>0){
            realm.close();
            return true;
        }else{
            realm.close();
            return false;
        }
    }

    private void redrawAnother(int requestPk,int imageId){
        // make item
        PaintingItem item = new PaintingItem.Builder().build(String.valueOf(imageId));
        // Builds a painting item from the image id as a string. The redraw is handed to the ads
        // helper with the post pk only when both the item and the helper exist; otherwise nothing
        // happens.
        if(item!=null && adsManager!=null){
            // analytics event
            App application = (App) getApplication();
            application.sendEvent("FriendProfile", "redrawing_another", requestPk+"", null);
            //call re-drawing
            adsManager.goReDrawing(requestPk,item);
        }
    }

    /*
    end of re-drawing
     */

    @Override
    public void onBackPressed() {
        // setResult must run before super.onBackPressed finishes the activity, or the caller would
        // not receive it.
        Intent i = new Intent();
        // With needRefresh the caller gets RESULT_OK, the pk and the follow state. Otherwise it
        // gets RESULT_CANCELED with an empty intent.
        if(needRefresh){
            i.putExtra("needRefresh",needRefresh);
            i.putExtra(USER_PK,profileUserPk);
            i.putExtra(FOLLOW_STATE,isFollowing);
            setResult(RESULT_OK, i);
        }else{
            setResult(RESULT_CANCELED,i);
        }
        super.onBackPressed();
    }
}
