/*
 * Sets up process-wide services when the app starts and exposes static helpers that the rest of
 * the app reaches through the mContext singleton. onCreate runs in a fixed order: Firebase, the
 * security provider on older devices, LeakCanary, Realm's default configuration, the painting file
 * manager, subscription and coupon state, Crashlytics outside debug builds, Facebook, and finally
 * the notification channel. The static flags hasSubscription and couponAlive are shared state.
 * checkSubscription sets the first later, from a billing callback, and checkCouponTime sets the
 * second from AppPreferences. Path helpers only build strings under the external files directory.
 * The analytics helpers send hits to Google Analytics and copy them to the Crashlytics log once
 * Fabric is running.
 */
package net.lorralia.colorfil;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.FirebaseApp;
import com.squareup.leakcanary.LeakCanary;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.List;
import java.util.UUID;

import net.lorralia.colorfil.util.LocaleUtil;
import net.lorralia.colorfil.util.localpush.LocalPushScheduler;
import net.lorralia.colorfil.util.painting.file.PaintingFileManager;
import net.lorralia.colorfil.util.migration.DatabaseMigration;
import net.lorralia.colorfil.util.preferences.AppPreferences;

public class App extends MultiDexApplication {
    /**
     * Assigned in the constructor, so it is set before onCreate runs; every static helper that
     * calls getContext or checks mContext depends on this.
     */
    public static App mContext = null;
    public static int SHOW_ITEM_STATE = 3;
    /**
     * Given to Realm as the schema version; raising it makes Realm run DatabaseMigration on
     * existing database files that were written with a lower version.
     */
    public static int REALM_SCHEMA_VERSION = 10;
    /**
     * The channel created in createNotificationChannel uses this id, so notifications built
     * elsewhere must pass the same id to land in that channel on API 26+.
     */
    public static String CHANNEL_ID = "noti";

    /**
     * Written asynchronously from the billing callback, so a read taken right after onCreate can
     * still see false before billing has initialized.
     */
    public static boolean hasSubscription = false;
    public static boolean couponAlive = false;
    public static String sPurchaseTime;

    private Tracker defaultTracker;

    /**
     * Static so the anonymous billing handler can reach the instance; each call to
     * checkSubscription replaces it with a new processor.
     */
    private static BillingProcessor billingProcessor;

    public static String LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";


    /**
     * Creates the tracker lazily from the global_tracker XML on first use; synchronized so that
     * two threads making the first call together cannot create two trackers.
     */
    public synchronized Tracker getDefaultTracker() {
        if(defaultTracker == null) {
            defaultTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return defaultTracker;
    }

    public void sendScreen(String screen) {
        // The screen name stays set on the tracker, so later event hits from the same tracker also
        // carry it.
        getDefaultTracker().setScreenName(screen);
        getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());

        if (Fabric.isInitialized()) {
            Crashlytics.log("screen " + screen);
        }

        if(LocaleUtil.getIsDebug()) Log.e("test", "sendScreen " + screen);
    }

    /**
     * label and value are optional: null leaves them off the hit and prints as empty in the log
     * line, so sendEvent("menu", "open", null, null) logs "[menu] open" followed by two spaces.
     */
    public void sendEvent(String category, String action, String label, Long value) {
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category);
        builder.setAction(action);
        if(label != null) builder.setLabel(label);
        if(value != null) builder.setValue(value);

        getDefaultTracker().send(builder.build());

        // Guarded because Fabric is started only in non-debug builds, and only after the
        // subscription and coupon checks in onCreate.
        if (Fabric.isInitialized()) {
            Crashlytics.log("이벤트 : [" + category + "] " + action + " " + (label != null ? "" + label : "") + " " + (value != null ? "" + value : ""));
        }
        if(LocaleUtil.getIsDebug()) Log.e("test", "이벤트 : [" + category + "] " + action + " " + (label != null ? "" + label : "") + " " + (value != null ? "" + value : ""));
    }

    public App() {
        mContext = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // A Firebase initialization failure is printed and ignored so that startup carries on.
        try{
            FirebaseApp.initializeApp(this);

        } catch (Exception e){
            e.printStackTrace();
        }

        installSecurityProvider();

        LeakCanary.install(App.this);

        if (LocaleUtil.getIsDebug()) SHOW_ITEM_STATE = 3;

        try {
            // Realm.init must run before the configuration is built and set as the default.
            Realm.init(this);

            RealmConfiguration config = new RealmConfiguration.Builder()
                    .schemaVersion(REALM_SCHEMA_VERSION)
                    .migration(new DatabaseMigration())
                    .build();

            Realm.setDefaultConfiguration(config);

        } catch (Throwable t) {

            // Clear the app data when Realm fails with a permission error
            String msg = t.getMessage();
            // This runs only for a permission failure on API 19+. Clearing user data also ends the
            // process. Any other Realm failure is rethrown so startup stops at the cause.
            if (msg != null && msg.contains("Permission denied") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Object systemService = getSystemService(Context.ACTIVITY_SERVICE);
                if (systemService != null && systemService instanceof ActivityManager) {
                    ActivityManager manager = (ActivityManager) systemService;
                    manager.clearApplicationUserData();
                }
            } else {
                throw new RuntimeException(t);
            }
        }

        // Called only for its side effect of creating the singleton early; the return value is
        // discarded.
        PaintingFileManager.getInstance();

        // checkSubscription returns at once and hasSubscription is filled in later from the
        // billing callback.
        checkSubscription();
        checkCouponTime();

        if (!LocaleUtil.getIsDebug()) {
            Fabric.with(this, new Crashlytics());
        }

        // Facebook Initializing
        try {
            // Any exception from Facebook setup is swallowed, so a failure here does not stop the
            // notification channel from being created.
            FacebookSdk.sdkInitialize(getApplicationContext());
            AppEventsLogger.activateApp(this);
        } catch (Exception ignored) { }

        createNotificationChannel();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Forwards low-memory and trim signals to Glide so its in-memory image cache is freed or
        // shrunk to match the level.
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(this).trimMemory(level);
    }

    public static Context getContext() {
        return mContext;
    }

    public static String getApplicationName() {
        return "Colorfil";
    }

    public static String getApplicationDirectory() {
        // Resolves to a folder named after getApplicationName at the root of shared external
        // storage.
        return Environment.getExternalStorageDirectory() + "/" + getApplicationName();
    }

    public static String getApplicationAndroidDirectory() {
        // Concatenating with "" turns the File into its path string; the Download, Save, Temp,
        // Thumb, Pattern and res helpers below all append to this base.
        return getContext().getExternalFilesDir(null) + "";
    }

    public static String getApplicationInteralDirectory() { return getContext().getFilesDir().getAbsolutePath(); }

    public static String getDownloadPaintingDirectory() {
        // Only builds the path string, such as "<external files dir>/Download"; it does not create
        // the directory.
        return getApplicationAndroidDirectory() + "/Download";
    }

    public static String getSaveDirectory() {
        return getApplicationAndroidDirectory() + "/Save";
    }

    public static String getTempDirectory() {
        return getApplicationAndroidDirectory() + "/Temp";
    }

    public static String getThumbDirectory() { return getApplicationAndroidDirectory() + "/Thumb"; }

    public static String getPatternDirectory() { return getApplicationAndroidDirectory() + "/Pattern"; }

    public static String getResourcePackFileCategory() {
        return getApplicationAndroidDirectory() + "/res/category.json";
    }

    public static String getResourcePackFileItems() {
        return getApplicationAndroidDirectory() + "/res/items.json";
    }

    public static String getResourcePackFilePopular() { return getApplicationAndroidDirectory() + "/res/popular.json"; }

    /**
     * Connects a new BillingProcessor and, once it is initialized, refreshes owned purchases from
     * Google and sets hasSubscription from the subscription transactions. Returns without doing
     * anything before the Application object exists.
     */
    public static void checkSubscription() {

        if (mContext == null) return;

        billingProcessor = new BillingProcessor(mContext, LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onBillingInitialized() {

                // The block runs only when the purchase refresh from Google succeeds; otherwise
                // hasSubscription keeps its earlier value.
                if (null != billingProcessor && billingProcessor.loadOwnedPurchasesFromGoogle()) {

                    List<String> itemIds = billingProcessor.listOwnedSubscriptions();

                    // Reset before the scan so that a subscription that is no longer owned clears
                    // the flag.
                    hasSubscription = false;

                    if (itemIds != null && itemIds.size() > 0) {

                        // Only the first valid subscription is checked
                        for (final String itemId : itemIds) {

                            final TransactionDetails txDetails = billingProcessor.getSubscriptionTransactionDetails(itemId);

                            if (billingProcessor.isValidTransactionDetails(txDetails)) {
                                final PurchaseData transactionData = txDetails.purchaseInfo.parseResponseData();

                                if (transactionData != null) {
                                    if (transactionData.purchaseState == PurchaseState.PurchasedSuccessfully) {

                                        hasSubscription = true;

                                        if(Fabric.isInitialized()) {
                                            Crashlytics.setBool("hasSubscription", hasSubscription);
                                        }
                                    }
                                }
                                // Stops at the first valid transaction even when its purchase
                                // state is not PurchasedSuccessfully, so later subscriptions are
                                // never consulted.
                                break;
                            }
                        }
                    }

                    // Frees the billing service connection once the result has been recorded.
                    billingProcessor.release();
                }
            }

            @Override
            public void onProductPurchased(String productId, TransactionDetails details) { }

            @Override
            public void onPurchaseHistoryRestored() { }

            @Override
            public void onBillingError(int errorCode, Throwable error) { }
        });
    }

    public static void setLocalPush() {
        if (mContext != null) {
            // Records the current time as the last visit before scheduling the reminder pushes.
            AppPreferences.getInstance().setLastVisit(System.currentTimeMillis());

            LocalPushScheduler ps = new LocalPushScheduler(mContext);
            ps.regist();
        }
    }

    public static void setLocalPushForAdFree() {
        if (mContext != null) {
            LocalPushScheduler ps = new LocalPushScheduler(mContext);
            ps.adFreeRegist();
        }
    }

    public static void setLocalPushForCheckNewImage() {
        if (mContext != null) {
            LocalPushScheduler ps = new LocalPushScheduler(mContext);
            ps.checkNewImage();
        }
    }

    public static void removeLocalPushForAdFree() {
        if (mContext != null) {
            LocalPushScheduler ps = new LocalPushScheduler(mContext);
            ps.removeAdFree();
        }
    }

    public static AdRequest getAdRequestInstance() {

        return new AdRequest.Builder()
                .build();
    }

    /**
     * Creates a random UUID on the first call and stores it in preferences, so later calls return
     * the same id.
     */
    public static String getUUID() {

        if (AppPreferences.getInstance().getUUID() == null) {
            AppPreferences.getInstance().setUUID(UUID.randomUUID().toString());
        }

        return AppPreferences.getInstance().getUUID();
    }

    /**
     * Copies the stored coupon flag into the static couponAlive and returns the stored value.
     */
    public static boolean checkCouponTime() {

        boolean isAliveCoupon = AppPreferences.getInstance().getIsAliveCoupon();

        if (couponAlive != isAliveCoupon) {
            couponAlive = isAliveCoupon;
        }

        return isAliveCoupon;
    }

    /**
     * Returns true when Play services are available. Otherwise it shows a non-cancelable error
     * dialog that finishes the activity when dismissed, and returns false. When no dialog exists
     * for the error code, it returns false with no UI.
     */
    public static boolean checkGooglePlayService(Activity activity) {
        int nErrorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (nErrorCode == ConnectionResult.SUCCESS)
            return true;

        Dialog errorDlg = GooglePlayServicesUtil.getErrorDialog(nErrorCode, activity, 0);
        if (errorDlg != null) {
            errorDlg.setCancelable(false);
            errorDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
            errorDlg.show();
        }

        return false;
    }

    private void installSecurityProvider() {
        // Limited to API 16 through 21. ProviderInstaller updates the security provider from Play
        // services, and any failure is printed so that startup continues.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1)) {
            try {
                ProviderInstaller.installIfNeeded(getApplicationContext());

            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.noti_channel_name);
            String description = getString(R.string.noti_channel_description);
            // An app cannot raise a channel's importance once the channel exists, so changing this
            // value does not affect devices that already have the channel.
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // On every start this is called again with the same id, which does not create a
            // duplicate channel.
            notificationManager.createNotificationChannel(channel);
        }
    }
}
