/*
 * The screen leaves only through setResult followed by finish, by one of three routes: the
 * purchase result in onActivityResult, the rewarded video listener installed by loadRewardedAd, or
 * close and back once canClose is set. Three flags coordinate these routes: canClose gates both
 * exits, resumed gates the offline dialog, and videoPending records whether the reward arrived
 * before the video closed. The rewarded video manager is a shared singleton that is given this
 * activity and listener, and onResume and onPause pause and resume it together with the banner.
 */
package net.lorralia.colorfil.activity.Ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.network.NetworkUtils;

/**
 * Offers to share the finished picture without the watermark. It shows the picture from the
 * "imagepath" extra and removes the watermark once a rewarded video has been watched to its reward
 * (RESULT_OK), or once a subscription is bought on the purchase screen (result 2). Close and back
 * return RESULT_CANCELED, and the watermark stays.
 */
public class WaterMarkDeleteActivity extends BaseActivity {
    /**
     * Key of the intent extra holding the picture's file path; onCreate finishes at once when it
     * is absent.
     */
    public static final String IMAGEPATH = "imagepath";
    /**
     * Differs from RESULT_OK (-1) and RESULT_CANCELED (0), which the reward path and the close
     * path return.
     */
    public static final int RESULT_PURCHASED = 2;

    private TextView mTVad;
    private ProgressBar mProgressBar;
    private View mRLad;
    /**
     * Stays null for subscribers or when banner creation throws, so onDestroy, onResume and
     * onPause check it first.
     */
    private AdView mAdView;

    /**
     * Set in onResume and cleared in onPause; onAdClick shows its offline dialog only while this
     * is true.
     */
    private boolean resumed = false;
    /**
     * Starts false and is set only by the delayed runnable in onCreate, never cleared afterwards.
     */
    private boolean canClose = false;
    /**
     * Stays true until the rewarded video reports its reward.
     */
    private boolean videoPending = true;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the request code that onBtnPurchase uses; any other result from the purchase
        // screen leaves this screen open.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_PURCHASED, new Intent());
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        try {
            ((App) getApplication()).sendScreen("WaterMarkDeleteActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        mTVad = findViewById(R.id.tv_ad);
        mProgressBar = findViewById(R.id.progressBar);
        mRLad = findViewById(R.id.btn_ad_free);
        findViewById(R.id.tv_title).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.activity_watermark_delete_info);
        mTVad.setText(R.string.activity_watermark_delete_ad);

        String imagePath = getIntent().getStringExtra(IMAGEPATH);
        // Without a path the activity finishes before the listeners, banner and rewarded video are
        // set up, so none of them run.
        if (imagePath == null) {
            finish();
            return;
        }
        // Disk and memory caching are both off, so a file rewritten at the same path is decoded
        // again rather than served from cache.
        GlideUtils.with(this).load(new File(imagePath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into((ImageView) findViewById(R.id.iv_image));

        findViewById(R.id.btn_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                close();
            }
        });
        mRLad.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                onAdClick();
            }
        });
        findViewById(R.id.ll_btn_purchase).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View v) {
                onBtnPurchase();
            }
        });

        setupBanner();
        loadRewardedAd();

        // Close and back are ignored for the first second after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs, close() and onBackPressed() do nothing, so an early tap neither
                // logs an event nor sets a result.
                canClose = true;
            }
        }, 1000);
    }

    void onBtnPurchase() {
        ((App) getApplication()).sendEvent("워터마크", "결제버튼", null, null);
        Intent intent = new Intent(this, PurchaseActivity.class);
        intent.putExtra("startPoint", "watermark");
        // The result comes back to onActivityResult, which matches this same request code 12.
        startActivityForResult(intent, 12);
    }

    /**
     * Non-subscribers get a smart banner area below the offer; subscribers a zero-height one.
     */
    private void setupBanner() {
        LinearLayout llBanner = findViewById(R.id.ll_banner);
        LinearLayout llAdview = findViewById(R.id.ll_adview);
        final View adLine = findViewById(R.id.ll_ad_line);
        adLine.setVisibility(View.INVISIBLE);
        ViewGroup.LayoutParams layoutParams = llBanner.getLayoutParams();
        if (App.hasSubscription) {
            layoutParams.height = 0;
            llBanner.setLayoutParams(layoutParams);
            return;
        }
        // Space for the banner and its divider line is reserved before the ad loads. Example: a 50
        // dp smart banner at density 3 is 150 px, and a 3 px line makes the height 153 px.
        layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
        llBanner.setLayoutParams(layoutParams);
        // A failure while creating or loading the banner is printed, and the reserved space stays
        // empty.
        try {
            final AdView adView = new AdView(this);
            mAdView = adView;
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(App.getContext().getString(R.string.adm_id_admediation));
            llAdview.addView(adView);
            // Hidden until onAdLoaded, so an empty banner slot never shows.
            adView.setVisibility(View.GONE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                    adLine.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    adView.setVisibility(View.GONE);
                    adLine.setVisibility(View.INVISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void close() {
        if (canClose) {
            ((App) getApplication()).sendEvent("워터마크", "취소버튼", null, null);
            // Only the close button logs the cancel event; back returns the same result without
            // logging.
            setResult(RESULT_CANCELED, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (canClose) {
            // The result is set before super.onBackPressed(), which finishes the activity, so the
            // caller receives it.
            setResult(RESULT_CANCELED, new Intent());
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The shared rewarded video manager follows this screen's lifecycle, as the banner does.
        RewardedVideoManager.getInstance().resume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        RewardedVideoManager.getInstance().pause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    void onAdClick() {
        ((App) getApplication()).sendEvent("워터마크", "광고", null, null);
        // When offline, no video is requested; the tap only produces the dialog.
        if (!NetworkUtils.checkNetwork(this)) {
            AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                    .setMessage(App.getContext().getString(R.string.need_network))
                    .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            try {
                // While the screen is paused the dialog is skipped entirely. BadTokenException
                // covers a window that is no longer valid for showing it.
                if (resumed) {
                    alertDialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        } else {
            // The outcome arrives later through the listener installed in loadRewardedAd, not from
            // this call.
            RewardedVideoManager.getInstance().showAds();
        }
    }

    /**
     * The ad button stays unclickable, with the progress bar in its place, until a video is
     * available. The watermark goes only when the video that was shown reported its reward.
     */
    private void loadRewardedAd() {
        // Every load, including the reload after an unrewarded close, disables the button again
        // until onAvailable fires.
        mTVad.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRLad.setClickable(false);
        videoPending = true;
        final RewardedVideoManager rm = RewardedVideoManager.getInstance();
        // The shared manager gets this activity and this listener, so its callbacks drive this
        // screen's button and result.
        rm.setActivity(this);
        rm.setOnAdsListener(new RewardedVideoManager.RewardedAdListener() {
            @Override
            public void onCompleteAds() {
                // Only the no-argument callback counts as the reward; the variant with an amount
                // is ignored.
                videoPending = false;
            }

            @Override
            public void onCompleteAds(int amount) {
            }

            @Override
            public void onAvailable(boolean available) {
                mTVad.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mRLad.setClickable(true);
                // Each newly available video starts out unrewarded.
                videoPending = true;
            }

            // On failure the progress bar keeps showing and the button stays unclickable.
            @Override
            public void onFailed() {
            }

            @Override
            public void onVideoClosed() {
                // Example: onAvailable sets the flag to true, the reward sets it to false, and the
                // close then returns RESULT_OK. A close without the reward leaves it true and
                // reloads instead.
                if (!videoPending) {
                    setResult(RESULT_OK, new Intent());
                    finish();
                } else {
                    // Closed before the reward: the watermark stays and a new video is requested.
                    loadRewardedAd();
                }
            }
        });
        // The button becomes usable only once this check leads to onAvailable.
        rm.checkAdVailable();
    }
}
