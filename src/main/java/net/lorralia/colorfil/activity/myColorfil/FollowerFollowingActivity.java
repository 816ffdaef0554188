/*
 * Shows the follower or following list of one user, chosen by the "type" extra, using a paged
 * RecyclerView. Each page is fetched on a worker thread and handed back to the UI thread. The
 * results go to FollowListAdapter, whose trailing progress row triggers the next load when
 * scrolled fully into view. page, loadGeneration and loadingPage together keep one load in flight
 * and throw away responses from before a reload. Follow and unfollow requests run on their own
 * threads, one at a time, guarded by requesting. On success they update the affected row and set
 * needRefresh. onBackPressed returns needRefresh to the caller, and a needRefresh result coming
 * back from a friend profile restarts the list from page 1.
 */
package net.lorralia.colorfil.activity.myColorfil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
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
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendListRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class FollowerFollowingActivity extends BaseActivity {
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    private LinearLayoutManager layoutManager;
    private FollowListAdapter adapter;

    public static final String TYPE = "type";
    public static final String USER_PK = "userPk";

    /**
     * Matched case-insensitively against "follower" and "following"; any other value or null gives
     * no title and no list loads.
     */
    private String type;
    /**
     * Stays 0 when the extra is missing, and the load methods only run for a positive value.
     */
    private int userPk;
    /**
     * One-based number of the next page to request. It advances only when a non-empty page from
     * the current generation arrives.
     */
    private int page = 1;
    /**
     * Advanced on every reload, so a page that arrives for an earlier load is dropped.
     */
    private int loadGeneration = 0;
    /**
     * True while a page request is in flight. Only read and written on the UI thread.
     */
    private boolean loadingPage = false;
    /**
     * Allows one follow or unfollow request at a time. It is set before the worker thread starts,
     * and the worker always clears it in finally.
     */
    private boolean requesting = false;
    /**
     * Set when a follow or unfollow succeeds here, or when a profile screen reports a change. It
     * is returned to the caller on back.
     */
    private boolean needRefresh = false;
    private SignInManager accountManager;

    /**
     * Request code used when opening FriendProfileActivity, so onActivityResult can recognise its
     * result.
     */
    public static final int FOLLOW_FOLLOWING_FIREND_REQUEST = 25;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The manager receives every result first, before this screen checks for its own request
        // code.
        if (accountManager != null) {
            accountManager.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == FOLLOW_FOLLOWING_FIREND_REQUEST) {
            // A profile screen that changed follow state sends needRefresh. The list then
            // restarts: page goes back to 1, and the generation bump makes in-flight responses get
            // dropped. loadingPage is cleared so the new first-page load is not blocked by the old
            // request. needRefresh is also set, so this screen's own caller refreshes too.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getBooleanExtra("needRefresh", false)) {
                    needRefresh = true;
                    page = 1;
                    loadGeneration++;
                    loadingPage = false;
                    if (adapter != null) {
                        adapter.clearAll();
                        loadInitialList();
                    }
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
        setContentView(R.layout.activity_follower_following);
        ButterKnife.bind(this);

        // Must run first, because screen tracking, the title and the initial load all read type
        // and userPk.
        readIntentExtras();
        trackScreen();
        setupActionBar();
        // Sets the adapter before the layout manager and scroll listener, so the scroll listener's
        // adapter lookups find it.
        setupAdapter();
        placeholderInit();
        setupLayoutManager();
        setupScrollListener();
        loadInitialList();
        ensureAccountManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try {
            if (accountManager != null) {
                accountManager.destoryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private void placeholderInit() {
    }

    /**
     * Only reads the extras. A missing intent leaves type null, which disables titles, tracking
     * and loading.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        if (intent != null) {
            type = intent.getStringExtra(TYPE);
            userPk = intent.getIntExtra(USER_PK, 0);
        }
    }

    private void trackScreen() {
        if (type != null) {
            if (type.equalsIgnoreCase("follower")) {
                sendGAScreen("FollowerActivity");
            } else if (type.equalsIgnoreCase("following")) {
                sendGAScreen("FollowingActivity");
            }
        }
    }

    private void ensureAccountManager() {
        if (accountManager == null) {
            accountManager = new SignInManager(this);
        }
    }

    /**
     * Builds the manager on demand, so checkSign always has an instance even if onCreate had not
     * created one yet.
     */
    private boolean checkSignIn() {
        ensureAccountManager();
        return accountManager.checkSign();
    }

    private void setupAdapter() {
        adapter = new FollowListAdapter(this);
        adapter.setOnItemListener(new FollowListAdapter.OnFollowListener() {
            @Override
            public void onFollow(FriendUser friend) {
                // Analytics and the request only happen after checkSign passes and the row holds a
                // friend.
                if (checkSignIn()) {
                    if (friend != null) {
                        if (type != null) {
                            if (type.equalsIgnoreCase("follower")) {
                                ((App) getApplication()).sendEvent( "FollowerActivity", "Follow", "null", null);
                            } else if (type.equalsIgnoreCase("following")) {
                                ((App) getApplication()).sendEvent( "FollowingActivity", "Follow", "null", null);
                            }
                        }
                        followUser(friend);
                    }
                }
            }

            @Override
            public void onUnFollow(FriendUser friend) {
                if (checkSignIn()) {
                    if (friend != null) {
                        if (type != null) {
                            if (type.equalsIgnoreCase("follower")) {
                                ((App) getApplication()).sendEvent( "FollowerActivity", "UnFollow", "null", null);
                            } else if (type.equalsIgnoreCase("following")) {
                                ((App) getApplication()).sendEvent( "FollowingActivity", "UnFollow", "null", null);
                            }
                        }
                        unfollowUser(friend);
                    }
                }
            }

            @Override
            public void onProfile(int userPk) {
                // Non-positive keys are ignored, so no profile screen opens for a row without a
                // valid user.
                if (userPk > 0) {
                    openProfile(userPk);
                }
            }

            @Override
            public void onLoadFinished() {
                // Called by the adapter once it has finished loading, which hides the progress
                // bar.
                setProgressVisible(false);
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    private void setupScrollListener() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // If a scroll event fires while a page is already loading, the load method's
                // loadingPage guard ignores it, so one request covers that page.
                int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                int lastIndex = recyclerView.getAdapter().getItemCount() - 1;

                // load the next page once the trailing progress item is fully visible
                if (lastVisibleItemPosition == lastIndex && adapter != null) {
                    if (adapter.isProgressbar(lastIndex) && type != null) {
                        if (type.equalsIgnoreCase("follower")) {
                            loadFollowerPage();
                        } else if (type.equalsIgnoreCase("following")) {
                            loadFollowingPage();
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts the first page for the current type; reloads after a refresh use it too.
     */
    private void loadInitialList() {
        if (type != null) {
            if (type.equalsIgnoreCase("follower")) {
                loadFollowerPage();
            } else if (type.equalsIgnoreCase("following")) {
                loadFollowingPage();
            }
        }
    }

    private void setupActionBar() {
        ViewGroup root = (ViewGroup) findViewById(R.id.action_bar_root);
        if (root != null) {
            LayoutInflater inflater = getLayoutInflater();
            View toolbar2Layout = inflater.inflate(R.layout.app_bar_layout, root, false);
            root.addView(toolbar2Layout, 0); //add to the beginning

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The title follows type. A non-null type that matches neither value gives an empty
            // title.
            if (type != null) {
                String title = "";
                if (type.equalsIgnoreCase("follower")) {
                    title = App.getContext().getResources().getString(R.string.activity_follower_following_title_follower);
                } else if (type.equalsIgnoreCase("following")) {
                    title = App.getContext().getResources().getString(R.string.activity_follower_following_title_following);
                }
                setTitle(title);
            }

            toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
            toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through onBackPressed rather than finish, so the toolbar back arrow
                    // also returns the needRefresh result.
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
     * Starts at most one request for the current page and captures page and generation on the UI
     * thread. If an empty page, a failed response or an exception arrives, page is not advanced
     * and the same page is asked for again on the next trigger.
     */
    private void loadFollowingPage() {
        if (userPk > 0 && !loadingPage) {
            loadingPage = true;
            // Example: a load starts with gen 0. A refresh then raises loadGeneration to 1. The
            // gen-0 rows are dropped, and its endPageLoad leaves loadingPage alone, because the
            // gen-1 load now owns that flag.
            final int gen = loadGeneration;
            final int requestPage = page;
            try {
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        // The signed-in user's id from preferences is sent as the viewer,
                        // alongside the listed user's userPk.
                        int user = AppPreferences.getInstance().getUser();

                        // Requests 20 entries per page.
                        FriendListRequest request = new FriendListRequest(userPk,
                                "following", user, requestPage, 20);

                        try {
                            Response response = request.run();

                            String json = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                final FriendListResponse friendListResponse = new Gson().fromJson(json,
                                        FriendListResponse.class);

                                if (friendListResponse.sucess == 1) {
                                    if (friendListResponse.friendArrayList !=null
                                            && friendListResponse.friendArrayList.size() > 0) {

                                        for (FriendUser friend : friendListResponse.friendArrayList) {
                                            // Converts each entry's userProfileImage through
                                            // FriendUser.getResoureForType before the list reaches
                                            // the adapter.
                                            friend.userProfileImage = FriendUser.getResoureForType(friend.userProfileImage);
                                        }
                                        // page advances on the UI thread just before the rows are
                                        // added, so the next scroll requests the following page.
                                        // For example, page 1 returning 20 entries makes the next
                                        // request page 2.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (gen != loadGeneration) {
                                                    return;
                                                }
                                                page++;
                                                if (adapter != null) {
                                                    adapter.setData(friendListResponse.total, friendListResponse.friendArrayList);
                                                }
                                            }
                                        });
                                    } else {
                                        // An empty list on the first page means the user has no
                                        // entries, so the spinner is hidden; on later pages it is
                                        // left as is.
                                        if (page == 1) {
                                            setProgressVisible(false);
                                        }
                                    }
                                } else {
                                    // A response with a sucess value other than 1 hides the
                                    // spinner, whatever the page.
                                    setProgressVisible(false);
                                }
                            } else if (requestPage == 1) {
                                // An HTTP failure or invalid JSON only hides the spinner on the
                                // first page.
                                setProgressVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requestPage == 1) {
                                setProgressVisible(false);
                            }
                        } finally {
                            // Runs on every outcome, including exceptions, so the next scroll can
                            // retry.
                            endPageLoad(gen);
                        }
                    }
                });
                t2.start();
            } catch (InternalError e) {
                e.printStackTrace();
                // If the thread could not be created, the flag is reset here, because no finally
                // block will run to reset it.
                loadingPage = false;
            }
        }
    }

    /** Lets the next page load start, unless a reload has begun since load gen started. */
    private void endPageLoad(final int gen) {
        // Posted to the UI thread, because loadingPage is only touched there.
        runOnUiThread(new Runnable() {
            public void run() {
                if (gen == loadGeneration) {
                    loadingPage = false;
                }
            }
        });
    }

    /**
     * Same flow as loadFollowingPage, but it requests "follower" entries.
     */
    private void loadFollowerPage() {
        if (userPk > 0 && !loadingPage) {
            loadingPage = true;
            final int gen = loadGeneration;
            final int requestPage = page;
            try {
                Thread t2 = new Thread(new Runnable() {
                    public void run() {
                        int user = AppPreferences.getInstance().getUser();

                        FriendListRequest request = new FriendListRequest(userPk,
                                "follower", user, requestPage, 20);

                        try {
                            Response response = request.run();

                            String json = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                final FriendListResponse friendListResponse = new Gson().fromJson(json,
                                        FriendListResponse.class);

                                if (friendListResponse.sucess == 1) {
                                    if (friendListResponse.friendArrayList !=null
                                            && friendListResponse.friendArrayList.size() > 0) {

                                        for (FriendUser friend : friendListResponse.friendArrayList) {
                                            friend.userProfileImage = FriendUser.getResoureForType(friend.userProfileImage);
                                        }

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (gen != loadGeneration) {
                                                    return;
                                                }
                                                page++;
                                                if (adapter != null) {
                                                    adapter.setData(friendListResponse.total, friendListResponse.friendArrayList);
                                                }
                                            }
                                        });
                                    } else {
                                        if (page == 1) {
                                            setProgressVisible(false);
                                        }
                                    }
                                } else {
                                    setProgressVisible(false);
                                }
                            } else if (requestPage == 1) {
                                setProgressVisible(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (requestPage == 1) {
                                setProgressVisible(false);
                            }
                        } finally {
                            endPageLoad(gen);
                        }
                    }
                });
                t2.start();
            } catch (InternalError e) {
                e.printStackTrace();
                loadingPage = false;
            }
        }
    }

    /**
     * Sends one follow request on a worker thread, but only when a uid is stored and no other
     * follow or unfollow request is running. A second tap during a request is ignored, not queued.
     */
    private void followUser(final FriendUser friend) {
        final String uid = AppPreferences.getInstance().getUid();

        // Requires a stored uid longer than five characters; otherwise nothing is sent.
        if (uid != null && uid.length() > 5) {

            if (!requesting) {
                requesting = true;
                try {
                    Thread t2 = new Thread(new Runnable() {
                        public void run() {
                            FriendFollowRequest request = new FriendFollowRequest(uid, friend.userPk);

                            try {
                                Response response = request.run();

                                String json = response.body().string();
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);

                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            // The friend object is changed before the row refresh,
                                            // so changeFriendItem sees isFollowing as 1.
                                            friend.isFollowing = 1;
                                            needRefresh = true;

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.changeFriendItem(friend);
                                                    }
                                                }
                                            });

                                        } else if (baseResponse.message != null
                                                && baseResponse.message.contains("Already")) {
                                            // A reply whose message contains "Already" is also
                                            // shown as following, but needRefresh stays unchanged
                                            // because nothing new happened on the server. Any
                                            // other failure leaves the row as it was.
                                            friend.isFollowing = 1;

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.changeFriendItem(friend);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Cleared on every outcome, so the next follow or unfollow tap can
                                // proceed.
                                requesting = false;
                            }
                        }
                    });
                    t2.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    requesting = false;
                }
            }
        }
    }

    /**
     * Mirrors followUser, but sends an unfollow request and sets isFollowing to 0.
     */
    private void unfollowUser(final FriendUser friend) {
        final String uid = AppPreferences.getInstance().getUid();

        if (uid != null && uid.length() > 5) {

            if (!requesting) {
                requesting = true;
                try {
                    Thread t2 = new Thread(new Runnable() {
                        public void run() {
                            FriendUnfollowRequest request = new FriendUnfollowRequest(uid, friend.userPk);

                            try {
                                Response response = request.run();

                                String json = response.body().string();
                                if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                                    BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);

                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            friend.isFollowing = 0;
                                            needRefresh = true;

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.changeFriendItem(friend);
                                                    }
                                                }
                                            });

                                        } else if (baseResponse.message != null
                                                && baseResponse.message.equalsIgnoreCase("not followed")) {
                                            // Unlike the substring check in followUser, this needs
                                            // the whole message to equal "not followed", ignoring
                                            // case.
                                            friend.isFollowing = 0;

                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    if (adapter != null) {
                                                        adapter.changeFriendItem(friend);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                requesting = false;
                            }
                        }
                    });
                    t2.start();
                } catch (InternalError e) {
                    e.printStackTrace();
                    requesting = false;
                }
            }
        }
    }

    /**
     * Posts to the UI thread, so worker threads can call it; the view is checked for null first.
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

    private void openProfile(int userPk) {
        if (type != null) {
            if (type.equalsIgnoreCase("follower")) {
                ((App) getApplication()).sendEvent("FollowerActivity", "friendProfile", "null", null);
            } else if (type.equalsIgnoreCase("following")) {
                ((App) getApplication()).sendEvent("FollowingActivity", "friendProfile", "null", null);
            }
        }
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        // The result comes back to onActivityResult under FOLLOW_FOLLOWING_FIREND_REQUEST, where a
        // needRefresh extra triggers a reload.
        startActivityForResult(intent, FOLLOW_FOLLOWING_FIREND_REQUEST);
    }

    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK. The caller tells a change from no change only by the
        // needRefresh extra, which is set before super finishes the activity.
        Intent data = new Intent();
        data.putExtra("needRefresh", needRefresh);
        setResult(RESULT_OK, data);

        super.onBackPressed();
    }
}
