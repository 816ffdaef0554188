/*
 * Shows the users who liked one post and lets the viewer follow or unfollow each of them. onCreate
 * binds the views, reads the post key, installs the adapter and scroll listener, and then starts
 * the first page load. loadLikes runs LikeListRequest on a worker thread, parses the reply with
 * Gson and posts the list to the adapter on the UI thread. The scroll listener calls loadLikes
 * again whenever the trailing progress row comes fully into view. Follow and unfollow taps come
 * back from the adapter, pass the sign-in check and reach setFollowing, which posts the updated
 * row back through changeFriendItem.
 */
package net.lorralia.colorfil.activity.like;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.api.LikeListRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.http.FormPostRequest;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

/**
 * Lists, page by page, the users who liked the post given by the "postPk" extra, with follow and
 * unfollow on each row. On back it returns needRefresh, true after a follow or unfollow here.
 */
public class LikeActivity extends BaseActivity {

    /**
     * Extra key for the post's primary key. When the extra is missing, postPk stays 0 and
     * loadLikes never sends a request.
     */
    public static final String POST_PK = "postPk";

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;

    private LikeListAdapter adapter;
    private SignInManager signInHelper;
    private LinearLayoutManager layoutManager;

    private int postPk;
    /**
     * Next page to request. It starts at 1 and advances only after a successful, non-empty page.
     */
    private int page = 1;
    /**
     * Allows one follow or unfollow request at a time.
     */
    private boolean requesting = false;
    /**
     * Allows one page request at a time.
     */
    private volatile boolean loading = false;
    /**
     * Becomes true only when the server answers sucess == 1 to a follow or unfollow. An "Already"
     * or "not followed" answer updates the row but leaves this false. onBackPressed hands the
     * value back to the caller.
     */
    private boolean needRefresh = false;

    /**
     * Results are forwarded to SignInManager so that a sign-in flow it started can finish; they
     * are forwarded only once the helper exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like);

        // Binding must come before setupAdapter, because setupAdapter calls
        // mRecyclerView.setAdapter and would otherwise hit a null view.
        ButterKnife.bind(this);

        // Must run before loadLikes, which returns at once while postPk is still 0.
        loadPostPk();

        sendGAScreen("LikeActivity");

        setupToolbar();

        setupAdapter();

        // The scroll listener casts the layout manager to LinearLayoutManager, so replacing it
        // with another kind would throw ClassCastException on the first scroll.
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        setupScrollListener();

        loadLikes();

        // The helper is created here so that onActivityResult and onDestroy can use it;
        // checkSignIn also creates it lazily when it is still null.
        ensureSignInHelper();
    }

    @Override
    protected void onDestroy() {
        // Any exception from closing the dialog is caught, so super.onDestroy still runs.
        try {
            if (signInHelper != null) {
                signInHelper.destoryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void loadPostPk() {
        Intent intent = getIntent();
        // With a null intent the field keeps its default of 0.
        if (intent != null) {
            postPk = intent.getIntExtra(POST_PK, 0);
        }
    }

    private void ensureSignInHelper() {
        if (signInHelper == null) {
            signInHelper = new SignInManager(this);
        }
    }

    /**
     * When checkSign returns false, follow and unfollow are skipped.
     */
    private boolean checkSignIn() {
        ensureSignInHelper();
        return signInHelper.checkSign();
    }

    private void setupAdapter() {
        adapter = new LikeListAdapter(this);
        // Follow and unfollow ignore null users and do nothing when the user is not signed in.
        // onProfile ignores keys of 0 or less. onLoadFinished hides the spinner once the adapter
        // reports that loading is done.
        adapter.setOnItemListener(new LikeListAdapter.OnLikeItemListener() {
            @Override
            public void onFollow(FriendUser friendUser) {
                if (friendUser != null && checkSignIn()) {
                    ((App) getApplication()).sendEvent("LikeActivity", "Follow", "null", null);
                    setFollowing(friendUser, true);
                }
            }

            @Override
            public void onUnFollow(FriendUser friendUser) {
                if (friendUser != null && checkSignIn()) {
                    ((App) getApplication()).sendEvent("LikeActivity", "UnFollow", "null", null);
                    setFollowing(friendUser, false);
                }
            }

            @Override
            public void onProfile(int userPk) {
                if (userPk > 0) {
                    openFriendProfile(userPk);
                }
            }

            @Override
            public void onLoadFinished() {
                showProgress(false);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                // For example, if the adapter holds 21 items, numItems is 20. The next page loads
                // when position 20 is the last completely visible row and the adapter reports a
                // progress row at 20. Each scroll event repeats this call, and loadLikes drops the
                // extra calls while the loading flag is set.
                int numItems = recyclerView.getAdapter().getItemCount() - 1;
                // load the next page once the trailing progress item is fully visible
                if ((position == numItems) && adapter != null && adapter.isProgressbar(numItems)) {
                    loadLikes();
                }
            }
        });
    }

    private void setupToolbar() {
        ViewGroup actionBarLayout = findViewById(R.id.action_bar_root);

        // The app bar is inserted at index 0 of action_bar_root so that it sits above the content.
        // Without that root, no toolbar is installed, but the up flag below is still applied to
        // any support action bar that exists.
        if (actionBarLayout != null) {
            actionBarLayout.addView(getLayoutInflater().inflate(R.layout.app_bar_layout, actionBarLayout, false), 0);

            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            setTitle(App.getContext().getResources().getString(R.string.activity_like));
            mToolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));

            mToolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Fetches page `page` of the post's likers on a new thread. Profile image values are mapped
     * through FriendUser.getResoureForType before they reach the adapter.
     */
    private void loadLikes() {
        if (postPk <= 0 || loading) {
            return;
        }
        // The uid is read before the thread starts and is captured as final for the worker.
        final String uid = AppPreferences.getInstance().getUid();

        // The flag is set before the thread starts, so a scroll event arriving in between is
        // rejected. The finally block clears it whatever the outcome.
        loading = true;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LikeListRequest request = new LikeListRequest(uid, postPk, page);
                    try {
                        Response response = request.run();
                        String responseString = response.body().string();
                        // Bodies that are not valid JSON are skipped before Gson ever sees them.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                            final FriendListResponse listResponse = new Gson().fromJson(responseString, FriendListResponse.class);

                            if (listResponse.sucess == 1) {
                                if (listResponse.friendArrayList != null && listResponse.friendArrayList.size() > 0) {
                                    for (FriendUser friend : listResponse.friendArrayList) {
                                        friend.userProfileImage = FriendUser.getResoureForType(friend.userProfileImage);
                                    }

                                    // The page number advances before the UI update is posted, and
                                    // loading is cleared only afterwards in finally. The next call
                                    // therefore always asks for the following page.
                                    page++;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                // Each page's list is passed to the adapter together
                                                // with the server's total.
                                                adapter.setData(listResponse.total, listResponse.friendArrayList);
                                            }
                                        }
                                    });
                                } else {
                                    // An empty page after the first one leaves the spinner to the
                                    // adapter. An empty first page means no rows will ever arrive,
                                    // so the spinner is hidden here.
                                    if (page == 1) {
                                        showProgress(false);
                                    }
                                }
                            } else {
                                // A reply with sucess other than 1 hides the spinner whatever the
                                // page number.
                                showProgress(false);
                            }
                        } else if (page == 1) {
                            showProgress(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On pages after the first, a failure leaves the spinner and page as they
                        // were, so the next scroll retries the same page.
                        if (page == 1) {
                            showProgress(false);
                        }
                    } finally {
                        loading = false;
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            // If the thread cannot start, the flag is cleared so that a later scroll can try
            // again.
            loading = false;
        }
    }

    /**
     * Follows (follow true) or unfollows the friend. The server's "already following" and "not
     * followed" answers also set the state, without asking for a refresh.
     */
    private void setFollowing(final FriendUser friend, final boolean follow) {
        final String uid = AppPreferences.getInstance().getUid();

        // A uid of five characters or fewer means no request is sent.
        if (uid != null && uid.length() > 5 && !requesting) {
            // A tap that arrives while a request is running is dropped, not queued.
            requesting = true;
            try {
                new Thread(new Runnable() {
                    public void run() {
                        // Both request types are used through FormPostRequest, so the code that
                        // sends and parses them is shared.
                        FormPostRequest request = follow ? new FriendFollowRequest(uid, friend.userPk)
                                : new FriendUnfollowRequest(uid, friend.userPk);
                        try {
                            Response response = request.run();
                            String json = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                                if (baseResponse != null) {
                                    // For example, a follow reply with sucess 0 and a message
                                    // containing "Already" still sets isFollowing to 1. An
                                    // unfollow reply matches only a message equal to "not
                                    // followed", ignoring case.
                                    boolean unchanged = baseResponse.message != null && (follow
                                            ? baseResponse.message.contains("Already")
                                            : baseResponse.message.equalsIgnoreCase("not followed"));
                                    if (baseResponse.sucess == 1 || unchanged) {
                                        friend.isFollowing = follow ? 1 : 0;
                                        if (baseResponse.sucess == 1) {
                                            needRefresh = true;
                                        }
                                        // The row update is posted to the UI thread because this
                                        // code runs on the worker thread.
                                        changeFriendItem(friend);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Clearing the flag in finally means a failed request never blocks
                            // later taps.
                            requesting = false;
                        }
                    }
                }).start();
            } catch (InternalError e) {
                e.printStackTrace();
                requesting = false;
            }
        }
    }

    /**
     * Lets the worker thread hand an updated user to the adapter on the UI thread; it does nothing
     * once the adapter is null.
     */
    private void changeFriendItem(final FriendUser friend) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    adapter.changeFriendItem(friend);
                }
            }
        });
    }

    /**
     * Posts to the UI thread, so it can be called from the loading thread.
     */
    private void showProgress(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void openFriendProfile(int userPk) {
        ((App) getApplication()).sendEvent("LikeActivity", "friendProfile", null, null);
        // The profile screen receives the user through the "userPk" extra.
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, otherwise the
        // caller would not receive it.
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }
}
