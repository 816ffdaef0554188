/*
 * Shows a painting's preview and a button that plays a rewarded video ad; watching the ad to the
 * end unlocks the painting and hands it back to the caller. onCreate reads the painting, its id
 * and an ad state from the launching intent, loads the preview through Glide, and registers this
 * activity and a listener with the shared UnityAdsManager singleton. The listener enables the
 * button once availability is reported and, on completion, moves to the UI thread and saves the
 * unlock on a background thread before finishing with RESULT_OK. Close and back finish with
 * RESULT_CANCELED, but only after a one-second delay; onDestroy detaches the listener and activity
 * from the manager.
 */
package net.lorralia.colorfil.activity.Ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.banner.UnityAdsManager;
import net.lorralia.colorfil.util.network.NetworkUtils;

public class AdsActivity extends BaseActivity {
    /**
     * Intent extra keys shared with callers: ITEM carries a serializable PaintingItem, ID the
     * painting's id string and ADSTATE an int; the result intent reuses ITEM and ID.
     */
    public static final String ITEM = "item";
    public static final String ID = "id";
    public static final String ADSTATE = "adState";
    private GlideRequests requestManager;
    @BindView(R.id.iv_image) ImageView mIVimage;
    @BindView(R.id.tv_title) TextView mTVtitle;
    @BindView(R.id.btn_ad_free) RelativeLayout mRLad;
    @BindView(R.id.tv_ad) TextView mTVad;
    @BindView(R.id.progressBar) ProgressBar mProgressBar;
    private SpotsDialog progressDialog;
    private PaintingItem painting;
    private String paintingId;
    /**
     * True only between onResume and onPause, so the no-network alert is shown only while this
     * window is in front.
     */
    private boolean resumed = false;
    /**
     * Set by the delayed runnable in onCreate after 1000 ms; until then close() and the back key
     * do nothing.
     */
    private boolean canClose = false;
    /**
     * Ad state from the intent, 0 when absent. A value of 1 shows the title and schedules the
     * ad-free local push after unlocking; any positive value is stored on the painting, while zero
     * or negative values are stored as 0.
     */
    private int adState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads);
        // If screen tracking fails, for example because getApplication() is not an App, the error
        // is printed and setup continues.
        try {
            App application = (App) getApplication();
            application.sendScreen("AdsActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before the title visibility and image load below touch them.
        ButterKnife.bind(this);
        getRequestManager();
        Intent intent = getIntent();
        if (intent != null) {
            painting = (PaintingItem) intent.getSerializableExtra(ITEM);
            paintingId = intent.getStringExtra(ID);
            adState = intent.getIntExtra(ADSTATE, 0);
        }
        if (adState == 1) mTVtitle.setVisibility(View.VISIBLE);
        else mTVtitle.setVisibility(View.INVISIBLE);
        // Without a painting there is nothing to unlock, so the activity finishes at once and no
        // ad is requested.
        if (painting != null) {
            File img = null;
            String imgUrl = null;
            // Source order: a thumbUrl containing "http" wins, then the local thumb file if it
            // exists, else the full image file. For example, a thumbUrl starting "https:" is
            // loaded with that prefix changed to "http:".
            if (painting.thumbUrl != null && painting.thumbUrl.contains("http")) {
                imgUrl = painting.thumbUrl;
                // Thumbnails are always loaded over plain http
                if (painting.thumbUrl.contains("https:")) {
                    imgUrl = painting.thumbUrl.replace("https:", "http:");
                }
            } else if (painting.thumb.exists()) {
                img = painting.thumb;
            } else {
                img = painting.img;
            }
            // Glide gets the URL string when one was chosen, otherwise the File; both loads cache
            // all variants on disk.
            if (imgUrl == null) {
                getRequestManager()
                        .load(img)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            } else {
                getRequestManager()
                        .load(imgUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            }
            loadRewardedAd();
        } else {
            finish();
        }
        // Closing is only allowed after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                canClose = true;
            }
        }, 1000);
    }

    /**
     * Creates the Glide request manager on first use and reuses it for every later load.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(this);
        }
        return requestManager;
    }

    /**
     * Serves both the close button and the back key, returning an empty result intent with
     * RESULT_CANCELED.
     */
    @OnClick(R.id.btn_close)
    void close() {
        if (canClose) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_CANCELED, intent);
            AdsActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        close();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        UnityAdsManager.getInstance().setOnAdsListener(null);
        UnityAdsManager.getInstance().setActivity(null);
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

    @OnClick(R.id.btn_ad_free)
    void onAdClick() {
        try {
            if (NetworkUtils.checkNetwork(this)) {
                UnityAdsManager.getInstance().showAds();
            } else {
                AlertDialog alert = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.need_network))
                        .setPositiveButton(
                                App.getContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                try {
                    // The alert appears only while resumed, and a BadTokenException from a window
                    // that is already gone is caught.
                    if (resumed) {
                        alert.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Puts the button into a loading state (label hidden, spinner shown, not clickable), sets up
     * the singleton with this activity, type 1 and the "rewardedVideo" zone, installs the
     * listener, and then asks whether an ad is available.
     */
    private void loadRewardedAd() {
        mTVad.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mRLad.setClickable(false);
        UnityAdsManager.getInstance().setActivity(this);
        UnityAdsManager.getInstance().setType(1);
        UnityAdsManager.getInstance().setUnityZone("rewardedVideo");
        UnityAdsManager.getInstance().setOnAdsListener(new UnityAdsManager.UnityAdsListener() {
            @Override
            public void onCompleteAds() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRewardEarned();
                    }
                });
            }

            @Override
            public void onAvailable(boolean available) {
                mTVad.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mRLad.setClickable(true);
            }
        });
        UnityAdsManager.getInstance().checkAdVailable();
    }

    private void onRewardEarned() {
        if (painting != null) {
            unlockPainting(painting);
        }
    }

    /**
     * Shows a waiting dialog, then reads the network time on a background thread. Only a positive
     * time stores adTime and adState, saves the painting, sets RESULT_OK with the same painting
     * object and id, and finishes. A time of 0 or less leaves the dialog showing and the activity
     * open.
     */
    private void unlockPainting(final PaintingItem item) {
        progressDialog = new SpotsDialog(this, R.style.spotsDialogCheckWaiting);
        try {
            progressDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                long networkTimeMillis = NetworkUtils.getCurrentNetworkTime();
                if (networkTimeMillis > 0) {
                    item.adTime = networkTimeMillis;
                    if (adState > 0) {
                        item.adState = adState;
                    } else {
                        item.adState = 0;
                    }
                    item.saveWithoutVersionCheck();
                    Intent intent = new Intent();
                    intent.putExtra(ITEM, painting);
                    intent.putExtra(ID, paintingId);
                    setResult(Activity.RESULT_OK, intent);
                    // Only ad state 1 schedules the ad-free local push.
                    if (adState == 1) App.setLocalPushForAdFree();
                    AdsActivity.this.finish();
                }
            }
        }).start();
    }
}
