/*
 * Shows a looping gift animation, records in preferences that the gift popup has been shown, and
 * lets the user dismiss the screen once a one-second delay has passed. The back key, the animation
 * view, the gift button and the close button all end in close(). close() finishes the activity
 * with RESULT_CANCELED only after the delayed Runnable has set canClose. Taps before that do
 * nothing.
 */
package net.lorralia.colorfil.activity.event;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;

import dmax.dialog.SpotsDialog;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class GiftActivity extends BaseActivity {
    @BindView(R.id.animation_view)
    LottieAnimationView mLottieAnimationView;

    private SpotsDialog progressDialog;

    private boolean resumed = false;
    private boolean canClose = false;
    private GlideRequests requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gift);
        // The screen report sits in a try/catch so that a failure, such as the application not
        // being an App, is only logged and the activity still opens.
        try {
            ((App) getApplication()).sendScreen("GiftActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding has to come after setContentView, because the views are looked up in the
        // inflated layout. It also has to come before setupAnimation, which uses
        // mLottieAnimationView.
        ButterKnife.bind(this);

        // The return value is discarded; the call only creates and caches the Glide request
        // manager.
        getRequestManager();

        setupAnimation();

        // The flag is set as soon as the screen is created, so opening it counts even if the user
        // never taps the gift.
        AppPreferences.getInstance().setAlreadyGift(true);

        // Closing is only allowed after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the main thread in onCreate, so this flip runs there
                // once, 1000 ms later.
                canClose = true;
            }
        }, 1000);
    }

    /**
     * Lazy creation: the first call builds the manager and later calls return the same instance.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(this);
        }
        return requestManager;
    }

    private void setupAnimation() {
        // The animation is loaded by file name from the app's assets.
        mLottieAnimationView.setAnimation("img_giftpopup_w800-h800.json");
        mLottieAnimationView.setSpeed(1);
        mLottieAnimationView.loop(true);

        mLottieAnimationView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // The check keeps the animation from restarting if it is already playing.
        if (!mLottieAnimationView.isAnimating()) {
            mLottieAnimationView.playAnimation();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through close(), so during the first second the back key is ignored instead of
        // finishing the activity.
        close();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where no progress dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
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

    @OnClick(R.id.animation_view)
    void onTouchAnimationView() {
        onGetGift();
    }

    @OnClick(R.id.ll_btn_gift)
    void onGetGift() {
        close();
    }

    @OnClick(R.id.btn_close)
    void close() {
        // While canClose is false, the call sets no result and does not finish.
        if (canClose) {
            Intent returnIntent = new Intent();
            // The result Intent carries no extras; the caller only learns RESULT_CANCELED.
            setResult(RESULT_CANCELED, returnIntent);
            finish();
        }
    }
}
