/*
 * Shows the signed-in user's notifications and pages through them from the server. onCreate binds
 * the views, wires a NotiAdapter and a scroll listener, then requests the first page. Each request
 * runs on a background thread: it parses the JSON into Notification2 items, precomputes their
 * image URLs and bolded text, and hands them to the adapter on the UI thread. The fields page,
 * loading and generation are shared between the scroll listener, onNewIntent and the request
 * callbacks, and they change only on the UI thread. Tapping a row opens a friend profile or a post
 * detail screen.
 */
package net.lorralia.colorfil.activity.noti;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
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
import net.lorralia.colorfil.api.NotificationListRequest;
import net.lorralia.colorfil.activity.inspiration.InspirationDetailOneActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.model.Notification2;
import net.lorralia.colorfil.model.NotificationListResponse;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.badge.BadgeController;
import net.lorralia.colorfil.util.notification.NotificationHelper;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class NotiActivity extends BaseActivity {

    /**
     * Intent extra key read by loadPostPk; a missing extra leaves postPk at 0.
     */
    public static final String POST_PK = "postPk";


    private NotiAdapter adapter;

    /**
     * Created by ensureSignInHelper at the end of onCreate, so onActivityResult and onDestroy
     * check it for null before use.
     */
    private SignInManager signInHelper;
    private LinearLayoutManager layoutManager;

    private int postPk;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.recycler_view_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;


    private boolean needRefresh = false;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti);

        // Must run before the setup calls below, since setupAdapter, setupLayoutManager and
        // setupScrollListener all use mRecyclerView, which is null until bound.
        ButterKnife.bind(this);

        loadPostPk();

        trackScreen();

        setupToolbar();

        initEmptyState();

        // The adapter exists before the first request is sent, so the UI-thread callback that
        // calls setData has a target.
        setupAdapter();

        setupLayoutManager();

        setupScrollListener();

        refreshNotis();

        ensureSignInHelper();

        clearBadges();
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
        // Exceptions from dismissing the sign-in dialog are printed and swallowed, so
        // super.onDestroy still runs.
        try {
            if (signInHelper != null) {
                signInHelper.destoryDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        clearBadges();

        page = 1;
        generation++;
        loading = false;

        // Reloads only when onCreate has already built the adapter; otherwise only the paging
        // fields are reset.
        if (adapter != null) {
            adapter.clearAll();
            refreshNotis();
        }
    }

    private void loadPostPk() {
        Intent intent = getIntent();
        if (intent != null) {
            postPk = intent.getIntExtra(POST_PK, 0);
        }
    }


    private void trackScreen() {
        sendGAScreen("NotiActivity");
    }

    private void ensureSignInHelper() {
        if (signInHelper == null) {
            signInHelper = new SignInManager(this);
        }
    }

    /**
     * Clears both stored badge flags, the badge controller and the posted system notifications. It
     * runs on create and on every new intent.
     */
    private void clearBadges() {
        AppPreferences.getInstance().setActivityBadge(false);
        AppPreferences.getInstance().setBottomBadge(false);
        BadgeController.getInstance().removeBadge();
        NotificationHelper helper = new NotificationHelper(App.getContext());
        helper.clearNoti();
    }

    private void setupAdapter() {
        adapter = new NotiAdapter(this);
        adapter.setOnItemListener(new NotiAdapter.OnNotiItemListener() {

            @Override
            public void onLoadFinished() {
                // The adapter calls this only after it has appended a non-empty page.
                showProgress(false);
            }

            @Override
            public void onProfile(int userPk) {
                // Non-positive keys are ignored, so items without a valid user or post key open
                // nothing.
                if (userPk > 0) {
                    openFriendProfile(userPk);
                }
            }

            @Override
            public void onPost(int postPk) {
                if (postPk > 0) {
                    openPostDetail(postPk);
                }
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

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int position = layoutManager.findLastCompletelyVisibleItemPosition();
                // numItems is the index of the last row; for example, 16 rows give 15. While the
                // marker stays visible, every scroll event calls loadNotis again, and its loading
                // flag turns the repeats away.
                int numItems = recyclerView.getAdapter().getItemCount() - 1;
                // load the next page once the trailing progress item is fully visible
                if ((position == numItems) && adapter != null && adapter.isProgressbar(numItems)) {
                    loadNotis();
                }
            }
        });
    }

    private void initEmptyState() {
    }


    private void refreshNotis() {
        loadNotis();
    }

    private void setupToolbar() {
        ViewGroup actionBarLayout = findViewById(R.id.action_bar_root);

        if (actionBarLayout != null) {
            // The app bar layout is added as the first child of action_bar_root, and the toolbar
            // lookup below depends on it having been inserted.
            actionBarLayout.addView(getLayoutInflater().inflate(R.layout.app_bar_layout, actionBarLayout, false), 0);

            Toolbar mToolbar = findViewById(R.id.toolbar);
            setSupportActionBar(mToolbar);
            setTitle(App.getContext().getResources().getString(R.string.activity_noti));
            mToolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));

            mToolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        // Runs even when the container was not found; if no support action bar exists then,
        // nothing is changed.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // 업버튼 active
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Next page to request. It starts at 1, advances only after a non-empty page is applied, and
     * resets to 1 in onNewIntent.
     */
    private int page = 1;

    /**
     * True while a page request is in flight. Read and written on the UI thread only.
     */
    private boolean loading = false;

    /**
     * Bumped when the list restarts, so results of older requests are dropped. UI thread only.
     */
    private int generation = 0;

    private void loadNotis() {
        String uid = AppPreferences.getInstance().getUid();
        // Without a stored uid longer than five characters, no request is made and loading is left
        // untouched, so a later scroll can try again.
        if (uid == null || uid.length() <= 5) {
            return;
        }

        if (loading) {
            return;
        }
        // Set before the thread starts, so a second call from the scroll listener returns early;
        // the finally block clears it again.
        loading = true;
        // Page and generation are captured now, so the thread and its UI callbacks compare against
        // this request's values rather than whatever the fields hold later.
        final int requestPage = page;
        final int requestGeneration = generation;

        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    NotificationListRequest request = new NotificationListRequest(uid, requestPage);
                    try {
                        Response response = request.run();
                        String responseString = response.body().string();
                        // Only a successful HTTP status with valid JSON is parsed. Any other
                        // response, and any exception during the request or parsing, ends the load
                        // with the progress bar hidden.
                        if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {


                            Gson gson = new Gson();
                            final NotificationListResponse listResponse = gson.fromJson(responseString, NotificationListResponse.class);

                            // Only a sucess value of 1 is treated as success; any other value just
                            // hides the progress bar.
                            if (listResponse.sucess == 1) {

                                if (listResponse.notiArrayList != null && listResponse.notiArrayList.size() > 0) {
                                    // Image resolution and text building happen here on the
                                    // background thread, so binding a row only reads prepared
                                    // fields. Follow notifications (type 3) get a profile image;
                                    // other types get a post thumbnail.
                                    for (Notification2 item : listResponse.notiArrayList) {
                                        if (item.desc != null && item.desc.image != null) {
                                            if (item.type == 3) {
                                                item.profileImage = Notification2.getProfileResoureForType(item.desc.image);
                                            } else {
                                                item.postImage = Notification2.getThumResoureForType(item.desc.image);
                                            }
                                        }
                                        item.spContent = buildNotiText(item.userNick, item.type);
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A result from before a restart in onNewIntent is
                                            // discarded, so it cannot be appended to the new list
                                            // or move page.
                                            if (requestGeneration != generation) {
                                                return;
                                            }
                                            // Derived from requestPage rather than incremented, so
                                            // a page 2 result always sets page to 3.
                                            page = requestPage + 1;
                                            if (adapter != null) {
                                                adapter.setData(listResponse.total, listResponse.notiArrayList);
                                            }
                                        }
                                    });
                                } else {
                                    // An empty page does not advance page. On page 1 it also hides
                                    // the progress bar, because the adapter's onLoadFinished is
                                    // not called for empty data.
                                    if (requestPage == 1) {
                                        showProgress(false);
                                    }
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
                    } finally {
                        // Clearing loading is posted to the UI thread, where the flag is read.
                        // Only the generation that set it may clear it, since after onNewIntent
                        // the flag belongs to the newer request.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestGeneration == generation) {
                                    loading = false;
                                }
                            }
                        });
                    }
                }
            }).start();
        } catch (InternalError e) {
            // If the thread cannot be started, the flag is cleared here so later loads are not
            // blocked.
            e.printStackTrace();
            loading = false;
        }
    }

    /**
     * Picks the template for like (1), comment (2) or follow (3) and bolds the nickname in it. Any
     * other type gives an empty template, for which highlightText returns null.
     */
    private SpannableStringBuilder buildNotiText(String nick, int type) {
        String content = "";
        if (type == 1) {
            content = App.getContext().getResources().getString(R.string.activity_noti_post_like);
        } else if (type == 2) {
            content = App.getContext().getResources().getString(R.string.activity_noti_post_comment);
        } else if (type == 3) {
            content = App.getContext().getResources().getString(R.string.activity_noti_post_following);
        }
        return highlightText(content, "*", nick);
    }


    /**
     * Replaces every occurrence of replaceTarget but bolds only the span at the first occurrence's
     * index in the original text. The name is prefixed with U+200E, the left-to-right mark, and
     * the mark counts toward the span length. For example, "* liked" with nick "Ann" becomes the
     * mark plus "Ann liked", bold from 0 to 4. Returns null for empty text or a missing target; a
     * null name bolds only the mark.
     */
    private SpannableStringBuilder highlightText(String text, String replaceTarget, String replaceString) {
        int start = -1;
        if (text == null || text.length() <= 0 || (start = text.indexOf(replaceTarget)) <= -1) {
            return null;
        }
        if (replaceString == null) {
            replaceString = "";
        }

        replaceString = '\u200e' + replaceString;

        String compString = text.replace(replaceTarget, replaceString);
        SpannableStringBuilder ssb = new SpannableStringBuilder(compString);
        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, start + replaceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    /**
     * Posts to the UI thread, so the request thread can call it directly.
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
        ((App) getApplication()).sendEvent("Noti", "friendProfile", null, null);
        Intent intent = new Intent(this, FriendProfileActivity.class);
        intent.putExtra("userPk", userPk);
        startActivity(intent);
    }

    private void openPostDetail(int postPk) {
        ((App) getApplication()).sendEvent("Noti", "postDetail", "" + postPk, null);
        Intent intent = new Intent(this, InspirationDetailOneActivity.class);
        intent.putExtra("postPk", postPk);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Always finishes with RESULT_OK and passes needRefresh in the "needRefresh" extra, so the
        // caller can decide whether to reload.
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        setResult(RESULT_OK, intent); // (Activity Result Code, 전달할 데이터 들어있는 인텐트)

        super.onBackPressed();
    }
}
