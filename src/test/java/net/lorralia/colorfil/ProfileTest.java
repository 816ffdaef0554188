/*
 * Drives the app's profile screens under Robolectric against the server process that setUp makes
 * sure is running. Server-side state is seeded directly through the app's request classes (user,
 * signedIn, publish), then screens are built with Robolectric and clicked through, with idle
 * letting the main looper pick up what background requests post back. next turns the intent a
 * click recorded into a built activity, and list forces a layout pass so rows can be read. Nicks
 * carry UUID fragments, so repeated runs against the same running server do not clash on names.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.auth.KickoffActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.lorralia.colorfil.activity.artist.ArtistActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationActivity;
import net.lorralia.colorfil.activity.myColorfil.AccountSettingActivity;
import net.lorralia.colorfil.activity.myColorfil.FollowerFollowingActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.activity.myColorfil.MyColorfilActivity;
import net.lorralia.colorfil.activity.search.SearchActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.api.UserProfileRequest;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My page, sign-in and nick, published posts, friend profiles, follower lists and user search, as the program opens them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Runs before every test: ensures the server process is up, then fetches the config through
     * ConfigRequest and installs the raw body string in AppConfig before any screen or request in
     * the test runs.
     */
    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
    }

    /** Runs the main looper while background requests finish, as the device would. */
    private static void idle(long millis) throws InterruptedException {
        // Bounded by wall-clock time, not by looper work: each pass advances the paused main
        // looper by 100 ms of virtual time, then sleeps 20 ms of real time so worker threads can
        // post their callbacks. idle(300) therefore makes at most about 15 passes, or roughly 1.5
        // s of looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The screen that the last click on this activity started. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waits first so the click handler has run. If the click started nothing,
        // getNextStartedActivity returns null and the next line fails with a NullPointerException
        // rather than an assertion message.
        idle(300);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, post-create, resume and visible, so its
        // views exist and its startup work has been issued before the caller touches it.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** My page, reached through the bottom bar of another tab. */
    private static MyColorfilActivity openMyPage() throws InterruptedException {
        // The tab click only records an intent on ArtistActivity; next builds My page from it, and
        // the 1.5 s idle lets the work it starts on resume answer.
        ArtistActivity artist = Robolectric.buildActivity(ArtistActivity.class).setup().get();
        artist.findViewById(R.id.action_my_colorfil).performClick();
        MyColorfilActivity my = next(artist, MyColorfilActivity.class);
        idle(1500);
        return my;
    }

    /** A user of this uid with a unique nick, made through the app's own request; returns {uid, d_pk, nick}. */
    private static String[] user(String uid, String nick) throws Exception {
        // Appends the uid's first six characters, e.g. "Lee" with uid "ab12cd34-..." becomes
        // "Leeab12cd", so each uid gets its own nick.
        nick = nick + uid.substring(0, 6);
        // Only the uid and nick arguments are set. The reply parses as UserSummary: sucess must be
        // 1, and userPk becomes the d_pk string in the returned array.
        UserSummary s = new Gson().fromJson(new NickUpdateRequest(uid, null, null, null, nick, null).run().body().string(), UserSummary.class);
        assertEquals(1, s.sucess);
        return new String[] {uid, String.valueOf(s.userPk), nick};
    }

    /**
     * A random uid that is never signed in and never written to AppPreferences, so it exists only
     * on the server.
     */
    private static String[] otherUser(String nick) throws Exception {
        return user(UUID.randomUUID().toString(), nick);
    }

    /** The test user, signed in with a provider and a nick, as SignInManager leaves it. */
    private static String[] signedIn(String nick) throws Exception {
        // The signed-in user's uid is reused as the server uid, so screens reading AppPreferences
        // and the server agree on the same user.
        FirebaseAuth.getInstance().signIn("password");
        String[] me = user(FirebaseAuth.getInstance().getCurrentUser().getUid(), nick);
        // Stores the uid, the numeric user pk and the nick from the array returned by user, in
        // that order.
        AppPreferences.getInstance().setUid(me[0]);
        AppPreferences.getInstance().setUser(Integer.parseInt(me[1]));
        AppPreferences.getInstance().setNick(me[2]);
        return me;
    }

    /** A post of this user, sent as the publish screen sends it. */
    private static void publish(String uid) throws Exception {
        // A blank 300x300 RGB image written as JPEG to a temp file and uploaded for item "1001".
        // The response is closed unread, so the new post's pk is not kept.
        File picture = File.createTempFile("post", ".jpg");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        new ImageUploadRequest(picture, uid, "1001").run().close();
    }

    /**
     * Callers read rows right after data arrives, so this measures and lays out the list at an
     * exact 1080x1920 size; that binds the visible rows and lets findViewHolderForAdapterPosition
     * return them.
     */
    private static RecyclerView list(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    @Test
    public void signingInAndSettingANickShowsItOnMyPage() throws Exception {
        MyColorfilActivity my = openMyPage();
        TextView nick = my.findViewById(R.id.tv_nick);
        // Starts signed out: the nick label shows the sign-in prompt string instead of a nick.
        assertEquals(my.getString(R.string.my_colorfil_sign), nick.getText().toString());

        // While signed out, clicking the nick starts sign-in. The test builds KickoffActivity from
        // that intent and hands its result code and intent back to My page, as returning from it
        // would.
        nick.performClick();
        idle(300);
        Intent signIn = shadowOf(my).getNextStartedActivity();
        Activity kickoff = Robolectric.buildActivity(KickoffActivity.class, signIn).setup().get();
        shadowOf(my).receiveResult(signIn, shadowOf(kickoff).getResultCode(), shadowOf(kickoff).getResultIntent());
        idle(1500);
        // After sign-in the nick dialog is expected to be the newest dialog. An 8-character UUID
        // slice keeps the chosen nick unique.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String chosen = "Kim" + UUID.randomUUID().toString().substring(0, 8);
        dialog.getInputEditText().setText(chosen);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1500);

        assertEquals(chosen, nick.getText().toString());
        // Once a nick is set, the follower and following row becomes visible.
        assertEquals(View.VISIBLE, my.findViewById(R.id.rl_follower_following).getVisibility());
    }

    @Test
    public void aPublishedPostIsListedAndHideRemovesIt() throws Exception {
        // Seeds exactly one post for this user before My page opens, so the list count below is 1.
        String[] me = signedIn("Lee");
        publish(me[0]);

        MyColorfilActivity my = openMyPage();
        // The published list is the RecyclerView with id rv in the pager's second child (index 1).
        RecyclerView published = list(((android.support.v4.view.ViewPager) my.findViewById(R.id.pager)).getChildAt(1), R.id.rv);
        assertEquals(1, published.getAdapter().getItemCount());
        // The delete icon opens a confirm AlertDialog; confirming it is expected to empty the
        // adapter.
        published.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete).performClick();
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1500);
        assertEquals(0, published.getAdapter().getItemCount());
    }

    @Test
    public void followingAUserFromTheirProfileListsThemInMyFollowing() throws Exception {
        // Signs in as one user and seeds a second user with one post, whose profile is then opened
        // by searching for the nick.
        signedIn("Park");
        String[] star = otherUser("Star");
        publish(star[0]);
        FriendProfileActivity profile = openProfile(star[2]);
        assertEquals(star[2], ((TextView) profile.findViewById(R.id.tv_nick)).getText().toString());
        // The profile's post list holds the single post published just before.
        assertEquals(1, list(profile.getWindow().getDecorView(), R.id.rv).getAdapter().getItemCount());
        // Following swaps the follow button for the following button and raises the follower count
        // shown to "1".
        profile.findViewById(R.id.ll_btn_follow).performClick();
        idle(1500);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_btn_following).getVisibility());
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_follower)).getText().toString());

        // Reopening My page shows following as "1". Its row opens FollowerFollowingActivity, whose
        // first row carries the followed nick.
        MyColorfilActivity my = openMyPage();
        assertEquals("1", ((TextView) my.findViewById(R.id.tv_following)).getText().toString());
        my.findViewById(R.id.ll_following).performClick();
        FollowerFollowingActivity following = next(my, FollowerFollowingActivity.class);
        idle(1500);
        RecyclerView rows = list(following.getWindow().getDecorView(), R.id.recycler_view_list);
        assertEquals(star[2], ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick)).getText().toString());
    }

    /** A user's profile, opened from the search result of their nick. */
    private static FriendProfileActivity openProfile(String nick) throws Exception {
        // Precondition: the search has at least one row. Otherwise
        // findViewHolderForAdapterPosition(0) returns null and this throws; the first row's nick
        // is the click target.
        SearchActivity search = searchFor(nick);
        RecyclerView found = list(search.getWindow().getDecorView(), R.id.recycler_view_list);
        found.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick).performClick();
        FriendProfileActivity profile = next(search, FriendProfileActivity.class);
        idle(1500);
        return profile;
    }

    /** User search, opened from Inspiration's toolbar, with a query typed in. */
    private static SearchActivity searchFor(String query) throws Exception {
        // Inspiration's startup requests get 1.5 s first, then its toolbar search opens
        // SearchActivity.
        InspirationActivity inspiration = Robolectric.buildActivity(InspirationActivity.class).setup().get();
        idle(1500);
        inspiration.findViewById(R.id.rl_toolbar_search).performClick();
        SearchActivity search = next(inspiration, SearchActivity.class);
        // The search field is the action view of the options-menu item. setQuery is called with
        // submit false, so the results come from the screen reacting to the text change.
        SearchView field = (SearchView) shadowOf(search).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        field.setQuery(query, false);
        idle(1500);
        return search;
    }

    @Test
    public void aTakenNickIsRefusedAndTheDialogStaysForAnotherTry() throws Exception {
        // Here the user is already signed in, so clicking the nick opens the nick dialog directly
        // instead of starting sign-in as in the first test.
        String[] me = signedIn("Jung");
        String[] other = otherUser("Taken");
        MyColorfilActivity my = openMyPage();
        TextView nick = my.findViewById(R.id.tv_nick);
        nick.performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Types the other user's nick, which is already taken on the server.
        dialog.getInputEditText().setText(other[2]);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1500);

        // A refused nick shows the "already exists" toast, keeps the dialog open, and leaves both
        // the label and the stored nick at the old value.
        assertEquals(my.getString(R.string.sign_nick_already_exits), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(me[2], nick.getText().toString());
        assertEquals(me[2], AppPreferences.getInstance().getNick());
    }

    @Test
    public void aCroppedPictureBecomesMyProfilePhoto() throws Exception {
        String[] me = signedIn("Han");
        MyColorfilActivity my = openMyPage();
        // Clicking the profile photo starts the cropper.
        my.findViewById(R.id.rl_profile).performClick();
        idle(300);
        // Two results are chained here: the cropper starts its own picker, which is answered with
        // a 300x200 PNG file URI; the cropper's result is then handed back to My page.
        Intent crop = shadowOf(my).getNextStartedActivity();
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        File picture = File.createTempFile("face", ".png");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(cropper).receiveResult(shadowOf(cropper).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(my).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle(1500);

        // Reads the profile back from the server with viewer pk 0. The image must be non-empty,
        // and the stored preference must equal what getResoureForType makes of it.
        UserProfile profile = new Gson().fromJson(new UserProfileRequest(Integer.parseInt(me[1]), 0).run().body().string(), UserProfile.class);
        assertTrue(profile.userProfileImage.length() > 0);
        assertEquals(UserProfile.getResoureForType(profile.userProfileImage), AppPreferences.getInstance().getProfileImage());
    }

    @Test
    public void signingOutFromAccountSettingsShowsTheSignInLinkAgain() throws Exception {
        signedIn("Yoon");
        MyColorfilActivity my = openMyPage();
        // The sign-out entry is confirmed. Its RESULT_OK is then passed to My page with the
        // settings screen's own intent, as returning from it would.
        AccountSettingActivity account = confirmInAccountSettings(my, R.string.pref_key_sign_out);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        shadowOf(my).receiveResult(account.getIntent(), shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        idle(800);

        // After the result, the label is back to the sign-in prompt and no uid is stored.
        assertEquals(my.getString(R.string.my_colorfil_sign), ((TextView) my.findViewById(R.id.tv_nick)).getText().toString());
        assertNull(AppPreferences.getInstance().getUid());
    }

    @Test
    public void withdrawingFromAccountSettingsDeletesTheSignedInUser() throws Exception {
        // Withdrawal must clear both the current user and the stored uid.
        String[] me = signedIn("Oh");
        AccountSettingActivity account = confirmInAccountSettings(openMyPage(), R.string.pref_key_membership_withdrawal);
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AppPreferences.getInstance().getUid());
        // Signing in again must yield a different uid, which shows the old account is gone.
        FirebaseAuth.getInstance().signIn("password");
        assertNotEquals(me[0], FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** Account settings from my page's gear, with that entry confirmed, run until the screen finishes and is destroyed. */
    private static AccountSettingActivity confirmInAccountSettings(MyColorfilActivity my, int key) {
        // No idle before reading the started intent, so the gear click must start
        // AccountSettingActivity synchronously.
        my.findViewById(R.id.iv_profile_setting).performClick();
        ActivityController<AccountSettingActivity> controller = Robolectric.buildActivity(AccountSettingActivity.class, shadowOf(my).getNextStartedActivity()).setup();
        AccountSettingActivity account = controller.get();
        // The preference fragment is found in android.R.id.content, and the entry's click listener
        // is called directly instead of clicking a list row.
        PreferenceFragment fragment = (PreferenceFragment) account.getFragmentManager().findFragmentById(android.R.id.content);
        Preference entry = fragment.findPreference(account.getString(key));
        entry.getOnPreferenceClickListener().onPreferenceClick(entry);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The host's part: a finished screen is destroyed (its spinner goes with it).
        for (int i = 0; i < 100 && !account.isFinishing(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // The loop above runs at most 100 main-looper tasks. Even if finish was never called, the
        // screen is still destroyed here, and the caller's result-code assertion decides the
        // outcome.
        controller.pause().stop().destroy();
        return account;
    }

    @Test
    public void anEditedIntroReachesTheServerAndShowsOnMyPage() throws Exception {
        String[] me = signedIn("Seo");
        MyColorfilActivity my = openMyPage();
        // Clicking the intro opens a text dialog; the new intro must then appear both on the label
        // and in the server's profile.
        my.findViewById(R.id.tv_intro).performClick();
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("I colour cats.");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1500);

        assertEquals("I colour cats.", ((TextView) my.findViewById(R.id.tv_intro)).getText().toString());
        // Viewer pk 0 is passed because only the intro field is checked.
        assertEquals("I colour cats.", new Gson().fromJson(new UserProfileRequest(Integer.parseInt(me[1]), 0).run().body().string(), UserProfile.class).intro);
    }

    @Test
    public void reportingAFriendsProfileAndPostReachesTheServerOncePerReporter() throws Exception {
        signedIn("Kang");
        String[] star = otherUser("Rude");
        publish(star[0]);
        // Reports both the profile (through the more icon) and the post's report icon. For each
        // target, the first report gets the "completed" text and the repeat gets the "already"
        // text.
        FriendProfileActivity profile = openProfile(star[2]);
        String completed = profile.getString(R.string.friend_profile_report_completed);
        String already = profile.getString(R.string.friend_profile_report_already);
        View more = profile.findViewById(R.id.iv_more);
        assertEquals(completed, report(more));
        assertEquals(already, report(more));
        // The report icon sits in the first row of the profile's post list.
        View post = list(profile.getWindow().getDecorView(), R.id.rv).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_report);
        assertEquals(completed, report(post));
        assertEquals(already, report(post));
    }

    /** Taps the report entry of the menu that this icon opens, sends the first reason, and returns the answer shown. */
    static String report(View icon) throws InterruptedException {
        // The icon opens a popup list; after a 300 ms wait, item 0 is clicked to open the reason
        // dialog.
        icon.performClick();
        idle(300);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        idle(300);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.getCustomView().findViewById(R.id.rg)).check(R.id.rb_porno);
        // With the reason radio checked, the send button is pressed; after 1.5 s the newest dialog
        // is taken to be the answer, and its message text is returned.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle(1500);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void searchFindsAUserByPartOfTheNick() throws Exception {
        signedIn("Choi");
        // Searches for substring(4) of the nick, e.g. "Moonlightab12cd" becomes "lightab12cd", so
        // only a match on part of the nick can find it.
        String[] star = otherUser("Moonlight");
        SearchActivity search = searchFor(star[2].substring(4));
        RecyclerView rv = list(search.getWindow().getDecorView(), R.id.recycler_view_list);
        // Exactly one row is expected, and it carries the full nick.
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(star[2], ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_nick)).getText().toString());
    }
}
