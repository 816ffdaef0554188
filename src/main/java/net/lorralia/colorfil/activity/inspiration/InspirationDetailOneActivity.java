/*
 * Shows a single post in a vertical RecyclerView, along with its likers, its first page of
 * comments and a few related posts, and handles every action on that screen: like, unlike,
 * comment, delete, report, translate and redraw. The post comes either serialized from the intent
 * or saved state, or is fetched by pk in loadPost; bindPostData then gives it to the adapter and
 * starts the liker, comment and related-post loads. Each server call runs on a new Thread, parses
 * the body with Gson and sends adapter changes back through runOnUiThread. The post, postPk, the
 * adapter and the commentRequesting and isProcessingLike flags are shared between the UI thread
 * and these workers. Adapter events arrive through one InspirationListener, and the write actions
 * in it first pass checkSignedIn.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collections;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.api.CommentAddRequest;
import net.lorralia.colorfil.api.CommentDeleteRequest;
import net.lorralia.colorfil.api.CommentListRequest;
import net.lorralia.colorfil.api.LikeListRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.PostDetailRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.api.TranslateRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.CommentListResponse;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.IdResponse;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.PostDetailResponse;
import net.lorralia.colorfil.model.Translation;
import net.lorralia.colorfil.model.TranslationResponse;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.CustomEditText;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.ReportDialogHelper;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.text.TextFormatUtils;
import net.lorralia.colorfil.util.translate.TranslateManager;

import okhttp3.Response;

/**
 * Uses sendGAScreen and the bIsActive flag from BaseActivity, and hands bIsActive to the painting
 * and report helpers on pause and resume.
 */
public class InspirationDetailOneActivity extends BaseActivity {

    /**
     * Holds the post's primary key under the same "postPk" string that the comment-result and
     * related-list code also use as a literal. Comment loading, liker loading and comment add or
     * delete all read the postPk field, not post.pk.
     */
    public final static String POST_PK = "postPk";
    /**
     * When this serialized Post is present, loadInitialData binds it at once instead of fetching
     * it with loadPost.
     */
    public final static String POST = "post";

    /**
     * Bound by ButterKnife in onCreate. goCommentAdd reads the text to post from it, and the nick
     * spans built by buildCommentText append mentions to it.
     */
    @BindView(R.id.et_comment)
    CustomEditText mETcomment;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    private InspirationAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set to true from worker threads after the server confirms that a comment was added or
     * deleted.
     */
    private boolean commentAdded = false;

    /**
     * Stays 0 when neither the saved state nor the intent supplies it. loadComments and
     * postComment then do nothing, because both require it to be positive.
     */
    private int postPk;
    private Post post;

    private SignInManager signHelper;
    private PaintingMenuHelper paintingHelper;
    private ReportDialogHelper reportHelper;

    /**
     * Prevents a second comment submission while one is in flight. It is set on the UI thread and
     * cleared by the worker, or by the InternalError handler if the worker never started.
     */
    private boolean commentRequesting = false;

    /**
     * Every result goes to the painting and sign-in helpers first, since either may have started
     * the activity that is returning. Only a CommentActivity result with a positive post pk and a
     * count of zero or more updates this screen. For example, if postPk 12 and commentCount 4 come
     * back, the header count becomes 4 and the comment list is replaced by a fresh first page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (paintingHelper != null) paintingHelper.onActivityResult(requestCode, resultCode, data);
        if (signHelper != null) signHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CommentActivity.COMMENT_REQUEST &&
                resultCode == RESULT_OK &&
                data != null) {
            // The defaults of 0 and -1 make a result that lacks either extra fail the check below,
            // so nothing changes.
            int postNewPk = data.getIntExtra("postPk", 0);
            int cmtCount = data.getIntExtra("commentCount", -1);
            if (postNewPk > 0 && cmtCount > -1) {
                if (adapter != null) {
                    adapter.changeCommentCount(cmtCount);
                    // Passing true makes the adapter drop the comments it already shows before
                    // page 1 is added again, so rows are not duplicated.
                    loadComments(true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results matter only to the painting helper here, so they are passed on to it
        // alone.
        if (paintingHelper != null) paintingHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The order matters. ButterKnife.bind must come before setupAdapter and setupLayoutManager,
     * which use mRecyclerView. loadArguments must come before loadInitialData, which reads post
     * and postPk. setupAdapter must also come before loadInitialData, because bindPostData can run
     * synchronously and needs the adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspiration_detail_one);
        sendGAScreen("InspirationDetailOneActivity");
        ButterKnife.bind(this);
        loadArguments(savedInstanceState);
        setupToolbar();
        setupAdapter();
        setupLayoutManager();
        // Only shows progress and starts background work here. The helpers created after it are
        // used from click handlers, and checkSignedIn creates the sign-in helper on demand anyway.
        loadInitialData();
        initSignHelper();
        initPaintingHelper();
        initReportHelper();
    }

    /**
     * Saves both the pk and the whole Post, so a recreated activity binds the post, with any like
     * changes made to it, without fetching it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(POST_PK, postPk);
        outState.putSerializable(POST, post);
        super.onSaveInstanceState(outState);
    }

    /**
     * Passes the current bIsActive value to both helpers after super.onPause has run, and pauses
     * the painting helper's ad mediation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (paintingHelper != null) {
            paintingHelper.setIsActive(bIsActive);
            paintingHelper.adsMediationPause();
        }

        if (reportHelper != null) reportHelper.setIsActive(bIsActive);
    }

    /**
     * Mirrors onPause: it pushes bIsActive to the helpers again and resumes ad mediation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (paintingHelper != null) {
            paintingHelper.setIsActive(bIsActive);
            paintingHelper.adsMediationResume();
        }

        if (reportHelper != null) reportHelper.setIsActive(bIsActive);
    }

    /**
     * Dismisses any helper dialogs before the window is torn down. Exceptions are printed and
     * swallowed so that super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (paintingHelper != null) paintingHelper.destoryDialog();
            if (signHelper != null) signHelper.destoryDialog();
            if (reportHelper != null) reportHelper.destoryDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * A saved state wins over the intent, so after recreation the saved copy of the post is used.
     * Missing keys leave postPk at 0 and post at null.
     */
    private void loadArguments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            postPk = savedInstanceState.getInt(POST_PK, 0);
            post = (Post) savedInstanceState.getSerializable(POST);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                postPk = intent.getIntExtra(POST_PK, 0);
                post = (Post) intent.getSerializableExtra(POST);
            }
        }
    }

    /**
     * Creates the helper lazily, once. checkSignedIn calls this too, so a sign-in check never
     * finds the helper null.
     */
    private void initSignHelper() {
        if (signHelper == null) signHelper = new SignInManager(this);
    }

    private void initPaintingHelper() {
        paintingHelper = new PaintingMenuHelper(this);
    }

    private void initReportHelper() {
        reportHelper = new ReportDialogHelper(this);
    }

    /**
     * Inflates app_bar_layout without attaching it, then inserts it at index 0 of action_bar_root
     * so the toolbar sits above the content, and installs it as the support action bar. If the
     * root view is absent, no toolbar is added, and only the null-checked action bar setup below
     * runs.
     */
    private void setupToolbar() {
        ViewGroup root = (ViewGroup) findViewById(R.id.action_bar_root);
        if (root != null) {
            root.addView(getLayoutInflater().inflate(R.layout.app_bar_layout, root, false), 0);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            setTitle(App.getContext().getResources().getString(R.string.botoom_navi_inspiration));
            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            // The back arrow goes through onBackPressed, so it sets the same RESULT_CANCELED
            // result as the hardware back key.
            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Turns adapter events into navigation, analytics events or network calls. The listener's post
     * parameters shadow the post field, so each handler works on the object the adapter passes in
     * unless it names the field.
     */
    private void setupAdapter() {
        adapter = new InspirationAdapter(this);
        adapter.setOnItemListener(new InspirationAdapter.InspirationListener() {
            @Override
            public void onLoadFinished() {

            }

            @Override
            public void onRelatedPostMore() {
                // Needs the item pk that the related-posts load stored on the post. The item pk
                // goes as a String and the post pk as an int, and the "popular" sort matches the
                // one loadRelatedPosts uses.
                if (post != null &&
                        post.itemPk > 0) {
                    ((App) getApplication()).sendEvent("InspirationDetailOne", "relatedPost", post.pk + "", null);
                    Intent intent = new Intent(InspirationDetailOneActivity.this, InspirationDetailListActivity.class);
                    intent.putExtra("itemPk", String.valueOf(post.itemPk));
                    intent.putExtra("postPk", post.pk);
                    intent.putExtra("sortType", "popular");
                    startActivity(intent);
                }
            }

            @Override
            public void onPost(int postPk) {
                ((App) getApplication()).sendEvent("InspirationDetailOne", "relatedPost", postPk + "", null);
                // Opens another instance of this same screen with only a pk, so that instance
                // fetches the post through loadPost.
                Intent intent = new Intent(InspirationDetailOneActivity.this, InspirationDetailOneActivity.class);
                intent.putExtra(InspirationDetailOneActivity.POST_PK, postPk);
                startActivity(intent);
            }

            @Override
            public void onDelete(Post post) {
            }

            @Override
            public void onProfile(int userPk) {
                ((App) getApplication()).sendEvent("InspirationDetailOne", "friendProfile", null, null);
                Intent intent = new Intent(InspirationDetailOneActivity.this, FriendProfileActivity.class);
                intent.putExtra("userPk", userPk);
                // No branch in onActivityResult handles this request code, so the result reaches
                // only the two helpers.
                startActivityForResult(intent, 29);
            }

            @Override
            public void onLike(Post post) {
                // Sends a like only for a post not already liked by this user. likePost then adds
                // its own guard against requests that overlap.
                if (post != null &&
                        checkSignedIn() &&
                        post.isLiking == 0) {
                    ((App) getApplication()).sendEvent("InspirationDetailOne", "like", null, null);
                    likePost(post);
                }
            }

            @Override
            public void onUnLike(Post post) {
                if (post != null &&
                        checkSignedIn() &&
                        post.isLiking != 0) {
                    ((App) getApplication()).sendEvent("InspirationDetailOne", "unLike", null, null);
                    unlikePost(post);
                }
            }

            @Override
            public void onComment() {
                // The result comes back through onActivityResult under COMMENT_REQUEST, which
                // refreshes the count and the comment list.
                if (post != null &&
                        post.pk > 0 &&
                        post.userPk > 0) {
                    ((App) getApplication()).sendEvent("InspirationDetailOne", "commentList", null, null);
                    Intent intent = new Intent(InspirationDetailOneActivity.this, CommentActivity.class);
                    intent.putExtra("postPk", post.pk);
                    intent.putExtra("userPk", post.userPk);
                    startActivityForResult(intent, CommentActivity.COMMENT_REQUEST);
                }
            }

            @Override
            public void onGoDrawing(int postPk, int paintingItemPk) {
                // Redrawing needs the painting to be in the local Realm store. Otherwise a warning
                // dialog is shown and nothing else happens.
                if (postPk > 0 &&
                        paintingItemPk > 0) {
                    if (isPaintingDownloaded(paintingItemPk)) {
                        ((App) getApplication()).sendEvent("InspirationDetailOne", "redrawing_same", null, null);
                        redrawPainting(postPk, paintingItemPk);
                    } else {
                        showNoItemWarning();
                    }
                }
            }

            @Override
            public void onReport(Post post) {
                if (checkSignedIn() &&
                        reportHelper != null &&
                        post != null) {
                    reportHelper.setPost(post);
                    // Report type 1 is used for a post here, and type 2 for a comment in
                    // onCommentReport below.
                    reportHelper.setReportType(1);
                    reportHelper.showReportDialog();
                }
            }

            @Override
            public void onLikeList() {
                if (post != null &&
                        post.pk > 0) {
                    ((App) getApplication()).sendEvent("InspirationDetailOne", "likeList", null, null);
                    Intent intent = new Intent(InspirationDetailOneActivity.this, LikeActivity.class);
                    intent.putExtra("postPk", post.pk);
                    startActivityForResult(intent, 28);
                }
            }

            @Override
            public void onTranslate(Comment comment, int position) {
                // Comments without content are ignored, because requestTranslation calls trim on
                // the content.
                if (checkSignedIn() &&
                        comment != null &&
                        comment.content != null) {
                    toggleTranslation(comment, position);
                }
            }

            @Override
            public void onCommentDelete(Comment comment) {
                if (checkSignedIn() &&
                        comment != null) {
                    confirmDeleteComment(comment);
                }
            }

            @Override
            public void onCommentReport(Comment comment) {
                if (checkSignedIn() &&
                        reportHelper != null &&
                        comment != null) {
                    reportHelper.setComment(comment);
                    reportHelper.setReportType(2);
                    reportHelper.showReportDialog();
                }
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Makes sure the sign-in helper exists and returns whatever its checkSign reports.
     */
    private boolean checkSignedIn() {
        initSignHelper();

        return signHelper.checkSign();
    }

    /**
     * Fetches one post by pk on a worker thread. On success it turns the image names into URLs and
     * the counts into short display strings, stores the post in the field and binds it on the UI
     * thread. Every other outcome hides the progress bar: a response that failed or is not JSON, a
     * sucess value other than 1, a missing postInfo, an exception, or an InternalError while the
     * worker starts.
     */
    private void loadPost(final int postPk) {
        final String uid = AppPreferences.getInstance().getUid();

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    PostDetailRequest request = new PostDetailRequest(uid, postPk);

                    try {
                        Response response = request.run();

                        // The body is read before isSuccessful is checked. Any exception from the
                        // call, from reading or from parsing ends in the catch below, which hides
                        // the progress bar.
                        String resultString = response.body().string();

                        if (response.isSuccessful() &&
                                JsonUtils.isJSONValid(resultString)) {
                            Gson gson = new Gson();

                            PostDetailResponse postResponse =
                                    gson.fromJson(resultString, PostDetailResponse.class);

                            if (postResponse.sucess == 1) {
                                if (postResponse.postInfo != null &&
                                        postResponse.postInfo != null) {
                                    Post post = postResponse.postInfo;

                                /* 이미지 url */
                                    post.fullImage = Post.getResoureForType(post.image);
                                    post.thumImage = Post.getThumResoureForType(post.image);
                                    post.profileImage = Post.getProfileResoureForType(post.userProfileImage);

                                /* 카운터 문자 변환 */
                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                    post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                    post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);

                                    // The field is written on the worker thread before
                                    // bindPostData is posted, so the UI thread finds it set when
                                    // bindPostData reads it.
                                    InspirationDetailOneActivity.this.post = post;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            bindPostData();
                                        }
                                    });
                                } else {
                                    // showProgress posts to the UI thread itself, so calling it
                                    // from this worker is fine.
                                    showProgress(false);
                                }
                            } else {
                                showProgress(false);
                            }
                        } else {
                            showProgress(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showProgress(false);
                    }
                }
            }).start();

        } catch (InternalError e) {
            // Only an InternalError thrown while the worker is created or started is caught here.
            // Anything else thrown at that point propagates to the caller.
            e.printStackTrace();
            showProgress(false);
        }
    }

    /**
     * Shows the progress bar, which bindPostData hides. If there is no post and postPk is not
     * positive, no load is started.
     */
    private void loadInitialData() {
        showProgress(true);
        if (post != null) {
            bindPostData();
        } else {
            if (postPk > 0) loadPost(postPk);
        }
    }

    /**
     * Requests page 1 of up to 5 popular posts for the item, tags each with the item pk, formats
     * its images and counts, removes the post being viewed, shuffles the rest and gives them to
     * the adapter. For example, five results that include the current post become four rows in
     * random order. An empty or failed response leaves the adapter untouched.
     */
    private void loadRelatedPosts(final int itemPk) {
        final String uid = AppPreferences.getInstance().getUid();

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    PostListRequest request = new PostListRequest("item",
                            uid,
                            itemPk,
                            1,
                            5,
                            "popular");
                    try {
                        Response response = request.run();

                        String resultString = response.body().string();

                        if (response.isSuccessful() &&
                                JsonUtils.isJSONValid(resultString)) {
                            Gson gson = new Gson();

                            final PagedPostResponse postResponse =
                                    gson.fromJson(resultString, PagedPostResponse.class);

                            if (postResponse.sucess == 1 &&
                                    postResponse.postArrayList != null &&
                                    postResponse.postArrayList.size() > 0) {
                                postResponse.totalString =
                                        TextFormatUtils.changeNumberToSns(postResponse.total);

                                Post removedPost = null;

                                for (Post post : postResponse.postArrayList) {
                                    // itemPk 변수를 저장하고 있어야 관련 게시물 모두 보기 기능 사용 가능
                                    post.itemPk = itemPk;
                                    /* 이미지 url */
                                    post.fullImage = Post.getResoureForType(post.image);
                                    post.thumImage = Post.getThumResoureForType(post.image);
                                    post.profileImage = Post.getProfileResoureForType(post.userProfileImage);

                                    /* 카운터 문자 변환 */
                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                    post.commentString = TextFormatUtils.changeNumberToSns(post.commentCount);
                                    post.drawingString = TextFormatUtils.changeNumberToSns(post.drawingCount);

                                    // Reads the field from this worker thread. bindPostData starts
                                    // this load only when post is non-null. If several entries
                                    // match, the last one is removed.
                                    if (InspirationDetailOneActivity.this.post.pk == post.pk) {
                                        removedPost = post;
                                    }
                                }

                                if (removedPost != null) {
                                    postResponse.postArrayList.remove(removedPost);
                                }

                                // Shuffles so that the related posts appear in a different order
                                // on each load.
                                Collections.shuffle(postResponse.postArrayList);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null)
                                            adapter.setRelatedPosts(postResponse);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page 1 of the users who liked postPk and converts each profile image name into a URL
     * before the list reaches the adapter. An empty list, a failure or an exception leaves the
     * likers row as it was.
     */
    private void loadLikeUsers() {
        final String uid = AppPreferences.getInstance().getUid();

        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    LikeListRequest request = new LikeListRequest(uid, postPk, 1);

                    try {
                        Response response = request.run();

                        String resultString = response.body().string();

                        if (response.isSuccessful() &&
                                JsonUtils.isJSONValid(resultString)) {
                            Gson gson = new Gson();

                            final FriendListResponse friendResponse =
                                    gson.fromJson(resultString, FriendListResponse.class);

                            if (friendResponse.sucess == 1 &&
                                    friendResponse.friendArrayList != null &&
                                    friendResponse.friendArrayList.size() > 0) {
                                for (FriendUser liker : friendResponse.friendArrayList) {
                                    liker.userProfileImage = FriendUser.getResoureForType(liker.userProfileImage);
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null)
                                            adapter.setLikeDatas(friendResponse.friendArrayList);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads page 1 of comments for postPk and builds each comment's display text on the worker.
     * With isClear, the adapter's comments are removed just before the new ones are set. When the
     * server returns no comments, nothing is cleared, even if isClear is true.
     */
    private void loadComments(final boolean isClear) {
        if (postPk > 0) {
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String uid = AppPreferences.getInstance().getUid();
                        CommentListRequest request = new CommentListRequest(uid, postPk, 1);

                        try {
                            Response response = request.run();

                            String resultString = response.body().string();

                            if (response.isSuccessful() &&
                                    JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                final CommentListResponse commentResponse =
                                        gson.fromJson(resultString, CommentListResponse.class);

                                if (commentResponse.sucess == 1 &&
                                        commentResponse.commentArrayList != null &&
                                        commentResponse.commentArrayList.size() > 0) {
                                    for (Comment comment : commentResponse.commentArrayList) {
                                        comment.userProfileImage = Comment.getProfileResoureForType(comment.userProfileImage);

                                        // Prebuilds the bold, clickable nick and the content as
                                        // spannable text, so the adapter can show spContent
                                        // without formatting it.
                                        comment.spContent = InspirationDetailOneActivity.this.buildCommentText(comment.userNick, comment.content);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                if (isClear) adapter.deleteCommentAll();
                                                adapter.setCommentDatas(commentResponse.commentArrayList);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } catch (InternalError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting needs a uid longer than 5 characters, a known post and post owner, and no request
     * already running. commentRequesting is set before the worker starts and cleared in finally, so it
     * resets after success, an error response or an exception.
     */
    private void postComment(final String content) {
        final String uid = AppPreferences.getInstance().getUid();

        if (uid != null &&
                uid.length() > 5 &&
                postPk > 0 &&
                post != null &&
                post.userPk > 0 && !commentRequesting) {
            // Set on the UI thread before the worker starts, so a quick second tap fails the check
            // above.
            commentRequesting = true;
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // post.userPk is read on the worker. Because the guard required post to be
                        // non-null, the captured field is set when this runs.
                        CommentAddRequest request = new CommentAddRequest(uid,
                                postPk,
                                post.userPk,
                                content,
                                null);

                        try {
                            Response response = request.run();

                            String resultString = response.body().string();

                            if (response.isSuccessful() &&
                                    JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                final IdResponse idResponse =
                                        gson.fromJson(resultString, IdResponse.class);

                                if (idResponse != null &&
                                        idResponse.sucess == 1) {
                                    commentAdded = true;

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                // The input is cleared only after the server accepts
                                                // the comment, so a failed post keeps the user's
                                                // text.
                                                mETcomment.setText("");

                                                // Adds the comment locally with the pk the server
                                                // returned, so it can be deleted later without
                                                // reloading the list.
                                                adapter.addComment(InspirationDetailOneActivity.this.createLocalComment(content, idResponse.pk));

                                                // Scrolls to the last row 200 ms later instead of in
                                                // the same frame as the insert.
                                                mRecyclerView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mRecyclerView != null)
                                                            mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                                                    }
                                                }, 200);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            InspirationDetailOneActivity.this.commentRequesting = false;
                        }
                    }
                }).start();

            } catch (InternalError e) {
                e.printStackTrace();
                // The finally block in the worker never runs if the thread could not start, so the
                // flag is cleared here as well.
                InspirationDetailOneActivity.this.commentRequesting = false;
            }
        }
    }

    /**
     * Asks the server to delete the comment by its pk within postPk. The row is removed when
     * deletion succeeds, and also when the message contains "Not_exist", meaning the server no
     * longer has it. Any other failure leaves the row. A uid of five characters or fewer sends
     * nothing.
     */
    private void deleteComment(final Comment comment) {
        ((App) getApplication()).sendEvent("Comment", "delete", null, null);
        final String uid = AppPreferences.getInstance().getUid();

        if (uid != null &&
                uid.length() > 5) {
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommentDeleteRequest request = new CommentDeleteRequest(uid, comment.pk, postPk);

                        try {
                            Response response = request.run();

                            String resultString = response.body().string();

                            if (response.isSuccessful() &&
                                    JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                final BaseResponse baseResponse =
                                        gson.fromJson(resultString, BaseResponse.class);

                                if (baseResponse != null) {
                                    if (baseResponse.sucess == 1) {
                                        // Deleting sets the same flag as adding: it records that
                                        // the comment list changed on the server.
                                        commentAdded = true;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null)
                                                    adapter.deleteComment(comment);
                                            }
                                        });
                                    } else {
                                        if (baseResponse.message != null &&
                                                baseResponse.message.contains("Not_exist")) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null)
                                                        adapter.deleteComment(comment);
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            } catch (InternalError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the just-posted comment from the user's stored nick, profile image and user pk and
     * the current date, so it can be shown without refetching. Only the pk comes from the server.
     */
    private Comment createLocalComment(String content, int pk) {
        Comment comment = new Comment();

        comment.createDate = DateTimeUtils.getCurrentDate();
        comment.userNick = AppPreferences.getInstance().getNick();
        comment.userProfileImage = AppPreferences.getInstance().getProfileImage();
        comment.spContent = buildCommentText(comment.userNick, content);
        comment.pk = pk;
        comment.userPk = AppPreferences.getInstance().getUser();

        return comment;
    }

    /**
     * Cycles a comment through states: 0 shows the original text, 1 means a translation request is
     * running, and 2 shows the translation. For example, a first tap on an untranslated comment
     * sets 1, refreshes the row and sends the request, and success sets 2. A second tap returns to
     * 0 and the original text. A third tap shows the cached translation with no new request.
     */
    private void toggleTranslation(Comment comment, int position) {
        if (comment == null) return;

        if (comment.transType == 0) {
            if (comment.translateContent == null) {
                if (adapter != null) {
                    // Moves to state 1 before the request, so taps made while it runs hit the
                    // empty branch below. spContent keeps the original text meanwhile.
                    comment.transType = 1;
                    adapter.notifyItemChanged(position);
                    ((App) getApplication()).sendEvent("Comment", "translate", null, null);
                    requestTranslation(comment, position);
                }
            } else {
                if (adapter != null) {
                    comment.transType = 2;
                    comment.spContent = buildCommentText(comment.userNick, comment.translateContent);
                    adapter.notifyItemChanged(position);
                }
            }
        } else if (comment.transType == 1) {
            // translation still in progress
        } else if (comment.transType == 2) {
            if (adapter != null) {
                comment.transType = 0;
                comment.spContent = buildCommentText(comment.userNick, comment.content);
                adapter.notifyItemChanged(position);
                ((App) getApplication()).sendEvent("Comment", "orignal", null, null);
            }
        }
    }

    /**
     * Sends the trimmed content with the device language and the key held by TranslateManager, and
     * reads only the first entry of data.translations. Every failure resets the comment to state
     * 0: an unsuccessful response, a body that is not JSON, a missing field, an empty list,
     * missing text or an exception. The cached translation is stored only on success.
     */
    private void requestTranslation(final Comment comment, final int position) {
        try {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    TranslateRequest request = new TranslateRequest(comment.content.trim(),
                            LocaleUtil.getLanguage(),
                            TranslateManager.getInstance().getAPIKey());

                    try {
                        Response response = request.run();

                        String resultString = response.body().string();

                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                final TranslationResponse translationResponse =
                                        gson.fromJson(resultString, TranslationResponse.class);

                                if (translationResponse != null &&
                                        translationResponse.data != null &&
                                        translationResponse.data.translations != null) {
                                    if (translationResponse.data.translations.size() > 0) {
                                        final Translation translation = translationResponse.data.translations.get(0);

                                        if (translation != null &&
                                                translation.translatedText != null) {
                                            final String translatedText = translation.translatedText;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null) {
                                                        comment.transType = 2;
                                                        comment.translateContent = translatedText;
                                                        comment.spContent = buildCommentText(comment.userNick, comment.translateContent);
                                                        adapter.notifyItemChanged(position);
                                                    }
                                                }
                                            });
                                        } else {
                                            resetTranslation(comment, position);
                                        }
                                    } else {
                                        resetTranslation(comment, position);
                                    }
                                } else {
                                    resetTranslation(comment, position);
                                }
                            } else {
                                resetTranslation(comment, position);
                            }
                        } else {
                            resetTranslation(comment, position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // Reports the exception to Crashlytics only when Fabric has been
                        // initialized.
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(e);
                        }

                        resetTranslation(comment, position);
                    }
                }
            }).start();

        } catch (InternalError e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the comment to state 0 and refreshes its row, so the next tap retries. spContent was
     * never changed in state 1, so the row still shows the original text.
     */
    private void resetTranslation(final Comment comment, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                comment.transType = 0;
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Builds the display text as the nick, a space and the content, with the left-to-right mark
     * placed before the nick. For nick "mia" and content "nice", the result is the mark followed
     * by "mia nice". The bold and clickable spans cover the first four characters. A null nick
     * leaves only the mark there.
     */
    private SpannableStringBuilder buildCommentText(String nick, String content) {
        final String nickText = "\u200E" + (nick == null ? "" : nick);
        SpannableStringBuilder ssb = new SpannableStringBuilder(nickText);
        ssb.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                ssb.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mETcomment != null) {
                    // The inserted mention keeps the left-to-right mark from nickText, so it reads
                    // a space, "@", the mark and then the nick.
                    String mentionText = " " + "@" + nickText;

                    // The red span starts at the current end of the input. For example, with "hi"
                    // typed and nick "mia", the mention is 6 characters long, so the span covers 2
                    // to 8.
                    int provStart = mETcomment.getText().length() < 0 ? 0 : mETcomment.getText().length();
                    int provNickEnd = provStart + mentionText.length();

                    mETcomment.getText().append(mentionText);

                    //추가한 문자를 색을 붉게
                    mETcomment.getText().setSpan(new ForegroundColorSpan(Color.RED), provStart, provNickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the underline that a ClickableSpan draws by default, so the nick looks
                // only bold.
                ds.setUnderlineText(false);
            }
        };
        // Both spans are applied before the space and the content are appended. With
        // EXCLUSIVE_EXCLUSIVE, the appended text does not join them, so only the nick is bold and
        // clickable.
        ssb.setSpan(clickSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(" ");
        ssb.append(content);

        return ssb;
    }

    /**
     * Posts to the UI thread so it can be called from anywhere. It uses the input's window token
     * to close the keyboard.
     */
    private void hideKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mETcomment != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(mETcomment.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Asks for confirmation before deleteComment runs. A BadTokenException from showing the
     * dialog, for example when the activity's window is already gone, is printed and ignored.
     */
    private void confirmDeleteComment(final Comment comment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(InspirationDetailOneActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.activity_comment_delete_warning))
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

                                deleteComment(comment);
                            }
                        })
                        .create();

                try {
                    alert.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the UI thread, either directly from onCreate or posted from loadPost. Likers load
     * only when likeCount is above 0 and comments only when commentCount is above 0, while related
     * posts always load. The progress bar is hidden even when post or adapter is null.
     */
    private void bindPostData() {
        if (post != null && adapter != null) {
            adapter.setPostData(post);

            if (post.likeCount > 0) loadLikeUsers();
            if (post.commentCount > 0) loadComments(false);

            loadRelatedPosts(post.itemPk);
        }

        showProgress(false);
    }

    /**
     * Sends a like unless one is already in progress for this post. A success, or a failure whose
     * message contains "already", marks the post liked, adds 1 to likeCount, re-formats likeString
     * (9 becomes 10) and adds the current user to the likers row. Other failures change nothing.
     */
    private void likePost(final Post post) {
        final String uid = AppPreferences.getInstance().getUid();

        if (uid != null &&
                uid.length() > 5 &&
                post != null &&
                !post.isProcessingLike) {
            // isProcessingLike lives on the Post object, so likePost and unlikePost share it and
            // cannot run at the same time for one post.
            post.isProcessingLike = true;
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        LikeRequest request = new LikeRequest(uid, post.pk);

                        try {
                            Response response = request.run();

                            String resultString = response.body().string();

                            // The flag is cleared once the body has been read, before parsing.
                            // Failures in the call or in reading are handled by the catch, which
                            // also clears it.
                            post.isProcessingLike = false;

                            if (response.isSuccessful() &&
                                    JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                BaseResponse likeResponse =
                                        gson.fromJson(resultString, BaseResponse.class);

                                if (likeResponse != null) {
                                    if (likeResponse.sucess == 1) {
                                        post.isLiking = 1;
                                        post.likeCount += 1;
                                        post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                        // Asks the adapter to play the like animation for this
                                        // post.
                                        post.isNeedAnimation = true;

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (adapter != null)
                                                    adapter.setLikeData(createCurrentUserLike());
                                            }
                                        });
                                    } else {
                                        // Already like 인경우..
                                        if (likeResponse.message != null &&
                                                likeResponse.message.contains("already")) {
                                            post.isLiking = 1;
                                            post.likeCount += 1;
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = true;

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (adapter != null)
                                                        adapter.setLikeData(createCurrentUserLike());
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
                }).start();

            } catch (InternalError e) {
                e.printStackTrace();
                post.isProcessingLike = false;
            }
        }
    }

    /**
     * Mirrors likePost for unliking. A success, or a failure whose message contains "not_like",
     * marks the post not liked, subtracts 1 from likeCount without going below zero, and removes
     * the user from the likers row. Other failures change nothing.
     */
    private void unlikePost(final Post post) {
        final String uid = AppPreferences.getInstance().getUid();

        if (uid != null &&
                uid.length() > 5 &&
                post != null &&
                !post.isProcessingLike) {
            post.isProcessingLike = true;
            try {

                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        UnlikeRequest request = new UnlikeRequest(uid, post.pk);

                        try {
                            Response response = request.run();

                            String resultString = response.body().string();

                            post.isProcessingLike = false;

                            if (response.isSuccessful() &&
                                    JsonUtils.isJSONValid(resultString)) {
                                Gson gson = new Gson();

                                BaseResponse unlikeResponse =
                                        gson.fromJson(resultString, BaseResponse.class);

                                if (unlikeResponse != null) {
                                    if (unlikeResponse.sucess == 1) {
                                        post.isLiking = 0;
                                        post.likeCount -= 1;
                                        // Keeps the count from going negative: an unlike on a post
                                        // showing 0 likes leaves it at 0.
                                        if (post.likeCount < 0) post.likeCount = 0;
                                        post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                        // Turns the like animation off for the row.
                                        post.isNeedAnimation = false;
                                    } else {
                                        // Not like 인경우..
                                        if (unlikeResponse.message != null &&
                                                unlikeResponse.message.contains("not_like")) {
                                            post.isLiking = 0;
                                            post.likeCount -= 1;
                                            if (post.likeCount < 0) post.likeCount = 0;
                                            post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                            post.isNeedAnimation = false;
                                        }
                                    }

                                    // A failed unlike leaves the likers row as it was.
                                    if (post.isLiking == 0) runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null)
                                                adapter.removeLikeData();
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            post.isProcessingLike = false;
                        }
                    }
                }).start();

            } catch (InternalError e) {
                e.printStackTrace();
                post.isProcessingLike = false;
            }
        }
    }

    /**
     * Builds the current user as a liker from stored preferences, so the likers row can be updated
     * without fetching the list again. Its profile image is used as stored, unlike server likers,
     * whose image names are converted.
     */
    private FriendUser createCurrentUserLike() {
        final FriendUser friend = new FriendUser();

        friend.userPk = AppPreferences.getInstance().getUser();
        friend.userNick = AppPreferences.getInstance().getNick();
        friend.userProfileImage = AppPreferences.getInstance().getProfileImage();

        return friend;
    }

    /**
     * Posts to the UI thread, so worker threads can call it. The null check covers a call made
     * when the bar is not bound.
     */
    private void showProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null)
                    mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Queries the default Realm for a PaintingItemForRealm whose id equals the pk as a string. The
     * instance is closed on both branches before returning, and the query runs on the calling
     * thread.
     */
    private boolean isPaintingDownloaded(int pk) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> results = realm.where(PaintingItemForRealm.class).equalTo("id", String.valueOf(pk)).findAll();

        if (results.size() > 0) {
            realm.close();
            return true;
        } else {
            realm.close();
            return false;
        }
    }

    /**
     * Builds a PaintingItem from the item pk and passes it, with the post pk, to the painting
     * helper. Nothing happens if the builder returns null or the helper is not yet created.
     */
    private void redrawPainting(int postPk, int paintingItemPk) {
        PaintingItem paintingItem = new PaintingItem.Builder().build(String.valueOf(paintingItemPk));

        if (paintingItem != null) {
            if (paintingHelper != null) {
                ((App) getApplication()).sendEvent("InspirationDetailOne", "redrawing_another", postPk + "", null);
                paintingHelper.goReDrawing(postPk, paintingItem);
            }
        }
    }

    /**
     * Shows a dialog with a single button that only dismisses it. A BadTokenException is caught as
     * in confirmDeleteComment.
     */
    private void showNoItemWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(InspirationDetailOneActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.post_no_item_db_warning))
                        .setPositiveButton(App.getContext().getString(R.string.sign_in_already_data_continue), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();

                try {
                    alert.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts the trimmed input, so whitespace-only text is ignored. The keyboard is hidden before
     * the request, and the input is cleared only once the comment is accepted.
     */
    @OnClick(R.id.iv_comment_input)
    void goCommentAdd() {
        ((App) getApplication()).sendEvent("Comment", "add", null, null);
        if (mETcomment != null) {
            if (checkSignedIn()) {
                String text = mETcomment.getText().toString().trim();
                if (text.length() > 0) {
                    hideKeyboard();
                    postComment(text);
                }
            }
        }
    }

    /**
     * Always returns RESULT_CANCELED with an empty Intent, so the caller gets a non-null data
     * Intent that carries no extras.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        super.onBackPressed();
    }
}
