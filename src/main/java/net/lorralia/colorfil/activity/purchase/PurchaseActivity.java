/*
 * Runs the subscription screen. It reads the painting and its id from the launching intent and
 * creates the billing processor on a background thread. Once billing is ready, it fills three
 * radio buttons with weekly, monthly and yearly prices, and tapping OK starts the chosen
 * subscription. A completed purchase sets RESULT_OK with a PURCHASE flag and finishes; closing or
 * going back returns RESULT_CANCELED with the painting, its id and the FIRST flag. The billing
 * field is set on a worker thread and then read by the UI handlers, the result callbacks and
 * onDestroy. Users without a subscription get a banner ad in the header in place of the purchase
 * image.
 */
package net.lorralia.colorfil.activity.purchase;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.BaseActivity;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.DisplayUtils;
import net.lorralia.colorfil.util.DynamicHeightImageView;
import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.banner.RemoteCountManager;
import net.lorralia.colorfil.util.device.SoftKeyUtils;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class PurchaseActivity extends BaseActivity {

    /**
     * Extra keys used both to read the launching intent and to fill the result intents sent back
     * to the caller.
     */
    public static final String ITEM = "item";
    public static final String ID = "id";
    public static final String FIRST = "first";
    public static final String STARTPOINT = "startPoint";
    public static final String PURCHASE = "purchase";
    public static final String PAID_CONTENT = "paid_text";
    @BindView(R.id.iv_purchase)
    ImageView mIVmainPurchase;
    @BindView(R.id.radioButton1)
    RadioButton radioButton1;
    @BindView(R.id.radioButton2)
    RadioButton radioButton2;
    @BindView(R.id.radioButton3)
    RadioButton radioButton3;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.progressBar)
    ProgressBar mProgressBar;
    @BindView(R.id.ll_price)
    LinearLayout mLLprice;
    @BindView(R.id.tv_content)
    TextView mTVcontent;
    @BindView(R.id.tv_sale_month)
    TextView mTVsaleMonth;
    @BindView(R.id.tv_sale_year)
    TextView mTVsaleYear;
    @BindView(R.id.iv_image)
    DynamicHeightImageView mIVimage;
    /**
     * Assigned on a worker thread in initBilling, so it can still be null shortly after onCreate;
     * onDestroy releases it only if it was created.
     */
    private BillingProcessor billing;
    private PaintingItem paintingItem;
    private String paintingId;
    /**
     * Read from preferences in onCreate and returned as FIRST in every canceled result.
     */
    private boolean visiblePurchase;
    private String analyticsSource;
    private boolean paidText;
    /**
     * Product ids passed to the billing library; the price lookup and onOk use the weekly, monthly
     * and yearly ids.
     */
    public static final String productIdWeekly = "colorfil_weekly";
    public static final String productIdMontly = "colorfil_monthly";
    public static final String productIdHalfMontly = "colorfil_monthly_sale";
    public static final String productIdYearly = "colorfil_yearly";
    private AdView adView;
    private LinearLayout adLine;
    public static final String productIdWeeklyHigh = "colorfil_weekly_no1";
    public static final String productIdMontlyHigh = "colorfil_monthly_no1";
    public static final String productIdYearlyHigh = "colorfil_yearly_no1";
    public static final String productIdGetPrice1000 = "colorfily1000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_new);

        Intent intent = getIntent();
        // Missing extras leave paintingItem, paintingId and analyticsSource null and paidText
        // false, and these values are echoed back unchanged in the result intents.
        if (intent != null) {
            paintingItem = (PaintingItem) intent.getSerializableExtra(ITEM);
            paintingId = intent.getStringExtra(ID);
            analyticsSource = intent.getStringExtra(STARTPOINT);
            paidText = intent.getBooleanExtra(PAID_CONTENT,false);
        }
        // A failure in screen tracking is only logged, so it cannot stop the activity from
        // opening.
        try {
            ((App) getApplication()).sendScreen("PurchaseActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binding has to come before any use of the annotated views, including initBilling, which
        // toggles the progress bar and price area.
        ButterKnife.bind(this);
        // If the billing service is unavailable, the dialog sends the user back, but the setup
        // below still runs while the dialog is showing.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            new AlertDialog.Builder(PurchaseActivity.this, R.style.MyAlertDialogStyle)
                    .setMessage("Unable to use Google Play Service")
                    .setPositiveButton(App.getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            onBackPressed();
                        }
                    })
                    .create().show();
        }
        initBilling();
        adjustImageLayout();
        // Called only to create the shared instance; the returned value is not used.
        RemoteCountManager.getInstance();
        visiblePurchase = AppPreferences.getInstance().getIsVisiblePurchase();
        AppPreferences.getInstance().setVisiblePurchaseCount();

        // Weekly is preselected, so onOk finds a checked button from the start.
        radioButton1.setChecked(true);

        setupAds();
        showPaidInfo();

    }

    /**
     * The body text is replaced only when the caller passed PAID_CONTENT as true; otherwise the
     * layout's text stays.
     */
    private void  showPaidInfo() {
        if ( paidText ) {
            mTVcontent.setText(R.string.activity_purchase_info_all_paid);
        }
    }

    @OnClick(R.id.btn_close)
    void close() {
        // Builds the same canceled result as onBackPressed, carrying the painting, its id and
        // visiblePurchase.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ITEM, paintingItem);
        returnIntent.putExtra(ID, paintingId);
        returnIntent.putExtra(FIRST, visiblePurchase);
        setResult(RESULT_CANCELED, returnIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing library gets the first chance at purchase-flow results, and only results it
        // does not handle reach the base class.
        if (!billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // billing is created on a worker thread and may not exist yet if the activity closes
        // early.
        if (billing != null) {
            billing.release();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(ITEM, paintingItem);
        returnIntent.putExtra(ID, paintingId);
        returnIntent.putExtra(FIRST, visiblePurchase);
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }
    private void adjustImageLayout() {
        // Flashes the preselected weekly option for 2000 ms.
        YoYo.with(Techniques.Flash).duration(2000).playOn(radioButton1);

        // On devices with on-screen keys, the image width becomes five sevenths of the display
        // width using integer division (for example, 1080 px gives 5400 / 7 = 771 px). Its layout
        // height is kept, and the view's height ratio is set to 0.5675.
        if ( SoftKeyUtils.ishasSoftKey() ) {
            mIVimage.measure(0, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mIVimage.getLayoutParams();
            int wid =  DisplayUtils.getDisplayWidth();
            int hei = layoutParams.height;
            wid = 5 * wid / 7;
            layoutParams.width = wid;
            layoutParams.height = hei;
            mIVimage.setHeightRatio(0.5675);
            mIVimage.setLayoutParams(layoutParams);
        }

    }


    private void initBilling() {
        // The price area stays hidden behind the progress bar until billing reports either
        // initialized or an error.
        mProgressBar.setVisibility(View.VISIBLE);
        mLLprice.setVisibility(View.INVISIBLE);


        // The BillingProcessor is constructed off the UI thread, and its handler callbacks drive
        // the rest of the purchase flow.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                billing = new BillingProcessor(PurchaseActivity.this, App.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
                    @Override
                    public void onProductPurchased(final String productId, final TransactionDetails details) {
                        // The listing lookups and result handling run on a new thread rather than
                        // inside the callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A product with no subscription listing is handled as a one-time
                                // purchase; any product that has one is handled as a subscription.
                                if (billing.getSubscriptionListingDetails(productId) == null) {
                                    //구매 성공
                                    if (billing.getPurchaseListingDetails(productId) != null && details != null && billing.isValidTransactionDetails(details)) {
                                        PurchaseData summary = details.purchaseInfo.parseResponseData();
                                        // If the parsed state is not a successful purchase, the
                                        // activity still finishes, but without setting RESULT_OK.
                                        if (summary != null && summary.purchaseState == PurchaseState.PurchasedSuccessfully) {
                                            Intent returnIntent = new Intent();
                                            // PURCHASE true marks a one-time purchase, while the
                                            // subscription branch returns false.
                                            returnIntent.putExtra(PURCHASE, true);
                                            setResult(RESULT_OK, returnIntent);
                                            ((App) getApplication()).sendEvent("Purchase", "결제완료", analyticsSource, null);
                                        }
                                        finish();
                                    }
                                } else {
                                    //구독 시작
                                    App.checkSubscription();
                                    // Subscription status is refreshed first. The activity then
                                    // finishes whether or not the transaction validates, and
                                    // RESULT_OK is set only for a verified successful purchase.
                                    if (details != null && billing.isValidTransactionDetails(details)) {
                                        PurchaseData summary = details.purchaseInfo.parseResponseData();
                                        if (summary != null && summary.purchaseState == PurchaseState.PurchasedSuccessfully) {
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra(PURCHASE, false);
                                            setResult(RESULT_OK, returnIntent);
                                            ((App) getApplication()).sendEvent("Purchase", "구독완료", analyticsSource, null);

                                        }
                                    }
                                    finish();
                                }
                            }
                        }).start();

                    }

                    @Override
                    public void onPurchaseHistoryRestored() {

                    }

                    @Override
                    public void onBillingError(int errorCode, Throwable error) {
                        // On any billing error, the spinner is hidden and the price area shown, so
                        // the buttons keep the text they had before any prices were filled in.
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mLLprice.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onBillingInitialized() {
                        // The null check skips the price lookup if this callback fires before the
                        // constructor's result has been stored in billing.
                        if (billing != null) {
                            mProgressBar.setVisibility(View.INVISIBLE);
                            mLLprice.setVisibility(View.VISIBLE);

                            Thread thread2 = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Prices are fetched on another thread, and the button text is
                                    // then applied on the UI thread through runOnUiThread.
                                    final SkuDetails weeklyDetails = billing.getSubscriptionListingDetails(productIdWeekly);
                                    final SkuDetails monthlyDetails = billing.getSubscriptionListingDetails(productIdMontly);
                                    final SkuDetails yearlyDetails = billing.getSubscriptionListingDetails(productIdYearly);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A missing listing leaves that button unchanged;
                                            // otherwise its text is the store's price text, a
                                            // space and the short period label.
                                            if (weeklyDetails != null && radioButton1 != null) {

                                                String temp = weeklyDetails.priceText + " " + App.getContext().getResources().getString(R.string.activity_purchase_1week_short);
                                                radioButton1.setText(temp);
                                            }
                                            if (monthlyDetails != null && radioButton2 != null) {
                                                String temp = monthlyDetails.priceText + " " + App.getContext().getResources().getString(R.string.activity_purchase_1month_short);
                                                radioButton2.setText(temp);
                                            }
                                            if (yearlyDetails != null && radioButton3 != null) {
                                                String temp = yearlyDetails.priceText + " " + App.getContext().getResources().getString(R.string.activity_purchase_1year_short);
                                                radioButton3.setText(temp);
                                            }

                                        }
                                    });

                                }
                            });
                            thread2.start();

                        }

                    }
                });
            }
        });
        thread.start();

    }

    @OnClick(R.id.ll_ok)
    void onOk() {
        // If any id other than the three buttons is checked, no subscription starts.
        int id = radioGroup.getCheckedRadioButtonId();
        if (id == R.id.radioButton1) {
            billing.subscribe(this, productIdWeekly);
        } else if (id == R.id.radioButton2) {
            billing.subscribe(this, productIdMontly);
        } else if (id == R.id.radioButton3) {
            billing.subscribe(this, productIdYearly);
        }
    }

    private void setupAds() {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_banner);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.ll_adview);
        adLine = (LinearLayout) findViewById(R.id.ll_ad_line);
        adLine.setVisibility(View.INVISIBLE);

        // Subscribers get a zero-height header. Everyone else gets a header as tall as a smart
        // banner plus the admob_banner_line_height dimension, with the purchase image hidden.
        if (App.hasSubscription) {
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = 0;
            headerLayout.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.height = AdSize.SMART_BANNER.getHeightInPixels(this) + App.getContext().getResources().getDimensionPixelSize(R.dimen.admob_banner_line_height);
            headerLayout.setLayoutParams(params);
            mIVmainPurchase.setVisibility(View.GONE);
            // adView is passed in as it stands; when it is null, loadBannerAd creates a new
            // banner.
            loadBannerAd(adView, mIVmainPurchase, contentLayout);
        }

    }

    private void loadBannerAd(final AdView adViewRef, final ImageView purchaseImgView, final LinearLayout layout) {
        try {

            AdView adView = adViewRef;
            if (adView == null) {
                adView = new AdView(this);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(App.getContext().getString(R.string.adm_id_purchase));
            }

            // An AdView that already has a parent must be detached before it is added here;
            // removeAllViews clears every child of that parent, not just the ad.
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.removeAllViews();
            }
            layout.addView(adView);
            // The banner stays hidden until a load succeeds.
            adView.setVisibility(View.GONE);
            AdRequest.Builder builder = new AdRequest.Builder();
            // In debug builds, the listed devices are registered as test devices on the request.
            if (LocaleUtil.getIsDebug()) {
                builder.addTestDevice("02348B2089D15A33E19DBC1846A1E7EB");
                builder.addTestDevice("2D34F99FDAA5E4BAE07FB77308DEB6B5");
                builder.addTestDevice("ED2CDAE4E471F79DCBB37F1016D131AD");
                builder.addTestDevice("EB00F9C123379116C3908F611DFEF864");
            }
            final AdView bannerView = adView;
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                    super.onAdLoaded();
                    // On a successful load, the banner and adLine become visible and the purchase
                    // image stays hidden.
                    if ( purchaseImgView != null && adLine != null) {
                        purchaseImgView.setVisibility(View.GONE);
                        bannerView.setVisibility(View.VISIBLE);
                        adLine.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure, the banner, the line and the purchase image all stay hidden,
                    // leaving the sized header empty.
                    if ( purchaseImgView != null && adLine != null) {
                        purchaseImgView.setVisibility(View.GONE);
                        bannerView.setVisibility(View.GONE);
                        adLine.setVisibility(View.INVISIBLE);
                    }
                }


            });
            adView.loadAd(builder.build());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
