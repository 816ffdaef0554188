/*
 * Drives the comment screen, the likers screen and the notifications screen under Robolectric.
 * Each test first seeds the server through the same request classes the app sends, then checks
 * both what the screen shows and what the server lists afterwards. setUp gives every test a new
 * owner with one post. signInApp registers the app's own user on the server and stores its uid,
 * nick and user key in AppPreferences, and every test that opens a screen calls it before opening
 * one. Server answers arrive off the main thread, so tests poll with waitFor, which keeps running
 * the main looper between checks.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import net.lorralia.colorfil.activity.comment.CommentActivity;
import net.lorralia.colorfil.activity.comment.CommentAdapter;
import net.lorralia.colorfil.activity.inspiration.InspirationDetailOneActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.myColorfil.FriendProfileActivity;
import net.lorralia.colorfil.activity.noti.NotiActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.CommentAddRequest;
import net.lorralia.colorfil.api.CommentDeleteRequest;
import net.lorralia.colorfil.api.CommentListRequest;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendListRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.CommentListResponse;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.IdResponse;
import net.lorralia.colorfil.model.PostIdResponse;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The comments screen, likers list, notifications, comment reports and translation, run as the
 * program starts them, against the replacement server seeded through the app's request classes.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * One Gson instance parses every server body into the app's model classes.
     */
    private final Gson gson = new Gson();
    /**
     * Uid of the post's owner; a random UUID per test keeps each test's users, nicks and post
     * apart from those of earlier tests on the same server.
     */
    private String owner;
    /**
     * Server key of the owner, passed as userPk to the comment screen and as the addressee of
     * every comment made through comment.
     */
    private int ownerPk;
    /**
     * Key of the post every comment goes to; the notification test reassigns it so the post
     * belongs to the app's user.
     */
    private int post;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        owner = UUID.randomUUID().toString();
        ownerPk = register(owner, "owner");
        post = addPost(owner);
    }

    /** Registers a user on the server by a unique nick, as the app's sign-up does; returns its d_pk. */
    private int register(String uid, String nick) throws Exception {
        // Sends only the nick, leaving the other arguments null. The nick is the prefix plus the
        // uid's first six characters, so a uid starting "3f2a9c" registers "owner3f2a9c", which
        // differs between tests. A reply whose sucess is not 1 fails the test here rather than
        // later.
        UserSummary summary = gson.fromJson(new NickUpdateRequest(uid, null, null, null, nick + uid.substring(0, 6), null).run().body().string(), UserSummary.class);
        assertEquals(1, summary.sucess);
        return summary.userPk;
    }

    /** Signs the app's own user in (sign-in stand-in, server, preferences); returns its uid. */
    private String signInApp() throws Exception {
        // Signs in through the "google.com" provider; the uid it then reports is the one used for
        // the server and the preferences below.
        FirebaseAuth.getInstance().signIn("google.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AppPreferences.getInstance().setUid(uid);
        // Built the same way register builds the nick, so the nick kept in preferences equals the
        // one the server holds, e.g. "me3f2a9c".
        AppPreferences.getInstance().setNick("me" + uid.substring(0, 6));
        // The server key stored here is read back by the likers test to ask whom the app's user
        // follows.
        AppPreferences.getInstance().setUser(register(uid, "me"));
        return uid;
    }

    /**
     * Writes a 300 by 200 JPEG to a temporary file and uploads it as uid's post, returning the new
     * post's key.
     */
    private int addPost(String uid) throws Exception {
        File file = File.createTempFile("post", ".jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        PostIdResponse added = gson.fromJson(new ImageUploadRequest(file, uid, "1001").run().body().string(), PostIdResponse.class);
        assertEquals(1, added.sucess);
        return added.pk;
    }

    /**
     * Adds a comment on the current post as uid, addressed to ownerPk, and returns the comment's
     * key, which the delete test uses to remove one comment without the screen knowing.
     */
    private int comment(String uid, String text) throws Exception {
        IdResponse added = gson.fromJson(new CommentAddRequest(uid, post, ownerPk, text, null).run().body().string(), IdResponse.class);
        assertEquals(1, added.sucess);
        return added.pk;
    }

    /**
     * Polls done for at most ten seconds of wall time. Each round advances the main looper by 100
     * ms so posted callbacks and delayed messages run, then sleeps 20 ms so the threads doing
     * requests can progress. The deadline is checked before each round, so a condition that never
     * holds fails with "timed out" instead of hanging.
     */
    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Starts a screen with the extras its callers put (e.g. a post's comment button: postPk and userPk). */
    private static <T extends Activity> T start(Class<T> screen, int postPk, int userPk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are put only for positive keys, so 0 means leave out: NotiActivity started with
        // 0, 0 gets no extras, and LikeActivity gets only postPk.
        if (postPk > 0) intent.putExtra("postPk", postPk);
        if (userPk > 0) intent.putExtra("userPk", userPk);
        // setup takes the activity through create, start and resume and lays it out, so views can
        // be found and clicked right away.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The post's comment screen once its first page shows. */
    private RecyclerView openComments() throws Exception {
        // Opened with the current post and its owner's key.
        RecyclerView list = start(CommentActivity.class, post, ownerPk).findViewById(R.id.recycler_view_list);
        // Holds only once row 0 is bound, which needs the first page's answer to have arrived and
        // the list to have been laid out.
        waitFor(() -> list.isShown() && row(list, 0, R.id.tv_nick_content) != null);
        return list;
    }

    private static TextView row(RecyclerView list, int position, int viewId) {
        // Null for a position that is not laid out; row then returns null, which the waitFor
        // conditions read as not shown yet.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : (TextView) holder.itemView.findViewById(viewId);
    }

    private static String rowText(RecyclerView list, int position) {
        // Unlike row, this throws if the row is not bound, so it is only called after a wait that
        // bound it.
        return row(list, position, R.id.tv_nick_content).getText().toString();
    }

    /** Opens the row menu of a comment and picks the item (delete or report) that the row offers. */
    private static void pickFromRowMenu(RecyclerView list, int position, int itemId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // The tap builds the row's popup; the menu is then read from the holder's popupMenu field
        // and the item is fired directly, without showing the popup.
        holder.itemView.findViewById(R.id.iv_more).performClick();
        PopupMenu menu = ReflectionHelpers.getField(holder, "popupMenu");
        // Fails the test if the row's menu does not offer the asked item.
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        menu.getMenu().performIdentifierAction(itemId, 0);
        // Runs the main looper until it is empty, so the dialog the item opens is the latest one
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCommentAddedShowsAtTheBottomAndTheServerListsIt() throws Exception {
        // Seeded before the app user signs in, so the screen opens on one comment and the new one
        // becomes the second.
        comment(owner, "first");
        signInApp();
        RecyclerView list = openComments();
        CommentActivity activity = (CommentActivity) list.getContext();

        ((EditText) activity.findViewById(R.id.et_comment)).setText("  so pretty  ");
        // Sends the padded text "  so pretty  ".
        activity.findViewById(R.id.iv_comment_input).performClick();
        // The list grows from one to two items once the add request's answer comes back.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1, R.id.tv_nick_content) != null);
        // Rows read nick, a space, then the content, and the newest comment sits at position 0;
        // the added text ends in " so pretty" because its trailing spaces are gone.
        assertTrue(rowText(list, 0), rowText(list, 0).endsWith(" so pretty"));
        assertTrue(rowText(list, 1).endsWith(" first"));
        // Position 0 is drawn below position 1, so the list runs from oldest at the top to newest
        // at the bottom.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.getTop() > list.findViewHolderForAdapterPosition(1).itemView.getTop());
        String age = row(list, 0, R.id.tv_date).getText().toString();
        // A comment made moments ago must not read as hours old.
        assertFalse(age, age.contains("hour"));
        CommentListResponse listed = gson.fromJson(new CommentListRequest(owner, post, 1).run().body().string(), CommentListResponse.class);
        // The server holds the text trimmed at both ends, and its page 1 begins with the newest
        // comment.
        assertEquals("so pretty", listed.commentArrayList.get(0).content);

        // Going back returns RESULT_OK with the post's key and its new count: 1 seeded plus 1
        // added.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(post, shadowOf(activity).getResultIntent().getIntExtra("postPk", 0));
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("commentCount", 0));
    }

    @Test
    public void olderCommentsLoadTenAPageWhenScrolledToTheTop() throws Exception {
        // c1 is added first, so c12 is the newest.
        for (int i = 1; i <= 12; i++) comment(owner, "c" + i);
        signInApp();
        RecyclerView list = openComments();
        // The first page holds ten comments, c12 at position 0 down to c3 at position 9, and the
        // count of 11 includes one more row at position 10.
        assertEquals(11, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0).endsWith(" c12"));

        // Scrolling to position 10, the oldest end at the top, asks for page 2; its two comments
        // c2 and c1 then take positions 10 and 11, giving 12.
        list.scrollToPosition(10);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("c1", ((Comment) ((CommentAdapter) list.getAdapter()).getItem(11)).content);
    }

    @Test
    public void deletingOwnCommentsRemovesThemOnBothSidesAlsoWhenAlreadyGone() throws Exception {
        // Both comments are the app user's, and the row menus must offer delete for them.
        String me = signInApp();
        int older = comment(me, "older");
        comment(me, "newer");
        RecyclerView list = openComments();
        // openComments only waits for row 0, and the second row must be bound too.
        waitFor(() -> row(list, 1, R.id.tv_nick_content) != null);
        // The owner removes "older" on the server first, so the screen still shows a comment the
        // server no longer has.
        assertEquals(1, gson.fromJson(new CommentDeleteRequest(owner, older, post).run().body().string(), BaseResponse.class).sucess);

        // Row 0 is always the newest row left. The first round deletes "newer", leaving 1 row; the
        // second deletes the already-removed "older", leaving 0. After each round the server lists
        // 0 comments.
        for (int left = 1; left >= 0; left--) {
            pickFromRowMenu(list, 0, R.id.item_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Copied because the lambda needs an effectively final value.
            final int rows = left;
            waitFor(() -> list.getAdapter().getItemCount() == rows);
            assertEquals(0, gson.fromJson(new CommentListRequest(owner, post, 1).run().body().string(), CommentListResponse.class).total);
        }
    }

    @Test
    public void aCommentIsReportedWithAReasonOncePerReporter() throws Exception {
        comment(owner, "rude");
        signInApp();
        RecyclerView list = openComments();

        Activity activity = (Activity) list.getContext();
        // Expected answers in order: the first report is accepted, and the same user's second
        // report of the same comment is answered as already made.
        String[] answers = {activity.getString(R.string.friend_profile_report_completed), activity.getString(R.string.friend_profile_report_already)};
        for (String expected : answers) {
            pickFromRowMenu(list, 0, R.id.item_report);
            MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
            // OK with no reason chosen yet.
            report.getActionButton(DialogAction.POSITIVE).performClick();
            // Without a reason the dialog answers with the report title as a toast and stays open.
            assertEquals(activity.getString(R.string.friend_profile_report_title), ShadowToast.getTextOfLatestToast());
            assertTrue(report.isShowing());
            ((RadioButton) report.getCustomView().findViewById(R.id.rb_kill)).setChecked(true);
            // With rb_kill checked, OK sends the report.
            report.getActionButton(DialogAction.POSITIVE).performClick();
            // The report dialog is a MaterialDialog, so waiting for a showing AlertDialog waits
            // for the server's answer.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog answer = ShadowDialog.getLatestDialog();
            assertEquals(expected, ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
            answer.dismiss();
        }
    }

    @Test
    public void aTranslationIsFetchedOnceThenToggled() throws Exception {
        comment(owner, "안녕하세요");
        signInApp();
        RecyclerView list = openComments();

        row(list, 0, R.id.tv_translate).performClick();
        // Tapping marks the comment as translated at once, before any answer arrives.
        assertEquals(1, ((Comment) ((CommentAdapter) list.getAdapter()).getItem(0)).transType);
        // The server's translation is the original text with "[en] " in front of it.
        waitFor(() -> rowText(list, 0).endsWith(" [en] 안녕하세요"));
        // Once translated, the button offers the original.
        assertEquals(list.getContext().getString(R.string.activity_comment_translate_original), row(list, 0, R.id.tv_translate).getText().toString());
        row(list, 0, R.id.tv_translate).performClick();
        // Only the main looper runs between the later taps, with no waiting, so both toggles must
        // work from the translation already held, without a second fetch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowText(list, 0).endsWith(" 안녕하세요"));
        row(list, 0, R.id.tv_translate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowText(list, 0).endsWith(" [en] 안녕하세요"));
    }

    @Test
    public void tappingACommentersNickMentionsThemInTheInput() throws Exception {
        comment(owner, "hello");
        signInApp();
        RecyclerView list = openComments();

        TextView text = row(list, 0, R.id.tv_nick_content);
        ((Spanned) text.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(text);
        // Cuts " hello" off the row text to get the shown nick, e.g. "owner3f2a9c".
        String nick = rowText(list, 0).substring(0, rowText(list, 0).length() - " hello".length());
        // The nick tap puts a space, "@" and the nick into the input, e.g. " @owner3f2a9c".
        assertEquals(" @" + nick, ((EditText) ((Activity) list.getContext()).findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void theLikersListShowsWhoLikedThePostAndFollowsFromARow() throws Exception {
        // Two new users who each like the post before the screen opens.
        String[] fans = {UUID.randomUUID().toString(), UUID.randomUUID().toString()};
        int[] fanPks = new int[2];
        for (int i = 0; i < 2; i++) {
            fanPks[i] = register(fans[i], "fan");
            assertEquals(1, gson.fromJson(new LikeRequest(fans[i], post).run().body().string(), BaseResponse.class).sucess);
        }
        signInApp();

        LikeActivity activity = start(LikeActivity.class, post, 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        // Holds once both likers are bound.
        waitFor(() -> list.getAdapter().getItemCount() == 2 && row(list, 1, R.id.tv_nick) != null);
        for (int i = 0; i < 2; i++) {
            // Row 1 - i holds fan i, so the later liker, fan 1, is at row 0.
            assertEquals("fan" + fans[i].substring(0, 6), row(list, 1 - i, R.id.tv_nick).getText().toString());
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Follows the liker at row 0, which is fan 1.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_follow).performClick();
        // The row's following view shows once the follow request's answer arrives.
        waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_following).isShown());
        FriendListResponse following = gson.fromJson(new FriendListRequest(AppPreferences.getInstance().getUser(),
                FriendListRequest.TYPE_FOLLOWING, 0, 1, 20).run().body().string(), FriendListResponse.class);
        // The server's following list for the app's user now starts with fan 1.
        assertEquals(fanPks[1], following.friendArrayList.get(0).userPk);
        activity.onBackPressed();
        // Having followed someone, back puts needRefresh true in the result.
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("needRefresh", false));
    }

    @Test
    public void aLikeByAnotherUserShowsAsANotificationThatOpensThePostAndAFollowOpensTheProfile() throws Exception {
        // Replaces the setUp post with one owned by the app's user, so the like and the follow
        // below are addressed to that user.
        post = addPost(signInApp());
        String fan = UUID.randomUUID().toString();
        int fanPk = register(fan, "fan");
        assertEquals(1, gson.fromJson(new LikeRequest(fan, post).run().body().string(), BaseResponse.class).sucess);
        assertEquals(1, gson.fromJson(new FriendFollowRequest(fan, AppPreferences.getInstance().getUser()).run().body().string(), BaseResponse.class).sucess);
        // Set beforehand so it can be seen that opening the screen clears it.
        AppPreferences.getInstance().setActivityBadge(true);

        NotiActivity activity = start(NotiActivity.class, 0, 0);
        assertFalse(AppPreferences.getInstance().getActivityBadge());
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        // Row 1 bound means both notifications are shown.
        waitFor(() -> row(list, 1, R.id.tv_nick) != null);
        // The like notification is the string with its "*" replaced by a left-to-right mark
        // (U+200E) and the fan's nick; the follow, made last, is row 0.
        assertEquals(activity.getString(R.string.activity_noti_post_like).replace("*", "\u200efan" + fan.substring(0, 6)),
                row(list, 1, R.id.tv_nick).getText().toString());
        // Tapping the like notification opens the post's detail screen with its key.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InspirationDetailOneActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(post, opened.getIntExtra("postPk", 0));

        // Tapping the follow notification opens the follower's profile with their key.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_content).performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FriendProfileActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(fanPk, opened.getIntExtra("userPk", 0));

        // a load that fails (an address the server does not answer) ends with the spinner hidden
        String url = AppConfig.NOTIFICATION_LIST_URL;
        // Points the list request at a path with "-missing" appended; the real address is put back
        // in finally so later tests load the real list.
        AppConfig.NOTIFICATION_LIST_URL = url + "-missing";
        try {
            NotiActivity failed = start(NotiActivity.class, 0, 0);
            waitFor(() -> failed.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        } finally {
            AppConfig.NOTIFICATION_LIST_URL = url;
        }
    }
}
