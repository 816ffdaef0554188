/*
 * Shows a bundled detail image in a scrolling popup, with a shop button that fades out while the
 * user scrolls and fades back in when scrolling ends. The image is decoded by Glide as a bitmap
 * and handed to `LagreImageSupportView`, which hides the progress bar when it reports that it has
 * finished. Closing, by button or back key, is ignored for the first second after creation. The
 * shop button finishes with `RESULT_OK` and closing finishes with `RESULT_CANCELED`, so the caller
 * can tell which one was used.
 */
package net.lorralia.colorfil.activity.main;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.util.CustomScrollView;
import net.lorralia.colorfil.util.LagreImageSupportView;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PopupImageActivity extends BaseActivity  {

    public static final String IMAGE_URL = "imageUrl";
    @BindView(R.id.ll_large_image) LagreImageSupportView mLagreImageSupportView;
    @BindView(R.id.scrollView) CustomScrollView mScrollView;
    @BindView(R.id.ll_btn_shop) LinearLayout mLLshop;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;

    /**
     * Stays false for one second after `onCreate`; `close` does nothing until it turns true.
     */
    private boolean isReady = false;
    private String imageUrl = null;
    /**
     * True only while the latest touch event on the scroll view is a move, so the end-of-scroll
     * fade-in is skipped while a finger is still dragging.
     */
    private boolean isScrolling = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_popup_image);
        // A failure while sending the screen view is caught and printed, so it cannot stop the
        // activity from being created.
        try {
            ((App) getApplication()).sendScreen("PopupImageActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding must come after `setContentView`, because the generated binding looks views up
        // in the window's decor view.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        handleIntent(intent);

        loadLargeImage();

        setupScrolling();

        // Closing is allowed only after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isReady = true;
                // Besides enabling close, the delayed task also stores false through
                // `setContinewHelp` in the app preferences.
                AppPreferences.getInstance().setContinewHelp(false);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    public void onBackPressed() {
        // The back key goes through `close`, so it is also ignored during the first second.
        close();
    }

    @Override
    protected void onDestroy() {
        // Calls `destory` on the large-image view before the activity is torn down.
        if (mLagreImageSupportView != null) {
            mLagreImageSupportView.destory();
        }
        super.onDestroy();
    }

    @OnClick(R.id.btn_close)
    void close() {
        if(isReady) {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @OnClick(R.id.ll_btn_shop)
    void goShop() {
        ((App) getApplication()).sendEvent("PopupImage","shop", null, null);
        // `RESULT_OK` tells the caller the shop button was chosen; the analytics event is sent
        // first.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
            intent.getData();
        }

    }

    private void loadLargeImage() {
            // Disk caching is turned off for this local drawable. The finish listener is attached
            // before the bitmap is passed in, so the progress bar is hidden when the view reports
            // it has finished.
            GlideUtils.with(this).asBitmap().load(R.drawable.img_goodshint_detail)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {

                            mLagreImageSupportView.setOnFinishListener(new LagreImageSupportView.OnFinishListener() {
                                @Override
                                public void onFinish() {
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            });
                            mLagreImageSupportView.setImageForBitmap(bitmap);
                        }
                    });
    }

    private void setupScrolling() {
        mScrollView.setOnEndScrollListener(new CustomScrollView.ScrollListener() {
            @Override
            public void onEndScroll() {
                // Scrolling that stops while a finger is still moving does not bring the shop
                // button back.
                if(!isScrolling){
                    YoYo.with(Techniques.FadeIn).duration(300).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // The button is made visible as the fade-in starts, so the animation
                            // is seen from its first frame.
                            mLLshop.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    }).playOn(mLLshop);
                }
            }

            @Override
            public void onStartScroll() {
                YoYo.with(Techniques.FadeOut).duration(300).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The button is set invisible as soon as the fade-out begins.
                        mLLshop.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mLLshop);
            }
        });

        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    isScrolling = true;
                } else {
                    isScrolling = false;
                }
                // Returning false leaves the touch unconsumed, so the scroll view still scrolls
                // normally.
                return false;
            }
        });
    }
}
