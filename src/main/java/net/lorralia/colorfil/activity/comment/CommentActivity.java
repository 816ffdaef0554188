/*
 * Shows the comments of one post as a paged list and lets the signed-in user add, delete, report
 * and translate them, then reports back whether anything changed. Every network call runs on a
 * plain background thread that runs an OkHttp request, checks the body is JSON, parses it with
 * Gson and only touches views through runOnUiThread. The fields page, listLoading and canLoadMore
 * drive paging; loading blocks a second post while one is in flight; commentChanged decides the
 * result handed back on exit. onCreate must bind views and read the intent extras before the first
 * load, because loadComments does nothing while postPk is still 0.
 */
package net.lorralia.colorfil.activity.comment;

import android.app.Activity;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.api.CommentAddRequest;
import net.lorralia.colorfil.api.CommentDeleteRequest;
import net.lorralia.colorfil.api.CommentListRequest;
import net.lorralia.colorfil.api.TranslateRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.CommentListResponse;
import net.lorralia.colorfil.model.IdResponse;
import net.lorralia.colorfil.model.Translation;
import net.lorralia.colorfil.model.TranslationResponse;
import net.lorralia.colorfil.util.CustomEditText;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.ReportDialogHelper;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.date.DateTimeUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.translate.TranslateManager;

import okhttp3.Response;

public class CommentActivity extends BaseActivity {
    /**
     * Extra keys for callers; readIntentExtras and onBackPressed use the same literal strings, so
     * these and those literals must stay equal.
     */
    public static final String POST_PK = "postPk";
    public static final String POST_USER_PK = "userPk";
    public static final String COMMENT_COUNT = "commentCount";

    public static final int COMMENT_REQUEST = 31;

    private SignInManager signHelper;
    private ReportDialogHelper reportHelper;

    /**
     * Both stay 0 when the extra is absent, and a 0 here silently disables loading (postPk) or
     * posting (either one).
     */
    private int postPk = 0;
    private int userPk = 0;

    private CommentAdapter commentAdapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from worker threads after a successful add or delete and read in onBackPressed to choose
     * between RESULT_OK and RESULT_CANCELED.
     */
    private boolean commentChanged = false;

    /**
     * Next page number to request; it is incremented only after a non-empty page arrives, so an
     * empty or failed response asks for the same page again next time.
     */
    private int page = 1;
    /**
     * Guards postComment against a second submission while one request is still running; reset in
     * its finally block.
     */
    private boolean loading = false;
    /**
     * Volatile because it is set on the UI thread and cleared in a worker thread's finally block,
     * and the scroll listener reads it to skip overlapping page loads.
     */
    private volatile boolean listLoading = false;
    /**
     * Stays false until the first page has been shown and scrolled, so the scroll events caused by
     * filling the list cannot trigger an early second load.
     */
    private boolean canLoadMore = false;
    private boolean keyboardShown = false;

    @BindView(R.id.recycler_view_list) RecyclerView mRecyclerView;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    @BindView(R.id.view_hide_input) View mHideInputView;
    @BindView(R.id.et_comment) CustomEditText mETcomment;
    @BindView(R.id.rl_root) RelativeLayout mRLroot;
    @BindView(R.id.iv_purchase) ImageView mIVmainPurchase;

    /**
     * Every result is forwarded to the sign-in manager when it exists, after the base class has
     * seen it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signHelper != null) {
            signHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The order matters: extras must be read before loadFirstPage, the adapter must exist before
     * the layout manager and scroll listener, and the list is hidden before loading so the first
     * page can be positioned before it becomes visible.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        ButterKnife.bind(this);
        readIntentExtras();
        trackScreen();
        setupToolbar();
        setupAdapter();
        hideCommentList();
        setupLayoutManager();
        setupScrollListener();
        loadFirstPage();
        initSignHelper();
        setupInputListeners();
        initReportHelper();
    }

    /**
     * Pushes the inherited bIsActive flag to the report helper after the super call, so the helper
     * knows whether the screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (reportHelper != null) {
            reportHelper.setIsActive(bIsActive);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reportHelper != null) {
            reportHelper.setIsActive(bIsActive);
        }
    }

    /**
     * Helper dialogs are torn down before super.onDestroy; any exception is only printed so the
     * base teardown still runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if (signHelper != null) {
                signHelper.destoryDialog();
            }
            if (reportHelper != null) {
                reportHelper.destoryDialog();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    // PRIVATE
    private void readIntentExtras() {
        // A missing intent or missing extra leaves both keys at 0.
        Intent intent = getIntent();
        if (intent != null ) {
            postPk = intent.getIntExtra("postPk", 0);
            userPk = intent.getIntExtra("userPk", 0);
        }
    }

    private void trackScreen() {
        sendGAScreen("CommentActivity");
    }

    /**
     * Lazy so ensureSignedIn can be called from adapter callbacks even if onCreate has not reached
     * this step yet.
     */
    private void initSignHelper() {
        if (signHelper == null) {
            signHelper = new SignInManager(this);
        }
    }

    private void initReportHelper() {
        reportHelper = new ReportDialogHelper(this);
    }

    /**
     * Returns the sign-in manager's verdict; every action that writes or translates goes through
     * this first.
     */
    private boolean ensureSignedIn() {
        initSignHelper();
        return signHelper.checkSign();
    }

    /**
     * The adapter reports user actions through this listener, and each action that needs an
     * account is gated by ensureSignedIn.
     */
    private void setupAdapter() {
        commentAdapter = new CommentAdapter(this);
        commentAdapter.setOnItemListener(new CommentAdapter.OnItemListener() {
            @Override
            public void onLoadFinished() {
                setProgressVisible(false);
                // page is 2 only right after the first page was loaded, so this branch runs once:
                // after a short delay it scrolls to the newest end, enables paging and reveals the
                // list that was hidden in onCreate.
                if (page == 2) {
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerView != null) {
                                mRecyclerView.scrollToPosition(0);
                                canLoadMore = true;
                                setListVisible(true);
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onReport(Comment comment) {
                // The report helper is given the comment and a report type before its dialog
                // opens; a null comment is ignored.
                if (ensureSignedIn()) {
                    if (reportHelper != null && comment != null) {
                        reportHelper.setComment(comment);
                        reportHelper.setReportType(2);
                        reportHelper.showReportDialog();
                    }
                }
            }

            @Override
            public void onDelete(Comment comment) {
                // Deletion always goes through the confirmation dialog; nothing is sent until the
                // user accepts it.
                if (ensureSignedIn()) {
                    if (comment != null) {
                        confirmDelete(comment);
                    }
                }
            }

            @Override
            public void onProfile(int userPk) {
                // Non-positive user keys are ignored, so no profile screen opens for them.
                if (userPk > 0) {
                    openFriendProfile(userPk);
                }
            }

            @Override
            public void onHideInput() {
                hideKeyboard();
            }

            @Override
            public void onTranslate(Comment comment, int position) {
                // Comments without text are skipped, because requestTranslation trims
                // comment.content and would fail on null.
                if (ensureSignedIn()) {
                    if (comment != null && comment.content != null) {
                        toggleTranslation(comment, position);
                    }
                }
            }
        });

        mRecyclerView.setAdapter(commentAdapter);
    }

    private void hideCommentList() {
        setListVisible(false);
    }

    /**
     * With reverse layout and stack-from-end, adapter position 0 is drawn at the bottom, which is
     * why the code scrolls to position 0 to show the latest rows.
     */
    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        // A zero change duration makes notifyItemChanged, used by the translation toggle, swap the
        // row at once without the default change animation.
        animator.setChangeDuration(0);
    }

    /**
     * Because the layout is reversed, the highest adapter position sits at the top, so this fires
     * as the user scrolls toward the top of the list.
     */
    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only a fully visible last row counts; a half-visible progress row does not start
                // a load.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int totalItemCount = recyclerView.getAdapter().getItemCount() - 1;

                // Loads only when paging is enabled, the user has reached the last row and that
                // row is the adapter's progress row; for example with 21 items, position 20 must
                // be fully visible and be the progress row.
                if (canLoadMore && lastVisibleItem == totalItemCount && commentAdapter != null && commentAdapter.isProgressbar(totalItemCount)) {
                    loadComments();
                }
            }
        });
    }

    private void loadFirstPage() {
        loadComments();
    }

    /**
     * Inserts the shared app bar layout at index 0 of the action bar root so it sits above the
     * content, then makes it the support action bar.
     */
    private void setupToolbar() {
        ViewGroup actionBarRoot = findViewById(R.id.action_bar_root);
        if (actionBarRoot != null) {
            View  customActionBarView = getLayoutInflater().inflate(R.layout.app_bar_layout, actionBarRoot, false);
            actionBarRoot.addView(customActionBarView, 0);

            final Toolbar mToolBar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolBar);
            setTitle(App.getContext().getResources().getString(R.string.activity_comment));

            mToolBar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            mToolBar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));

            // Routing the back arrow through onBackPressed makes it set the same activity result
            // as the hardware back key.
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

    /**
     * The layout listener treats the screen as having a keyboard when the root view is more than
     * 200 dp taller than this layout; for example a 2000 px window over an 1100 px layout gives
     * 900 px, above the 200 dp threshold on common densities.
     */
    private void setupInputListeners() {
        if (mRLroot != null) {
            mRLroot.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            int heightDiff = mRLroot.getRootView().getHeight() - mRLroot.getHeight();
                            int contentViewTop = (int) DisplayUtils.pixelFromDP(200);
                            if (heightDiff > contentViewTop) {
                                keyboardShown = true;
                            } else {
                                keyboardShown = false;
                            }
                        }
                    });
        }

        if (mETcomment != null) {
            mETcomment.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(final Editable text) {
                }
            });

            mETcomment.setOnBackKeyboardListener(new CustomEditText.OnBackKeyboardListener() {
                @Override
                public void onBackSoftKeyboard() {

                }
            });
        }
    }

    /**
     * Fetches page number page for postPk on a background thread; the call returns immediately if
     * postPk is not positive or a load is already running.
     */
    private void loadComments() {
        if (postPk > 0 && !listLoading) {
            listLoading = true;
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The uid may be null or empty here; the request is still sent with it.
                        String uid = AppPreferences.getInstance().getUid();
                        CommentListRequest request = new CommentListRequest(uid, postPk, page);
                        try {
                            Response response = request.run();
                            String responseString = response.body().string();
                            if (response.isSuccessful()) {
                                if (JsonUtils.isJSONValid(responseString)) {
                                    final CommentListResponse listResponse = new Gson().fromJson(responseString, CommentListResponse.class);
                                    if (listResponse.sucess == 1) {
                                        if (listResponse.commentArrayList != null && listResponse.commentArrayList.size() > 0) {
                                            // Each comment is prepared for display before it
                                            // reaches the adapter: its profile image value is
                                            // mapped through Comment and its styled text is built
                                            // up front.
                                            for (Comment comment: listResponse.commentArrayList) {
                                                comment.userProfileImage = Comment.getProfileResoureForType(comment.userProfileImage);

                                                // Hidden profiles show the literal "NickName" and
                                                // hidden comments show empty text; the same rule is
                                                // repeated wherever spContent is rebuilt.
                                                String nick =  comment.isProfileVisible == 1 ? comment.userNick : "NickName";
                                                String contents =  comment.isVisible == 1 ? comment.content : "";

                                                comment.spContent = buildCommentText(nick, contents);
                                            }

                                            // Incremented on the worker thread before setData is
                                            // posted, so onLoadFinished sees 2 after the first
                                            // successful page.
                                            page ++;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (commentAdapter != null) {
                                                        commentAdapter.setData(listResponse.total, listResponse.commentArrayList);
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            // An empty first page means the post has no comments:
                                            // the spinner goes away, the list and the
                                            // tap-to-dismiss overlay are shown and the keyboard
                                            // opens for writing the first comment.
                                            if (page == 1) {
                                                setProgressVisible(false);
                                                setListVisible(true);
                                                setHideInputVisible(true);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showKeyboard();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    else {
                                        // Every failure path hides the spinner and shows the list,
                                        // so the screen never stays on the loading state.
                                        setProgressVisible(false);
                                        setListVisible(true);
                                    }
                                }
                                else {
                                    setProgressVisible(false);
                                    setListVisible(true);
                                }
                            }
                            else {
                                setProgressVisible(false);
                                setListVisible(true);
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            setProgressVisible(false);
                            setListVisible(true);
                        }
                        finally {
                            // Cleared in finally so that any outcome, including an exception,
                            // allows the next load.
                            listLoading = false;
                        }
                    }
                }).start();
            }
            catch (InternalError err) {
                // If the thread cannot be started the flag is reset here, since the finally block
                // above never runs.
                err.printStackTrace();
                listLoading = false;
            }
        }
    }

    /**
     * Sends a new comment only when a uid longer than 5 characters exists and both the post and
     * its owner are known; otherwise the tap does nothing.
     */
    private void postComment(final String text) {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5 && postPk > 0 && userPk > 0) {
            if (!loading) {
                loading = true;
                try {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CommentAddRequest request = new CommentAddRequest(uid, postPk, userPk, text, null);
                            try {
                                Response response = request.run();
                                String responseString = response.body().string();
                                if (response.isSuccessful()) {
                                    if (JsonUtils.isJSONValid(responseString)) {
                                        final IdResponse successResponse = new Gson().fromJson(responseString, IdResponse.class);
                                        // On success the input is cleared and a locally built
                                        // comment carrying the server's new pk is added, so the
                                        // list updates without reloading.
                                        if (successResponse != null && successResponse.sucess == 1) {
                                            commentChanged = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (commentAdapter != null) {
                                                        mETcomment.setText("");
                                                        commentAdapter.addComment(buildComment(text, successResponse.pk));
                                                        // Scrolling waits 200 ms so the insertion has been
                                                        // laid out before jumping to position 0, the bottom
                                                        // of the reversed list.
                                                        mRecyclerView.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mRecyclerView != null) {
                                                                    mRecyclerView.scrollToPosition(0);
                                                                }
                                                            }
                                                        }, 200);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            finally {
                                // Reset on any outcome so the user can post again; on failure the
                                // typed text is left in the input.
                                loading = false;
                            }
                        }
                    }).start();
                }
                catch (InternalError err) {
                    err.printStackTrace();
                    loading = false;
                }
            }
        }
    }

    /**
     * The analytics event is sent before the uid check, so it is counted even when no request is
     * made.
     */
    private void deleteComment(final Comment comment) {
        ((App) getApplication()).sendEvent("Comment", "delete", null, null);

        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CommentDeleteRequest request = new CommentDeleteRequest(uid, comment.pk, postPk);
                        try {
                            Response response = request.run();
                            String responseString = response.body().string();
                            if (response.isSuccessful()) {
                                if (JsonUtils.isJSONValid(responseString)) {
                                    final BaseResponse  baseResponse = new Gson().fromJson(responseString, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            // Only a confirmed deletion marks the comment count as
                                            // changed; the already-deleted case below removes the
                                            // row without setting commentChanged.
                                            commentChanged = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (commentAdapter != null) {
                                                        commentAdapter.deleteComment(comment);
                                                    }
                                                }
                                            });
                                        } else if (baseResponse.message != null && baseResponse.message.contains("Not_exist")) { //이미 삭제되어 댓글이 존재하지 않는 경우, 어댑터에서 삭제하도록 지원한다.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (commentAdapter != null) {
                                                        commentAdapter.deleteComment(comment);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
            catch (InternalError err) {
                err.printStackTrace();
            }
        }
    }

    /**
     * Builds the row for a just-posted comment from the locally stored profile instead of the
     * server, using the current date and the pk returned by the add request.
     */
    private Comment buildComment(String text, int pk) {
        Comment comment = new Comment();
        comment.createDate = DateTimeUtils.getCurrentDate();
        comment.userNick = AppPreferences.getInstance().getNick();
        comment.userProfileImage = AppPreferences.getInstance().getProfileImage();
        // The raw stored nick is used here, with no profile-visibility check.
        comment.spContent = buildCommentText(comment.userNick, text);
        comment.pk = pk;
        comment.userPk = AppPreferences.getInstance().getUser();

        return comment;
    }

    /**
     * transType is a small state machine: 0 shows the original, 1 means a request is in flight, 2
     * shows the translation. Tapping at 0 with no cached text goes to 1 and requests; at 0 with a
     * cached translation it goes straight to 2; at 2 it returns to 0; at 1 taps are ignored.
     */
    private void toggleTranslation(final Comment comment, final int position) {
        if (comment == null) {
            return;
        }

        if (comment.transType == 0) {
            if (comment.translateContent == null) {
                if (commentAdapter != null) {
                    // Setting 1 before the request and redrawing the row lets the adapter show the
                    // pending state and blocks repeated requests from further taps.
                    comment.transType = 1;
                    commentAdapter.notifyItemChanged(position);

                    ((App) getApplication()).sendEvent("Comment", "translate", null, null);

                    requestTranslation(comment, position);
                }
            }
            else {
                if (commentAdapter != null) {
                    comment.transType = 2;
                    // Reuses the cached translation, so toggling back and forth after the first
                    // success makes no further network calls.
                    comment.spContent = buildCommentText(comment.isProfileVisible == 1 ? comment.userNick : "NickName", comment.translateContent);
                    commentAdapter.notifyItemChanged(position);
                }
            }
        }
        else if (comment.transType == 1) {
            // translation request in progress
        }
        else if (comment.transType == 2) {
            if (commentAdapter != null) {
                comment.transType = 0;
                comment.spContent = buildCommentText(comment.isProfileVisible == 1 ? comment.userNick : "NickName", comment.content);
                commentAdapter.notifyItemChanged(position);

                ((App) getApplication()).sendEvent("Comment", "orignal", null, null);
            }
        }
    }

    /**
     * Sends the trimmed comment text with the device language and the stored API key, and uses
     * only the first returned translation.
     */
    private void requestTranslation(final Comment comment, final int position) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    TranslateRequest request = new TranslateRequest(comment.content.trim(), LocaleUtil.getLanguage(), TranslateManager.getInstance().getAPIKey());
                    try {
                        Response response = request.run();
                        String responseString = response.body().string();
                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(responseString)) {
                                TranslationResponse translationResponse = new Gson().fromJson(responseString, TranslationResponse.class);
                                if (translationResponse != null && translationResponse.data != null && translationResponse.data.translations != null) {
                                    if (translationResponse.data.translations.size() > 0) {
                                        Translation translation = translationResponse.data.translations.get(0);
                                        if (translation != null && translation.translatedText != null) {
                                            final String translatedText = translation.translatedText;
                                            // The comment state and the row are updated on the UI
                                            // thread; position is the one captured at tap time, so
                                            // it refers to that row as it was then.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (commentAdapter != null) {
                                                        comment.transType = 2;
                                                        comment.translateContent = translatedText;
                                                        comment.spContent = buildCommentText(comment.isProfileVisible == 1 ? comment.userNick : "NickName", comment.translateContent);
                                                        commentAdapter.notifyItemChanged(position);
                                                    }
                                                }
                                            });
                                        }
                                        else {
                                            // Every failure falls back through revertTranslation,
                                            // which puts the comment back to state 0 so the user
                                            // can try again.
                                            revertTranslation(comment, position);
                                        }
                                    }
                                    else {
                                        revertTranslation(comment, position);
                                    }
                                }
                                else {
                                    revertTranslation(comment, position);
                                }
                            }
                            else {
                                revertTranslation(comment, position);
                            }
                        }
                        else {
                            revertTranslation(comment, position);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // The exception goes to Crashlytics only when Fabric has been initialized,
                        // since the log call needs it.
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(ex);
                        }
                        revertTranslation(comment, position);
                    }
                }
            }).start();
        }
        catch (InternalError err) {
            err.printStackTrace();
        }
    }

    /**
     * Resets only transType; spContent was never changed for a failed request, so the row redraws
     * with the original text.
     */
    private void revertTranslation(final Comment comment, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                comment.transType = 0;
                commentAdapter.notifyItemChanged(position);
            }
        });
    }

    private SpannableStringBuilder buildCommentText(String name, String text) {
        // The leading left-to-right mark keeps the nick in left-to-right order when the comment
        // text is right-to-left; a null name yields just the mark.
        String nick = "\u200E" + ((name == null) ? "" : name);

        SpannableStringBuilder builder = new SpannableStringBuilder(nick);
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if (mETcomment != null) {
                    String commentName = " @" + nick;
                    int start = mETcomment.getText().length();
                    if (start < 0) start = 0;
                    int end = start + commentName.length();
                    mETcomment.getText().append(commentName);
                    mETcomment.getText().setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default link underline while keeping the click behaviour.
                ds.setUnderlineText(false);
            }
        };
        // Exclusive-exclusive bounds keep both spans from growing over the space and text appended
        // next.
        builder.setSpan(clickableSpan, 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(" ");

        builder.append(text);

        return builder;
    }

    /**
     * All three visibility helpers post to the UI thread, so the worker threads in the load code
     * can call them directly.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void setListVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    mRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void setHideInputVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHideInputView != null) {
                    mHideInputView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Uses the input field's window token; it is posted to the UI thread so adapter callbacks can
     * call it from anywhere.
     */
    private void hideKeyboard() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mETcomment != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mETcomment.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Focus is requested first and the keyboard is asked for 200 ms later, after the view has had
     * time to take focus.
     */
    private void showKeyboard() {
        if (mETcomment != null) {
            mETcomment.requestFocus();
            mETcomment.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mETcomment, 0);
                }
            }, 200);
        }
    }

    /**
     * The dialog is created on the UI thread, and a BadTokenException from show, raised when the
     * window is no longer valid, is caught so it cannot crash the screen.
     */
    private void confirmDelete(final Comment comment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(CommentActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.activity_comment_delete_warning))
                        .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The network delete starts only after the positive button, and
                                // the dialog is dismissed first.
                                deleteComment(comment);
                            }
                        })
                        .create();
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The user key is passed under the same "userPk" key this screen reads for its own extras.
     */
    private void openFriendProfile(int userPk) {
        ((App) getApplication()).sendEvent("Comment", "friendProfile", null, null);

        final Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);

        startActivity(intent);
    }

    // CALLBACKS
    @OnClick(R.id.view_hide_input)
    void goHideInput() {
        // Tapping the overlay shown for an empty comment list closes the keyboard.
        hideKeyboard();
    }

    /**
     * The analytics event is sent on every tap, before the sign-in check and the empty-text check.
     */
    @OnClick(R.id.iv_comment_input)
    void goCommentAdd() {
        ((App) getApplication()).sendEvent("Comment", "add", null, null);

        if (mETcomment != null) {
            if (ensureSignedIn()) {
                // Text is trimmed, so input made only of whitespace is never sent.
                String text = mETcomment.getText().toString().trim();
                if (text.length() > 0) {
                    hideKeyboard();
                    postComment(text);
                }
            }
        }
    }

    /**
     * When any add or delete succeeded, the caller gets RESULT_OK with the post key and the
     * adapter's local item count; otherwise RESULT_CANCELED with an empty intent. The result must
     * be set before super.onBackPressed finishes the activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        if (commentChanged) {
            intent.putExtra("postPk", postPk);
            if (commentAdapter != null) {
                intent.putExtra("commentCount", commentAdapter.getItemSizeAddLocal());
            }
            setResult(Activity.RESULT_OK, intent);
        }
        else {
            setResult(Activity.RESULT_CANCELED, intent);
        }

        super.onBackPressed();
    }
}
