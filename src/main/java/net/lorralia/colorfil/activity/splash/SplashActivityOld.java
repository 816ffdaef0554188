/*
 * Runs the startup screen: it fades in the logo, checks local painting data, loads the remote
 * config, compares the required app version, syncs content through ContentSyncManager and then
 * opens MainActivity. Control passes as a chain: a delayed post in onCreate calls loadLocalData
 * and fetchSaleInfo, loadLocalData leads to fetchConfig, fetchConfig reaches checkAppVersion
 * directly or through handleConfigFailure, and checkAppVersion leads either to the updater dialog
 * or to startResourceUpdate, whose listener ends in goToMain. Network calls and the version check
 * run on plain background threads, while dialogs are built inside runOnUiThread. The resumed flag
 * gates several dialogs, and the spotsDialog and progressDialog fields are shared by the sync
 * callbacks, onDestroy and goToMain.
 */
package net.lorralia.colorfil.activity.splash;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.javiersantos.appupdater.a_2;
import com.google.android.gms.ads.MobileAds;
import com.nineoldandroids.animation.Animator;

import dmax.dialog.SpotsDialog;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.SaleCheckRequest;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.sync.ContentSyncManager;

import okhttp3.Response;

public class SplashActivityOld extends BaseActivity {

    public static int downloadCount;
    public static int downloadCountAll;

    private final int delayMillis = 1000;
    private final int retryLimit = 100;

    /**
     * Filled by SplashActivityOld_ViewBinding when ButterKnife.bind runs in onCreate, and set back
     * to null by its unbind.
     */
    @BindView(R.id.logo)
    ImageView ivLogo;


    /**
     * Determinate download dialog created in onStartUpdate; its maximum is the megabyte count plus
     * the sync offset, and onProgress and onProgressUnzip move it.
     */
    private MaterialDialog progressDialog;
    /**
     * Spinner shown while the sync starts; the null check in startResourceUpdate keeps it to one
     * instance per activity, and onStartUpdate, goToMain and onDestroy dismiss it.
     */
    private SpotsDialog spotsDialog;
    /**
     * Read before showing the permission and network dialogs and before the local data check;
     * onResume and onPause both set it to true.
     */
    private boolean resumed = false;
    /**
     * Set in loadLocalData when fewer than 10 paintings are stored, then handed to
     * ContentSyncManager.setEmptyFile in startResourceUpdate.
     */
    private boolean needsDataLoad = false;

    public SplashActivityOld() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Screen tracking errors are caught so they cannot stop the splash flow.
        try {
            ((App) getApplication()).sendScreen("SplashActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must follow setContentView, because the binding looks up R.id.logo in the window's decor
        // view and throws if it is not there.
        ButterKnife.bind(this);

        // app name comparison fixed at build time
        if("colorfil".equalsIgnoreCase("colorfil")) {
            ivLogo.setVisibility(View.VISIBLE);
        }

        YoYo.with(Techniques.FadeIn).duration(2000).playOn(ivLogo);

        // The 2200 ms delay lets the 2000 ms fade-in finish before the startup chain begins; the
        // sale check then runs on its own thread beside the config chain.
        ivLogo.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadLocalData();
                fetchSaleInfo();


            }
        }, 2200);
        App.setLocalPush();//최초 시작시에 로컬 푸시 설정
        App.setLocalPushForCheckNewImage();//최초 시작시에 로컬 푸시 설정
        try {
            // Cancels any notifications this app has already posted once the splash opens; errors
            // are only logged.
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Rewarded ads are prepared only for users without a subscription; the manager keeps this
        // activity until onDestroy clears it.
        if (!App.hasSubscription) {
            RewardedVideoManager manager = RewardedVideoManager.getInstance();
            manager.setActivity(this);
            manager.checkAdVailable();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        resumed = true;
    }

    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed so their windows do not outlive the activity, and the
        // singleton managers drop their listeners and activity reference so they stop calling back
        // into it.
        if (spotsDialog != null && spotsDialog.isShowing()) {
            spotsDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        RewardedVideoManager.getInstance().setOnAdsListener(null);
        RewardedVideoManager.getInstance().setActivity(null);
        ContentSyncManager.getInstance().setOnFinishListener(null);
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        try {
            // Play services check errors are logged so resume still completes.
            App.checkGooglePlayService(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1000, the one used by requestStoragePermissions, is handled.
        switch (requestCode) {
            case 1000: {
                // An empty grantResults array leaves allGranted true, so the permissions are
                // simply checked again.
                boolean allGranted = true;
                for (int pe : grantResults) {
                    if (pe == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                        break;
                    }
                }
                if (allGranted) {
                    // Calling back into requestStoragePermissions re-checks both permissions; with
                    // none missing it moves on to loadLocalData and fetchSaleInfo.
                    requestStoragePermissions();
                    return;
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A denied permission ends the splash: pressing OK finishes the
                            // activity, and the dialog is shown only while resumed is set.
                            AlertDialog alertDialog = new AlertDialog.Builder(SplashActivityOld.this, R.style.MyAlertDialogStyle)
                                    .setMessage(App.getContext().getString(R.string.permission_info))
                                    .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    })
                                    .create();

                            if (resumed)
                                alertDialog.show();

                        }
                    });
                }
            }
        }
    }

    private void requestStoragePermissions() {
        int WRITE_EXTERNAL_STORAGE_PERMISSION = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Starts at 0, the value of PackageManager.PERMISSION_GRANTED, so before Jelly Bean the
        // read permission counts as granted and is not requested.
        int READ_EXTERNAL_STORAGE_PERMISSION = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            READ_EXTERNAL_STORAGE_PERMISSION = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        List<String> permissionList = new ArrayList<String>();
        String permissions[] = null;
        if (READ_EXTERNAL_STORAGE_PERMISSION == PackageManager.PERMISSION_DENIED) {
            permissionList.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WRITE_EXTERNAL_STORAGE_PERMISSION == PackageManager.PERMISSION_DENIED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Copies the list into the array that requestPermissions needs; with only write denied,
        // for example, the array holds just WRITE_EXTERNAL_STORAGE and is requested with code
        // 1000.
        permissions = new String[permissionList.size()];
        for (int i = 0; i < permissions.length; i++) {
            permissions[i] = permissionList.get(i);
        }

        // With nothing to request, the same startup steps as the delayed post in onCreate run
        // directly.
        if (permissions.length == 0) {
            loadLocalData();
            fetchSaleInfo();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1000);
        }

    }

    private void loadLocalData() {
        // Posted to the UI thread because it may show a dialog; nothing happens unless resumed is
        // set.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (resumed) {

                    // Opened on this thread and closed in the finally block whichever branch runs.
                    final Realm realm = Realm.getDefaultInstance();
                    try {
                        long list = realm.where(PaintingItemForRealm.class).findAll().size();
                        // Fewer than 10 stored paintings makes the config fetch need a network: 3
                        // items while offline shows the need_network dialog, while 10 or more go
                        // straight to fetchConfig even offline.
                        if (list < 10) {
                            needsDataLoad = true;


                            if (NetworkUtils.checkNetwork(SplashActivityOld.this)) {
                                fetchConfig();
                            } else {

                                final AlertDialog dialog = new AlertDialog.Builder(SplashActivityOld.this, R.style.MyAlertDialogStyle)
                                        .setMessage(App.getContext().getString(R.string.need_network))
                                        .setPositiveButton(App.getContext().getString(R.string.ok), null)
                                        .setCancelable(false)
                                        .create();


                                dialog.show();

                                // Attached after show(); clicking OK dismisses the dialog by
                                // default, and this listener then either goes on to fetchConfig or
                                // reopens the same dialog.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {


                                        if (NetworkUtils.checkNetwork(SplashActivityOld.this)) {
                                            fetchConfig();
                                        } else {

                                            // keep asking until a network is available
                                            if (dialog != null && !dialog.isShowing()) {
                                                dialog.show();
                                            }


                                        }

                                    }
                                });
                            }


                        } else {
                            fetchConfig();

                        }
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                        // If showing the dialog fails because the window is gone, the chain
                        // continues with the config fetch.
                        fetchConfig();
                    }

                    finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }

                }
            }
        });
    }

    /**
     * Called from the background thread in checkAppVersion, so the spinner is posted to the UI
     * thread while the listener is registered and the sync is started from the calling thread.
     */
    private void startResourceUpdate() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resumed && spotsDialog == null) {
                    spotsDialog = new SpotsDialog(SplashActivityOld.this, R.style.spotsDialogUpdating);
                    spotsDialog.setTitle("");
                    try {
                        spotsDialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // True only when loadLocalData found fewer than 10 paintings; false when 10 or more exist
        // or when the check did not run.
        ContentSyncManager.getInstance().setEmptyFile(needsDataLoad);
        ContentSyncManager.getInstance().setOnFinishListener(new ContentSyncManager.SyncProgressListener() {



            @Override
            public void onMax(int max) {

            }

            @Override
            public void onProgressPlus() {

            }

            @Override
            public void onMaxPlus(int max) {

            }

            @Override
            public void onProgressUnzip() {

                // Each unzip step adds one unit and stops at the maximum: current 37 of max 38
                // becomes 38, and later calls leave it there.
                if (progressDialog != null) {

                    int currentProgress = progressDialog.getCurrentProgress();
                    int maxProgress = progressDialog.getMaxProgress();
                    currentProgress += 1;
                    if (currentProgress <= maxProgress) {
                        progressDialog.setProgress(currentProgress);
                    }
                }
            }

            @Override
            public void onGoMain() {

                goToMain();
            }

            @Override
            public void onStartUpdate(final Long size, final int offset) {
                // Swaps the spinner for a determinate dialog on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (spotsDialog != null && spotsDialog.isShowing()) {
                            spotsDialog.dismiss();
                        }
                        // Bytes become decimal megabytes with truncation: 35_500_000 bytes gives
                        // 35, so with an offset of 3 the bar maximum is 38.
                        final int sizeMb = (int) (size / 1_000_000);
                        // Downloads over 20 MB, such as 21, first show the need_wifi notice and
                        // exactly 20 does not; progressDialog is created only in the notice's
                        // dismiss listener, and until then onProgress finds it null and does
                        // nothing.
                        if (sizeMb > 20) {


                            final AlertDialog alertDialog = new AlertDialog.Builder(SplashActivityOld.this, R.style.MyAlertDialogStyle)
                                    .setMessage(App.getContext().getString(R.string.need_wifi_text))
                                    .setPositiveButton(App.getContext().getString(R.string.need_wifi_btn_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                        }
                                    })
                                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            try {
                                                progressDialog = new MaterialDialog.Builder(SplashActivityOld.this)
                                                        .content(App.getContext().getString(R.string.dialog_updating))
                                                        .progress(false, (sizeMb + offset), false)
                                                        .cancelable(false)
                                                        .autoDismiss(true)
                                                        .theme(Theme.LIGHT)
                                                        .show();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    })
                                    .create();
                            try {
                                alertDialog.show();
                            } catch (WindowManager.BadTokenException e) {
                                e.printStackTrace();
                            }


                        } else {
                            try {
                                progressDialog = new MaterialDialog.Builder(SplashActivityOld.this)
                                        .content(App.getContext().getString(R.string.dialog_updating))
                                        .progress(false, (sizeMb + offset), false)
                                        .cancelable(false)
                                        .autoDismiss(true)
                                        .theme(Theme.LIGHT)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });


            }

            @Override
            public void onProgress(Long progress) {
                // Progress arrives in bytes and is shown in the same truncated megabytes as the
                // maximum, so 12_400_000 gives 12.
                int progressMb = (int) (progress / 1_000_000);
                if (progressDialog != null) {
                    progressDialog.setProgress(progressMb);
                }
            }


            @Override
            public void onShowDowndImageDialog() {

                // Asks whether to download new images; yes passes true to goDownImageUpdate, while
                // no and cancel both pass false, so the sync gets an answer in each case.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final AlertDialog dialog = new AlertDialog.Builder(SplashActivityOld.this, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getString(R.string.dialog_new_image))
                                .setPositiveButton(App.getContext().getString(R.string.dialog_new_image_update), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ContentSyncManager.getInstance().goDownImageUpdate(true);
                                    }
                                })
                                .setNegativeButton(App.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                        ContentSyncManager.getInstance().goDownImageUpdate(false);
                                    }
                                })
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {

                                        ContentSyncManager.getInstance().goDownImageUpdate(false);
                                    }
                                })
                                .create();

                        try {
                            // Touches outside no longer cancel the dialog, but the back key still
                            // reaches the onCancel path.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        });
        // Starts the sync once the listener is attached, so its callbacks reach this activity.
        ContentSyncManager.getInstance().start();
    }

    /**
     * Loads the remote config on a new thread; a successful response with valid JSON is stored in
     * AppConfig before checkAppVersion, and any other outcome, including an exception, goes to
     * handleConfigFailure.
     */
    private void fetchConfig() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ConfigRequest configRequest = new ConfigRequest();
                    try {
                        Response response = configRequest.run();
                        // The body is read before the success check; an exception while reading
                        // lands in the catch and counts as a failure.
                        String res = response.body().string();
                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(res)) {
                                AppConfig.setConfig(res);
                                checkAppVersion();
                            } else {
                                handleConfigFailure();
                            }
                        } else {
                            handleConfigFailure();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handleConfigFailure();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            // An InternalError while starting the thread is handled like a failed request.
            handleConfigFailure();
        }
    }

    /**
     * Falls back to a stored config when one exists, so startup continues without a fresh one;
     * otherwise it shows a blocking need_network dialog whose dismissal retries fetchConfig once
     * connected or reopens the dialog.
     */
    private void handleConfigFailure() {
        if (AppConfig.isExistConfig()) {
            checkAppVersion();
        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {


                    final AlertDialog dialog = new AlertDialog.Builder(SplashActivityOld.this, R.style.MyAlertDialogStyle)
                            .setMessage(App.getContext().getString(R.string.need_network))
                            .setPositiveButton(App.getContext().getString(R.string.ok), null)
                            .setCancelable(false)
                            .create();

                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {


                            if (NetworkUtils.checkNetwork(SplashActivityOld.this)) {
                                fetchConfig();
                            } else {

                                if (dialog != null && !dialog.isShowing()) {
                                    dialog.show();
                                }

                            }

                        }
                    });
                    try {
                        // Shown only while resumed is set; a BadTokenException from a closed
                        // window is logged with no further step.
                        if (resumed)
                            dialog.show();
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }


    /**
     * Compares the config's required version with the installed version code on a new thread; a
     * missing value or one that is not a plain number goes straight to startResourceUpdate.
     */
    private void checkAppVersion() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    if (AppConfig.NEED_UPDATE != null) {
                        // Quote characters are stripped before matching, so a value of 25 wrapped
                        // in quotes becomes 25.
                        String updateVersion = AppConfig.NEED_UPDATE.replaceAll("\"", "");

                        // Accepts digits with at most one decimal part, such as 25 or 2.5; values
                        // like 2.5.1 or v25 skip the update prompt.
                        if (updateVersion.matches("\\d+(?:\\.\\d+)?")) {
                            int currentVersionCode = Integer.parseInt(LocaleUtil.getVersionCode());


                            // The required version is a double compared against the integer
                            // version code: with code 24, a value of 25 or 24.5 leads to the
                            // updater while 24 does not.
                            double currentUpdateVersion = Double.parseDouble(updateVersion);
                            if (currentUpdateVersion > currentVersionCode) {
                                // build type comparison fixed at build time
                                if ("release".equalsIgnoreCase("standy")) {
                                    startResourceUpdate();
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Built on the UI thread; its onDisMiss callback
                                            // finishes the activity, so this branch does not go on
                                            // to the content sync.
                                            a_2 appUpdater = new a_2(SplashActivityOld.this, R.style.MyAlertDialogStyle);
                                            appUpdater.setOnAppUpdaterListener(new a_2.a_3() {
                                                @Override
                                                public void onDisMiss() {
                                                    finish();
                                                }
                                            });
                                            appUpdater.showDialig();
                                        }
                                    });
                                }
                            } else {
                                startResourceUpdate();
                            }


                        } else {
                            startResourceUpdate();
                        }

                    } else {
                        startResourceUpdate();
                    }

                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            startResourceUpdate();
        }
    }


    /**
     * Runs beside the config chain on its own thread; a successful response stores whether the
     * body contains colorfil_monthly_sale, while unsuccessful responses and exceptions leave the
     * saved flag unchanged.
     */
    private void fetchSaleInfo() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SaleCheckRequest saleCheckRequest = new SaleCheckRequest();
                    try {
                        Response response = saleCheckRequest.run();
                        String res = response.body().string();
                        if (response.isSuccessful()) {
                            if (res.contains("colorfil_monthly_sale")) {
                                AppPreferences.getInstance().setSaleShow(true);
                            } else {
                                AppPreferences.getInstance().setSaleShow(false);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }


    private void goToMain() {
        // Dismisses both dialogs and clears the sync listener on the UI thread before leaving; an
        // IllegalArgumentException from dismissing is only logged.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (spotsDialog != null && spotsDialog.isShowing()) {
                        spotsDialog.dismiss();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    ContentSyncManager.getInstance().setOnFinishListener(null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

                // app name comparison fixed at build time
                if ("bible".equalsIgnoreCase("colorfil")) {
                    MobileAds.initialize(App.getContext(), App.getContext().getString(R.string.adm_id_total));
                    startActivity(new Intent(SplashActivityOld.this, MainActivity.class));
                    finish();

                } else {


                    // The literal comparison above is false, so this branch runs: the logo slides
                    // out for 600 ms, and only when the animation ends are ads initialised,
                    // MainActivity started and the splash finished.
                    YoYo.with(Techniques.SlideOutUp).duration(600).withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            MobileAds.initialize(App.getContext(), App.getContext().getString(R.string.adm_id_total));
                            startActivity(new Intent(SplashActivityOld.this, MainActivity.class));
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
            }
        });
    }
}
