/*
 * Drives a list screen's painting menu and the path from tapping an item to opening it in
 * PaintingActivity. A tap either shows the animated menu, when a save exists, or goes to
 * handleItemSelected, which runs the ad, coupon and reward-slot checks and then downloadAndOpen;
 * that checks the local files, downloads and unzips as needed, and ends in openPaintingActivity.
 * The host activity must forward onActivityResult and onRequestPermissionsResult here, because the
 * ad, purchase and painting screens report back through request codes 12, 13 and 14, and the
 * storage flow resumes through code 1001. currentId and dismissed are shared by all these steps:
 * dismissing a waiting dialog clears them, which stops a pending launch. Slow work runs on plain
 * threads and returns to the UI thread through runOnUiThread.
 */
package net.lorralia.colorfil.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.kobakei.ratethisapp.RateThisApp;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.Ads.AdsMediationActivity;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ImageUploadRequest2;
import net.lorralia.colorfil.model.KeyResponse;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.banner.RemoteCountManager;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.file.BitmapSaver;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.share.ShareBitmapMaker;
import net.lorralia.colorfil.util.transform.ProfileTransformation;

import okhttp3.Response;

/**
 * Handles the painting item menu of an activity and the flow that opens a painting.
 */
public class PaintingMenuHelper {

    /**
     * onRequestPermissionsResult routes this code to onLocationPermissionResult; a location
     * request made by the host must use 1000 to reach it.
     */
    private final int locationPermissionRequest = 1000;
    /**
     * requestStoragePermission requests with this code, and the grants come back through
     * onRequestPermissionsResult to onStoragePermissionResult.
     */
    private final int storagePermissionRequest = 1001;

    /**
     * Full-screen overlay holding the menu buttons. When the host layout has no R.id.menu it stays
     * null, and then no click listeners are set and closeMenu does nothing.
     */
    private LinearLayout menuLayout;
    private TextView continueButton;
    private TextView duplicateButton;
    private TextView newButton;
    private TextView shareButton;
    private TextView galleryButton;
    private TextView deleteButton;
    private TextView cancelButton;
    /**
     * Made visible only for items whose category row has continew equal to 1. It uses a plain
     * OnClickListener, unlike the other buttons, which go through DebouncedClickListener.
     */
    private TextView orderButton;

    private Activity activity;
    /**
     * One progress dialog field reused by the new, order, share and download flows. Each flow
     * overwrites it with a new SpotsDialog, and every completion path dismisses whichever instance
     * the field holds when it runs.
     */
    private SpotsDialog shareDialog;
    /**
     * Shown while downloadAndOpen checks files and while startAdsMediation fetches network time;
     * checkPaintingAreas and the network-time thread close it.
     */
    private SpotsDialog checkDialog;
    /**
     * May be null; every call into it in this class is guarded by a null check.
     */
    private FunctionListener listener;

    /**
     * Turned true by a waiting dialog's dismiss listener. openPaintingActivity won't launch while
     * it is true, so closing the dialog cancels the open; each new user action resets it to false.
     */
    private boolean dismissed = false;
    /**
     * Id being opened. handleItemSelected sets it, a dialog dismissal nulls it, and
     * openPaintingActivity launches only if it still equals the id it was given, ignoring case.
     */
    private String currentId;

    /**
     * Shown by showInterstitialAd before an open; its close handler continues that open through
     * refreshAdState.
     */
    private InterstitialAd interstitialAd;
    /**
     * Shown after a state-4 painting returns; showing it stamps the sell close time that makes
     * showInterstitialAd skip its ad under the gap rule.
     */
    private InterstitialAd sellInterstitialAd;
    /**
     * Shown after a painting returns when the close count allows; each close loads the next one.
     */
    private InterstitialAd fullAd;

    /**
     * True from the moment onItemClick shows the menu until closeMenu starts fading it, even while
     * animations are still running.
     */
    private boolean menuShown = false;
    /**
     * Set by the host through setIsActive. While false, the permission and network dialogs, the
     * download dialog, the launches in startAdsOrPurchase, the painting launch and the save toast
     * are skipped.
     */
    public boolean bIsActive = false;

    /**
     * Singleton shared with the menu actions, which also fetch PaintingFileManager.getInstance()
     * directly.
     */
    private PaintingFileManager fileManager;
    /**
     * Set together with postId by goReDrawing; openPaintingActivity reads both to pass postPk and
     * then resets them.
     */
    private boolean isRedrawing = false;
    /**
     * Item the menu actions work on; replaced by onItemClick, goReDrawing and a banner-link
     * result.
     */
    private PaintingItem paintingItem;
    private int postId = 0;


    //Intent extra keys
    public static final String REMOVE_AD = "removeAd";
    public static final String PUBLISHED_CHANGED = "publishedChanged";
    public static final String ADCOIN_CHANGE = "adCoinChange";
    public static final String PURCHASE_CHANGE = "purchase_change";
    /**
     * Boolean extra from the painting screen whose value is passed on to onRefresh.
     */
    public static final String CHANGE_SAVE_ID = "changeSaveId";
    /**
     * Serializable PaintingItem extra sent to the ads and purchase screens and read back from
     * their results.
     */
    public static final String ITEM = "item";
    public static final String MAIN_REFRESH = "mainRefresh";

    //Request code
    public static final int PURCHASE_FINISH_REQUEST = 14;
    /**
     * goBannerLink starts links with this code; a RESULT_OK carrying an item reopens that item.
     */
    public static final int LINK_REQUEST = 17;
    public static final int MORE_DETAIL_REQUEST = 18;
    public static final int BOOK_DETAIL_REQUEST = 19;
    public static final int ARTIST_DETAIL_REQUEST = 20;
    /**
     * A result code, not a request code: when the purchase screen returns it, the item opens after
     * 500 ms.
     */
    public static final int RESULT_AD = 22;


    /**
     * Callbacks to the host screen. onAdLimitRemoveChange is called from inside
     * hasFreeRewardSlot's Realm write transaction, so the host must not open another write there.
     */
    public interface FunctionListener {
        void onPublishedRefreshed();
        /**
         * changeId is true after duplicate, new and delete, false when an expired coupon blocks an
         * open, and the CHANGE_SAVE_ID extra after the painting screen returns.
         */
        void onRefresh(boolean changeId);
        void onAdStateChange(PaintingItem item);
        void onAdLimitRemoveChange(String id);
        void onAdFinishedRefresh(PaintingItem item);
        void onRemoveAd();
        void onAdsPopupDialogDismiss();
    }

    /**
     * Views are looked up on the activity, so its content view must be set before construction.
     * Which ads exist depends on App.hasSubscription and the config flag at this moment; later
     * changes to either don't create or drop them.
     */
    public PaintingMenuHelper(Activity activity) {
        this.activity = activity;

        fileManager = PaintingFileManager.getInstance();

        bindViews();
        setClickListeners();
        initFullAd();
        initInterstitialAd();
        initSellInterstitialAd();
    }

    /**
     * Read by delayed runnables and worker callbacks, so the value current when they run decides
     * whether they act.
     */
    public void setIsActive(boolean bActive) {
        this.bIsActive = bActive;
    }


    /**
     * An id missing from the layout leaves its field null; setClickListeners checks only
     * menuLayout before using the rest.
     */
    private void bindViews() {
        menuLayout = activity.findViewById(R.id.menu);
        continueButton = activity.findViewById(R.id.btn_continue);
        duplicateButton = activity.findViewById(R.id.btn_duplicate);
        newButton = activity.findViewById(R.id.btn_new);
        shareButton = activity.findViewById(R.id.btn_share);
        galleryButton = activity.findViewById(R.id.btn_gallery_save);
        deleteButton = activity.findViewById(R.id.btn_delete);
        cancelButton = activity.findViewById(R.id.btn_cancel);
        orderButton = activity.findViewById(R.id.btn_order);

    }

    private void setClickListeners() {
        if ( menuLayout != null ) {
            // Taps on the overlay that land outside the buttons reach this listener and close the
            // menu.
            menuLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    closeMenu();
                }
            });

            continueButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onContinueClick(v);
                }
            });

            duplicateButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onDuplicateClick(v);
                }
            });

            newButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onNewClick(v);
                }
            });

            shareButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onShareClick(v);
                }
            });

            galleryButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onGalleryClick();
                }
            });

            deleteButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onDeleteClick(v);
                }
            });

            cancelButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    onCancelClick(v);
                }
            });

            orderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onOrderClick();
                }
            });

        }

    }

    public boolean getIsMenuShown() {
        return menuShown;
    }

    /**
     * Stores the item for later menu actions, then shows the menu when both a save record for
     * item.id and the save file for item.saveId exist; otherwise it starts opening item.id
     * directly. A null item or a null id is stored but does nothing else.
     */
    public void onItemClick( PaintingItem paintingItem ) {
        dismissed = false;

        this.paintingItem = paintingItem;

        if ( paintingItem == null  || paintingItem != null && paintingItem.id == null ) {
            //no run
        }
        else {

            if ( fileManager.isSaveExist( paintingItem.id )  && fileManager.isSaveFileExist(paintingItem.saveId) ) {

                boolean bContinew = false;

                // The category row decides whether the order button appears: only the first match
                // counts, and no match or a continew other than 1 hides it. The Realm instance is
                // closed before any view is touched.
                Realm mRealm = Realm.getDefaultInstance();
                RealmResults<PaintingCategoryForRealm> mCategory = mRealm.where(PaintingCategoryForRealm.class)
                        .equalTo("id",  paintingItem.category ).findAll();

                if (mCategory.size() > 0 ) {
                    PaintingCategoryForRealm categoryForRealm = mCategory.get(0);
                    if ( categoryForRealm != null ) {
                        int continew = categoryForRealm.continew;
                        if ( continew == 1 ) {
                            bContinew = true;
                        }
                    }
                }

                mRealm.close();

                if ( bContinew ) {
                    orderButton.setVisibility(View.VISIBLE);
                }
                else {
                    orderButton.setVisibility(View.GONE);
                }

                // orderButton is in this list so it gets the bounce too, but the delayed runnable
                // makes it visible only when the category allows.
                TextView[] views = {
                        continueButton,
                        duplicateButton,
                        newButton,
                        shareButton,
                        galleryButton,
                        deleteButton,
                        orderButton
                };

                menuLayout.setVisibility(View.VISIBLE);
                // The overlay fades in over 800 ms while each button bounces in separately below.
                YoYo.with(Techniques.FadeIn)
                        .duration(800)
                        .playOn(menuLayout);

                // Each button starts index times 60 ms later, so the seven buttons start at 0, 60,
                // 120 and so on up to 360 ms.
                int index = 0;
                for (final TextView t : views) {
                    // Copied into a final local so the anonymous runnable can capture it.
                    final boolean finalBContinew = bContinew;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if ( t == orderButton ) {
                                if ( finalBContinew ) {
                                    t.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                t.setVisibility(View.VISIBLE);
                            }

                            YoYo.with(Techniques.BounceIn)
                                    .duration(800)
                                    .playOn(t);
                        }
                    }, index * 60);

                    index++;
                }

                menuShown = true;
            }
            else {
                // No usable save: skip the menu and go through the ad and download checks with the
                // original id.
                handleItemSelected( paintingItem.id );
            }
        }

    }

    /**
     * Every view fades for 200 ms and the overlay is hidden after the same 200 ms, so the fade is
     * visible before GONE; menuShown turns false at once.
     */
    public void closeMenu() {
        if (menuLayout != null) {
            View[] views = {
                    menuLayout,
                    continueButton,
                    duplicateButton,
                    newButton,
                    shareButton,
                    galleryButton,
                    deleteButton,
                    orderButton
            };

            for (View view : views) {
                YoYo.with(Techniques.FadeOut)
                        .duration(200)
                        .playOn(view);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    menuLayout.setVisibility(View.GONE);
                }
            }, 200);

            menuShown = false;
        }

    }

    /**
     * Opens the saved copy when saveId is set, else the original id, through the same gating as a
     * first open.
     */
    void onContinueClick(View v) {
        ((App) activity.getApplication()).sendEvent("\uba54\ub274", "\uc774\uc5b4\ud558\uae30", null, null);

        dismissed = false;

        String id = paintingItem.id;
        if ( paintingItem.saveId != null ) {
            id = paintingItem.saveId;
        }

        handleItemSelected( id );
        closeMenu();
    }

    /**
     * Needs a save. duplicate runs here on the UI thread and returns the id of the copy, which is
     * opened at once; the listener only reacts to failures, shown through showUnzipError.
     * onRefresh(true) lets the host list the new copy.
     */
    void onDuplicateClick(View v) {
        ((App) activity.getApplication()).sendEvent("\uba54\ub274", "\ubcf5\uc0ac\ud558\uae30", null, null);

        dismissed = false;

        // An item that was never saved has nothing to copy; the menu stays open.
        if (paintingItem.saveId == null) return;


        PaintingFileManager manager = PaintingFileManager.getInstance();
        manager.setOnFinishListener( new PaintingFileManager.PaintingFileListener() {
            @Override
            public void onImageDownloaded() {

            }

            @Override
            public void onFileFailed( int error ) {
                showUnzipError(error);
            }


            @Override
            public void onMakepainting(String saveId) {

            }
            @Override
            public void onOOM() {

            }
            @Override
            public void onFinish(boolean changeId) {

            }
        } );


        String id = manager.duplicate(paintingItem.saveId);

        handleItemSelected( id );
        closeMenu();

        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    /**
     * Starts a fresh painting from the item on a worker thread while the waiting dialog is shown;
     * onMakepainting hands back the new save id, which is then opened. goReDrawing and the
     * banner-link result call this with a null view.
     */
    void onNewClick(View v) {
        ((App) activity.getApplication()).sendEvent("\uba54\ub274", "\uc0c8\ub85c\ud558\uae30", null, null);

        dismissed = false;

        if (paintingItem.saveId == null) return;


        new Thread( new Runnable() {
            @Override
            public void run() {
                PaintingFileManager manager = PaintingFileManager.getInstance();
                manager.setOnFinishListener( new PaintingFileManager.PaintingFileListener() {
                    @Override
                    public void onImageDownloaded() {

                    }

                    @Override
                    public void onFileFailed( int error ) {
                        showUnzipError(error);
                    }


                    // Arrives from the worker; handleItemSelected and closeMenu touch views and
                    // dialogs, so they are posted to the UI thread.
                    @Override
                    public void onMakepainting(final String saveId) {
                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                handleItemSelected(saveId);
                                closeMenu();

                                if (listener != null) {
                                    listener.onRefresh(true);
                                }
                            }
                        } );
                    }

                    // On out of memory, Glide's memory cache is cleared and the dialog closed so
                    // the user isn't left waiting.
                    @Override
                    public void onOOM() {
                        activity.runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                Glide.get(activity).clearMemory();
                                if(shareDialog != null && shareDialog.isShowing()) {
                                    shareDialog.dismiss();
                                }
                            }
                        } );
                    }

                    @Override
                    public void onFinish(boolean changeId) {

                    }
                } );


                // Builds from paintingItem.id rather than the existing save, so the new painting
                // starts from the sheet itself.
                manager.makeNewPainting(paintingItem.id);

            }
        } ).start();

        // Called on the UI thread, as from a click, this runs at once. Dismissing the dialog sets
        // dismissed and nulls currentId, which cancels the open that onMakepainting would
        // schedule.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                shareDialog = new SpotsDialog( activity, R.style.spotsDialogShareWaiting );
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed = true;
                        currentId = null;
                    }
                });
                shareDialog.show();
                // Reset after showing, so only a dismissal from here on cancels the open.
                dismissed = false;
            }
        } );

    }

    /**
     * The saved painting is cropped to a centred square on white and uploaded as a temporary PNG
     * together with the local IP. The key returned opens the edit page in a browser. The waiting
     * dialog is dismissed here on a non-empty key, when sucess is 0, or when the upload fails.
     */
    void onOrderClick() {
        ((App) activity.getApplication()).sendEvent("\uba54\ub274", "\uc8fc\ubb38\ud558\uae30", null, null);

        // Without a save there is nothing to send, and no dialog appears.
        if (paintingItem.saveId == null) return;


        final PaintingFileManager manager = PaintingFileManager.getInstance();

        new Thread( new Runnable() {
            @Override
            public void run() {
                // Declared outside the try so they can be recycled after the upload attempt.
                Bitmap orginalImageSaveBitmap = null;
                Bitmap squareImageBitmap = null;

                try {
                    orginalImageSaveBitmap = manager.loadSaveImage(paintingItem.saveId);
                    if (orginalImageSaveBitmap == null) return;

                    // Centre crop: a 1200 x 900 save gives square 900 and is drawn at x = -(1200 -
                    // 900) / 2 = -150, y = 0, so the middle 900 x 900 lands on the new bitmap.
                    int square = Math.min(orginalImageSaveBitmap.getWidth(), orginalImageSaveBitmap.getHeight());

                    squareImageBitmap = Bitmap.createBitmap(square, square, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(squareImageBitmap);
                    // White fill first, so transparent pixels come out white in the PNG.
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(orginalImageSaveBitmap, -(orginalImageSaveBitmap.getWidth() - square ) / 2, -(orginalImageSaveBitmap.getHeight() - square) / 2, null);

                    File shareFile = manager.savePngToTemp(squareImageBitmap, true);
                    // The same local IP goes into the upload and into the edit link, together with
                    // country, language and the returned key.
                    String ip = NetworkUtils.getLocalIpAddress();

                    final ImageUploadRequest2 uploader = new ImageUploadRequest2(shareFile, ip);

                    try {
                        Response response = uploader.run();

                        // The body is read into a string once, before the checks, since an OkHttp
                        // response body can be consumed only once.
                        String responseData = response.body().string();

                        // An HTTP failure or a body that isn't JSON shows "Upload failed." and
                        // closes the dialog through showFailure.
                        if ( response.isSuccessful() && JsonUtils.isJSONValid(responseData) ) {
                            Gson gson = new Gson();
                            KeyResponse mKeyResponse = gson.fromJson(responseData, KeyResponse.class);

                            if ( mKeyResponse.sucess == 1 ) {
                                String key = mKeyResponse.key;

                                if (key != null && key.length() > 0) {

                                    Uri uri = Uri.parse(AppConfig.CONTINEW_EDIT_URL
                                            + "?colorfil_ip=" + ip
                                            + "&colorfil_country=" + LocaleUtil.getCountry()
                                            + "&colorfil_lang=" + LocaleUtil.getLanguage()
                                            + "&colorfil_Unique_key=" + key);

                                    // Only the UI-thread part starts the browser; the intent is
                                    // built here on the worker.
                                    Intent i = new Intent(Intent.ACTION_VIEW, uri);

                                    activity.runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            // With no app for the link, the error is printed and
                                            // the dialog still closes.
                                            try {
                                                activity.startActivity(i);
                                            }
                                            catch (ActivityNotFoundException anfe) {
                                                anfe.printStackTrace();
                                            }

                                            if(shareDialog != null && shareDialog.isShowing()) {
                                                shareDialog.dismiss();
                                            }
                                        }
                                    } );


                                }
                            }
                            else if ( mKeyResponse.sucess == 0 ) {
                                activity.runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        if(shareDialog != null && shareDialog.isShowing()) {
                                            shareDialog.dismiss();
                                        }
                                    }
                                } );
                            }
                        }
                        else {
                            showFailure("Upload failed.");
                        }

                    }
                    catch (ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        showFailure("Upload failed.");
                    }

                    // Safe to release only now that the PNG is on disk and the upload finished.
                    if (orginalImageSaveBitmap != null) orginalImageSaveBitmap.recycle();
                    if (squareImageBitmap != null) squareImageBitmap.recycle();

                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(activity).clearMemory();
                        }
                    } );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                }
            }
        } ).start();

        // Same waiting dialog as onNewClick; dismissing it sets dismissed and nulls currentId.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                shareDialog = new SpotsDialog( activity, R.style.spotsDialogShareWaiting );
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dismissed = true;
                        currentId = null;
                    }
                });
                shareDialog.show();
                dismissed = false;
            }
        } );

    }

    /**
     * Shows the waiting dialog, then, if a profile image is stored, loads it through Glide at
     * watermark_top_profile_size pixels with ProfileTransformation applied and passes it to
     * shareImage; without one, shareImage gets null.
     */
    void onShareClick(View v) {
        ((App) activity.getApplication()).sendEvent("\uba54\ub274", "\uacf5\uc720\ud558\uae30", null, null);

        if (paintingItem.saveId == null) return;

        // Posted so the dialog is created on the UI thread; from a click it runs at once.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                shareDialog = new SpotsDialog(activity, R.style.spotsDialogShareWaiting);
                shareDialog.show();
            }
        });

        AppPreferences preferences = AppPreferences.getInstance();
        String profileImage = preferences.getProfileImage();

        // An empty stored string counts as no profile image.
        if (profileImage != null && profileImage.length() > 0) {
            int point = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_size);

            // DiskCacheStrategy.ALL lets later shares reuse the cached profile image instead of
            // fetching it again.
            GlideUtils.with(activity)
                    .asBitmap()
                    .load(profileImage)
                    .diskCacheStrategy( DiskCacheStrategy.ALL )
                    .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size),
                            0,
                            ProfileTransformation.CornerType.ALL)))
                    .into(new SimpleTarget<Bitmap>(point, point) {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            shareImage(resource);
                        }
                    });
        }
        else {
            shareImage(null);
        }


    }

    /**
     * Builds the watermarked image on a worker from the save bitmap, the profile bitmap, which may
     * be null, and the original id, writes it as a temporary PNG, and opens the system share
     * chooser on the UI thread.
     */
    private void shareImage(final Bitmap profile) {

        new Thread( new Runnable() {
            @Override
            public void run() {
                try {
                    final PaintingFileManager manager = PaintingFileManager.getInstance();

                    Bitmap orginalImageSaveBitmap = manager.loadSaveImage(paintingItem.saveId);
                    if (orginalImageSaveBitmap == null) return;

                    // Side of the largest centred square, passed on as the size for
                    // ShareBitmapMaker.
                    int square = Math.min(orginalImageSaveBitmap.getWidth(), orginalImageSaveBitmap.getHeight());
                    String originalId = manager.getOriginalId(paintingItem.saveId);

                    Bitmap watermarkBitmap = ShareBitmapMaker.makeShareBitmap(orginalImageSaveBitmap, profile, originalId, square, true, false, null);

                    File shareFile = manager.savePngToTemp(watermarkBitmap, true);

                    Uri uri = null;
                    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ) {
                        uri = FileProvider.getUriForFile(App.getContext(), "net.lorralia.colorfil.fileprovider", shareFile);
                    }
                    else {
                        uri = Uri.fromFile( shareFile );
                    }

                    // ACTION_SEND with image/png and EXTRA_STREAM is the standard single-image
                    // share; EXTRA_TEXT adds the share tag text.
                    final Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("image/png");
                    i.putExtra(Intent.EXTRA_STREAM, uri);
                    i.putExtra(Intent.EXTRA_TEXT, App.getContext().getText(R.string.share_tag));

                    // Both bitmaps can go now, because the receiving app reads the PNG file, not
                    // these bitmaps.
                    if (orginalImageSaveBitmap != null) orginalImageSaveBitmap.recycle();
                    if (watermarkBitmap != null) watermarkBitmap.recycle();

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            // The chooser lets the user pick the target app each time; the menu
                            // and the waiting dialog close with it.
                            activity.startActivity(Intent.createChooser(i, "Choose"));
                            closeMenu();

                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                        }
                    } );

                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(activity).clearMemory();
                        }
                    } );
                }
                catch ( Exception e ) {
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }


                }

            }
        } ).start();

    }

    /**
     * Saving needs storage access first; requestStoragePermission calls saveToGallery once nothing
     * is missing.
     */
    void onGalleryClick() {
        ((App)activity.getApplication()).sendEvent("\uba54\ub274", "\ub2e4\uc6b4\ub85c\ub4dc", null, null);

        requestStoragePermission();
    }


    /**
     * Asks for confirmation; closeMenu runs right after the dialog appears, not after the answer.
     * Only Yes deletes the save and asks the host to refresh.
     */
    void onDeleteClick(View view) {
        ((App)activity.getApplication()).sendEvent("\uba54\ub274", "\uc0ad\uc81c", null, null);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle )
                .setMessage(App.getContext().getString(R.string.main_page_item_click_menu_delete_ask))
                .setPositiveButton(App.getContext().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PaintingFileManager manager = PaintingFileManager.getInstance();

                        manager.deletePainting(paintingItem.saveId);
                        if (listener != null) {
                            listener.onRefresh(true);
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(App.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).create();

        dialog.show();

        closeMenu();
    }

    void onCancelClick(View view) {
        ((App)activity.getApplication()).sendEvent("\uba54\ub274", "\ucde8\uc18c", null, null);
        closeMenu();
    }

    /**
     * Writes the same centred square crop on white as onOrderClick, through BitmapSaver on a
     * worker thread. A missing save bitmap ends the thread without saving.
     */
    private void saveToGallery() {
        if (paintingItem.saveId == null) return;

        final PaintingFileManager manager = PaintingFileManager.getInstance();

        new Thread( new Runnable() {
            @Override
            public void run() {
                Bitmap orginalImageSaveBitmap = null;
                Bitmap squareImageBitmap = null;

                try {
                    orginalImageSaveBitmap = manager.loadSaveImage(paintingItem.saveId);
                    if (orginalImageSaveBitmap == null) return;

                    int square = Math.min(orginalImageSaveBitmap.getWidth(), orginalImageSaveBitmap.getHeight());

                    squareImageBitmap = Bitmap.createBitmap(square, square, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(squareImageBitmap);
                    canvas.drawColor(Color.WHITE);
                    canvas.drawBitmap(orginalImageSaveBitmap, -(orginalImageSaveBitmap.getWidth() - square ) / 2, -(orginalImageSaveBitmap.getHeight() - square) / 2, null);

                    // The listener is set on the shared BitmapSaver before saving so this call's
                    // completion reaches it; the toast appears only while the host is active.
                    BitmapSaver.getInstance().setOnSaveManagerListener(new BitmapSaver.SaveListener() {
                        @Override
                        public void onError() {

                        }

                        @Override
                        public void onCompleted(final String message) {
                            if ( bIsActive ) {
                                activity.runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText( activity, message + " saved", Toast.LENGTH_SHORT).show();
                                    }
                                } );
                            }

                        }
                        
                    } );

                    // While BitmapSaver reports a save in progress, this request writes nothing.
                    if (!BitmapSaver.getInstance().getIsSaving()) {
                        try {
                            BitmapSaver.getInstance().saveBitmapFile(squareImageBitmap, null, true);
                        }
                        catch ( IOException e ) {
                            e.printStackTrace();
                        }
                    }


                    if (orginalImageSaveBitmap != null) orginalImageSaveBitmap.recycle();

                    // This flow never opens shareDialog, so this only closes one left showing by
                    // an earlier flow.
                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            if (shareDialog != null && shareDialog.isShowing()) {
                                shareDialog.dismiss();
                            }
                        }
                    } );

                } catch ( OutOfMemoryError e ) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    activity.runOnUiThread( new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(activity).clearMemory();
                        }
                    } );
                }
                catch ( Exception e ) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }


                }
            }
        } ).start();

    }


    /**
     * Below Android M permissions are granted at install, so it saves at once. From M it collects
     * read and write storage when denied; with none missing it saves, otherwise it requests them,
     * first showing an explanation when a rationale is due. The answer returns through
     * onRequestPermissionsResult with code 1001.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionWriteCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionReadCheck = 0;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                permissionReadCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            List<String> permissionNeeds = new ArrayList<>();
            if (permissionReadCheck == PackageManager.PERMISSION_DENIED) {
                permissionNeeds.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionWriteCheck == PackageManager.PERMISSION_DENIED) {
                permissionNeeds.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            // Array form needed by requestPermissions; a length of 0 means both are already
            // granted.
            String[] permissions = new String[permissionNeeds.size()];
            for (int i = 0; i < permissions.length; i++) {
                permissions[i] = permissionNeeds.get(i);
            }

            if (permissions.length == 0) {
                saveToGallery();
                return;
            }

            // shouldShowRequestPermissionRationale is true after an earlier denial without "don't
            // ask again"; then the explanation dialog leads to the request when OK is tapped.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.permission_info_storage_need))
                        .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                ActivityCompat.requestPermissions(activity, permissions, storagePermissionRequest);
                            }
                        }).create();
                // Shown only while the host is active; a BadTokenException from a window that is
                // going away is caught and printed.
                try{
                    if ( bIsActive ) {
                        dialog.show();
                    }
                } catch (WindowManager.BadTokenException e ){
                    e.printStackTrace();
                }


            } else {
                ActivityCompat.requestPermissions(activity, permissions, storagePermissionRequest);
            }
        } else {
            saveToGallery();
        }

    }

    /**
     * Decides whether opening id must pass an ad, a reward slot or a purchase before
     * downloadAndOpen. The id goes into currentId first, because refreshAdState and
     * openPaintingActivity read it later and a dialog dismissal clears it.
     */
    private void handleItemSelected( String id ) {

        currentId = id;
        
        int codeFlag = 0;
        // With this config flag on, every open passes through showInterstitialAd unless a coupon
        // is alive and App.checkCouponTime is true, which goes straight to refreshAdState. With it
        // off, only items whose state is 4 are gated.
        boolean rewardAd = ConfigManager.getInstance().getConfignBooleanValue("direct_sheet_rewarded_video_ad_2");

        PaintingFileManager manager = PaintingFileManager.getInstance();

        if ( rewardAd ) {
            if (App.hasSubscription || App.couponAlive ) {
                if ( App.couponAlive && App.checkCouponTime() ) {
                    refreshAdState();
                }
                else {
                    showInterstitialAd();
                }
            }
            else {
                showInterstitialAd();
            }
        }
        else {
           
            // State is read for the original id, so a save and the sheet it came from share the
            // same lock state.
            PaintingItem item = new PaintingItem.Builder().build(manager.getOriginalId(id));

            if( item.state == 4 ) {
                codeFlag = 1;
            }

            boolean adTimeChecked = false;
            
            // A nonzero adTime means a reward unlock was recorded; startAdsMediation checks
            // whether it is still inside the time limit.
            if ( item.adTime != 0) {
                adTimeChecked = true;
            }

            if ( codeFlag == 1 ) {
                if ( App.hasSubscription || App.couponAlive ) {
                    // An alive coupon whose time check fails doesn't unlock: the host list
                    // refreshes and the slot-or-purchase choice follows. A subscription, or a
                    // coupon that passes, opens directly.
                    if ( App.couponAlive && !App.checkCouponTime() ) {

                        if (listener != null) {
                            listener.onRefresh(false);
                        }

                        startAdsOrPurchase( item, id );
                        
                    }
                    else {
                        downloadAndOpen(id, item);
                    }
                }
                else {
                    if ( adTimeChecked ) {
                        startAdsMediation(item, id, item.adState);
                    }
                    else {
                       
                        startAdsOrPurchase( item, id );
                    }

                }


            }
            else {
                downloadAndOpen(id, item);
            }
        }


    }
    


    /**
     * With a free reward slot, opens AdsMediationActivity with request 13 and the first flag;
     * otherwise PurchaseActivity with 14. Both results return through onActivityResult, and
     * nothing launches while the host is inactive.
     */
    private void startAdsOrPurchase(PaintingItem item, String id) {

        if (hasFreeRewardSlot()) {

            if ( bIsActive ) {
                Intent mI = new Intent(activity, AdsMediationActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a running AdsMediationActivity through
                // onNewIntent instead of stacking a second one.
                mI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                mI.putExtra(ITEM, item);
                mI.putExtra("id", id);
                mI.putExtra("first", true);

                // adState is added only when positive, so the ads screen finds it absent for an
                // item with no ad state.
                if ( item.adState > 0 ) {
                    mI.putExtra("adState", item.adState);
                }

                activity.startActivityForResult(mI, 13);
            }


        }
        else {
            //purchase
            if ( bIsActive ) {
                Intent mI = new Intent(activity, PurchaseActivity.class);
                mI.putExtra(ITEM, item);
                mI.putExtra("id", id);

                activity.startActivityForResult(mI, PURCHASE_FINISH_REQUEST);
            }

        }
    }


    /**
     * Counts items unlocked by a reward (adState 2) and frees those whose unlock has run out, all
     * inside one Realm write transaction. A slot is free when the alive count is below
     * RemoteCountManager's count: four unlocked items with one expired and a count of 3 give 4 - 1
     * = 3, not below 3, so no slot.
     */
    private boolean hasFreeRewardSlot() {
        boolean avalidSlot = false;

        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingItemForRealm> itemResult = realm.where(PaintingItemForRealm.class)
                .equalTo("adState", 2)
                .findAll();

        // Realm objects may be changed only inside a write transaction, so it opens before the
        // loop that resets them.
        realm.beginTransaction();

        int deadCount = 0;

        for ( PaintingItemForRealm item : itemResult ) {
            long time = item.adTime;
            
            // Items with adTime 0 stay as they are and count as alive.
            if ( time > 0 ) {
                long current = System.currentTimeMillis();
                long diff = current - time;
                // If the configured limit were 3,600,000 ms, an item unlocked 4,000,000 ms ago
                // would give diff at or above the limit and be reset, counted as expired and
                // reported to the host.
                long timeLimit = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");

                if ( diff >= timeLimit ) {

                    item.adTime = 0;
                    item.adState = 0;

                    deadCount++;

                    if (listener != null) {
                        listener.onAdLimitRemoveChange( item.id );
                    }

                }
                else if (diff < 0 ){
                    //negative elapsed time
                    item.adTime = 0;
                    item.adState = 0;

                    deadCount++;

                    if (listener != null) {
                        listener.onAdLimitRemoveChange( item.id );
                    }

                }
            }

        }
        
        realm.commitTransaction();

        // Alive count is the result size minus the items reset in the loop.
        int updateAliveCount = itemResult.size() - deadCount;

        int legalRangeCount = RemoteCountManager.getInstance().getCount();

        // The Realm instance is closed on both branches before returning.
        if (updateAliveCount < legalRangeCount) {
            avalidSlot = true;
            realm.close();

        }
        else {
            avalidSlot = false;
            realm.close();
        }


        return avalidSlot;
    }

    /**
     * For an item with no reward time, opens the ads screen with request 13, without checking
     * bIsActive. With a reward time still inside sheet_reward_open_limit_time by the device clock,
     * it confirms with network time before opening; once outside, it clears the reward, saves,
     * tells the host and falls back to startAdsOrPurchase.
     */
    private void startAdsMediation(final PaintingItem item, final String id, int state) {


        if ( item.adTime <= 0 ) {

            Intent mI = new Intent(activity, AdsMediationActivity.class);
            mI.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mI.putExtra(ITEM, item);
            mI.putExtra("id", id);

            if ( state > 0 ) {
                mI.putExtra("adState", state);
            }

            activity.startActivityForResult(mI, 13);
 
        }
        else {
            if (item.adTime > 0 ) {

                final long localTime = item.adTime;

                long current = System.currentTimeMillis();
                long diff = current - localTime;
                final long timeLimit = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");

                // Passing by the device clock alone doesn't open the sheet; the second check below
                // uses network time.
                if ( diff < timeLimit ) {
                    
                    // Without network the check can't run, so only a message appears and nothing
                    // opens.
                    if (NetworkUtils.checkNetwork(activity) ) {

                        checkDialog = new SpotsDialog( activity, R.style.spotsDialogCheckWaiting );
                        try{
                            if ( bIsActive ) {
                                checkDialog.show();
                            }
                        }
                        catch (WindowManager.BadTokenException badToken ) {
                            badToken.printStackTrace();
                        }


                        // Network time is fetched off the UI thread; the check dialog closes on
                        // the UI thread before either outcome runs.
                        new Thread( new Runnable() {
                            @Override
                            public void run() {

                                final long current = NetworkUtils.getCurrentNetworkTime();

                                activity.runOnUiThread( new Runnable() {
                                    @Override
                                    public void run() {

                                        if ( checkDialog != null && checkDialog.isShowing() ) {
                                            checkDialog.dismiss();
                                        }

                                    }
                                } );


                                // With a limit of 3,600,000 ms and network time 4,000,000 ms past
                                // adTime, diff exceeds the limit, so the reward is cleared and
                                // saved on this worker before the UI thread moves on to the
                                // slot-or-purchase choice.
                                long diff = current - localTime;
                                if ( diff < timeLimit ) {

                                    activity.runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {

                                            downloadAndOpen(id, item);

                                        }
                                    } );

                                }
                                else {
                                    item.adTime = 0;
                                    item.adState = 0;

                                    item.saveWithoutVersionCheck();

                                    activity.runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {

                                            if (listener != null) {
                                                listener.onAdFinishedRefresh(item);
                                            }

                                            startAdsOrPurchase( item, id );

                                        }
                                    } );

                                }
                            }
                        } ).start();


                    }
                    else {

                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getString( R.string.need_network ) )
                                .setPositiveButton( App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create();

                        try{
                            if ( bIsActive ) {
                                dialog.show();
                            }

                        }catch (WindowManager.BadTokenException badToken) {
                            badToken.printStackTrace();
                        }

                    }

                }
                else {
                    //limit time over
                    item.adTime = 0;
                    item.adState = 0;
                    // Persisted before onAdFinishedRefresh and startAdsOrPurchase run, so the item
                    // they receive is already unlocked no more.
                    item.saveWithoutVersionCheck();

                    if (listener != null) {
                        listener.onAdFinishedRefresh(item);
                    }

                    startAdsOrPurchase( item, id );
                }

            }

        }


    }

    /**
     * Opens the painting screen after a short delay if the id is still the current selection.
     */
    private void openPaintingActivity(final String id) {

        // The 200 ms wait lets a dismissal or a new selection in that window cancel this launch
        // through the check below.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Four conditions must hold: host active, no dismissal since the flow began,
                // currentId set, and currentId equal to id ignoring case; otherwise the open is
                // dropped without notice.
                if ( bIsActive && !dismissed && currentId != null && currentId.equalsIgnoreCase(id)) {
                    Intent intent = new Intent(activity, PaintingActivity.class);
                    intent.putExtra("id", id);
                    
                    // bookId is passed only when positive.
                    if ( paintingItem != null && paintingItem.bookId > 0 ) {
                        intent.putExtra("bookId", paintingItem.bookId);
                    }

                    // A redraw with a post id passes postPk and clears activities above an
                    // existing PaintingActivity; a normal open uses SINGLE_TOP so a
                    // PaintingActivity already on top is reused.
                    if ( isRedrawing && postId > 0 ) {
                        intent.putExtra("postPk", postId);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }

                    // Request code 12: onActivityResult then decides on ads or a rate prompt and
                    // refreshes the host.
                    activity.startActivityForResult(intent, 12);

                    // Redraw state is one-shot, cleared so the next normal open carries no post
                    // id.
                    isRedrawing = false;
                    postId = 0;

                    // Closed only after the launch; its dismiss listener, where set, then sets
                    // dismissed and nulls currentId for this finished flow.
                    if ( shareDialog != null && shareDialog.isShowing() ) {
                        shareDialog.dismiss();
                    }

                }
            }
        }, 200);

    }

    /**
     * Shows the check dialog, then makes sure the sheet image is there: with the image flag set
     * and the file present it goes on at once, otherwise it downloads the image and goes on from
     * onImageDownloaded. Both paths lead through onPaintingReady to checkPaintingAreas.
     */
    private void downloadAndOpen(final String id, final PaintingItem item) {


        checkDialog = new SpotsDialog( activity, R.style.spotsDialogCheckWaiting );

        try{
            checkDialog.show();
        }
        catch (WindowManager.BadTokenException badToken ) {
            badToken.printStackTrace();
        }


        if (item != null ) {

            PaintingFileManager manager = PaintingFileManager.getInstance();
            if (item.isImgDownloadComplete && manager.isDownloadExist(item.id)) {
                onPaintingReady(id, item);
            } else {
                // Set before downloadImage starts; of its callbacks only onImageDownloaded
                // continues the flow.
                item.setOnFinishListener(new PaintingItem.OnFinishListener() {
                    @Override
                    public void onImageDownloaded() {
                        onPaintingReady(id, item);
                    }

                    @Override
                    public void onFinish(boolean networkAvailable) {

                    }

                    @Override
                    public void onUnzipFail(long code) {

                    }

                    @Override
                    public void onUnzipComplete() {

                    }
                });
                item.downloadImage();
            }
        }


    }

    private void onPaintingReady(String id, PaintingItem item) {
        if (item != null) {
            checkPaintingAreas(id, item);
        }
    }

    /**
     * Treats the painting files as complete only when area files 1 up to the list's last number
     * all exist. For a list ending in 6, files 1 to 6 are needed; a missing file 4, or an empty
     * list, downloads the painting again. Complete files marked unzipped still go through
     * checkUnzipValidity.
     */
    private void checkPaintingAreas(String id, PaintingItem item) {

        PaintingFileManager manager = PaintingFileManager.getInstance();
        LinkedList<Integer> areaNumbers = manager.loadPaintingAreaNumbers(item.id);
        boolean isFinalAreaHas = false;

        if (areaNumbers.size() == 0) {
            isFinalAreaHas = false;
        } else {
            int final_area_number = areaNumbers.getLast();
            isFinalAreaHas = true;
            for (int i = 1; i <= final_area_number; i++) {
                if (!manager.loadPaintingAreaFile(item.id, i).exists()) {
                    isFinalAreaHas = false;
                    break;
                }
            }

        }


        // The check dialog from downloadAndOpen closes here, before any download dialog opens.
        if ( checkDialog != null && checkDialog.isShowing() ) {
            checkDialog.dismiss();
        }

        if ( isFinalAreaHas ) {
            // Files present but not marked unzipped are downloaded and unzipped again.
            if (item.isUnzip ) {
                checkUnzipValidity(id, item);
            }
            else {
                downloadPaintingAndOpen(id, item);
            }
        }
        else {
            downloadPaintingAndOpen(id, item);
        }

    }

    /**
     * Passes the original id and the item's localUnZipTime to validationCheck; a false result
     * starts a background re-download, a true one opens the painting.
     */
    private void checkUnzipValidity(final String id, final PaintingItem item ) {

        String originId = fileManager.getOriginalId( item.id );
        boolean time_check = fileManager.validationCheck( originId, item.localUnZipTime );
        if ( !time_check ) {
            //if validation checked is false, redownload and unzip
            resetAndRedownload( item );

        }
        else {
            //everything is fine
            openPaintingActivity( id );
            
        }
        
    }
    
    /**
     * Clears the download and unzip flags and saves them before deleting the files for the
     * original id, so a failed re-download leaves the item marked incomplete; then
     * downloadAsync(false) starts. Nothing here opens the painting.
     */
    private void resetAndRedownload( final PaintingItem item ) {
        item.isImgDownloadComplete = false;
        item.isPaintingDownloadComplete = false;
        item.isUnzip = false;

        item.saveWithoutVersionCheck();


        PaintingFileManager manager = PaintingFileManager.getInstance();
        manager.deleteDownload(manager.getOriginalId(item.id));
        item.downloadAsync( false );
    }
    
    /**
     * Without network only a message appears. With it, shows the download dialog, whose dismissal
     * cancels the open, marks the item not unzipped, downloads the painting package, unzips it on
     * a worker and opens it on the UI thread once unzipping completes.
     */
    private void downloadPaintingAndOpen(final String id, final PaintingItem item  ) {


        if (NetworkUtils.checkNetwork(activity) ) {

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    shareDialog = new SpotsDialog(activity, R.style.spotsDialogDownloadWaiting);
                    shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dismissed = true;
                            currentId = null;
                        }
                    });
                    try {
                        if (bIsActive) {
                            shareDialog.show();
                        }
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }

                    dismissed = false;
                }
            });

            // Saved as false before downloading, so an interrupted download is never taken for an
            // unzipped one by checkPaintingAreas.
            item.isUnzip = false;
            item.saveWithoutVersionCheck();

            item.setOnFinishListener(new PaintingItem.OnFinishListener() {
                @Override
                public void onImageDownloaded() {

                }

                @Override
                public void onFinish(boolean networkAvailable) {
                    //painting file download finished
                    if ( networkAvailable ) {
                        PaintingFileManager manager = PaintingFileManager.getInstance();
                        if ( manager.isDownloadZipExist(item.id) ) {
                            unzipAsync( item );
                        }
                        else {
                            //download failed
                            showFailure("Image file download failed.");
                        }

                    }
                    else {
                        //download failed
                        showFailure("Image file download failed.");
                    }


                }

                @Override
                public void onUnzipFail(final long code) {
                    // Unzip failures come from the unzip thread, so UI work is posted; -1 gets the
                    // no-space message and any other code the load-failure one, as in
                    // showUnzipError.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // dismiss can throw IllegalArgumentException when the dialog's window
                            // is no longer attached; it is caught so the toast still appears.
                            try {
                                if(shareDialog != null && shareDialog.isShowing()) {
                                    shareDialog.dismiss();
                                }
                            }
                            catch ( IllegalArgumentException e ) {
                                e.printStackTrace();
                            }

                            if ( code == -1 ) {
                                new Toaster("No space left on device.", Toast.LENGTH_LONG);
                            }
                            else {
                                new Toaster("Image file load failed.", Toast.LENGTH_LONG);
                            }

                        }
                    });

                }

                @Override
                public void onUnzipComplete() {

                    // openPaintingActivity's check still applies here, so a dismissed download
                    // dialog stops the launch.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openPaintingActivity( id );
                        }
                    });

                }
            });

            // The listener above is set before this call, so every callback of this download
            // reaches it.
            item.downloadPainting();

        }
        else {
            AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                    .setMessage(App.getContext().getString( R.string.need_network ) )
                    .setPositiveButton( App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    }).create();

            try{
                if ( bIsActive ) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e ){
                e.printStackTrace();
            }

        }

    }

    /**
     * Runs item.unzip on its own thread; completion and failure arrive through the item's
     * listener.
     */
    private void unzipAsync(final PaintingItem item ) {
        new Thread( new Runnable() {
            @Override
            public void run() {
                item.unzip();
            }
        } ).start();

    }

    /**
     * -1 is reported as no space left; any other code as a load failure. Called from file-manager
     * callbacks on any thread, which showFailure handles by posting to the UI thread.
     */
    private void showUnzipError( final int errorCode) {
        if ( errorCode == -1 ) {
            showFailure("No space left on device.");
        }
        else {
            showFailure("Image file load failed.");
        }
    }

    /** Closes the waiting dialog and tells the user what failed, on the UI thread. */
    private void showFailure(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                new Toaster(message, Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * When everything is granted, this re-enters requestStoragePermission, which now finds nothing
     * missing and calls saveToGallery.
     */
    private void onStoragePermissionResult( int[] grantResults ) {
        // Any single denial makes the whole result a denial; an empty grantResults array leaves it
        // true and re-enters requestStoragePermission.
        boolean permission = true;
        for (int grantResult : grantResults) {

            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permission = false;
                break;
            }
        }

        if (permission) {
            requestStoragePermission();
        }
        else {
            // A denial with no rationale due means the system won't ask again, so the dialog
            // offers the app's settings page instead.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getString(R.string.permission_info_storage))
                                .setPositiveButton(App.getContext().getString(R.string.activity_settings_title), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package: URI selects this app's details page in
                                        // system settings.
                                        intent.setData(Uri.parse("package:" + App.getContext().getPackageName()));
                                        activity.startActivity(intent);
                                    }
                                }).setNegativeButton(App.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        try {
                            dialog.show();
                        }
                        catch (Exception e) {}
                    }
                });

            }
        }
    }

    /**
     * Only the first result is checked: a denial calls setMozbiEnable(false) and, when no
     * rationale is due, offers the settings page. An empty array changes nothing.
     */
    private void onLocationPermissionResult( int[] grantResults ) {
        if (grantResults.length > 0 && (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {

            AppPreferences.getInstance().setMozbiEnable(false);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.permission_info_blue))
                        .setPositiveButton(App.getContext().getString(R.string.activity_settings_title), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.parse("package:" + App.getContext().getPackageName()));
                                activity.startActivity(intent);
                            }
                        }).setNegativeButton(App.getContext().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).create();

                try {
                    dialog.show();
                }
                catch (Exception e) {}

            }
        }

    }

    /**
     * Created only for non-subscribers; each close loads the next ad so one can be ready for
     * showFullAd.
     */
    private void initFullAd() {
        if ( !App.hasSubscription ) {

            fullAd = new InterstitialAd(activity);

            fullAd.setAdUnitId("YOUR_FULL_AD_UNIT_ID");

            fullAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadFullAd();
                }
            });

            loadFullAd();
        }
    }

    /**
     * Created only for non-subscribers with the config flag on. Closing it reloads, continues the
     * pending open through refreshAdState, and stamps the time used by the 90-second gap in
     * showInterstitialAd.
     */
    private void initInterstitialAd() {
        if ( !App.hasSubscription && ConfigManager.getInstance().getConfignBooleanValue("direct_sheet_rewarded_video_ad_2") ) {

            interstitialAd = new InterstitialAd(activity);

            interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadInterstitialAd();
                    refreshAdState();

                    AppPreferences preferences = AppPreferences.getInstance();
                    preferences.setLastOpenInterstitial(System.currentTimeMillis());
                }
            });

            loadInterstitialAd();
        }
    }

    /**
     * Same conditions as the interstitial; closing only reloads, since showSellInterstitialAd runs
     * after a painting returns, not before an open.
     */
    private void initSellInterstitialAd() {
        if ( !App.hasSubscription && ConfigManager.getInstance().getConfignBooleanValue("direct_sheet_rewarded_video_ad_2") ) {

            sellInterstitialAd = new InterstitialAd( activity );

            sellInterstitialAd.setAdUnitId("YOUR_SELL_INTERSTITIAL_AD_UNIT_ID");

            sellInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    loadSellInterstitialAd();
                }
            });

            loadSellInterstitialAd();
        }
    }

    /**
     * Continues opening currentId after an ad has closed or been skipped: rebuilds the item from
     * the original id and, on the UI thread, opens it and reports its ad state, unless a dismissal
     * has nulled currentId.
     */
    private void refreshAdState() {

        PaintingFileManager manager = PaintingFileManager.getInstance();

        PaintingItem item = new PaintingItem.Builder().build( manager.getOriginalId( currentId ) );

        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {

                if ( currentId != null ) {
                    downloadAndOpen(currentId, item);

                    if (listener != null) {
                        listener.onAdStateChange( item );
                    }

                }

            }
        } );

    }

    /**
     * A load error is only printed; showFullAd checks isLoaded, so a failed load just means no ad
     * is shown.
     */
    private void loadFullAd() {
        AdRequest adRequest = App.getAdRequestInstance();

        try {
            fullAd.loadAd( adRequest );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = App.getAdRequestInstance();

        try {
            interstitialAd.loadAd( adRequest );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    private void loadSellInterstitialAd() {
        AdRequest adRequest = App.getAdRequestInstance();

        try {
            sellInterstitialAd.loadAd( adRequest );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * True only for non-subscribers when id is non-null, not contained in "_", and the full-ad
     * close count is at least 1.
     */
    private boolean shouldShowSaleAd(String id) {
        boolean b = false;

        if (App.hasSubscription) {
            return false;
        }

        if (id != null && !"_".contains(id) ) {
            
            AppPreferences preferences = AppPreferences.getInstance();
            if ( preferences.getCloseFullADcount() >= 1 ) {
                b = true;
            }
        }

        return b;
    }

    /**
     * True for non-subscribers once the full-ad close count reaches 1; showFullAd and
     * showSellInterstitialAd set it back to 0.
     */
    private boolean shouldShowFullAd() {
        
        if (App.hasSubscription) {
            return false;
        }

        boolean b = false;
        AppPreferences preferences = AppPreferences.getInstance();
        if ( preferences.getCloseFullADcount() >= 1 ) {
            b = true;
        }

        return b;
    }

    /**
     * A stored -1 counts as expired. Otherwise it is expired after more than 60 * 60 * 12 * 1000 =
     * 43,200,000 ms, twelve hours; exactly twelve hours is not yet expired.
     */
    private boolean isSaleTimeExpired() {

        long createTime = AppPreferences.getInstance().getSaleShowCheck();
        if (createTime == -1 ) {
            return true;
        }

        long c = System.currentTimeMillis();
        long dif = c - createTime;

        if (dif > 60 * 60 * 12 * 1000) return true;


        return false;
    }

    /**
     * Whenever a loaded ad is present the close count goes back to 0, so shouldShowFullAd stays
     * false until that count rises again.
     */
    private void showFullAd() {
        if ( fullAd != null ) {
            if ( fullAd.isLoaded() ) {
                if ( !"colorfil".equalsIgnoreCase("bible") ) {
                    fullAd.show();
                }

                AppPreferences preferences = AppPreferences.getInstance();
                preferences.setCloseFullADcount(0);
            }
        }
    }

    /**
     * With no ad object, no loaded ad, or the gap rule blocking, the open continues at once
     * through refreshAdState; when the ad shows, its close handler continues instead.
     */
    private void showInterstitialAd() {
        if ( interstitialAd != null ) {
            if ( interstitialAd.isLoaded() ) {

                boolean interGap = ConfigManager.getInstance().getConfignBooleanValue("interstitial_gap");

                if ( interGap ) {
                    long current = System.currentTimeMillis();
                    long lastInter = AppPreferences.getInstance().getLastOpenInterstitial();
                    long lastSell = AppPreferences.getInstance().getLastSellCloseInterstitial();

                    // Last open at T and now T + 60 s gives 60,000 ms, within 90,000, so no ad.
                    // Math.abs also allows the ad when the clock moved back by more than 90 s, and
                    // a zero lastInter means none yet. Any nonzero sell-ad close time blocks it.
                    if ( Math.abs( ( current - lastInter ) ) > 90 * 1000 || lastInter == 0 ) {
                        if ( lastSell == 0 ) {
                            interstitialAd.show();
                        }
                        else {
                            refreshAdState();
                        }

                    }
                    else {
                        refreshAdState();
                    }

                }
                else {
                    interstitialAd.show();
                }

            }
            else {
                refreshAdState();
            }
        }
        else {
            refreshAdState();
        }
    }

    /**
     * Shown only when loaded; resets the close count and stamps the sell close time, which makes
     * showInterstitialAd skip its ad under the gap rule while it is nonzero.
     */
    private void showSellInterstitialAd() {
        if ( sellInterstitialAd != null ) {
            if ( sellInterstitialAd.isLoaded() ) {
                sellInterstitialAd.show();

                AppPreferences preferences = AppPreferences.getInstance();
                preferences.setCloseFullADcount(0);
                preferences.setLastSellCloseInterstitial( System.currentTimeMillis() );
            }
        }
    }


    /**
     * A null url does nothing. The event, whose category depends on template, is sent only after
     * the link starts; with no app to handle it, neither happens and the exception is swallowed.
     */
    public void goBannerLink(String url, boolean template) {
        if ( url != null ) {

            try {
                String category = "\ubc30\ub108";

                if (template) category = "\ud15c\ud50c\ub9bf";

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivityForResult(intent, LINK_REQUEST);

                ((App) activity.getApplication()).sendEvent("\uc790\uccb4\uad11\uace0", category, url, null);
            }
            catch ( ActivityNotFoundException e ) {

            }

        }
    }

    /**
     * The host must forward its results here: 12 is the painting screen, 13 the ads screen, 14
     * purchase, 17 a banner link and 18 to 20 detail screens; other codes are ignored.
     */
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        if ( requestCode == 12 && resultCode == Activity.RESULT_OK ) {

            boolean changeId = false;
            if ( data != null ) {
                changeId = data.getBooleanExtra(CHANGE_SAVE_ID, false);

                if ( data.getBooleanExtra( PURCHASE_CHANGE, false) ) {
                    if (listener != null) {
                        listener.onRemoveAd();
                    }

                }

                if ( data.getBooleanExtra( PUBLISHED_CHANGED, false) ) {
                    if (listener != null) {
                        listener.onPublishedRefreshed();
                    }

                }

                String id = data.getStringExtra("id");

                // Subscribers only get the rate prompt. Others with the config flag on get the
                // sell ad for a state-4 painting or the full ad when the close count allows, else
                // the rate prompt. With the flag off, the sale screen opens if the count allows
                // and twelve hours passed, else the full ad.
                if ( App.hasSubscription ) {
                    RateThisApp.onStart( activity );
                    RateThisApp.showRateDialogIfNeeded( activity, R.style.MyAlertDialogStyle );

                }
                else {

                    if ( ConfigManager.getInstance().getConfignBooleanValue("direct_sheet_rewarded_video_ad_2") ) {

                        if ( shouldShowFullAd() ) {
                            PaintingFileManager manager = PaintingFileManager.getInstance();
                            // Lock state is taken from the original id of the returned id.
                            PaintingItem item = new PaintingItem.Builder().build(manager.getOriginalId(id));

                            if ( item.state == 4 ) {
                                showSellInterstitialAd();
                            }
                            else {
                                showFullAd();
                            }

                        }
                        else {
                            RateThisApp.onStart( activity );
                            RateThisApp.showRateDialogIfNeeded( activity, R.style.MyAlertDialogStyle );

                        }


                    }
                    else {

                        if ( shouldShowSaleAd(id) ) {

                            if ( isSaleTimeExpired() ) {
                                AppPreferences preferences = AppPreferences.getInstance();
                                preferences.setCloseFullADcount(0);
                                // Stamping the time starts the next twelve-hour window, and the
                                // count reset keeps the sale screen from reopening at once.
                                preferences.setSaleShowCheck(System.currentTimeMillis());

                                Intent mI = new Intent( activity, PurchaseActivity.class );
                                activity.startActivityForResult(mI, PURCHASE_FINISH_REQUEST);
                            }
                            else {
                                //FullAd
                                showFullAd();
                            }

                        }
                        else {
                            RateThisApp.onStart( activity );
                            RateThisApp.showRateDialogIfNeeded( activity, R.style.MyAlertDialogStyle );

                        }

                    }

                }

            }
            else {

                RateThisApp.onStart( activity );
                RateThisApp.showRateDialogIfNeeded( activity, R.style.MyAlertDialogStyle );

            }

            // The host refreshes after every successful return, whatever was shown before.
            if (listener != null) {
                listener.onRefresh(changeId);
            }

        }
        else if ( requestCode == 13 ) {

            // Only RESULT_OK with both item and id opens the painting and updates the host; a true
            // REMOVE_AD also tells it ads were removed.
            if ( data != null ) {
                data.getIntExtra( ADCOIN_CHANGE, -1 );

                if ( resultCode == Activity.RESULT_OK ) {
                    PaintingItem item = (PaintingItem) data.getSerializableExtra( ITEM );

                    String id = data.getStringExtra("id");

                    boolean isRemovedAd = data.getBooleanExtra(REMOVE_AD, false);

                    if ( item != null && id != null ) {

                        downloadAndOpen(id, item);

                        if (listener != null) {
                            listener.onAdStateChange( item );
                        }

                        if ( isRemovedAd ) {
                            if ( listener != null ) {
                                listener.onRemoveAd();

                            }
                        }

                    }

                }

            }

        }
        else if ( requestCode == PURCHASE_FINISH_REQUEST ) {

            // A false or missing purchase extra marks the app subscribed, removes the ad-free
            // local push and tells the host; a true one only reports the item's new ad state.
            if ( resultCode == Activity.RESULT_OK ) {
                boolean purchase = data.getBooleanExtra("purchase", false);

                if ( !purchase ) {
                    App.hasSubscription = true;
                    App.removeLocalPushForAdFree();

                    if (listener != null) {
                        listener.onRemoveAd();
                    }

                }
                else {
                    PaintingItem item = (PaintingItem) data.getSerializableExtra(ITEM);
                    String id = data.getStringExtra("id");

                    if ( item != null && id != null) {

                        if (listener != null) {
                            listener.onAdStateChange( item );
                        }

                    }

                }

            }
            else if ( resultCode == 0 ) {

                // Result code 0 is RESULT_CANCELED. When the purchase screen was reached as a
                // first attempt, the ads screen is offered once more with adState 2 if a reward
                // slot is free.
                if ( data != null ) {
                    PaintingItem item = (PaintingItem) data.getSerializableExtra( ITEM );
                    String id = data.getStringExtra("id");
                    boolean first = data.getBooleanExtra("first", false);

                    if ( first ) {

                        if ( "colorfil".equalsIgnoreCase("bible") ) return;

                        if ( item != null && id != null && hasFreeRewardSlot() ) {
                            startAdsMediation(item, id, 2);
                        }
                    }

                }

            }
            else if ( resultCode == RESULT_AD ) {
                
                if ( data != null ) {
                    PaintingItem item = (PaintingItem) data.getSerializableExtra( ITEM );
                    String id = data.getStringExtra("id");

                    if ( item != null && id != null ) {

                        // The open waits 500 ms, while the host hears of the new ad state at once.
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                downloadAndOpen(id, item);
                            }
                        }, 500);
 
                        if (listener != null) {
                            listener.onAdStateChange( item );
                        }
                    }

                }
                
            }

        }
        else if ( requestCode == LINK_REQUEST ) {

            // back from web
            if ( resultCode == Activity.RESULT_OK ) {

                // The returned item becomes the current one; as in goReDrawing, an existing save
                // starts a new painting through onNewClick and otherwise the item opens by id,
                // both after 300 ms.
                if ( data != null ) {
                    PaintingItem item = (PaintingItem) data.getSerializableExtra( ITEM );
                    if ( item != null ) {
                        dismissed = false;
                        paintingItem = item;

                        if ( fileManager.isSaveExist( paintingItem.id )  && fileManager.isSaveFileExist(paintingItem.saveId) ) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onNewClick( null );
                                }
                            }, 300 );
                        }
                        else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    handleItemSelected( paintingItem.id );
                                }
                            }, 300 );

                        }

                        if ( listener != null ) {
                            listener.onAdsPopupDialogDismiss();
                        }

                    }

                }

            }

        }
        else if ( requestCode == MORE_DETAIL_REQUEST || requestCode == BOOK_DETAIL_REQUEST || requestCode == ARTIST_DETAIL_REQUEST ) {
            // Detail screens report through a canceled result; REMOVE_AD and MAIN_REFRESH extras
            // are passed on to the host.
            if ( resultCode == Activity.RESULT_CANCELED ) {
                if (data != null) {
                    boolean mainRefresh = data.getBooleanExtra( MAIN_REFRESH, false );

                    if ( data.getBooleanExtra( REMOVE_AD, false ) ) {
                        if ( listener != null ) {
                            listener.onRemoveAd();
                        }
                    }

                    if ( mainRefresh ) {
                        if ( listener != null ) {
                            listener.onRefresh(true);
                        }
                    }

                }

            }

        }


    }

    /**
     * Only the two codes defined in this class are handled; any other request code is ignored.
     */
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults ) {

        if (requestCode == locationPermissionRequest) {
            onLocationPermissionResult( grantResults );
        }
        else if (requestCode == storagePermissionRequest) {
            onStoragePermissionResult( grantResults );
        }

    }

    /**
     * Stores postPk and the redraw flag that openPaintingActivity passes on and clears, then after
     * 300 ms starts a new painting from an existing save or opens the item by id. A null item does
     * nothing.
     */
    public void goReDrawing(int postPk, final PaintingItem item) {
        if ( item != null ) {
            dismissed = false;
            postId = postPk;
            isRedrawing = true;
            paintingItem = item;

            if ( fileManager.isSaveExist( paintingItem.id )  && fileManager.isSaveFileExist(paintingItem.saveId) ) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onNewClick( null );
                    }
                }, 300 );
            }
            else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleItemSelected( paintingItem.id );
                    }
                }, 300 );

            }

            if ( listener != null ) {
                listener.onAdsPopupDialogDismiss();
            }
        }


    }

    /**
     * Forward the host's resume and pause to the shared RewardedVideoManager.
     */
    public void adsMediationResume() {
        RewardedVideoManager.getInstance().resume();
    }

    public void adsMediationPause() {
        RewardedVideoManager.getInstance().pause();
    }

    /**
     * Dismisses and drops both progress dialogs; a dialog no longer showing keeps its reference.
     * Dismissing shareDialog runs its dismiss listener, where one is set, which cancels a pending
     * open.
     */
    public void destoryDialog() {
        if ( shareDialog != null ) {
            if ( shareDialog.isShowing() ) {
                shareDialog.dismiss();
                shareDialog = null;
            }

        }

        if ( checkDialog != null ) {
            if ( checkDialog.isShowing() ) {
                checkDialog.dismiss();
                checkDialog = null;
            }

        }

    }

    /**
     * Passing null stops all callbacks, since each call site checks for null.
     */
    public void setOnFunctionListener( FunctionListener listener ) {
        this.listener = listener;
    }

}
