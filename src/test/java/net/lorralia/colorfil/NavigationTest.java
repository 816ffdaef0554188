/*
 * Drives the app's navigation through Robolectric against a locally run server: the bottom bar,
 * the drawer's header entries, the back-press exit, the reminder and new-image alarms, and
 * sign-out from account settings. Each test builds its activities, performs clicks, then reads the
 * shadows for the next started intent, the toast, the dialog, the alarms and the posted
 * notifications. Time moves by advancing the main looper's clock through `idle`, because several
 * screens drop repeat clicks and time their exits. The alarm helpers find a scheduled alarm by the
 * extras of its saved intent and fire it through the shadow alarm manager. Notifications are
 * counted after each alarm, and `notifications.cancelAll()` clears them so each count reflects
 * only the latest alarm.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.time.Duration;
import java.util.Arrays;

import net.lorralia.colorfil.activity.artist.ArtistActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationActivity;
import net.lorralia.colorfil.activity.main.InviteDialog;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.myColorfil.AccountSettingActivity;
import net.lorralia.colorfil.activity.myColorfil.MyColorfilActivity;
import net.lorralia.colorfil.activity.setting.HelpActivity;
import net.lorralia.colorfil.activity.setting.HelpFeedbackActivity;
import net.lorralia.colorfil.activity.purchase.PurchaseActivity;
import net.lorralia.colorfil.activity.setting.SettingActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.util.preferences.AppPreferences;
import net.lorralia.colorfil.view.OnOffButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * JUnit creates a new instance for each test, so these handles are fetched again per test from
     * that test's application. `alarms` is the shadow, so the tests can list and fire scheduled
     * alarms instead of waiting for them.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        // Each test starts the server process if it is not already up, then loads the app's
        // configuration from the body of a config request to it.
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        AppPreferences.getInstance().setNotificationEnable(true);   // the preferences object outlives each test's app
    }

    @Test
    public void eachBottomBarItemOpensItsScreenAndMyPageTakesTheBadge() {
        AppPreferences.getInstance().setBottomBadge(true);
        // The badge flag is set before the activity is built, so the bar is created with the badge
        // view tagged "bottomBadge".
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationViewEx bar = main.findViewById(R.id.bottom_navigation);
        assertNotNull(bar.findViewWithTag("bottomBadge"));

        assertOpens(main, bar, R.id.action_artist, ArtistActivity.class);
        assertOpens(main, bar, R.id.action_inspiration, InspirationActivity.class);
        assertOpens(main, bar, R.id.action_my_colorfil, MyColorfilActivity.class);
        // Opening my page both removes the badge view and clears the stored flag, so the badge
        // does not return on the next start.
        assertNull(bar.findViewWithTag("bottomBadge"));
        assertFalse(AppPreferences.getInstance().getBottomBadge());

        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class).setup().get();
        // `assertOpens` returns the started intent so its extras can be checked.
        Intent library = assertOpens(artist, (BottomNavigationViewEx) artist.findViewById(R.id.bottom_navigation),
                R.id.action_library, MainActivity.class);
        // The default passed here is true, so the assertion passes only if the extra is present
        // and false. An intent without the extra would fail.
        assertFalse(library.getBooleanExtra(artist.SHOW_TODAY_FREE, true));
    }

    @Test
    public void settingsFromTheDrawerTurnTheRemindersOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);   // clicks within 900 ms of the clock's start are dropped as repeats
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.ll_setting).performClick();
        // `getNextStartedActivity` consumes the intent, so a later call sees only activities
        // started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
        OnOffButton toggle = setting.findViewById(R.id.notification_toggle);
        assertTrue(toggle.isOn());

        // This schedules the reminder alarm whose intent carries no extras, which `fire(null)`
        // then picks out.
        App.setLocalPush();
        AppPreferences.getInstance().setLastVisit(0);   // three days have gone by
        fire(null);
        assertEquals(1, shadowOf(notifications).size());
        // Clearing here makes the second count start from zero, so the 0 below shows that no
        // reminder was posted.
        notifications.cancelAll();

        // Tapping the notification row turns the toggle off. Rescheduling and firing again then
        // gives no notification.
        setting.findViewById(R.id.notification).performClick();
        assertFalse(toggle.isOn());
        App.setLocalPush();
        AppPreferences.getInstance().setLastVisit(0);
        fire(null);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void drawerOpensHelpAndBackClosesTheDrawerThenExitsOnlyOnASecondPress() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);   // the test clock starts near 0, and the exit helper counts 2 s from 0
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.ll_send_feedback).performClick();
        HelpFeedbackActivity feedback = Robolectric.buildActivity(HelpFeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) feedback.getFragmentManager().findFragmentById(android.R.id.content);
        Preference help = fragment.findPreference(feedback.getString(R.string.pref_key_subscribe));
        help.getOnPreferenceClickListener().onPreferenceClick(help);
        assertEquals(HelpActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation makes the drawer open at once. Only the close started by the
        // back press has to be stepped through.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        for (int i = 0; i < 50; i++) {   // the host draws no frames: each frame's scroll step slides the drawer
            drawer.computeScroll();
            idle(20);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the drawer: no exit toast is shown yet.
        assertNull(ShadowToast.getLatestToast());
        main.onBackPressed();
        // The second press shows the exit hint and keeps the activity. The third press comes
        // inside the helper's 2 s window and finishes it.
        assertEquals(main.getString(R.string.back_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerPurchaseOpensThePurchaseScreenAndInviteSharesALinkWithTheUid() {
        AppPreferences.getInstance().setUid("invite-uid-1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        header.findViewById(R.id.ll_purchase).performClick();
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PurchaseActivity.class.getName(), purchase.intent.getComponent().getClassName());
        // The purchase screen is started for a result with request code 14.
        assertEquals(14, purchase.requestCode);

        // This moves the clock past the repeat-click guard again, so the invite click is not
        // dropped as a repeat of the purchase click.
        idle(1000);
        header.findViewById(R.id.ll_invite).performClick();
        // This lets the posted share chooser start before it is read.
        idle(100);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InviteDialog.REQUEST_CODE_SHARE, chooser.requestCode);
        // The link is nested. The second line of the shared text is a URL whose "link" parameter
        // is itself a URL, and the uid sits in that inner URL's "in" parameter.
        Uri link = Uri.parse(Uri.parse(chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT)
                .getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]).getQueryParameter("link"));
        assertEquals("invite-uid-1234", link.getQueryParameter("in"));
    }

    @Test
    public void newImageCheckPostsOnlyWhenTheServersVersionIsNewer() throws Exception {
        // For example, a VERSION of "5" is stored as 5000. The three cases below then compare an
        // equal value, a newer local value (6000) and an older local value (4000).
        long server = Long.parseLong(AppConfig.VERSION) * 1000;   // stored in ms, as the sync stores it
        AppPreferences.getInstance().setResourceVesrion(server);
        fireNewImageCheck();
        assertEquals(0, shadowOf(notifications).size());

        AppPreferences.getInstance().setResourceVesrion(server + 1000);
        fireNewImageCheck();
        assertEquals(0, shadowOf(notifications).size());

        AppPreferences.getInstance().setResourceVesrion(server - 1000);
        fireNewImageCheck();
        assertEquals(1, shadowOf(notifications).size());

        // the app's task only in recents, behind another app's: still posted; the app in front: not
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is ordered with another app's task on top and this app's task behind it, so the
        // app is not in front and the check still posts.
        shadowOf(activities).setTasks(Arrays.asList(task("com.other.app"), task(app.getPackageName())));
        fireNewImageCheck();
        assertEquals(1, shadowOf(notifications).size());
        // With only this app's task listed, the app counts as in front and the check posts
        // nothing.
        shadowOf(activities).setTasks(Arrays.asList(task(app.getPackageName())));
        fireNewImageCheck();
        assertEquals(0, shadowOf(notifications).size());
    }

    /**
     * Builds a task entry whose top activity belongs to the given package. The class name is only
     * derived from that package.
     */
    private static ActivityManager.RunningTaskInfo task(String topPackage) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(topPackage, topPackage + ".Screen");
        return task;
    }

    @Test
    public void signOutFromAccountSettingsSignsTheUserOut() {
        ShadowChoreographer.setPaused(true);   // my page's loading spinner would animate frames without end
        // The uid in preferences is copied from the signed-in user, so the user and the
        // preferences agree before sign-out clears both.
        FirebaseAuth.getInstance().signIn("google.com");
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setUid(FirebaseAuth.getInstance().getCurrentUser().getUid());
        prefs.setNick("Tester");
        MyColorfilActivity my = Robolectric.buildActivity(MyColorfilActivity.class).setup().get();
        my.findViewById(R.id.iv_profile_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // lets ButterKnife take clicks again
        // My page starts account settings for a result, so the intent is taken from the for-result
        // queue.
        Intent next = shadowOf(my).getNextStartedActivityForResult().intent;
        AccountSettingActivity account = Robolectric.buildActivity(AccountSettingActivity.class, next).setup().get();

        PreferenceFragment fragment = (PreferenceFragment) account.getFragmentManager().findFragmentById(android.R.id.content);
        Preference signOut = fragment.findPreference(account.getString(R.string.pref_key_sign_out));
        signOut.getOnPreferenceClickListener().onPreferenceClick(signOut);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This polls for at most 50 × 100 ms of looper clock and stops early once the screen
        // finishes. The asserts below then check the state after sign-out.
        for (int i = 0; i < 50 && !account.isFinishing(); i++) idle(100);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(prefs.getUid());
        assertTrue(account.isFinishing());
        // Account settings reports RESULT_OK to my page as it closes.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
    }

    private Intent assertOpens(Activity from, BottomNavigationViewEx bar, int item, Class<?> screen) {
        // Selecting the item runs the bar's listener. The 100 ms idle lets any navigation the
        // listener posts reach the started-activity queue.
        bar.setSelectedItemId(item);
        idle(100);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Each bar item is expected to replace the current screen rather than stack on it.
        assertTrue(from.isFinishing());
        return next;
    }

    /** Fires the 24-hour alarm and waits for its check to schedule the next one. */
    private void fireNewImageCheck() throws InterruptedException {
        // Notifications are cleared before each check, so the caller's count covers this check
        // alone.
        notifications.cancelAll();
        App.setLocalPushForCheckNewImage();
        fire("isCheckNewImage");
        // The wait uses real time and `Thread.sleep`, not the looper clock. The check fails with
        // "no answer" if no next "isCheckNewImage" alarm appears within 20 s.
        long end = System.currentTimeMillis() + 20_000;
        while (alarm("isCheckNewImage") == null) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Fires the scheduled alarm of one kind (its boolean extra; null: the one without extras). */
    private void fire(String kind) {
        alarms.fireAlarm(alarm(kind));
        idle(10);
    }

    private ShadowAlarmManager.ScheduledAlarm alarm(String kind) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // A null kind matches only an intent with no extras at all. Any other kind matches an
            // intent whose boolean extra of that name is true. The first match wins, and null is
            // returned if none matches.
            if (kind == null ? intent.getExtras() == null : intent.getBooleanExtra(kind, false)) return alarm;
        }
        return null;
    }

    private static void idle(long ms) {
        // This advances the main looper's clock by `ms` and runs every task that falls due in that
        // span. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
