/*
 * Runs the coloring screen. It resolves the painting id from the launching intent or from saved
 * state, loads the line art and metadata into PaintingView, and fills the palette pager, the
 * recent-color slots and the link buttons. Palette listeners send each pick into PaintingView with
 * a numeric type: 11 solid color, 12 linear gradient, 13 radial gradient, 14 pattern and 15
 * pattern gallery. Solid colors also go into a three-slot recent list that is stored as JSON in
 * AppPreferences. The steps in onCreate depend on order, and saving runs on worker threads from
 * the exit popup or the complete button before the screen ends through finishWithResult.
 */
package net.lorralia.colorfil.activity.painting;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dd.CircularProgressButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.Ads.AdsCoinActivity;
import net.lorralia.colorfil.activity.Filter.FilterActivity;
import net.lorralia.colorfil.activity.event.GiftActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationPopupActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.CountRequest;
import net.lorralia.colorfil.api.RedrawRequest;
import net.lorralia.colorfil.model.ColorItem;
import net.lorralia.colorfil.model.LinkInfo;
import net.lorralia.colorfil.model.PaletteColor;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.painting.PaintingCategoryForRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.Toaster;
import net.lorralia.colorfil.util.backup.DrawingBackupManager;
import net.lorralia.colorfil.util.bitmap.WatermarkUtil;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.config.ConfigManager;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.painting.PaletteManager;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.popup.PopView;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.view.painting.PaintingView;
import net.lorralia.colorfil.view.palette.ColorCollectionView;
import net.lorralia.colorfil.view.palette.ColorPickerView;
import net.lorralia.colorfil.view.palette.PaletteGradientView;
import net.lorralia.colorfil.view.palette.PalettePagerView;
import net.lorralia.colorfil.view.palette.PalettePatternView;
import net.lorralia.colorfil.view.palette.PaletteSaveView;
import net.lorralia.colorfil.view.palette.PaletteView;
import net.lorralia.colorfil.view.slidingtab.SlidingTabLayout;

import okhttp3.Response;

/**
 * Lifecycle callbacks, view listeners and worker threads share the fields below. The save thread
 * in saveImage writes saveInProgress, saveCompleted and saveFailCount. The save button's click
 * handler reads them on the UI thread to decide whether to start another save.
 */
public class PaintingActivity extends BaseActivity {
    /**
     * A fresh start reads these keys from the launching intent. A recreation writes them to the
     * saved-instance Bundle and reads them back from it, so both paths use the same names.
     */
    public static final String INTENT_ID = "id";
    public static final String INTENT_BOOK_ID = "bookId";
    public static final String POST_PK = "postPk";
    /**
     * Extra name for the watermark flag. It is sent to FilterActivity and read back from its
     * result, and it defaults to true when the result lacks it.
     */
    public static final String WATERMARK = "WaterMark";
    /**
     * Rebuilt each time the recommendation popup opens. The popup's OK handler calls saveFavorite
     * on whichever adapter is current.
     */
    RecommendPagerAdapter colorRecommendAdapter;
    /**
     * Holds the most recent color first, with three entries in normal use. loadSavedColors fills
     * it, addSavedColor reorders it and persistSavedColors writes it back. It stays null if the
     * stored JSON fails to parse, and the slot click handlers and addSavedColor check for that.
     */
    ArrayList<ColorItem> savedColors;
    /**
     * Page titles of the palette set now in the pager. Every set switch replaces the array, and
     * the title is looked up by the pager's page index.
     */
    private String[] paletteNames;
    /**
     * Zero means the painting was not opened from a book. sendPaintingStats adds the book event
     * only when the value is positive.
     */
    private int bookId = 0;
    /**
     * Save id of the painting, which normalizePaintingId gives a "_" suffix. File and id lookups
     * pass it through getOriginalId first.
     */
    private String paintingId;
    private String categoryName;
    /**
     * Version of the painting item, passed to PaintingView together with the line-art file. It
     * stays 0 when loadPaintingItem finds no item.
     */
    private long paintingVersion;
    /**
     * The view's onChange callback clears it, and a successful save sets it again. goHome opens
     * the exit popup when it is false.
     */
    private boolean unchanged = true;
    /**
     * True when normalizePaintingId had to add a suffix. It is returned to the caller as
     * "changeSaveId".
     */
    private boolean saveIdChanged = false;
    /**
     * Gates onMorePick in the original, hue and custom palettes. The custom tab and the custom,
     * radial gradient and pattern menu entries set it true. The other tabs and entries set it
     * false.
     */
    private boolean morePickEnabled = false;
    /**
     * Spinner shown while a cropped pattern is saved and during the complete-button save.
     * onDestroy dismisses it if it is still showing.
     */
    private SpotsDialog progressDialog;
    private ContentResolver contentResolver;
    /**
     * Watches the system auto-rotate setting. registerRotationObserver creates it and onDestroy
     * unregisters it.
     */
    private ContentObserver rotationObserver;
    /**
     * Popups are kept here so updatePopRotation can turn them with the device while they are
     * shown.
     */
    private View previewPopView;
    private View exitPopView;
    private AdView bannerAd;
    /**
     * shrinkToPotraitMode creates it once. After that it is enabled or disabled as the system
     * auto-rotate setting changes.
     */
    private OrientationEventListener orientationListener;
    private InterstitialAd interstitialAd;
    /**
     * Calls showInterstitialAd when message 0 arrives after the ad timer delay. Each interstitial
     * load replaces it, and onDestroy nulls it, after which startHandler does nothing.
     */
    private Handler interstitialHandler;
    /**
     * Palette data source taken from PaletteManager in setupPalettes. Every palette switch reads
     * its arrays and names from here.
     */
    private PaletteManager paletteData;
    /**
     * True between onResume and onPause. The pattern download error dialog is shown only while it
     * is true.
     */
    private boolean isResumed = false;
    private int spareCounter = 0;
    /**
     * Set when the exit popup opens or the filter screen returns OK. finishWithResult counts a
     * full-screen ad close only when it is set.
     */
    private boolean hasResultChange = false;
    /**
     * onPaintTouch caps it at 6. The value 5 triggers the one-time painting statistics, and
     * finishWithResult compares it with 5.
     */
    private int paintTouchCount = 0;
    /**
     * Coin total reported by the ad-coin screen. -1 means no total was reported, and
     * finishWithResult then leaves out the extra.
     */
    private int adCoinChange = -1;
    /**
     * Set by a successful purchase-screen result and returned to the caller as "purchase_change".
     */
    private boolean purchaseChanged = false;
    /**
     * Forwarded to FilterActivity and updated from its result.
     */
    private boolean showWaterMark = true;
    /**
     * Taken from the filter screen's result and passed on only when it is true.
     */
    private boolean publishedChanged = false;
    /**
     * The category's continuation value from Realm, forwarded to FilterActivity as "continew". It
     * stays 0 when no category is found.
     */
    private int continuity = 0;
    /**
     * Backup of drawing progress, keyed by the normalized painting id. Each touch adds to it,
     * goHome checks for its file, and a successful save deletes it.
     */
    private DrawingBackupManager drawingBackup;
    /**
     * Post key taken from the intent or from saved state. On a fresh start, a positive value makes
     * readIntentExtras send a redraw request.
     */
    private int postPk = 0;
    private boolean reservedFlag = true;
    private boolean reservedOption = true;
    /**
     * Last rotation the buttons were turned to. Each rotate method returns early when the state
     * already matches, so repeated sensor events in one range do not restart the animation.
     */
    private OrientationState orientationState;
    /**
     * While true, onOrientationChanged ignores every event. Each rotate method sets it back to
     * false.
     */
    private boolean orientationSuspended = false;
    /**
     * Current button angle in degrees: 0 when upright, 90 after rotateToLeft and -90 after
     * rotateToRight. Popups and palette tabs copy it.
     */
    private float rotation = 0f;
    /**
     * Whether the device's natural orientation is landscape. It changes which sensor ranges map to
     * which rotation.
     */
    private boolean deviceLandscape = false;
    /**
     * saveInProgress blocks a second save while the worker runs, and saveCompleted makes further
     * clicks only show a toast. saveFailCount decides whether a failed save stops or goes on.
     * showExitPopup resets saveCompleted and saveFailCount.
     */
    boolean saveInProgress = false;
    boolean saveCompleted = false;
    int saveFailCount = 0;
    private int reservedCount = 0;
    private long reservedTime = 0;
    /**
     * ButterKnife.bind in onCreate fills these views, so none of them may be used before that
     * call.
     */
    @BindView(R.id.painting_view)
    PaintingView paintingView;
    @BindView(R.id.btn_home)
    ImageButton mIBhome;
    @BindView(R.id.btn_undo)
    ImageButton mIBundo;
    @BindView(R.id.btn_complete)
    ImageButton mIBcomplete;
    @BindView(R.id.ll_link_menu)
    RelativeLayout mRLlinkMenu;
    @BindView(R.id.btn_preview)
    ImageButton mIBpreview;
    @BindView(R.id.ll_tutorial)
    LinearLayout mLLtutorial;
    @BindView(R.id.ll_palette)
    LinearLayout mLLpaletteSelectView;
    @BindView(R.id.menu)
    LinearLayout mLLpaletteMenuView;
    @BindView(R.id.txt_palette)
    TextView txtPalette;
    @BindView(R.id.txt_palette_title)
    TextView txtPaletteTitle;
    @BindView(R.id.palette)
    PalettePagerView palettePager;
    @BindView(R.id.btn_color)
    ImageButton mIBcolor;
    @BindView(R.id.iv_paymark)
    ImageView mIVpayMark;
    @BindView(R.id.ll_original)
    LinearLayout mLLoriginal;
    @BindView(R.id.ll_hues)
    LinearLayout mLLhues;
    @BindView(R.id.ll_custom)
    LinearLayout mLLcustom;
    @BindView(R.id.ll_recommend)
    LinearLayout mLLrecommend;
    @BindView(R.id.tv_collection_palettes)
    TextView mTVcollectionPalettes;
    @BindView(R.id.tv_collection_hues)
    TextView mTVcollectionHues;
    @BindView(R.id.tv_collection_custom)
    TextView mTVcollectionCustom;
    @BindView(R.id.tv_collection_recommend)
    TextView mTVcollectionRecommend;
    @BindView(R.id.palette_save_1)
    PaletteSaveView mPaletteSaveView1;
    @BindView(R.id.palette_save_2)
    PaletteSaveView mPaletteSaveView2;
    @BindView(R.id.palette_save_3)
    PaletteSaveView mPaletteSaveView3;
    @BindView(R.id.palette_original)
    ColorCollectionView original;
    @BindView(R.id.palette_hues)
    ColorCollectionView hues;
    @BindView(R.id.palette_custom)
    ColorCollectionView custom;
    @BindView(R.id.palette_recommend)
    ColorCollectionView recommend;
    @BindView(R.id.iv_pattern_gallery)
    ImageView mIBpatternGallery;
    @BindView(R.id.iv_pattern_gallery_plus)
    ImageView mIVpatternGalleryPlus;
    @BindView(R.id.iv_pattern_gallery_select)
    ImageView mIVpatternGallerySelect;
    @BindView(R.id.iv_pattern_gallery_border)
    ImageView mIVpatternGalleryBorder;
    @BindView(R.id.rl_pattern_loading)
    RelativeLayout mRLpatternLoading;
    @BindView(R.id.rl_pattern_gallery)
    RelativeLayout mRLpatternGallery;
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.ll_link_sub)
    LinearLayout mLLlinkSubMenu;
    @BindView(R.id.btn_link1)
    ImageView mIVlink1;
    @BindView(R.id.btn_link2)
    ImageView mIVlink2;
    @BindView(R.id.btn_link3)
    ImageView mIVlink3;
    @BindView(R.id.iv_link_close)
    ImageView mIVlinkClose;
    @BindView(R.id.btn_color_recommend)
    ImageButton mIBcolorRecommend;
    /**
     * Dispatches on the request code. 15 is the filter screen, 16 the ad-coin screen, 12 the
     * purchase screen and 32 the gift screen, and the cropper's code brings back a pattern image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 15) {
            // 필터화면 결과
            if (resultCode == RESULT_OK) {
                // An OK from the filter screen ends painting at once. hasResultChange makes
                // finishWithResult count an ad close, and publishedChanged goes along in the
                // result.
                hasResultChange = true;
                if (data != null) {
                    publishedChanged = data.getBooleanExtra("publishedChanged", false);
                }
                finishWithResult();
            } else if (data != null) {
                boolean purchase = data.getBooleanExtra("purchase_change", false);
                if (purchase) {
                    // 구매광고없애기를 눌렀다가 결과화면에서 구매한 경우 광고 없애기
                    if (palettePager != null) {
                        // Type 2 is the recommendation palette, as set by showRecommendPalette.
                        // Clearing its ad gate unlocks it.
                        palettePager.setNeedAd(2, false);
                    }
                    // Runs the banner setup again so the banner area is laid out for the current
                    // value of App.hasSubscription.
                    setupBannerAd();
                }
                showWaterMark = data.getBooleanExtra(WATERMARK, true);
                publishedChanged = data.getBooleanExtra("publishedChanged", false);
            }
        } else if (requestCode == 16) {
            // 광고 보고 코인 얻는 창
            if (data != null) {
                // The coin total is taken even when the screen was cancelled, as long as it is not
                // negative.
                int coin = data.getIntExtra("adCoinChange", -1);
                if (coin >= 0) {
                    adCoinChange = coin;
                }
                if (resultCode == RESULT_OK) {
                    // palleteType uses the pager's type numbers: 2 is recommendation, 0 original
                    // and 3 custom. Each branch stores the current time as that palette's check
                    // time and lifts the ad gate on that type.
                    int type = data.getIntExtra("palleteType", -1);
                    if (type == 2) {
                        AppPreferences.getInstance().setColorRecommendCheck(System.currentTimeMillis());
                        if (palettePager != null) {
                            palettePager.setNeedAd(2, false);
                        }
                    } else if (type == 0) {
                        AppPreferences.getInstance().setColorThemeCheck(System.currentTimeMillis());
                        if (palettePager != null) {
                            palettePager.setNeedAd(0, false);
                        }
                    } else if (type == 3) {
                        AppPreferences.getInstance().setColorCustomCheck(System.currentTimeMillis());
                        if (palettePager != null) {
                            palettePager.setNeedAd(3, false);
                        }
                    }
                }
            }
        } else if (requestCode==12) {
            //구매
            if (resultCode == RESULT_OK) {
                // The static subscription flag is set before setupBannerAd, so that call takes its
                // zero-height branch. The pay mark is hidden and purchaseChanged goes back to the
                // caller.
                App.hasSubscription = true;
                App.removeLocalPushForAdFree();
                if (palettePager != null) {
                    palettePager.setNeedAd(2, false);
                }
                setupBannerAd();
                purchaseChanged = true;
                mIVpayMark.setVisibility(View.GONE);
            }

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper's result is read before the result code is checked. On RESULT_OK its Uri
            // points to the cropped square image.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                saveCroppedPattern(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
                // A crop error saves no pattern. It only dismisses the spinner and shows a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        new Toaster("Crop error", 1);
                    }
                });
            }
        } else if (requestCode==32) {
            // The gift screen's result code is not checked, so any return shows the palette gift
            // message.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PaintingActivity.this, App.getContext().getString(R.string.activity_gift_success_palettes), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Views must be bound before any setup. The painting id must be read and normalized before
     * anything loads files, and paletteData must exist before the listeners, tabs and initial
     * palette are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the app's auto-rotate preference on, the screen locks to portrait 1.5 s later. From
        // then on the buttons turn instead of the layout, and the settings observer is registered
        // in the same delayed step.
        if (AppPreferences.getInstance().getAutoRotate()) {
            // 회전화면 지원
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    registerRotationObserver();
                    shrinkToPotraitMode();
                }
            }, 1500);
        }

        setContentView(R.layout.activity_painting);

        // A failure in screen-view analytics is caught, so it cannot stop the screen from opening.
        try {
            ((App)getApplication()).sendScreen("PaintingActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this);

        // Empties Glide's memory cache before this screen loads its bitmaps.
        Glide.get(this).clearMemory();

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Saved state takes precedence over the intent, so a recreated activity reopens the same
        // painting.
        readIntentExtras(savedInstanceState);

        normalizePaintingId();

        // Sets paintingVersion, categoryName, continuity and the link buttons. setupPaintingView
        // and setupInitialPalette read these values afterwards.
        loadPaintingItem();

        setupBannerAd();

        setupPaintingView();

        setupPalettes();

        setupPaletteListeners();

        // Must run before any color pick, because every solid-color pick goes through
        // addSavedColor.
        loadSavedColors();

        setupPaletteTabs();

        // The screen starts with the original-palette tab label marked.
        selectPaletteTab(mTVcollectionPalettes);

        // Built with the normalized id. onPaintTouch adds to it and goHome checks its file.
        drawingBackup = new DrawingBackupManager(paintingId);

        setupInitialPalette();

        // false shows the saved pattern thumbnail, if one exists, without making it the brush.
        updatePatternGallery(false);

        setupInterstitialAd();

        // Resets the stored time of the last interstitial closed from the sell screen to zero.
        AppPreferences.getInstance().setLastSellCloseInterstitial(0l);

        updateGiftState();
    }

    /**
     * A reused activity keeps its painting. The drawing pk is cleared and stored again from the
     * current paintingId, and the new intent is used only for its post key, which sends a redraw
     * request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppPreferences.getInstance().removeDrawingPk();
        saveDrawingPk();
        if (intent != null) {
            final int postPk = intent.getIntExtra(PaintingActivity.POST_PK, 0);
            if (postPk > 0) {
                requestRedrawing(postPk);
            }
        }
    }

    // 원격설정에 따라 팔레트 선물창 사용 가능 유무를 저장한다
    private void updateGiftState() {
        if(ConfigManager.getInstance().getConfignBooleanValue("give_gift_palette")){
            AppPreferences.getInstance().setNeedGift(true);
        }else {
            AppPreferences.getInstance().setNeedGift(false);
        }


    }

    /**
     * Loads an interstitial only for non-subscribers, and only when the remote flag is on. The
     * cycle is: the ad loads, onAdLoaded starts a 90 s timer, the timer shows the ad, and closing
     * it loads the next one.
     */
    private void setupInterstitialAd() {
        // 전면광고 하나만 로딩한다
        if (!App.hasSubscription) {
            if(ConfigManager.getInstance().getConfignBooleanValue("painting_suddenly_interstital")) {
                interstitialAd = new InterstitialAd(PaintingActivity.this);
                interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
                interstitialAd.setAdListener(new AdListener() {

                    @Override
                    public void onAdClosed() {
                        requestInterstitialAd();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        startAdTimer();
                    }

                });
                requestInterstitialAd();
            }
        }
    }

    /**
     * A load exception thrown by the ad library is caught and printed, and the timer then does not
     * start for that round.
     */
    private void requestInterstitialAd() {
        AdRequest adRequest = App.getAdRequestInstance();
        try {
            interstitialAd.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If no ad is ready when the timer fires, a new InterstitialAd is built and loaded. For
     * subscribers, or when the remote flag is off, this does nothing.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            setupInterstitialAd();
        }
    }

    /**
     * Each ad load makes a new Handler on the looper of the calling thread and replaces any
     * earlier one. Message 0 is the only message it receives.
     */
    private void startAdTimer() {
        interstitialHandler = new Handler() {
            public void handleMessage(Message msg) {
                showInterstitialAd();
            }
        };

        scheduleAdTimer();
    }

    private void scheduleAdTimer() {
        if (interstitialHandler != null && interstitialHandler.hasMessages(0)) {
            interstitialHandler.removeMessages(0);
        }
        // The delay is 1 * 90 * 1000 = 90000 ms, so the ad appears 90 s after the latest schedule.
        // Any pending message is removed first.
        interstitialHandler.sendEmptyMessageDelayed(0, 1 * 90 * 1000);
    }

    /**
     * Called from onPause, so no interstitial fires while the screen is hidden.
     */
    public void stopHandler() {
        if (interstitialHandler != null && interstitialHandler.hasMessages(0)) {
            interstitialHandler.removeMessages(0);
        }
    }

    /**
     * Called from onResume. The countdown starts over instead of resuming, so a pause 60 s in
     * means a full 90 s wait after return. Before the first ad has loaded the handler is null and
     * nothing happens.
     */
    public void startHandler() {
        if (interstitialHandler != null) {
            if (interstitialHandler.hasMessages(0)) {
                interstitialHandler.removeMessages(0);
            }
            scheduleAdTimer();
        }
    }

    /**
     * Called from onDestroy. Once the handler is null, startHandler and stopHandler do nothing.
     */
    public void destoryHandler() {
        if (interstitialHandler != null) {
            if (interstitialHandler.hasMessages(0)) {
                interstitialHandler.removeMessages(0);
            }
            interstitialHandler = null;
        }
    }

    /**
     * The tag is 1 when a saved pattern exists and null otherwise. patternGallery reads it to
     * choose between selecting the pattern and opening the cropper.
     */
    private void updatePatternGallery(boolean showSelected) {
        // 패턴갤러리 보여주기
        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        if (fileManager.isPatternExist()) {
            Bitmap bitmap = fileManager.loadSavePatternImage(true);
            mIBpatternGallery.setImageBitmap(bitmap);
            mIBpatternGallery.setTag(1);
            mIVpatternGalleryBorder.setVisibility(View.VISIBLE);
            mIVpatternGalleryPlus.setVisibility(View.GONE);
            showPatternSelection(showSelected);
        } else {
            mIBpatternGallery.setImageResource(R.drawable.palette_circle);
            mIBpatternGallery.setTag(null);
            mIVpatternGalleryPlus.setVisibility(View.VISIBLE);
            mIVpatternGalleryBorder.setVisibility(View.GONE);
            showPatternSelection(false);
        }
    }

    /**
     * Selecting the gallery pattern switches the view to type 15. It clears the selection in the
     * pager and in the recent-color slots, so only one source looks selected.
     */
    private void showPatternSelection(boolean show) {
        // 패턴갤러리를 선택한것으로 통지한다
        if (show) {
            mIVpatternGallerySelect.setVisibility(View.VISIBLE);
            paintingView.setType(15);
            paintingView.setCurrentPalettePatternGallery();
            palettePager.setClearSelected();
            deselectSaveViews();

            ((App)getApplication()).sendEvent("팔레트", "pattern_gallery", "색선택", null);
        } else {
            mIVpatternGallerySelect.setVisibility(View.GONE);
        }
    }

    /**
     * The preference is cleared as soon as it is read, so the overlay appears on the first entry
     * only.
     */
    private void updateTutorialVisibility() {
        // 첫 진입때만 강좌를 보여준다.
        boolean showTutorial = AppPreferences.getInstance().getShowTutorial();
        if (showTutorial) {
            AppPreferences.getInstance().setShowTutorial(false);
            mLLtutorial.setVisibility(View.VISIBLE);
        } else {
            mLLtutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Subscribers get a banner area of zero height. Others get room for a smart banner plus a
     * divider line, with the purchase image shown until an ad loads.
     */
    private void setupBannerAd() {
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_banner);
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.ll_adview);
        if (App.hasSubscription) {
            // 광고 없애기
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            params.height = 0;
            rootLayout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
            // The height is reserved before the ad arrives, so the layout keeps its size when the
            // banner appears.
            params.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
            rootLayout.setLayoutParams(params);
            mIVmainPurchase.setVisibility(View.VISIBLE);
            String version = "colorfil";
            if (!"colorfil".equalsIgnoreCase(version)) {
                if ("sandbox".equalsIgnoreCase(version)) {
                    if (!"한국어".equals(Locale.getDefault().getDisplayLanguage())) {
                        mIVmainPurchase.setImageResource(R.drawable.img_sidebar_banner_en);
                    }
                } else {
                    String language = Locale.getDefault().getDisplayLanguage();
                    if ("한국어".equals(language)) {
                        mIVmainPurchase.setImageResource(R.drawable.img_banner_promotion_kr);
                    }
                }
            }
            // The purchase image opens the purchase screen with request code 12, which
            // onActivityResult handles.
            mIVmainPurchase.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((App)getApplication()).sendEvent("painting", "결제배너", null, null);
                    Intent intent = new Intent(PaintingActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "painting_banner");
                    startActivityForResult(intent, 12);
                }
            });
            if (!"bible".equalsIgnoreCase(version)) {
                // loadBannerAd creates an AdView when the one passed in is null. It swaps the
                // purchase image for the banner once an ad loads.
                loadBannerAd(bannerAd, mIVmainPurchase, adLayout);
            }
        }
    }

    /**
     * A recreation does not send the redraw request again; only a fresh start from the intent
     * sends it.
     */
    private void readIntentExtras(Bundle savedInstanceState) {
        // intent에 전달된 parameter들을 해석한다.
        if (savedInstanceState != null) {
            paintingId = savedInstanceState.getString(INTENT_ID);
            bookId = savedInstanceState.getInt(INTENT_BOOK_ID);
            postPk = savedInstanceState.getInt(POST_PK);
        } else {
            Intent intent = getIntent();
            paintingId = intent.getStringExtra(INTENT_ID);
            bookId = intent.getIntExtra(INTENT_BOOK_ID, 0);
            postPk = intent.getIntExtra(POST_PK, 0);
            requestRedrawing(postPk);
        }
    }

    /**
     * Gives the save id a version part. "1234" becomes "1234_0" and sets saveIdChanged, while
     * "1234_3" stays as it is. Once a "_" is present, later calls change nothing, and the save
     * paths rely on that when they call it again.
     */
    private void normalizePaintingId() {
        if (paintingId == null) {
            return;
        }
        if (!paintingId.contains("_")) {
            // 저장하는 이름이 같이 version이 포함되게 한다.
            saveIdChanged = true;
            paintingId = paintingId + "_" + 0;
        }
    }

    /**
     * The stored id is already normalized, so the normalize step after a restore finds a "_" and
     * leaves the id as it is.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(INTENT_ID, paintingId);
        outState.putInt(INTENT_BOOK_ID, bookId);
        outState.putInt(POST_PK, postPk);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends a positive post key on a background thread and reads and discards the response body. A
     * key of zero or less sends nothing.
     */
    private void requestRedrawing(final int postId) {
        if (postId > 0) {
            ((App)getApplication()).sendEvent("painting", "redrawing", "" + postId, null);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final RedrawRequest request = new RedrawRequest(postId);
                        try {
                            Response response = request.run();
                            response.body().string();
                            response.isSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (InternalError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The line art comes from the downloaded file for the original id and is tagged with
     * paintingVersion, so loadPaintingItem must already have run.
     */
    private void setupPaintingView() {
        // 그리는 원본그림의 id설정
        paintingView.setId(paintingId);
        paintingView.setActivity(this);

        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        String originId = fileManager.getOriginalId(paintingId);
        File lineFile = fileManager.loadDownloadImageFile(originId);
        paintingView.setLineImageCachFile(lineFile, paintingVersion);
        paintingView.setOnPaintingChangeListener(new PaintingView.PaintingChangeListener() {
            @Override
            public void onPaintTouch() {
                // The stats fire on the sixth touch. Touches one to five raise the count from 0 to
                // 5; the sixth sees 5, sends the stats and raises the count to 6. After that the
                // count stops growing and never equals 5 again.
                if (paintTouchCount == 5) {
                    sendPaintingStats(PaintingFileManager.getInstance().getOriginalId(paintingId));
                }

                if (paintTouchCount < 6) {
                    // paintTouchCount는 6에서 값이 더이상 커지지 않게 한다
                    paintTouchCount++;
                }

                // 그리기백업을 위해서 그리기 횟수를 더한다.
                Bitmap bitmap = paintingView.getPaintingImage();
                // Each touch hands the current painted bitmap to the backup, unless the view has
                // no bitmap yet.
                if (bitmap != null) {
                    drawingBackup.addDrawingCount(bitmap);
                }
            }

            @Override
            public void onChange() {
                unchanged = false;
            }

            @Override
            public void onImageFaile() {
                // A failed image load ends the screen without a result, then frees Glide's memory
                // cache.
                finish();

                Glide.get(PaintingActivity.this).clearMemory();
                if (paintingView != null) {
                    paintingView.glideClearMemory();
                }
            }

            @Override
            public void onPatternDownloadImageStart() {
                mRLpatternLoading.setVisibility(View.GONE);
                mRLpatternLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPatternDownloadImageEnd() {
                mRLpatternLoading.setVisibility(View.GONE);
            }

            @Override
            public void onPatternDownloadImageError() {
                mRLpatternLoading.setVisibility(View.GONE);
                // The dialog is shown only while the screen is resumed. A BadTokenException from a
                // window that is already gone is printed.
                AlertDialog alertDialog = new AlertDialog.Builder(PaintingActivity.this,
                        R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.need_network))
                        .setPositiveButton(App.getContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                try {
                    if (isResumed) {
                        alertDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * When no item is built for the original id, nothing is loaded: paintingVersion stays 0, no
     * links are set and the drawing pk is not stored. loadCategoryLinks must run before
     * setupLinkButtons because it fills painting.linkArray.
     */
    private void loadPaintingItem() {
        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        String originId = fileManager.getOriginalId(paintingId);
        PaintingItem painting = new PaintingItem.Builder().build(originId);
        if (painting == null) {
            return;
        }

        fileManager.loadPaintingOnNdk(painting.id);
        setArtistName(painting);
        loadCategoryLinks(painting);
        setupLinkButtons(painting);
        paintingVersion = painting.version;
        saveDrawingPk();
    }

    /**
     * Stores the original id as the current drawing pk only when it is made of digits. A
     * non-numeric id leaves the preference as it was.
     */
    private void saveDrawingPk() {
        if (paintingId==null) {
            return;
        }
        // This local variable hides the field. From here on it holds the original id, not the save
        // id.
        String paintingId = PaintingFileManager.getInstance().getOriginalId(this.paintingId);
        if (paintingId == null || paintingId.length() <= 0) {
            return;
        }

        boolean isNumber = paintingId.matches("\\d+(?:\\.\\d+)?");
        if (isNumber) {
            AppPreferences.getInstance().setDrawingPk(Integer.valueOf(paintingId));
        }
    }

    /**
     * Shows the artist's nick on the painting. If the item, view, artist or nick is missing, the
     * text is left unset.
     */
    private void setArtistName(PaintingItem painting) {
        // 그림에 화공이름 보여주기
        if (painting == null || paintingView == null) {
            return;
        }
        Artist artist = new Artist.ArtistBuilder().build(painting.artist);
        if (artist == null || artist.nick == null) {
            return;
        }
        paintingView.setTextArtist(artist.nick);
    }

    /**
     * Starts on the original palette. The first cell of the first page is selected, its color
     * becomes PaintingView's current color, and the first page name becomes the title.
     */
    private void setupPalettes() {
        // 팔래트 초기화
        paletteData = PaletteManager.getInstance();
        String version = "colorfil";
        if ("sandbox".equalsIgnoreCase(version)) {
            paletteNames = paletteData.getPALETTE_HUE_NAME();
            palettePager.setType(1);
            palettePager.setPaletteColors(paletteData.getPALETTE_HUE());
            palettePager.paletteViewHues.setSelectItem(0, 0);
            paintingView.setCurrentColor(paletteData.getPALETTE_HUE()[0][0]);
        } else {
            paletteNames = paletteData.getPALETTE_ORIGINAL_NAME();
            palettePager.setType(0);
            palettePager.setPaletteColors(paletteData.getPALETTE_ORIGNAL());
            palettePager.paletteViewPalette.setSelectItem(0, 0);
            paintingView.setCurrentColor(paletteData.getPALETTE_ORIGNAL()[0][0]);
        }
        txtPalette.setText(paletteNames[0]);

        String ver = "colorfil";
        if (!"sandbox".equalsIgnoreCase(ver)) {
            mIBcolor.setImageResource(R.drawable.ib_color_theme);
        }
    }

    /**
     * The four solid palettes share one pick flow. Each sets type 11, clears the other palettes'
     * selection and sets the color. It then deselects the recent slots, pushes the color to the
     * front of the recent list, unselects the pattern gallery and logs the pick.
     */
    private void setupPaletteListeners() {
        palettePager.paletteViewPalette.setOnColorPickListener(new PaletteView.OnColorPickListener() {
            @Override
            public void onPick(int color) {
                // 오리지널에서 색선택
                paintingView.setType(11);
                palettePager.setClearSelectedExcept(palettePager.paletteViewPalette);
                paintingView.setCurrentColor(color);
                ColorItem item = new ColorItem();
                item.color = color;
                deselectSaveViews();
                addSavedColor(item);
                showPatternSelection(false);

                ((App)getApplication()).sendEvent("팔레트", "palette", "색선택", null);
            }

            @Override
            public void onMorePick(final int row, final int column, int color) {
                // Long-press color editing is off unless the current set enabled it. The popup
                // starts on the pressed cell's color. Select writes the new color through
                // paletteData.setCustomColor at the same row and column, repaints that cell in
                // this palette and closes the popup.
                if (!morePickEnabled) {
                    return;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final PopView popView = new PopView(PaintingActivity.this, PaintingActivity.this, R.id.root, R.layout.popview_color_picker);
                popView.setPopViewHeight(App.getContext().getResources().getDimensionPixelSize(R.dimen.palettes_color_picker_hegiht));
                View popView2 = popView.start();

                Button selectButton = (Button) popView2.findViewById(R.id.btn_select);
                final ColorPickerView colorPicker = (ColorPickerView) popView2.findViewById(R.id.color_picker);
                colorPicker.setColor(color);
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentColor = colorPicker.getSelectedColor();
                        paletteData.setCustomColor(row, column, currentColor);
                        palettePager.paletteViewPalette.setColor(row, column, currentColor);
                        popView.resume();
                    }
                });
            }

            @Override
            public void onTouch() {
                // Touching the palette resets the pager's scroll speed.
                palettePager.resetScrollSpeed();
            }

            @Override
            public void onNext(boolean nextOrBack) {
                // true moves forward one page and false moves back one.
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }
        });

        palettePager.paletteViewHues.setOnColorPickListener(new PaletteView.OnColorPickListener() {
            @Override
            public void onPick(int color) {
                // Hue에서 색선택
                paintingView.setType(11);
                palettePager.setClearSelectedExcept(palettePager.paletteViewHues);
                paintingView.setCurrentColor(color);
                ColorItem item = new ColorItem();
                item.color = color;
                deselectSaveViews();
                addSavedColor(item);
                showPatternSelection(false);

                ((App)getApplication()).sendEvent("팔레트", "hue", "색선택", null);
            }

            @Override
            public void onMorePick(final int row, final int column, int color) {
                if (!morePickEnabled) {
                    return;
                }

                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final PopView popView = new PopView(PaintingActivity.this, PaintingActivity.this, R.id.root, R.layout.popview_color_picker);
                popView.setPopViewHeight(App.getContext().getResources().getDimensionPixelSize(R.dimen.palettes_color_picker_hegiht));
                View popView2 = popView.start();

                Button selectButton = (Button) popView2.findViewById(R.id.btn_select);
                final ColorPickerView colorPicker = (ColorPickerView) popView2.findViewById(R.id.color_picker);
                colorPicker.setColor(color);

                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentColor = colorPicker.getSelectedColor();
                        paletteData.setCustomColor(row, column, currentColor);
                        palettePager.paletteViewHues.setColor(row, column, currentColor);
                        popView.resume();
                    }
                });
            }

            @Override
            public void onTouch() {
                palettePager.resetScrollSpeed();
            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }
        });

        palettePager.paletteViewCustom.setOnColorPickListener(new PaletteView.OnColorPickListener() {
            @Override
            public void onPick(int color) {
                // 나만의색에서 색선택
                paintingView.setType(11);
                palettePager.setClearSelectedExcept(palettePager.paletteViewCustom);
                paintingView.setCurrentColor(color);
                ColorItem item = new ColorItem();
                item.color = color;
                deselectSaveViews();
                addSavedColor(item);
                showPatternSelection(false);
                ((App)getApplication()).sendEvent("팔레트", "custom", "색선택", null);
            }

            @Override
            public void onMorePick(final int row, final int column, int color) {
                if (!morePickEnabled) {
                    return;
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final PopView popView = new PopView(PaintingActivity.this, PaintingActivity.this, R.id.root, R.layout.popview_color_picker);
                popView.setPopViewHeight(App.getContext().getResources().getDimensionPixelSize(R.dimen.palettes_color_picker_hegiht));
                View popView2 = popView.start();
                Button selectButton = (Button) popView2.findViewById(R.id.btn_select);
                final ColorPickerView colorPicker = (ColorPickerView) popView2.findViewById(R.id.color_picker);
                colorPicker.setColor(color);
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentColor = colorPicker.getSelectedColor();
                        paletteData.setCustomColor(row, column, currentColor);
                        palettePager.paletteViewCustom.setColor(row, column, currentColor);
                        String ver = "colorfil";
                        if (!"colorfil".equalsIgnoreCase(ver)) {
                            if (custom != null) {
                                custom.setColors(paletteData.getPALETTE_CUSTOM()[0]);
                                custom.invalidate();
                            }
                        }
                        popView.resume();
                    }
                });
            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }

            @Override
            public void onTouch() {
            }
        });

        // A blank custom cell opens the same picker without a starting color and stores the chosen
        // color at that row and column.
        palettePager.paletteViewCustom.setOnBlankClickListener(new PaletteView.OnBlankClickListener() {
            @Override
            public void onBlackClick(final int row, final int column) {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                final PopView popView = new PopView(PaintingActivity.this, PaintingActivity.this, R.id.root, R.layout.popview_color_picker);
                popView.setPopViewHeight(App.getContext().getResources().getDimensionPixelSize(R.dimen.palettes_color_picker_hegiht));
                View popView2 = popView.start();

                Button selectButton = (Button) popView2.findViewById(R.id.btn_select);
                final ColorPickerView colorPicker = (ColorPickerView) popView2.findViewById(R.id.color_picker);
                selectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentColor = colorPicker.getSelectedColor();
                        paletteData.setCustomColor(row, column, currentColor);
                        palettePager.paletteViewCustom.setColor(row, column, currentColor);
                        String version = "colorfil";
                        if (!"colorfil".equalsIgnoreCase(version)) {
                            if (custom != null) {
                                custom.setColors(paletteData.getPALETTE_CUSTOM()[0]);
                                custom.invalidate();
                            }
                        }
                        popView.resume();
                    }
                });
            }

        });

        palettePager.paletteViewRecommend.setOnColorPickListener(new PaletteView.OnColorPickListener() {
            @Override
            public void onPick(int color) {
                // 추천에서 색선택
                paintingView.setType(11);
                palettePager.setClearSelectedExcept(palettePager.paletteViewRecommend);
                paintingView.setCurrentColor(color);
                ColorItem item = new ColorItem();
                item.color = color;
                deselectSaveViews();
                addSavedColor(item);
                showPatternSelection(false);
                ((App)getApplication()).sendEvent("팔레트", "recommend", "색선택", null);
            }

            // In the recommendation palette, a long press or a blank cell opens the recommendation
            // popup instead of a color picker.
            @Override
            public void onMorePick(int row, int column, int color) {
                doColorRecommend();
            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }

            @Override
            public void onTouch() {

            }
        });

        palettePager.paletteViewRecommend.setOnBlankClickListener(new PaletteView.OnBlankClickListener() {
            @Override
            public void onBlackClick(int row, int column) {
                doColorRecommend();
            }
        });

        // On each page change the title shows that page's name. For non-subscribers on paid pages,
        // a pay mark is shown as well.
        palettePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions past the end of the current name list are ignored.
                if (position >= paletteNames.length) {
                    return;
                }
                // The pay mark is reset first. It is shown again only for non-subscribers on a
                // paid page of the gradient, radial gradient or pattern set, and then the title
                // and the mark flip in.
                mIVpayMark.setVisibility(View.GONE);
                if (palettePager != null && !App.hasSubscription) {
                    int currentType = palettePager.getType();
                    // 그라디언트, 원형그라디언트, 패턴 중 유료 팔레트는 유료표시를 보여준다
                    if (12 == currentType || 13 == currentType || 14 == currentType) {
                        if (palettePager.isPaidPalette(position)) {
                            mIVpayMark.setVisibility(View.VISIBLE);
                        }
                    }
                }
                txtPalette.setText(paletteNames[position]);
                YoYo.with(Techniques.FlipInX)
                        .duration(800)
                        .playOn(txtPalette);

                if (mIVpayMark.isShown()) {
                    YoYo.with(Techniques.FlipInX)
                            .duration(800)
                            .playOn(mIVpayMark);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        palettePager.setOnRecommendListener(new PalettePagerView.OnAdClickListener() {
            @Override
            public void onAdClick(int paletteType) {
                if (NetworkUtils.checkNetwork(PaintingActivity.this)) {
                    String version = "colorfil";
                    if ("sandbox".equalsIgnoreCase(version)) {
                        Intent intent = new Intent(PaintingActivity.this, AdsCoinActivity.class);
                        intent.putExtra("type", 3);
                        intent.putExtra("palleteType", paletteType);
                        startActivityForResult(intent, 16);
                    }
                }

            }
        });

        // Gradients go to the view as a PaletteColor under type 12. Unlike solid colors, they are
        // not added to the recent slots.
        palettePager.paletteGradientLinearView.setOnColorPickListener(new PaletteGradientView.OnColorPickListener() {
            @Override
            public void onPick(PaletteColor color) {

                paintingView.setType(12);
                paintingView.setCurrentPaletteColor(color);
                palettePager.setClearSelectedExcept(palettePager.paletteGradientLinearView);
                showPatternSelection(false);
                deselectSaveViews();
                ((App)getApplication()).sendEvent("팔레트", "gradient", "색선택", null);
            }

            @Override
            public void onMorePick(int row, int column, int color) {

            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }

            @Override
            public void onTouch() {

            }

            @Override
            public void onPurchase() {
                // 선물창 사용 시 아직 선물을 받지 않았으면 선물창을 띄운다
                if(AppPreferences.getInstance().getNeedGift()) {
                    // With the gift screen enabled, a user who was already gifted gets no screen
                    // at all. With it disabled, the purchase screen opens with request code 12 and
                    // the paid text.
                    if(!AppPreferences.getInstance().getAlreadyGift()) {
                        ((App)getApplication()).sendEvent("painting", "purchase_gradient_linear", "gift", null);
                        Intent intent = new Intent(PaintingActivity.this, GiftActivity.class);
                        startActivityForResult(intent, 32);

                    }
                } else {
                    ((App)getApplication()).sendEvent("painting", "purchase_gradient_linear", null, null);
                    Intent intent = new Intent(PaintingActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "purchase_gradient_linear");
                    intent.putExtra("paid_text", true);
                    startActivityForResult(intent, 12);
                }
            }
        });

        palettePager.paletteGradientRadialView.setOnColorPickListener(new PaletteGradientView.OnColorPickListener() {
            @Override
            public void onPick(PaletteColor color) {
                // Follows the same flow as the linear gradient, under type 13.
                paintingView.setType(13);
                paintingView.setCurrentPaletteColor(color);
                palettePager.setClearSelectedExcept(palettePager.paletteGradientRadialView);
                showPatternSelection(false);
                deselectSaveViews();
                ((App)getApplication()).sendEvent("팔레트", "gradientRadius", "색선택", null);
            }

            @Override
            public void onMorePick(int row, int column, int color) {

            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }

            @Override
            public void onTouch() {

            }

            @Override
            public void onPurchase() {
                // 선물창 사용 시 아직 선물을 받지 않았으면 선물창을 띄운다
                if(AppPreferences.getInstance().getNeedGift()) {
                    if (!AppPreferences.getInstance().getAlreadyGift()) {
                        ((App)getApplication()).sendEvent("painting", "purchase_gradient_radial", "gift", null);
                        Intent intent = new Intent(PaintingActivity.this, GiftActivity.class);
                        startActivityForResult(intent, 32);
                    }
                } else {
                    ((App)getApplication()).sendEvent("painting", "purchase_gradient_radial", null, null);
                    Intent intent = new Intent(PaintingActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "purchase_gradient_radial");
                    intent.putExtra("paid_text", true);
                    startActivityForResult(intent, 12);
                }
            }
        });

        palettePager.paletteViewPattern.setOnColorPickListener(new PalettePatternView.OnColorPickListener() {
            @Override
            public void onPick(String patternPath) {
                // Patterns go to the view by file path under type 14 and are not added to the
                // recent slots.
                paintingView.setType(14);
                paintingView.setCurrentPalettePattern(patternPath);
                palettePager.setClearSelectedExcept(palettePager.paletteViewPattern);
                showPatternSelection(false);
                deselectSaveViews();
                ((App)getApplication()).sendEvent("팔레트", "pattern", "색선택", null);
            }

            @Override
            public void onMorePick(int row, int column, String patternPath) {

            }

            @Override
            public void onNext(boolean nextOrBack) {
                if (nextOrBack) {
                    palettePager.goNextPage();
                } else {
                    palettePager.goBackPage();
                }
            }

            @Override
            public void onTouch() {

            }

            @Override
            public void onPurchase() {
                // 선물창 사용 시 아직 선물을 받지 않았으면 선물창을 띄운다
                if(AppPreferences.getInstance().getNeedGift()) {
                    if(!AppPreferences.getInstance().getAlreadyGift()) {
                        ((App)getApplication()).sendEvent("painting", "purchase_patten", "gift", null);
                        Intent intent = new Intent(PaintingActivity.this, GiftActivity.class);
                        startActivityForResult(intent, 32);

                    }
                } else {
                    ((App)getApplication()).sendEvent("painting", "purchase_patten", null, null);
                    Intent intent = new Intent(PaintingActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "purchase_patten");
                    intent.putExtra("paid_text", true);
                    startActivityForResult(intent, 12);
                }
            }
        });
    }

    /**
     * Runs after the listeners are set. The tutorial flag is checked before
     * updateTutorialVisibility clears it. On the first entry the overlay shows and the pager hint
     * waits for touchTutorial or back; on later entries the pager shows hint 1 for 500 ms.
     */
    private void setupInitialPalette() {
        // 초기 팔레트와 강좌 표시를 설정한다.
        String version = "colorfil";
        if ("sandbox".equalsIgnoreCase(version)) {
            palettePager.setType(1);
            palettePager.setPaletteColors(paletteData.getPALETTE_HUE());
            paletteNames = paletteData.getPALETTE_HUE_NAME();
            int position = palettePager.paletteViewHues.getPage();
            if (position < 0) {
                position = 0;
            }
            txtPalette.setText(paletteNames[position]);
            morePickEnabled = false;
            selectPaletteTab(mTVcollectionHues);
            mIBcolorRecommend.setVisibility(View.GONE);
            paletteData.changeCreatorOrder(categoryName);

            if (!AppPreferences.getInstance().getShowTutorial()) {
                palettePager.setTuto(1);
                palettePager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        palettePager.setTuto(0);
                    }
                }, 500);
            }
            updateTutorialVisibility();
        } else {
            if (!AppPreferences.getInstance().getShowTutorial()) {
                palettePager.setTuto(1);
                palettePager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        palettePager.setTuto(0);
                    }
                }, 500);
            }
            updateTutorialVisibility();
        }
    }

    private void loadCategoryLinks(PaintingItem painting) {
        // Items without a positive category id get no links, and categoryName is left unchanged.
        if (painting == null || painting.category <= 0) {
            return;
        }
        // Category rows are read from the default Realm by id, and only the first match is used.
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintingCategoryForRealm> results = realm
                .where(PaintingCategoryForRealm.class)
                .equalTo("id", painting.category)
                .findAll();

        if (results.size() > 0) {
            PaintingCategoryForRealm category = results.get(0);
            categoryName = null;
            if (category != null && category.name != null) {
                categoryName = category.name;
            }

            if (category != null) {
                continuity = category.continew;
            }

            // Links are added in a fixed order: the painting's two links, the category's two
            // sites, then youtube, facebook, twitter and instagram. A missing image for a first or
            // second site falls back to the "site1" or "site2" key, which setLinkImage maps to
            // built-in drawables.
            if (category != null) {
                // 그림과 카테고리의 링크로 link Array를 구성한다.
                ArrayList<LinkInfo> linkInfos = new ArrayList<>();
                if (painting.link != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = painting.link;
                    if (painting.linkImage == null) {
                        item.linkImage = "site1";
                    } else {
                        item.linkImage = painting.linkImage;
                    }
                    linkInfos.add(item);
                }

                if (painting.link2 != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = painting.link2;
                    if (painting.linkImage2 == null) {
                        item.linkImage = "site2";
                    } else {
                        item.linkImage = painting.linkImage2;
                    }
                    linkInfos.add(item);
                }

                if (category.site != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.site;

                    if (category.siteImage == null) {
                        item.linkImage = "site1";
                    } else {
                        item.linkImage = category.siteImage;
                    }
                    linkInfos.add(item);
                }

                if (category.site2 != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.site2;
                    if (category.siteImage2 == null) {
                        item.linkImage = "site2";
                    } else {
                        item.linkImage = category.siteImage2;
                    }
                    linkInfos.add(item);
                }

                if (category.youtube != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.youtube;
                    item.linkImage = "youtube";
                    linkInfos.add(item);
                }

                if (category.facebook != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.facebook;
                    item.linkImage = "facebook";
                    linkInfos.add(item);
                }

                if (category.twitter != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.twitter;
                    item.linkImage = "twitter";
                    linkInfos.add(item);
                }

                if (category.instagram != null) {
                    LinkInfo item = new LinkInfo();
                    item.link = category.instagram;
                    item.linkImage = "instagram";
                    linkInfos.add(item);
                }

                // linkArray is replaced only when at least one link was found.
                if (linkInfos.size() > 0) {
                    painting.linkArray = linkInfos;
                }
            }
            realm.close();
        } else {
            categoryName = null;
        }
    }

    /**
     * With one link, the first button shows that link's icon and opens it directly. With several,
     * it shows the more icon and opens the link menu, the loop stops after index 0, and
     * addLinkSubMenu lists every link. With three links the menu gets three icons.
     */
    private void setupLinkButtons(PaintingItem painting) {
        // 그림URL 설정
        if (painting == null || painting.linkArray == null) {
            return;
        }
        int linkCount = painting.linkArray.size();
        if (linkCount == 0) {
            return;
        }
        for (int i = 0; i < linkCount; i++) {
            LinkInfo item = painting.linkArray.get(i);
            if (item == null) {
                continue;
            }
            if (linkCount <= 1) {
                if (i == 0) {
                    setLinkImage(mIVlink1, item.linkImage);
                    setLinkClick(mIVlink1, item.link);
                }
            } else {
                if (i == 0) {
                    mIVlink1.setVisibility(View.VISIBLE);
                    mIVlink1.setImageResource(R.drawable.ib_link_more);
                    mIVlink1.setOnClickListener(new DebouncedClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            if (!mRLlinkMenu.isShown()) {
                                mRLlinkMenu.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                }
                if (i >= 1) {
                    break;
                }
            }
        }
        addLinkSubMenu(painting.linkArray);
    }

    /**
     * Does nothing with one link or none, since setupLinkButtons already wired that case. Null
     * entries are skipped.
     */
    private void addLinkSubMenu(ArrayList<LinkInfo> linkOrignal) {
        if (linkOrignal == null) {
            return;
        }
        int linkCount = linkOrignal.size();
        if (linkCount <= 1) {
            return;
        }
        for (int i = 0; i < linkCount; i++) {
            final LinkInfo item = linkOrignal.get(i);
            if (item == null) {
                continue;
            }
            ImageView imageView = new ImageView(this);
            // Each icon copies the close button's layout params, so all icons in the menu row get
            // the same size.
            imageView.setLayoutParams(mIVlinkClose.getLayoutParams());

            setLinkClick(imageView, item.link);
            setLinkImage(imageView, item.linkImage);
            mLLlinkSubMenu.addView(imageView);
        }
    }

    @OnClick(R.id.iv_link_close)
    void clickLinkMenuClose() {
        hideLinkMenu();
    }

    @OnClick(R.id.link_outside)
    void clickLinkMenuOutside() {
        hideLinkMenu();
    }

    private void hideLinkMenu() {
        if (mRLlinkMenu.isShown()) {
            mRLlinkMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Known keys are matched ignoring case and shown as built-in drawables. Any other string is
     * loaded through Glide as an image URL, with an error drawable on failure. A null key leaves
     * the view as it was.
     */
    private void setLinkImage(ImageView linkImageView, String imageInfo) {
        if (imageInfo == null) {
            return;
        }
        linkImageView.setVisibility(View.VISIBLE);
        if ("youtube".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_link_youtube_tab);
        } else if ("facebook".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_link_facebook_tab);
        } else if ("twitter".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_link_twitter_tab);
        } else if ("instagram".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_link_instagram_tab);
        } else if ("site1".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_top_link_default1);
        } else if ("site2".equalsIgnoreCase(imageInfo)) {
            linkImageView.setImageResource(R.drawable.btn_top_link_default2);
        } else {
            GlideUtils.with(this).load(imageInfo).error(R.drawable.img_network_error).diskCacheStrategy(DiskCacheStrategy.ALL).into(linkImageView);
        }
    }

    /**
     * Opens the link with ACTION_VIEW. A failure, such as no app to handle the Uri, is caught and
     * printed, and the link is logged only after the activity starts.
     */
    private void setLinkClick(View linkImageView, final String link) {
        if (link == null) {
            return;
        }
        linkImageView.setOnClickListener(new DebouncedClickListener() {
            public void onOneClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(i);
                    if (link != null) {
                        ((App)getApplication()).sendEvent("link", link, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Dismissing the overlay plays the pager hint: state 1, then back to 0 after 500 ms.
     */
    @OnClick(2131362154)
    void touchTutorial() {
        if (mLLtutorial != null) {
            mLLtutorial.setVisibility(View.GONE);
        }
        palettePager.setTuto(1);
        palettePager.postDelayed(new Runnable() {
            @Override
            public void run() {
                palettePager.setTuto(0);
            }
        }, 500);
    }

    /**
     * The tab thumbnails show the first page of each set. A tab click switches the pager type and
     * names, restores that set's last page (a page of -1 is read as 0) and marks its tab label.
     * Only the custom tab turns color editing on.
     */
    private void setupPaletteTabs() {
        // 전체 팔레트 앨범을 초기화한다.

        original.setColors(paletteData.getPALETTE_ORIGNAL()[0]);
        hues.setColors(paletteData.getPALETTE_HUE()[0]);
        custom.setColors(paletteData.getPALETTE_CUSTOM()[0]);
        recommend.setColors(paletteData.getPALETTE_FAVORITE()[0]);

        mLLoriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App)getApplication()).sendEvent("그리기", "팔레트", "palette", null);
                palettePager.setType(0);
                palettePager.setPaletteColors(paletteData.getPALETTE_ORIGNAL());
                paletteNames = paletteData.getPALETTE_ORIGINAL_NAME();
                int position = palettePager.paletteViewPalette.getPage();
                if (position < 0) {
                    position = 0;
                }
                txtPalette.setText(paletteNames[position]);
                morePickEnabled = false;
                selectPaletteTab(mTVcollectionPalettes);
                mIBcolorRecommend.setVisibility(View.GONE);
            }
        });

        mLLhues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App)getApplication()).sendEvent("그리기", "팔레트", "hue", null);
                palettePager.setType(1);
                palettePager.setPaletteColors(paletteData.getPALETTE_HUE());
                paletteNames = paletteData.getPALETTE_HUE_NAME();
                int position = palettePager.paletteViewHues.getPage();
                if (position < 0) {
                    position = 0;
                }
                txtPalette.setText(paletteNames[position]);
                morePickEnabled = false;
                selectPaletteTab(mTVcollectionHues);
                mIBcolorRecommend.setVisibility(View.GONE);
            }
        });

        mLLcustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App)getApplication()).sendEvent("그리기", "팔레트", "custom", null);
                palettePager.setType(3);
                palettePager.setPaletteColors(paletteData.getPALETTE_CUSTOM());
                paletteNames = paletteData.getPALETTE_CUSTOM_NAME();
                int position = palettePager.paletteViewCustom.getPage();
                if (position < 0) {
                    position = 0;
                }
                txtPalette.setText(paletteNames[position]);
                morePickEnabled = true;
                selectPaletteTab(mTVcollectionCustom);
                mIBcolorRecommend.setVisibility(View.GONE);
            }
        });

        mLLrecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((App)getApplication()).sendEvent("그리기", "팔레트", "recommend", null);
                showRecommendPalette(false);
                String version = "colorfil";
                if (!"sandbox".equalsIgnoreCase(version)) {
                    mIBcolorRecommend.setVisibility(View.VISIBLE);
                }
            }
        });

        // The tabs start turned to the current rotation so they match the buttons, and
        // updatePopRotation keeps them turned afterwards.
        if (mLLoriginal != null && mLLhues != null && mLLcustom != null && mLLrecommend != null) {
            mLLoriginal.setRotation(rotation);
            mLLhues.setRotation(rotation);
            mLLcustom.setRotation(rotation);
            mLLrecommend.setRotation(rotation);
        }
    }

    /**
     * reload is true only from the recommendation popup's OK. There the pager is told the
     * recommended set changed before its names and page are read.
     */
    private void showRecommendPalette(boolean reload) {
        // 추천팔레트 생성
        palettePager.setType(2);
        palettePager.setPaletteColors(paletteData.getPALETTE_FAVORITE());
        paletteNames = paletteData.getPALETTE_FAVORITE_NAME();
        if (reload) {
            palettePager.setPagerChangeRecommend();
            String version = "colorfil";
            if ("sandbox".equalsIgnoreCase(version)) {
                if (recommend != null) {
                    recommend.setColors(paletteData.getPALETTE_FAVORITE()[0]);
                    recommend.invalidate();
                }
            }
        }
        int position = palettePager.paletteViewRecommend.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = false;

        String version = "colorfil";
        if ("sandbox".equalsIgnoreCase(version)) {
            selectPaletteTab(mTVcollectionRecommend);
        }
    }

    /**
     * Clears all four tab labels, then selects the view passed in.
     */
    private void selectPaletteTab(View view) {
        // 팔레트항목를 선택처리한다.
        mTVcollectionPalettes.setSelected(false);
        mTVcollectionHues.setSelected(false);
        mTVcollectionCustom.setSelected(false);
        mTVcollectionRecommend.setSelected(false);
        view.setSelected(true);
    }

    /**
     * With nothing stored, three built-in defaults fill the slots. Otherwise the stored JSON is
     * parsed into ColorItems.
     */
    private void loadSavedColors() {
        // 저장한 팔래트 읽기
        String info = AppPreferences.getInstance().getSaveColors();
        if (info == null) {
            int[] defaultColors = new int[3];
            defaultColors[0] = Color.parseColor("#e54e72");
            defaultColors[1] = Color.parseColor("#ffdb27");
            defaultColors[2] = Color.parseColor("#33d3b4");
            String version = "colorfil";
            if ("sandbox".equalsIgnoreCase(version)) {
                defaultColors[0] = Color.parseColor("#ffd437");
                defaultColors[1] = Color.parseColor("#e53b30");
                defaultColors[2] = Color.parseColor("#2fcfe8");
            }

            ArrayList<ColorItem> colorItems = new ArrayList<>();
            for (int i = 0; i < defaultColors.length; i++) {
                ColorItem item = new ColorItem();
                item.color = defaultColors[i];
                colorItems.add(item);
            }
            savedColors = colorItems;
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ColorItem>>() {
            }.getType();
            try {
                ArrayList<ColorItem> items = gson.fromJson(info, type);
                savedColors = items;
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        updateSaveViews();
    }

    /**
     * Fills up to three slots in list order. Slots past the list size keep their previous color.
     */
    private void updateSaveViews() {
        if (savedColors.size() > 0) {
            mPaletteSaveView1.setColor(savedColors.get(0).color);
        }
        if (savedColors.size() > 1) {
            mPaletteSaveView2.setColor(savedColors.get(1).color);

        }
        if (savedColors.size() > 2) {
            mPaletteSaveView3.setColor(savedColors.get(2).color);
        }
    }

    /**
     * Moves a picked color to the front and keeps three entries. From [A,B,C]: picking D gives
     * [D,A,B,C], and dropping the last gives [D,A,B]. Picking B swaps to [B,A,C]. Picking C
     * inserts a copy in front, [C,A,B,C], and drops the old one to give [C,A,B]. Picking A changes
     * nothing. If the color appears more than once, the last match is used.
     */
    private void addSavedColor(ColorItem item) {
        if (savedColors != null) {
            int findIndex = -1;
            for (int i = 0; i < savedColors.size(); i++) {
                ColorItem oneItem = savedColors.get(i);
                if (oneItem.color == item.color) {
                    findIndex = i;
                }
            }

            if (findIndex == -1) {
                // 색이 없으면 첫번째 순에 넣는다.
                savedColors.add(0, item);
            } else {
                // 색이 있으면 첫번째 위치로 옮긴다.
                if (findIndex == 1) {
                    Collections.swap(savedColors, 0, 1);
                } else if (findIndex == 2) {
                    savedColors.add(0, item);
                }
            }
            if (findIndex == -1 || findIndex == 2) {
                // 크기제한이 있기때문에 마지막을 삭제시킨다.
                int lastIndex = savedColors.size() - 1;
                // Requiring lastIndex above 0 keeps at least one entry, so adding D to an empty
                // list leaves [D].
                if (lastIndex > 0) {
                    savedColors.remove(lastIndex);
                }
            }
        }
        updateSaveViews();
        // Every pick is written back, including picks that moved nothing.
        persistSavedColors();
    }

    /**
     * An empty or null list is not written, so this method does not overwrite the stored colors
     * with an empty list.
     */
    private void persistSavedColors() {
        if (savedColors != null && savedColors.size() > 0) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<ColorItem>>() {
            }.getType();
            try {
                String json = gson.toJson(savedColors, type);
                if (json != null) {
                    AppPreferences.getInstance().setSaveCrayon(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void deselectSaveViews() {
        mPaletteSaveView1.setSelected(false);
        mPaletteSaveView2.setSelected(false);
        mPaletteSaveView3.setSelected(false);
    }

    /**
     * Each slot applies its stored color as a type 11 solid color and becomes the only selected
     * slot. A slot past the list size does nothing.
     */
    @OnClick(R.id.palette_save_1)
    void saveColor1() {
        if (savedColors != null && savedColors.size() > 0) {
            paintingView.setType(11);
            paintingView.setCurrentColor(savedColors.get(0).color);
            deselectSaveViews();
            mPaletteSaveView1.setSelected(true);
            palettePager.setClearSelected();
            showPatternSelection(false);
        }
    }

    @OnClick(R.id.palette_save_2)
    void saveColor2() {
        if (savedColors != null && savedColors.size() > 1) {
            paintingView.setType(11);
            paintingView.setCurrentColor(savedColors.get(1).color);
            deselectSaveViews();
            mPaletteSaveView2.setSelected(true);
            palettePager.setClearSelected();
            showPatternSelection(false);
        }
    }

    @OnClick(R.id.palette_save_3)
    void saveColor3() {
        if (savedColors != null && savedColors.size() > 2) {
            paintingView.setType(11);
            paintingView.setCurrentColor(savedColors.get(2).color);
            deselectSaveViews();
            mPaletteSaveView3.setSelected(true);
            palettePager.setClearSelected();
            showPatternSelection(false);
        }
    }

    /**
     * There are three cases. Without a saved pattern, the cropper opens. A saved but unselected
     * pattern gets selected. An already selected pattern opens the cropper to replace it.
     */
    @OnClick(R.id.iv_pattern_gallery)
    void patternGallery() {
        if (mIBpatternGallery != null && mIBpatternGallery.getTag() != null) {
            if (mIVpatternGallerySelect.isShown()) {
                openCropper();
            } else {
                showPatternSelection(true);
            }
        } else {
            openCropper();
            ((App)getApplication()).sendEvent("그리기", "팔레트", "pattern_gallery", null);
        }
    }

    /**
     * The cropper returns a 1:1 image resized to exactly 1440 by 1440. It receives the painting's
     * line-art path for its guidelines, or null when that file is missing. The result comes back
     * in onActivityResult.
     */
    private void openCropper() {
        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        String realId = fileManager.getOriginalId(paintingId);
        final File file = fileManager.loadDownloadImageFile(realId);
        String path = null;
        if (file != null) {
            path = file.getAbsolutePath();
        }
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(1, 1)
                .setRequestedSize(1440, 1440, CropImageView.RequestSizeOptions.RESIZE_EXACT)
                .setGuidelinesFilePath(path)
                .start(this);
    }

    /**
     * Called from onActivityResult on the main thread, so runOnUiThread runs the spinner code at
     * once and progressDialog is set before the dismiss below. The pattern save itself also runs
     * on the main thread.
     */
    private void saveCroppedPattern(Uri uri) {
        try {
            // progress
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = new SpotsDialog(PaintingActivity.this, R.style.spotsDialogShareWaiting);
                    progressDialog.show();
                }
            });

            final PaintingFileManager fileManager = PaintingFileManager.getInstance();
            // Sets a listener with empty callbacks on the shared file manager, replacing any
            // listener set before.
            fileManager.setOnFinishListener(new PaintingFileManager.PaintingFileListener() {
                @Override
                public void onFinish(boolean success) {
                }

                @Override
                public void onMakepainting(String paintingId) {

                }

                @Override
                public void onOOM() {

                }

                @Override
                public void onFileFailed(int type) {

                }

                @Override
                public void onImageDownloaded() {

                }
            });
            File patternFile = new File(uri.getPath());
            fileManager.saveToPattern(patternFile);
            // done
            progressDialog.dismiss();
            // true makes the new pattern the brush right away.
            updatePatternGallery(true);
        } catch (final Exception e) {
            e.printStackTrace();
            final String error = e.getMessage();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // -2 is the generic failure. A message equal to or containing "space" counts
                    // as a full disk: "write failed: ENOSPC (No space left on device)" gives -1
                    // and the storage toast.
                    int errorType = -2;
                    if (error != null) {
                        if (error.equals("No space left on device")) {
                            errorType = -1;
                        } else if (error.contains("space") || error.contains("No space")) {
                            errorType = -1;
                        }
                    }
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    }

                    if (errorType == -1) {
                        new Toaster("No space left on device.", 1);
                    } else {
                        new Toaster("Image file load failed.", 1);
                    }
                }
            });
        }
    }

    /**
     * Follows the system auto-rotate setting. When it turns on, the orientation listener is
     * enabled if the sensor can report; otherwise the listener is disabled. Self notifications are
     * delivered too.
     */
    private void registerRotationObserver() {
        contentResolver = getContentResolver();
        Uri uri = Settings.System.getUriFor("accelerometer_rotation");
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return true;
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                if (orientationListener != null) {
                    int auto = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0);
                    if (auto == 1) {
                        if (orientationListener.canDetectOrientation()) {
                            orientationListener.enable();
                        } else {
                            orientationListener.disable();
                        }
                    } else {
                        orientationListener.disable();
                    }
                }
            }
        };
        contentResolver.registerContentObserver(uri, false, rotationObserver);
    }

    public float getCurrentRotate() {
        return rotation;
    }

    /**
     * Locks the layout to portrait and lets the orientation listener turn the buttons instead. The
     * first call builds the listener, and later calls only re-enable it.
     */
    public void shrinkToPotraitMode() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        orientationState = OrientationState.ORIENTATION_FIRST_PORTRAIT;
        deviceLandscape = DisplayUtils.isDeviceDefaultOrientationLandscape(this);
        if (orientationListener == null) {
            setupOrientationListener(true);
        } else {
            orientationListener.enable();
        }
    }

    /**
     * Maps sensor degrees to a button rotation. On a portrait-natural device, 240 to 300 turns
     * left, 60 to 120 turns right, 40 or less or 320 or more is upright, and 130 to 240 is
     * ignored. On a landscape-natural device the map shifts: 60 to 120 is upright, 130 to 240
     * turns right and near 0 turns left. Angles in the gaps (41 to 59, 121 to 130, 301 to 319)
     * change nothing, so the state holds near the boundaries.
     */
    private void setupOrientationListener(boolean orientationDefaultPortrait) {
        orientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int ori) {
                if (orientationSuspended) {
                    return;
                }
                if (ori == ORIENTATION_UNKNOWN) {
                    return;
                }
                // 센서 각도 구간에 따라 화면 버튼들을 회전시킨다
                if (ori >= 240 && ori <= 300) {
                    if (!deviceLandscape) {
                        rotateToLeft();
                    }
                } else if (ori > 130 && ori < 240) {
                    if (deviceLandscape) {
                        rotateToRight();
                    }
                } else if (ori >= 60 && ori <= 120) {
                    if (deviceLandscape) {
                        rotateToUpright();
                    } else {
                        rotateToRight();
                    }
                } else if (ori <= 40 || ori >= 320) {
                    if (deviceLandscape) {
                        rotateToLeft();
                    } else {
                        rotateToUpright();
                    }
                }
                // Popups and tabs are turned again on every known reading, even when the button
                // state did not change.
                updatePopRotation();
            }
        };

        // The listener is enabled here only when the system auto-rotate setting is on and the
        // sensor can report. Otherwise the observer enables it when the setting changes.
        int autoRotate = Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0);
        if (autoRotate != 1) {
            return;
        }
        if (orientationListener.canDetectOrientation() && orientationDefaultPortrait) {
            orientationListener.enable();
        }
    }

    /**
     * The four tab views are turned only while the original tab is shown.
     */
    private void updatePopRotation() {
        if (previewPopView != null && previewPopView.isShown()) {
            previewPopView.setRotation(rotation);
        }
        if (exitPopView != null && exitPopView.isShown()) {
            exitPopView.setRotation(rotation);
        }
        if (mLLoriginal != null && mLLhues != null && mLLcustom != null && mLLoriginal.isShown()) {
            mLLoriginal.setRotation(rotation);
            mLLhues.setRotation(rotation);
            mLLcustom.setRotation(rotation);
            mLLrecommend.setRotation(rotation);
        }

    }

    /**
     * Each rotate method turns every button from the current angle to its target over 500 ms and
     * keeps the end angle with fill-after. It then tells PaintingView the new angle and records
     * the state. It does nothing when already in that state or when the view is gone.
     */
    private void rotateToUpright() {
        if (orientationState != OrientationState.ORIENTATION_FIRST_PORTRAIT) {
            if (paintingView != null) {
                final RotateAnimation animation = new RotateAnimation(rotation, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setDuration(500);
                mIBhome.startAnimation(animation);
                mIBundo.startAnimation(animation);
                mIBcomplete.startAnimation(animation);
                mIVlink1.startAnimation(animation);
                mIVlink2.startAnimation(animation);
                mIVlink3.startAnimation(animation);
                mIBpreview.startAnimation(animation);
                mRLpatternGallery.startAnimation(animation);
                paintingView.setRotateView(0);
                orientationSuspended = false;
                rotation = 0;
                orientationState = OrientationState.ORIENTATION_FIRST_PORTRAIT;
            }
        }
    }

    private void rotateToRight() {
        if (orientationState != OrientationState.ORIENTATION_RIGHT_ROTATED) {
            if (paintingView != null) {
                // One Animation instance drives all the buttons, so they turn together.
                final RotateAnimation animation = new RotateAnimation(rotation, -90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setDuration(500);
                mIBhome.startAnimation(animation);
                mIBundo.startAnimation(animation);
                mIBcomplete.startAnimation(animation);
                mIVlink1.startAnimation(animation);
                mIVlink2.startAnimation(animation);
                mIVlink3.startAnimation(animation);
                mIBpreview.startAnimation(animation);
                mRLpatternGallery.startAnimation(animation);
                paintingView.setRotateView(-90);
                orientationSuspended = false;
                rotation = -90;
                orientationState = OrientationState.ORIENTATION_RIGHT_ROTATED;
            }
        }
    }

    private void rotateToLeft() {
        if (orientationState != OrientationState.ORIENTATION_LEFT_ROTATED) {
            if (paintingView != null) {
                final RotateAnimation animation = new RotateAnimation(rotation, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setFillAfter(true);
                animation.setDuration(500);
                mIBhome.startAnimation(animation);
                mIBundo.startAnimation(animation);
                mIBcomplete.startAnimation(animation);
                mIBpreview.startAnimation(animation);
                mRLpatternGallery.startAnimation(animation);
                mIVlink1.startAnimation(animation);
                mIVlink2.startAnimation(animation);
                mIVlink3.startAnimation(animation);
                paintingView.setRotateView(90);
                orientationSuspended = false;
                rotation = 90;
                orientationState = OrientationState.ORIENTATION_LEFT_ROTATED;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing removes the pending interstitial message and marks the screen as not resumed,
        // which stops the download error dialog from showing.
        isResumed = false;
        stopHandler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        startHandler();
    }

    /**
     * Releases the dialog, view images, settings observer, orientation listener and ad timer
     * before the base class tears down. paintingView is nulled, and the null checks in later
     * callbacks rely on that.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (paintingView != null) {
            paintingView.setOnPaintingChangeListener(null);
            paintingView.destoryImage();
            paintingView = null;
        }

        if (palettePager != null) {
            palettePager.destoryImage();
        }

        if (contentResolver != null && rotationObserver != null) {
            contentResolver.unregisterContentObserver(rotationObserver);
            getContentResolver().unregisterContentObserver(rotationObserver);
            rotationObserver = null;
            contentResolver = null;
        }

        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }
        destoryHandler();
        super.onDestroy();
    }

    /**
     * Unsaved changes or an existing drawing backup lead to the exit popup, which saves and then
     * finishes. Otherwise the screen ends at once.
     */
    @OnClick(R.id.btn_home)
    void goHome() {
        ((App)getApplication()).sendEvent("그리기", "홈", null, null);
        if (!unchanged) {
            showExitPopup(true);
            return;
        }

        if (drawingBackup != null && drawingBackup.isDrawingBackupFileExist()) {
            showExitPopup(true);
        } else {
            finishWithResult();
        }
    }

    /**
     * Saves the painting and opens the filter screen with request code 15. The button is
     * unclickable while the worker runs so the save cannot start twice. The success branch, the
     * branch for a painting not loaded yet and both failure branches make it clickable again and
     * dismiss the dialog.
     */
    @OnClick(R.id.btn_complete)
    void btnCompleteClick(View view) {
        ((App)getApplication()).sendEvent("그리기", "완료", null, null);

        // The click runs on the main thread, so this Runnable runs at once and the button is
        // unclickable before the worker thread starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SpotsDialog(PaintingActivity.this, R.style.spotsDialogShareWaiting);
                progressDialog.show();

                if (mIBcomplete != null) {
                    mIBcomplete.setClickable(false);
                }
            }
        });

        // Bitmap work and file writes run off the main thread. Every result path posts back to the
        // main thread to restore the button or to open the filter screen.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the screen back when the painting is not loaded yet or the save fails.
                final Runnable restoreButton = new Runnable() {
                    @Override
                    public void run() {
                        if (mIBcomplete != null) {
                            mIBcomplete.setClickable(true);
                        }
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                };
                try {
                    final PaintingFileManager fileManager = PaintingFileManager.getInstance();
                    Bitmap finalImage = paintingView.getPaintingImage();
                    Bitmap lineImage = paintingView.getLineImage();
                    if (finalImage == null || lineImage == null) {
                        runOnUiThread(restoreButton);
                        return;
                    }
                    // Crops to a centered square on white. A 1080x1440 image gives newWidth 1080,
                    // diffX 0 and diffY 180, so drawing at (0, -180) keeps rows 180 to 1259.
                    int newWidth = Math.min(finalImage.getWidth(), finalImage.getHeight());
                    Bitmap finalCroppedImage = Bitmap.createBitmap(newWidth, newWidth, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(finalCroppedImage);
                    canvas.drawColor(Color.WHITE);
                    int diffX = ((finalImage.getWidth() - newWidth) / 2);
                    int diffY = ((finalImage.getHeight() - newWidth) / 2);
                    canvas.drawBitmap(finalImage, -diffX, -diffY, null);
                    // The cropped painting and the line art go to temporary PNGs, and their file
                    // Uris are handed to FilterActivity.
                    File finalFile = fileManager.savePngToTemp(finalCroppedImage, true);
                    final Uri finalUri = Uri.fromFile(finalFile);
                    File lineFile = fileManager.savePngToTemp(lineImage, false);
                    final Uri lineUri = Uri.fromFile(lineFile);

                    normalizePaintingId();
                    // The uncropped painting is saved under the normalized save id before the
                    // filter screen opens.
                    fileManager.saveSavePaintingImage(paintingId, finalImage, false);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (mIBcomplete != null) {
                                mIBcomplete.setClickable(true);
                            }
                            // The filter screen gets the watermark choice, the save id, both
                            // temporary Uris and the category's continuation value. Its result
                            // comes back with request code 15.
                            Intent intent = new Intent(PaintingActivity.this, FilterActivity.class);
                            intent.putExtra(WATERMARK, showWaterMark);
                            intent.putExtra("id", paintingId);
                            intent.putExtra("bg", finalUri.toString());
                            intent.putExtra("line", lineUri.toString());
                            intent.putExtra("continew", continuity);
                            startActivityForResult(intent, 15);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // An out-of-memory error also frees Glide's memory cache before the button
                    // comes back.
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(PaintingActivity.this).clearMemory();
                            if (paintingView != null) {
                                paintingView.glideClearMemory();
                            }
                            if (mIBcomplete != null) {
                                mIBcomplete.setClickable(true);
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    runOnUiThread(restoreButton);
                }
            }
        }
        ).

                start();
    }


    /**
     * Opening the popup counts as a result change. After the popup's show duration the save button
     * clicks itself, so saving starts without user input. Once the save is done or running, later
     * clicks only show a toast.
     */
    void showExitPopup(final boolean finish) {
        hasResultChange = true;

        final PopView popView = new PopView(PaintingActivity.this, this, R.id.root, R.layout.popview_exit, false);
        popView.setPopViewHeight(DisplayUtils.getDisplayWidth());
        exitPopView = popView.start();

        ImageView paintingView2 = (ImageView) exitPopView.findViewById(R.id.painting_image);
        ImageView lineView = (ImageView) exitPopView.findViewById(R.id.line_image);
        final CircularProgressButton saveButton = (CircularProgressButton) exitPopView.findViewById(R.id.btn_save);
        paintingView2.setImageBitmap(paintingView.getPaintingImage());
        lineView.setImageBitmap(paintingView.getLineImage());

        if (exitPopView != null) {
            exitPopView.setRotation(rotation);
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveButton.callOnClick();
            }
        }, popView.getDuration());

        // Reset for each popup, so a failure count from an earlier popup does not carry over.
        saveCompleted = false;
        saveFailCount = 0;

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (saveCompleted) {
                    Toast.makeText(
                            getApplicationContext(),
                            App.getContext().getString(R.string.activity_painting_save_already),
                            Toast.LENGTH_SHORT).show();
                } else if (saveInProgress) {
                    Toast.makeText(
                            getApplicationContext(),
                            App.getContext().getString(R.string.activity_painting_save_progress),
                            Toast.LENGTH_SHORT).show();
                } else {
                    saveImage(saveButton, finish, popView);
                }
            }
        });

    }

    /**
     * The worker posts indeterminate progress, marks the save as running, and writes the painting
     * plus a copy with the line art overlaid. A null painting bitmap ends in the error state (-1)
     * with nothing saved.
     */
    private void saveImage(final CircularProgressButton button, final boolean finish, final PopView popView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setProgress(0);
                        button.setIndeterminateProgressMode(true);
                        button.setProgress(1);
                    }
                });

                saveInProgress = true;
                PaintingFileManager fileManager = PaintingFileManager.getInstance();

                Bitmap bitmap = paintingView.getPaintingImage();
                Bitmap lineImage = paintingView.getLineImage();
                if (bitmap == null) {
                    saveCompleted = false;
                    saveInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(PaintingActivity.this).clearMemory();
                            if (paintingView != null) {
                                paintingView.glideClearMemory();
                            }
                            button.setProgress(-1);
                        }
                    });
                    return;
                }

                normalizePaintingId();
                try {
                    fileManager.saveSavePaintingImage(paintingId, bitmap, false);
                    // overlayMarkSameNoMove merges the line art onto the painting, and that merged
                    // image is saved as the second file.
                    Bitmap newBit = WatermarkUtil.overlayMarkSameNoMove(bitmap, lineImage);
                    fileManager.saveSaveImage(paintingId, newBit);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    // Failures are counted per popup. The first and second failures return with
                    // the error state, so a click can retry. From the third failure on, the method
                    // does not return and continues to the steps below; three failed clicks give
                    // counts 1, 2 and 3, and only the third continues.
                    saveFailCount++;
                    saveCompleted = false;
                    saveInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(PaintingActivity.this).clearMemory();
                            if (paintingView != null) {
                                paintingView.glideClearMemory();
                            }
                            if (saveFailCount < 3) {
                                button.setProgress(-1);
                            }
                        }
                    });
                    if (saveFailCount < 3) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }

                    saveFailCount++;
                    saveCompleted = false;
                    saveInProgress = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(PaintingActivity.this).clearMemory();
                            if (paintingView != null) {
                                paintingView.glideClearMemory();
                            }
                            if (saveFailCount < 3) {
                                button.setProgress(-1);
                            }
                        }
                    });
                    if (saveFailCount < 3) {
                        return;
                    }
                } finally {
                    if (popView != null) {
                        popView.setbIsOutsideDimiss();
                    }
                }

                try {
                    // A failed backup delete is printed and does not stop the save from being
                    // marked done.
                    if (drawingBackup != null) {
                        drawingBackup.deleteAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                unchanged = true;

                saveCompleted = true;
                saveInProgress = false;

                // Leaving the screen also removes the pattern gallery file.
                if (finish) {
                    fileManager.deletePatternFile();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Progress 100 shows success. When finishing, the popup closes and the
                        // screen ends after 1000 ms; otherwise only the popup closes, after 700
                        // ms.
                        button.setProgress(100);
                        if (finish) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 종료할때는 미리 팝업닫기
                                    try {
                                        if (popView != null) {
                                            View popview = popView.getView();
                                            if (popview != null && popview.isShown()) {
                                                popView.resume();
                                            }
                                        }
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }

                                    finishWithResult();
                                }
                            }, 1000);
                        } else {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (popView != null) {
                                            View view = popView.getView();
                                            if (view != null && view.isShown()) {
                                                popView.resume();
                                            }
                                        }
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 700);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Undo and redo go straight to PaintingView and are skipped once onDestroy has nulled it.
     */
    @OnClick(R.id.btn_undo)
    void doUndo() {
        ((App)getApplication()).sendEvent("그리기", "undo", null, null);
        if (paintingView != null) {
            paintingView.goUndo();
        }
    }

    @OnClick(R.id.btn_redo)
    void doRendo() {
        ((App)getApplication()).sendEvent("그리기", "rendo", null, null);
        if (paintingView != null) {
            paintingView.goRendo();
        }
    }

    /**
     * Builds a popup with a tab strip and a pager of recommended colors. OK stamps the first-use
     * time when the stored value is -1, saves the favorites and clears the pager selection. It
     * then closes the popup and reloads the recommendation palette.
     */
    @OnClick(R.id.btn_color_recommend)
    void doColorRecommend() {
        ((App)getApplication()).sendEvent("그리기", "추천컬라", null, null);
        final PopView popView = new PopView(PaintingActivity.this, this, R.id.root, R.layout.layout_color_recommend);
        popView.setPopViewHeight(DisplayUtils.getDisplayHeight());
        View view = popView.start();
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setSelectedIndicatorColors(App.getContext().getResources().getColor(R.color.favorite_tab_indicator));
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        colorRecommendAdapter = new RecommendPagerAdapter(this);
        pager.setAdapter(colorRecommendAdapter);
        LinearLayout layOk = (LinearLayout) view.findViewById(R.id.ll_ok);
        layOk.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onOneClick(View view) {
                if (colorRecommendAdapter != null) {
                    String version = "colorfil";
                    if ("colorfil".equalsIgnoreCase(version)) {
                        if (AppPreferences.getInstance().getColorRecommendCheck() == -1) {
                            AppPreferences.getInstance().setColorRecommendCheck(System.currentTimeMillis());
                        }
                    }
                    colorRecommendAdapter.saveFavorite();
                    palettePager.setClearSelected();
                    popView.resume();
                    showRecommendPalette(true);
                }
            }
        });
        // After the tabs are attached, the pager moves to page 1 and back to 0, so it ends on the
        // first page.
        tabs.setViewPager(pager);
        pager.setCurrentItem(1);
        pager.setCurrentItem(0);
    }

    /**
     * Removes the AdView from any old parent, adds it hidden to the given layout, and swaps it
     * with the fallback image when an ad loads; a failed load shows the fallback again. Debug
     * builds register test devices. An exception during setup is printed and no ad shows.
     */
    private void loadBannerAd(AdView bannerAd, final ImageView backView, LinearLayout tab) {
        try {
            AdView adView = bannerAd;
            if (adView == null) {
                adView = new com.google.android.gms.ads.AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
            }
            adView.setAdUnitId(App.getContext().getString(R.string.adm_id_painting));
            ViewGroup vp = (ViewGroup) adView.getParent();
            if (vp != null) {
                vp.removeAllViews();
            }

            tab.addView(adView);
            adView.setVisibility(View.GONE);
            final com.google.android.gms.ads.AdRequest.Builder builder = new AdRequest.Builder();
            if (LocaleUtil.getIsDebug()) {
                builder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB");
                builder.addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5");
                builder.addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD");
                builder.addTestDevice("EB00F9C123379116C3908F611DFEF864");
            }
            final AdView banner = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    super.onAdLoaded();
                    if (backView != null) {
                        backView.setVisibility(View.GONE);
                        banner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    if (backView != null) {
                        backView.setVisibility(View.VISIBLE);
                        banner.setVisibility(View.GONE);
                    }
                }
            });
            adView.loadAd(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the painting with its line art on top in a popup as tall as the display width, turned
     * to the current rotation.
     */
    @OnClick(R.id.btn_preview)
    void doPreview() {
        ((App)getApplication()).sendEvent("그리기", "프리뷰", null, null);
        if (paintingView != null) {
            final PopView popView = new PopView(PaintingActivity.this, this, R.id.root, R.layout.popview_preview);
            popView.setPopViewHeight(DisplayUtils.getDisplayWidth());
            previewPopView = popView.start();

            ImageView paintingView2 = (ImageView) previewPopView.findViewById(R.id.painting_image);
            ImageView lineView = (ImageView) previewPopView.findViewById(R.id.line_image);

            paintingView2.setImageBitmap(paintingView.getPaintingImage());
            lineView.setImageBitmap(paintingView.getLineImage());

            if (previewPopView != null) {
                previewPopView.setRotation(rotation);
            }
        }
    }

    /**
     * Opens the palette set menu. Each menu entry below closes it again.
     */
    @OnClick(R.id.btn_color)
    void showPaletteSelectView() {
        String version = "colorfil";
        if (!"sandbox".equalsIgnoreCase(version)) {
            mLLpaletteMenuView.setVisibility(View.VISIBLE);
        } else {
            if (mLLpaletteSelectView.isShown()) {
                mLLpaletteSelectView.setVisibility(View.GONE);
                mIBcolor.setSelected(false);
                mIBcolorRecommend.setVisibility(View.GONE);
            } else {
                mLLpaletteSelectView.setVisibility(View.VISIBLE);
                mIBcolor.setSelected(true);
                if (mTVcollectionRecommend.isSelected()) {
                    String ver = "colorfil";
                    if ("colorfil".equalsIgnoreCase(ver)) {
                        mIBcolorRecommend.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @OnClick(2131362193)
    void touchMenuBackground() {
        mLLpaletteMenuView.setVisibility(View.GONE);
    }

    /**
     * Each menu entry closes the menu and switches the pager to its set type, with that set's
     * colors and names. It restores the set's last page (a page of -1 is read as 0), sets the
     * color button icon and the title, and plays the title animation. Solid sets pass -1, so no
     * pay mark is checked; gradient and pattern sets pass the page.
     */
    @OnClick(2131362319)
    void selectPalette() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "palette", null);
        palettePager.setType(0);
        palettePager.setPaletteColors(paletteData.getPALETTE_ORIGNAL());
        paletteNames = paletteData.getPALETTE_ORIGINAL_NAME();
        int position = palettePager.paletteViewPalette.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = false;
        mIBcolor.setImageResource(R.drawable.ib_color_theme);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_original));
        showPaletteTitleAnimation(-1);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362314)
    void selectPaletteHue() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "hue", null);
        palettePager.setType(1);
        palettePager.setPaletteColors(paletteData.getPALETTE_HUE());
        paletteNames = paletteData.getPALETTE_HUE_NAME();
        int position = palettePager.paletteViewHues.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = false;
        selectPaletteTab(mTVcollectionHues);

        mIBcolor.setImageResource(R.drawable.ib_color_hue);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_hues));
        showPaletteTitleAnimation(-1);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362326)
    void selectPaletteRecommend() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "recommend", null);
        showRecommendPalette(false);

        mIBcolor.setImageResource(R.drawable.ib_color_recommend);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_recommend));
        showPaletteTitleAnimation(-1);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362307)
    void selectPaletteCustom() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "custom", null);
        palettePager.setType(3);
        palettePager.setPaletteColors(paletteData.getPALETTE_CUSTOM());
        paletteNames = paletteData.getPALETTE_CUSTOM_NAME();
        int position = palettePager.paletteViewCustom.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = true;

        mIBcolor.setImageResource(R.drawable.ib_color_custom);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_custom));
        showPaletteTitleAnimation(-1);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362311)
    void selectPaletteGradient() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "gradient", null);
        palettePager.setType(12);
        palettePager.setPaletteColors(paletteData.getGradient());
        paletteNames = paletteData.getPALETTE_GRADIENT_NAME();
        int position = palettePager.paletteGradientLinearView.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = false;

        mIBcolor.setImageResource(R.drawable.ib_color_gradient);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_gradient));
        showPaletteTitleAnimation(position);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362312)
    void selectPaletteGradientRadius() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "gradientRadius", null);
        palettePager.setType(13);
        palettePager.setPaletteColors(paletteData.getGradientRadial());
        paletteNames = paletteData.getPALETTE_GRADIENT_RADIAL_NAME();
        int position = palettePager.paletteGradientRadialView.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = true;

        mIBcolor.setImageResource(R.drawable.ib_color_gradient_radial);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_gradient_radial));
        showPaletteTitleAnimation(position);
        mRLpatternGallery.setVisibility(View.GONE);
        mIVpayMark.setVisibility(View.GONE);
    }

    @OnClick(2131362320)
    void selectPalettePattern() {
        mLLpaletteMenuView.setVisibility(View.GONE);
        ((App)getApplication()).sendEvent("그리기", "팔레트", "pattern", null);
        // Patterns load both full images and thumbnails. This is the one menu entry that shows the
        // pattern gallery button; all the others hide it.
        palettePager.setType(14);
        palettePager.setPalettePattern(paletteData.getPALETTE_PATTERN());
        palettePager.setPalettePatternThum(paletteData.getPALETTE_PATTERN_THUM());
        paletteNames = paletteData.getPALETTE_PATTERN_NAME();
        int position = palettePager.paletteViewPattern.getPage();
        if (position < 0) {
            position = 0;
        }
        txtPalette.setText(paletteNames[position]);
        morePickEnabled = true;

        mIBcolor.setImageResource(R.drawable.ib_color_collage);
        txtPaletteTitle.setText(App.getContext().getString(R.string.activity_painting_palette_collage));
        showPaletteTitleAnimation(position);
        mRLpatternGallery.setVisibility(View.VISIBLE);
        mIVpayMark.setVisibility(View.GONE);
    }

    /**
     * Shows the title of the palette set briefly, then switches back to the current page name. A
     * position of -1 skips the paid check, which covers the gradient sets 12 and 13 and the
     * pattern set 14. End and cancel run the same steps so the page name is visible again however
     * the animation stops.
     */
    private void showPaletteTitleAnimation(final int position) {
        // 팔래트 제목 보여주기 animation

        YoYo.with(Techniques.Landing)
                .duration(500)
                .withListener(new android.animation.Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(android.animation.Animator animation) {
                        txtPaletteTitle.setVisibility(View.VISIBLE);
                        txtPalette.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(android.animation.Animator animation) {
                        mIVpayMark.setVisibility(View.GONE);
                        if (position >= 0 && palettePager != null && !App.hasSubscription) {
                            int currentType = palettePager.getType();
                            if (12 == currentType || 13 == currentType || 14 == currentType) {
                                if (palettePager.isPaidPalette(position)) {
                                    mIVpayMark.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        txtPaletteTitle.setVisibility(View.GONE);
                        txtPalette.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FlipInX)
                                .duration(800)
                                .playOn(txtPalette);

                        if (mIVpayMark.isShown()) {
                            YoYo.with(Techniques.FlipInX)
                                    .duration(800)
                                    .playOn(mIVpayMark);
                        }
                    }

                    @Override
                    public void onAnimationCancel(android.animation.Animator animation) {
                        mIVpayMark.setVisibility(View.GONE);
                        if (position >= 0 && palettePager != null && !App.hasSubscription) {
                            int currentType = palettePager.getType();
                            if (12 == currentType || 13 == currentType || 14 == currentType) {
                                if (palettePager.isPaidPalette(position)) {
                                    mIVpayMark.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        txtPaletteTitle.setVisibility(View.GONE);
                        txtPalette.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FlipInX)
                                .duration(800)
                                .playOn(txtPalette);
                        if (mIVpayMark.isShown()) {
                            YoYo.with(Techniques.FlipInX)
                                    .duration(800)
                                    .playOn(mIVpayMark);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(android.animation.Animator animation) {

                    }
                })
                .playOn(txtPaletteTitle);
    }

    /**
     * Logs category, total and book counts for the original id, then posts the colored-count
     * request on a background thread. onPaintTouch calls this only when the count is 5, so the
     * request is sent once per screen.
     */
    private void sendPaintingStats(final String paintingId) {
        ((App)getApplication()).sendEvent("그림카운트", categoryName, paintingId, null);
        ((App)getApplication()).sendEvent("총그림카운트", paintingId, null, null);
        if (bookId > 0) {
            ((App)getApplication()).sendEvent("북카운트", String.valueOf(bookId), paintingId, null);
        }

        if ("release".equalsIgnoreCase("release") && paintTouchCount == 5) {
            try {
                // 그림 색칠 카운트를 서버로 보낸다.
                new Thread(new Runnable() {
                    public void run() {
                        CountRequest request = new CountRequest(paintingId, bookId);
                        try {
                            request.run();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (InternalError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the inspiration popup for the original id, passed as "itemPk".
     */
    @OnClick(R.id.btn_inspiration)
    void goInspiration() {
        ((App)getApplication()).sendEvent("painting", "inspiration", "null", null);
        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        String realId = fileManager.getOriginalId(paintingId);
        Intent intent = new Intent(this, InspirationPopupActivity.class);
        intent.putExtra("itemPk", realId);
        startActivity(intent);
    }

    /**
     * Back closes layers in order. The tutorial overlay closes first and plays the pager hint,
     * then the palette menu closes, and only then does goHome run its exit flow.
     */
    @Override
    public void onBackPressed() {
        if (mLLtutorial != null && mLLtutorial.isShown()) {
            mLLtutorial.setVisibility(View.GONE);
            palettePager.setTuto(1);
            palettePager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    palettePager.setTuto(0);
                }
            }, 500);
        } else {
            if (mLLpaletteMenuView != null && mLLpaletteMenuView.isShown()) {
                mLLpaletteMenuView.setVisibility(View.GONE);
            } else {
                goHome();
            }
        }
    }

    /**
     * With the remote flag on, the close-ad counter rises only after at least five touches; with
     * it off, any result change raises it. The result is always RESULT_OK with the save id and
     * changeSaveId, plus the coin, purchase and published extras only when they are set. The
     * stored drawing pk is cleared before the screen finishes.
     */
    private void finishWithResult() {
        if (hasResultChange) {
            if (ConfigManager.getInstance().getConfignBooleanValue("direct_sheet_rewarded_video_ad_2")) {
                if (paintTouchCount >= 5) {
                    AppPreferences.getInstance().setCloseFullADcount(AppPreferences.getInstance().getCloseFullADcount() + 1);
                }
            } else {
                AppPreferences.getInstance().setCloseFullADcount(AppPreferences.getInstance().getCloseFullADcount() + 1);
            }
        }
        Intent result = new Intent();
        result.putExtra(INTENT_ID, paintingId);
        if (adCoinChange >= 0) {
            result.putExtra("adCoinChange", adCoinChange);
        }
        if (purchaseChanged) {
            result.putExtra("purchase_change", purchaseChanged);
        }
        result.putExtra("changeSaveId", saveIdChanged);

        if (publishedChanged) {
            result.putExtra("publishedChanged", publishedChanged);
        }

        if (paintingView != null) {
            paintingView.glideClearMemory();
        }
        setResult(RESULT_OK, result);
        AppPreferences.getInstance().removeDrawingPk();
        finish();
    }

    /**
     * Button rotation states: upright, turned left (+90) and turned right (-90).
     */
    private enum OrientationState {
        ORIENTATION_FIRST_PORTRAIT,
        ORIENTATION_LEFT_ROTATED,
        ORIENTATION_RIGHT_ROTATED
    }
}
