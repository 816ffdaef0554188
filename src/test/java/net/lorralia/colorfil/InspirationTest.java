/*
 * Drives the Inspiration screens under Robolectric against a running server. Each test first seeds
 * users, posts, likes and follows through the app's own API request classes, then opens a screen
 * and checks what it shows or what it starts. Rows are read by tapping them and taking the post pk
 * from the Intent each tap starts, so a list is compared by pks and their order rather than by its
 * views. Time moves through idle, which pumps the main looper while real threads finish their
 * network calls. setUp must run before any request is sent.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import net.lorralia.colorfil.activity.inspiration.InspirationActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationDetailListActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationDetailOneActivity;
import net.lorralia.colorfil.activity.inspiration.InspirationPopupActivity;
import net.lorralia.colorfil.activity.inspiration.PopularPostAdapter;
import net.lorralia.colorfil.activity.inspiration.TopUserAdapter;
import net.lorralia.colorfil.activity.main.MainActivity;
import net.lorralia.colorfil.activity.myColorfil.PostAdapter;
import net.lorralia.colorfil.activity.search.SearchActivity;
import net.lorralia.colorfil.activity.painting.PaintingActivity;
import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.ContentItem;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.ItemsRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.api.PopularPostDailyListRequest;
import net.lorralia.colorfil.api.PostDetailRequest;
import net.lorralia.colorfil.api.UserProfileRequest;
import net.lorralia.colorfil.model.FriendUser;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.PostDetailResponse;
import net.lorralia.colorfil.model.PostIdResponse;
import net.lorralia.colorfil.model.PostListResponse;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.model.painting.PaintingItem;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The community feed: Inspiration tabs, post detail, item popup, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class InspirationTest {
    /**
     * One parser serves every server answer: each helper reads the response body as a string and
     * maps it onto a model class.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        // Runs before each test because every test and helper below sends real requests to this
        // server.
        StubServerProcess.ensureRunning();
    }

    /** A user known to the server by a nick; returns {uid, d_pk}. */
    private String[] user(String uid, String nick) throws Exception {
        // The nick gets the first six characters of the uid appended, so it differs per random
        // uid: nick "star" with a uid starting "3f2a9c" gives "star3f2a9c". The follow test
        // searches the Top users rows for exactly this text. A uid shorter than six characters
        // would make substring throw.
        UserSummary s = gson.fromJson(new NickUpdateRequest(uid, null, null, null, nick + uid.substring(0, 6), null).run().body().string(), UserSummary.class);
        return new String[] {uid, String.valueOf(s.userPk)};
    }

    /** The app's own user: signed in through the sign-in stand-in, with a nick; returns {uid, d_pk}. */
    private String[] signInApp() throws Exception {
        // The uid is taken from the signed-in user, so the app and the server agree on who "me"
        // is.
        FirebaseAuth.getInstance().signIn("google.com");
        String[] me = user(FirebaseAuth.getInstance().getCurrentUser().getUid(), "me");
        // Stores uid, nick and numeric user pk where the app reads its own identity; setUser needs
        // an int, hence the parse of the string pair.
        AppPreferences.getInstance().setUid(me[0]);
        AppPreferences.getInstance().setNick("me");
        AppPreferences.getInstance().setUser(Integer.parseInt(me[1]));
        return me;
    }

    /**
     * Writes a 60×40 all-black JPEG to a temp file, uploads it as a post of the given item for the
     * given uid, and returns the pk the server assigns. Only that pk is used later to identify
     * rows.
     */
    private int post(String uid, String item) throws Exception {
        File file = File.createTempFile("post", ".jpg");
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return gson.fromJson(new ImageUploadRequest(file, uid, item).run().body().string(), PostIdResponse.class).pk;
    }

    /**
     * Measured in wall-clock time, not looper time. Each pass advances the main looper by 100 ms
     * and then sleeps 20 ms so background threads can post their results. idle(100) therefore
     * makes at most about five passes and moves looper time by up to about 500 ms.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Scrolls first because a RecyclerView binds holders only for laid-out positions;
     * findViewHolderForAdapterPosition returns null for any other position, and callers
     * dereference the result.
     */
    private static RecyclerView.ViewHolder holderAt(RecyclerView rv, int position) throws InterruptedException {
        rv.scrollToPosition(position);
        idle(100);
        return rv.findViewHolderForAdapterPosition(position);
    }

    /** Taps the given view of each row and collects what the started screen is given: the postPk, or the post's pk. */
    private static List<Integer> tapRows(Activity activity, RecyclerView rv, int viewId) throws InterruptedException {
        List<Integer> pks = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View cell = holderAt(rv, i).itemView.findViewById(viewId);
            // Rows without that view are skipped, so the result can be shorter than the adapter's
            // item count.
            if (cell == null) continue;
            cell.performClick();
            idle(100);
            // getNextStartedActivity pops the intent, so each tap's intent is consumed before the
            // next row is tapped.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Screens differ in what they receive: some get the whole Post as the serializable
            // "post" extra, others only "postPk". An intent carrying neither adds 0.
            pks.add(started.hasExtra("post") ? ((Post) started.getSerializableExtra("post")).pk : started.getIntExtra("postPk", 0));
            // A full second of looper time passes between taps, so a repeat-tap guard like the
            // click debounce noted below has reopened.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        return pks;
    }

    /**
     * Takes the user's path: selecting the bottom-bar item makes MainActivity start
     * InspirationActivity. The activity is then built from that very intent, so any extras it
     * carries are kept.
     */
    private InspirationActivity openInspirationFromTheBottomBar() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.<BottomNavigationViewEx>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.action_inspiration);
        idle(300);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InspirationActivity.class.getName(), next.getComponent().getClassName());
        InspirationActivity activity = Robolectric.buildActivity(InspirationActivity.class, next).setup().get();
        // Gives the tabs time for their first server loads before any list is read.
        idle(2000);
        return activity;
    }

    /** The list of the Inspiration page that the given adapter type fills. */
    private static RecyclerView list(InspirationActivity activity, int page, Class<?> adapterType) throws InterruptedException {
        // Only pages near the current one exist as pager children, and their child order is not
        // their page order. So the page is selected first, then the children are searched by
        // adapter type rather than by index.
        ViewPager pager = activity.findViewById(R.id.pager);
        pager.setCurrentItem(page);
        idle(1500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView rv = pager.getChildAt(i).findViewById(R.id.rv);
            if (adapterType.isInstance(rv.getAdapter())) return rv;
        }
        throw new AssertionError("no page with " + adapterType);
    }

    @Test
    public void popularTabShowsTheServersPopularPosts() throws Exception {
        // A fresh post makes sure the daily popular list contains at least one pk this test
        // created.
        int pk = post(user(UUID.randomUUID().toString(), "pop")[0], "1001");
        Set<Integer> served = new HashSet<>();
        // The expected set comes straight from the server after the upload, so it includes every
        // other post on the list.
        for (Post p : gson.fromJson(new PopularPostDailyListRequest().run().body().string(), PostListResponse.class).postArrayList) served.add(p.pk);

        InspirationActivity activity = openInspirationFromTheBottomBar();
        List<Integer> shown = tapRows(activity, list(activity, 0, PopularPostAdapter.class), R.id.layout);
        assertTrue(shown.contains(pk));
        // The size check together with the set check rejects repeated rows: the same set shown
        // with one row twice fails on size.
        assertEquals(served.size(), shown.size());
        assertEquals(served, new HashSet<>(shown));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void followFromTheTopUsersTabCountsAFollowerTurnsTheButtonAndLeavesTheSearchSuggestions() throws Exception {
        String[] me = signInApp();
        String[] star = user(UUID.randomUUID().toString(), "star");
        // The app user likes one of the star's posts; the test then expects the star among the Top
        // users rows.
        new LikeRequest(me[0], post(star[0], "1001")).run();
        InspirationActivity activity = openInspirationFromTheBottomBar();
        RecyclerView rv = list(activity, 1, TopUserAdapter.class);
        // If no nick matches, row stays -1 and the holder lookup below yields null, failing the
        // test.
        int row = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount() && row < 0; i++) {
            TextView nick = holderAt(rv, i).itemView.findViewById(R.id.tv_nick);
            if (nick.getText().toString().equals("star" + star[0].substring(0, 6))) row = i;
        }
        View follow = holderAt(rv, row).itemView.findViewById(R.id.ll_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        idle(1000);

        // Reads the star's profile as seen by me; since the star is a fresh user, a follower count
        // of 1 shows that exactly this follow reached the server.
        UserProfile profile = gson.fromJson(new UserProfileRequest(Integer.parseInt(star[1]), Integer.parseInt(me[1])).run().body().string(), UserProfile.class);
        assertEquals(1, profile.follower);
        // Following shows and follow is hidden with INVISIBLE, not GONE, so the row keeps its
        // layout.
        assertEquals(View.VISIBLE, holderAt(rv, row).itemView.findViewById(R.id.ll_following).getVisibility());
        assertEquals(View.INVISIBLE, holderAt(rv, row).itemView.findViewById(R.id.ll_follow).getVisibility());

        // The search button hands SearchActivity the top users not followed yet.
        activity.findViewById(R.id.rl_toolbar_search).performClick();
        idle(300); // lets Butter Knife's click debounce, which is shared by all screens, open again
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The star is now followed, so no suggestion may carry the star's user pk.
        for (FriendUser suggested : (ArrayList<FriendUser>) search.getSerializableExtra("topUser")) {
            assertNotEquals(Integer.parseInt(star[1]), suggested.userPk);
        }
    }

    @Test
    public void likeThenUnlikeInTheDetailMovesTheCountUpAndBack() throws Exception {
        String[] me = signInApp();
        int pk = post(user(UUID.randomUUID().toString(), "art")[0], "1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InspirationDetailOneActivity.class).putExtra("postPk", pk);
        Activity detail = Robolectric.buildActivity(InspirationDetailOneActivity.class, open).setup().get();
        idle(1500);
        RecyclerView rv = detail.findViewById(R.id.recycler_view_list);

        // A tap on the image border likes the post; a long press removes the like, as the counts
        // below show.
        holderAt(rv, 0).itemView.findViewById(R.id.iv_image_border).performClick();
        idle(1000);
        // find fetches the holder again after idling, because a rebind can replace the row's
        // views.
        assertEquals("1", this.<TextView>find(rv, R.id.tv_like).getText().toString());
        // Checked on the server as well, to show the like was sent and not only drawn.
        assertEquals(1, likes(me[0], pk));

        holderAt(rv, 0).itemView.findViewById(R.id.iv_image_border).performLongClick();
        idle(1000);
        assertEquals("0", this.<TextView>find(rv, R.id.tv_like).getText().toString());
        assertEquals(0, likes(me[0], pk));
    }

    @Test
    public void detailSharesTheWatermarkedImageAndRedrawOpensThePaintingOfAStoredItem() throws Exception {
        signInApp();
        PaintAreaLibTest.freshFileManager();
        // The config has to be loaded into AppConfig before items are requested.
        AppConfig.setConfig(new ConfigRequest().run().body().string());
        // Only item 1001 is stored locally; it is the post's item, and the redraw button opens
        // painting for a stored item.
        for (ContentItem c : gson.fromJson(new ItemsRequest(1440).run().body().string(), ContentItem[].class)) {
            if (c.pk == 1001) new PaintingItem.Builder().buildForAPI(c, 0, 0).save();
        }
        int pk = post(user(UUID.randomUUID().toString(), "art")[0], "1001");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InspirationDetailOneActivity.class).putExtra("postPk", pk);
        Activity detail = Robolectric.buildActivity(InspirationDetailOneActivity.class, open).setup().get();
        idle(1500);
        RecyclerView rv = detail.findViewById(R.id.recycler_view_list);

        find(rv, R.id.iv_share).performClick();
        idle(2000);
        // The started intent is the chooser; the actual send intent travels inside it under
        // EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The chooser opens only after the watermarked image was made and saved.
        assertEquals("net.lorralia.colorfil.fileprovider", send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getAuthority());

        find(rv, R.id.ll_drawing).performClick();
        idle(300);
        Intent painting = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaintingActivity.class.getName(), painting.getComponent().getClassName());
        // Redraw passes the item id as a string extra and the post pk as an int extra.
        assertEquals("1001", painting.getStringExtra("id"));
        assertEquals(pk, painting.getIntExtra("postPk", 0));
    }

    /** The first row's view of that id (in the detail: the post row). */
    private <T extends View> T find(RecyclerView rv, int id) throws InterruptedException {
        return holderAt(rv, 0).itemView.findViewById(id);
    }

    /**
     * Reads likeCount from the server's post detail as seen by the given uid.
     */
    private int likes(String uid, int pk) throws Exception {
        return gson.fromJson(new PostDetailRequest(uid, pk).run().body().string(), PostDetailResponse.class).postInfo.likeCount;
    }

    /** Three posts of a new item, liked so that the popular order is the reverse of the latest; a fourth of another item. */
    private int[] seedItem(String item) throws Exception {
        String owner = user(UUID.randomUUID().toString(), "own")[0];
        String fan = user(UUID.randomUUID().toString(), "fan")[0];
        String other = user(UUID.randomUUID().toString(), "oth")[0];
        // Uploaded in the order first, second, third, so the latest order is third, second, first.
        int first = post(owner, item), second = post(owner, item), third = post(owner, item);
        // This post's item id starts with the same digits, e.g. "8123451" next to "812345"; the
        // popup tests expect it never to appear.
        post(owner, item + "1");
        // The likes give first 2, second 1 and third 0, which makes the popular order first,
        // second, third.
        new LikeRequest(fan, first).run();
        new LikeRequest(other, first).run();
        new LikeRequest(fan, second).run();
        return new int[] {first, second, third};
    }

    private Activity openPopup(String item) throws InterruptedException {
        // The item goes in as a String extra named "itemPk".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), InspirationPopupActivity.class).putExtra("itemPk", item);
        Activity popup = Robolectric.buildActivity(InspirationPopupActivity.class, open).setup().get();
        idle(1500);
        return popup;
    }

    @Test
    public void itemPopupListsOnlyThatItemsPostsInTheChosenOrder() throws Exception {
        // A random item from 800000 to 899999 makes it unlikely that posts from an earlier run
        // share this item.
        String item = String.valueOf(800000 + new Random().nextInt(100000));
        int[] pk = seedItem(item);
        Activity popup = openPopup(item);
        RecyclerView rv = popup.findViewById(R.id.recycler_view_list);
        // The popup opens in latest order: third, second, first.
        assertEquals(Arrays.asList(pk[2], pk[1], pk[0]), tapRows(popup, rv, R.id.layout));

        // ll_sort switches to popular order: first (2 likes), second (1), third (0).
        popup.findViewById(R.id.ll_sort).performClick();
        idle(1500);
        assertEquals(Arrays.asList(pk[0], pk[1], pk[2]), tapRows(popup, rv, R.id.layout));
    }

    @Test
    public void itemFeedFromThePopupPinsTheTappedPostFirst() throws Exception {
        String item = String.valueOf(800000 + new Random().nextInt(100000));
        int[] pk = seedItem(item);
        Activity popup = openPopup(item);
        RecyclerView grid = popup.findViewById(R.id.recycler_view_list);
        Intent feed = null;
        // The loop has no bound; it taps cells until one carries the Post of first. Past the last
        // row, holderAt returns null and the test fails.
        for (int i = 0; feed == null; i++) {
            View cell = holderAt(grid, i).itemView.findViewById(R.id.layout);
            if (cell == null) continue;
            cell.performClick();
            idle(100);
            Intent started = shadowOf(popup).getNextStartedActivity();
            if (((Post) started.getSerializableExtra("post")).pk == pk[0]) feed = started;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Activity list = Robolectric.buildActivity(InspirationDetailListActivity.class, feed).setup().get();
        idle(1500);
        // The feed puts the tapped post first, then the rest in latest order: first, third,
        // second.
        assertEquals(Arrays.asList(pk[0], pk[2], pk[1]), tapRows(list, list.findViewById(R.id.recycler_view_list), R.id.ll_comment));
    }

    @Test
    public void followingTabListsThePostsOfFollowedUsers() throws Exception {
        String[] me = signInApp();
        String[] star = user(UUID.randomUUID().toString(), "star");
        // Uploaded in this order, so newer is the later post.
        int older = post(star[0], "1001"), newer = post(star[0], "1002");
        // A post by a user who is not followed, which the Following tab must leave out.
        post(user(UUID.randomUUID().toString(), "stranger")[0], "1001");
        new FriendFollowRequest(me[0], Integer.parseInt(star[1])).run();

        InspirationActivity activity = openInspirationFromTheBottomBar();
        RecyclerView rv = list(activity, 2, PostAdapter.class);
        // Only the star's posts are shown, newest first.
        assertEquals(Arrays.asList(newer, older), tapRows(activity, rv, R.id.ll_comment));
    }

    @Test
    public void followingTabReportSendsAPostReportOncePerReporter() throws Exception {
        String[] me = signInApp();
        String[] star = user(UUID.randomUUID().toString(), "rude");
        post(star[0], "1001");
        new FriendFollowRequest(me[0], Integer.parseInt(star[1])).run();
        InspirationActivity activity = openInspirationFromTheBottomBar();
        RecyclerView rv = list(activity, 2, PostAdapter.class);
        View icon = null;
        // Rows without a report icon return null, so the loop moves on until one has it.
        for (int i = 0; icon == null; i++) icon = holderAt(rv, i).itemView.findViewById(R.id.iv_report);
        // Judged by the messages ProfileTest.report returns: the first report is confirmed, and a
        // second one from the same reporter is refused.
        assertEquals(activity.getString(R.string.friend_profile_report_completed), ProfileTest.report(icon));
        assertEquals(activity.getString(R.string.friend_profile_report_already), ProfileTest.report(icon));
    }
}
