/*
 * Exercises the paid gate, the purchase screen, the rewarded-video unlock, coupons, the invite
 * link and the gift popup while the app has no subscription. Setup pauses the choreographer,
 * resets the file manager, clears any coupon in use, loads the config and saves every item from an
 * items request as a painting sheet, then builds the main activity. Tests start screens from
 * intents read off the shadows and hand results back by hand through `receiveResult`. Because the
 * screens wait on worker threads and the server, waits combine looper time with real sleeps in
 * `idle` and poll with 20 s wall-clock limits. `sheet` reloads a saved item by id so each
 * assertion sees its stored state.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import com.google.gson.Gson;

import java.time.Duration;

import net.lorralia.colorfil.activity.Ads.AdsMediationActivity;
import net.lorralia.colorfil.activity.Coupon.CouponActivity;
import net.lorralia.colorfil.activity.event.GiftActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paid gate, the purchase screen, the rewarded-video unlock and the coupons, unpaid, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PaidTest {

    /**
     * Built at the end of each setup, after the sheets are saved, so the library it shows has
     * them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Frames come with the clock, as on a device: the spinning dialogs restart their animation
        // without end, which an unpaused choreographer would run at once, for ever.
        ShadowChoreographer.setPaused(true);
        // Uses the helper in `PaintAreaLibTest` to start each test with a fresh file manager.
        PaintAreaLibTest.freshFileManager();
        // The preferences object outlives a test: no coupon runs at the start.
        AppPreferences.getInstance().removeCouponUse();
        // Rechecking right after removing the coupon leaves `App.couponAlive` false, which the
        // coupon test asserts before a coupon is used.
        App.checkCouponTime();
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        // Each item is saved as a sheet with both numeric arguments set to 0, so `sheet(id)` can
        // load ids such as "1003" later.
        for (ContentItem item : new Gson().fromJson(new ItemsRequest(1440).run().body().string(), ContentItem[].class)) {
            new PaintingItem.Builder().buildForAPI(item, 0, 0).save();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void unpaidStateFourSheetOpensTheGateAndStaysLockedAfterThePurchaseScreen() {
        PaintingItem sheet = sheet("1003");
        main.onItemClick(sheet);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdsMediationActivity.class.getName(), gate.intent.getComponent().getClassName());
        // Sheet "1003" is gated: the click starts the ad screen for a result with request code 13
        // instead of opening the painting.
        assertEquals(13, gate.requestCode);

        AdsMediationActivity ads = Robolectric.buildActivity(AdsMediationActivity.class, gate.intent).setup().get();
        ads.findViewById(R.id.ll_btn_purchase).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(ads).getNextStartedActivityForResult();
        assertEquals(12, buy.requestCode);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).setup().get();
        idle(2000);
        // Pressing OK does not complete a purchase here: the screen stays open. Backing out then
        // reports RESULT_CANCELED.
        purchase.findViewById(R.id.ll_ok).performClick();
        idle(1000);
        assertFalse(purchase.isFinishing());
        purchase.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());

        // The cancel is passed up by hand, first to the ad screen, which finishes, and then to the
        // main activity.
        shadowOf(ads).receiveResult(buy.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        assertTrue(ads.isFinishing());
        // Clearing first means the null below proves the handed-back result started nothing.
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(gate.intent, shadowOf(ads).getResultCode(), shadowOf(ads).getResultIntent());
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(App.hasSubscription);
        // A cancelled gate leaves the sheet's ad unlock time at 0.
        assertEquals(0, sheet("1003").adTime);
    }

    @Test
    public void aRewardedAdShownToItsEndUnlocksTheSheetAndNoUnlockIsGivenBeyondTheFreeSlots() {
        main.onItemClick(sheet("1003"));
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        AdsMediationActivity ads = Robolectric.buildActivity(AdsMediationActivity.class, gate.intent).setup().get();
        idle(1200);
        // After 1.2 s the free-ad button is clickable.
        assertTrue(ads.findViewById(R.id.btn_ad_free).isClickable());
        ads.findViewById(R.id.btn_ad_free).performClick();
        // This polls with a 20 s wall-clock limit until the ad screen finishes after the rewarded
        // video.
        for (long end = System.currentTimeMillis() + 20_000; !ads.isFinishing() && System.currentTimeMillis() < end; ) idle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(ads).getResultCode());
        long adTime = sheet("1003").adTime;
        // The unlock time is stamped with the current clock, and the assertion allows 60 s of
        // slack.
        assertTrue(Math.abs(adTime - System.currentTimeMillis()) < 60_000);

        shadowOf(main).clearNextStartedActivities();
        // Handing RESULT_OK back makes the main activity open the painting screen, which may take
        // several idle rounds to appear.
        shadowOf(main).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(ads).getResultIntent());
        Intent open = null;
        for (long end = System.currentTimeMillis() + 20_000; open == null && System.currentTimeMillis() < end; ) {
            idle(100);
            open = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(PaintingActivity.class.getName(), open.getComponent().getClassName());

        // Both free slots (the replacement's limit-free count) are taken by sheets unlocked earlier.
        for (String id : new String[] {"1001", "1002"}) {
            PaintingItem unlocked = sheet(id);
            // Marking 1001 and 1002 as unlocked now, with state 2 and the current time, fills both
            // free slots. They are saved without the version check.
            unlocked.adState = 2;
            unlocked.adTime = System.currentTimeMillis();
            unlocked.saveWithoutVersionCheck();
        }
        shadowOf(main).clearNextStartedActivities();
        main.onItemClick(sheet("1005"));
        ShadowActivity.IntentForResult refused = shadowOf(main).getNextStartedActivityForResult();
        // With no slot left, sheet "1005" goes straight to the purchase screen instead of the ad
        // gate.
        assertEquals(PurchaseActivity.class.getName(), refused.intent.getComponent().getClassName());
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, refused.intent).setup().get();
        purchase.onBackPressed();
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(refused.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        idle(500);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Backing out of that purchase opens nothing and leaves "1005" locked, with an unlock time
        // of 0.
        assertEquals(0, sheet("1005").adTime);
    }

    @Test
    public void aCouponEnteredInTheDrawersCouponScreenAndUsedSetsCouponAliveAndShowsItsTime() {
        CouponActivity coupons = openCoupons();
        enterCode(coupons, "WELC-OMEC-OLOR-FIL1");
        LinearLayout rows = coupons.findViewById(R.id.ll_dynamic_coupon);
        // Rows are added to this layout once the code is accepted. The test polls for the first
        // row for up to 20 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 20_000; rows.getChildCount() == 0 && System.currentTimeMillis() < end; ) idle(100);
        // The first dialog states the coupon's length, here 1 day. The coupon is not running until
        // it is used.
        assertTrue(dialogMessage().startsWith(String.format(coupons.getString(R.string.coupon_day), 1)));
        assertFalse(App.couponAlive);

        rows.getChildAt(0).performClick();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the use sets `App.couponAlive` asynchronously, so the test polls for it. The
        // extra 300 ms lets the success dialog replace the earlier one.
        for (long end = System.currentTimeMillis() + 20_000; !App.couponAlive && System.currentTimeMillis() < end; ) idle(100);
        idle(300);
        assertTrue(App.couponAlive);
        assertEquals(String.format(coupons.getString(R.string.coupon_success_day), 1), dialogMessage());
    }

    @Test
    public void anUnknownCouponCodeGivesTheFailMessage() {
        CouponActivity coupons = openCoupons();
        enterCode(coupons, "NOPE-NOPE-NOPE-NOPE");
        // The test polls for the failure toast for up to 20 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 20_000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) idle(100);
        assertEquals(coupons.getString(R.string.coupon_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInviteSharesALinkThatCarriesTheSignedInUid() {
        CouponActivity coupons = openCoupons();
        coupons.findViewById(R.id.ll_invite).performClick();
        idle(300);
        ShadowActivity.IntentForResult chooser = shadowOf(coupons).getNextStartedActivityForResult();
        assertEquals(CouponActivity.REQUEST_CODE_SHARE, chooser.requestCode);
        String text = ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        Uri link = Uri.parse(text.split("\n")[1]);
        // The link's host is fixed, while the inner URL carries the uid stored in preferences
        // under "in".
        assertEquals("invite.sample-app.example", link.getHost());
        assertEquals(AppPreferences.getInstance().getUid(), Uri.parse(link.getQueryParameter("link")).getQueryParameter("in"));
    }

    @Test
    public void theGiftPopupPlaysItsAnimationAndMarksTheGiftReceived() {
        // The gift flag starts false, and the popup sets it within a second of opening.
        assertFalse(AppPreferences.getInstance().getAlreadyGift());
        GiftActivity gift = Robolectric.buildActivity(GiftActivity.class).setup().get();
        idle(1000);
        assertTrue(AppPreferences.getInstance().getAlreadyGift());
        // A non-null composition shows that the Lottie animation was loaded.
        assertNotNull(((LottieAnimationView) gift.findViewById(R.id.animation_view)).getComposition());
    }

    /** The drawer's coupon entry (request 16); the screen signs in anonymously and lists the coupons. */
    private CouponActivity openCoupons() {
        // The second of idle lets the drawer's coupon click pass the repeat-click guard.
        idle(1000);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        drawer.getHeaderView(0).findViewById(R.id.ll_coupon).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(16, started.requestCode);
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, started.intent).setup().get();
        // The extra 1.5 s gives the anonymous sign-in and the coupon list time to finish.
        idle(1500);
        return coupons;
    }

    private static void enterCode(CouponActivity coupons, String code) {
        coupons.findViewById(R.id.ll_input_coupon).performClick();
        // The input dialog is the newest dialog shown, and its positive button submits the typed
        // code.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(code);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static String dialogMessage() {
        // Reads the standard message view of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static PaintingItem sheet(String id) {
        // The sheet is loaded again from storage on each call, so state saved since the last call
        // is seen. An unknown id fails the assertion.
        PaintingItem item = new PaintingItem.Builder().build(id);
        assertNotNull(item);
        return item;
    }

    /** Runs the main looper for that much of its clock, giving the app's worker threads time too. */
    private static void idle(long millis) {
        // Time moves in 100 ms slices, each followed by a 20 ms real sleep, so the amount rounds
        // up to a whole slice. For example, idle(250) runs slices at 0, 100 and 200, which is 300
        // ms of looper clock and 60 ms of real time.
        for (long step = 0; step < millis; step += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown as an AssertionError, so the test fails instead of
                // going on with less waiting.
                throw new AssertionError(e);
            }
        }
    }
}
