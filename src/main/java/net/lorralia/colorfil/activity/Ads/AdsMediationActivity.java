/*
 * Gates a painting behind a rewarded video, a free unlock (when adState is 1) or a purchase, and
 * returns the stamped item to the caller. onCreate reads the item, id, adState and first flag from
 * the intent, picks one of two layouts by first, binds the views, loads the thumbnail, starts
 * loading the rewarded video and sets up a banner for non-subscribers. Every successful path ends
 * in saveAndReturn and saveAndFinish, which fetch network time on a worker thread and then save
 * the item and finish with RESULT_OK on the UI thread. Both purchase entry points use request code
 * 12, and closing is ignored for the first second.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.banner.AdTimeAlarm;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.network.NetworkUtils;

public class AdsMediationActivity extends BaseActivity {
    /**
     * Intent extra keys, read by readIntent and written back into the result intent by
     * saveAndFinish.
     */
    public static final String ITEM = "item";
    public static final String ID = "id";
    public static final String ADSTATE = "adState";
    public static final String REMOVEAD = "removeAd";
    public static final String FIRST = "first";
    private PaintingItem paintingItem;
    private String paintingId;
    private boolean first;
    private GlideRequests requestManager;

    @BindView(R.id.iv_image)
    ImageView mIVimage;
    @BindView(R.id.tv_title)
    TextView mTVtitle;
    @BindView(R.id.tv_content)
    TextView mTVcontent;
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.ll_btn_purchase)
    LinearLayout mLLbtnPurchase;
    @BindView(R.id.btn_ad_free)
    RelativeLayout mRLad;
    @BindView(R.id.tv_ad)
    TextView mTVad;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * Tracks whether the activity is in the foreground, so the no-network dialog is only shown
     * while resumed.
     */
    private boolean resumed = false;
    /**
     * Becomes true 1000 ms after onCreate; until then close() and onBackPressed() do nothing.
     */
    private boolean canClose = false;
    /**
     * A value of 1 means the item unlocks without a video, so no rewarded ad is loaded; any value
     * above 0 is copied onto the saved item, and anything else is stored as 0.
     */
    private int adState = 0;
    private boolean removeAd = false;
    private LinearLayout adLine;
    private AdView adView;
    /**
     * Set to false only by the reward callback; on video close, false means the reward was earned
     * and true means the ad must be reloaded.
     */
    private boolean videoPending = true;
    private SpotsDialog progressDialog;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                App.hasSubscription = true;
                App.removeLocalPushForAdFree();
                removeAd = true;
                saveAndReturn();
                // The item is saved on a background thread, which sets the result and closes the
                // activity; a spinner shows after 500 ms while waiting for that save.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showProgress();
                        // With no item, saveAndReturn did nothing, so nothing else would close the
                        // screen.
                        if (paintingItem == null) {
                            finish();
                        }
                    }
                },500);

            } else {
                // A cancelled or failed purchase closes the screen without setResult, so the
                // caller gets the default RESULT_CANCELED.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent();
        if(first) {
            setContentView(R.layout.activity_ads);
        } else {
            setContentView(R.layout.activity_ads_);
        }
        // An analytics failure is only printed so it cannot stop the screen from opening.
        try {
            ((App) getApplication()).sendScreen("AdsActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ButterKnife.bind(this);
        getRequestManager();
        updateTitleVisibility();
        updateContentText();
        loadThumbnail();
        setupBanner();
        updatePurchaseButton();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClose = true;
            }
        },1000);
    }

    /**
     * With no intent, the defaults stay: a null item, which makes loadThumbnail finish the
     * activity, adState 0 and first false.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if(intent!=null){
            paintingItem = ((PaintingItem) intent.getSerializableExtra(ITEM));
            paintingId = intent.getStringExtra(ID);
            adState = intent.getIntExtra(ADSTATE, 0);
            first = intent.getBooleanExtra(FIRST,false);
        }
    }

    /**
     * Creates the Glide request manager lazily and reuses it for later loads.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(this);
        }
        return requestManager;
    }

    private void updateTitleVisibility() {
        if(first) {
            mTVtitle.setVisibility(View.INVISIBLE);
        } else {
            mTVtitle.setVisibility(View.VISIBLE);
        }
    }

    private void updateContentText() {
        if(first) {
            mTVcontent.setText(R.string.activity_ads_info);
        } else {
            mTVcontent.setText(R.string.activity_ads_info_free);
        }
    }

    private void loadThumbnail() {
        if(paintingItem!=null){
            String thumbUrl = null;
            File thumbFile = null;
            if (paintingItem.thumbUrl != null && paintingItem.thumbUrl.contains("http")) {
                thumbUrl = paintingItem.thumbUrl;
                if (paintingItem.thumbUrl.contains("https:")) {
                    thumbUrl = paintingItem.thumbUrl.replace("https:", "http:");
                }
            } else if (paintingItem.thumb != null && paintingItem.thumb.exists()) {
                thumbFile = paintingItem.thumb;
            } else {
                thumbFile = paintingItem.img;
            }
            if(thumbUrl==null){
                getRequestManager()
                        .load(thumbFile)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            } else {
                getRequestManager()
                        .load(thumbUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            }
            // The free-unlock state needs no video, so the ad button stays in its initial layout
            // state.
            if (adState != 1) {
                loadRewardedAd();
            }
        } else {
            finish();
        }
    }

    /**
     * The purchase button only appears in the first-run layout.
     */
    private void updatePurchaseButton() {
        mLLbtnPurchase.setVisibility(first?View.VISIBLE:View.GONE);
    }

    @OnClick(R.id.ll_btn_purchase)
    void onBtnPurchase() {
        ((App) getApplication())
                .sendEvent("필터", "결제버튼", null, null);
        Intent intent = new Intent(this, PurchaseActivity.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Non-subscribers get a container sized to a smart banner plus the divider line, reserved
     * before any ad arrives; subscribers get a zero-height container and no ad request. The
     * divider stays invisible until a banner loads.
     */
    private void setupBanner() {
        final LinearLayout llBanner = (LinearLayout) findViewById(R.id.ll_banner);
        final LinearLayout llAdview = (LinearLayout) findViewById(R.id.ll_adview);
        adLine = (LinearLayout) findViewById(R.id.ll_ad_line);
        adLine.setVisibility(View.INVISIBLE);
        if (App.hasSubscription) {
            ViewGroup.LayoutParams layoutParams = llBanner.getLayoutParams();
            layoutParams.height = 0;
            llBanner.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = llBanner.getLayoutParams();
            layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
            llBanner.setLayoutParams(layoutParams);
            mIVmainPurchase.setVisibility(View.GONE);

            mIVmainPurchase.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((App) getApplication())
                            .sendEvent("필터", "결제배너", null, null);
                    Intent intent = new Intent(AdsMediationActivity.this, PurchaseActivity.class);
                    startActivityForResult(intent, 12);
                }
            });

            loadBannerAd(adView, mIVmainPurchase, llAdview);

        }
    }

    /**
     * Reuses the given AdView or builds a new one, and stores it in the field so onResume, onPause
     * and onDestroy can drive it. Detaching it from a previous parent clears all of that parent's
     * children. The banner stays hidden until onAdLoaded, and any exception during setup is only
     * printed.
     */
    private void loadBannerAd(AdView adView, final ImageView ivPlaceHolder, LinearLayout llAdview) {
        try {
            if(adView==null){
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(App.getContext().getString(R.string.adm_id_admediation));
            }
            this.adView = adView;
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            llAdview.addView(adView);
            adView.setVisibility(View.GONE);
            AdRequest.Builder builder = new AdRequest.Builder();
            // Debug builds register fixed test devices with the request.
            if (LocaleUtil.getIsDebug()) {
                builder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB");
                builder.addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5");
                builder.addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD");
                builder.addTestDevice("EB00F9C123379116C3908F611DFEF864");
            }
            // The listener needs a final reference because the adView parameter is reassigned
            // above.
            final AdView banner = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (ivPlaceHolder != null && adLine != null) {
                        ivPlaceHolder.setVisibility(View.GONE);
                        banner.setVisibility(View.VISIBLE);
                        adLine.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // On failure the placeholder is hidden as well, leaving the reserved space
                    // empty.
                    if (ivPlaceHolder != null && adLine != null) {
                        ivPlaceHolder.setVisibility(View.GONE);
                        banner.setVisibility(View.GONE);
                        adLine.setVisibility(View.INVISIBLE);
                    }
                }
            });
            adView.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Result code 0 equals Activity.RESULT_CANCELED, so the caller sees the same outcome as a back
     * press.
     */
    @OnClick(R.id.btn_close)
    void close() {
        if(canClose) {
            ((App) getApplication()).sendEvent("광고페이지", "취소버튼", null, null);
            setResult(0, new Intent());
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if(canClose) {
            ((App) getApplication()).sendEvent("광고페이지", "back", null, null);
            setResult(0, new Intent());
            super.onBackPressed();
        }
    }

    /**
     * Dismisses only the most recent spinner, since showProgress replaces the field, and then
     * releases the banner.
     */
    @Override
    protected void onDestroy() {
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Forwards the lifecycle to the shared rewarded-video manager and to the banner, if one was
     * created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        RewardedVideoManager rm = RewardedVideoManager.getInstance();
        rm.resume();
        if (adView != null) {
            adView.resume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        RewardedVideoManager rm = RewardedVideoManager.getInstance();
        rm.pause();
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Free unlocks save straight away. Otherwise a network check runs first, and the dialog is
     * shown only while resumed, with BadTokenException caught in case the window is already gone.
     */
    @OnClick(R.id.btn_ad_free)
    void onAdClick() {
        if(adState==1){
            ((App) getApplication()).sendEvent("광고페이지", "무료", null, null);
            saveAndReturn();
        } else {
            // 광고 시청 해야함
            try {
                ((App) getApplication()).sendEvent("광고페이지", "광고", null, null);
                if(!NetworkUtils.checkNetwork(this)){
                    AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                            .setMessage(App.getContext().getString(R.string.need_network))
                            .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    try {
                        if (resumed)
                            alertDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                } else {
                    RewardedVideoManager rm = RewardedVideoManager.getInstance();
                    rm.showAds();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            }
        }
    }

    /**
     * Disables the ad button and shows the spinner until the shared manager reports availability.
     * Because the manager is a singleton, this call replaces any earlier activity and listener
     * registered on it.
     */
    private void loadRewardedAd() {
        mTVad.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRLad.setClickable(false);
        videoPending = true;
        final RewardedVideoManager rm = RewardedVideoManager.getInstance();
        rm.setActivity(this);
        rm.setOnAdsListener(new RewardedVideoManager.RewardedAdListener() {
            @Override
            public void onCompleteAds() {
                // reward earned; the item is saved once the video closes
                videoPending = false;
            }

            @Override
            public void onCompleteAds(int amount) {
            }

            // Re-enables the button and resets videoPending, so an earlier reward cannot carry
            // over to the next play.
            @Override
            public void onAvailable(boolean available) {
                mTVad.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mRLad.setClickable(true);
                videoPending = true;
            }

            @Override
            public void onFailed() {
            }

            // After a rewarded play the item is saved and a spinner appears after 500 ms; after a
            // play without reward the button returns to loading after 500 ms and availability is
            // checked again.
            @Override
            public void onVideoClosed() {
                if(!videoPending) {
                    saveAndReturn();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    },500);

                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mTVad.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            mRLad.setClickable(false);
                            videoPending = true;
                            rm.checkAdVailable();

                        }
                    },500);

                }
            }
        });
        rm.checkAdVailable();
    }

    /**
     * Does nothing when no item was passed in, so callers must handle that case themselves.
     */
    private void saveAndReturn() {
        if(paintingItem!=null){
            saveAndFinish(paintingItem);
        }
    }

    /**
     * Creates a new dialog on each call. Window-token errors are caught because the activity may
     * already be finishing.
     */
    private void showProgress() {
        progressDialog = new SpotsDialog(this, R.style.spotsDialogCheckWaiting);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Network time is fetched off the UI thread. If it is not positive, nothing is saved and the
     * activity stays open, so any spinner keeps showing. Otherwise the item is stamped with that
     * time and with adState, where values of 0 or below become 0.
     */
    private void saveAndFinish(final PaintingItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long currentTime = NetworkUtils.getCurrentNetworkTime();
                if (currentTime > 0) {
                    item.adTime = currentTime;
                    if(adState>0){
                        item.adState = adState;
                    } else {
                        item.adState = 0;
                    }
                    // Saving and finishing run on the UI thread. The result carries the item, the
                    // original id and the removeAd flag.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            item.saveWithoutVersionCheck();
                            if (!"colorfil".equalsIgnoreCase("colorfil")) {
                                AdTimeAlarm alarm = new AdTimeAlarm(AdsMediationActivity.this);
                                alarm.regist(paintingItem.id);
                            }
                            Intent intent = new Intent();
                            intent.putExtra(ITEM, paintingItem);
                            intent.putExtra(ID, paintingId);
                            intent.putExtra(REMOVEAD, removeAd);
                            setResult(Activity.RESULT_OK, intent);
                            // When adState is 1, a local push tied to the ad-free state is
                            // scheduled before finishing.
                            if(adState== 1 && "colorfil".equalsIgnoreCase("colorfil")) {
                                App.setLocalPushForAdFree();
                            }
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

}
