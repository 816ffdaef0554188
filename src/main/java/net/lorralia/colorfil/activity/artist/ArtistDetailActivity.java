/*
 * Shows one artist's detail screen. The artist id comes from saved state or the launching intent,
 * and the artist is built on a worker thread while a Realm instance is open. The UI thread then
 * sets up the collapsing title, the cover and profile images and a six-column grid, and the
 * adapter receives a header, an optional book row, a sheets header and the artist's paintings. A
 * banner ad is shown unless App.hasSubscription is set. PaintingMenuHelper receives item taps,
 * activity results and permission results, and reports back through a listener that refreshes the
 * adapter. The intro translation moves through transType 0, 1 and 2, and its network call runs on
 * a separate worker.
 */
package net.lorralia.colorfil.activity.artist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import android.animation.Animator;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideRequests;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.GridItemDecoration;
import net.lorralia.colorfil.api.TranslateRequest;
import net.lorralia.colorfil.model.LinkInfo;
import net.lorralia.colorfil.model.Translation;
import net.lorralia.colorfil.model.TranslationResponse;
import net.lorralia.colorfil.model.artist.AdInfo;
import net.lorralia.colorfil.model.artist.Artist;
import net.lorralia.colorfil.model.book.Book;
import net.lorralia.colorfil.model.book.BookRealm;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.model.painting.PaintingItemForRealm;
import net.lorralia.colorfil.util.FloatingActionImageView;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.transform.ProfileTransformation;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.translate.TranslateManager;

import okhttp3.Response;

public class ArtistDetailActivity extends BaseActivity {

    /**
     * One key serves as both the launching intent extra and the saved-state entry, so readArtistId
     * and onSaveInstanceState stay in step.
     */
    public static final String INTENT_ARTIST_ID = "id";

    /**
     * These values go into LinkInfo.linkImage in buildArtistHeader and tag each header link by its
     * kind.
     */
    public static final String LINK_TYPE_PORTFOLIO = "portfolio";
    public static final String LINK_TYPE_SHOP = "shop";
    public static final String LINK_TYPE_SNS = "sns";

    @BindView(R.id.toolbar_layout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;

    @BindView(R.id.iv_expandedImage)
    ImageView mIVcover;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.iv_profile)
    ImageView mIVprofile;

    @BindView(R.id.iv_profile_border)
    ImageView mIVprofileBorder;

    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;

    @BindView(R.id.rl_profile)
    RelativeLayout mRLprofile;

    @BindView(R.id.fi_profile)
    FloatingActionImageView mProfileImage;

    @BindView(R.id.rv)
    RecyclerView mRecyclerView;

    private LinearLayout bannerLayout;
    private ArtistAdapter adapter;
    private GridLayoutManager gridLayoutManager;
    private GlideRequests requestManager;
    private PaintingMenuHelper adsHelper;
    /**
     * Becomes true once the helper reports onRemoveAd. It is handed back to the caller as the
     * "removeAd" extra in onBackPressed.
     */
    private boolean adRemoved = false;
    /**
     * Only valid inside loadData's worker, between getDefaultInstance and close. The artist's
     * Realm collections are read within that window.
     */
    private Realm realm;

    /**
     * Built by loadArtist on the loader thread. It stays null when artistId is not positive, and
     * then the title, images and items are all skipped.
     */
    private Artist artist;

    /**
     * Falls to 0 when the intent has no extra, because getIntExtra defaults to 0. loadArtist
     * treats 0 as "no artist".
     */
    private int artistId;
    /**
     * Light muted color taken from the cover bitmap. It is the int default 0, a fully transparent
     * ARGB color, until the cover loads, and it tints the back arrow while the app bar is
     * expanded.
     */
    private int coverColor;
    /**
     * Set to 1 when a book row exists and 0 otherwise. It is written on the loader thread in
     * buildItems and read on the UI thread by setupGrid's decoration and span lookup, and volatile
     * makes that write visible across threads.
     */
    private volatile int bookSection;
    private AdView adView;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on so the helper gets the results of flows it handles. The null check covers any
        // callback that comes before initAdsHelper has run.
        super.onActivityResult(requestCode, resultCode, data);
        if (adsHelper != null) {
            adsHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (adsHelper != null) {
            adsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_detail);
        // The analytics screen report sits in a try block so a failure, such as a failed cast to
        // App, cannot stop the screen from being built.
        try {
            App app = (App) getApplication();
            app.sendScreen("ArtistDetailActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding must come first because every later step touches bound views. setupAdapter must
        // come before loadData because the worker posts its items into the adapter.
        ButterKnife.bind(this);
        readArtistId(savedInstanceState);
        getRequestManager();
        setupToolbar();
        setupAdapter();

        loadData();
        initAdsHelper();
        setupBanner();
    }

    private void readArtistId(Bundle savedInstanceState) {
        // Saved state wins over the intent, so a recreated activity keeps the id it was showing.
        if (savedInstanceState != null) {
            artistId = savedInstanceState.getInt(INTENT_ARTIST_ID);
        } else {
            Intent intent = getIntent();
            artistId = intent.getIntExtra(INTENT_ARTIST_ID, 0);
        }
    }

    private void loadArtist() {
        if (artistId > 0) {
            artist = new Artist.ArtistBuilder().build(artistId);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the loaded artist's id, or the raw id when the artist never loaded, so recreation
        // reopens the same artist.
        outState.putInt(INTENT_ARTIST_ID, artist != null ? artist.id : artistId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsHelper != null) {
            // Passes the inherited bIsActive flag before pausing mediation, so the helper knows
            // the screen state. The banner is paused alongside it.
            adsHelper.setIsActive(bIsActive);
            adsHelper.adsMediationPause();
        }
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsHelper != null) {
            adsHelper.setIsActive(bIsActive);
            adsHelper.adsMediationResume();
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Dialog teardown is wrapped in a try block so an exception cannot skip destroying the
        // banner or the call to super.onDestroy.
        try {
            if (adsHelper != null) {
                adsHelper.destoryDialog();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adView != null) {
            // Destroyed and cleared so later calls, such as setupBanner, never reuse a released
            // view.
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    /**
     * Created lazily, once per activity, and shared by the cover and profile image loads.
     */
    private GlideRequests getRequestManager() {
        if (requestManager == null) {
            requestManager = GlideUtils.with(this);
        }
        return requestManager;
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is left empty here because the collapsing layout's offset listener supplies
        // the artist nick.
        setTitle("");
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(App.getContext().getResources().getDrawable(R.drawable.btn_top_back));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() bypasses onBackPressed, so leaving through the toolbar arrow sets no
                // "removeAd" result.
                finish();
            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * SRC_ATOP keeps the arrow's shape but repaints it in the given color. A missing drawable is
     * ignored and the arrow keeps its current tint.
     */
    private void tintHomeIndicator(int color) {
        try {
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
            upArrow.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        } catch (Resources.NotFoundException e) {
            e.fillInStackTrace();
        }
    }

    private void setupCollapsingTitle() {

        // Falls back to an empty title when the artist or its nick is missing.
        String title = artist != null  && artist.nick != null ? artist.nick : "";

        mCollapsingToolbarLayout.setTitle("");
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean collapsed = false;
            int previousOffset = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Vertical offset == 0 indicates appBar is fully expanded.
                if (mCollapsingToolbarLayout.getHeight() + offset < (ViewCompat.getMinimumHeight(mCollapsingToolbarLayout) * 2)) {
                    // The visible height is the layout height plus the offset, which is 0 or
                    // negative. When it drops below twice the minimum height, the bar counts as
                    // almost collapsed and the nick is shown. For example, with height 600 and
                    // minimum 150, an offset of -301 gives 299 < 300, so the title appears.
                    mCollapsingToolbarLayout.setTitle(title);
                    // The flag starts false and changes only when the state crosses over, so the
                    // zoom and tint run once per crossing rather than on every offset callback.
                    // The first callback while expanded takes the else branch and zooms the
                    // profile in once.
                    if (collapsed) {
                        animateProfile(false);
                        collapsed = false;

                        tintHomeIndicator(Color.WHITE);
                    }
                } else {
                    mCollapsingToolbarLayout.setTitle("");
                    if (!collapsed) {
                        animateProfile(true);
                        collapsed = true;

                        tintHomeIndicator(coverColor);
                    }
                }
            }
        });
    }

    private void loadCoverImage() {
        // With no cover URL the request is never made and the layout's default image stays.
        if (mIVcover != null && artist != null && artist.coverImage != null && artist.coverImage.length() > 0) {
            getRequestManager()
                    .asBitmap()
                    .load(artist.coverImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // The Palette is generated synchronously inside the callback, with
                            // white as the fallback when there is no light muted swatch. Returning
                            // false still lets Glide put the bitmap into mIVcover.
                            Palette palette = Palette.from(resource).generate();
                            coverColor = palette.getLightMutedColor(Color.WHITE);
                            tintHomeIndicator(coverColor);
                            return false;
                        }
                    })
                    .into(mIVcover);
        }
    }

    /**
     * true plays a 300 ms ZoomIn on the profile container and false plays a ZoomOut. The listeners
     * are empty, so nothing is chained after either animation.
     */
    private void animateProfile(boolean enlarge) {
        if (enlarge) {
            YoYo.with(Techniques.ZoomIn)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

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
                    }).playOn(mRLprofile);
        } else {
            YoYo.with(Techniques.ZoomOut)
                    .duration(300)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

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
                    }).playOn(mRLprofile);
        }
    }

    private void loadProfileImage() {
        // Skipped when there is no profile URL. Otherwise the image is transformed by
        // ProfileTransformation using the artist_detail_profile_size dimension before it is shown.
        if (mIVprofile != null && artist != null && artist.profileImage != null && artist.profileImage.length() > 0) {
            getRequestManager()
                    .load(artist.profileImage)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .apply(RequestOptions.bitmapTransform(new ProfileTransformation(App.getContext().getResources()
                            .getDimensionPixelSize(R.dimen.artist_detail_profile_size), 0,
                            ProfileTransformation.CornerType.ALL)))
                    .into(mIVprofile);
        }
    }

    private void setupBanner() {
        bannerLayout = findViewById(R.id.ll_banner);
        LinearLayout bannerAdView = findViewById(R.id.ll_adview);
        // Also called again from onRemoveAd. Under a subscription the ad is destroyed and the
        // strip is collapsed to zero height instead of being hidden.
        if (App.hasSubscription) {
            // no ad have to do
            if (adView != null) {
                adView.destroy();
                adView = null;
            }
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            params.height = 0;
            bannerLayout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
            // The height is the line dimension plus the smart-banner height for this device. The
            // same value becomes the recycler's bottom padding, so the last grid row can scroll
            // clear of the banner.
            params.height = App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height) + AdSize.SMART_BANNER.getHeightInPixels(this);
            bannerLayout.setLayoutParams(params);

            mIVmainPurchase.setVisibility(View.GONE);
            if (mRecyclerView != null) {
                mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(),
                        mRecyclerView.getPaddingRight(), params.height);
            }

            // Passes the current field. loadAd creates the AdView when it is null and stores it
            // back into adView.
            loadAd(adView, mIVmainPurchase, bannerAdView);
        }
    }

    private void loadAd(AdView ad, final ImageView mIVmainPurchase, final LinearLayout bannerAdView) {
        try {
            if (ad == null) {
                ad = new AdView(this);
                ad.setAdSize(AdSize.SMART_BANNER);
                ad.setAdUnitId(App.getContext().getString(R.string.adm_id_artist_detail));
                adView = ad;
            }

            // Detaching from an old parent first avoids the IllegalStateException that addView
            // throws for a child that already has a parent. Note that removeAllViews empties that
            // entire old container.
            ViewGroup vg = (ViewGroup) ad.getParent();
            if (vg != null)
                vg.removeAllViews();
            bannerAdView.addView(ad);

            // Stays hidden until onAdLoaded, so a failed or pending ad takes no visible space.
            ad.setVisibility(View.GONE);

            AdRequest.Builder adLoaderBuilder = new AdRequest.Builder();
            // Debug builds register a fixed set of test devices on the request.
            if (LocaleUtil.getIsDebug()) {
                adLoaderBuilder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB")
                        .addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5")
                        .addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD")
                        .addTestDevice("EB00F9C123379116C3908F611DFEF864")
                        .addTestDevice("5CDE62AC301C9F5E7EED649705DFAF57");
            }
            final AdView finalAdView = ad;

            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    // The ad is shown only when the purchase image parameter is non-null, and that
                    // image is hidden in the same step.
                    if (mIVmainPurchase != null) {
                        mIVmainPurchase.setVisibility(View.GONE);
                        finalAdView.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the whole strip is hidden. The bottom padding set in setupBanner
                    // stays on the recycler.
                    if (bannerLayout != null) {
                        bannerLayout.setVisibility(View.GONE);
                        finalAdView.setVisibility(View.GONE);
                    }
                }
            });

            ad.loadAd(adLoaderBuilder.build());

        } catch (Exception e) {
            // Any setup exception is only printed, and the screen carries on without a banner.
            e.printStackTrace();
        }
    }


    private void initAdsHelper() {
        // Each helper callback maps to an adapter refresh. onRemoveAd instead re-runs setupBanner,
        // which hides the banner only if App.hasSubscription is now true.
        adsHelper = new PaintingMenuHelper(this);
        adsHelper.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onRefresh(boolean tag) {

                if (adapter != null) {
                    adapter.notifyAdapterDataSetChanged();
                }
            }

            @Override
            public void onAdLimitRemoveChange(String pid) {
                if (adapter != null) {
                    adapter.adLimitRemoveChange(pid);
                }
            }

            @Override
            public void onAdFinishedRefresh(PaintingItem item) {
                if (item != null) {
                    if (adapter != null) {
                        adapter.adFinishedRefresh(item);
                    }
                }
            }

            @Override
            public void onRemoveAd() {
                // Recorded so onBackPressed can report it to the caller.
                adRemoved = true;
                setupBanner();
            }

            @Override
            public void onAdStateChange(PaintingItem item) {
                if (adapter != null) {
                    adapter.adSateChange(item);
                }
            }

            @Override
            public void onPublishedRefreshed() {
            }

            @Override
            public void onAdsPopupDialogDismiss() {
            }
        });
    }

    private void setupAdapter() {
        adapter = new ArtistAdapter(this);
        adapter.setOnGalleryListener(new ArtistAdapter.OnGalleryListener() {
            @Override
            public void onGoDetail(View v, int pos) {
                // The tapped position is cast to PaintingItem. Both this path and the section path
                // hand the item to the helper's onItemClick.
                PaintingItem item = (PaintingItem) adapter.getItem(pos);
                if (item != null) {
                    if (adsHelper != null) {
                        adsHelper.onItemClick(item);
                    }
                }
            }


            @Override
            public void onGoDetaiForSection(PaintingItem item) {
                if (item != null) {
                    if (adsHelper != null) {
                        adsHelper.onItemClick(item);
                    }
                }
            }

            @Override
            public void onTextMore(AdInfo adInfo, int pos) {
                if (adInfo != null) {
                    // introType flips 0 to 1, and any other value goes back to 0. The row is then
                    // rebound and scrolled into view.
                    if (adInfo.introType == 0) {
                        adInfo.introType = 1;
                    } else {
                        adInfo.introType = 0;
                    }

                    adapter.notifyItemChanged(pos);
                    mRecyclerView.scrollToPosition(pos);
                }
            }

            @Override
            public void onTranslate(AdInfo adInfo, int pos) {
                // intro must be non-null because requestTranslation calls trim on it.
                if (adInfo != null && adInfo.intro != null) {
                    toggleTranslation(adInfo, pos);
                }
            }

            @Override
            public void onBanner() {

            }

            @Override
            public void onBanner(String content, boolean isAd) {
            }
        });

        mRecyclerView.setAdapter(adapter);
    }

    private void setupGrid() {

        // With six columns, half-width items at 3 spans sit two per row.
        int numberOfColumns = 6;
        gridLayoutManager = new GridLayoutManager(this, numberOfColumns);

        // Only the first decoration is removed before a new one is added. This stops decorations
        // from piling up, since setupGrid runs twice per load.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            mRecyclerView.removeItemDecorationAt(0);
        }

        GridItemDecoration gridItemDecoration = new GridItemDecoration(this, R.dimen.book_grid_gap, true, bookSection, 0, 0, false);
        mRecyclerView.addItemDecoration(gridItemDecoration);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions follow buildItems' order. With a book row, 0 is the header, 1 is the
                // books and 2 is the sheets header, all full width. Without one, 1 is the sheets
                // header and 2 is already the first painting, so it takes 3 spans.
                if (position == 0) { // artist header
                    return 6;
                }
                if (position == 1) { // book category
                    return 6;
                }
                if (position == 2) { // sheet category
                    return bookSection == 1 ? 6 : 3;
                }

                return 3;  // book or sheet
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
    }

    private void loadData() {

        // Stays visible until the worker has finished buildItems.
        mProgressBar.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {

                // The Realm instance is opened before loadArtist and closed only after buildItems,
                // so every read of the artist's Realm collections falls inside this window.
                realm = Realm.getDefaultInstance();
                loadArtist();

                // This first UI pass runs while buildItems may still be working, so its setupGrid
                // can see a stale bookSection. buildItems posts setupGrid again with the final
                // value.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupCollapsingTitle();
                        loadCoverImage();
                        loadProfileImage();
                        setupGrid();
                    }
                });

                // Builds the adapter items from the Realm results before the instance is closed.
                buildItems();
                realm.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * The list order fixes the positions the span lookup relies on: header (listType 6), optional
     * books (5), sheets header (3), then paintings (2). Paintings are sorted by "check", then
     * "version", both descending, and an item is marked new when newTime is positive.
     */
    private void buildItems() {
        if (artist != null) {

            final ArrayList<PaintingItem> items = new ArrayList<>();

            PaintingItem itemHeader = new PaintingItem();
            itemHeader.artistDetailHeaderItem = buildArtistHeader();
            itemHeader.listType = 6;
            items.add(itemHeader);

            PaintingItem bookItem = buildBookItem();
            // Reset before the check, so a reload without books goes back to 0.
            bookSection = 0;
            if (bookItem != null) {
                bookSection = 1;
                items.add(bookItem);
            }

            PaintingItem sectionItem = buildSheetItem();
            items.add(sectionItem);


            if (artist.paintingItems != null) {
                RealmResults<PaintingItemForRealm> paintingItems = artist.paintingItems.sort("check", Sort.DESCENDING, "version", Sort.DESCENDING);

                for (PaintingItemForRealm itemRealm : paintingItems) {
                    PaintingItem item = new PaintingItem.Builder().build(itemRealm);
                    if (item.newTime > 0) {
                        item.isNew = true;
                    }
                    item.listType = 2;
                    items.add(item);
                }
            }


            // The header is always added, so when an artist exists the adapter always receives
            // data together with the final bookSection.
            if (items.size() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupGrid();
                        if (adapter != null) {
                            adapter.setData(items, bookSection);
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null when the artist has no books. buildItems then leaves the row out and keeps
     * bookSection at 0.
     */
    private PaintingItem buildBookItem() {

        if (artist != null) {
            if (artist.bookItems != null && artist.bookItems.size() > 0) {
                ArrayList<Book> books = new ArrayList<>();
                // Each Realm book is turned into a Book and flagged new when newTime is positive.
                for (BookRealm bookRealm : artist.bookItems) {
                    Book book = new Book.BookBuilder().build(bookRealm);

                    if (book.newTime > 0) {
                        book.isNew = true;
                    }

                    books.add(book);
                }

                PaintingItem bookItem = new PaintingItem();
                bookItem.title = App.getContext().getResources().getString(R.string.library_books);
                bookItem.itemsList = books;
                bookItem.artist = artist.id;
                bookItem.listType = 5;

                return bookItem;
            }
        }

        return null;
    }

    /**
     * Always built, so the sheets header appears even when the artist has no paintings.
     */
    private PaintingItem buildSheetItem() {

        PaintingItem sectionItem = new PaintingItem();
        sectionItem.title = App.getContext().getResources().getString(R.string.library_sheets);
        sectionItem.listType = 3;

        return sectionItem;
    }

    /**
     * Reads artist without a null check, relying on buildItems' check. Links are added in the
     * order sns, shop, portfolio, each only when its field is non-null, so an empty string still
     * yields a link.
     */
    private AdInfo buildArtistHeader() {
        AdInfo itemHeader = new AdInfo();
        itemHeader.nick = artist.nick;
        itemHeader.intro = artist.intro;

        ArrayList<LinkInfo> lkInfos = new ArrayList<>();
        if (artist.sns != null) {
            LinkInfo item = new LinkInfo();
            item.link = artist.sns;
            item.linkImage = LINK_TYPE_SNS;
            lkInfos.add(item);
        }

        if (artist.shop != null) {
            LinkInfo item = new LinkInfo();
            item.link = artist.shop;
            item.linkImage = LINK_TYPE_SHOP;
            lkInfos.add(item);
        }

        if (artist.portfolio != null) {
            LinkInfo item = new LinkInfo();
            item.link = artist.portfolio;
            item.linkImage = LINK_TYPE_PORTFOLIO;
            lkInfos.add(item);
        }
        itemHeader.linkArray = lkInfos;

        return itemHeader;
    }

    private void toggleTranslation(final AdInfo adInfo, final int pos) {

        if (adInfo == null) {
            return;
        }

        // State 0 with no cached text sets 1 and requests a translation. State 0 with cached text
        // goes straight to 2 with no network call. State 1 ignores taps while a request is
        // pending. State 2 returns to 0.
        if (adInfo.transType == 0) {
            if (adInfo.translateContent == null) {
                if (adapter != null) {
                    // Set to 1 and rebound before the request starts, so repeat taps fall into the
                    // waiting branch.
                    adInfo.transType = 1;
                    adapter.notifyItemChanged(pos);
                    App app = (App) getApplication();
                    app.sendEvent("ArtistDetail", "translate", null, null);
                    requestTranslation(adInfo, pos);
                }

            } else {
                if (adapter != null) {
                    adInfo.transType = 2;
                    adapter.notifyItemChanged(pos);
                    mRecyclerView.scrollToPosition(pos);
                }
            }
        } else if (adInfo.transType == 1) {
            // waiting response
        } else if (adInfo.transType == 2) {
            if (adapter != null) {
                adInfo.transType = 0;
                adapter.notifyItemChanged(pos);
                mRecyclerView.scrollToPosition(pos);

                App app = (App) getApplication();
                // Analytics event logged when switching back to the original text.
                app.sendEvent("ArtistDetail", "orignal", null, null);
            }
        }

    }

    /**
     * On a worker thread, sends the trimmed intro with LocaleUtil's language and
     * TranslateManager's key, and uses only the first returned translation. Every failure path
     * calls resetTranslation, which returns the row to state 0 so the user can tap again.
     */
    private void requestTranslation(final AdInfo adInfo, final int pos) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    TranslateRequest translateRequest = new TranslateRequest(
                            adInfo.intro.trim(),
                            LocaleUtil.getLanguage(),
                            TranslateManager.getInstance().getAPIKey()
                    );

                    try {
                        Response response = translateRequest.run();
                        // ResponseBody.string() reads and consumes the body, so the body is read
                        // once here, before the success check.
                        String body = response.body().string();
                        if (response.isSuccessful()) {

                            // JSON is checked before parsing so malformed text is reset quietly
                            // instead of reaching Gson.
                            if (JsonUtils.isJSONValid(body)) {

                                Gson gson = new Gson();
                                TranslationResponse translationResponse = gson.fromJson(body, TranslationResponse.class);
                                if (translationResponse != null) {
                                    if (translationResponse.data != null &&
                                            translationResponse.data.translations != null) {
                                        if (translationResponse.data.translations.size() > 0) {

                                            Translation translation = translationResponse.data.translations.get(0);
                                            if (translation != null && translation.translatedText != null) {
                                                final String translatedText = translation.translatedText;

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        if (adapter != null) {
                                                            // The text is cached on the AdInfo, so a later
                                                            // toggle from 0 shows it without another request.
                                                            adInfo.transType = 2;
                                                            adInfo.translateContent = translatedText;
                                                            adapter.notifyItemChanged(pos);
                                                            mRecyclerView.scrollToPosition(pos);
                                                        }
                                                    }
                                                });
                                            } else {
                                                resetTranslation(adInfo, pos);
                                            }
                                        } else {
                                            resetTranslation(adInfo, pos);
                                        }
                                    } else {
                                        resetTranslation(adInfo, pos);
                                    }
                                } else {
                                    resetTranslation(adInfo, pos);
                                }
                            } else {
                                resetTranslation(adInfo, pos);
                            }
                        } else {
                            resetTranslation(adInfo, pos);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions are sent to Crashlytics only when Fabric has been
                        // initialized.
                        if (Fabric.isInitialized()) {
                            Crashlytics.logException(e);
                        }
                        resetTranslation(adInfo, pos);
                    }

                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }

    }

    /**
     * Callers are on the worker thread, so the state change and rebind are posted to the UI
     * thread.
     */
    private void resetTranslation(final AdInfo adInfo, final int pos) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adInfo.transType = 0;
                adapter.notifyItemChanged(pos);
                mRecyclerView.scrollToPosition(pos);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back first closes the helper's menu when it is open. Otherwise it sets result code 0
        // with the removeAd flag before the normal back handling.
        if (adsHelper != null && adsHelper.getIsMenuShown()) {
            adsHelper.closeMenu();
        } else {
            Intent intent = new Intent();
            intent.putExtra("removeAd", adRemoved);
            setResult(0, intent);
            super.onBackPressed();
        }
    }
}
