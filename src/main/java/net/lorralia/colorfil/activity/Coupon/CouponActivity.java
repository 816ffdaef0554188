/*
 * Shows the user's coupons and lets them redeem a typed coupon code, activate a held coupon or
 * share an invite link. On start it makes sure a uid is stored in AppPreferences, either through
 * an anonymous Firebase sign-in with retries or through a sign-in prompt, and then fetches the
 * coupon list on a worker thread. The list, obtain and use requests run on plain threads; their
 * OkHttp responses are parsed by Gson, and view and dialog updates are posted back with
 * runOnUiThread, where renderCoupons rebuilds the dynamic list from each returned MyPageInfo. The
 * flags resumed, registering, inviting and delayPassed are shared between these callbacks to hold
 * back dialogs while paused, block duplicate submissions and delay closing.
 */
package net.lorralia.colorfil.activity.Coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.InviteDialog;
import net.lorralia.colorfil.api.CouponObtainRequest;
import net.lorralia.colorfil.api.CouponUseRequest;
import net.lorralia.colorfil.api.MyListRequest;
import net.lorralia.colorfil.model.CouponResponse;
import net.lorralia.colorfil.model.CouponType;
import net.lorralia.colorfil.model.MyPageInfo;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class CouponActivity extends BaseActivity {
    /**
     * Request code passed with the share chooser in shareInviteLink; onActivityResult forwards
     * every result to the sign-in helper and does not act on this code itself.
     */
    public static final int REQUEST_CODE_SHARE = 17;
    /**
     * Query parameter name read from the launching intent's data URI; the value "true", in any
     * letter case, makes loadAutoShareIntent open the invite share.
     */
    public static final String AUTOSHARE = "autoShare";
    public static final String ID = "id";
    public static final String ADSTATE = "adState";
    /**
     * True between onResume and onPause; result dialogs built in worker callbacks are shown only
     * while it holds, so nothing is put up over a paused screen.
     */
    private boolean resumed = false;
    /**
     * Becomes true one second after onCreate; close ignores close and back presses until then.
     */
    private boolean delayPassed = false;
    /**
     * Set while a coupon-code registration request is in flight; the input dialog does not dismiss
     * itself on submit, so this flag is what keeps repeated submits from sending more requests.
     */
    private boolean registering = false;
    /**
     * True from the start of shareInviteLink until the short-link task completes; it blocks
     * closing the screen and starting a second invite.
     */
    private boolean inviting = false;
    private InviteDialog popupDialog;
    private SpotsDialog loadingDialog;
    private SignInManager signInHelper;
    private FirebaseAuth auth;
    /**
     * Counts failed anonymous sign-in attempts; 0 marks the first attempt, which is the only one
     * that opens the loading dialog.
     */
    private int signInRetryCount = 0;
    /**
     * Coupon-code input dialog, kept so a successful registration and onDestroy can dismiss it.
     */
    private MaterialDialog inputDialog;

    @BindView(R.id.ll_sub)
    LinearLayout mLLsub;
    @BindView(R.id.tv_invite)
    TextView mTVinvite;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_dynamic_coupon)
    LinearLayout mLLdynamicCoupon;

    /**
     * Forwards every result to the sign-in helper, which exists only after checkSignIn has run;
     * before that, results are ignored here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Sets up the layout and bindings, then starts the sign-in or fetch path and arms the
     * one-second close delay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Reporting the screen name is wrapped so any exception from it is only logged and setup
        // continues.
        try {
            ((App)getApplication()).sendScreen("CouponActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding has to follow setContentView, since the bound views come from that layout, and
        // precede the sign-in and auto-share calls below, which use mLLsub.
        ButterKnife.bind(this);
        // Without a valid uid the screen either asks for an explicit sign-in, when anonymous
        // accounts are disabled in preferences, or creates an anonymous account; the anonymous
        // path calls ensureNetwork itself once a uid is stored.
        if(!isSignedIn()) {
            // if not signed in
            if(AppPreferences.getInstance().getNoAnonymously()) {
                showSignInRequiredDialog();
            } else {
                signInAnonymously();
            }
        } else {
            ensureNetwork();
        }
        // Runs only when a uid exists; otherwise a successful anonymous sign-in starts the
        // auto-share.
        if(isSignedIn()) {
            loadAutoShareIntent();
        }
        // After one second close becomes effective, so a back press during the first second after
        // opening does nothing.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                delayPassed = true;
            }
        }, 1000);
    }

    /**
     * Reads the launching intent's data URI; posting through mLLsub runs the share on the UI
     * thread after the current startup work has finished rather than inside onCreate.
     */
    private void loadAutoShareIntent() {
        Intent intent = getIntent();
        if(intent != null) {
            Uri data = intent.getData();
            if(data != null) {
                String auto = data.getQueryParameter(AUTOSHARE);
                if(auto != null && auto.equalsIgnoreCase("true")) {
                    // share link for invite
                    mLLsub.post(new Runnable() {
                        @Override
                        public void run() {
                            shareInviteLink();
                        }
                    });
                }
            }
        }
    }

    /**
     * A uid counts as valid only when it is longer than five characters; for example null or
     * "abc12" both return false.
     */
    private boolean isSignedIn() {
        String uid = AppPreferences.getInstance().getUid();
        return  (uid != null && uid.length() > 5);
    }

    /**
     * Non-cancelable prompt posted to the UI thread: Cancel finishes the activity, OK dismisses it
     * and starts the sign-in flow through SignInManager. A BadTokenException from a window that is
     * already gone is caught and logged.
     */
    private void showSignInRequiredDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getResources().getString(R.string.my_colorfil_published_not_sign_in))
                        .setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }).setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                checkSignIn();
                            }
                        }).setCancelable(false).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        }).create();
                try {
                    alert.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the sign-in helper lazily and only once, so onActivityResult reaches the same
     * instance that started the flow.
     */
    private void ensureSignInHelper() {
        if(signInHelper == null) {
            signInHelper = new SignInManager(this);
        }
    }

    /**
     * Returns the helper's result; the only caller here, the sign-in prompt, does not use it.
     */
    private boolean checkSignIn() {
        ensureSignInHelper();

        return signInHelper.checkSign();
    }

    /**
     * Fetches coupons only when a network is available; otherwise it shows a one-button notice,
     * and nothing in this method tries again.
     */
    private void ensureNetwork() {
        if(NetworkUtils.checkNetwork(this)) {
            fetchCoupons();
        } else {
            AlertDialog alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle).setMessage(App.getContext().getString(R.string.need_network))
                    .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            try {
                alert.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attempts an anonymous Firebase sign-in and retries itself on failure. A failed attempt with
     * signInRetryCount below 4 increments it and recurses, so at most five attempts run (counts 0
     * through 4) before the loading dialog is dismissed.
     */
    private void signInAnonymously() {
        if(signInRetryCount == 0) {
            // first time
            showLoadingDialog();
        }
        // Skips the sign-in when any uid is already stored or anonymous accounts are disabled,
        // going straight to ensureNetwork and closing the loading dialog.
        if(AppPreferences.getInstance().getUid() != null || AppPreferences.getInstance().getNoAnonymously()) {
            ensureNetwork();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
            return;
        }

        // Without Google Play services no sign-in is attempted and only the loading dialog is
        // closed.
        if(App.checkGooglePlayService(this)) {
            auth = FirebaseAuth.getInstance();
            // The listener is registered with this activity, so the Tasks API removes it when the
            // activity stops.
            auth.signInAnonymously().addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if(task.isSuccessful()) {
                        FirebaseUser user = auth.getCurrentUser();
                        // A successful task still needs a user whose uid passes the same length
                        // rule as isSignedIn; otherwise the dialog is closed without storing
                        // anything or fetching.
                        if(user != null && user.getUid().length() > 5) {
                            // The uid is stored first because ensureNetwork, fetchCoupons and the
                            // invite link all read it back from preferences.
                            AppPreferences.getInstance().setUid(user.getUid());
                            // succeeded
                            signInRetryCount = 0;
                            ensureNetwork();
                            loadAutoShareIntent();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                }
                            });
                        } else {
                            dismissLoadingDialog();
                        }
                    } else {
                        // failed
                        if(signInRetryCount < 4) {
                            signInRetryCount++;
                            signInAnonymously();
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                }
            });
        } else {
            dismissLoadingDialog();
        }
    }
    /**
     * Closes only after the first second and when no invite link is being built; the caller then
     * receives RESULT_CANCELED with an empty intent.
     */
    @OnClick(R.id.btn_close)
    void close() {
        if(delayPassed && !inviting) {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED, returnIntent);
            finish();
        }
    }

    /**
     * Back press goes through the same guard as the close button instead of the default finish.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * Dismisses the dialogs held in fields before the window goes away; the helper's dialog
     * cleanup is wrapped so an exception there cannot skip super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        if(inputDialog != null) {
            inputDialog.dismiss();
        }
        if(popupDialog != null) {
            popupDialog.dismiss();
        }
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
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    /**
     * Each call creates a new SpotsDialog on the UI thread and overwrites loadingDialog, so
     * dismissLoadingDialog reaches only the latest one.
     */
    private void showLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new SpotsDialog(CouponActivity.this, R.style.spotsDialogUpdating);
                try {
                    loadingDialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing when no loading dialog has been created yet.
     */
    private void dismissLoadingDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Rebuilds the dynamic coupon list from scratch. A null info or null list clears it; otherwise
     * one row per held coupon type is added, followed by a summary row for the running coupon when
     * useCouponValue is positive. For example, two held types with useCouponValue 7200 give three
     * rows, the last showing the running duration.
     */
    private void renderCoupons(MyPageInfo myPageInfo) {
        if(myPageInfo == null) {
            mLLdynamicCoupon.removeAllViews();
            return;
        }
        if(myPageInfo.couponArrayList != null) {
            if(mLLdynamicCoupon.getChildCount() > 0) {
                mLLdynamicCoupon.removeAllViews();
            }
            if(myPageInfo.couponArrayList.size() > 0) {
                for(CouponType type : myPageInfo.couponArrayList) {
                    addCouponRow(type, myPageInfo.useCouponValue);
                }
                if(myPageInfo.useCouponValue > 0) {
                    addCouponRow(null, myPageInfo.useCouponValue);
                }
            } else {
                if(myPageInfo.useCouponValue > 0) {
                    addCouponRow(null, myPageInfo.useCouponValue);
                }
            }
        } else {
            mLLdynamicCoupon.removeAllViews();
        }
    }

    /**
     * Converts seconds into a whole-unit label, rounding down: below 86400 it formats hours, so
     * 7200 gives 2 and 3599 gives 0; otherwise days, so 90000 gives 1. Zero or negative input
     * returns an empty string.
     */
    private String formatDuration(int value) {
        String string = "";
        if(value > 0) {
            if (value < 24 * 60 * 60) {
                int hour = value / (60 * 60);
                string = String.format(App.getContext().getString(R.string.coupon_hour), hour);
            } else {
                int day = value / (24 * 60 * 60);
                string = String.format(App.getContext().getString(R.string.coupon_day), day);
            }
        }
        return string;
    }

    /**
     * Adds one row for a held coupon type, or for the running coupon when type is null. A type
     * whose value equals running is marked as in use and gets no tap action; others get the go-use
     * label and a tap that can lead to useCoupon. A null type with running at zero leaves label
     * null and adds nothing.
     */
    private void addCouponRow(final CouponType type, int running) {
        String label = null;
        String name = null;
        String description = null;
        String time = null;
        if(type != null) {
            // Time coupons are named by their duration in seconds; any other key uses the name
            // sent by the server.
            if(type.key.equalsIgnoreCase("time")) {
                name = formatDuration(type.value);
            } else {
                name = type.name;
            }
            if(type.value == running) {
                description = " " + App.getContext().getResources().getString(R.string.coupon_running);
                label = name;
            } else {
                label = name + " " + App.getContext().getResources().getString(R.string.coupon_go_use);
            }
            // Count text is the type's count followed by the localized suffix, for example 3
            // followed by that suffix.
            time = String.valueOf(type.count) + App.getContext().getString(R.string.coupon_add_count);
        } else {
            if(running > 0) {
                label = formatDuration(running);
                description = " " + App.getContext().getResources().getString(R.string.coupon_running);
                time = "";
            }
        }
        if(label == null) {
            return;
        }
        LinearLayout ll = new LinearLayout(this);
        // Copies the static sub row's layout params so that dynamic rows match its sizing in the
        // same container.
        ll.setLayoutParams(mLLsub.getLayoutParams());
        ll.setGravity(Gravity.CENTER);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        int padding = App.getContext().getResources().getDimensionPixelOffset(R.dimen.purchase_content_btn_padding_bottom);
        int padding2 = App.getContext().getResources().getDimensionPixelOffset(R.dimen.purchase_content_btn_padding_left);
        ll.setPadding(padding2, padding, padding2, padding);
        ll.setBackgroundResource(R.drawable.btn_purple_border);

        // Only rows without the running marker get a tap handler, so a coupon already in use
        // cannot be activated again from its row.
        if(description == null) {
            final String name_final = name;
            ll.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    // Checks run in order: an active subscription blocks use, then a coupon
                    // already counting down according to App.checkCouponTime, and only otherwise
                    // is the confirmation shown; each dialog appears only while resumed.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 이미 구독중인가?
                            if(App.hasSubscription) {
                                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                                        .setMessage(App.getContext().getString(R.string.coupon_fail_subscription))
                                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                try {
                                    if (resumed) {
                                        alert.show();
                                    }
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }
                            } else if(App.checkCouponTime()) {
                                // 이미 다른 쿠폰이 사용하고 있다
                                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                                        .setMessage(App.getContext().getString(R.string.coupon_fail_another))
                                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                try {
                                    if (resumed) {
                                        alert.show();
                                    }
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                                        .setMessage(String.format(App.getContext().getString(R.string.coupon_use_check), name_final))
                                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // AlertDialog closes itself on the positive button;
                                                // the use request then runs on a worker thread.
                                                useCoupon(type.code);
                                            }
                                        }).setNegativeButton(App.getContext().getString(R.string.main_page_item_click_menu_cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                try {
                                    if (resumed) {
                                        alert.show();
                                    }
                                } catch (WindowManager.BadTokenException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }
        TextView mTVName = new TextView(this);
        mTVName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTVName.setText(label);
        mTVName.setTextColor(App.getContext().getResources().getColor(R.color.text_color_white));
        mTVName.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimensionPixelSize(R.dimen.btn_content_text_size));
        ll.addView(mTVName);

        if(description != null) {
            TextView mTVdescription = new TextView(this);
            mTVdescription.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mTVdescription.setText(description);
            mTVdescription.setTextColor(Color.parseColor("#fff440"));
            mTVdescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimensionPixelSize(R.dimen.btn_content_text_size));
            ll.addView(mTVdescription);
        }

        // Zero-width spacer with weight 1 takes the leftover width, pushing the count text to the
        // row's right edge.
        LinearLayout llPadding = new LinearLayout(this);
        LinearLayout.LayoutParams lpPadding = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpPadding.weight = 1;
        llPadding.setOrientation(LinearLayout.HORIZONTAL);
        llPadding.setLayoutParams(lpPadding);
        ll.addView(llPadding);

        TextView mTVcount = new TextView(this);
        mTVcount.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTVcount.setTextColor(App.getContext().getResources().getColor(R.color.text_color_white));
        // For the running summary row time is empty, so the count view stays blank.
        mTVcount.setText(time);
        mTVcount.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimensionPixelSize(R.dimen.btn_content_text_size));
        ll.addView(mTVcount);

        mLLdynamicCoupon.addView(ll);
    }
    @OnClick(R.id.ll_invite)
    void onInviteClick() {
        ((App)getApplication()).sendEvent("Coupon", "초대하기", null, null);
        // A tap is ignored while a previous invite link is still being built.
        if(!inviting) {
            shareInviteLink();
        }
    }

    @OnClick(R.id.ll_coupon)
    void onInputCouponClik() {
        ((App)getApplication()).sendEvent("Coupon", "입력하기", null, null);
        showCouponInputDialog();
    }

    /**
     * Builds an invite dynamic link whose target carries the current uid as a query parameter,
     * requests a short form asynchronously and falls back to the long form if shortening fails.
     * Both outcomes open a text/plain share chooser, restore the invite button and clear inviting.
     */
    private void shareInviteLink() {
        mProgressBar.setVisibility(View.VISIBLE);
        mTVinvite.setVisibility(View.GONE);
        inviting = true;
        String link = "https://play.google.com/store/apps/details?id=net.lorralia.colorfil&in=" + AppPreferences.getInstance().getUid() +
                "&ct=PUvFMl";
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("invite.sample-app.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID").setAppStoreId("YOUR_APP_STORE_ID").build())
                    .setSocialMetaTagParameters(
                            new DynamicLink.SocialMetaTagParameters.Builder()
                                    .setTitle(App.getContext().getString(R.string.app_name))
                                    .setDescription(App.getContext().getString(R.string.invite_social_meta))
                                    .setImageUrl(Uri.parse("http://image.sample-app.example/invite_share.png"))
                                    .build());

        // The long link is built synchronously up front so the completion callback has a URI to
        // share even when shortening fails.
        DynamicLink dynamicLink = builder.buildDynamicLink();

        Task<ShortDynamicLink> shortLinkTask = builder.buildShortDynamicLink();
        shortLinkTask.addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                Uri shortLink;
                if(task.isSuccessful()) {
                    shortLink = task.getResult().getShortLink();
                } else {
                    shortLink = dynamicLink.getUri();
                }
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, App.getContext().getResources().getString(R.string.app_name));
                // Share text is the invite message, the link and a trailing newline; the chooser
                // is started with REQUEST_CODE_SHARE.
                String sharingBody = App.getContext().getString(R.string.coupon_invite_text) + "\n" + shortLink.toString() + "\n";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sharingBody);
                sharingIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(sharingIntent, "share"), REQUEST_CODE_SHARE);
                // Cleared only after the chooser is started, so closing and a second invite stay
                // blocked for the whole wait on the short-link task.
                inviting = false;
                mProgressBar.setVisibility(View.GONE);
                mTVinvite.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Loads the user's coupon page on a worker thread and renders it on the UI thread. With no
     * valid uid, a failed HTTP status or a body that is not valid JSON nothing changes on screen,
     * and exceptions are only logged.
     */
    private void fetchCoupons() {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MyListRequest request = new MyListRequest(uid);
                        try {
                            Response response = request.run();
                            // The body is read once into a string before the status check, since
                            // an OkHttp response body can be consumed only once.
                            String responseString = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                                Gson gson = new Gson();
                                final MyPageInfo myPageInfo = gson.fromJson(responseString, MyPageInfo.class);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        renderCoupons(myPageInfo);
                                    }
                                });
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
    }

    /**
     * Activates a held coupon by its code on a worker thread; only a parsed response whose sucess
     * is 1 continues to handleUseResult, and every other outcome shows nothing and leaves the list
     * as it is.
     */
    private void useCoupon(final String code) {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            try {
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CouponUseRequest request = new CouponUseRequest(uid, code);
                        try {
                            Response response = request.run();
                            String responseString = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                                Gson gson = new Gson();
                                final CouponResponse couponResponse = gson.fromJson(responseString, CouponResponse.class);
                                if(couponResponse.sucess == 1) {
                                    handleUseResult(couponResponse.myCouponList);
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
    }

    /**
     * Runs on the worker thread from useCoupon: it re-renders the list, builds the success message
     * from the running duration, records the remaining coupon time and shows the result dialog
     * when resumed.
     */
    private void handleUseResult(MyPageInfo myPageInfo) {
        if(myPageInfo == null) {
            return;
        }
        int running = myPageInfo.useCouponValue;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderCoupons(myPageInfo);
            }
        });
        final StringBuilder sb = new StringBuilder("");
        if(running > 0) {
            // Uses the same rounding as formatDuration but with the success strings, for example
            // running 172800 gives 2 days.
            if (running < 24 * 60 * 60) {
                int hour = running / (60 * 60);
                sb.append(String.format(App.getContext().getString(R.string.coupon_success_hour), hour));
            } else {
                int day = running / (24 * 60 * 60);
                sb.append(String.format(App.getContext().getString(R.string.coupon_success_day), day));
            }
        }
        if(myPageInfo.endTime > 0) {
            // remaining time measured against the server clock
            int remain = myPageInfo.endTime - myPageInfo.serverTime;
            // For example endTime 5000 and serverTime 1400 store 3600 seconds; a negative
            // remainder leaves the stored value untouched.
            if(remain >= 0) {
                AppPreferences.getInstance().setCouponUse(remain);
            }
        } else {
            // No end time means no coupon is counting down, so the stored countdown is removed.
            AppPreferences.getInstance().removeCouponUse();
        }
        // Called after the preference changes so the app-wide coupon state reflects the new
        // countdown; its return value is not needed here.
        App.checkCouponTime();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(sb.toString())
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                try {
                    if (resumed) {
                        alert.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Builds the message after a code was accepted. A time coupon whose value is a plain decimal
     * number gets a duration prefix, for example value "7200.5" truncates to 7200 and reads as 2
     * hours; any other key, an unmatched value or zero falls back to the bare success text. It
     * then closes the input dialog and shows the message while resumed.
     */
    private void handleRegisterResult(CouponResponse couponResponse) {
        final StringBuilder sb = new StringBuilder("");
        if(couponResponse != null) {
            final MyPageInfo myPageInfo = couponResponse.myCouponList;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderCoupons(myPageInfo);
                }
            });
            // The pattern admits only unsigned digits with an optional fraction, so
            // Double.parseDouble cannot throw here; a value too large for int is clamped by the
            // cast.
            if (couponResponse.key != null && couponResponse.key.equalsIgnoreCase("time") && couponResponse.value != null && couponResponse.value.matches("\\d+(?:\\.\\d+)?")) {
                int intValue = (int) Double.parseDouble(couponResponse.value);
                if(intValue > 0) {
                    if (intValue < 24 * 60 * 60) {
                        int hour = intValue / (60 * 60);
                        sb.append(String.format(App.getContext().getString(R.string.coupon_hour), hour));
                    } else {
                        int day = intValue / (24 * 60 * 60);
                        sb.append(String.format(App.getContext().getString(R.string.coupon_day), day));
                    }
                    sb.append(App.getContext().getString(R.string.coupon_add_success));
                }
            }
        }
        if(sb.length() < 1) {
            sb.append(App.getContext().getString(R.string.coupon_add_success));
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a successful registration closes the input dialog; failures leave it open
                // for another try.
                if(inputDialog != null) {
                    inputDialog.dismiss();
                }
                AlertDialog alert = new AlertDialog.Builder(CouponActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(sb.toString())
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                try {
                    if (resumed) {
                        alert.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the code-entry dialog. Empty input cannot be submitted, the dialog stays open after
     * submit so a failed code can be corrected, and submits are dropped while registering is set.
     */
    private void showCouponInputDialog() {
        inputDialog = new MaterialDialog.Builder(this)
                .widgetColorRes(R.color.colorPrimary)
                .positiveColorRes(R.color.colorPrimary)
                .title(null)
                .content(R.string.coupon_input_content)
                .contentColorRes(R.color.text_color_black)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(App.getContext().getResources().getString(R.string.coupon_input_hint), "", false, new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    if(!registering) {
                        final String code = input.toString();
                        registerCoupon(code);
                    }
                }
            })
            .cancelable(true)
            .autoDismiss(false)
            .theme(Theme.LIGHT)
            .show();

        if(inputDialog != null) {
            EditText editText = inputDialog.getInputEditText();
            editText.setSingleLine();
            // Reformats the code as four hyphen-separated groups of four while the user types. For
            // example ABCD1234EFGH5678X has hyphens stripped, gets them inserted at 4, 9 and 14 to
            // make 20 characters, and is then cut at 19 to ABCD-1234-EFGH-5678.
            editText.addTextChangedListener(new TextWatcher() {
                boolean updating;
                public void afterTextChanged(Editable s) {
                    if(updating) {
                        return;
                    }
                    // Replacing the text fires afterTextChanged again; the updating flag makes
                    // that nested call return at once.
                    updating = true;
                    StringBuilder sb = new StringBuilder();
                    sb.append(s.toString().replace("-", ""));
                    if(sb.length() > 4) {
                        sb.insert(4, "-");
                    }
                    if(sb.length() > 9) {
                        sb.insert(9, "-");
                    }
                    if(sb.length() > 14) {
                        sb.insert(14, "-");
                    }
                    if(sb.length() > 19) {
                        sb.delete(19, sb.length());
                    }
                    s.replace(0, s.length(), sb.toString());
                    updating = false;
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after){}
                public void onTextChanged(CharSequence s, int start, int before, int count){}
            });
        }
    }

    /**
     * Redeems a typed code on a worker thread. Success goes to handleRegisterResult, a parsed
     * response with any other sucess value shows a failure toast, and a bad status or invalid JSON
     * shows nothing; once the request has started, registering is cleared and the loading dialog
     * dismissed on each of these paths.
     */
    private void registerCoupon(final String coupon) {
        final String uid = AppPreferences.getInstance().getUid();
        if (uid != null && uid.length() > 5) {
            registering = true;
            try {
                showLoadingDialog();
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CouponObtainRequest request = new CouponObtainRequest(uid, coupon);
                        try {
                            Response response = request.run();
                            String responseString = response.body().string();
                            if (response.isSuccessful() && JsonUtils.isJSONValid(responseString)) {
                                Gson gson = new Gson();
                                final CouponResponse couponResponse = gson.fromJson(responseString, CouponResponse.class);
                                if(couponResponse.sucess == 1) {
                                    handleRegisterResult(couponResponse);
                                } else {
                                    showRegisterFailToast();
                                }
                            }
                            // Cleared before the dismissal is posted, letting the still-open input
                            // dialog submit again.
                            registering = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoadingDialog();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            registering = false;
                            dismissLoadingDialog();
                        }
                    }
                });
                t.start();
            } catch (InternalError e) {
                e.printStackTrace();
                registering = false;
                dismissLoadingDialog();
            }
        }
    }

    /**
     * Shows a short toast on the UI thread; the input dialog stays open for another attempt.
     */
    private void showRegisterFailToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CouponActivity.this, App.getContext().getString(R.string.coupon_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
