/*
 * Screen for searching other users by a text query: it shows a preloaded list while the query is
 * empty and lets each row be followed, unfollowed or opened as a profile. Text from the toolbar's
 * SearchView reaches searchUsers, which runs the request on a new thread and posts results to
 * FollowerAdapter on the UI thread. A shared searchGeneration counter is bumped for every new
 * search and every cleared query, so late replies from older requests are dropped. Successful
 * follow changes set refreshNeeded, which onBackPressed hands back to the caller as the
 * "needRefresh" extra.
 */
package net.lorralia.colorfil.activity.search;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.api.SearchRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class SearchActivity extends BaseActivity {

    /**
     * Intent extra keys read by readIntent: POST_PK carries an int, and TOP_USER carries a
     * serializable list of FriendUser shown before any query is typed.
     */
    public static final String POST_PK = "postPk";
    public static final String TOP_USER = "topUser";
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.tv_result)
    TextView mTVresult;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    private int postPk;
    private SignInManager signManager;
    /**
     * Set after a successful follow or unfollow, or when a profile screen opened from here reports
     * a change. It is returned to the caller in onBackPressed.
     */
    private boolean refreshNeeded = false;
    private FollowerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private ArrayList<FriendUser> topUsers;
    /**
     * Shared between the UI thread and worker threads. unfollowUser will not start while it is
     * true, and both request workers clear it in their finally blocks.
     */
    private boolean followInProgress = false;
    /**
     * Created in onCreateOptionsMenu and used only to delay typed queries by 600 ms.
     */
    private Handler handler;
    /**
     * Query of the latest search whose reply was accepted. It is null after the box is cleared,
     * which keeps onActivityResult from running a search again.
     */
    private String lastQuery;
    /**
     * A worker captures its own value and discards its result if the counter has moved since it
     * started. volatile lets worker threads see increments made on the UI thread.
     */
    private volatile int searchGeneration = 0;

    private boolean unusedFlag = false;

    @Override
    protected void onActivityResult(final int requestCode, final int responseCode, final Intent data) {

        super.onActivityResult(requestCode, responseCode, data);
        if(signManager != null) {
            signManager.onActivityResult(requestCode, responseCode, data);
        }

        // 31 is the request code openProfile uses. When the profile screen reports a change, the
        // last accepted query is searched again so follow states are current. With no lastQuery
        // only the flag is set, and the top-user list stays as it is.
        if (requestCode == 31 && responseCode == RESULT_OK) {
            if(data != null) {
                if(data.getBooleanExtra("needRefresh", false)) {
                    refreshNeeded = true;
                    if(adapter != null) {
                        if(lastQuery != null) {
                            adapter.clearAll();
                            setResultVisible(false);
                            setProgressVisible(true);
                            searchUsers(lastQuery);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same fade pair is applied again in onPause when finishing, so entering and leaving
        // both fade.
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        // Order matters: readIntent fills topUsers and setupAdapter creates the adapter, and
        // showTopUsers needs both.
        readIntent();
        trackScreen();
        setupToolbar();
        setupAdapter();
        setupEmpty();
        setupLayoutManager();
        showTopUsers();
        ensureSignManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()) {
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        try{
            // Errors while dismissing the sign-in dialog are only logged, so super.onDestroy still
            // runs.
            if(signManager != null) signManager.destoryDialog();
        }catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    private void readIntent() {
        final Intent intent = getIntent();
        if(intent != null) {
            // Defaults to 0 when the extra is absent.
            postPk = intent.getIntExtra(POST_PK, 0);
            final Serializable serializable = intent.getSerializableExtra(TOP_USER);
            if(serializable != null) {
                // Unchecked cast: an extra of any other Serializable type would throw
                // ClassCastException here during onCreate.
                topUsers = (ArrayList<FriendUser>)serializable;
            }
        }
    }

    private void trackScreen(){
        sendGAScreen("SearchActivity");
    }

    private void ensureSignManager() {
        if(signManager == null) signManager = new SignInManager(this);
    }

    private boolean checkSignedIn() {
        ensureSignManager();
        // Creating the manager first means this never dereferences null, whatever the call order.
        return signManager.checkSign();
    }

    private void setupAdapter() {
        adapter = new FollowerAdapter(this);
        adapter.setOnItemListener(new FollowerAdapter.FollowListener() {
            @Override
            public void onFollow(FriendUser user) {
                // The request starts only for a signed-in user and a non-null row. The analytics
                // event is sent before the request starts.
                if(checkSignedIn()) {
                    if(user != null) {
                        App application = (App)getApplication();
                        application.sendEvent("SearchActivity", "Follow", "null" , null);
                        followUser(user);
                    }
                }
            }

            @Override
            public void onUnFollow(FriendUser user) {
                if(checkSignedIn()) {
                    if(user != null) {
                        App application = (App)getApplication();
                        application.sendEvent("SearchActivity", "UnFollow", "null" , null);
                        unfollowUser(user);
                    }
                }
            }

            @Override
            public void onProfile(int userPk) {
                // Keys of zero or below are ignored, so such rows cannot open a profile.
                if(userPk > 0) openProfile(userPk);
            }

            @Override
            public void onLoadFinished() {

            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    private void setupLayoutManager() {
        layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Removes the current user, matched by preferences.getUser(), from topUsers itself, so the
     * removal persists across later calls. A null or empty list does nothing, so a list cleared by
     * the caller stays empty. Every caller is on the UI thread, where runOnUiThread runs the
     * update at once.
     */
    private void showTopUsers() {
        if(topUsers != null && topUsers.size() > 0) {
            FriendUser findUser = null;
            AppPreferences preferences = AppPreferences.getInstance();
            for(FriendUser user : topUsers) {
                // No break, so findUser ends as the last match and only that one entry is removed.
                if(user.userPk == preferences.getUser()) findUser = user;
            }

            if(findUser != null) {
                topUsers.remove(findUser);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null) {
                        adapter.setData(topUsers);
                    }
                }
            });
        }
    }

    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button goes through onBackPressed, so the needRefresh result is set
                // just as with the hardware back key.
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            tintHomeIndicator(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    private void tintHomeIndicator(int color) {
        try {

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);

            // SRC_ATOP paints the color only over the arrow's opaque pixels, so its shape is kept.
            // A missing drawable is caught and ignored, leaving the earlier icon.
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);

        } catch (Resources.NotFoundException e) {
            e.fillInStackTrace();
        }
    }

    private void setupEmpty(){
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem item = menu.findItem(R.id.menu_search);
        final SearchView searchView = (SearchView) item.getActionView();

        View searchPlate = searchView.findViewById(R.id.search_plate);
        // search_plate is the support SearchView's text container; making it transparent removes
        // its default background.
        searchPlate.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));

        searchView.setQueryHint(App.getContext().getString(R.string.search_colorfiler));
        // The debounce handler exists only once the menu is built, which is also when the query
        // listener is attached.
        handler = new Handler();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submit starts a search at once. A debounced search still pending for the same
                // text will start another, and the generation counter lets only the later reply
                // reach the adapter. Returning false leaves SearchView's default submit handling
                // in place.
                if(query.length() > 0) {
                    if(adapter != null) adapter.clearAll();
                    setResultVisible(false);
                    setProgressVisible(true);
                    searchUsers(query);
                }else {
                    // Clearing bumps the generation so any reply still in flight is ignored, then
                    // restores the top users.
                    lastQuery = null;
                    searchGeneration++;
                    if(adapter != null) adapter.clearAll();
                    showTopUsers();
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                if(query.length() > 0) {
                    // Each keystroke cancels the pending search and schedules one 600 ms later.
                    // Typing "abc" quickly therefore sends one request for "abc" rather than
                    // three. Passing null removes every callback on this handler.
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(adapter != null) adapter.clearAll();
                            setResultVisible(false);
                            setProgressVisible(true);
                            searchUsers(query);
                        }
                    }, 600);
                }else {
                    handler.removeCallbacksAndMessages(null);
                    lastQuery = null;
                    searchGeneration++;
                    if(adapter != null) adapter.clearAll();
                    showTopUsers();
                }
                return true;
            }
        });
        // Integer.MAX_VALUE lets the view stretch across the toolbar, and
        // setIconifiedByDefault(false) keeps it expanded instead of collapsed to an icon.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();

        // Hides the magnifier inside the text field and drops its drawable.
        ImageView icon = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        icon.setVisibility(View.GONE);
        icon.setImageDrawable(null);
        return super.onCreateOptionsMenu(menu);
    }

    private void searchUsers(final String query) {
        // The number is taken on the calling UI thread before the worker starts, so a later search
        // always holds a higher number. Example: "a" takes 1 and "ab" takes 2. If the reply for
        // "a" arrives last, 1 != 2 and it is dropped, leaving the "ab" results.
        final int generation = ++searchGeneration;
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final String uid = AppPreferences.getInstance().getUid();
                    final SearchRequest request = new SearchRequest(uid, query, 0);
                    try {
                        final Response response = request.run();
                        final String json = response.body().string();
                        // This check runs after the body has been read, and only the current
                        // search records lastQuery.
                        if(generation != searchGeneration) return;
                        lastQuery = query;
                        if(response.isSuccessful()){
                            if(JsonUtils.isJSONValid(json)) {
                                final Gson gson = new Gson();
                                final FriendListResponse baseResponse = gson.fromJson(json, FriendListResponse.class);
                                // A sucess value of 1 means the server accepted the search; any
                                // other value only hides the progress row.
                                if(baseResponse.sucess == 1) {
                                    if(baseResponse.friendArrayList != null && baseResponse.friendArrayList.size() > 0) {
                                        FriendUser findUser = null;
                                        for(FriendUser user : baseResponse.friendArrayList) {
                                            // The profile image field is passed through
                                            // getResoureForType before display, and the signed-in
                                            // user is then dropped from the results.
                                            user.userProfileImage = FriendUser.getResoureForType( user.userProfileImage);
                                            if(user.userPk == AppPreferences.getInstance().getUser()) findUser = user;
                                        }

                                        if(findUser != null) {
                                            baseResponse.friendArrayList.remove(findUser);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The generation is checked again on the UI thread
                                                // because a newer search or a clear may have
                                                // happened between the worker's check and this
                                                // runnable.
                                                if(adapter != null && generation == searchGeneration) {
                                                    adapter.setData(baseResponse.friendArrayList);
                                                }
                                            }
                                        });
                                    }else {
                                        setProgressVisible(false);
                                        // A successful reply with no users shows the tv_result
                                        // message instead of rows.
                                        setResultVisible(true); //empty result message
                                    }
                                }else {
                                    setProgressVisible(false);
                                }
                            }else {
                                setProgressVisible(false);
                            }
                        }else {
                            setProgressVisible(false);
                        }
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        // Only the current search may hide the progress row, so a failing old
                        // request does not remove the spinner of a newer one.
                        if(generation == searchGeneration) setProgressVisible(false);
                    }
                }
            });
            thread.start();
        }catch (InternalError ex) {
            ex.printStackTrace();
        }
    }

    private void followUser(final FriendUser user) {
        final String uid = AppPreferences.getInstance().getUid();
        // Does nothing when the uid is null or has 5 characters or fewer. On success, or on a
        // failure whose message contains "Already", the row is marked following and the list
        // redrawn.
        if(uid != null && uid.length() > 5) {
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        followInProgress = true;
                        final FriendFollowRequest request = new FriendFollowRequest(uid, user.userPk);
                        try {
                            final Response response = request.run();
                            final String json = response.body().string();
                            if(response.isSuccessful()){
                                if(JsonUtils.isJSONValid(json)) {
                                    final Gson gson = new Gson();
                                    final BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            // The FriendUser passed from the adapter's callback is
                                            // changed in place, and notifyDataSetChanged redraws
                                            // every row.
                                            user.isFollowing = 1;
                                            refreshNeeded = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(adapter != null) adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }else {
                                            if(baseResponse.message != null) {
                                                final String msg = baseResponse.message;
                                                // Treated as already following: the row catches up
                                                // without setting refreshNeeded, since nothing
                                                // changed on the server.
                                                if(msg.contains("Already")) {
                                                    user.isFollowing = 1;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(adapter != null) adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }finally {
                            // The finally block clears the flag on every way out of the worker,
                            // including exceptions.
                            followInProgress = false;
                        }
                    }
                });
                thread.start();
            }catch (InternalError ex) {
                ex.printStackTrace();
                followInProgress = false;
            }
        }
    }

    private void unfollowUser(final FriendUser user) {
        final String uid = AppPreferences.getInstance().getUid();
        // The flag is set here on the UI thread, before the worker starts, so a second tap is
        // ignored until the first request ends.
        if(uid != null && uid.length() > 5 && !followInProgress) {
            followInProgress = true;
            try {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final FriendUnfollowRequest request = new FriendUnfollowRequest(uid, user.userPk);
                        try {
                            final Response response = request.run();
                            final String json = response.body().string();
                            if(response.isSuccessful()){
                                if(JsonUtils.isJSONValid(json)) {
                                    final Gson gson = new Gson();
                                    final BaseResponse baseResponse = gson.fromJson(json, BaseResponse.class);
                                    if (baseResponse != null) {
                                        if (baseResponse.sucess == 1) {
                                            user.isFollowing = 0;
                                            refreshNeeded = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(adapter != null) adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }else {
                                            if(baseResponse.message != null) {
                                                final String msg = baseResponse.message;
                                                // A failure reading "not followed" in any letter
                                                // case means the server already had no follow, so
                                                // the row is shown as unfollowed without setting
                                                // refreshNeeded.
                                                if(msg.equalsIgnoreCase("not followed")) {
                                                    user.isFollowing = 0;
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if(adapter != null) adapter.notifyDataSetChanged();
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }finally {
                            // Cleared on success, failure and exception alike, so unfollow is
                            // available again afterwards.
                            followInProgress = false;
                        }
                    }
                });
                thread.start();
            }catch (InternalError ex) {
                ex.printStackTrace();
                // The worker never ran, so its finally block will not clear the flag; it is
                // cleared here instead.
                followInProgress = false;
            }
        }
    }

    /**
     * Both visibility helpers can be called from worker threads, so they post to the UI thread.
     * Progress appears as an extra adapter row rather than through the bound mProgressBar.
     */
    private void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    if(visible) {
                        adapter.addProgressbar();
                    }else {
                        adapter.removeProgressbar();
                    }
                }
            }
        });
    }

    private void setResultVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mTVresult != null) {
                    mTVresult.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private void openProfile(final int userPk) {
        App application = (App)getApplication();
        // Request code 31 routes the profile screen's result back to onActivityResult.
        application.sendEvent("SearchActivity", "friendProfile", null , null);
        final Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        startActivityForResult(intent, 31);
    }

    @Override
    public void onBackPressed() {
        // Always RESULT_OK. needRefresh tells the caller whether any follow state changed here or
        // in a profile opened from here.
        final Intent intent = new Intent();
        intent.putExtra("needRefresh", refreshNeeded);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
