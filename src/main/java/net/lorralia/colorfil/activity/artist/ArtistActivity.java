/*
 * Runs the artist screen: a two-tab pager of artist lists, a banner image that opens a link, and a
 * PaintingMenuHelper that receives lifecycle and activity-result callbacks. onCreate binds views
 * with ButterKnife before any setup method runs, because initExitHandler needs mPager and
 * showBottomBadge loads into mIVbanner. The helper is created last, in initBadge, and every
 * callback that uses it checks for null first. The banner's StoreItem is read from the AdsManager
 * singleton twice: once when loading the image and again on each click.
 */
package net.lorralia.colorfil.activity.artist;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity2;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.model.StoreItem;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.PaintingMenuHelper;
import net.lorralia.colorfil.util.banner.AdsManager;
import net.lorralia.colorfil.util.tabs.TabFontHelper;

public class ArtistActivity extends BaseActivity2 {
    /**
     * Receives forwarded activity results, pauses and resumes ad mediation, and owns a dialog torn
     * down in onDestroy. Its listener reacts to ad removal by refreshing the purchase ripple and
     * toolbar visibility.
     */
    private PaintingMenuHelper adsManager;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.iv_expandedImage)
    ImageView mIVbanner;

    private ArtistPagerAdapter pagerAdapter;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets results of activities started for result reach the helper, including the
        // artist detail screen that ArtistPagerAdapter opens with
        // PaintingMenuHelper.ARTIST_DETAIL_REQUEST.
        if(adsManager!=null)adsManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_artist;
    }

    @Override
    protected int getCurrentMenuId() {
        return R.id.action_artist;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The App cast and the screen report are wrapped so that an analytics failure cannot abort
        // onCreate before the views are bound.
        try {
            App application = (App) getApplication();
            application.sendScreen("ArtistActivity");
        } catch(Exception e){
            e.printStackTrace();
        }

        // Must come before the setup calls below, which read the bound fields mPager and
        // mIVbanner.
        ButterKnife.bind(this);

        // Empties Glide's in-memory image cache before this screen starts loading its banner and
        // list images.
        Glide.get(this).clearMemory();

        initBottomNavigation();
        showBottomBadge();

        initExitHandler();

        initBadge();
    }

    private void initBottomNavigation() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("");
        toolbar.setTitleTextColor(App.getContext().getResources().getColor(R.color.white));

        // getSupportActionBar can return null, and this screen shows neither the up arrow nor the
        // home icon.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adsManager != null) {
            // Passes the inherited bIsActive flag before pausing, so the helper sees the activity
            // state that applies at this point.
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adsManager!=null){
            adsManager.setIsActive(bIsActive);
            adsManager.adsMediationResume();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Wrapped so that a failure while closing the helper's dialog still lets
            // super.onDestroy run.
            if(adsManager != null) adsManager.destoryDialog();
        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initBadge(){
        adsManager = new PaintingMenuHelper(this);
        // Only onRemoveAd has a body, so the other helper events have no visible effect on this
        // screen.
        adsManager.setOnFunctionListener(
                new PaintingMenuHelper.FunctionListener() {
                    @Override
                    public void onRefresh(boolean isFull) {

                    }

                    @Override
                    public void onAdStateChange(PaintingItem paintingItem) {
                    }

                    @Override
                    public void onRemoveAd() {
                        updatePurchaseRippleVisibility();
                        updateToolbarVisibility();
                    }

                    @Override
                    public void onAdFinishedRefresh(PaintingItem paintingItem) {
                    }

                    @Override
                    public void onAdLimitRemoveChange(String day) {

                    }

                    @Override
                    public void onPublishedRefreshed() {

                    }

                    @Override
                    public void onAdsPopupDialogDismiss() {

                    }
                }
        );
    }

    /**
     * Builds the Popular tab and then the Latest tab, so tab positions 0 and 1 line up with pager
     * pages 0 and 1. The page-change listener moves the tab indicator when the user swipes, and
     * the tab listener moves the pager when a tab is tapped.
     */
    private void initExitHandler() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(App.getContext().getResources().getString(R.string.artist_tab_popular)));
        tabLayout.addTab(tabLayout.newTab().setText(App.getContext().getResources().getString(R.string.artist_tab_latest)));

        TabFontHelper.changeTabsFont(tabLayout);

        // The adapter always reports two pages, which matches the two tabs added above.
        pagerAdapter = new ArtistPagerAdapter(this, 2);
        mPager.setAdapter(pagerAdapter);
        mPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showBottomBadge() {
        // Subscribers get no banner image, and the ImageView keeps whatever the layout gives it.
        if(!App.hasSubscription) {
            StoreItem storeItem = AdsManager.getInstance().getArtistBanner();
            // The image name must be longer than three characters. For example, "abc" is skipped,
            // while "abcd" loads AppConfig.IMAGE_URL + "ads/abcd.image", with every cached variant
            // kept on disk.
            if (storeItem != null && storeItem.image != null && storeItem.image.length() > 3) {
                String iconUrl = AppConfig.IMAGE_URL + "ads/" + storeItem.image + ".image";
                GlideUtils.with(this)
                        .load(iconUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVbanner);
            }
        }
    }

    /**
     * Opens the banner's link only when the item has a usable image name and a non-empty link;
     * otherwise it falls back to the featured-artist URI. Each path reports an "artist" event with
     * the target before starting the view intent.
     */
    @OnClick({R.id.iv_expandedImage})
    void onClickBanner() {
        StoreItem storeItem = AdsManager.getInstance().getArtistBanner();
        if(storeItem != null && storeItem.image != null && storeItem.image.length() > 3 && storeItem.link != null && storeItem.link.length() > 0){
            try {
                App application = (App) getApplication();
                application.sendEvent("artist", storeItem.link, null, null);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeItem.link)));
            } catch (ActivityNotFoundException e){
            }
        } else {
            App application = (App) getApplication();
            application.sendEvent("artist", "ColorFil://featured_artist", null, null);
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("ColorFil://featured_artist")));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
