// Replacement of the app's backend for running it on this machine; this file answers the coupon
// requests (config "coupon_api" = https://manager.example/api/app/coupon?act=..., act my_list /
// obtain / use / invited; users are Community's, by sign-in uid) and the coin requests under
// http://api.example/standby/sandbox/ (get-user-info with the once-a-day bonus, get-price-type,
// coin/plus, coin/minus; wallets by the device UUID). The coupon catalogue and the coin prices are
// data/coupons.json and data/coins.json. Coupon success is result 1; coin success is code 100.
package server;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import server.Community.User;
import server.StubServer.Reply;
import server.StubServer.Req;

/**
 * Answers coupon and coin requests. register puts both handlers behind Community.locked, and both
 * keep their state in memory. A coupon request names its user by uuid and branches on act. obtain
 * looks up the redeemed code in the catalogue's "codes", allows each code once per user, and adds
 * one coupon of the matching type. use moves one owned coupon to used and pushes runningEnd
 * forward by the type's value in seconds. invited gives the owner one coupon, at most once per
 * invited user. Coin requests keep a Wallet per uuid, numbered in order of creation, and grant a
 * streak bonus once per Seoul calendar day.
 */
final class Coupons {
    static final String COUPON_PATH = "/api/app/coupon";
    static final String COIN_HOST = "api.example";
    static final String COIN_PATH = "/standby/sandbox/";
    static final ZoneId SEOUL = ZoneId.of("Asia/Seoul");

    /** Coins of one device UUID. */
    static final class Wallet {
        final int seq;
        final long start = System.currentTimeMillis();
        int coin, streak;
        LocalDate lastBonus;

        Wallet(int seq) {
            this.seq = seq;
        }
    }

    static final Map<String, Wallet> WALLETS = new HashMap<String, Wallet>();

    private Coupons() {
    }

    static void register() {
        StubServer.route(Community.API_HOST, COUPON_PATH, Community.locked(Coupons::coupon));
        StubServer.route(COIN_HOST, COIN_PATH, Community.locked(Coupons::coin));
    }

    // ---------------------------------------------------------------- coupons

    /** The catalogue type with this code, or null. */
    static Map<String, Object> type(String code) throws IOException {
        for (Object t : Json.arr(Json.obj(Content.load("coupons.json")).get("types"))) {
            if (code != null && code.equals(Json.str(Json.obj(t).get("code")))) return Json.obj(t);
        }
        return null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** MyPageInfo: profile, follow counts, owned coupon types and the running coupon, times in seconds. */
    static Map<String, Object> page(User u) throws IOException {
        if (u.runningEnd <= now()) u.runningValue = 0;
        List<Object> types = new ArrayList<Object>();
        for (Map.Entry<String, int[]> e : u.coupons.entrySet()) {
            Map<String, Object> t = Community.map();
            t.putAll(type(e.getKey()));
            t.put("count", e.getValue()[0]);
            t.put("use", e.getValue()[1]);
            types.add(t);
        }
        return Community.map("result", 1, "u_photo", u.photo, "u_nk", u.nick, "u_intro", u.intro, "u_email", u.email,
                "d_pk", u.pk, "following_cnt", u.following.size(), "follower_cnt", Community.followers(u),
                "free_cpt_value", u.runningValue, "free_end_time", u.runningValue > 0 ? u.runningEnd : 0,
                "server_time", now(), "coupon_types", types);
    }

    /** The answer to obtain / use / invited: the coupon's key and value, and the user's page. */
    static Reply answer(Map<String, Object> type, User u) throws IOException {
        return Community.ok("key", type.get("key"), "value", String.valueOf(type.get("value")), "info", page(u));
    }

    static void give(User u, String typeCode) {
        int[] owned = u.coupons.get(typeCode);
        if (owned == null) u.coupons.put(typeCode, owned = new int[2]);
        owned[0]++;
    }

    static Reply coupon(Req r) throws IOException {
        if (!r.path.equals(COUPON_PATH)) return null;
        User u = Community.user(r.param("uuid"));
        if (u == null) return Community.fail("uuid missing");
        String act = r.param("act");
        if ("my_list".equals(act)) {
            if (r.param("subs") != null) u.subs = Community.num(r, "subs", 0);
            return Reply.json(page(u));
        }
        if ("obtain".equals(act)) {
            String code = r.param("coupon") == null ? "" : r.param("coupon").trim().toUpperCase(Locale.ROOT);
            Map<String, Object> codes = Json.obj(Json.obj(Content.load("coupons.json")).get("codes"));
            Map<String, Object> type = type(Json.str(codes.get(code)));
            if (type == null) return Community.fail("invalid coupon");
            if (!u.codes.add(code)) return Community.fail("coupon already used");
            give(u, code(type));
            return answer(type, u);
        }
        if ("use".equals(act)) {
            Map<String, Object> type = type(r.param("couponTypeCode"));
            int[] owned = type == null ? null : u.coupons.get(code(type));
            if (owned == null || owned[0] <= 0) return Community.fail("no coupon");
            owned[0]--;
            owned[1]++;
            if (u.runningEnd <= now()) u.runningEnd = now();   // a coupon used while one runs extends it
            u.runningEnd += Json.num(type.get("value"), 0);
            u.runningValue = (int) Json.num(type.get("value"), 0);
            return answer(type, u);
        }
        if ("invited".equals(act)) {
            // the invited user (uuid) joined through owner_uuid's link: the owner gets one coupon
            User owner = Community.BY_UUID.get(r.param("owner_uuid"));
            Map<String, Object> type = type(r.param("couponTypeCode"));
            if (owner == null || type == null || owner == u) return Community.fail("invalid invite");
            if (u.invited) return Community.fail("already invited");
            u.invited = true;
            give(owner, code(type));
            return answer(type, u);
        }
        return Community.fail("unknown act");
    }

    static String code(Map<String, Object> type) {
        return Json.str(type.get("code"));
    }

    // ---------------------------------------------------------------- coins

    static Reply coin(Req r) throws IOException {
        Map<String, Object> prices = Json.obj(Content.load("coins.json"));
        List<Object> priceType = Json.arr(prices.get("priceType"));
        String action = r.path.substring(COIN_PATH.length());
        if (action.equals("get-price-type")) return Reply.json(Community.map("code", 100, "priceType", priceType));
        String uuid = r.param("uuid");
        if (uuid == null || uuid.isEmpty()) return Reply.json(Community.map("code", 400, "message", "uuid missing"));
        Wallet w = WALLETS.get(uuid);
        if (w == null) WALLETS.put(uuid, w = new Wallet(WALLETS.size() + 1));
        Map<String, Object> reply = Community.map("code", 100);
        int typeNo = Community.num(r, "typeNo", -1);
        switch (action) {
            case "get-user-info": {
                reply.put("priceType", priceType);
                LocalDate today = LocalDate.now(SEOUL);
                if (today.equals(w.lastBonus)) break;
                // once a day: day n of a run of consecutive days gets daily_bonus[n-1], the run restarting after the last
                List<Object> daily = Json.arr(prices.get("daily_bonus"));
                w.streak = today.minusDays(1).equals(w.lastBonus) && w.streak < daily.size() ? w.streak + 1 : 1;
                w.lastBonus = today;
                w.coin += Json.num(daily.get(w.streak - 1), 0);
                List<Object> days = new ArrayList<Object>();
                for (int d = 1; d <= w.streak; d++) {
                    String amount = String.valueOf(daily.get(d - 1));
                    days.add(d < w.streak ? Arrays.asList(String.valueOf(d), amount) : Arrays.asList(String.valueOf(d), amount, "active"));
                }
                reply.put("day_bonus_list", days);
                break;
            }
            case "coin/plus":
                if (typeNo != 0) return Reply.json(Community.map("code", 400, "message", "unknown typeNo"));
                w.coin += Json.num(priceType.get(0), 0);
                break;
            case "coin/minus": {
                if (typeNo < 1 || typeNo >= priceType.size()) return Reply.json(Community.map("code", 400, "message", "unknown typeNo"));
                long price = Json.num(priceType.get(typeNo), 0);
                if (w.coin < price) return Reply.json(Community.map("code", 300, "message", "not enough coins", "user", user(w, uuid)));
                w.coin -= price;
                break;
            }
            default:
                return null;
        }
        reply.put("user", user(w, uuid));
        return Reply.json(reply);
    }

    static Map<String, Object> user(Wallet w, String uuid) {
        return Community.map("seq", w.seq, "coin", w.coin, "start_date", Community.date(w.start), "uuid", uuid);
    }
}
