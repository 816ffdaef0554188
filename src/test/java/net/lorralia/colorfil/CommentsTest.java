package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.widget.RadioButton;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import net.lorralia.colorfil.activity.inspiration.InspirationDetailOneActivity;
import net.lorralia.colorfil.activity.like.LikeActivity;
import net.lorralia.colorfil.activity.noti.NotiActivity;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.model.BaseResponse;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import static org.junit.Assert.assertFalse;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import net.lorralia.colorfil.api.CommentAddRequest;
import net.lorralia.colorfil.api.CommentListRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.model.Comment;
import net.lorralia.colorfil.model.CommentListResponse;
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

/** The comments screen, likers list, notifications, reports and translation, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
    }

    /** Registers a user on the server by its nick, as the app's sign-up does; returns its d_pk. */
    private int register(String uid, String nick) throws Exception {
        UserSummary summary = gson.fromJson(new NickUpdateRequest(uid, null, null, null, nick, null).run().body().string(), UserSummary.class);
        assertEquals(1, summary.sucess);
        return summary.userPk;
    }

    /** Signs the app's own user in (sign-in stand-in, server, preferences); returns its d_pk. */
    private int signInApp(String nick) throws Exception {
        FirebaseAuth.getInstance().signIn("google.com");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        nick = nick + uid.substring(0, 6);
        int pk = register(uid, nick);
        AppPreferences.getInstance().setUid(uid);
        AppPreferences.getInstance().setNick(nick);
        AppPreferences.getInstance().setUser(pk);
        return pk;
    }

    private int addPost(String uid) throws Exception {
        File file = File.createTempFile("post", ".jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
        PostIdResponse added = gson.fromJson(new ImageUploadRequest(file, uid, "1001").run().body().string(), PostIdResponse.class);
        assertEquals(1, added.sucess);
        return added.pk;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static String rowText(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_nick_content)).getText().toString();
    }

    /** Starts a screen with the extras its callers put (e.g. the post's comment button: postPk and userPk). */
    private static <T extends Activity> T start(Class<T> screen, int postPk, int userPk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (postPk > 0) intent.putExtra("postPk", postPk);
        if (userPk > 0) intent.putExtra("userPk", userPk);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void aCommentAddedShowsAtTheBottomAndTheServerListsIt() throws Exception {
        String owner = UUID.randomUUID().toString();
        int ownerPk = register(owner, "owner" + owner.substring(0, 6));
        int post = addPost(owner);
        assertEquals(1, gson.fromJson(new CommentAddRequest(owner, post, ownerPk, "first", null).run().body().string(), IdResponse.class).sucess);
        signInApp("me");

        CommentActivity activity = start(CommentActivity.class, post, ownerPk);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.isShown() && rowText(list, 0) != null);

        ((EditText) activity.findViewById(R.id.et_comment)).setText("  so pretty  ");
        activity.findViewById(R.id.iv_comment_input).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2 && rowText(list, 1) != null);
        assertTrue(rowText(list, 0), rowText(list, 0).endsWith(" so pretty"));
        assertTrue(rowText(list, 1).endsWith(" first"));
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.getTop() > list.findViewHolderForAdapterPosition(1).itemView.getTop());

        CommentListResponse listed = gson.fromJson(new CommentListRequest(owner, post, 1).run().body().string(), CommentListResponse.class);
        assertEquals("so pretty", listed.commentArrayList.get(0).content);
    }

    /** Opens the row menu of the comment at that position and picks the item (delete or report) that the row offers. */
    private static void pickFromRowMenu(RecyclerView list, int position, int itemId) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        holder.itemView.findViewById(R.id.iv_more).performClick();
        PopupMenu menu = ReflectionHelpers.getField(holder, "popupMenu");
        assertTrue(menu.getMenu().findItem(itemId).isVisible());
        menu.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingOwnCommentRemovesItOnBothSides() throws Exception {
        String owner = UUID.randomUUID().toString();
        int ownerPk = register(owner, "owner" + owner.substring(0, 6));
        int post = addPost(owner);
        signInApp("me");
        String me = AppPreferences.getInstance().getUid();
        assertEquals(1, gson.fromJson(new CommentAddRequest(me, post, ownerPk, "mine", null).run().body().string(), IdResponse.class).sucess);

        CommentActivity activity = start(CommentActivity.class, post, ownerPk);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.isShown() && rowText(list, 0) != null);
        pickFromRowMenu(list, 0, R.id.item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);

        assertEquals(0, gson.fromJson(new CommentListRequest(owner, post, 1).run().body().string(), CommentListResponse.class).total);
    }

    @Test
    public void aCommentIsReportedWithAReasonOncePerReporter() throws Exception {
        String owner = UUID.randomUUID().toString();
        int ownerPk = register(owner, "owner" + owner.substring(0, 6));
        int post = addPost(owner);
        assertEquals(1, gson.fromJson(new CommentAddRequest(owner, post, ownerPk, "rude", null).run().body().string(), IdResponse.class).sucess);
        signInApp("me");

        CommentActivity activity = start(CommentActivity.class, post, ownerPk);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.isShown() && rowText(list, 0) != null);
        String[] expected = {activity.getString(R.string.friend_profile_report_completed), activity.getString(R.string.friend_profile_report_already)};
        for (String message : expected) {
            pickFromRowMenu(list, 0, R.id.item_report);
            MaterialDialog report = (MaterialDialog) ShadowDialog.getLatestDialog();
            report.getActionButton(DialogAction.POSITIVE).performClick();
            assertEquals(activity.getString(R.string.friend_profile_report_title), ShadowToast.getTextOfLatestToast());
            assertTrue(report.isShowing());
            ((RadioButton) report.getCustomView().findViewById(R.id.rb_kill)).setChecked(true);
            report.getActionButton(DialogAction.POSITIVE).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
            Dialog answer = ShadowDialog.getLatestDialog();
            assertEquals(message, ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
            answer.dismiss();
        }
    }

    @Test
    public void aTranslationIsFetchedOnceThenToggled() throws Exception {
        String owner = UUID.randomUUID().toString();
        int ownerPk = register(owner, "owner" + owner.substring(0, 6));
        int post = addPost(owner);
        assertEquals(1, gson.fromJson(new CommentAddRequest(owner, post, ownerPk, "안녕하세요", null).run().body().string(), IdResponse.class).sucess);
        signInApp("me");

        CommentActivity activity = start(CommentActivity.class, post, ownerPk);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.isShown() && rowText(list, 0) != null);
        assertTrue(rowText(list, 0).endsWith(" 안녕하세요"));
        TextView link = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_translate);
        link.performClick();
        assertEquals(1, ((Comment) ((CommentAdapter) list.getAdapter()).getItem(0)).transType);
        waitFor(() -> rowText(list, 0).endsWith(" [en] 안녕하세요"));
        TextView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_translate);
        assertEquals(activity.getString(R.string.activity_comment_translate_original), shown.getText().toString());

        shown.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowText(list, 0).endsWith(" 안녕하세요"));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_translate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowText(list, 0).endsWith(" [en] 안녕하세요"));
    }

    @Test
    public void theLikersListShowsTheUsersWhoLikedThePost() throws Exception {
        String owner = UUID.randomUUID().toString();
        register(owner, "owner" + owner.substring(0, 6));
        int post = addPost(owner);
        String[] nicks = new String[2];
        for (int i = 0; i < 2; i++) {
            String fan = UUID.randomUUID().toString();
            nicks[i] = "fan" + fan.substring(0, 6);
            register(fan, nicks[i]);
            assertEquals(1, gson.fromJson(new LikeRequest(fan, post).run().body().string(), BaseResponse.class).sucess);
        }
        signInApp("me");

        LikeActivity activity = start(LikeActivity.class, post, 0);
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        for (int i = 0; i < 2; i++) {
            TextView nick = list.findViewHolderForAdapterPosition(1 - i).itemView.findViewById(R.id.tv_nick);
            assertEquals(nicks[i], nick.getText().toString());
        }
    }

    @Test
    public void aLikeByAnotherUserShowsAsANotificationThatOpensThePost() throws Exception {
        signInApp("me");
        int post = addPost(AppPreferences.getInstance().getUid());
        String fan = UUID.randomUUID().toString();
        String nick = "fan" + fan.substring(0, 6);
        register(fan, nick);
        assertEquals(1, gson.fromJson(new LikeRequest(fan, post).run().body().string(), BaseResponse.class).sucess);
        AppPreferences.getInstance().setActivityBadge(true);

        NotiActivity activity = start(NotiActivity.class, 0, 0);
        assertFalse(AppPreferences.getInstance().getActivityBadge());
        RecyclerView list = activity.findViewById(R.id.recycler_view_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(activity.getString(R.string.activity_noti_post_like).replace("*", "\u200e" + nick),
                ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        row.findViewById(R.id.ll_content).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(InspirationDetailOneActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(post, opened.getIntExtra("postPk", 0));
    }
}
