package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import java.time.Duration;

import net.lorralia.colorfil.activity.Ads.AdsMediationActivity;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.model.painting.PaintingItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The paid gate, the purchase screen and the rewarded-video unlock, unpaid, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class PaidTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        PaintAreaLibTest.freshFileManager();
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        for (ContentItem item : new Gson().fromJson(new ItemsRequest(1440).run().body().string(), ContentItem[].class)) {
            new PaintingItem.Builder().buildForAPI(item, 0, 0).save();
        }
        System.out.println("T setup " + System.currentTimeMillis());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("T main " + System.currentTimeMillis());
    }

    @Test
    public void unpaidStateFourSheetOpensTheGateAndStaysLockedAfterThePurchaseScreen() {
        PaintingItem sheet = sheet("1003");
        main.onItemClick(sheet);
        ShadowActivity.IntentForResult gate = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AdsMediationActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(13, gate.requestCode);

        AdsMediationActivity ads = Robolectric.buildActivity(AdsMediationActivity.class, gate.intent).setup().get();
        ads.findViewById(R.id.ll_btn_purchase).performClick();
        ShadowActivity.IntentForResult buy = shadowOf(ads).getNextStartedActivityForResult();
        assertEquals(12, buy.requestCode);
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class, buy.intent).setup().get();
        System.out.println("T purchase " + System.currentTimeMillis());
        idle(2000);
        purchase.findViewById(R.id.ll_ok).performClick();
        idle(1000);
        assertFalse(purchase.isFinishing());
        purchase.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());

        shadowOf(ads).receiveResult(buy.intent, shadowOf(purchase).getResultCode(), shadowOf(purchase).getResultIntent());
        assertTrue(ads.isFinishing());
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(gate.intent, shadowOf(ads).getResultCode(), shadowOf(ads).getResultIntent());
        idle(1000);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(App.hasSubscription);
        assertEquals(0, sheet("1003").adTime);
    }

    private static PaintingItem sheet(String id) {
        PaintingItem item = new PaintingItem.Builder().build(id);
        assertNotNull(item);
        return item;
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
