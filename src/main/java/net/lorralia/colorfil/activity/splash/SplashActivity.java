/*
 * Runs startup as a chain of steps: a local count of stored paintings after the logo fade, the
 * remote config fetched on a worker thread, a version gate, then the content sync, whose callbacks
 * drive the progress bar until MainActivity opens. Network work runs on background threads, while
 * dialogs and views are touched through runOnUiThread. The resumed flag and needNetworkPending
 * hold the network dialog back until the screen is in the foreground. Singleton managers keep
 * listeners and this activity, and onDestroy clears them.
 */
package net.lorralia.colorfil.activity.splash;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.MobileAds;

import io.realm.Realm;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.SaleCheckRequest;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.sync.ContentSyncManager;

import okhttp3.Response;

/**
 * Launch screen. It fades in the logo, checks the remote config and app version, syncs content
 * with its progress in an inline progress bar, then slides on to MainActivity.
 */
public class SplashActivity extends BaseActivity {

    public static int downloadCount;
    public static int downloadCountAll;

    @BindView(R.id.logo)
    ImageView ivLogo;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    /**
     * True only between onResume and onPause; dialogs are shown only while it holds.
     */
    private boolean resumed = false;
    /**
     * Set once in loadLocalData and later passed to the sync as its empty-file flag.
     */
    private boolean needsDataLoad = false;
    /**
     * Set when the network dialog was asked for while paused; onResume shows it then.
     */
    private boolean needNetworkPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        sendGAScreen("SplashActivity");
        ButterKnife.bind(this);

        // The fade takes 2000 ms and the data check starts at 2200 ms, so it begins just after the
        // logo is fully shown.
        YoYo.with(Techniques.FadeIn).duration(2000).playOn(ivLogo);

        ivLogo.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalData();
            }
        }, 2200);

        App.setLocalPush();//최초 시작시에 로컬 푸시 설정
        App.setLocalPushForCheckNewImage();//최초 시작시에 로컬 푸시 설정
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Subscribers see no ads, so the rewarded-video check is skipped for them.
        if (!App.hasSubscription) {
            RewardedVideoManager manager = RewardedVideoManager.getInstance();
            manager.setActivity(this);
            manager.checkAdVailable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        // The managers are singletons that outlive this screen, so their listener and activity
        // references are cleared here.
        RewardedVideoManager.getInstance().setOnAdsListener(null);
        RewardedVideoManager.getInstance().setActivity(null);
        ContentSyncManager.getInstance().setOnFinishListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // The flag is cleared before showing, so one pending request gives one dialog.
        if (needNetworkPending) {
            needNetworkPending = false;
            showNeedNetwork();
        }
        try {
            App.checkGooglePlayService(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fewer than 10 stored paintings marks a full data load, which needs a network: the dialog
     * comes back until there is one.
     */
    private void loadLocalData() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // For example, 9 stored paintings make this true and a full load is needed; 10 or more
            // make it false.
            needsDataLoad = realm.where(PaintingItemForRealm.class).findAll().size() < 10;
        } finally {
            realm.close();
        }
        // With enough local data the config is fetched even offline; a failed fetch then falls
        // back to the stored config.
        if (!needsDataLoad || NetworkUtils.checkNetwork(this)) {
            fetchConfig();
        } else {
            showNeedNetwork();
        }
    }

    /**
     * Not cancelable: each dismissal retries when a network is there, else shows the dialog again.
     */
    private void showNeedNetwork() {
        // Also reached from the config worker thread, so the dialog is built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener of its own: pressing it only dismisses, and the
                // dismiss listener decides what follows.
                final AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.need_network))
                        .setPositiveButton(App.getContext().getString(R.string.ok), null)
                        .setCancelable(false)
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (NetworkUtils.checkNetwork(SplashActivity.this)) {
                            fetchConfig();
                        } else {
                            // Still offline: the same dialog is shown again, so the user cannot
                            // leave it without a network.
                            dialog.show();
                        }
                    }
                });
                try {
                    // When paused, this dialog is dropped and onResume builds a fresh one through
                    // showNeedNetwork.
                    if (resumed) dialog.show();
                    else needNetworkPending = true;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the remote config on a worker thread; a valid JSON body is applied and stored, anything
     * else falls back to the stored copy.
     */
    private void fetchConfig() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new ConfigRequest().run();
                    String res = response.body().string();
                    // Both checks must pass: a successful status with a body that is not JSON
                    // still ends in the fallback.
                    if (response.isSuccessful() && JsonUtils.isJSONValid(res)) {
                        AppConfig.setConfig(res);
                        checkAppVersion();
                        // Returns so that the fallback below runs only after an exception or a
                        // rejected response.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handleConfigFailure();
            }
        }).start();
    }

    /**
     * Runs on the config worker thread; with no stored config there is nothing to continue with,
     * so a network is required.
     */
    private void handleConfigFailure() {
        if (AppConfig.isExistConfig()) {
            checkAppVersion();
        } else {
            showNeedNetwork();
        }
    }

    /**
     * A required version above this build's version code blocks the app with the update dialog,
     * which finishes the splash when it closes; otherwise the content sync starts. The sale check
     * runs beside it, now that the config names its URL.
     */
    private void checkAppVersion() {
        // Started first, on its own thread, so the sale check does not wait on the update dialog
        // or the sync.
        fetchSaleInfo();
        // Surrounding quotes are stripped, so "\"120\"" becomes 120; against a version code of
        // 118, 120 is greater and the update dialog shows.
        String updateVersion = AppConfig.NEED_UPDATE == null ? "" : AppConfig.NEED_UPDATE.replaceAll("\"", "");
        // An empty, missing or non-numeric value such as "1.2" fails the digit match and lets the
        // app start normally.
        if (!updateVersion.matches("\\d+") || Long.parseLong(updateVersion) <= Long.parseLong(LocaleUtil.getVersionCode())) {
            startResourceUpdate();
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(SplashActivity.this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.need_update))
                        .setPositiveButton(App.getContext().getString(R.string.dialog_new_image_update), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping the button also dismisses the dialog, so the splash
                                // finishes once the store has been opened.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                            }
                        })
                        .create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Every dismissal finishes the splash, so there is no path into the app
                        // past a required update.
                        finish();
                    }
                });
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores whether the sale list names the monthly sale; a failure leaves the stored flag.
     */
    private void fetchSaleInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Response response = new SaleCheckRequest().run();
                    String res = response.body().string();
                    if (response.isSuccessful()) {
                        // A plain substring check on the raw body; any other response text stores
                        // false.
                        AppPreferences.getInstance().setSaleShow(res.contains("colorfil_monthly_sale"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The sync calls back on its worker threads; the bar is updated on the UI thread.
     */
    private void startResourceUpdate() {
        // Must be set before start so that the sync knows whether local data is nearly empty.
        ContentSyncManager.getInstance().setEmptyFile(needsDataLoad);
        ContentSyncManager.getInstance().setOnFinishListener(new ContentSyncManager.SyncProgressListener() {
            @Override
            public void onMax(final int maxNum) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setMax(maxNum);
                    }
                });
            }

            @Override
            public void onMaxPlus(final int plusMaxNum) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Adds to the current maximum: a max of 40 plus 5 gives 45, and the
                        // progress already made is kept.
                        mProgressBar.setMax(mProgressBar.getMax() + plusMaxNum);
                    }
                });
            }

            @Override
            public void onProgressPlus() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One step for each finished item.
                        mProgressBar.incrementProgressBy(1);
                    }
                });
            }

            @Override
            public void onGoMain() {
                // goToMain moves itself onto the UI thread, so this sync thread call needs no hop
                // of its own.
                goToMain();
            }
        });
        ContentSyncManager.getInstance().start();
    }

    /**
     * Detaches the sync listener, then starts MainActivity once the logo has slid out.
     */
    private void goToMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Detached first, so sync callbacks that arrive during the slide-out no longer
                // reach this screen.
                ContentSyncManager.getInstance().setOnFinishListener(null);
                YoYo.with(Techniques.SlideOutUp).duration(600).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Ads are initialised only after the slide-out ends, just before
                        // MainActivity starts.
                        MobileAds.initialize(App.getContext(), App.getContext().getString(R.string.adm_id_total));
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        // Finishing removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                }).playOn(ivLogo);
            }
        });
    }
}
