/*
 * Exercises the community, coupon, coin and translation endpoints through the app's request
 * classes against the server process that setUp ensures is running. Each test creates fresh users
 * with random uids via signIn, so server state from earlier runs does not interfere. Posts come
 * from addPost, and replies go through call, which checks HTTP success and parses with Gson. Tests
 * check first calls succeed and repeats are refused with sucess 0 or a message.
 */
package net.lorralia.colorfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import net.lorralia.colorfil.api.AppConfig;
import net.lorralia.colorfil.api.CommentAddRequest;
import net.lorralia.colorfil.api.CommentDeleteRequest;
import net.lorralia.colorfil.api.CommentListRequest;
import net.lorralia.colorfil.api.ConfigRequest;
import net.lorralia.colorfil.api.CouponObtainRequest;
import net.lorralia.colorfil.api.CouponUseRequest;
import net.lorralia.colorfil.api.FriendFollowRequest;
import net.lorralia.colorfil.api.FriendListRequest;
import net.lorralia.colorfil.api.FriendUnfollowRequest;
import net.lorralia.colorfil.api.ImageUploadRequest;
import net.lorralia.colorfil.api.LikeRequest;
import net.lorralia.colorfil.api.NickUpdateRequest;
import net.lorralia.colorfil.api.NotificationListRequest;
import net.lorralia.colorfil.api.PopularPostDailyListRequest;
import net.lorralia.colorfil.api.PostDetailRequest;
import net.lorralia.colorfil.api.PostListRequest;
import net.lorralia.colorfil.api.PostReport;
import net.lorralia.colorfil.api.TranslateRequest;
import net.lorralia.colorfil.api.UnlikeRequest;
import net.lorralia.colorfil.api.UserProfileRequest;
import net.lorralia.colorfil.model.BaseResponse;
import net.lorralia.colorfil.model.CommentListResponse;
import net.lorralia.colorfil.model.CouponResponse;
import net.lorralia.colorfil.model.CouponType;
import net.lorralia.colorfil.model.FriendListResponse;
import net.lorralia.colorfil.model.IdResponse;
import net.lorralia.colorfil.model.Notification2;
import net.lorralia.colorfil.model.NotificationListResponse;
import net.lorralia.colorfil.model.PagedPostResponse;
import net.lorralia.colorfil.model.Post;
import net.lorralia.colorfil.model.PostDetailResponse;
import net.lorralia.colorfil.model.PostIdResponse;
import net.lorralia.colorfil.model.PostListResponse;
import net.lorralia.colorfil.model.Translation;
import net.lorralia.colorfil.model.TranslationResponse;
import net.lorralia.colorfil.model.UserProfile;
import net.lorralia.colorfil.model.UserSummary;
import net.lorralia.colorfil.model.bonus.BonusInfo;
import net.lorralia.colorfil.util.http.GetRequest;

import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The community, coupon, coin and translation jobs against the replacement server, through the app's request classes. */
@RunWith(RobolectricTestRunner.class)
public class ServerCommunityTest {
    /**
     * Item id used both for uploads and for listing posts by item.
     */
    private static final String ITEM = "1001";

    private final Gson gson = new Gson();

    @Before
    public void setUp() throws Exception {
        StubServerProcess.ensureRunning();
        AppConfig.setConfig(new ConfigRequest().run().body().string());
    }

    /**
     * The body is read to a string once, since an OkHttp body can only be consumed once. That text
     * is both the failure message of the success assertion and the input to Gson.
     */
    private <T> T call(Callable<Response> request, Class<T> type) throws Exception {
        Response response = request.call();
        String body = response.body().string();
        assertTrue(body, response.isSuccessful());
        return gson.fromJson(body, type);
    }

    /** A signed-in user with a nick; returns {uid, d_pk}. */
    private String[] signIn(String nick) throws Exception {
        // A random uid plus the nick followed by its first eight characters; the returned pk is
        // the user's d_pk.
        String uid = UUID.randomUUID().toString();
        UserSummary summary = call(new NickUpdateRequest(uid, null, null, null, nick + uid.substring(0, 8), null)::run, UserSummary.class);
        assertEquals(1, summary.sucess);
        return new String[] {uid, String.valueOf(summary.userPk)};
    }

    private int addPost(String uid) throws Exception {
        // A 600x400 image with one red pixel at (10,10), written as JPEG and uploaded; the reply
        // must carry sucess 1 and a positive post pk.
        BufferedImage picture = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        picture.setRGB(10, 10, Color.RED.getRGB());
        File file = File.createTempFile("post", ".jpg");
        ImageIO.write(picture, "jpg", file);
        PostIdResponse added = call(new ImageUploadRequest(file, uid, ITEM)::run, PostIdResponse.class);
        assertEquals(1, added.sucess);
        assertTrue(added.pk > 0);
        return added.pk;
    }

    /**
     * Linear scan; returns null when the pk is absent, so callers' later field access or
     * assertNotNull fails.
     */
    private static Post find(List<Post> posts, int pk) {
        for (Post p : posts) if (p.pk == pk) return p;
        return null;
    }

    @Test
    public void postIsListedLikedOnceWithANotificationAndUnliked() throws Exception {
        String[] owner = signIn("owner");
        String[] fan = signIn("fan");
        int pk = addPost(owner[0]);

        // Lists by item, page 1 of size 10, sorted "latest", as seen by the fan; the owner's pk
        // must be on the listed post.
        PagedPostResponse byItem = call(new PostListRequest("item", fan[0], Integer.parseInt(ITEM), 1, 10, "latest")::run, PagedPostResponse.class);
        Post listed = find(byItem.postArrayList, pk);
        assertEquals(Integer.parseInt(owner[1]), listed.userPk);
        // Lists by user pk, where a fresh owner with one post gives total 1. The post must also
        // appear in the daily popular list.
        PagedPostResponse byUser = call(new PostListRequest("dvc", "", Integer.parseInt(owner[1]), 1, 10, null)::run, PagedPostResponse.class);
        assertEquals(1, byUser.total);
        assertNotNull(find(call(new PopularPostDailyListRequest()::run, PostListResponse.class).postArrayList, pk));
        // Fetches the thumbnail URL made from the post image and expects it scaled to 256 wide
        // from the 600-pixel original.
        GetRequest thumb = new GetRequest();
        thumb.urlString = Post.getThumResoureForType(listed.image);
        BufferedImage small = ImageIO.read(thumb.run().body().byteStream());
        assertEquals(256, small.getWidth());

        assertEquals(1, call(new LikeRequest(fan[0], pk)::run, BaseResponse.class).sucess);
        // A second like is refused with sucess 0 and an "already" message, and the detail shows
        // one like marked as liked by the fan.
        BaseResponse again = call(new LikeRequest(fan[0], pk)::run, BaseResponse.class);
        assertEquals(0, again.sucess);
        assertTrue(again.message.contains("already"));
        Post liked = call(new PostDetailRequest(fan[0], pk)::run, PostDetailResponse.class).postInfo;
        assertEquals(1, liked.likeCount);
        assertEquals(1, liked.isLiking);
        // The owner's newest notification is type 1, points at the post, and carries the fan's
        // nick.
        Notification2 note = call(new NotificationListRequest(owner[0], 1)::run, NotificationListResponse.class).notiArrayList.get(0);
        assertEquals(1, note.type);
        assertEquals(pk, note.postOrUserPk);
        assertTrue(note.userNick.startsWith("fan"));

        // Unlike succeeds once and drops the count to 0; a second unlike answers "not_like".
        assertEquals(1, call(new UnlikeRequest(fan[0], pk)::run, BaseResponse.class).sucess);
        assertEquals(0, call(new PostDetailRequest(fan[0], pk)::run, PostDetailResponse.class).postInfo.likeCount);
        assertTrue(call(new UnlikeRequest(fan[0], pk)::run, BaseResponse.class).message.contains("not_like"));
    }

    @Test
    public void followThenUnfollowMovesTheFollowerCounts() throws Exception {
        String[] me = signIn("me");
        String[] star = signIn("star");
        int myPk = Integer.parseInt(me[1]), starPk = Integer.parseInt(star[1]);

        assertEquals(1, call(new FriendFollowRequest(me[0], starPk)::run, BaseResponse.class).sucess);
        assertTrue(call(new FriendFollowRequest(me[0], starPk)::run, BaseResponse.class).message.contains("Already"));
        UserProfile followed = call(new UserProfileRequest(starPk, myPk)::run, UserProfile.class);
        assertEquals(1, followed.follower);
        assertEquals(1, followed.isFollowing);
        assertEquals(1, call(new UserProfileRequest(myPk, 0)::run, UserProfile.class).following);
        FriendListResponse followers = call(new FriendListRequest(starPk, FriendListRequest.TYPE_FOLLOWER, myPk, 1, 20)::run, FriendListResponse.class);
        assertEquals(myPk, followers.friendArrayList.get(0).userPk);
        assertEquals(3, call(new NotificationListRequest(star[0], 1)::run, NotificationListResponse.class).notiArrayList.get(0).type);

        // After unfollowing, the follower count is 0, and a second unfollow answers "not followed"
        // in any case.
        assertEquals(1, call(new FriendUnfollowRequest(me[0], starPk)::run, BaseResponse.class).sucess);
        assertEquals(0, call(new UserProfileRequest(starPk, myPk)::run, UserProfile.class).follower);
        assertTrue("not followed".equalsIgnoreCase(call(new FriendUnfollowRequest(me[0], starPk)::run, BaseResponse.class).message));
    }

    @Test
    public void commentIsListedAndDeletedOnce() throws Exception {
        String[] owner = signIn("painter");
        String[] guest = signIn("guest");
        int post = addPost(owner[0]);

        // Arguments are the commenter uid, post pk, owner pk, text, and null for the last one.
        IdResponse added = call(new CommentAddRequest(guest[0], post, Integer.parseInt(owner[1]), "lovely", null)::run, IdResponse.class);
        assertEquals(1, added.sucess);
        CommentListResponse comments = call(new CommentListRequest(guest[0], post, 1)::run, CommentListResponse.class);
        assertEquals("lovely", comments.commentArrayList.get(0).content);
        // Detail is requested with a null uid and counts one comment; the owner's newest
        // notification is type 2.
        assertEquals(1, call(new PostDetailRequest(null, post)::run, PostDetailResponse.class).postInfo.commentCount);
        assertEquals(2, call(new NotificationListRequest(owner[0], 1)::run, NotificationListResponse.class).notiArrayList.get(0).type);

        // The first delete succeeds, and the repeat answers "Not_exist".
        assertEquals(1, call(new CommentDeleteRequest(guest[0], added.pk, post)::run, BaseResponse.class).sucess);
        assertTrue(call(new CommentDeleteRequest(guest[0], added.pk, post)::run, BaseResponse.class).message.contains("Not_exist"));
    }

    @Test
    public void aNickIsTakenOnceAndAReportKeptOncePerReporter() throws Exception {
        String[] first = signIn("taken");
        String other = UUID.randomUUID().toString();
        // Reads the first user's full nick from the server and tries it for another uid; the clash
        // gives sucess 0 with "Nick" in the message.
        String nick = call(new UserProfileRequest(Integer.parseInt(first[1]), 0)::run, UserProfile.class).userNick;
        UserSummary clash = call(new NickUpdateRequest(other, null, null, null, nick, null)::run, UserSummary.class);
        assertEquals(0, clash.sucess);
        assertTrue(clash.message.contains("Nick"));

        int post = addPost(first[0]);
        // One report per reporter and post: the second, with a different reason and text, answers
        // "exist".
        assertEquals(1, call(new PostReport(other, post, 1, null)::run, BaseResponse.class).sucess);
        assertTrue(call(new PostReport(other, post, 5, "again")::run, BaseResponse.class).message.contains("exist"));
    }

    @Test
    public void aCouponObtainedByCodeAndUsedSetsARunningCoupon() throws Exception {
        String uid = signIn("saver")[0];
        // A fixed code yields one coupon of key "time" with count 1, and obtaining it again is
        // refused.
        CouponResponse obtained = call(new CouponObtainRequest(uid, "WELC-OMEC-OLOR-FIL1")::run, CouponResponse.class);
        assertEquals(1, obtained.sucess);
        assertEquals("time", obtained.key);
        CouponType owned = obtained.myCouponList.couponArrayList.get(0);
        assertEquals(1, owned.count);
        assertEquals(0, call(new CouponObtainRequest(uid, "WELC-OMEC-OLOR-FIL1")::run, CouponResponse.class).sucess);

        // Using it sets useCouponValue to the coupon value. endTime minus serverTime must be
        // within 2 of that value, the count falls to 0, and a second use is refused.
        CouponResponse used = call(new CouponUseRequest(uid, owned.code)::run, CouponResponse.class);
        assertEquals(1, used.sucess);
        assertEquals(owned.value, used.myCouponList.useCouponValue);
        assertEquals(owned.value, used.myCouponList.endTime - used.myCouponList.serverTime, 2);
        assertEquals(0, used.myCouponList.couponArrayList.get(0).count);
        assertEquals(0, call(new CouponUseRequest(uid, owned.code)::run, CouponResponse.class).sucess);
    }

    @Test
    public void theDailyCoinBonusComesOnceADayAndSpendingNeedsCoins() throws Exception {
        // The first user-info call must answer code 100. After convertDailyBonus, the coin balance
        // equals the first daily bonus amount.
        BonusInfo first = call(new net.lorralia.colorfil.Server.UserInfoRequest()::run, BonusInfo.class);
        assertEquals(100, first.code);
        first.convertDailyBonus();
        assertEquals(first.dailyBonusArrayList.get(0).amount, first.user.coin);
        // A second call the same day has no daily bonus and an unchanged balance.
        BonusInfo second = call(new net.lorralia.colorfil.Server.UserInfoRequest()::run, BonusInfo.class);
        assertNull(second.dailyBonus);
        assertEquals(first.user.coin, second.user.coin);

        // Spending with CoinMinusRequest(1) is refused (code not 100) and leaves the balance
        // unchanged; CoinPlusRequest(0) must raise it.
        BonusInfo spent = call(new net.lorralia.colorfil.Server.CoinMinusRequest(1)::run, BonusInfo.class);
        assertNotEquals(100, spent.code);
        assertEquals(first.user.coin, spent.user.coin);
        int reward = call(new net.lorralia.colorfil.Server.CoinPlusRequest(0)::run, BonusInfo.class).user.coin - first.user.coin;
        assertTrue(reward > 0);
    }

    @Test
    public void translationAnswersInTheV2ShapeWithoutAKey() throws Exception {
        // Korean text asked for in English with an empty key: the source must be detected as "ko",
        // and the answer must contain the original while differing from it.
        Translation t = call(new TranslateRequest("안녕하세요", "en", "")::run, TranslationResponse.class).data.translations.get(0);
        assertEquals("ko", t.detectedSourceLanguage);
        assertTrue(t.translatedText.contains("안녕하세요"));
        assertNotEquals("안녕하세요", t.translatedText);
    }
}
