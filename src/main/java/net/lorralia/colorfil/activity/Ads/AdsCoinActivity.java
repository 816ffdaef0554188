/*
 * Shows the user's coin balance and lets them earn coins through a rewarded video or an offer
 * wall, then spend them to unlock a painting or a palette. onCreate reads the launch extras, picks
 * what the screen offers, registers with the shared RewardedVideoManager and starts two background
 * fetches: one for coin prices and one for the current balance. Each network call runs on its own
 * raw thread and hands results back through runOnUiThread. The balance shown in mTVcoin serves as
 * the local coin count. The last balance from the server travels back to the caller as the
 * "adCoinChange" result extra on every exit path.
 */
package net.lorralia.colorfil.activity.Ads;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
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
import com.google.gson.Gson;
import com.nextapps.naswall.NASWall;

import dmax.dialog.SpotsDialog;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.GlideUtils;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.activity.main.DailyBonusDialog;
import net.lorralia.colorfil.api.CoinMinusRequest;
import net.lorralia.colorfil.api.CoinPlusRequest;
import net.lorralia.colorfil.api.CoinPriceTypeRequest;
import net.lorralia.colorfil.api.DailyRecord;
import net.lorralia.colorfil.api.UserInfoRequest;
import net.lorralia.colorfil.model.PriceInfo;
import net.lorralia.colorfil.model.bonus.BonusInfo;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.banner.AdTimeAlarm;
import net.lorralia.colorfil.util.banner.RewardedVideoManager;
import net.lorralia.colorfil.util.network.NetworkUtils;
import net.lorralia.colorfil.util.json.JsonUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

public class AdsCoinActivity extends BaseActivity {

    @BindView(R.id.tv_coin)
    TextView mTVcoin;

    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;

    @BindView(R.id.tv_coin_content)
    TextView mTVcoinContent;

    @BindView(R.id.btn_ad_free)
    RelativeLayout mRLad;

    @BindView(R.id.btn_use)
    LinearLayout mLLuse;

    @BindView(R.id.iv_image)
    ImageView mIVimage;

    @BindView(R.id.tv_use_coin)
    TextView mTVcoinPrice;

    @BindView(R.id.tv_use)
    TextView mTVuse;

    @BindView(R.id.btn_ad_offer_nas)
    RelativeLayout mRLoffer;

    @BindView(R.id.tv_ad)
    TextView mTVad;

    /**
     * Set in onResume and cleared in onPause; onAdClick checks it so the no-network dialog is
     * shown only while the screen is in the foreground.
     */
    private boolean resumed = false;
    /**
     * Becomes true one second after setupContent; until then close taps and back presses are
     * ignored entirely.
     */
    private boolean inputReady = false;
    /**
     * Blocks repeat use taps while a CoinMinusRequest is running.
     */
    private boolean coinUseInProgress = false;

    /**
     * Taken from the ITEM extra. setupContent decides what to display from whether this is
     * non-null, while onCoinUse and finishWithReward decide from contentType.
     */
    private PaintingItem paintingItem;
    /**
     * Kept so onDestroy can dismiss a daily bonus dialog that is still open.
     */
    private DailyBonusDialog bonusDialog;
    /**
     * Holds only the most recent loading dialog, because showLoadingDialog replaces the reference
     * on every call.
     */
    private SpotsDialog loadingDialog;

    /**
     * Copied into the painting's adState in saveItemAndFinish only when it is positive; otherwise
     * 0 is stored.
     */
    private int adState = 0;
    /**
     * -1 means no palette was passed; a value of 0 or more enables the palette use button and is
     * returned under PALLETE_TYPE.
     */
    private int paletteType = -1;
    /**
     * One of TYPE_MAIN, TYPE_PICTURE or TYPE_PALLETE, or 0 when the extra is absent, which makes
     * setupContent finish the activity.
     */
    private int contentType = 0;
    /**
     * Together with pendingCoinChange >= 0, this decides whether the result intent carries
     * "adCoinChange".
     */
    private boolean coinChanged;
    /**
     * Matched in onRequestPermissionsResult to recognise answers to the request made in
     * checkPermissions.
     */
    private final int permissionRequestCode = 1000;

    /**
     * Intent extra keys; PALLETE_TYPE, ITEM and ID are also used as keys in the result intent.
     */
    public static final String ITEM = "item";
    public static final String ID = "id";
    public static final String ADSTATE = "adState";
    public static final String PALLETE_TYPE = "palleteType";
    public static final String TYPE = "type";

    public static final int TYPE_MAIN = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_PALLETE = 3;
    /**
     * Latest balance reported by the server, or -1 until a response sets it through
     * animateCoinCount or the daily bonus path.
     */
    private int pendingCoinChange=-1;

    /**
     * Passed through unchanged and returned under ID when a painting is unlocked.
     */
    private String itemId;
    /**
     * Written on the price fetch thread and read on the UI thread; priceType[1] is the picture
     * price and priceType[2] the palette price.
     */
    private PriceInfo priceConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before setupContent, because setupContent and the fetch
        // callbacks write to the bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        // A failure to report the screen to analytics is printed and does not stop the screen from
        // opening.
        try {
            ((App) getApplication()).sendScreen("AdsCoinActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ButterKnife.bind(this);
        readIntentExtras(getIntent());
        setupContent();
        // The price and balance fetches run on separate threads with no ordering between them;
        // either one may finish first.
        fetchCoinPrices();//fetch coin config
        fetchUserCoins();//fetch user coin
        showOfferIfKorean();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers to this screen's own request are handled here; any other request code goes
        // to the superclass.
        if (requestCode == permissionRequestCode) {
            boolean allPermssionOK = true;
            // An empty grantResults array leaves the flag true, so checkPermissions runs again and
            // asks for whatever is still missing.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    allPermssionOK = false;
                    break;
                }
            }
            if (allPermssionOK) {// NAS 광고 표시
                // Calling checkPermissions again rather than opening the wall directly re-checks
                // the actual grants, so the wall opens only when nothing is denied.
                checkPermissions();
            } else {
                // If any permission is denied, a dialog explains why the offer wall needs it and
                // offers to open this app's system settings page.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog dialog = new AlertDialog.Builder(AdsCoinActivity.this, R.style.MyAlertDialogStyle)
                                .setMessage(App.getContext().getString(R.string.permission_info_nas))
                                .setPositiveButton(App.getContext().getString(R.string.activity_settings_title),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // ACTION_APPLICATION_DETAILS_SETTINGS needs a
                                                // "package:" URI naming the app so that it opens
                                                // this app's details page.
                                                intent.setData(Uri.parse("package:" + App.getContext().getPackageName()));
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(App.getContext().getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                .create();
                        // show can throw BadTokenException when the activity window is already
                        // gone; the exception is printed and the dialog is dropped.
                        try {
                            dialog.show();
                        } catch (WindowManager.BadTokenException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("NewApi")
    private void checkPermissions() {
        // Before API 23, permissions are granted at install time, so the offer wall opens without
        // any runtime check.
        if (Build.VERSION.SDK_INT < 23) {
            initNasWall();
            openNasWall();
            return;
        }

        // Only the permissions that are currently denied go into the request, so a partly granted
        // state asks only for what is missing.
        int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int accountsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS);
        List<String> permissionList = new ArrayList<>();
        if (readPermission == PackageManager.PERMISSION_DENIED) permissionList.add(Manifest.permission.READ_PHONE_STATE);
        if (accountsPermission == PackageManager.PERMISSION_DENIED) permissionList.add(Manifest.permission.GET_ACCOUNTS);
        String[] reqPermissions = new String[permissionList.size()];

        // Copies the list into the array form that ActivityCompat.requestPermissions takes.
        for (int i=0; i<reqPermissions.length; i++) {
            reqPermissions[i] = permissionList.get(i);
        }

        // With nothing missing the wall opens at once; otherwise the result arrives in
        // onRequestPermissionsResult under permissionRequestCode.
        if (reqPermissions.length == 0) {// NAS 광고 표시
            initNasWall();
            openNasWall();
        } else {
            ActivityCompat.requestPermissions(this, reqPermissions, permissionRequestCode);
        }
    }

    private void showOfferIfKorean() {
        // Compares the default locale's display language name with a fixed string. On any other
        // locale the offer button keeps the visibility set in the layout.
        if ("한국어".equals(Locale.getDefault().getDisplayLanguage())) {
            mRLoffer.setVisibility(View.VISIBLE);
        }
    }

    private void initNasWall() {
        // Runs before every open, from both the permission path and the pre-23 path.
        NASWall.init(this, LocaleUtil.getIsDebug());
    }

    private void readIntentExtras(Intent intent) {
        if (intent != null) {
            // Defaults when an extra is absent: type 0, no item, null id, adState 0, paletteType
            // -1.
            contentType = intent.getIntExtra(TYPE, 0);
            paintingItem = (PaintingItem) intent.getSerializableExtra(ITEM);
            itemId = intent.getStringExtra(ID);
            adState = intent.getIntExtra(ADSTATE, 0);
            paletteType = intent.getIntExtra(PALLETE_TYPE, -1);
        }
    }

    /**
     * Picks what the screen offers. A painting item shows its image and the picture use button.
     * TYPE_MAIN or TYPE_PALLETE with paletteType >= 0 shows the palette use button. TYPE_MAIN
     * without a palette hides the use button. Anything else finishes. Example: TYPE_PALLETE with
     * paletteType 3 shows the palette button, while TYPE_PALLETE with -1 or TYPE_PICTURE without
     * an item finishes at once.
     */
    private void setupContent() {


        if (paintingItem != null) {
            String imageUrl = null;
            File image = null;
            if (paintingItem.thumbUrl != null && paintingItem.thumbUrl.contains("http")) {
                imageUrl = paintingItem.thumbUrl;
                if (paintingItem.thumbUrl.contains("https:")){
                    imageUrl = paintingItem.thumbUrl.replace("https:","http:");
                }
            } else if (paintingItem.thumb != null && paintingItem.thumb.exists()) {
                image = paintingItem.thumb;
            } else {
                image = paintingItem.img;
            }
            // Exactly one of imageUrl and image is chosen above, and both load paths cache with
            // DiskCacheStrategy.ALL.
            if (imageUrl == null){
                GlideUtils.with(this)
                        .load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            }else{
                GlideUtils.with(this)
                        .load(imageUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(mIVimage);
            }

            mLLuse.setVisibility(View.VISIBLE);
            mTVuse.setText(App.getContext().getString(R.string.activity_coin_use_image));
            // The rewarded video listener is registered only in branches that keep the activity
            // open.
            loadRewardedAd();
        } else {
            if (contentType == TYPE_MAIN || contentType == TYPE_PALLETE) {
                if (paletteType >= 0) {
                    mLLuse.setVisibility(View.VISIBLE);
                    mTVuse.setText(App.getContext().getString(R.string.activity_coin_use_palette));
                    loadRewardedAd();
                } else if (contentType == TYPE_MAIN) {
                    mLLuse.setVisibility(View.GONE);
                    loadRewardedAd();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        // The Handler is created on the main thread during onCreate, so inputReady is set on the
        // UI thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputReady = true;
            }
        }, 1000);
    }

    /**
     * Ends with RESULT_CANCELED but still reports the latest server balance when one arrived, so
     * the caller can refresh its coin display.
     */
    @OnClick(R.id.btn_close)
    void close() {
        if (inputReady) {
            ((App) getApplication()).sendEvent("코인페이지", "취소버튼", null, null);
            Intent intent = new Intent();
            if (coinChanged && pendingCoinChange>=0) intent.putExtra("adCoinChange", pendingCoinChange);
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Back presses within the first second are swallowed because super.onBackPressed is not
     * called.
     */
    @Override
    public void onBackPressed() {
        if (inputReady) {
            ((App) getApplication()).sendEvent("코인페이지", "back", null, null);
            Intent intent = new Intent();
            if (coinChanged && pendingCoinChange>=0) intent.putExtra("adCoinChange", pendingCoinChange);
            setResult(Activity.RESULT_CANCELED, intent);
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The loading and bonus dialogs belong to this window and are dismissed before it is
        // destroyed.
        dismissLoadingDialog();
        if (bonusDialog != null && bonusDialog.isShowing()) {
            bonusDialog.dismiss();
            bonusDialog = null;
        }
        // RewardedVideoManager is a shared singleton; clearing its listener and activity stops it
        // from calling into or holding this destroyed activity.
        RewardedVideoManager.getInstance().setOnAdsListener(null);
        RewardedVideoManager.getInstance().setActivity(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Forwards the lifecycle to the shared rewarded video manager.
        RewardedVideoManager.getInstance().resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        RewardedVideoManager.getInstance().pause();
    }

    private void dismissLoadingDialog() {
        // Dismisses only the dialog from the latest showLoadingDialog call.
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    // ad click
    @OnClick(R.id.btn_ad_free)
    void onAdClick() {
        try {

            // Logs an analytics event for the current content type; TYPE_PALLETE is logged only
            // when a palette index is present, and that index is sent as the event value.
            if (contentType == TYPE_PALLETE && paletteType >= 0) {
                ((App) getApplication()).sendEvent("코인페이지", "충전하기", "팔레트", (long) paletteType);
            } else if (contentType == TYPE_PICTURE) {
                ((App) getApplication()).sendEvent("코인페이지", "충전하기", "그림", null);
            } else if (contentType == TYPE_MAIN) {
                ((App) getApplication()).sendEvent("코인페이지", "충전하기", "메인", null);
            }

            // Without a network the ad is not shown; an OK dialog appears instead, and only while
            // resumed.
            if (!NetworkUtils.checkNetwork(AdsCoinActivity.this)) {
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                        .setMessage(App.getContext().getString(R.string.need_network))
                        .setPositiveButton(App.getContext().getString(R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                        .create();
                try {
                    if (resumed) dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
                return;
            }
            // Any exception from the ad SDK or the checks above is printed and, if Fabric is set
            // up, sent to Crashlytics.
            RewardedVideoManager.getInstance().showAds();
        } catch (Exception  e) {
            e.printStackTrace();
            if (Fabric.isInitialized())Crashlytics.logException(e);
        }
    }

    // coin use
    @OnClick(R.id.btn_use)
    void onCoinUse() {
        // The length of the balance text; zero means no balance has been loaded yet, so the tap
        // does nothing.
        int value = mTVcoin.getText().toString().trim().length();

        if (value < 1) return;

        // A coin use request is already in flight, so repeat taps are dropped.
        if (coinUseInProgress) return;
        if (contentType == TYPE_PICTURE) {
            // In picture mode a tap without an item does nothing and logs no event.
            if (paintingItem == null) {
                return;
            } else {
                ((App) getApplication()).sendEvent("코인페이지", "코인사용하기", "그림사용하기", null);
            }
        }else if (contentType == TYPE_PALLETE) {
            ((App) getApplication()).sendEvent("코인페이지", "코인사용하기", "팔레트사용하기", (long)paletteType);
        }

        // The fetch runs on another thread, so this tap uses whatever priceConfig holds when it is
        // read below, and 10 if it is still null.
        if (priceConfig == null) fetchCoinPrices();

        try {
            // trim removes the leading spaces added by formatCoinText. The text "99999+" cannot be
            // parsed, so at that balance the tap ends in the empty catch and nothing happens.
            int coinValue = Integer.valueOf(mTVcoin.getText().toString().trim());
            int needCoin = 10;
            if (priceConfig != null) {
                // Example: with priceType {a, 15, 30}, a picture or main use needs 15 coins and a
                // palette use needs 30.
                needCoin = priceConfig.priceType[1];
                if (contentType == TYPE_PALLETE) needCoin = priceConfig.priceType[2];
            }
            // Type 1 is sent for picture and main uses and type 2 for palette uses;
            // CoinMinusRequest receives it.
            int type = 1;
            if (contentType == TYPE_PALLETE) type = 2;
            // Example: a balance of 12 against a price of 15 opens the need-coin dialog instead of
            // spending.
            if (coinValue > 0 && coinValue >= needCoin) {
                useCoins(type);
            } else {
                showNeedCoinDialog();
            }
        } catch (NumberFormatException e) {
        }
    }

    @OnClick(R.id.btn_ad_offer_nas)
    void onOfferNas() {
        // The offer wall opens only after checkPermissions confirms or obtains the phone state and
        // accounts permissions.
        checkPermissions();
    }

    private void openNasWall() {
        String uuid = AppPreferences.getInstance().getUUID();
        // The wall may have credited coins, so closing it shows a loading dialog and reloads the
        // balance; fetchUserCoins dismisses the dialog when it finishes.
        NASWall.setOnCloseListener(new NASWall.OnCloseListener(){
            @Override
            public void OnClose(){
                showLoadingDialog();
                fetchUserCoins();
            }
        });
        NASWall.open(AdsCoinActivity.this, uuid);
    }

    /**
     * True by default and reset to true by every setAdLoading call; the completion callbacks set
     * it false, and onVideoClosed reads it to decide whether a reward is claimed.
     */
    private boolean adNotCompleted = true;

    // regist ad client
    private void loadRewardedAd() {
        // The ad button starts disabled with a spinner until the manager reports availability
        // through onAvailable.
        setAdLoading(false);
            final RewardedVideoManager rewardedVideoManager = RewardedVideoManager.getInstance();
            // The listener and activity set here are the ones onDestroy clears again.
            rewardedVideoManager.setActivity(this);
            rewardedVideoManager.setOnAdsListener(new RewardedVideoManager.RewardedAdListener() {
                @Override
                public void onCompleteAds() {
                    adNotCompleted = false;
                }

                @Override
                public void onCompleteAds(int cashed_coins) {
                    adNotCompleted = false;
                }

                @Override
                public void onAvailable(boolean availablility) {
                    setAdLoading(true);
                }

                // After a 500 ms delay, a completed video shows the loading dialog and claims the
                // reward through fetchAdCoins. In both branches the button goes back to loading
                // and availability is checked again for the next video.
                @Override
                public void onVideoClosed() {
                    if (!adNotCompleted){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //네트워크 loading 다이얼로그 시작
                                showLoadingDialog();
                                fetchAdCoins();
                                // setAdLoading also resets adNotCompleted to true, so the next
                                // video starts uncompleted.
                                setAdLoading(false);
                                rewardedVideoManager.checkAdVailable();

                            }
                        },500);
                    } else {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setAdLoading(false);
                                rewardedVideoManager.checkAdVailable();
                            }
                        },500);
                    }
                }

                @Override
                public void onFailed() {}
            });
            rewardedVideoManager.checkAdVailable();
    }

    private void setAdLoading(boolean enable) {
        // true shows the label, hides the spinner and makes the button clickable; false does the
        // reverse.
        mTVad.setVisibility(enable ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(enable ? View.GONE : View.VISIBLE);
        mRLad.setClickable(enable);
        adNotCompleted = true; //초기값이 true
    }

    private void fetchAdCoins() {
        // Claims the ad reward with request type 0 through CoinPlusRequest.
        fetchAdReward(0);
    }

    /**
     * Called from the price fetch thread, so the view updates are posted to the UI thread; nothing
     * changes while priceType is null or empty.
     */
    private void updateCoinContent() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (priceConfig != null && priceConfig.priceType.length > 0) {
                    if (contentType == TYPE_MAIN) {
                        // Main mode shows a fixed rewards text and leaves the price label
                        // untouched.
                        mTVcoinContent.setText(R.string.activity_coin_content_rewards);
                    } else if(contentType == TYPE_PICTURE){
                        String content = App.getContext().getString(R.string.activity_coin_content);
                        // Picture mode puts priceType[1] into both the description and the price
                        // label, and palette mode below uses priceType[2].
                        int coin = priceConfig.priceType[1];
                        mTVcoinContent.setText(replacePlaceholder(content, "?", coin));
                        mTVcoinPrice.setText(String.valueOf(coin));
                    } else if(contentType == TYPE_PALLETE){
                        String content = App.getContext().getString(R.string.activity_coin_content);
                        int coin = priceConfig.priceType[2];
                        mTVcoinContent.setText(replacePlaceholder(content, "?", coin));
                        mTVcoinPrice.setText(String.valueOf(coin));
                    }
                }
            }
        });
    }

    /**
     * Replaces every occurrence of holder; for example "Use ? coins" with 15 gives "Use 15 coins".
     * Null, empty or placeholder-free text is returned unchanged.
     */
    private String replacePlaceholder(String sourceText, String holder, int value) {
        if (sourceText != null && sourceText.length() > 0 && sourceText.indexOf(holder) > -1) {
            return sourceText.replace(holder, String.valueOf(value));
        }
        return sourceText;
    }

    private void showLoadingDialog() {
        // A new dialog is created on each call, and an earlier one is no longer reachable through
        // loadingDialog.
        loadingDialog = new SpotsDialog(this, R.style.spotsDialogUpdating);
        try {
            // Show failures, such as a window that is already gone, are printed and the screen
            // continues without the dialog.
            loadingDialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // coin 업데이트
    private void fetchUserCoins() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserInfoRequest bonusRequest = new UserInfoRequest();
                    try {
                        Response response = bonusRequest.run();
                        // The body is read before the success check. A failed request, invalid
                        // JSON or an exception shows nothing, but the finally block still
                        // dismisses the loading dialog.
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BonusInfo bonusInfo = gson.fromJson(json, BonusInfo.class);
                            if (bonusInfo.code == 100) {
                                bonusInfo.convertDailyBonus();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Empty text means this is the first balance load, so
                                        // nothing is animated and coinChanged stays false.
                                        if (mTVcoin.getText().toString().trim().length() > 0) {
                                            coinChanged=true;
                                            animateCoinCount(bonusInfo.user.coin);
                                        } else {
                                            mTVcoin.setText(formatCoinText(bonusInfo.user.coin));
                                        }

                                        // A daily bonus list in the response records the balance
                                        // for the result and opens the bonus dialog over this
                                        // screen.
                                        if (bonusInfo.dailyBonusArrayList != null) {
                                            coinChanged=true;
                                            pendingCoinChange = bonusInfo.user.coin;
                                            showDailyBonusDialog(bonusInfo.dailyBonusArrayList);
                                        }

                                    }
                                });
                            } else {
                                // Any other server code is shown to the user, appended to the
                                // error text.
                                final String message = App.getContext().getString(R.string.activity_coin_error) + "\ncode : " + bonusInfo.code;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(message);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Runs on every path, including exceptions, so a loading dialog from the
                        // offer wall or an ad close always goes away.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    private void showDailyBonusDialog(ArrayList<DailyRecord> bonusArray) {
        // The reference is kept so onDestroy can dismiss the dialog.
        bonusDialog = new DailyBonusDialog(this, this, bonusArray);
        bonusDialog.show();
    }

    /**
     * Right-aligns the balance with leading spaces, and onCoinUse and animateCoinCount trim them
     * before parsing. Examples: 7 gives four spaces then "7", 123 gives two spaces, 1234 gives
     * one, 12345 is unchanged, and 100000 gives "99999+".
     */
    private String formatCoinText(int coin) {
        String display = String.valueOf(coin);
        if (coin > 99999) {
            display = "99999+";
        } else if (display.length() < 0 && display.length() <= 1) {
            display = "     " + display;
        } else if (display.length() <= 2) {
            display = "    " + display;
        } else if (display.length() <= 3) {
            display = "  " + display;
        } else if (display.length() <= 4) {
            display = " " + display;
        }
        return display;
    }

    private void animateCoinCount(final int target) {
        // Recorded before the animation starts, so a result built right after this call, as in
        // finishWithReward, already carries the new balance.
        pendingCoinChange = target;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int current = 0;
                try {
                    // Animates from the number currently shown; text that cannot be parsed, such
                    // as "99999+", makes it start from 0.
                    current = Integer.valueOf(mTVcoin.getText().toString().trim());
                    animateTextView(current, target, mTVcoin, 500);
                } catch (NumberFormatException e) {
                    animateTextView(0, target, mTVcoin, 500);
                }

            }
        });
    }

    /**
     * The price-type response is parsed as PriceInfo. If it fails, priceConfig stays null and
     * the use price falls back to 10.
     */
    private void fetchCoinPrices() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CoinPriceTypeRequest priceTypeRequest = new CoinPriceTypeRequest();
                    try {
                        Response response = priceTypeRequest.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            // Assigned on the worker thread. updateCoinContent then posts the
                            // label updates to the UI thread.
                            priceConfig = gson.fromJson(json, PriceInfo.class);
                            updateCoinContent();
                        }
                    } catch (Exception e) {
                        // Any failure leaves priceConfig as it was, and the use price falls back
                        // to 10 while it is null.
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    /**
     * Credits coins through CoinPlusRequest with the given type. On code 100 it animates to the
     * new balance and marks it changed, and the screen stays open for more ads.
     */
    private void fetchAdReward(final int which) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    CoinPlusRequest coinRequest = new CoinPlusRequest(which);
                    try {
                        Response response = coinRequest.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BonusInfo bonusInfo = gson.fromJson(json, BonusInfo.class);
                            if (bonusInfo.code == 100) {
                                coinChanged=true;
                                animateCoinCount(bonusInfo.user.coin);
                            } else {
                                final String message = App.getContext().getString(R.string.activity_coin_error) + "\ncode : " + bonusInfo.code;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(message);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Dismisses the loading dialog that onVideoClosed opened, on success,
                        // error and exception alike.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    private void useCoins(final int which) {
        // Cleared again on a failed response, an error code or an exception. On success it stays
        // set while the activity finishes.
        coinUseInProgress = true;
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // which is 1 for picture and main uses and 2 for palette uses, as chosen in
                    // onCoinUse.
                    CoinMinusRequest useCoinRequest = new CoinMinusRequest(which);
                    try {
                        Response response = useCoinRequest.run();
                        String json = response.body().string();
                        if (response.isSuccessful() && JsonUtils.isJSONValid(json)) {
                            Gson gson = new Gson();
                            final BonusInfo bonusInfo = gson.fromJson(json, BonusInfo.class);
                            if (bonusInfo.code == 100) {
                                coinChanged=true;
                                animateCoinCount(bonusInfo.user.coin);
                                // Called on the worker thread. The palette branch calls setResult
                                // and finish from here, and the picture branch starts another
                                // thread.
                                finishWithReward();
                            } else {
                                final String message = App.getContext().getString(R.string.activity_coin_error) + "\ncode : " + bonusInfo.code;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showErrorDialog(message);
                                    }
                                });
                                coinUseInProgress = false;
                            }
                        } else {
                            coinUseInProgress = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        coinUseInProgress = false;
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
            coinUseInProgress = false;
        }
    }

    /**
     * Picture mode saves the unlocked painting before finishing. Palette mode returns RESULT_OK
     * with the palette index and the new balance. Other types take no action here.
     */
    private void finishWithReward() {
        if (contentType == TYPE_PICTURE) {
            if (paintingItem != null) {
                saveItemAndFinish(paintingItem);
            }
        } else if (contentType == TYPE_PALLETE) {
            Intent intent = new Intent();
            intent.putExtra(PALLETE_TYPE, paletteType);
            if (coinChanged && pendingCoinChange>=0) intent.putExtra("adCoinChange", pendingCoinChange);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    private void showErrorDialog(String message) {
        // Called on the UI thread from the fetch and use paths; the message already includes the
        // server code.
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(message)
                .setPositiveButton(App.getContext().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create()
                .show();
    }

    private void showNeedCoinDialog() {
        new AlertDialog.Builder(this, R.style.MyAlertDialogStyle)
                .setMessage(App.getContext().getString(R.string.activity_coin_need_coin))
                .setPositiveButton(App.getContext().getString(R.string.activity_coin_charge),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Triggers the ad button's click listener, so choosing to charge
                                // goes straight into onAdClick and its network check.
                                if (mRLad != null) mRLad.callOnClick();
                            }
                        })
                .create()
                .show();
    }

    private void saveItemAndFinish(final PaintingItem item) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The unlock is stamped with network time. If that time is not positive, nothing
                // is saved, no result is set and the activity stays open.
                long adFreeTime = NetworkUtils.getCurrentNetworkTime();
                if (adFreeTime > 0) {
                    item.adTime = adFreeTime;
                    // Negative and zero adState values are both stored as 0.
                    if (adState > 0){
                        item.adState = adState;
                    }else{
                        item.adState = 0;
                    }
                    // The item is persisted before the result is set, so the caller receives the
                    // item in its saved state.
                    item.saveWithoutVersionCheck();
                    if ("sandbox".equalsIgnoreCase("colorfil")) {
                        new AdTimeAlarm(AdsCoinActivity.this).regist(paintingItem.id);
                    }

                    Intent intent = new Intent();
                    // paintingItem is the same object passed in as item, so the returned extra
                    // carries the adTime and adState set above.
                    intent.putExtra(ITEM, paintingItem);
                    intent.putExtra(ID, itemId);
                    if (coinChanged && pendingCoinChange>=0) intent.putExtra("adCoinChange", pendingCoinChange);
                    setResult(Activity.RESULT_OK, intent);

                    if (adState==1 && "colorfil".equalsIgnoreCase("colorfil")){
                        App.setLocalPushForAdFree();
                    }

                    finish();
                }
            }
        }).start();
    }

    public void animateTextView(int initialValue, int finalValue, final TextView textview, long time) {

        // Counts from initialValue to finalValue over time milliseconds, writing each frame
        // through formatCoinText. For example, 10 to 25 over 500 ms ends showing "    25".
        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                textview.setText(formatCoinText(value));
            }
        });
        // The lifecycle listener methods are all empty; the animation has no end-of-run action.
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();

    }

}
