/*
 * Shows a vertical feed of posts for one item, with the post the user opened pinned on top, and
 * lets the user like, unlike, comment on, report and redraw posts or open profiles and like lists.
 * onCreate restores the item key, pinned post, sort order and post number, wires the PostAdapter
 * listener, then fetches page 1 on a background thread. The scroll listener fetches later pages
 * when the adapter's trailing progress row becomes fully visible. Network calls run on plain
 * threads and return results through runOnUiThread, so the page counter, the loading flag and the
 * Post objects are shared between those threads and the UI. Successful likes, unlikes or comment
 * count changes set dataChanged, and pressing back then returns the pinned post to the caller.
 */
package net.lorralia.colorfil.activity.inspiration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.util.Collections;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.activity.myColorfil.PostAdapter;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.util.ReportDialogHelper;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.text.TextFormatUtils;

import okhttp3.Response;

public class InspirationDetailListActivity extends BaseActivity {

    /**
     * Intent and saved-state keys; restoreState and onSaveInstanceState use the same literal
     * strings, so each constant must stay equal to its literal.
     */
    public static final String POST_PK = "postPk";//포스트번호
    public static final String ITEM_PK = "itemPk";//아이템번호
    public static final String POST = "post";//포스트
    public static final String SORT_TYPE = "sortType";

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;

    /**
     * Created on demand through ensureSignInHelper, which both onCreate and isSignedIn call, so at
     * most one instance is made.
     */
    private SignInManager signInHelper;
    private ReportDialogHelper reportDialog;

    private LinearLayoutManager layoutManager;

    private PostAdapter adapter;

    /**
     * Next page to request, starting at 1. loadPosts increments it only after a successful
     * non-empty page, so a failed or empty page is asked for again with the same number. It is
     * written on the worker thread.
     */
    private int page = 1;

    /**
     * True while a page request is running, so repeated scroll events do not request the same page.
     */
    private volatile boolean isLoadingPosts = false;

    /**
     * Set when a like, an unlike or a comment count change succeeds; onBackPressed returns the
     * pinned post with RESULT_OK only when this is true.
     */
    private boolean dataChanged = false;

    /**
     * Item key kept as a string; pages are loaded only when it is numeric.
     */
    private String itemPk;
    /**
     * Post number whose match in a fetched page triggers the reordering in loadPosts; 0 disables
     * that, because the check requires postPk > 0.
     */
    private int postPk;
    /**
     * Post placed at index 0 of the first page and returned on back press; null when neither the
     * intent nor the saved state supplies it.
     */
    private Post post;

    /**
     * Default order, but restoreState overwrites it with whatever the bundle or intent holds,
     * which is null when the key is absent.
     */
    private String sortType = "latest";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the sign-in helper first so its own sign-in flow can complete, then
        // the comment screen result is handled.
        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }
        if ((requestCode == CommentActivity.COMMENT_REQUEST) && (resultCode == RESULT_OK)) {
            if (data == null)
                return;
            int postPk = data.getIntExtra("postPk", 0);
            // -1 marks a missing count, so a real count of 0 still updates the list; a postPk of 0
            // means the extra was absent.
            int commentCount = data.getIntExtra("commentCount", -1);
            if (postPk > 0 && commentCount > -1) {
                if (adapter != null) {
                    adapter.changeCommentCount(postPk, commentCount);
                    // Marks the list as changed so back press reports a result.
                    dataChanged = true;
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
        setContentView(R.layout.activity_inspiration_detail_list);
        sendGAScreen("InspirationDetailListActivity");

        // Must run before the setup calls below, which use mRecyclerView and mProgressBar.
        ButterKnife.bind(this);

        // State is restored first because the loading code reads itemPk, post, postPk and
        // sortType.
        restoreState(savedInstanceState);
        setupToolbar();
        // The adapter is attached before loadInitialPosts so the first page has somewhere to go.
        setupAdapter();
        setupPlaceholder();
        setupLayoutManager();
        setupScrollListener();

        // Shows the spinner and starts page 1; the adapter's onLoadFinished callback hides the
        // spinner again.
        loadInitialPosts();

        ensureSignInHelper();
        initReportDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the same four values restoreState reads back. The page counter and loaded posts
        // are not saved, so a recreated activity starts again at page 1.
        savedInstanceState.putString("itemPk", itemPk);
        savedInstanceState.putSerializable("post", post);
        savedInstanceState.putString("sortType", sortType);
        savedInstanceState.putInt("postPk", postPk);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reportDialog != null) {
            // Passes the base class's bIsActive flag on to the report dialog on every pause and
            // resume so the two stay in step.
            reportDialog.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reportDialog != null) {
            reportDialog.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed before super.onDestroy; any exception is only logged so destruction
        // still completes.
        try {
            if (signInHelper != null) {
                signInHelper.destoryDialog();
            }
            if (reportDialog != null) {
                reportDialog.destoryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Saved state takes priority over the launching intent. isAddTopPost is set on the post only
     * on a fresh launch, when the post comes from the intent; postPk defaults to 0 in both paths.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            itemPk = savedInstanceState.getString("itemPk");
            post = (Post) savedInstanceState.getSerializable("post");
            sortType = savedInstanceState.getString("sortType");
            postPk = savedInstanceState.getInt("postPk");
        } else {
            final Intent intent = getIntent();
            if (intent != null) {
                itemPk = intent.getStringExtra("itemPk");
                post = (Post) intent.getSerializableExtra("post");
                if (post != null) {
                    post.isAddTopPost = true;
                }
                sortType = intent.getStringExtra("sortType");
                postPk = intent.getIntExtra("postPk",0);
            }
        }
    }

    private void ensureSignInHelper() {
        if (signInHelper == null) {
            signInHelper = new SignInManager(this);
        }
    }

    private void initReportDialog() {
        reportDialog = new ReportDialogHelper(this);
    }


    private void setupToolbar() {
        // The toolbar layout is inflated into action_bar_root at index 0 so it sits first in that
        // container. Without that container no toolbar is installed, and only the existing action
        // bar, if any, is configured.
        ViewGroup actionBarRoot = (ViewGroup) findViewById(R.id.action_bar_root);
        if (actionBarRoot != null) {
            final View contentRoot = getLayoutInflater().inflate(R.layout.app_bar_layout, actionBarRoot, false);
            actionBarRoot.addView(contentRoot, 0);

            Toolbar mToolBar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(mToolBar);
            setTitle(App.getContext().getResources().getString(R.string.botoom_navi_inspiration));
            mToolBar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            mToolBar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            // Navigation goes through onBackPressed so the result set there is also delivered when
            // the toolbar arrow is used.
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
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

    private void setupAdapter() {
        adapter = new PostAdapter(this, false, false);
        adapter.setOnItemListener(new PostAdapter.OnItemListener() {
            @Override
            public void onLoadFinished() {
                // Hides the spinner whenever the adapter reports that loading has finished.
                showProgress(false);
            }

            @Override
            public void onProfile(int userPk) {
                // A non-positive user number is ignored.
                if (userPk > 0) {
                    openFriendProfile(userPk);
                }
            }

            @Override
            public void onLike(Post post) {
                // Likes, unlikes and reports require sign-in; isSignedIn creates the helper if
                // needed and returns its check.
                if (isSignedIn()) {
                    ((App) getApplication()).sendEvent("InspirationDetailList", "like", null, null);
                    likePost(post);
                }
            }

            @Override
            public void onUnLike(Post post) {
                if (isSignedIn()) {
                    ((App) getApplication()).sendEvent("InspirationDetailList", "unLike", null, null);
                    unlikePost(post);
                }
            }

            @Override
            public void onComment(Post post) {
                if (post != null) {
                    openComments(post.pk, post.userPk);
                }
            }

            @Override
            public void onGoDrawing(int postPk, int itemPk) {
                // Only the post number is passed on to the painting screen; the item number is not
                // used.
                openRedrawing(postPk);
            }

            @Override
            public void onReport(Post post) {
                if (isSignedIn() && reportDialog != null) {
                    if(post != null) {
                        reportDialog.setPost(post);
                        reportDialog.setReportType(1);
                        reportDialog.showReportDialog();
                    }
                }
            }

            @Override
            public void onDelete(Post post) {

            }

            @Override
            public void onLikeList(int postPk) {
                openLikeList(postPk);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Creates the helper if needed, so this never dereferences null, then returns checkSign.
     */
    private boolean isSignedIn() {
        ensureSignInHelper();
        return signInHelper.checkSign();
    }

    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Runs on every scroll. When the last fully visible position equals the last
                // adapter position and that row is the adapter's progress row, another page is
                // requested. Example: with 10 posts plus a progress row the count is 11, so
                // position 10 must be fully visible.
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int recentRecyclerPosition = recyclerView.getAdapter().getItemCount() - 1;
                if (lastCompletelyVisibleItemPosition == recentRecyclerPosition) {
                    if (adapter != null && adapter.isProgressbar(recentRecyclerPosition)) {
                        // Without an item key nothing can be fetched.
                        if (itemPk == null || itemPk.length() == 0) {
                            return;
                        }

                        // Extra scroll events while a request is running are dropped by the
                        // isLoadingPosts check in loadPosts.
                        if (itemPk.matches("\\d+(?:\\.\\d+)?")) {
                            loadPosts("item", Integer.valueOf(itemPk));
                        }
                    }
                }
            }
        });
    }

    private void setupLayoutManager() {
        // The scroll listener casts the layout manager to LinearLayoutManager, so it must be this
        // type.
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Fetches page `page` of up to 10 posts for the item on a new thread. It decorates the posts,
     * reorders them, and hands them to the adapter on the UI thread. Exceptions are logged and
     * the spinner is hidden.
     */
    private void loadPosts(final String feedType, final int itemPk) {
        // Checked and set on the UI thread before the worker starts; the worker clears it in
        // finally, so only one page request runs at a time.
        if (isLoadingPosts) {
            return;
        }
        isLoadingPosts = true;
        // The uid is read once on the calling thread and captured by the worker.
        final String nUid = AppPreferences.getInstance().getUid();

        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // page and sortType are read when the thread runs; the page size is fixed at
                    // 10.
                    PostListRequest request = new PostListRequest(feedType, nUid, itemPk, page, 10, sortType);
                    Response response;

                    try {
                        response = request.run();
                        String jsonString = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonString)) {
                            Gson gson = new Gson();
                            final PagedPostResponse pagedResponse = gson.fromJson(jsonString, PagedPostResponse.class);
                            // Posts are processed only when the server flag sucess equals 1 and
                            // the list is non-empty. Otherwise the spinner is hidden, and for an
                            // empty list that happens only on page 1.
                            if (pagedResponse.sucess == 1) {
                                if ((pagedResponse.postArrayList != null) && (pagedResponse.postArrayList.size() > 0)) {
                                    Post ownPost = null;
                                    // Walks backwards so that removing by index does not shift
                                    // elements still to be visited. Example: for [A, P, B] with P
                                    // the pinned post, i=2 processes B, i=1 removes P and i=0
                                    // processes A, giving [A, B].
                                    for (int i = pagedResponse.postArrayList.size() - 1; i >= 0; i--) {
                                        Post item = pagedResponse.postArrayList.get(i);

                                        // The pinned post is removed from every page because it is
                                        // inserted on its own at the head of page 1.
                                        if (post != null && post.pk == item.pk) {
                                            pagedResponse.postArrayList.remove(i);
                                        } else {
                                            // Each kept post gets the item key, its image
                                            // resources and the short-form like, comment and
                                            // drawing counts that the adapter shows.
                                            item.itemPk = itemPk;
                                            item.fullImage = Post.getResoureForType(item.image);
                                            item.thumImage = Post.getThumResoureForType(item.image);
                                            item.profileImage = Post.getProfileResoureForType(item.userProfileImage);

                                            item.likeString = TextFormatUtils.changeNumberToSns(item.likeCount);
                                            item.commentString = TextFormatUtils.changeNumberToSns(item.commentCount);
                                            item.drawingString = TextFormatUtils.changeNumberToSns(item.drawingCount);
                                        }

                                        // Remembers the post whose number equals postPk; this
                                        // check also runs for the pinned post that was just
                                        // removed.
                                        if(postPk > 0 && postPk == item.pk){
                                            ownPost = item;
                                        }
                                    }

                                    // When such a post was found, it is removed and the rest of
                                    // the page is shuffled; otherwise the server order is kept.
                                    if(ownPost != null){
                                        pagedResponse.postArrayList.remove(ownPost);
                                        Collections.shuffle(pagedResponse.postArrayList);
                                    }

                                    // The pinned post is added at the head of the first page only.
                                    if(post != null && page == 1) {
                                        pagedResponse.postArrayList.add(0, post);
                                    }

                                    // Incremented on the worker before the hand-off to the UI, so
                                    // the next scroll asks for the following page.
                                    page++;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                // The server's total is passed to the adapter
                                                // together with the list.
                                                adapter.setDataForInspirationDetail(pagedResponse.total, pagedResponse.postArrayList);
                                            }
                                        }
                                    });
                                } else {
                                    if (page == 1) {
                                        showProgress(false);
                                    }
                                }
                            } else {
                                showProgress(false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        showProgress(false);
                    } finally {
                        // Runs after success, failure or an exception, so a failed request does
                        // not block later ones.
                        isLoadingPosts = false;
                    }
                }
            });
            thread.start();
        } catch (InternalError e) {
            e.printStackTrace();
            isLoadingPosts = false;
        }
    }

    /**
     * Shows the spinner, then starts page 1 only when the item key is numeric; the scroll listener
     * applies the same checks.
     */
    private void loadInitialPosts() {
        showProgress(true);
        if (itemPk == null || itemPk.length() == 0) {
            return;
        }

        if (itemPk.matches("\\d+(?:\\.\\d+)?")) {
            loadPosts("item", Integer.valueOf(itemPk));
        }
    }

    /**
     * Sends a like for one post on a worker thread and copies the result into the post object,
     * which the adapter displays. Nothing is sent when the uid is null or 5 characters or fewer,
     * when post is null, or while another like or unlike for the same post is pending.
     */
    private void likePost(final Post post) {
        final String nUid = AppPreferences.getInstance().getUid();

        if (nUid == null || nUid.length() <= 5) {
            return;
        }

        if (post == null) {
            return;
        }

        if (post.isProcessingLike) {
            return;
        }

        // The flag is kept per post, so like and unlike requests on the same post cannot overlap,
        // while different posts can run in parallel.
        post.isProcessingLike = true;
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LikeRequest request = new LikeRequest(nUid, post.pk);
                    Response response;

                    try {
                        response = request.run();
                        String jsonString = response.body().string();
                        // Cleared as soon as the body is read, before parsing, so a later parse
                        // failure does not leave the post locked.
                        post.isProcessingLike = false;
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonString)) {
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(jsonString, BaseResponse.class);

                            if (baseResponse != null) {
                                if (baseResponse.sucess == 1) {
                                    post.isLiking = 1;
                                    post.likeCount++;
                                    post.likeString = TextFormatUtils.changeNumberToSns(post.likeCount);
                                    post.isNeedAnimation = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                // notifyDataSetChanged redraws the whole list, since
                                                // the post's position is not known here.
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                    dataChanged = true;
                                } else {
                                    // A reply whose message contains "already" is applied the same
                                    // way as a success, so the local liked state and count still
                                    // update.
                                    if (baseResponse.message != null && baseResponse.message.contains("already")) {
                                        post.isLiking = 1;
                                        post.likeCount++;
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
                                        dataChanged = true;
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
            thread.start();
        } catch (InternalError e) {
            // If the thread cannot be started, the flag is released and the list is redrawn.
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

    /**
     * Counterpart of likePost for removing a like. It uses the same guards and the same per-post
     * flag, and a reply whose message contains "not_like" is treated as a success.
     */
    private void unlikePost(final Post post) {
        final String nUid = AppPreferences.getInstance().getUid();

        if (nUid == null || nUid.length() <= 5) {
            return;
        }

        if (post == null) {
            return;
        }

        if (post.isProcessingLike) {
            return;
        }

        post.isProcessingLike = true;
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    UnlikeRequest request = new UnlikeRequest(nUid, post.pk);
                    Response response;

                    try {
                        response = request.run();
                        String jsonString = response.body().string();
                        post.isProcessingLike = false;
                        if (response.isSuccessful() && JsonUtils.isJSONValid(jsonString)) {
                            Gson gson = new Gson();
                            BaseResponse baseResponse = gson.fromJson(jsonString, BaseResponse.class);

                            if (baseResponse != null) {
                                if (baseResponse.sucess == 1) {
                                    post.isLiking = 0;
                                    post.likeCount--;
                                    // Clamped so the shown count never goes below zero: a count of
                                    // 0 becomes -1 and is reset to 0.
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
                                    dataChanged = true;
                                } else {
                                    if (baseResponse.message != null && baseResponse.message.contains("not_like")) {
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
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                        dataChanged = true;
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
            thread.start();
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

    private void showProgress(final boolean bShow) {
        // Posts to the UI thread so the workers in loadPosts can call this directly; a null
        // progress bar is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(bShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void openFriendProfile(int userPk) {
        ((App) getApplication()).sendEvent("InspirationDetailList", "friendProfile", null, null);
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        startActivityForResult(intent, 29);
    }

    private void openComments(int postPk, int userPk) {
        ((App) getApplication()).sendEvent("InspirationDetailList", "comment_list", null, null);
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("postPk", postPk);
        intent.putExtra("userPk", userPk);
        // The result returns to onActivityResult, which copies the new comment count into the
        // adapter.
        startActivityForResult(intent, CommentActivity.COMMENT_REQUEST);
    }

    private void openLikeList(int postPk) {
        ((App) getApplication()).sendEvent("InspirationDetailList", "like_list", null, null);
        Intent intent = new Intent(this, LikeActivity.class);
        intent.putExtra("postPk", postPk);
        startActivityForResult(intent, 28);
    }

    private void openRedrawing(int postPk) {
        ((App) getApplication()).sendEvent("InspirationDetailList", "redrawing", "" + postPk, null);
        final Intent intent = new Intent(this, PaintingActivity.class);
        intent.putExtra("postPk", postPk);
        // CLEAR_TOP with SINGLE_TOP reuses an existing painting screen in the task and clears the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The caller gets the pinned post with RESULT_OK only if something changed and a pinned
        // post exists; otherwise it gets RESULT_CANCELED with an empty intent. Changes to other
        // posts also set dataChanged, but only the pinned post is returned.
        Intent data = new Intent();
        if (dataChanged && post != null) {
            data.putExtra(POST, post);
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED, data);
        }
        // The result is set before super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

    private void setupPlaceholder() {

    }
}
