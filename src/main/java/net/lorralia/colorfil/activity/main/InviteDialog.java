/*
 * Runs the invite-sharing flow. It builds a referral deep link carrying the user's uid, shortens
 * it through Firebase Dynamic Links and launches the share target for the tapped channel:
 * KakaoTalk, Facebook, Twitter, Google App Invite or the system share sheet. A busy flag covers
 * the time between a tap and the short-link callback, and while it is set share taps, the close
 * button and the back key are blocked. All channel buttons start hidden, and on opening the dialog
 * fires the system-share button itself. After each callback only that button is made visible
 * again. A user with no stored uid, or one of five characters or fewer, is dismissed before
 * sharing starts.
 */
package net.lorralia.colorfil.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class InviteDialog extends Dialog {

    /**
     * True from the start of a share tap until the short-link callback finishes. Task completion
     * listeners added without an executor run on the main thread, so every read and write happens
     * there.
     */
    private boolean busy = false;

    /**
     * Passed to startActivityForResult on the host activity, so these results reach that
     * activity's onActivityResult, not this dialog.
     */
    public static final int REQUEST_CODE_INVITE_FIRE = 16;
    public static final int REQUEST_CODE_SHARE = 17;

    public interface OnInviteListener {
        void onInvite(int userCount);
    }

    OnInviteListener inviteListener;
    public void setOnInviteDailogListener(OnInviteListener inviteListener) {
        this.inviteListener = inviteListener;
    }

    private ImageView closeButton;
    private RelativeLayout kakaoButton;
    private RelativeLayout facebookButton;
    private RelativeLayout twitterButton;
    private RelativeLayout smsButton;
    private RelativeLayout defaultButton;
    private ProgressBar progressBar;

    /**
     * One shared listener for all five share buttons; onShareClicked tells them apart by the
     * clicked view.
     */
    DebouncedClickListener oneClickListener;
    private Activity activity;

    /**
     * 생성자
     */
    public InviteDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.dialog_invite);
        setCanceledOnTouchOutside(false);

        bindViews();
        setClickListeners();
        hideButtonsCheckLogin();

        // Posted with zero delay so it runs after onCreate returns and the dialog is showing. The
        // uid is checked again because the dismiss in hideButtonsCheckLogin does not stop onCreate
        // from queueing this.
        closeButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                String uid = AppPreferences.getInstance().getUid();
                if (uid == null || uid.length() <= 5) {
                    dismiss();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // callOnClick runs the click listener directly even though the button is still
                // GONE, starting the system-share flow without a user tap.
                defaultButton.callOnClick();
            }
        }, 0);
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        kakaoButton = (RelativeLayout) findViewById(R.id.rl_kakao);
        facebookButton = (RelativeLayout) findViewById(R.id.rl_facebook);
        twitterButton = (RelativeLayout) findViewById(R.id.rl_twitter);
        smsButton = (RelativeLayout) findViewById(R.id.rl_sms);
        defaultButton = (RelativeLayout) findViewById(R.id.rl_default);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!busy) {
                    dismiss();
                }
            }
        });

        oneClickListener = new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                if (!busy) {
                    onShareClicked(v);
                }
            }
        };

        kakaoButton.setOnClickListener(oneClickListener);
        facebookButton.setOnClickListener(oneClickListener);
        twitterButton.setOnClickListener(oneClickListener);
        smsButton.setOnClickListener(oneClickListener);
        defaultButton.setOnClickListener(oneClickListener);
    }

    private void hideButtonsCheckLogin() {
        // 기본값
        kakaoButton.setVisibility(View.GONE);
        smsButton.setVisibility(View.GONE);
        facebookButton.setVisibility(View.GONE);
        twitterButton.setVisibility(View.GONE);
        defaultButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // A missing uid, or one of five characters or fewer, closes the dialog.
        String uid =AppPreferences.getInstance().getUid();
        if (uid == null || uid.length() <= 5) {
            this.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour, so the back key closes the dialog only while busy
        // is false.
        dismissIfNotBusy();
    }

    private void dismissIfNotBusy() {
        if (!busy) {
            dismiss();
        }
    }

    /**
     * 앱 초대에 사용.
     */
    private void shareByAppInvite(Uri deepLink) {
        // This path gets the long dynamic link from onShareClicked, plus the invite text, a fixed
        // image and a call-to-action label.
        Intent intent = new AppInviteInvitation.IntentBuilder("Invite")
                .setMessage(App.getContext().getString(R.string.coupon_invite_text))
                .setDeepLink(deepLink)
                .setCustomImage(Uri.parse("http://image.paint-app.example/invite_share.png"))
                .setCallToActionText("Download")
                .build();
        activity.startActivityForResult(intent, REQUEST_CODE_INVITE_FIRE);

        // Each channel passes its own label to App.sendEvent after launching its share target.
        if (activity != null) {
            ((App) activity.getApplication()).sendEvent("초대", "구글", null, null);
        }
    }

    private void shareByFacebook(Uri deepLinkUri) {
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setContentUrl(deepLinkUri)
                .setShareHashtag(new ShareHashtag.Builder()
                        .setHashtag("#ColorFil")
                        .build())
                .build();
        ShareDialog.show(activity, shareLinkContent);

        if (activity != null) {
            ((App) activity.getApplication()).sendEvent("초대", "페이스북", null, null);
        }
    }

    private void shareByKakao(String deepLinkStr) {
        try {
            KakaoLink kakaoLink = KakaoLink.getKakaoLink(App.getContext());
            KakaoTalkLinkMessageBuilder builder = kakaoLink.createKakaoTalkLinkMessageBuilder();

            builder.addText(App.getContext().getString(R.string.coupon_invite_text));
            // The image is given with width 465 and height 408.
            builder.addImage("http://image.paint-app.example/invite_share.png", 465, 408);

            // The app button carries Android and iOS action info and uses the deep link as its
            // URL.
            builder.addAppButton("colorfil 다운로드하기", new AppActionBuilder()
                    .addActionInfo(AppActionInfoBuilder.createAndroidActionInfoBuilder().build())
                    .addActionInfo(AppActionInfoBuilder.createiOSActionInfoBuilder().build())
                    .setUrl(deepLinkStr)
                    .build());

            kakaoLink.sendMessage(builder, activity);

            // Sent only when building and sending the message threw no KakaoParameterException.
            if (activity != null) {
                ((App) activity.getApplication()).sendEvent("초대", "카카오", null, null);
            }
        } catch (KakaoParameterException e) {
            e.printStackTrace();
        }
    }

    private void shareByDefault(String deepUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT,
                App.getContext().getResources().getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT,
                App.getContext().getString(R.string.coupon_invite_text) + "\n"
                        + deepUrl + "\n");
        intent.setType("text/plain");
        // A chooser lets the user pick the target app; the text is the invite text, a newline, the
        // link and a newline.
        activity.startActivityForResult(Intent.createChooser(intent, "share"), REQUEST_CODE_SHARE);

        if (activity != null) {
            ((App) activity.getApplication()).sendEvent("초대", "기본", null, null);
        }
    }

    private void shareByTwitter(String deepUrl) {
        String tweetUrl = null;
        try {
            // The invite text and link are joined with no separator, then URL-encoded as UTF-8
            // into the tweet intent's text parameter.
            tweetUrl = String.format("http://twitter.com/intent/tweet?text=%s",
                    URLEncoder.encode(App.getContext().getString(R.string.coupon_invite_text) + deepUrl, "utf-8"));
        } catch (UnsupportedEncodingException ex) {
            // 무시
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
        // Launched with startActivity, so no result comes back for this channel.
        activity.startActivity(intent);

        if (activity != null) {
            ((App) activity.getApplication()).sendEvent("초대", "트위터", null, null);
        }
    }

    private void onShareClicked(final View view) {
        // Set before the asynchronous request, so a second tap while the link is being shortened
        // is ignored.
        busy = true;

        // 딥링크 URL 생성
        String deepLink = "https://play.google.com/store/apps/details?id=YOUR_PACKAGE_NAME&in="
                + AppPreferences.getInstance().getUid() + "&ct=PUvFMl";

        // The link points to the store listing with the uid in its "in" parameter; the builder
        // adds Android, iOS and social-preview parameters.
        DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDynamicLinkDomain("YOUR_APP_CODE.app.goo.gl")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("YOUR_IOS_BUNDLE_ID")
                        .setAppStoreId("YOUR_APP_STORE_ID").build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(App.getContext().getString(R.string.app_name))
                                .setDescription(App.getContext().getString(R.string.invite_social_meta))
                                .setImageUrl(Uri.parse("http://image.paint-app.example/invite_share.png"))
                                .build());

        // The long link is built locally and synchronously. It serves as the fallback when
        // shortening fails and is the link used for the app-invite path.
        final DynamicLink dynamicLink = linkBuilder.buildDynamicLink();

        // Shortening needs a network round trip, so the rest of the flow continues in this
        // callback.
        linkBuilder.buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
            @Override
            public void onComplete(Task<ShortDynamicLink> task) {
                final String deepLinkStr;
                final Uri deepLinkUri;
                // On failure the long link from dynamicLink is used instead, so sharing goes ahead
                // either way.
                if (task.isSuccessful()) {
                    deepLinkUri = task.getResult().getShortLink();
                } else {
                    deepLinkUri = dynamicLink.getUri();
                }
                deepLinkStr = deepLinkUri.toString();

                if (view.equals(kakaoButton)) {
                    shareByKakao(deepLinkStr);
                } else if (view.equals(facebookButton)) {
                    shareByFacebook(deepLinkUri);
                } else if (view.equals(twitterButton)) {
                    shareByTwitter(deepLinkStr);
                } else if (view.equals(smsButton)) {
                    // This channel always gets the long link, whether or not shortening succeeded.
                    shareByAppInvite(dynamicLink.getUri());
                } else if (view.equals(defaultButton)) {
                    shareByDefault(deepLinkStr);
                }

                // The reset happens after the share target has been launched; making defaultButton
                // visible lets the user start another system share.
                busy = false;
                progressBar.setVisibility(View.GONE);
                defaultButton.setVisibility(View.VISIBLE);
            }
        });
    }
}
