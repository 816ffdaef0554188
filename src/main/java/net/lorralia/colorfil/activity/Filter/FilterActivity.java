/*
 * Shows a painting as two stacked square layers and lets the user restyle, then save, share or
 * publish it. A GPUImageView renders the background image through a chain of GPU filters, and an
 * ImageView on top shows the line drawing, which may be tinted one colour. Four horizontal lists
 * (filter, texture, edit, outline) each fill one slot of filter state, and applyMergedFilter
 * rebuilds the whole chain from those slots; the seek bar tunes whichever edit filter was picked
 * last. Save, share, publish and the continew flow each capture the rendered layer, merge it with
 * the line art into a white-backed square, then store it, hand it to a share chooser, upload it,
 * or upload it and open a web editor. Purchase, gift, hint and watermark-removal screens report
 * back through onActivityResult, which can turn off the watermark and refresh the paid lists.
 */
package net.lorralia.colorfil.activity.Filter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.common.collect.Lists;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.Ads.WaterMarkDeleteActivity;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.event.GiftActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationPopupActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.AreaColorUploadRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.ImageUploadRequest2;
import net.lorralia.colorfil.filter.FilterPresets;
import net.lorralia.colorfil.model.KeyResponse;
import net.lorralia.colorfil.model.PostIdResponse;
import net.lorralia.colorfil.model.filter.FilterItem;
import net.lorralia.colorfil.model.painting.PaintAreaColorForRealm;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.auth.SignInManager;
import net.lorralia.colorfil.util.bitmap.BitmapUtil;
import net.lorralia.colorfil.util.bitmap.WatermarkUtil;
import net.lorralia.colorfil.util.click.DebouncedClickListener;
import net.lorralia.colorfil.util.filter.FilterTools.FilterAdjuster;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.util.seekbar.StartPointSeekBar;
import net.lorralia.colorfil.util.share.ShareBitmapMaker;

import okhttp3.Response;

/**
 * Bitmap work for saving, sharing and publishing runs on plain threads or a Timer thread, while
 * view changes are sent back with runOnUiThread. Fields such as tintColor, paintingId,
 * progressDialog and the filter slots are therefore read from more than one thread.
 */
public class FilterActivity extends BaseActivity {

    /**
     * Both views are created in setupPreviewViews() and added to rl_content in code, rather than
     * being bound from the layout.
     */
    ImageView previewImageView;
    GPUImageView gpuImageView;
    /**
     * Purchase banner image. setupBanner shows it when there is no subscription, and the ad
     * listener in loadBannerAd hides it once an ad loads and shows it again if loading fails.
     */
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.rl_content)
    RelativeLayout mRLayout;
    @BindView(R.id.recycler_filter)
    RecyclerView mFilterRecyclerView;

    @BindView(R.id.recycler_texture)
    RecyclerView mTextureRecyclerView;
    @BindView(R.id.recycler_outline)
    RecyclerView mOutLineRecyclerView;
    @BindView(R.id.recycler_edit)
    RecyclerView mEditRecyclerView;
    @BindView(R.id.ll_category)
    LinearLayout mLLcategory;
    @BindView(R.id.ll_category_line)
    LinearLayout mLLcategoryLine;
    @BindView(R.id.ll_edit_seekbar)
    LinearLayout mLLseekbar;
    /**
     * Centred seek bar: the listener adds 50 to its value, so a value of 0 reaches the filter
     * adjuster as 50, -50 as 0 and +50 as 100. applyFilter moves it to the stored value minus 50
     * each time an edit item is picked.
     */
    @BindView(R.id.seekBar)
    StartPointSeekBar mSeekBar;
    /**
     * Shown only when continewMode is 1; tapping it opens the hint popup with request code 99.
     */
    @BindView(R.id.iv_continew_hint)
    ImageView mIVcontinewHint;
    @BindView(R.id.tv_category_filter)
    TextView mTVfilter;
    @BindView(R.id.tv_category_texture)
    TextView mTVtexture;
    @BindView(R.id.tv_category_edit)
    TextView mTVedit;
    @BindView(R.id.tv_category_outline)
    TextView mTVoutline;

    /**
     * Button for the continew flow, shown only when continewMode is 1.
     */
    @BindView(R.id.ll_continew)
    LinearLayout mLLcontinew;
    /**
     * Share panel. Whether it is on screen is the screen's stage: save, close and onBackPressed
     * all test isShown() to decide between the editing stage and the sharing stage.
     */
    @BindView(R.id.rl_share)
    RelativeLayout mRLshare;
    @BindView(R.id.iv_kakaostory)
    ImageView mIVkakaostory;
    @BindView(R.id.btn_inspiration)
    ImageView mIVinspiration;

    /**
     * True between onResume and onPause. The posted preview setup loads the line art only when
     * this is true, and showErrorMessage shows its dialog only when it is true.
     */
    private boolean resumed = false;
    /**
     * Stays false for the first second after onCreate; close, save, goContinew, goInspiration and
     * goPublish ignore taps until the delayed Runnable in onCreate sets it.
     */
    private boolean readyForInput = false;
    /**
     * Set when a purchase succeeds in onActivityResult; close then adds it to the result as
     * "purchase_change".
     */
    private boolean purchased = false;
    /**
     * Read from the "WaterMark" extra, defaulting to true when the extra is absent.
     * disableWatermark() turns it off once the watermark is paid for or removed, and close() reports
     * the final value back.
     */
    private boolean waterMarkEnabled = false;

    /**
     * Watermark image and its delete button exist only after setupWatermark's posted Runnable ran;
     * otherwise both stay null. shareImage checks watermarkView.isShown() to decide whether the
     * shared image gets a watermark stamp.
     */
    private ImageView watermarkView;
    private ImageView watermarkDeleteView;

    /**
     * Path of the line drawing, loaded into previewImageView with Glide; read from the "line"
     * extra.
     */
    private String linePath;
    /**
     * Path of the background image, parsed into a Uri for gpuImageView; read from the "bg" extra.
     */
    private String backgroundPath;
    /**
     * Name of the edit item now tied to the seek bar. It is compared with the filter_edit_01 to
     * filter_edit_05 strings to pick which stored value the seek bar reads and writes. Every
     * non-edit pick resets it to null, and since equalsIgnoreCase(null) is false, every such
     * comparison then fails.
     */
    private String editFilterName;

    /**
     * Wraps the edit filter picked last; the seek bar, applyFilter and refreshEditValue all pass 0
     * to 100 values through it. It keeps pointing at the previous edit filter after a non-edit
     * pick.
     */
    private FilterAdjuster filterAdjuster;
    /**
     * Main slot, filled by the filter list: a pass-through filter for "none", a tone curve read
     * from a raw resource, or an overlay blend with a texture bitmap. applyMergedFilter puts it
     * first in the chain.
     */
    private GPUImageFilter mainFilter;
    /**
     * Texture slot, filled by the texture blend types (dissolve, hard light, overlay) or a
     * pass-through filter for "no texture". The slot is chosen by the item's filterType, not by
     * which list the item came from.
     */
    private GPUImageFilter textureFilter;
    /**
     * Outline slot. applyOutlineFilter sets it only to a pass-through GPUImageFilter; the visible
     * outline change is the tint on previewImageView.
     */
    private GPUImageFilter outlineFilter;

    /**
     * Edit filters, one per edit item. Each is created again, with neutral settings, every time
     * its item is picked, and stays in the merged chain after that.
     */
    private GPUImageFilter saturationFilter;
    private GPUImageFilter brightnessFilter;
    private GPUImageFilter contrastFilter;
    private GPUImageFilter hueFilter;
    private GPUImageFilter vignetteFilter;

    /**
     * Confirmed slider value for each edit filter, starting at 50, the middle of the 0 to 100
     * range the adjuster takes. seekbarOk writes them; applyFilter and refreshEditValue read them
     * back to restore a filter.
     */
    private int saturationValue = 50;
    private int brightnessValue = 50;
    private int contrastValue = 50;
    private int hueValue = 50;
    private int vignetteValue = 50;

    /**
     * Opaque colour applied to the line art, or Color.WHITE when there is none. publishImage,
     * shareImage and openContinewEdit recolour the exported line bitmap only when it differs from
     * white; saveImage takes the tint from the screen instead.
     */
    private int tintColor = Color.WHITE;

    private RecyclerView.LayoutManager filterLayoutManager;
    private RecyclerView.LayoutManager textureLayoutManager;
    private RecyclerView.LayoutManager outlineLayoutManager;
    private RecyclerView.LayoutManager editLayoutManager;

    private FilterAdapter filterAdapter;
    private FilterAdapter textureAdapter;
    private FilterAdapter outlineAdapter;
    private FilterAdapter editAdapter;

    /**
     * One waiting dialog shared by save, share, publish and continew. Each of those creates a new
     * SpotsDialog and stores it here, and the finishing or failing code dismisses whatever this
     * field holds at that moment.
     */
    private SpotsDialog progressDialog;

    /**
     * Painting id from the "id" extra. PaintingFileManager.getOriginalId maps it to the id used
     * for the downloaded file, inspiration screens and uploads; saveImage may append "_0" to this
     * field before saving.
     */
    private String paintingId;

    private SignInManager signInHelper;
    private GlideRequests imageLoader;

    /**
     * Read from the "continew" extra with 0 as default; only the value 1 shows the continew button
     * and its hint.
     */
    private int continewMode = 0;

    /**
     * Set after a successful publish upload; close and saveImage then add "publishedChanged" to
     * the result.
     */
    private boolean published = false;

    private AdView adView;

    /**
     * Request codes: 12 is PurchaseActivity, 13 WaterMarkDeleteActivity, 99 the continew hint
     * popup, 32 GiftActivity; 11, used by the share chooser, matches no branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the sign-in helper first, whatever the request code, so a sign-in
        // started by goPublish can complete here.
        if (signInHelper != null) {
            signInHelper.onActivityResult(requestCode, resultCode, data);
        }

        // A successful purchase marks the subscription app-wide, rebuilds the banner (which
        // collapses to zero height), removes the watermark, and rebinds the texture and outline
        // lists so their items redraw with the new subscription state.
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                App.hasSubscription = true;
                App.removeLocalPushForAdFree();
                setupBanner();
                purchased = true;
                disableWatermark();

                if (outlineAdapter != null) {
                    outlineAdapter.notifyAdapterDataSetChanged();
                }
                if (textureAdapter != null) {
                    textureAdapter.notifyAdapterDataSetChanged();
                }
            }
        } else if (requestCode == 13) {
            if (resultCode == Activity.RESULT_OK) {
                disableWatermark();
            } else if (resultCode == 2) {
                App.hasSubscription = true;
                App.removeLocalPushForAdFree();
                setupBanner();
                purchased = true;
                disableWatermark();
            }
        } else if (requestCode == 99) {
            // The hint popup was opened from goContinew or the hint icon; an OK result goes on to
            // the continew upload.
            if (resultCode == Activity.RESULT_OK) {
                openContinewEdit();
            }
        } else if (requestCode == 32) {
            // After the gift screen a success toast appears for any result code.
            runOnUiThread(() -> Toast.makeText(this, App.getContext().getString(R.string.activity_gift_success_effect), Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * The call order matters. readIntentExtras() must read the extras before
     * updateContinewVisibility(), setupPreviewViews() and setupWatermark() use continewMode, the
     * image paths and waterMarkEnabled. setupRecyclerViews() must create the adapters before
     * categoryOutline() shows the outline list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_);

        // Screen tracking is wrapped so a failing analytics call cannot stop the screen from being
        // built.
        try {
            App application = (App) getApplication();
            application.sendScreen("filterActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this);
        // Creates the cached Glide request manager early so later loads reuse it.
        getGlideRequests();

        // Empties Glide's memory cache before this screen loads its full-size images.
        Glide.get(this).clearMemory();

        // Hides the status bar for the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        readIntentExtras();
        updateContinewVisibility();

        setupRecyclerViews();
        categoryOutline();

        // Taps on the guarded buttons are ignored for one second, until this Runnable sets
        // readyForInput.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            readyForInput = true;
        }, 1000);

        setupSeekBar();
        if ("sandbox".equalsIgnoreCase("colorfil")) {
            mIVkakaostory.setVisibility(View.VISIBLE);
        }
        //signInHelper 초기화
        ensureSignInHelper();
        setupBanner();
        // Runs last: the preview views are sized inside a posted Runnable, after rl_content has
        // been measured.
        setupPreviewViews();
    }

    /**
     * Missing extras leave the ids and paths null and continewMode 0, while a missing "WaterMark"
     * extra turns the watermark on.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            this.paintingId = intent.getStringExtra(ID);
            this.backgroundPath = intent.getStringExtra(BG);
            this.linePath = intent.getStringExtra(LINE);
            this.continewMode = intent.getIntExtra(CONTINEW, 0);
            this.waterMarkEnabled = intent.getBooleanExtra("WaterMark", true);
        }
    }


    public static final String ITEM = "item";
    public static final String CONTINEW = "continew";
    public static final String ID = "id";
    public static final String LINE = "line";
    public static final String BG = "bg";

    private void ensureSignInHelper() {
        if (signInHelper == null) {
            signInHelper = new SignInManager(this);
        }
    }

    /**
     * Creates the Glide request manager on first use and returns the same one afterwards.
     */
    private GlideRequests getGlideRequests() {
        if (imageLoader == null) {
            imageLoader = GlideUtils.with(this);
        }
        return imageLoader;
    }

    /**
     * Both the continew button and its hint follow continewMode: visible for 1, gone for anything
     * else.
     */
    private void updateContinewVisibility() {
        mLLcontinew.setVisibility(continewMode == 1 ? View.VISIBLE : View.GONE);
        mIVcontinewHint.setVisibility(continewMode == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both preview views are created at once, but their size, image and place in the layout are
     * set only in the posted Runnable, once rl_content has a measured height.
     */
    private void setupPreviewViews() {
        gpuImageView = new GPUImageView(this);
        previewImageView = new ImageView(this);

        mRLayout.post(new Runnable() {
            @Override
            public void run() {
                // The square side starts from the container's height, brought down to an even
                // number: 1081 becomes 1080.
                int rlSize = mRLayout.getMeasuredHeight();
                if (rlSize % 2 != 0) {
                    rlSize -= 1;
                }
                int screenWidth = DisplayUtils.getDisplayWidth();
                // Capped at the screen width so the square fits: a height of 1400 on a 1080-wide
                // screen gives a 1080 by 1080 square.
                if(rlSize > screenWidth) {
                    rlSize = screenWidth;
                }

                gpuImageView.measure(0, 0);
                RelativeLayout.LayoutParams   layoutParams= new RelativeLayout.LayoutParams(rlSize, rlSize);
                // -1 is RelativeLayout.TRUE, so each view sits centred in rl_content.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                gpuImageView.setLayoutParams(layoutParams);

                previewImageView.measure(0, 0);
                RelativeLayout.LayoutParams   layoutParams2= new RelativeLayout.LayoutParams(rlSize, rlSize);
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                previewImageView.setLayoutParams(layoutParams2);

                // A fixed id lets setupWatermark() align the watermark views to this view with
                // RelativeLayout rules.
                previewImageView.setId(10);

                Uri imageUri = Uri.parse(backgroundPath);
                gpuImageView.setImage(imageUri);
                // Adding the GPU view first puts the line-art ImageView above it, so the line
                // drawing draws over the filtered background.
                mRLayout.addView(gpuImageView);
                mRLayout.addView(previewImageView);

                // The line art loads only if the activity was resumed when this Runnable ran;
                // otherwise the preview stays empty. Both Glide caches are skipped, so the file at
                // linePath is read from disk each time.
                if (resumed) {
                    getGlideRequests().asBitmap().load(linePath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(new ViewTarget<ImageView, Bitmap>(previewImageView) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            previewImageView.setImageBitmap(bitmap);
                        }
                    });
                }

            }
        });

        // setupWatermark()'s post is queued after the one above. By the time it runs, the preview
        // view exists, has its id and is in the layout.
        setupWatermark();
    }

    /**
     * Does nothing unless a watermark was requested and there is no subscription. The two views
     * are added hidden; save shows them when the share panel opens.
     */
    private void setupWatermark() {
        if (waterMarkEnabled) {
            if (!App.hasSubscription) {
                mRLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        watermarkView = new ImageView(FilterActivity.this);
                        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                                App.getContext().getResources().getDimensionPixelSize(R.dimen.water_mark_image_width),
                                App.getContext().getResources().getDimensionPixelSize(R.dimen.water_mark_image_height));
                        // Both views are pinned to the bottom-right corner of the preview square
                        // through its fixed id.
                        layoutParams1.addRule(RelativeLayout.ALIGN_BOTTOM, previewImageView.getId());
                        layoutParams1.addRule(RelativeLayout.ALIGN_RIGHT, previewImageView.getId());
                        watermarkView.setLayoutParams(layoutParams1);
                        watermarkView.setBackgroundResource(R.drawable.img_watermark);

                        watermarkDeleteView = new ImageView(FilterActivity.this);
                        // Tapping the delete button builds the finished image and opens the
                        // watermark-removal screen, whose result comes back under request code 13.
                        watermarkDeleteView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                shareImage(null, true);
                                ((App) getApplication()).sendEvent("필터", "워터마크제거", null, null);
                            }
                        });
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The bottom margin lifts the delete button above the bottom edge of the
                        // watermark image.
                        layoutParams.setMargins(0, 0, 0, App.getContext().getResources().getDimensionPixelSize(R.dimen.water_mark_delete_margin_bottom));
                        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, previewImageView.getId());
                        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, previewImageView.getId());
                        watermarkDeleteView.setLayoutParams(layoutParams);
                        watermarkDeleteView.setBackgroundResource(R.drawable.ib_watermark_delete);

                        mRLayout.addView(watermarkView);
                        mRLayout.addView(watermarkDeleteView);

                        setWatermarkVisible(false);
                    }
                });
            }
        }
    }

    /**
     * Has no effect until setupWatermark() has created both views, and setupWatermark() never
     * creates them when no watermark was requested.
     */
    private void setWatermarkVisible(boolean visible) {
        if (watermarkDeleteView != null && watermarkView != null) {
            watermarkDeleteView.setVisibility(visible ? View.VISIBLE : View.GONE);
            watermarkView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After this, save opens the share panel without a watermark, shareImage shares without a
     * stamp (watermarkView is hidden), and close reports false for "WaterMark".
     */
    private void disableWatermark() {
        waterMarkEnabled = false;
        setWatermarkVisible(false);
    }

    /**
     * Each move tunes the edit filter picked last and redraws the GPU view; the seek bar itself
     * holds no state beyond its position.
     */
    private void setupSeekBar() {
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new StartPointSeekBar.OnValueChangeListener() {
            @Override
            public void onOnSeekBarValueChange(StartPointSeekBar seekBar, double value) {
                // Shifts the centred value into the adjuster's 0 to 100 range: a value of -20
                // becomes 30.
                int newValue = (int) value + 50;
                // For the vignette item the colour flips at the middle: below 50 the vignette
                // fades to white, at 50 or above to black, so the slider runs from a white to a
                // black vignette.
                if (App.getContext().getString(R.string.filter_edit_05).equalsIgnoreCase(editFilterName)) {
                    if (vignetteFilter != null && (vignetteFilter instanceof GPUImageVignetteFilter)) {
                        if (newValue < 50) {
                            ((GPUImageVignetteFilter) vignetteFilter).setVignetteColor(new float[]{1.0f, 1.0f, 1.0f});
                        } else {
                            ((GPUImageVignetteFilter) vignetteFilter).setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
                        }
                    }
                }

                if (filterAdjuster != null) {
                    filterAdjuster.adjust(newValue);
                }

                gpuImageView.requestRender();
            }
        });
    }

    /**
     * Subscribers get a zero-height banner. Everyone else gets room for a smart banner plus a
     * divider line, the purchase image as a placeholder, and an ad request.
     */
    private void setupBanner() {
        LinearLayout mLLbanner = findViewById(R.id.ll_banner);
        LinearLayout mLLadview = findViewById(R.id.ll_adview);

        if (App.hasSubscription) {
            ViewGroup.LayoutParams layoutParams = mLLbanner.getLayoutParams();
            layoutParams.height = 0;
            mLLbanner.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = mLLbanner.getLayoutParams();
            // Height is the smart banner height for this screen plus the divider height from
            // resources.
            layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
            mLLbanner.setLayoutParams(layoutParams);

            mIVmainPurchase.setVisibility(View.VISIBLE);
            if (!"colorfil".equalsIgnoreCase("colorfil")) {
                if ("sandbox".equalsIgnoreCase("colorfil")) {
                    if (!"한국어".equals(Locale.getDefault().getDisplayLanguage())) {
                        mIVmainPurchase.setImageResource(R.drawable.img_sidebar_banner_en);
                    }
                } else if ("한국어".equals(Locale.getDefault().getDisplayLanguage())) {
                    mIVmainPurchase.setImageResource(R.drawable.img_banner_promotion_kr);
                }
            }

            // The placeholder opens PurchaseActivity under request code 12.
            mIVmainPurchase.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onOneClick(View v) {
                    ((App) getApplication()).sendEvent("필터", "결제배너", null, null);
                    Intent intent = new Intent(FilterActivity.this, PurchaseActivity.class);
                    startActivityForResult(intent, 12);
                }
            });

            if (!"bible".equalsIgnoreCase("colorfil")) {
                loadBannerAd(adView, mIVmainPurchase, mLLadview);
            }
        }
    }

    /**
     * The adView parameter is a local copy: when it is null a new smart-banner AdView is created
     * with the filter ad unit id. The ad stays hidden until it loads, and the listener swaps it
     * with the placeholder image.
     */
    private void loadBannerAd(AdView adView, ImageView placeholderImageView, LinearLayout adContainer) {
        try {
            if (adView == null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);

                adView.setAdUnitId(App.getContext().getString(R.string.adm_id_filter));
            }

            // An AdView can have only one parent, so if it is attached anywhere its old parent is
            // emptied before it is added to adContainer.
            ViewGroup parentView = (ViewGroup) adView.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }

            adContainer.addView(adView);

            adView.setVisibility(View.GONE);
            AdRequest.Builder builder = new AdRequest.Builder();
            // Debug builds mark the request for a fixed list of test devices.
            if (LocaleUtil.getIsDebug()) {
                builder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB");
                builder.addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5");
                builder.addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD");
                builder.addTestDevice("EB00F9C123379116C3908F611DFEF864");
            }

            final AdView finalAdView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // A loaded ad replaces the placeholder; a failed load puts the placeholder
                    // back and hides the ad.
                    if (placeholderImageView != null) {
                        placeholderImageView.setVisibility(View.GONE);
                        finalAdView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (placeholderImageView != null) {
                        placeholderImageView.setVisibility(View.VISIBLE);
                        finalAdView.setVisibility(View.GONE);
                    }
                }
            });

            adView.loadAd(builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four horizontal lists. Filter and texture picks both go to applyFilter, which
     * picks the slot by the item's filterType; edit picks first swap the category bar for the seek
     * bar panel; outline picks go to applyOutlineFilter. Texture and outline items can also start
     * a gift or purchase flow.
     */
    private void setupRecyclerViews() {
        filterAdapter = new FilterAdapter(this, "filter");
        filterAdapter.setOnGalleryListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelected(FilterItem filterItem) {
                applyFilter(filterItem);
            }

            @Override
            public void onPurchase(FilterItem filterItem) {
            }
        });

        filterLayoutManager = new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mFilterRecyclerView.setLayoutManager(filterLayoutManager);
        mFilterRecyclerView.setAdapter(filterAdapter);
        // Change animations are turned off so that rebinding a selected item redraws it in place
        // instead of cross-fading.
        RecyclerView.ItemAnimator itemAnimator = mFilterRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        textureAdapter = new FilterAdapter(this, "texture");
        textureAdapter.setOnGalleryListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelected(FilterItem filterItem) {
                applyFilter(filterItem);
            }

            @Override
            public void onPurchase(FilterItem filterItem) {

                // When the gift flow is active, the gift screen opens (request code 32) only if no
                // gift was taken yet; otherwise the tap does nothing. When the gift flow is off,
                // the purchase screen opens under request code 12 with its start point and the
                // paid-text flag.
                if (AppPreferences.getInstance().getNeedGift()) {
                    if (!AppPreferences.getInstance().getAlreadyGift()) {
                        ((App) getApplication()).sendEvent("필터", "purchase_texture", "gift", null);

                        Intent intent = new Intent(FilterActivity.this, GiftActivity.class);
                        startActivityForResult(intent, 32);
                    }
                } else {
                    ((App) getApplication()).sendEvent("필터", "purchase_texture", null, null);

                    Intent intent = new Intent(FilterActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "purchase_texture");
                    intent.putExtra("paid_text", true);
                    startActivityForResult(intent, 12);
                }
            }
        });
        textureLayoutManager = new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mTextureRecyclerView.setLayoutManager(textureLayoutManager);
        mTextureRecyclerView.setAdapter(textureAdapter);
        RecyclerView.ItemAnimator itemAnimator2 = mTextureRecyclerView.getItemAnimator();
        if (itemAnimator2 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator2).setSupportsChangeAnimations(false);
        }

        editAdapter = new FilterAdapter(this, "edit");
        editAdapter.setOnGalleryListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelected(FilterItem filterItem) {
                // The seek bar panel replaces the category bar before applyFilter sets the slider
                // to the item's stored value.
                mLLseekbar.setVisibility(View.VISIBLE);
                mLLcategory.setVisibility(View.INVISIBLE);
                mLLcategoryLine.setVisibility(View.INVISIBLE);
                applyFilter(filterItem);
            }

            @Override
            public void onPurchase(FilterItem filterItem) {

            }
        });
        editLayoutManager = new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mEditRecyclerView.setLayoutManager(editLayoutManager);
        mEditRecyclerView.setAdapter(editAdapter);
        RecyclerView.ItemAnimator itemAnimator3 = mEditRecyclerView.getItemAnimator();
        if (itemAnimator3 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator3).setSupportsChangeAnimations(false);
        }

        outlineAdapter = new FilterAdapter(this, "outline");
        outlineAdapter.setOnGalleryListener(new FilterAdapter.OnFilterSelectListener() {
            @Override
            public void onSelected(FilterItem filterItem) {
                applyOutlineFilter(filterItem);
            }

            @Override
            public void onPurchase(FilterItem filterItem) {
                if (AppPreferences.getInstance().getNeedGift()) {
                    if (!AppPreferences.getInstance().getAlreadyGift()) {
                        ((App) getApplication()).sendEvent("필터", "purchase_outline", "gift", null);

                        Intent intent = new Intent(FilterActivity.this, GiftActivity.class);
                        startActivityForResult(intent, 32);
                    }
                } else {
                    ((App) getApplication()).sendEvent("필터", "purchase_outline", null, null);

                    Intent intent = new Intent(FilterActivity.this, PurchaseActivity.class);
                    intent.putExtra("startPoint", "purchase_outline");
                    intent.putExtra("paid_text", true);
                    startActivityForResult(intent, 12);
                }
            }
        });
        outlineLayoutManager = new LinearLayoutManager(FilterActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mOutLineRecyclerView.setLayoutManager(outlineLayoutManager);
        mOutLineRecyclerView.setAdapter(outlineAdapter);
        RecyclerView.ItemAnimator itemAnimator1 = mOutLineRecyclerView.getItemAnimator();
        if (itemAnimator1 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator1).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Both outline types put a pass-through filter in the outline slot; what changes is the
     * line-art tint. TYPE_FILTER_NONE removes the tint, and TYPE_FILTER_LINE tints with filterRes
     * read as an RGB colour. Any other type changes nothing apart from clearing editFilterName.
     */
    private void applyOutlineFilter(FilterItem filterItem) {
        editFilterName = null;
        ((App) getApplication()).sendEvent("outline", filterItem.filterName, filterItem.filterType + "", null);

        if (filterItem.filterType == FilterPresets.TYPE_FILTER_NONE) {
            outlineFilter = new GPUImageFilter();
            applyMergedFilter();
            clearTintColor();
        } else if (filterItem.filterType == FilterPresets.TYPE_FILTER_LINE) {
            try {
                outlineFilter = new GPUImageFilter();
                applyMergedFilter();

                setTintColor(filterItem.filterRes);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Chooses the filter slot from filterItem.filterType, rebuilds the merged chain, and always
     * asks the GPU view to redraw. Each slot is assigned only after its resource has been read, so
     * an OutOfMemoryError while decoding leaves the previous filter in place and is only logged.
     */
    private void applyFilter(FilterItem filterItem) {
        editFilterName = null;
        ((App) getApplication()).sendEvent("filter", filterItem.filterName, filterItem.filterType + "", null);

        if (filterItem.filterType == FilterPresets.TYPE_FILTER_NONE) {
            mainFilter = new GPUImageFilter();
            applyMergedFilter();
        } else if (filterItem.filterType == FilterPresets.TYPE_FILTER_DEFAULT) {
            try {
                // filterRes names a raw tone-curve resource that the GPUImage tone curve filter
                // parses from a stream.
                GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                toneCurveFilter.setFromCurveFileInputStream(getResources().openRawResource(filterItem.filterRes));

                mainFilter = toneCurveFilter;
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_FILTER_TEXTURE) {
            try {
                // A filter-list item of texture type blends its bitmap into the main slot with an
                // overlay blend, leaving the texture slot alone.
                GPUImageTwoInputFilter colorOverlayFilter = new GPUImageOverlayBlendFilter();
                colorOverlayFilter.setBitmap(BitmapFactory.decodeResource(getResources(), filterItem.filterRes));

                mainFilter = colorOverlayFilter;
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_TEXTURE_NONE) {
            try {
                textureFilter = new GPUImageFilter();
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_TEXTURE) {
            try {
                // Dissolve blend with a 0.2 mix: the texture covers about a fifth of each pixel.
                GPUImageTwoInputFilter colorOverlayFilter = new GPUImageDissolveBlendFilter(0.2f);
                colorOverlayFilter.setBitmap(BitmapFactory.decodeResource(getResources(), filterItem.filterRes));

                textureFilter = colorOverlayFilter;
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_TEXTURE_HARD_LIGHT) {
            try {
                GPUImageTwoInputFilter colorOverlayFilter = new GPUImageHardLightBlendFilter();
                colorOverlayFilter.setBitmap(BitmapFactory.decodeResource(getResources(), filterItem.filterRes));

                textureFilter = colorOverlayFilter;
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_TEXTURE_OVERLAY) {
            try {
                GPUImageTwoInputFilter colorOverlayFilter = new GPUImageOverlayBlendFilter();
                colorOverlayFilter.setBitmap(BitmapFactory.decodeResource(getResources(), filterItem.filterRes));

                textureFilter = colorOverlayFilter;
                applyMergedFilter();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                if (Fabric.isInitialized()) {
                    Crashlytics.logException(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (filterItem.filterType == FilterPresets.TYPE_EDIT) {
            // Each edit pick creates a new filter with neutral settings, wraps it in a new
            // adjuster, moves the seek bar to the stored value minus 50, and applies the stored
            // value. With saturationValue at 50 the bar sits at 0 and the adjuster receives 50. An
            // unmatched name leaves filterAdjuster and the slots unchanged, but the chain is still
            // rebuilt.
            editFilterName = filterItem.filterName;
            if (filterItem.filterName.equalsIgnoreCase(App.getContext().getString(R.string.filter_edit_01))) {
                saturationFilter = new GPUImageSaturationFilter(1.0f);
                filterAdjuster = new FilterAdjuster(saturationFilter);

                mSeekBar.setProgress(saturationValue - 50);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(saturationValue);
                }
            } else if (filterItem.filterName.equalsIgnoreCase(App.getContext().getString(R.string.filter_edit_02))) {

                brightnessFilter = new GPUImageBrightnessFilter(0.0f);
                filterAdjuster = new FilterAdjuster(brightnessFilter);

                mSeekBar.setProgress(brightnessValue - 50);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(brightnessValue);
                }
            } else if (filterItem.filterName.equalsIgnoreCase(App.getContext().getString(R.string.filter_edit_03))) {

                contrastFilter = new GPUImageContrastFilter(1.0f);
                filterAdjuster = new FilterAdjuster(contrastFilter);

                mSeekBar.setProgress(contrastValue - 50);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(contrastValue);
                }
            } else if (filterItem.filterName.equalsIgnoreCase(App.getContext().getString(R.string.filter_edit_04))) {

                hueFilter = new GPUImageHueFilter(360.0f);
                filterAdjuster = new FilterAdjuster(hueFilter);

                mSeekBar.setProgress(hueValue - 50);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(hueValue);
                }
            } else if (filterItem.filterName.equalsIgnoreCase(App.getContext().getString(R.string.filter_edit_05))) {

                PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                // Vignette centred on the image, starting at 0 and ending at 0.75 of the distance
                // from the centre; its colour is then chosen from the stored value, as in the seek
                // bar listener.
                vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f, 0.0f, 0.0f}, 0.0f, 0.75f);
                filterAdjuster = new FilterAdjuster(vignetteFilter);

                if (vignetteValue < 50) {
                    ((GPUImageVignetteFilter) vignetteFilter).setVignetteColor(new float[]{1.0f, 1.0f, 1.0f});
                } else {
                    ((GPUImageVignetteFilter) vignetteFilter).setVignetteColor(new float[]{0.0f, 0.0f, 0.0f});
                }

                mSeekBar.setProgress(vignetteValue - 50);
                if (filterAdjuster != null) {
                    filterAdjuster.adjust(vignetteValue);
                }
            }

            // The chain is rebuilt after any edit pick so the new or replaced edit filter enters
            // it.
            applyMergedFilter();
        }

        gpuImageView.requestRender();
    }

    /**
     * Two-stage back: with the share panel open it only closes the panel and hides the watermark;
     * otherwise it finishes with the result extras. It does nothing during the first second after
     * onCreate.
     */
    @OnClick(R.id.btn_back)
    void close() {
        if (readyForInput) {
            if (mRLshare.isShown()) {
                setShareVisible(false);
                setWatermarkVisible(false);
            } else {
                Intent resultIntent = new Intent();
                if (purchased) {
                    resultIntent.putExtra("purchase_change", purchased);
                }
                // "WaterMark" is sent in every result, while "purchase_change" and
                // "publishedChanged" are added only when true.
                resultIntent.putExtra("WaterMark", waterMarkEnabled);

                if (published) {
                    resultIntent.putExtra("publishedChanged", published);
                }

                Glide.get(this).clearMemory();
                // The screen finishes as cancelled even when extras are attached; only saveImage
                // finishes with RESULT_OK.
                setResult(RESULT_CANCELED, resultIntent);
                finish();
            }
        }
    }

    /**
     * Back first leaves the seek bar panel, discarding the unconfirmed value, then the share
     * panel, and only then closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (mLLseekbar.isShown()) {
            seekbarCancel();
        } else if (mRLshare.isShown()) {
            setShareVisible(false);
            setWatermarkVisible(false);
        } else {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed first.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        try {
            if (signInHelper != null) {
                signInHelper.destoryDialog();
            }

            // Stops any area-colour batches still scheduled by saveAreaColorGroups.
            if (groupTimer != null) {
                groupTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    /**
     * Discards the slider's unconfirmed value: the edit filter goes back to its stored value and
     * no edit item stays selected.
     */
    @OnClick(R.id.ll_seekbar_cancel)
    void seekbarCancel() {
        mLLseekbar.setVisibility(View.GONE);
        mLLcategory.setVisibility(View.VISIBLE);
        mLLcategoryLine.setVisibility(View.VISIBLE);

        refreshEditValue();

        if (editAdapter != null) {
            editAdapter.setSelectedPosition(-1);
        }
    }

    /**
     * Stores the bar's position in the value slot named by editFilterName and clears the edit
     * selection; the filter keeps its current look.
     */
    @OnClick(R.id.ll_seekbar_ok)
    void seekbarOk() {
        if (mSeekBar != null) {
            mLLseekbar.setVisibility(View.GONE);
            mLLcategory.setVisibility(View.VISIBLE);
            mLLcategoryLine.setVisibility(View.VISIBLE);

            if (App.getContext().getString(R.string.filter_edit_01).equalsIgnoreCase(editFilterName)) {
                saturationValue = mSeekBar.getProgress();
            } else if (App.getContext().getString(R.string.filter_edit_02).equalsIgnoreCase(editFilterName)) {
                brightnessValue = mSeekBar.getProgress();
            } else if (App.getContext().getString(R.string.filter_edit_03).equalsIgnoreCase(editFilterName)) {
                contrastValue = mSeekBar.getProgress();
            } else if (App.getContext().getString(R.string.filter_edit_04).equalsIgnoreCase(editFilterName)) {
                hueValue = mSeekBar.getProgress();
            } else if (App.getContext().getString(R.string.filter_edit_05).equalsIgnoreCase(editFilterName)) {
                vignetteValue = mSeekBar.getProgress();
            }
        }

        if (editAdapter != null) {
            editAdapter.setSelectedPosition(-1);
        }
    }

    @OnClick(R.id.ll_filter)
    void categoryFilter() {
        showCategory("filter");
    }

    @OnClick(R.id.ll_texture)
    void categoryTexture() {
        showCategory("texture");
    }

    @OnClick(R.id.ll_edit)
    void categoryEdit() {
        showCategory("edit");
    }

    /**
     * Also called from onCreate, so the outline list is the first one shown.
     */
    @OnClick(R.id.ll_outline)
    void categoryOutline() {
        showCategory("outline");
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the target app is missing, which skips
     * the share and shows a "not installed" toast. The other fixed-app share methods follow the
     * same pattern.
     */
    @OnClick(R.id.iv_kakaostory)
    void shareKakaostory() {
        try {
            App application = (App) getApplication();
            application.sendEvent("filter", "share", "카카오스토리", null);

            getPackageManager().getApplicationInfo("com.kakao.story", 0);
            shareImage("com.kakao.story", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FilterActivity.this, App.getContext().getText(R.string.share_not_installed_kakaostory), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick(R.id.iv_instagram)
    void shareInstagram() {
        try {
            App application = (App) getApplication();
            application.sendEvent("filter", "share", "인스타그램", null);

            getPackageManager().getApplicationInfo("com.instagram.android", 0);
            shareImage("com.instagram.android", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FilterActivity.this, App.getContext().getText(R.string.share_not_installed_insta), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @OnClick(R.id.iv_facebook)
    void shareFacebook() {
        try {
            App application = (App) getApplication();
            application.sendEvent("filter", "share", "페이스북", null);

            getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            shareImage("com.facebook.katana", false);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FilterActivity.this, App.getContext().getText(R.string.share_not_installed_facebook), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A null package leaves the share intent without a target, so the chooser lists every app that
     * accepts an image.
     */
    @OnClick(R.id.iv_more)
    void shareMore() {
        App application = (App) getApplication();
        application.sendEvent("filter", "share", "more", null);
        shareImage(null, false);
    }

    /**
     * The first tap opens the share panel and shows the watermark if it is still enabled; a second
     * tap, with the panel open, saves the image and finishes the screen.
     */
    @OnClick(R.id.btn_save)
    void save() {
        if (readyForInput) {
            if (mRLshare.isShown()) {
                App application = (App) getApplication();
                application.sendEvent("filter", "완료", null, null);
                saveImage();
            } else {
                App application = (App) getApplication();
                application.sendEvent("filter", "필터_완료", null, null);
                setShareVisible(true);
                setWatermarkVisible(waterMarkEnabled);
            }
        }
    }

    @OnClick(R.id.ll_continew)
    void goContinew() {
        if (readyForInput) {
            App application = (App) getApplication();
            application.sendEvent("filter", "continew", null, null);

            // When the help preference is set, the hint popup comes first, and its OK result
            // continues to openContinewEdit through request code 99.
            if (AppPreferences.getInstance().getContinewHelp()) {
                goContinewHint();
            } else {
                openContinewEdit();
            }
        }
    }

    @OnClick(R.id.iv_continew_hint)
    void goContinewHint() {
        App application = (App) getApplication();
        application.sendEvent("filter", "continew_help", null, null);

        // Opens a deep link with ACTION_VIEW; the result comes back under request code 99.
        startActivityForResult(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ColorFil://popup_image?imageUrl=http://images.example/img_goodshint_detail.png")),
                99
        );
    }

    @OnClick(R.id.btn_inspiration)
    void goInspiration() {
        if (readyForInput) {
            App application = (App) getApplication();
            application.sendEvent("filter", "inspiration", null, null);

            // The inspiration screen is keyed by the painting's original id, passed as "itemPk".
            String fileName = PaintingFileManager.getInstance().getOriginalId(paintingId);

            Intent intent = new Intent(FilterActivity.this, InspirationPopupActivity.class);
            intent.putExtra("itemPk", fileName);
            startActivity(intent);
        }
    }

    @OnClick(R.id.ll_publish)
    void goPublish() {
        if (readyForInput) {
            ensureSignInHelper();
            App application = (App) getApplication();
            application.sendEvent("filter", "publish_touch", null, null);

            // Publishing starts only when checkSign returns true; otherwise this tap does nothing
            // more.
            if (signInHelper != null && signInHelper.checkSign()) {
                publishImage();
            }
        }
    }

    /**
     * Same screen as goInspiration but with the upload event and without the input guard;
     * publishing calls it once the area colours are sent.
     */
    private void openInspirationUpload() {
        App application = (App) getApplication();
        application.sendEvent("filter", "inspiration", "upload", null);

        String fileName = PaintingFileManager.getInstance().getOriginalId(paintingId);

        Intent intent = new Intent(FilterActivity.this, InspirationPopupActivity.class);
        intent.putExtra("itemPk", fileName);
        startActivity(intent);
    }

    /**
     * The share panel and the inspiration button are shown one at a time, never together.
     */
    private void setShareVisible(boolean visible) {
        mRLshare.setVisibility(visible ? View.VISIBLE : View.GONE);
        mIVinspiration.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Timer that sends area-colour batches. groupIndex is the next batch to send, and groupCount
     * is the batch count, recomputed on every tick from a fresh query.
     */
    private Timer groupTimer;
    int groupIndex = 0;
    int groupCount = 0;

    /**
     * Shows the waiting dialog, loads the downloaded original line art through Glide, then
     * composes and uploads on a new thread. A successful upload marks the painting published and
     * goes on to the area colours, which end at the inspiration screen.
     */
    private void publishImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SpotsDialog(FilterActivity.this, R.style.spotsDialogShareWaiting);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        File imageFile = fileManager.loadDownloadImageFile(fileManager.getOriginalId(paintingId));
        getGlideRequests().load(imageFile).diskCacheStrategy(DiskCacheStrategy.DATA).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap lineBitmap = BitmapUtil.drawableToBitmap(drawable);
                        // The exported line art gets the same opaque tint the preview shows.
                        if (tintColor != Color.WHITE) {
                            lineBitmap = BitmapUtil.changeBitmapColor(lineBitmap, tintColor);
                        }

                        Bitmap overlayBitmap = null;
                        Bitmap publishBitmap = null;

                        try {
                            // The rendered layer is captured at 1440 by 1440, independent of the
                            // on-screen size.
                            Bitmap glBitmap = gpuImageView.capture(1440, 1440);
                            if (glBitmap == null || lineBitmap == null) {
                                showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                return;
                            }

                            // Sizes are matched only when both width and height differ, by scaling
                            // the larger bitmap down to the smaller: a 1440 by 1440 capture with
                            // 1080 by 1080 line art becomes 1080 by 1080.
                            if (glBitmap.getWidth() != lineBitmap.getWidth() && glBitmap.getHeight() != lineBitmap.getHeight()) {
                                App application = (App) getApplication();
                                application.sendEvent("필터해상도", "?? " + glBitmap.getWidth() + " " + glBitmap.getHeight() + " " + lineBitmap.getWidth() + " " + lineBitmap.getHeight(), "공유", null);

                                if ((glBitmap.getWidth() - lineBitmap.getWidth()) > 0) {
                                    glBitmap = Bitmap.createScaledBitmap(glBitmap, lineBitmap.getWidth(), lineBitmap.getHeight(), true);
                                } else {
                                    lineBitmap = Bitmap.createScaledBitmap(lineBitmap, glBitmap.getWidth(), glBitmap.getHeight(), true);
                                }
                            }

                            overlayBitmap = WatermarkUtil.overlayMarkSameNoMove(glBitmap, lineBitmap, true);

                            // Centre crop onto white: for a 1080 by 1200 overlay, newSize is 1080
                            // and the overlay is drawn at (0, -60), cutting 60 pixels from the top
                            // and bottom, while transparent areas show white.
                            int newSize = Math.min(overlayBitmap.getWidth(), overlayBitmap.getHeight());
                            publishBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(publishBitmap);
                            canvas.drawColor(Color.WHITE);

                            canvas.drawBitmap(overlayBitmap, -(overlayBitmap.getWidth() - newSize) / 2, -(overlayBitmap.getHeight() - newSize) / 2, null);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(FilterActivity.this).clearMemory();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                        }

                        if (publishBitmap == null || overlayBitmap == null) {
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        }

                        try {
                            // The upload file is a JPEG at quality 60 in the temp folder.
                            File imageFile = PaintingFileManager.getInstance().saveJpgToTemp(publishBitmap, true, 60);

                            String uid = AppPreferences.getInstance().getUid();
                            String paintingId = PaintingFileManager.getInstance().getOriginalId(FilterActivity.this.paintingId);

                            // The upload runs only with a uid longer than five characters and a
                            // non-empty original id.
                            if (uid != null && uid.length() > 5) {
                                if (paintingId != null && paintingId.length() > 0) {
                                    ImageUploadRequest uploadRequest = new ImageUploadRequest(imageFile, uid, paintingId);
                                    Response response = uploadRequest.run();

                                    String json = response.body().string();

                                    if (response.isSuccessful()) {
                                        if (JsonUtils.isJSONValid(json)) {
                                            Gson gson = new Gson();

                                            PostIdResponse postIdResponse = gson.fromJson(json, PostIdResponse.class);

                                            // Area colours follow only when the server returned a
                                            // positive post key; the painting counts as published
                                            // either way.
                                            if (postIdResponse.sucess == 1) {
                                                App app = (App) getApplication();
                                                app.sendEvent("filter", "publish", "imageUpload", null);

                                                if (postIdResponse.pk > 0) {
                                                    saveAreaColorGroups(postIdResponse.pk);
                                                }

                                                published = true;
                                            } else {
                                                showErrorMessage(App.getContext().getString(R.string.share_published_fail));
                                            }
                                        }
                                    } else {
                                        showErrorMessage(App.getContext().getString(R.string.share_published_fail));
                                    }
                                }
                            }

                            // Both composed bitmaps are recycled once the upload is done with the
                            // file.
                            if (overlayBitmap != null) {
                                overlayBitmap.recycle();
                            }
                            if (publishBitmap != null) {
                                publishBitmap.recycle();
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(FilterActivity.this).clearMemory();

                                    showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        } catch (SocketTimeoutException e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Numbers the painting's areas into colour groups inside one Realm transaction, then uploads
     * them. If the batch size is not zero, the upload is split into timed batches; otherwise one
     * request carries everything. A painting with no areas goes straight to the inspiration
     * screen.
     */
    private void saveAreaColorGroups(int pk) {
        // When either config value is still zero, AppConfig is asked to check its config before
        // the values are read.
        if(AppConfig.AREA_COLOR_SAVE_TIME == 0 || AppConfig.AREA_COLOR_SAVE_REQUEST_SIZE == 0) {
            AppConfig.isExistConfig();
        }
        Realm realm = Realm.getDefaultInstance();
        RealmResults<PaintAreaColorForRealm> colors = realm.where(PaintAreaColorForRealm.class).equalTo("paintingId", paintingId).findAll().sort("areaIndex", Sort.ASCENDING);
        if (colors.size() > 0) {

            int saveRequestCount = AppConfig.AREA_COLOR_SAVE_REQUEST_SIZE;
            int saveRequestCountTime = AppConfig.AREA_COLOR_SAVE_TIME;

            if (realm != null) {
                realm.beginTransaction();
            }

            // 같은 색상 키를 가진 영역에는 같은 그룹 번호를 부여한다
            Map<String, Integer> groupKeys = new HashMap<>();
            for (PaintAreaColorForRealm item : colors) {
                // The group key depends on the area type: plain colour ("") uses the begin colour,
                // GL and GR add the end colour, CG uses the pattern id. Areas of any other type
                // keep their stored group.
                String key = null;
                if (item.type.equalsIgnoreCase("")) {
                    key = item.type + item.beginColorDecimal;
                } else if (item.type.equalsIgnoreCase("GL") || item.type.equalsIgnoreCase("GR")) {
                    key = item.type + item.beginColorDecimal + item.endColorDecimal;
                } else if (item.type.equalsIgnoreCase("CG")) {
                    key = item.type + item.patternId;
                }

                if (key != null) {
                    int group = 0;

                    // A known key reuses its group. A new key takes the smallest number no key
                    // holds yet, which here is the next unused number: areas coloured A, B, A, C
                    // get groups 0, 1, 0, 2.
                    if (groupKeys.containsKey(key)) {
                        group = groupKeys.get(key);
                        item.group = group;
                    } else {
                        while (groupKeys.containsValue(group)) {
                            group += 1;
                        }

                        groupKeys.put(key, group);
                        item.group = group;
                    }
                }
            }

            if (realm != null) {
                realm.commitTransaction();
            }

            if (saveRequestCount != 0) {
                // The interval is at least 100 ms: with 250 areas, a batch size of 100 and a time
                // of 50, ticks go out every 100 ms with batches of 100, 100 and 50, and the fourth
                // tick stops the timer.
                if (saveRequestCountTime < 100) {
                    saveRequestCountTime = 100;
                }
                if(saveRequestCount > 0 && saveRequestCountTime > 0) {
                    groupIndex = 0;

                    if (groupTimer != null) {
                        groupTimer.cancel();
                    }
                    // 영역 색상을 나누어 일정 간격으로 하나씩 업로드한다
                    groupTimer = new Timer();
                    // The task runs on the Timer's own thread, so each tick opens its own Realm
                    // and queries again instead of using the results from the calling thread. The
                    // first tick runs at once, and later ticks wait the interval after the
                    // previous one.
                    groupTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Realm realm = Realm.getDefaultInstance();
                            RealmResults<PaintAreaColorForRealm> colors = realm.where(PaintAreaColorForRealm.class).equalTo("paintingId", paintingId).findAll().sort("areaIndex", Sort.ASCENDING);
                            // Lists.partition splits the sorted areas into consecutive batches of
                            // saveRequestCount, the last one shorter.
                            List<List<PaintAreaColorForRealm>> partitionList = Lists.partition(colors, saveRequestCount);
                            groupCount = partitionList.size();
                            if (groupIndex < groupCount) {
                                if (groupIndex < partitionList.size()) {
                                    List<PaintAreaColorForRealm> partitionColors = partitionList.get(groupIndex);
                                    if (partitionColors != null && partitionColors.size() > 0) {

                                        String originId = PaintingFileManager.getInstance().getOriginalId(paintingId);
                                        try {
                                            if (partitionColors.size() > 0) {
                                                AreaColorUploadRequest uploadRequest = new AreaColorUploadRequest(pk, originId, partitionColors);
                                                // The response body is read but its result is not
                                                // checked; a failure is printed and the next tick
                                                // moves on to the next batch.
                                                Response uploadRes = uploadRequest.run();
                                                uploadRes.body().string();
                                                uploadRes.isSuccessful();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            realm.close();
                                        }
                                    }
                                }
                                groupIndex++;
                            } else {
                                // Once every batch is sent, the timer stops, the dialog goes and
                                // the inspiration screen opens.
                                groupTimer.cancel();
                                realm.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        openInspirationUpload();
                                    }
                                });
                            }
                        }
                    }, 0, saveRequestCountTime);
                }
            } else {
                // A batch size of zero sends every area in one request on a new thread.
                uploadAreaColors(pk);
            }
        } else {
            // A painting without area colours has nothing more to upload.
            openInspirationAfterUpload();
        }
        // Closes the Realm this thread opened; the timer and the upload thread use their own
        // instances.
        realm.close();
    }

    /**
     * Ends a publish whose area colours are sent: the dialog goes and the inspiration screen opens,
     * as after the last timed batch.
     */
    private void openInspirationAfterUpload() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                openInspirationUpload();
            }
        });
    }

    /**
     * Uploads every area of the painting in one request, on a new thread with its own Realm. Once
     * it is sent the inspiration screen opens; if the request fails, the dialog is dismissed.
     */
    private void uploadAreaColors(final int pk) {
        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Realm realm = Realm.getDefaultInstance();
                    RealmResults<PaintAreaColorForRealm> colors = realm.where(PaintAreaColorForRealm.class).equalTo("paintingId", paintingId).findAll().sort("areaIndex", Sort.ASCENDING);
                    String originId = PaintingFileManager.getInstance().getOriginalId(paintingId);
                    try {
                        if (colors.size() > 0) {
                            AreaColorUploadRequest uploadRequest = new AreaColorUploadRequest(pk, originId, colors);
                            Response uploadRes = uploadRequest.run();
                            uploadRes.body().string();
                            uploadRes.isSuccessful();
                        }
                        openInspirationAfterUpload();
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    } finally {
                        if (realm != null) {
                            realm.close();
                        }
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * May be called from any thread, since all of its work runs on the UI thread. The alert shows
     * only while the activity is resumed, and a BadTokenException from a window that is going away
     * is caught.
     */
    private void showErrorMessage(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failed job's waiting dialog goes first.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(FilterActivity.this, R.style.MyAlertDialogStyle).setMessage(message).setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

                try {
                    if (resumed) {
                        alertDialog.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Composes the same white-backed square as publishImage, on a new thread after Glide loads the
     * original line art. With showWatermarkDelete it saves a JPEG and opens the watermark-removal
     * screen; otherwise it shares, stamping a watermark when the on-screen watermark is visible,
     * and then targets packageName when that is not null.
     */
    private void shareImage(String packageName, boolean showWatermarkDelete) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SpotsDialog(FilterActivity.this, R.style.spotsDialogShareWaiting);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        File imageFile = fileManager.loadDownloadImageFile(fileManager.getOriginalId(paintingId));
        getGlideRequests().load(imageFile).diskCacheStrategy(DiskCacheStrategy.DATA).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap lineBitmap = BitmapUtil.drawableToBitmap(drawable);
                        if (tintColor != Color.WHITE) {
                            lineBitmap = BitmapUtil.changeBitmapColor(lineBitmap, tintColor);
                        }

                        try {
                            Bitmap glBitmap = gpuImageView.capture(1440, 1440);
                            if (glBitmap == null || lineBitmap == null) {
                                showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                return;
                            }

                            // Same size matching as in publishImage, and it applies only when both
                            // dimensions differ.
                            if (glBitmap.getWidth() != lineBitmap.getWidth() && glBitmap.getHeight() != lineBitmap.getHeight()) {
                                App application = (App) getApplication();
                                application.sendEvent("필터해상도", "?? " + glBitmap.getWidth() + " " + glBitmap.getHeight() + " " + lineBitmap.getWidth() + " " + lineBitmap.getHeight(), "공유", null);

                                if ((glBitmap.getWidth() - lineBitmap.getWidth()) > 0) {
                                    glBitmap = Bitmap.createScaledBitmap(glBitmap, lineBitmap.getWidth(), lineBitmap.getHeight(), true);
                                } else {
                                    lineBitmap = Bitmap.createScaledBitmap(lineBitmap, glBitmap.getWidth(), glBitmap.getHeight(), true);
                                }
                            }

                            Bitmap overlayBitmap = WatermarkUtil.overlayMarkSameNoMove(glBitmap, lineBitmap, true);

                            int newSize = Math.min(overlayBitmap.getWidth(), overlayBitmap.getHeight());
                            Bitmap resultBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(resultBitmap);
                            canvas.drawColor(Color.WHITE);

                            canvas.drawBitmap(overlayBitmap, -(overlayBitmap.getWidth() - newSize) / 2, -(overlayBitmap.getHeight() - newSize) / 2, null);

                            // The removal screen gets the path of the un-stamped JPEG and answers
                            // under request code 13.
                            if (showWatermarkDelete) {
                                if (resultBitmap == null || overlayBitmap == null) {
                                    return;
                                }

                                try {
                                    File file = PaintingFileManager.getInstance().saveJpgToTemp(resultBitmap, true, 60);

                                    Intent intent = new Intent(FilterActivity.this, WaterMarkDeleteActivity.class);
                                    intent.putExtra("imagepath", file.getAbsolutePath());
                                    startActivityForResult(intent, 13);

                                    if (overlayBitmap != null) {
                                        overlayBitmap.recycle();
                                    }
                                    if (resultBitmap != null) {
                                        resultBitmap.recycle();
                                    }

                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(FilterActivity.this, "not installed", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } catch (OutOfMemoryError e) {
                                    e.printStackTrace();
                                    if (Fabric.isInitialized()) {
                                        Crashlytics.logException(e);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Glide.get(FilterActivity.this).clearMemory();
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (Fabric.isInitialized()) {
                                        Crashlytics.logException(e);
                                    }
                                }
                            } else {
                                boolean isWatermarkShown = false;

                                // isShown is true only while the view and every ancestor are
                                // visible, so a hidden or absent watermark gives an un-stamped
                                // share.
                                if (watermarkView != null) {
                                    isWatermarkShown = watermarkView.isShown();
                                }

                                if (isWatermarkShown) {
                                    String profileUrl = AppPreferences.getInstance().getProfileImage();
                                    // With a profile image the stamp includes it: Glide loads it
                                    // on the UI thread at the watermark profile size, cropped by
                                    // ProfileTransformation, and the share starts when it is
                                    // ready. Without one the stamp is made at once with no profile
                                    // bitmap.
                                    if (profileUrl != null && profileUrl.length() > 0) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                int size = App.getContext().getResources().getDimensionPixelSize(R.dimen.watermark_top_profile_size);

                                                GlideUtils.with(FilterActivity.this).asBitmap().load(profileUrl).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources().getDimensionPixelSize(R.dimen.my_colorfil_top_profile_size), 0,
                                                        ProfileTransformation.CornerType.ALL))).into(new SimpleTarget<Bitmap>(size, size) {
                                                    @Override
                                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                                        String paintingId = PaintingFileManager.getInstance().getOriginalId(FilterActivity.this.paintingId);
                                                        Bitmap watermarkBitmap = ShareBitmapMaker.makeShareBitmap(overlayBitmap, resource, paintingId, newSize, false, false, null);
                                                        launchShareIntent(watermarkBitmap, overlayBitmap, packageName);
                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        String paintingId = PaintingFileManager.getInstance().getOriginalId(FilterActivity.this.paintingId);
                                        Bitmap watermarkBitmap = ShareBitmapMaker.makeShareBitmap(overlayBitmap, null, paintingId, newSize, true, false, null);
                                        launchShareIntent(watermarkBitmap, overlayBitmap, packageName);
                                    }
                                } else {
                                    // No watermark: the cropped square is shared as it is.
                                    launchShareIntent(resultBitmap, overlayBitmap, packageName);
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Writes the bitmap as a JPEG at quality 60 in the temp folder, builds an ACTION_SEND intent
     * for it and opens a chooser under request code 11. Both bitmaps are recycled once the file is
     * written, before the chooser opens.
     */
    private void launchShareIntent(final Bitmap watermarkBitmap, Bitmap overlayBitmap, String packageName) {
        try {
            File shareFile = PaintingFileManager.getInstance().saveJpgToTemp(watermarkBitmap, true, 60);

            Uri path = null;
            if (Build.VERSION.SDK_INT >= 24) {
                path = FileProvider.getUriForFile(App.getContext(), "net.lorralia.colorfil.fileprovider", shareFile);
            } else {
                path = Uri.fromFile(shareFile);
            }

            Intent intent = new Intent(Intent.ACTION_SEND);
            // A package name limits the chooser to that one app.
            if (packageName != null) {
                intent.setPackage(packageName);
            }

            intent.setType("image/jpg");
            intent.putExtra(Intent.EXTRA_STREAM, path);

            if (overlayBitmap != null) {
                overlayBitmap.recycle();
            }
            if (watermarkBitmap != null) {
                watermarkBitmap.recycle();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivityForResult(Intent.createChooser(intent, "Choose"), 11);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FilterActivity.this, "not installed", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FilterActivity.this).clearMemory();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Composes the image like publishImage, saves it as a PNG, and uploads it with the device's
     * local IP address. A key in the reply opens the continew editor URL in a viewer app; a reply
     * with sucess 0 just closes the dialog.
     */
    private void openContinewEdit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SpotsDialog(FilterActivity.this, R.style.spotsDialogShareWaiting);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        PaintingFileManager fileManager = PaintingFileManager.getInstance();
        File imageFile = fileManager.loadDownloadImageFile(fileManager.getOriginalId(paintingId));
        getGlideRequests().load(imageFile).diskCacheStrategy(DiskCacheStrategy.DATA).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap lineBitmap = BitmapUtil.drawableToBitmap(drawable);
                        if (tintColor != Color.WHITE) {
                            lineBitmap = BitmapUtil.changeBitmapColor(lineBitmap, tintColor);
                        }

                        Bitmap overlayBitmap = null;
                        Bitmap publishBitmap = null;

                        try {
                            Bitmap glBitmap = gpuImageView.capture(1440, 1440);
                            if (glBitmap == null || lineBitmap == null) {
                                showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                return;
                            }

                            if (glBitmap.getWidth() != lineBitmap.getWidth() && glBitmap.getHeight() != lineBitmap.getHeight()) {
                                App application = (App) getApplication();
                                application.sendEvent("필터해상도", "?? " + glBitmap.getWidth() + " " + glBitmap.getHeight() + " " + lineBitmap.getWidth() + " " + lineBitmap.getHeight(), "공유", null);

                                if ((glBitmap.getWidth() - lineBitmap.getWidth()) > 0) {
                                    glBitmap = Bitmap.createScaledBitmap(glBitmap, lineBitmap.getWidth(), lineBitmap.getHeight(), true);
                                } else {
                                    lineBitmap = Bitmap.createScaledBitmap(lineBitmap, glBitmap.getWidth(), glBitmap.getHeight(), true);
                                }
                            }

                            overlayBitmap = WatermarkUtil.overlayMarkSameNoMove(glBitmap, lineBitmap, true);

                            int newSize = Math.min(overlayBitmap.getWidth(), overlayBitmap.getHeight());
                            publishBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(publishBitmap);
                            canvas.drawColor(Color.WHITE);

                            canvas.drawBitmap(overlayBitmap, -(overlayBitmap.getWidth() - newSize) / 2, -(overlayBitmap.getHeight() - newSize) / 2, null);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                        }

                        if (publishBitmap == null || overlayBitmap == null) {
                            showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            return;
                        }

                        try {
                            File file = PaintingFileManager.getInstance().savePngToTemp(publishBitmap, true);

                            String ip = NetworkUtils.getLocalIpAddress();
                            ImageUploadRequest2 uploadRequest = new ImageUploadRequest2(file, ip);
                            try {
                                Response response = uploadRequest.run();

                                String json = response.body().string();

                                if (response.isSuccessful()) {
                                    if (JsonUtils.isJSONValid(json)) {
                                        Gson gson = new Gson();

                                        KeyResponse keyResponse = gson.fromJson(json, KeyResponse.class);

                                        if (keyResponse.sucess == 1) {
                                            String key = keyResponse.key;
                                            if (key != null && key.length() > 0) {

                                                // The editor URL carries the IP address, country,
                                                // language and the returned key as query parameters.
                                                Uri uri = Uri.parse(AppConfig.CONTINEW_EDIT_URL + "?colorfil_ip=" + ip + "&colorfil_country=" + LocaleUtil.getCountry() + "&colorfil_lang=" + LocaleUtil.getLanguage() + "&colorfil_Unique_key=" + key);
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startActivity(intent);

                                                        if (progressDialog != null && progressDialog.isShowing()) {
                                                            progressDialog.dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        } else if (keyResponse.sucess == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (progressDialog != null && progressDialog.isShowing()) {
                                                        progressDialog.dismiss();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } else {
                                    showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                                }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            } catch (Exception e) {
                                e.printStackTrace();
                                showErrorMessage(App.getContext().getString(R.string.sign_nick_try_again));
                            }

                            if (overlayBitmap != null) {
                                overlayBitmap.recycle();
                            }
                            if (publishBitmap != null) {
                                publishBitmap.recycle();
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.get(FilterActivity.this).clearMemory();

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Unlike the other export paths, saveImage reads the line art from previewImageView's drawing
     * cache, so the on-screen tint and size are used, and captures the GPU layer at the preview's
     * size. It stores the square under the painting id, deletes the pattern file, and finishes
     * with RESULT_OK.
     */
    private void saveImage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new SpotsDialog(FilterActivity.this, R.style.spotsDialogShareWaiting);
                try {
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    PaintingFileManager fileManager = PaintingFileManager.getInstance();

                    previewImageView.setDrawingCacheEnabled(true);
                    Bitmap lineBitmap = previewImageView.getDrawingCache();
                    Bitmap glBitmap = gpuImageView.capture(previewImageView.getWidth(), previewImageView.getHeight());
                    if (glBitmap != null && lineBitmap != null) {
                        try {
                            if (glBitmap.getWidth() != lineBitmap.getWidth() && glBitmap.getHeight() != lineBitmap.getHeight()) {
                                App application = (App) getApplication();
                                application.sendEvent("필터해상도", "?? " + glBitmap.getWidth() + " " + glBitmap.getHeight() + " " + lineBitmap.getWidth() + " " + lineBitmap.getHeight(), "저장", null);

                                // Mismatched sizes are scaled without filtering here, while the
                                // export paths use filtering.
                                if ((glBitmap.getWidth() - lineBitmap.getWidth()) > 0) {
                                    glBitmap = Bitmap.createScaledBitmap(glBitmap, lineBitmap.getWidth(), lineBitmap.getHeight(), false);
                                } else {
                                    lineBitmap = Bitmap.createScaledBitmap(lineBitmap, glBitmap.getWidth(), glBitmap.getHeight(), false);
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            if (Fabric.isInitialized()) {
                                Crashlytics.logException(e);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }

                        Bitmap overlayBitmap = WatermarkUtil.overlayMarkSameNoMove(glBitmap, lineBitmap, true);

                        int newSize = Math.min(overlayBitmap.getWidth(), overlayBitmap.getHeight());
                        Bitmap resultBitmap = Bitmap.createBitmap(newSize, newSize, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(resultBitmap);
                        canvas.drawColor(Color.WHITE);

                        canvas.drawBitmap(overlayBitmap, -(overlayBitmap.getWidth() - newSize) / 2, -(overlayBitmap.getHeight() - newSize) / 2, null);

                        // An id with no underscore gets "_0" appended, so "123" is saved as
                        // "123_0"; the field itself changes.
                        if (paintingId.indexOf("_") == -1) {
                            paintingId += "_0";
                        }
                        fileManager.saveSaveImage(paintingId, resultBitmap);
                        fileManager.deletePatternFile();


                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }

                                Intent intent = new Intent();
                                if (published) {
                                    intent.putExtra("publishedChanged", published);
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Glide.get(FilterActivity.this).clearMemory();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (Fabric.isInitialized()) {
                        Crashlytics.logException(e);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    });
                } finally {
                    // The drawing cache is turned off again whether or not the save succeeded.
                    previewImageView.setDrawingCacheEnabled(false);
                }
            }
        }).start();
    }

    /**
     * Puts the edit filter back to the stored value of the item named by editFilterName, or to 50
     * when no item matches, and redraws.
     */
    private void refreshEditValue() {
        int newValue = 50;
        if (App.getContext().getString(R.string.filter_edit_01).equalsIgnoreCase(editFilterName)) {
            newValue = saturationValue;
        } else if (App.getContext().getString(R.string.filter_edit_02).equalsIgnoreCase(editFilterName)) {
            newValue = brightnessValue;
        } else if (App.getContext().getString(R.string.filter_edit_03).equalsIgnoreCase(editFilterName)) {
            newValue = contrastValue;
        } else if (App.getContext().getString(R.string.filter_edit_04).equalsIgnoreCase(editFilterName)) {
            newValue = hueValue;
        } else if (App.getContext().getString(R.string.filter_edit_05).equalsIgnoreCase(editFilterName)) {
            newValue = vignetteValue;
        }

        if (filterAdjuster != null) {
            filterAdjuster.adjust(newValue);
        }

        gpuImageView.requestRender();
    }

    /**
     * Hides all four lists and deselects every tab, then shows the named one; an unknown name
     * leaves every list hidden.
     */
    private void showCategory(String category) {
        mFilterRecyclerView.setVisibility(View.GONE);
        mTextureRecyclerView.setVisibility(View.GONE);
        mEditRecyclerView.setVisibility(View.GONE);
        mOutLineRecyclerView.setVisibility(View.GONE);

        mTVfilter.setSelected(false);
        mTVtexture.setSelected(false);
        mTVedit.setSelected(false);
        mTVoutline.setSelected(false);

        if (category.equalsIgnoreCase("filter")) {
            mFilterRecyclerView.setVisibility(View.VISIBLE);
            mTVfilter.setSelected(true);
        } else if (category.equalsIgnoreCase("texture")) {
            mTextureRecyclerView.setVisibility(View.VISIBLE);
            mTVtexture.setSelected(true);
        } else if (category.equalsIgnoreCase("edit")) {
            mEditRecyclerView.setVisibility(View.VISIBLE);
            mTVedit.setSelected(true);
        } else if (category.equalsIgnoreCase("outline")) {
            mOutLineRecyclerView.setVisibility(View.VISIBLE);
            mTVoutline.setSelected(true);
        }
    }

    /**
     * The whole group is rebuilt from scratch on every change. The order is fixed no matter what
     * order the user picked things in: main, outline, texture, then saturation, brightness,
     * contrast, hue and vignette. Slots never set are skipped, and once set a slot stays in the
     * group for the rest of the screen.
     */
    private void applyMergedFilter() {
        GPUImageFilterGroup mergedFilter = new GPUImageFilterGroup();
        if (mainFilter != null) {
            mergedFilter.addFilter(mainFilter);
        }
        if (outlineFilter != null) {
            mergedFilter.addFilter(outlineFilter);
        }
        if (textureFilter != null) {
            mergedFilter.addFilter(textureFilter);
        }
        if (saturationFilter != null) {
            mergedFilter.addFilter(saturationFilter);
        }
        if (brightnessFilter != null) {
            mergedFilter.addFilter(brightnessFilter);
        }
        if (contrastFilter != null) {
            mergedFilter.addFilter(contrastFilter);
        }
        if (hueFilter != null) {
            mergedFilter.addFilter(hueFilter);
        }
        if (vignetteFilter != null) {
            mergedFilter.addFilter(vignetteFilter);
        }

        try {
            gpuImageView.setFilter(mergedFilter);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (Fabric.isInitialized()) {
                Crashlytics.logException(e);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(FilterActivity.this).clearMemory();
                }
            });
        }
    }

    /**
     * With multiply 0 and add the colour, LightingColorFilter sets every pixel's RGB to that
     * colour while keeping its alpha, so the line art is recoloured and its transparency kept. An
     * outline value of 0x3366CC becomes 0xFF3366CC. Without a drawable, as before the line art
     * loads, neither the tint nor tintColor changes.
     */
    private void setTintColor(int colorFilter) {
        if (previewImageView != null) {
            Drawable drawable = previewImageView.getDrawable();
            if (drawable == null) {
                return;
            }

            // The outline values are 24-bit RGB; made opaque, white equals Color.WHITE ("no tint")
            // and the export paths recolour with an opaque colour.
            int color = colorFilter | 0xFF000000;
            ColorFilter filter = new LightingColorFilter(0, color);
            drawable.setColorFilter(filter);

            tintColor = color;
        }
    }

    /**
     * Resetting tintColor to white stops the export paths from recolouring the line art. Without a
     * drawable nothing changes, including tintColor.
     */
    private void clearTintColor() {
        if (previewImageView != null) {
            Drawable drawable = previewImageView.getDrawable();

            if (drawable == null) {
                return;
            }

            drawable.setColorFilter(null);

            tintColor = Color.WHITE;
        }
    }

    /**
     * From API 16 the thumb's centre is read from its drawable bounds. Below that it is worked out
     * from progress: left 20, right 520, progress 30 and max 100 give round(30 * 500 / 100) = 150,
     * plus the thumb offset.
     */
    public int getSeekBarThumbPosX(SeekBar seekBar) {
        int posX = 0;

        if (Build.VERSION.SDK_INT >= 16) {
            posX = seekBar.getThumb().getBounds().centerX();
        } else {
            int left = seekBar.getLeft() + seekBar.getPaddingLeft();
            int right = seekBar.getRight() - seekBar.getPaddingRight();
            int val = Math.round((float) (seekBar.getProgress() * (right - left)) / seekBar.getMax());

            posX = val + seekBar.getThumbOffset();
        }

        return posX;
    }
}
