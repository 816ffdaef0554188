package net.lorralia.colorfil.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.Ads.AdsCoinActivity;
import net.lorralia.colorfil.activity.BaseActivity2;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.view.slidingtab.SlidingTabLayout;

/**
 * The library tab: one pager page per category (the library home first), with a tab strip above.
 * Sheet and banner taps go through a PaintingMenuHelper, whose callbacks refresh the pages.
 * Opened from the splash (showTodayFree true: the popup ad may be offered) or from the bottom bar
 * (false).
 */
public class MainActivity extends BaseActivity2 {

    /**
     * Request code of the coin screen; the helper reads the same code's coin extra.
     */
    private static final int COIN_REQUEST = 13;
    private static final int COUPON_REQUEST = 16;

    SlidingTabLayout mTabLayout;
    ViewPager mPager;
    RelativeLayout mRLcoin;
    TextView mTVcoin;
    ImageView mIVstore;

    private GalleryPagerAdapter pagerAdapter;
    private PaintingMenuHelper functionHandler;
    private AdsPopupDialog adsPopupDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected int getCurrentMenuId() {
        return R.id.action_library;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper handles painting (12), ads (13), purchase (14), link (17) and the detail
        // screens (18, 19); its listener below brings the pages up to date.
        if (functionHandler != null) {
            functionHandler.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == COIN_REQUEST) {
            if (data != null) {
                int coin = data.getIntExtra(PaintingMenuHelper.ADCOIN_CHANGE, -1);
                if (coin >= 0) mTVcoin.setText(String.valueOf(coin));
            }
        } else if (requestCode == COUPON_REQUEST || requestCode == InviteDialog.REQUEST_CODE_SHARE) {
            // Back from the coupon screen or an invite: the invite dialog has done its part.
            if (inviteDialog != null && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
            // A coupon may have been used: its free period changes what the pages show.
            App.checkCouponTime();
            if (pagerAdapter != null) pagerAdapter.notifyAdapterDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (functionHandler != null) {
            functionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            App application = (App) getApplication();
            application.sendScreen("MainActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ButterKnife.bind(this);
        Glide.get(this).clearMemory();

        setupToolbar();
        setupPager();
        initFunctionHandler();

        if (getIntent().getBooleanExtra(SHOW_TODAY_FREE, true)) {
            showAdsPopup();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No native-ad reload while the library is not shown.
        if (pagerAdapter != null) pagerAdapter.stopHandler();
        if (functionHandler != null) {
            functionHandler.setIsActive(bIsActive);
            functionHandler.adsMediationPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pagerAdapter != null) pagerAdapter.startHandler();
        if (functionHandler != null) {
            functionHandler.setIsActive(bIsActive);
            functionHandler.adsMediationResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown errors are swallowed so that super.onDestroy always runs.
        try {
            if (functionHandler != null) functionHandler.destoryDialog();
            if (pagerAdapter != null) pagerAdapter.destoryHandler();
            if (adsPopupDialog != null && adsPopupDialog.isShowing()) adsPopupDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }

        // Coins belong to the "sandbox" flavour only, like the coin screen itself.
        String version = "colorfil";
        if (!"sandbox".equalsIgnoreCase(version)) {
            mRLcoin.setVisibility(View.GONE);
        }
    }

    private void setupPager() {
        pagerAdapter = new GalleryPagerAdapter(this, 0);
        mPager.setAdapter(pagerAdapter);

        mTabLayout.setDistributeEvenly(false);
        mTabLayout.setSelectedIndicatorColors(App.getContext().getResources().getColor(R.color.tab_indicator));
        mTabLayout.setDividerColors(App.getContext().getResources().getColor(R.color.transparent));
        mTabLayout.setViewPager(mPager);
    }

    /**
     * The helper's callbacks are handed on to every live page of the pager.
     */
    private void initFunctionHandler() {
        functionHandler = new PaintingMenuHelper(this);
        functionHandler.setOnFunctionListener(new PaintingMenuHelper.FunctionListener() {
            @Override
            public void onPublishedRefreshed() {

            }

            @Override
            public void onRefresh(boolean changeId) {
                if (pagerAdapter != null) pagerAdapter.notifyAdapterDataSetChanged();
            }

            @Override
            public void onAdStateChange(PaintingItem item) {
                if (pagerAdapter != null) pagerAdapter.adSateChange(item);
            }

            @Override
            public void onAdLimitRemoveChange(String id) {
                if (pagerAdapter != null) pagerAdapter.adLimitRemoveChange(id);
            }

            @Override
            public void onAdFinishedRefresh(PaintingItem item) {
                if (pagerAdapter != null) pagerAdapter.adFinishedRefresh(item);
            }

            @Override
            public void onRemoveAd() {
                if (pagerAdapter != null) pagerAdapter.removeAd();
                updatePurchaseRippleVisibility();
                updateToolbarVisibility();
            }

            @Override
            public void onAdsPopupDialogDismiss() {
                if (adsPopupDialog != null && adsPopupDialog.isShowing()) adsPopupDialog.dismiss();
            }
        });
    }

    /**
     * The store's popup ad, for non-subscribers, at most once in 12 hours (AdsPopupDialog records
     * the time when it shows). Its link opens like a banner link.
     */
    private void showAdsPopup() {
        if (App.hasSubscription) return;
        if (AdsManager.getInstance().getPopup() == null) return;
        if (!AppPreferences.getInstance().getShowPopup()) return;

        adsPopupDialog = new AdsPopupDialog(this);
        adsPopupDialog.setOnAdsPopupListener(new AdsPopupDialog.AdsPopupListener() {
            @Override
            public void goLink(String link) {
                goBannerLink(link, false);
            }
        });
        try {
            adsPopupDialog.show();
        } catch (WindowManager.BadTokenException e) {
        }
    }

    public void onItemClick(PaintingItem item) {
        if (functionHandler != null) functionHandler.onItemClick(item);
    }

    public void goBannerLink(String link, boolean isLocal) {
        if (functionHandler != null) functionHandler.goBannerLink(link, isLocal);
    }

    void goCoin() {
        Intent intent = new Intent(this, AdsCoinActivity.class);
        startActivityForResult(intent, COIN_REQUEST);
    }

    void goStore() {
        if (!App.hasSubscription) {
            startActivityForResult(new Intent(this, PurchaseActivity.class), PaintingMenuHelper.PURCHASE_FINISH_REQUEST);
        }
    }

    /**
     * The logo at the toolbar's start opens the drawer.
     */
    void goHome() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);
    }
}
