/*
 * Drives the personal gallery screen: a profile header above two pager tabs, one listing paintings
 * saved on the device and one listing posts this user has published to the server. Network and
 * file work runs on plain background threads, which post their results to the UI thread with
 * runOnUiThread. The header moves between loading, error, signed-out and profile states. The
 * `page` field tracks the next published page and is reset whenever that list is rebuilt.
 * PaintingMenuHelper and SignInManager receive forwarded activity results and lifecycle flags and
 * report back through listeners that refresh the adapter or the header.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity2;
import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.noti.NotiActivity;
import net.lorralia.colorfil.api.DeletePostRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.api.UserProfileRequest;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.ContentItem;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.Toaster;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.tabs.TabFontHelper;
import net.lorralia.colorfil.util.text.TextFormatUtils;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;

import okhttp3.Response;

/**
 * Extends BaseActivity2, supplying its layout and menu id through the two overrides at the end and
 * overriding its onBadgeShow and onBadgeRemove hooks.
 */
public class MyColorfilActivity extends BaseActivity2{

    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.tv_noti_badge)
    TextView mTVbadge;
    @BindView(R.id.pager)
    ViewPager mPager;

    /**
     * Only one of the progress row, retry row and profile block is visible at a time.
     * showLoadingState, showErrorState, showSignInState and showUserProfile switch between them.
     */
    @BindView(R.id.ll_progressbar)
    LinearLayout mLLprogressbar;
    @BindView(R.id.ll_retry)
    LinearLayout mLLretry;
    @BindView(R.id.rl_profile)
    RelativeLayout mRLprofile;

    @BindView(R.id.iv_profile_border)
    ImageView mIVprofileBorder;
    @BindView(R.id.iv_profile)
    ImageView mIVprofile;
    /**
     * Its tag doubles as a flag. showSignInState and showUserProfile set it to 1, and
     * goProfileImage and goNick ignore taps while it is still null.
     */
    @BindView(R.id.tv_nick)
    TextView mTVnick;
    @BindView(R.id.iv_profile_setting)
    ImageView mIVprofileSetting;
    @BindView(R.id.iv_profile_noti)
    ImageView mIVnoti;

    @BindView(R.id.rl_follower_following)
    RelativeLayout mRLfollowerFollowing;
    @BindView(R.id.ll_follower)
    LinearLayout mLLfollower;
    @BindView(R.id.tv_follower)
    TextView mTVfollower;
    @BindView(R.id.ll_following)
    LinearLayout mLLfollowing;
    @BindView(R.id.tv_following)
    TextView mTVfollowing;
    /**
     * Shown only when the profile's isSubscription value equals 1.
     */
    @BindView(R.id.iv_badge_subsrib)
    ImageView mIVbagdeSubsrib;
    @BindView(R.id.tv_intro)
    TextView mTVintro;
    @BindView(R.id.ll_intro)
    LinearLayout mLLintro;
    /**
     * Toggle under the intro. Its label follows iIntroType, and its visibility follows whether the
     * intro is cut off.
     */
    @BindView(R.id.tv_more)
    TextView mTVmore;

    /**
     * Created in setupTabs. Calls on it elsewhere are guarded by null checks.
     */
    private MyColorfilPagerAdapter pagerAdapter;
    /**
     * Created on first use by getImageLoader.
     */
    private GlideRequests imageLoader;

    /**
     * Only opened and closed inside the worker thread of loadInitialData.
     */
    private Realm realm;
    private PaintingMenuHelper functionHandler;
    private SignInManager signInManager;
    /**
     * Last profile received. It is written both by the profile-fetch thread and by the sign-in
     * listener.
     */
    private UserProfile user;
    /**
     * Next published-posts page to request, starting at 1. It is incremented only after a page is
     * accepted on the UI thread, and reset to 1 by reloadPublished and after account settings
     * return OK.
     */
    private int page = 1;
    /**
     * Recreated by each showWaitDialog call; dismissWaitDialog closes whichever instance is stored
     * here.
     */
    private SpotsDialog loadingDialog;

    private MaterialDialog inputDialog;
    /**
     * 0 means the intro is collapsed to three lines; any other value means fully expanded. See
     * updateIntroExpansion and introMore.
     */
    public int iIntroType;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (functionHandler != null) {
            functionHandler.onActivityResult(requestCode, resultCode, data);
        }

        if (signInManager != null) {
            signInManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 203) {
            // The result is read before resultCode is checked. On RESULT_OK its URI locates the
            // cropped image that handleCroppedImage uploads.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                handleCroppedImage(resultUri);
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing())
                            loadingDialog.dismiss();
                        new Toaster("Crop error",Toast.LENGTH_LONG);
                    }
                });
            }
        } else if (requestCode == 21) {
            if (resultCode == RESULT_OK) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        showSignInState();
                    }
                });
            }
        } else if (requestCode == 22 || requestCode ==23) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    boolean bNeedRefresh = data.getBooleanExtra("needRefresh", false);
                    if (bNeedRefresh) {
                        loadMyProfile();
                    }
                }
            }
        } else if (requestCode == CommentActivity.COMMENT_REQUEST) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The defaults 0 and -1 mark missing extras. Example: postPk 57 with
                    // commentCount 4 updates that post's count, while a missing count (-1) or pk
                    // (0) leaves everything unchanged.
                    int postPk = data.getIntExtra("postPk", 0);
                    int cnt = data.getIntExtra("commentCount", -1);
                    if (postPk > 0 && cnt > -1) {
                        if (pagerAdapter != null) {
                            pagerAdapter.chagneCommentCount(postPk, cnt);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (functionHandler != null){
            functionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while reporting the screen view is logged and swallowed, so it cannot stop the
        // screen from starting.
        try {
            App app = (App) getApplication();
            app.sendScreen("MyColorfilActivity");
        }catch (Exception e){
            e.printStackTrace();
        }

        ButterKnife.bind(this);

        getImageLoader();

        // Glide 메모리 캐시를 비웁니다.
        Glide.get(this).clearMemory();

        setupToolbar();
        setupTabs();
        initFunctionHandler();

        ensureSignInManager();
        loadDefaultProfileImage();
        loadMyProfile();

        loadInitialData();
    }

    /**
     * Builds the GlideRequests on the first call and reuses it afterwards, so all image loads on
     * this screen go through one request manager.
     */
    private GlideRequests getImageLoader() {
        if (imageLoader == null) {
            imageLoader = GlideUtils.with(this);
        }
        return imageLoader;
    }

    // region setup
    private void setupToolbar() {
        // Installs the toolbar as the action bar with an empty title and with both the home and up
        // affordances turned off.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onBadgeShow() {
        super.onBadgeShow();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showBottomBadge();
                }
            });
    }

    @Override
    public void onBadgeRemove() {
        super.onBadgeRemove();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                removeBottomBadge();
            }
        });
    }

    /**
     * Only reveals the badge, and only when the stored activity-badge flag is set; it never hides
     * it.
     */
    private void showBottomBadge() {
        if (AppPreferences.getInstance().getActivityBadge()) {
            mTVbadge.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both stored badge flags before hiding the view, so showBottomBadge will not bring the
     * badge back until a flag is set again.
     */
    private void removeBottomBadge() {
        AppPreferences.getInstance().setActivityBadge(false);
        AppPreferences.getInstance().setBottomBadge(false);

        mTVbadge.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (functionHandler != null) {
            functionHandler.setIsActive(bIsActive);
            functionHandler.adsMediationPause();
        }

        if (signInManager != null) {
            signInManager.setIsActive(bIsActive);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (functionHandler != null) {
            functionHandler.setIsActive(bIsActive);
            functionHandler.adsMediationResume();
        }

        if (signInManager != null) {
            signInManager.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            if (functionHandler != null) {
                functionHandler.destoryDialog();
            }
            if (signInManager != null) {
                signInManager.destoryDialog();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Creates the SignInManager and its listener on the first call; later calls do nothing once
     * the manager exists.
     */
    private void ensureSignInManager() {
        if (signInManager == null) {
            signInManager = new SignInManager(this);
            signInManager.setOnFinishListener(new SignInManager.SignInListener() {
                @Override
                public void onSignInComplete(final UserProfile profile) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (profile != null) {
                                user = profile;
                                showUserProfile(profile);
                            } else {
                                loadMyProfile();
                            }
                            reloadPublished();
                        }
                    });
                }

                @Override
                public void onSignOutOrDelete(boolean isDelete) {
                }

                @Override
                public void onNickChagned() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String newNick = AppPreferences.getInstance().getNick();
                            showNick(newNick);
                        }
                    });
                }

            });
        }
    }

    private void initFunctionHandler() {
        // Each PaintingMenuHelper callback maps onto a pager-adapter update or a header refresh;
        // adapter calls are skipped when the adapter does not exist.
        functionHandler = new PaintingMenuHelper(MyColorfilActivity.this);
        functionHandler.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onRefresh(boolean bIsDeleted) {
                if (pagerAdapter != null) {
                    pagerAdapter.notifyMyItemAdapterDataSetChanged();
                }
            }

            @Override
            public void onAdLimitRemoveChange(String itemID) {
                if (pagerAdapter != null) {
                    pagerAdapter.adLimitRemoveChange(itemID);
                }
            }

            @Override
            public void onAdFinishedRefresh(PaintingItem item) {

                if (item != null) {
                    if (pagerAdapter != null) {
                        pagerAdapter.adFinishedRefresh(item);
                    }
                }
            }

            @Override
            public void onRemoveAd() {
                updatePurchaseRippleVisibility();
                updateToolbarVisibility();
            }

            @Override
            public void onAdStateChange(PaintingItem item) {
                if (pagerAdapter != null) {
                    pagerAdapter.adSateChange(item);
                }
            }

            @Override
            public void onPublishedRefreshed() {
                reloadPublished();
            }

            @Override
            public void onAdsPopupDialogDismiss() {
            }
        });
    }

    private void setupTabs() {
        // Adds the work tab first and the published tab second. The adapter is created with a page
        // count of 2 to match.
        final TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(App.getContext().getResources().getString(R.string.my_colorfil_work)));
        tabLayout.addTab(tabLayout.newTab().setText(App.getContext().getResources().getString(R.string.my_colorfil_published)));

        TabFontHelper.changeTabsFont(tabLayout);

        pagerAdapter = new MyColorfilPagerAdapter(this, 2);
        // Adapter events for published posts are routed to the like, unlike, comment, hide and
        // like-list handlers below. A load-more request asks for whatever page number `page`
        // currently holds.
        pagerAdapter.setOnPageAdapterListener(new MyColorfilPagerAdapter.MyColorfilListener() {
            @Override
            public void onGoDetail(PaintingItem item) {
                if (item != null) {
                    if (functionHandler != null) {
                        functionHandler.onItemClick(item);
                    }
                }
            }

            @Override
            public void postsMoreLoad() {
                loadPublishedPosts("dvc", AppPreferences.getInstance().getUser(), page);
            }

            @Override
            public void onLike(Post post) {
                likePost(post);
            }

            @Override
            public void onUnLike(Post post) {
                unlikePost(post);
            }

            @Override
            public void onComment(int postPk) {
                openCommentList(postPk);
            }

            @Override
            public void onDelete(Post post) {
                confirmHidePost(post);
            }

            @Override
            public void onLikeList(int postPk) {
                openLikeList(postPk);
            }
        });

        mPager.setAdapter(pagerAdapter);
        // Syncing runs both ways: swipes update the selected tab through this page-change
        // listener, and tab taps move the pager in onTabSelected.
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    private void loadInitialData() {
        // Saved paintings are read on a new thread. The Realm instance is opened and closed on
        // that same thread, since Realm instances are confined to the thread that opened them. The
        // list is then handed to the adapter on the UI thread while the first published page is
        // requested in parallel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                realm = Realm.getDefaultInstance();
                // The cast holds because loadLocalPaintings builds an ArrayList<PaintingItem>.
                final ArrayList<PaintingItem> myItems =(ArrayList<PaintingItem>) loadLocalPaintings();
                realm.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (myItems != null && pagerAdapter != null) {
                            pagerAdapter.setMyItem(myItems);
                        }
                    }
                });

            }
        }).start();

        loadPublishedPosts("dvc", AppPreferences.getInstance().getUser(), page);
    }

    // endregion

    private void reloadPublished() {
        // Resets paging and clears the adapter's published list before requesting page 1. Without
        // an adapter nothing is requested, although `page` is still reset.
        page = 1;
        if (pagerAdapter != null) {
            pagerAdapter.clearPublishedItem();
            loadPublishedPosts("dvc", AppPreferences.getInstance().getUser(), page);
        }
    }

    /**
     * Fetches one page of 10 posts with sort key "dvc" for the given user pk. The `page` parameter
     * shadows the field, so the field is written as MyColorfilActivity.this.page.
     */
    private void loadPublishedPosts(final String sort, final int user, final int page) {
        final String uid = AppPreferences.getInstance().getUid();
        // A uid of 5 characters or fewer, or a user pk of 0 or less, counts as signed out. The
        // signed-out placeholder is posted 500 ms later only when page 1 was due; a load-more call
        // in that state just returns.
        if (uid == null || uid.length() <= 5 || user <= 0) {
            if (MyColorfilActivity.this.page == 1) {

                mIVprofile.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pagerAdapter != null) {
                            pagerAdapter.notSignInPublishedItem();
                        }
                    }
                }, 500);
            }
            return;
        }
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Arguments are the sort key, uid, user pk, page number and a page size of 10.
                    PostListRequest req = new PostListRequest(sort, uid, user, page, 10, null);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        // A non-successful HTTP response or invalid JSON is dropped without any UI
                        // change, leaving the list as it was.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final PagedPostResponse res = gson.fromJson(json, PagedPostResponse.class);
                            if (res.sucess == 1) {
                                if (res.postArrayList != null && res.postArrayList.size() > 0) {

                                    // Each post gets its resolved image URLs and preformatted
                                    // like, comment and drawing count strings here on the worker
                                    // thread, so the adapter can bind them directly.
                                    for (Post item : res.postArrayList) {
                                        item.fullImage = Post.getResoureForType(item.image);
                                        item.thumImage = Post.getThumResoureForType(item.image);
                                        item.profileImage = Post.getProfileResoureForType(item.userProfileImage);

                                        item.likeString = TextFormatUtils.changeNumberToSns(item.likeCount);
                                        item.commentString = TextFormatUtils.changeNumberToSns(item.commentCount);
                                        item.drawingString = TextFormatUtils.changeNumberToSns(item.drawingCount);

                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Discards stale responses. If reloadPublished reset
                                            // the page to 1 while page 2 was in flight, the page-2
                                            // result arrives with 2 != 1 and is dropped. An
                                            // accepted page advances the counter, for example from
                                            // 2 to 3.
                                            if (MyColorfilActivity.this.page != page) {
                                                return;
                                            }
                                            MyColorfilActivity.this.page++;
                                            if (pagerAdapter != null) {
                                                pagerAdapter.setPublishedItem(res.total, res.postArrayList);
                                            }
                                        }
                                    });

                                } else {
                                    // An empty page clears the list only when it was the first
                                    // page. An empty later page leaves the loaded posts in place.
                                    if (MyColorfilActivity.this.page == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pagerAdapter != null) {
                                                    pagerAdapter.clearPublishedItem();
                                                }
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A parsed response whose sucess flag is not 1 calls
                                // setLoadFinished(1) on the adapter instead of adding items.
                                runOnUiThread(new Runnable() {
                                    @Override public void run() {
                                        if (pagerAdapter != null) {
                                            pagerAdapter.setLoadFinished(1);
                                        }
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    // 실제 저장된 그림 리스트를 불러오는 부분
    private ArrayList<? extends ContentItem> loadLocalPaintings() {

        // Paths are taken in the order listSavesLatest returns them. Any path that buildMyGallery
        // turns into null is skipped, so the list can be shorter than the array.
        PaintingFileManager fm = PaintingFileManager.getInstance();

        ArrayList<PaintingItem> myItems = new ArrayList<>();

        List<String> myGalleryImages = Arrays.asList(fm.listSavesLatest());

        for (String path : myGalleryImages) {
            PaintingItem item = new PaintingItem.Builder().buildMyGallery(path);
            if (item != null) {
                myItems.add(item);
            }
        }
        // The final count is attached to crash reports under the MyGallery key, but only when
        // Fabric has been initialized.
        if (Fabric.isInitialized()) {
            Crashlytics.setInt("MyGallery", myItems.size());
        }
        return myItems;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the icon's space in the header is kept.
     */
    private void setProfileSettingVisible(boolean visible) {
        if (mIVprofileSetting != null) {
            mIVprofileSetting.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Hiding the notification icon also clears both stored badge flags through removeBottomBadge.
     * Showing it reveals the badge only if the activity-badge flag is set.
     */
    private void setNotiVisible(boolean visible) {
        if (mIVnoti != null) {
            mIVnoti.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (visible) {
            showBottomBadge();
        } else {
            removeBottomBadge();
        }

    }

    /**
     * Forgets the stored profile image URL, then draws the default drawable through
     * ProfileTransformation at the header profile size.
     */
    private void loadDefaultProfileImage() {

        if (mIVprofile != null) {
            AppPreferences.getInstance().removeProfileImage();
            getImageLoader()
                    .load(R.drawable.img_mycolorfil_profile_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions
                            .bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size), 0, ProfileTransformation.CornerType.ALL)))
                    .into(mIVprofile);
        }
    }

    /**
     * A null URL leaves both the view and the stored value untouched. Otherwise the value is
     * resolved by UserProfile.getResoureForType, stored in AppPreferences, and then loaded into
     * the header.
     */
    private void loadProfileImage(final String url) {
        if (url != null) {
            final String realUrl = UserProfile.getResoureForType(url);
            AppPreferences.getInstance().setProfileImage(realUrl);
            if (mIVprofile != null) {
                getImageLoader()
                        .load(realUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(RequestOptions
                                .bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size), 0, ProfileTransformation.CornerType.ALL)))
                        .into(mIVprofile);
            }
        }
    }

    /**
     * Signed-out header: the profile block is visible with the default image and an underlined
     * sign-in prompt in place of the nick. The setting, notification, follower and intro views are
     * hidden, and the published tab gets its signed-out placeholder 500 ms later.
     */
    private void showSignInState() {
        mRLprofile.setVisibility(View.VISIBLE);
        mLLprogressbar.setVisibility(View.GONE);
        mLLretry.setVisibility(View.GONE);

        setIntroVisible(false);

        loadDefaultProfileImage();

        if (mTVnick != null) {
            SpannableString spString = new SpannableString(App.getContext().getResources().getString(R.string.my_colorfil_sign));
            spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
            mTVnick.setText(spString);
            // Tag 1 enables the tap handlers on the profile image and the nick.
            mTVnick.setTag(1);
        }

        setProfileSettingVisible(false);
        setNotiVisible(false);

        setFollowerLayoutVisible(false);

        mIVprofile.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter != null) {
                    pagerAdapter.notSignInPublishedItem();
                }
            }
        }, 500);
    }

    /**
     * The profile block is INVISIBLE rather than GONE, so the header keeps its size while the
     * spinner shows.
     */
    private void showLoadingState() {
        mRLprofile.setVisibility(View.INVISIBLE);
        mLLprogressbar.setVisibility(View.VISIBLE);
        mLLretry.setVisibility(View.GONE);

        setFollowerLayoutVisible(false);

        if (mTVnick != null) {
            mTVnick.setText(R.string.my_colorfil_profile_loading);
        }
    }

    private void showErrorState() {
        mRLprofile.setVisibility(View.INVISIBLE);
        mLLprogressbar.setVisibility(View.GONE);
        mLLretry.setVisibility(View.VISIBLE);

        setFollowerLayoutVisible(false);

        if (mTVnick != null) {
            mTVnick.setText(R.string.my_colorfil_profile_error);
        }
    }

    /**
     * With a profile, it picks the uploaded image (or the default for an empty one) and fills the
     * nick, counts, subscription badge and intro. With null, it hides the account-only views. Both
     * paths enable taps through the nick tag.
     */
    private void showUserProfile(UserProfile user) {
        mRLprofile.setVisibility(View.VISIBLE);
        mLLprogressbar.setVisibility(View.GONE);
        mLLretry.setVisibility(View.GONE);

        if (user != null) {
            String userProfile = user.userProfileImage;
            // An empty string counts as no image; for example, "" loads the default drawable.
            if (userProfile != null && userProfile.length() >= 1) {
                loadProfileImage(userProfile);
            } else {
                loadDefaultProfileImage();
            }

            String userNick = user.userNick;
            showNick(userNick);

            showFollowCounts(user);
            setSubscribeBadgeVisible(user.isSubscription);

            String intro = user.intro;
            showIntro(intro);

        } else {
            setProfileSettingVisible(false);
            setNotiVisible(false);
            setFollowerLayoutVisible(false);
            setSubscribeBadgeVisible(0);
            setIntroVisible(false);
        }

        if (mTVnick != null)
            mTVnick.setTag(1);
    }

    private void showIntro(String intro) {
        // Every new intro is reset to collapsed three-line mode before its text is set, and
        // setupIntroMoreToggle measures the result after the next layout pass.
        setIntroVisible(true);
        if (intro != null && intro.length() >= 1) {
            iIntroType = 0;
            updateIntroExpansion();
            mTVintro.setText(intro);
            setupIntroMoreToggle();
        } else {
            showNoIntro();
        }
    }

    private void showNoIntro() {
        // The placeholder text uses the same collapsed mode, so the toggle logic also runs for it.
        iIntroType = 0;
        updateIntroExpansion();
        mTVintro.setText(R.string.my_colorfil_no_intro);
        setupIntroMoreToggle();
    }

    private void setIntroVisible(boolean bVisible) {
        mTVintro.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    private void setSubscribeBadgeVisible(int nSubscription) {
        // Only the value 1 shows the badge; 0 or any other value hides it with GONE.
        mIVbagdeSubsrib.setVisibility(nSubscription == 1 ? View.VISIBLE : View.GONE);
    }

    private void showFollowCounts(UserProfile profile) {
        // A null profile returns early; otherwise both counts are formatted with changeNumberToSns
        // and the follower row is shown.
        if (profile == null) return;
        setFollowerLayoutVisible(true);
        {
            int nFollower = profile.follower;
            int nFollowing = profile.following;
            mTVfollower.setText(TextFormatUtils.changeNumberToSns(nFollower));
            mTVfollowing.setText(TextFormatUtils.changeNumberToSns(nFollowing));
        }
    }

    private void setFollowerLayoutVisible(boolean visible) {
        if (mRLfollowerFollowing != null) {
            mRLfollowerFollowing.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showNick(String name) {
        // A non-empty name is shown, saved to AppPreferences, and the account controls are
        // revealed. A null or empty name shows the underlined sign-in prompt, removes the stored
        // nick and hides the controls, which also clears the badge flags through
        // setNotiVisible(false).
        if (mTVnick != null) {
            if (name != null && name.length() >= 1) {
                mTVnick.setText(name);
                AppPreferences.getInstance().setNick(name);

                setProfileSettingVisible(true);
                setFollowerLayoutVisible(true);

                setNotiVisible(true);
            } else {
                {
                    String NoNick = App.getContext().getResources().getString(R.string.my_colorfil_sign);
                    SpannableString spString = new SpannableString(NoNick);
                    spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
                    mTVnick.setText(spString);
                    AppPreferences.getInstance().removeNick();


                    setProfileSettingVisible(false);
                    setNotiVisible(false);

                    setFollowerLayoutVisible(false);
                }

            }
        }
    }

    /**
     * The loading state is shown first. It is replaced by the profile on success or by the retry
     * view if the request fails.
     */
    private void loadMyProfile() {
        // The loading state is set synchronously before any check, so the signed-out and error
        // paths replace it right away.
        showLoadingState();

        ensureSignInManager();
        // checkSignIn decides between fetching and the signed-out header. A signed-in state whose
        // stored user pk is 0 or less goes straight to the error view.
        if (signInManager.checkSignIn()) {
            final int nUserPk = AppPreferences.getInstance().getUser();
            if (nUserPk > 0) {

                try {
                    Thread t = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            final UserProfileRequest req = new UserProfileRequest(nUserPk, 0);

                            try {
                                Response response = req.run();
                                String json = response.body().string();
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    Gson gson = new Gson();
                                    // The parsed profile is written to the `user` field on this
                                    // worker thread and read on the UI thread in the posted
                                    // runnable.
                                    user = gson.fromJson(json, UserProfile.class);
                                    if (user != null) {
                                        if (user.sucess == 1) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showUserProfile(user);
                                                }
                                            });
                                            // Returning here skips the shared error post below.
                                            // Any other outcome, such as sucess not equal to 1, a
                                            // null parse result or a bad response, falls through
                                            // to showErrorState.
                                            return;
                                        }
                                    }
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorState();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorState();
                                    }
                                });
                            }
                        }
                    });
                    t.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showErrorState();
                        }
                    });
                }
            } else {
                showErrorState();
            }
        } else {
            showSignInState();
        }
    }

    /**
     * Sends the cropped file as the only filled field of NickUpdateRequest. A uid of 5 characters
     * or fewer returns before the wait dialog appears.
     */
    private void uploadProfileImage(final File file) {

        final String uid = AppPreferences.getInstance().getUid();
        if (uid == null || uid.length() <= 5) {

            return;
        }

        showWaitDialog();
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    NickUpdateRequest req = new NickUpdateRequest(uid, null, null, file, null, null);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final UserSummary res = gson.fromJson(json, UserSummary.class);

                            if (res != null) {
                                if (res.sucess == 1) {

                                    // The server returns the stored image path. An empty path
                                    // leaves the current image; a non-empty one is resolved,
                                    // stored and drawn by loadProfileImage.
                                    final String userProfileImage = res.userProfileImage;
                                    if (userProfileImage != null && userProfileImage.length() > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadProfileImage(userProfileImage);
                                            }
                                        });
                                    }

                                } else {
                                    if (res.message != null) {
                                        // A message containing probed_bad_user shows the
                                        // modify-blocked toast; other failure messages are not
                                        // shown to the user.
                                        if (res.message.contains("probed_bad_user")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MyColorfilActivity.this, App.getContext().getString(R.string.my_colorfil_modify_block), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }

                        }
                        // The wait dialog is dismissed whether or not the update succeeded, and
                        // the catch block dismisses it on exceptions too.
                        dismissWaitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissWaitDialog();
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            e.printStackTrace();
            dismissWaitDialog();
        }
    }

    /**
     * Uses the same request type as the image upload, with only the intro text filled in. On
     * success the typed text is shown directly instead of reloading the profile.
     */
    private void updateIntro(final String msg) {

        final String uid = AppPreferences.getInstance().getUid();
        if (uid == null || uid.length() <= 5) {

            return;
        }

        showWaitDialog();
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    NickUpdateRequest req = new NickUpdateRequest(uid, null, null, null, null, msg);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final UserSummary res = gson.fromJson(json, UserSummary.class);
                            if (res != null) {
                                if (res.sucess == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showIntro(msg);
                                        }
                                    });

                                } else {
                                    if (res.message != null) {
                                        if (res.message.contains("probed_bad_user")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(MyColorfilActivity.this, App.getContext().getString(R.string.my_colorfil_modify_block), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                        dismissWaitDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissWaitDialog();
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            e.printStackTrace();
            dismissWaitDialog();
        }
    }

    /**
     * Logs the event, then asks for confirmation; only the positive button goes on to deletePost.
     */
    private void confirmHidePost(final Post post) {
        App am = (App) this.getApplication();
        am.sendEvent("MyColorfil", "hide", null, null);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(MyColorfilActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.post_hide_warning))
                        .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                deletePost(post);
                            }
                        })
                        .create();
                // A BadTokenException from show() is caught, so a dialog for a window that is no
                // longer valid is dropped instead of crashing.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void deletePost(final Post post) {
        showWaitDialog();

        final String passedUid = AppPreferences.getInstance().getUid();
        if (passedUid == null || passedUid.length() <= 5) {
            return;
        }
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // On success, or when the failure message contains "Already", the post is
                    // removed from the adapter, so a post that is already gone on the server also
                    // leaves the list.
                    DeletePostRequest req = new DeletePostRequest(passedUid, post.pk);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BaseResponse res = gson.fromJson(json, BaseResponse.class);
                            if (res != null) {
                                if (res.sucess == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pagerAdapter != null) {
                                                pagerAdapter.deletePostItem(post);
                                            }
                                        }
                                    });
                                } else {
                                    if (res.message != null && res.message.contains("Already")) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pagerAdapter != null) {
                                                    pagerAdapter.deletePostItem(post);
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block dismisses the wait dialog on every path through the
                        // worker thread.
                        dismissWaitDialog();
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            e.printStackTrace();
            dismissWaitDialog();
        }
    }

    private void likePost(final Post post) {
        App am = (App) this.getApplication();
        am.sendEvent("MyColorfil", "like", null, null);

        final String passedUid = AppPreferences.getInstance().getUid();
        if (passedUid == null || passedUid.length() <= 5) {
            return;
        }

        // isProcessingLike acts as a per-post lock: a second tap while a request is in flight
        // returns at once. The lock is released as soon as the response body is read, or in the
        // catch block.
        if (post != null) {
            if (post.isProcessingLike)
                return;
        } else {
            return;
        }

        post.isProcessingLike = true;
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    LikeRequest req = new LikeRequest(passedUid, post.pk);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        post.isProcessingLike = false;
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BaseResponse res = gson.fromJson(json, BaseResponse.class);
                            if (res != null) {
                                if (res.sucess == 1) {

                                    // The local state follows the server's answer. For example,
                                    // likeCount 9 becomes 10, likeString is rebuilt from 10, and
                                    // the adapter is told to redraw on the UI thread.
                                    post.isLiking = 1;
                                    post.likeCount = post.likeCount + 1;
                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                    post.isNeedAnimation = true;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pagerAdapter != null) {
                                                pagerAdapter.changePostItem();
                                            }
                                        }
                                    });

                                } else {
                                    // A failure whose message contains "already" is treated as
                                    // liked and applies the same +1 update.
                                    if (res.message != null && res.message.contains("already")) {
                                        post.isLiking = 1;
                                        post.likeCount = post.likeCount + 1;
                                        post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                        post.isNeedAnimation = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pagerAdapter != null) {
                                                    pagerAdapter.changePostItem();
                                                }
                                            }
                                        });
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        post.isProcessingLike = false;
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            // If the thread cannot start, the lock is released and the adapter is refreshed, so
            // the item redraws in its unchanged state.
            e.printStackTrace();
            post.isProcessingLike = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        pagerAdapter.changePostItem();
                    }
                }
            });
        }
    }

    /**
     * Mirror of likePost using UnlikeRequest: it is guarded by the same per-post lock, and the
     * count is decremented instead of incremented.
     */
    private void unlikePost(final Post post) {
        App am = (App) this.getApplication();
        am.sendEvent("MyColorfil", "unLike", null, null);

        final String passedUid = AppPreferences.getInstance().getUid();
        if (passedUid == null || passedUid.length() <= 5) {
            return;
        }
        if (post != null) {
            if (post.isProcessingLike)
                return;
        } else {
            return;
        }
        post.isProcessingLike = true;
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    UnlikeRequest req = new UnlikeRequest(passedUid, post.pk);
                    try {
                        Response response = req.run();
                        String json = response.body().string();
                        post.isProcessingLike = false;
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BaseResponse res = gson.fromJson(json, BaseResponse.class);
                            if (res != null) {
                                if (res.sucess == 1) {
                                    post.isLiking = 0;
                                    post.likeCount = post.likeCount - 1;
                                    // Clamp: a count of 0 would become -1 and is set back to 0.
                                    if (post.likeCount < 0) {
                                        post.likeCount = 0;
                                    }
                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                    post.isNeedAnimation = false;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pagerAdapter != null) {
                                                pagerAdapter.changePostItem();
                                            }
                                        }
                                    });

                                } else {
                                    // A not_like message is handled as a successful unlike and
                                    // applies the same decrement and clamp.
                                    if (res.message != null && res.message.contains("not_like")) {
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
                                                if (pagerAdapter != null) {
                                                    pagerAdapter.changePostItem();
                                                }
                                            }
                                        });

                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        post.isProcessingLike = false;
                    }
                }
            });
            t.start();
        } catch (InternalError e) {
            e.printStackTrace();
            post.isProcessingLike = false;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        pagerAdapter.changePostItem();
                    }
                }
            });
        }
    }

    private void showIntroInputDialog() {
        // The input is bounded to 1 to 200 characters, and the counter is drawn in red outside
        // that range. Because autoDismiss(false) stops the buttons from closing the dialog
        // themselves, both callbacks call dismiss explicitly.
        final int nInputLen = 1;
        final int nMaxLen = 200;
        try {
            inputDialog = new MaterialDialog.Builder(this)
                    .widgetColorRes(R.color.colorPrimary)
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeText(R.string.main_page_item_click_menu_cancel)
                    .title(null)
                    .content(R.string.my_colorfil_no_intro)
                    .contentColorRes(R.color.text_color_black)
                    .inputType(InputType.TYPE_CLASS_TEXT)
                    .inputRange(nInputLen, nMaxLen, Color.RED)
                    .input(null, null, false, new MaterialDialog.InputCallback() {
                        @Override
                        public void onInput(MaterialDialog dialog, CharSequence input) {
                            final String msg = input.toString();
                            // An empty string is not sent; the dialog closes either way.
                            if (msg.length() > 0) {
                                updateIntro(msg);
                            }
                            dialog.dismiss();
                        }
                    })
                    .cancelable(true)
                    .autoDismiss(false)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .theme(Theme.LIGHT)
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWaitDialog() {
        // Posts creation of a new SpotsDialog to the UI thread, so the method can be called from
        // worker threads. Each call replaces the stored instance.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                loadingDialog = new SpotsDialog(MyColorfilActivity.this, R.style.spotsDialogShareWaiting);
                loadingDialog.show();

            }
        });
    }

    private void dismissWaitDialog() {
        // Closes whichever dialog is currently stored; nothing happens if none has been created
        // yet.
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    // 소개글 더보기 버튼 표시 처리하기
    private void setupIntroMoreToggle() {
        // The listener removes itself on its first layout pass, so each call measures once. API 16
        // and above use the renamed removal method.
        mTVintro.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                               @Override
                                               public void onGlobalLayout() {
                                                   if (Build.VERSION.SDK_INT >= 16) {
                                                       mTVintro.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                   } else {
                                                       mTVintro.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                                   }
                                                   int maxLines = TextViewCompat.getMaxLines(mTVintro);
                                                   // Integer.MAX_VALUE means expanded mode, where the
                                                   // toggle stays visible so the user can collapse
                                                   // again. In collapsed mode the toggle appears only
                                                   // when the last visible line is ellipsized, for
                                                   // example a five-line intro capped at three lines.
                                                   if (maxLines == Integer.MAX_VALUE) {
                                                       mTVmore.setVisibility(View.VISIBLE);
                                                   } else {
                                                       if (isTextEllipsized(mTVintro)) {
                                                           mTVmore.setVisibility(View.VISIBLE);
                                                       } else {
                                                           mTVmore.setVisibility(View.GONE);
                                                       }
                                                   }

                                               }
                                           }
                );
    }

    private boolean isTextEllipsized(TextView textView) {
        // Reads the laid-out text. It returns false when no layout exists yet or the layout has no
        // lines, and true when the last line has any ellipsized characters.
        Layout l = textView.getLayout();
        if (l != null) {
            int lines = l.getLineCount();
            if (lines > 0) {
                if (l.getEllipsisCount(lines - 1) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    private void startCropActivity() {
        // Opens the cropper with guidelines on, a 1:1 frame, and output resized to exactly 200 by
        // 200 pixels. The result comes back through onActivityResult.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .setRequestedSize(200, 200, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                .start(this);
    }

    private void handleCroppedImage(Uri resultUri) {
        try {
            // The URI's path is used directly as a file path for the upload. Errors thrown here,
            // not those raised on the upload thread, are handled below.
            File file = new File(resultUri.getPath());
            uploadProfileImage(file);
        } catch (Exception e) {
            e.printStackTrace();
            final String msg = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int err = -2;
                    if (msg != null) {
                        // A message equal to "No space left on device", or any message containing
                        // "space", counts as out of storage (-1). Anything else, including a null
                        // message, is a load failure (-2); for example, "write failed: No space"
                        // yields -1.
                        if (msg.equals("No space left on device")) {
                            err = -1;
                        } else {
                            if (msg.contains("space") ||
                                    msg.contains("No space")
                                    ) {
                                err = -1;
                            }
                        }
                    }

                    try {
                        // An IllegalArgumentException from dismissing is caught, so the toast is
                        // still shown.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ie) {
                        ie.printStackTrace();
                    }

                    if (err == -1) {
                        new Toaster("No space left on device.",Toast.LENGTH_LONG);
                    } else {
                        new Toaster("Image file load failed.",Toast.LENGTH_LONG);
                    }
                }
            });
        }
    }

    private void updateIntroExpansion() {
        // Mode 0 caps the intro at three lines with a trailing ellipsis and gives the toggle the
        // "more" label. Any other value lifts the cap, removes the ellipsis and uses the "shortly"
        // label.
        if (iIntroType == 0) {
            mTVintro.setMaxLines(3);
            mTVintro.setEllipsize(TextUtils.TruncateAt.END);
            mTVmore.setText(R.string.artist_intro_more);
        } else {
            mTVintro.setMaxLines(Integer.MAX_VALUE);
            mTVintro.setEllipsize(null);
            mTVmore.setText(R.string.artist_intro_shortly);
        }
    }

    /**
     * The like list uses request code 23, and its result can ask for a profile reload through
     * needRefresh.
     */
    private void openLikeList(int postPk) {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "like_list", null, null);
        Intent listIntent = new Intent(this, LikeActivity.class);
        listIntent.putExtra("postPk", postPk);
        startActivityForResult(listIntent,23);

    }

    /**
     * Passes the post pk and the stored user pk. The comment screen can return an updated count,
     * which onActivityResult applies.
     */
    private void openCommentList(int postPk) {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "comment_list", null, null);
        Intent listIntent = new Intent(this, CommentActivity.class);
        listIntent.putExtra("postPk", postPk);
        listIntent.putExtra("userPk", AppPreferences.getInstance().getUser());
        startActivityForResult(listIntent, CommentActivity.COMMENT_REQUEST);
    }

    @OnClick(R.id.iv_profile_setting)
    void goProfileSetting() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "edit_profile_setting", null, null);
        ensureSignInManager();
        if (signInManager.checkSign()) {
            Intent intent = new Intent(MyColorfilActivity.this, AccountSettingActivity.class);
            startActivityForResult(intent, 21);
        }
    }

    @OnClick(R.id.rl_profile)
    void goProfileImage() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "edit_profile_image", null, null);
        if (mTVnick == null) {
            return;
        }

        if (mTVnick.getTag() == null) {
            return;
        }

        if (signInManager != null) {
            ensureSignInManager();
            if (signInManager.checkSign()){

                startCropActivity();
            }
        }
    }

    @OnClick(R.id.tv_nick)
    void goNick() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "edit_profile_nick", null, null);
        if (mTVnick == null) {
            return;
        }

        if (mTVnick.getTag() == null) {
            return;
        }

        if (signInManager != null) {
            ensureSignInManager();
            if (signInManager.checkSign()){
                signInManager.showNickInputDialog(true);
            }
        }
    }

    @OnClick(R.id.ll_follower)
    void goFollowerList() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "follower_list", null, null);
        Intent intent = new Intent(this, FollowerFollowingActivity.class);
        intent.putExtra("type", "follower");
        intent.putExtra("userPk", AppPreferences.getInstance().getUser());
        startActivityForResult(intent,22);
    }

    @OnClick(R.id.ll_following)
    void goFollowingList() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "following_list", null, null);
        Intent intent = new Intent(this, FollowerFollowingActivity.class);
        intent.putExtra("type", "following");
        intent.putExtra("userPk", AppPreferences.getInstance().getUser());
        startActivityForResult(intent, 22);
    }


    @OnClick(R.id.iv_profile_noti)
    void goNotiActivityList() {
        App am = (App) getApplication();
        am.sendEvent("MyColorfil", "noti_list", null, null);
        removeBottomBadge();
        startActivity(new Intent(this, NotiActivity.class));
    }

    @OnClick(R.id.iv_retry)
    void proifleInfoRetry(){
        loadMyProfile();
    }

    @OnClick(R.id.tv_intro)
    void goIntroModify() {
        showIntroInputDialog();
    }

    @OnClick(R.id.tv_more)
    void introMore(){
        if (iIntroType == 0) {
            iIntroType = 1;
        } else {
            iIntroType = 0;
        }
        updateIntroExpansion();
    }




    @Override
    public void onBackPressed() {
        if (functionHandler != null && functionHandler.getIsMenuShown()) {
            functionHandler.closeMenu();
        } else {
            super.onBackPressed();
        }
    }


    // region BaseActivity2

    @Override
    protected int getLayoutResId() {
        // Layout resource handed to BaseActivity2. onCreate binds views right after super.onCreate
        // without setting a content view itself.
        return R.layout.activity_my_colorfil_;
    }

    @Override
    protected int getCurrentMenuId() {
        // Menu item id that identifies this screen to BaseActivity2.
        return R.id.action_my_colorfil;
    }

    // endregion



}
