// Replacement of the app's backend for running it on this machine; this file answers the community
// requests under https://manager.example/api/app/app/ (users, posts, likes, comments, follows,
// notifications, reports, popular posts and users) and serves the uploaded post and profile images
// at http://resources.example/posts/, /profile/ and http://cms.example/users/. State is kept in
// memory while the server runs. A user is the sign-in uid ("uuid" field) and gets a numeric d_pk
// when first seen. Success is result 1; failures carry the message texts the app looks for.
package server;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import server.StubServer.Handler;
import server.StubServer.Part;
import server.StubServer.Reply;
import server.StubServer.Req;

final class Community {
    static final String API_HOST = "manager.example";
    static final String API = "/api/app/app/";
    static final int THUMB = 256;

    static final class User {
        final int pk;
        final String uuid;
        String nick = "", name = "", email = "", intro = "", photo = "";
        int subs;
        final long created = System.currentTimeMillis();
        /** Followed users' d_pk -> time of the follow. */
        final Map<Integer, Long> following = new LinkedHashMap<Integer, Long>();
        final List<Note> notes = new ArrayList<Note>();
        /** Coupon state (Coupons): codes taken, owned type code -> {count, use}, the running coupon. */
        final Set<String> codes = new HashSet<String>();
        final Map<String, int[]> coupons = new LinkedHashMap<String, int[]>();
        int runningValue;
        long runningEnd;
        boolean invited;

        User(int pk, String uuid) {
            this.pk = pk;
            this.uuid = uuid;
        }
    }

    static final class Post {
        final int pk;
        final User owner;
        final String itemPk, img;
        final long time = System.currentTimeMillis();
        boolean hidden;
        int redraws;
        /** Likers' d_pk -> time of the like. */
        final Map<Integer, Long> likes = new LinkedHashMap<Integer, Long>();
        final List<Comment> comments = new ArrayList<Comment>();

        Post(int pk, User owner, String itemPk, String img) {
            this.pk = pk;
            this.owner = owner;
            this.itemPk = itemPk;
            this.img = img;
        }
    }

    static final class Comment {
        final int pk;
        final User author;
        final String content;
        final long time = System.currentTimeMillis();

        Comment(int pk, User author, String content) {
            this.pk = pk;
            this.author = author;
            this.content = content;
        }
    }

    /** type 1 like, 2 comment (target = post pk, img = post image), 3 follow (target = user pk, img = photo). */
    static final class Note {
        final int pk, type, target;
        final String img;
        final User from;
        final long time = System.currentTimeMillis();

        Note(int pk, int type, int target, String img, User from) {
            this.pk = pk;
            this.type = type;
            this.target = target;
            this.img = img;
            this.from = from;
        }
    }

    static final Map<String, User> BY_UUID = new HashMap<String, User>();
    static final Map<Integer, User> USERS = new LinkedHashMap<Integer, User>();
    static final Map<Integer, Post> POSTS = new LinkedHashMap<Integer, Post>();
    /** Uploaded images by path ("posts/{img}.image", "posts/{img}_s.image", "profile/{id}.image"). */
    static final Map<String, byte[]> IMAGES = new HashMap<String, byte[]>();
    /** "post:{pk}:{reporter}", "comment:..", "user:..": one report per reporter and target. */
    static final Set<String> REPORTS = new HashSet<String>();
    private static int postSeq, commentSeq, noteSeq, photoSeq;

    private Community() {
    }

    static void register() {
        StubServer.route(API_HOST, API, locked(Community::api));
        StubServer.route(Content.CONTENT_HOST, "/posts/", locked(r -> image(r.path.substring(1))));
        StubServer.route(Content.CONTENT_HOST, "/profile/", locked(r -> image(r.path.substring(1))));
    }

    /** Every handler of the in-memory state runs under one lock. */
    static Handler locked(Handler h) {
        return r -> {
            synchronized (Community.class) {
                return h.handle(r);
            }
        };
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static Reply ok(Object... keysAndValues) {
        Map<String, Object> m = map("result", 1);
        m.putAll(map(keysAndValues));
        return Reply.json(m);
    }

    static Reply fail(String message) {
        return Reply.json(map("result", 0, "message", message));
    }

    /** The user of a sign-in uid (the app sends only uids longer than 5), made at first sight. */
    static User user(String uuid) {
        if (uuid == null || uuid.length() <= 5) return null;
        User u = BY_UUID.get(uuid);
        if (u == null) {
            u = new User(USERS.size() + 1, uuid);
            BY_UUID.put(uuid, u);
            USERS.put(u.pk, u);
        }
        return u;
    }

    static int num(Req r, String name, int otherwise) {
        return (int) Json.num(r.param(name), otherwise);
    }

    /** Dates as the app parses them: yyyy-MM-dd HH:mm:ss, Seoul time. */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        return f.format(new Date(millis));
    }

    static int followers(User u) {
        int n = 0;
        for (User other : USERS.values()) if (other.following.containsKey(u.pk)) n++;
        return n;
    }

    static int follows(User viewer, User u) {
        return viewer != null && viewer.following.containsKey(u.pk) ? 1 : 0;
    }

    /** One page (1-based) of a list with its total. */
    static Reply page(List<?> all, int page, int perPage) {
        int from = Math.min(all.size(), Math.max(0, (Math.max(page, 1) - 1) * perPage));
        return ok("total", all.size(), "list", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + perPage))));
    }

    static Map<String, Object> post(Post p, User viewer) {
        return map("pk", p.pk, "d_pk", p.owner.pk, "u_nk", p.owner.nick, "u_i", p.owner.photo, "u_subs", p.owner.subs,
                "prof_pub", 1, "prof_prob", 0, "c_tm", date(p.time), "img", p.img, "lk_cnt", p.likes.size(),
                "cmt_cnt", p.comments.size(), "drw_cnt", p.redraws,
                "ilike", viewer != null && p.likes.containsKey(viewer.pk) ? 1 : 0, "pub", 1, "prob", 0,
                "item_pk", Json.num(p.itemPk, 0));
    }

    static Map<String, Object> friend(User u, User viewer, long time) {
        return map("d_pk", u.pk, "u_nk", u.nick, "u_i", u.photo, "c_tm", date(time), "u_subs", u.subs,
                "prof_pub", 1, "prof_prob", 0, "following", follows(viewer, u));
    }

    static List<Post> visiblePosts() {
        List<Post> out = new ArrayList<Post>();
        for (Post p : POSTS.values()) if (!p.hidden) out.add(p);
        return out;
    }

    static final Comparator<Post> LATEST = (a, b) -> Integer.compare(b.pk, a.pk);
    static final Comparator<Post> POPULAR = Comparator.<Post>comparingInt(p -> -p.likes.size()).thenComparing(LATEST);

    static List<Object> posts(List<Post> list, User viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Post p : list) out.add(post(p, viewer));
        return out;
    }

    static void notify(User to, int type, int target, String img, User from) {
        if (to != from) to.notes.add(0, new Note(++noteSeq, type, target, img, from));
    }

    static Reply image(String path) {
        byte[] data = IMAGES.get(path);
        return data == null ? null : new Reply(200, "image/jpeg", data);
    }

    /** Decodes an uploaded image (null if it is none) and stores it, with a thumbnail when thumb is set. */
    static boolean store(Part part, String name, boolean thumb) throws IOException {
        BufferedImage img = part == null ? null : ImageIO.read(new ByteArrayInputStream(part.data));
        if (img == null) return false;
        IMAGES.put(name + ".image", part.data);
        if (thumb) {
            double scale = Math.min(1.0, (double) THUMB / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) Math.round(img.getWidth() * scale)), h = Math.max(1, (int) Math.round(img.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            IMAGES.put(name + "_s.image", Art.encode(small, "jpg"));
        }
        return true;
    }

    // ---------------------------------------------------------------- endpoints

    static Reply api(Req r) throws IOException {
        String action = r.path.substring(API.length());
        User me = user(r.param("uuid"));
        Post post = POSTS.get(num(r, "post_pk", 0));
        switch (action) {
            case "posts/add": {
                if (me == null) return fail("uuid missing");
                String item = r.param("item_pk");
                if (item == null || item.isEmpty()) return fail("item_pk missing");
                int pk = ++postSeq;
                String img = me.pk + "_" + pk;
                if (!store(r.files.get("userfile"), "posts/" + img, true)) {
                    postSeq--;
                    return fail("userfile is not an image");
                }
                POSTS.put(pk, new Post(pk, me, item, img));
                return ok("p_pk", pk);
            }
            case "posts/hide":
                if (me == null || post == null) return fail("Not_exist");
                if (post.owner != me) return fail("not your post");
                if (post.hidden) return fail("Already hidden");
                post.hidden = true;
                return ok();
            case "posts/gets": {
                String type = r.param("type");
                int pk = num(r, "pk", 0);
                List<Post> list = new ArrayList<Post>();
                for (Post p : visiblePosts()) {
                    if ("item".equals(type) ? Json.num(p.itemPk, -1) == pk : "dvc".equals(type) && p.owner.pk == pk) list.add(p);
                }
                list.sort("popular".equals(r.param("sort_type")) ? POPULAR : LATEST);
                return page(posts(list, me), num(r, "page", 1), num(r, "count_per_page", 10));
            }
            case "posts/info":
                if (post == null || post.hidden) return fail("Not_exist");
                return ok("info", post(post, me));
            case "posts/like":
                if (me == null || post == null || post.hidden) return fail("Not_exist");
                if (post.likes.containsKey(me.pk)) return fail("already liked");
                post.likes.put(me.pk, System.currentTimeMillis());
                notify(post.owner, 1, post.pk, post.img, me);
                return ok("lk_cnt", post.likes.size());
            case "posts/unlike":
                if (me == null || post == null) return fail("Not_exist");
                if (post.likes.remove(me.pk) == null) return fail("not_like");
                return ok("lk_cnt", post.likes.size());
            case "posts/like_list": {
                if (post == null) return fail("Not_exist");
                List<Object> list = new ArrayList<Object>();
                for (Map.Entry<Integer, Long> e : post.likes.entrySet()) list.add(0, friend(USERS.get(e.getKey()), me, e.getValue()));
                return page(list, num(r, "page", 1), 30);
            }
            case "posts/redraw":
                if (post == null) return fail("Not_exist");
                return ok("drw_cnt", ++post.redraws);
            case "posts/report":
                return report(me, "post", post == null ? null : post.pk);
            case "posts/comment/add": {
                String content = r.param("content");
                if (me == null || post == null || post.hidden) return fail("Not_exist");
                if (content == null || content.trim().isEmpty()) return fail("content missing");
                Comment c = new Comment(++commentSeq, me, content);
                post.comments.add(c);
                notify(post.owner, 2, post.pk, post.img, me);
                return ok("pk", c.pk);
            }
            case "posts/comment/delete": {
                Comment c = post == null ? null : comment(post, num(r, "pk", 0));
                if (me == null || c == null) return fail("Not_exist");
                if (c.author != me && post.owner != me) return fail("not your comment");
                post.comments.remove(c);
                return ok();
            }
            case "posts/comment/gets": {
                if (post == null) return fail("Not_exist");
                List<Object> list = new ArrayList<Object>();
                for (Comment c : post.comments) {
                    list.add(0, map("pk", c.pk, "d_pk", c.author.pk, "u_nk", c.author.nick, "u_i", c.author.photo,
                            "prof_pub", 1, "prob", 0, "prof_prob", 0, "cont", c.content, "c_tm", date(c.time), "pub", 1));
                }
                return page(list, num(r, "page", 1), 10);
            }
            case "posts/comment/report": {
                Integer found = null;
                for (Post p : POSTS.values()) if (comment(p, num(r, "comment_pk", 0)) != null) found = num(r, "comment_pk", 0);
                return report(me, "comment", found);
            }
            case "posts/following_list": {
                if (me == null) return fail("uuid missing");
                List<Post> list = new ArrayList<Post>();
                for (Post p : visiblePosts()) if (me.following.containsKey(p.owner.pk)) list.add(p);
                list.sort(LATEST);
                return page(posts(list, me), num(r, "page", 1), 10);
            }
            case "device/info": {
                User u = USERS.get(num(r, "d_pk", 0));
                if (u == null) return fail("Not_exist");
                return ok("u_email", u.email, "u_nk", u.nick, "u_photo", u.photo, "u_intro", u.intro, "u_subs", u.subs,
                        "prof_prob", 0, "following", follows(USERS.get(num(r, "my_pk", 0)), u), "prof_pub", 1,
                        "following_cnt", u.following.size(), "follower_cnt", followers(u));
            }
            case "device/modify":
                return modify(r, me);
            case "device/has_nick": {
                String nick = r.param("nick");
                if (nick == null) return me == null ? fail("uuid missing") : ok("has_nick", me.nick.isEmpty() ? 0 : 1, "u_nk", me.nick);
                User owner = byNick(nick);
                return owner != null && owner != me ? fail("Nick exist") : ok();
            }
            case "device/profile/report":
                return report(me, "user", USERS.containsKey(num(r, "bad_user_pk", 0)) ? num(r, "bad_user_pk", 0) : null);
            case "device/search": {
                String q = r.param("nick") == null ? "" : r.param("nick").trim().toLowerCase(Locale.ROOT);
                List<Object> list = new ArrayList<Object>();
                int len = num(r, "len", 30);
                for (User u : USERS.values()) {
                    if (!q.isEmpty() && u.nick.toLowerCase(Locale.ROOT).contains(q) && list.size() < len) list.add(friend(u, me, u.created));
                }
                return ok("total", list.size(), "list", list);
            }
            case "friends/gets": {
                User u = USERS.get(num(r, "d_pk", 0));
                if (u == null) return fail("Not_exist");
                User viewer = USERS.get(num(r, "my_pk", 0));
                List<Object> list = new ArrayList<Object>();
                if ("following".equals(r.param("type"))) {
                    for (Map.Entry<Integer, Long> e : u.following.entrySet()) list.add(0, friend(USERS.get(e.getKey()), viewer, e.getValue()));
                } else if ("follower".equals(r.param("type"))) {
                    for (User f : USERS.values()) if (f.following.containsKey(u.pk)) list.add(friend(f, viewer, f.following.get(u.pk)));
                    Collections.reverse(list);
                } else {
                    return fail("type missing");
                }
                return page(list, num(r, "page", 1), num(r, "count_per_page", 20));
            }
            case "friends/follow": {
                User u = USERS.get(num(r, "od_pk", 0));
                if (me == null || u == null) return fail("Not_exist");
                if (u == me) return fail("cannot follow yourself");
                if (me.following.containsKey(u.pk)) return fail("Already following");
                me.following.put(u.pk, System.currentTimeMillis());
                notify(u, 3, me.pk, me.photo, me);
                return ok("follower_cnt", followers(u));
            }
            case "friends/unfollow": {
                User u = USERS.get(num(r, "od_pk", 0));
                if (me == null || u == null) return fail("Not_exist");
                if (me.following.remove(u.pk) == null) return fail("not followed");
                return ok("follower_cnt", followers(u));
            }
            case "notifications/gets": {
                if (me == null) return fail("uuid missing");
                List<Object> list = new ArrayList<Object>();
                for (Note n : me.notes) {
                    list.add(map("pk", n.pk, "t_pk", n.target, "desc", map("img", n.img), "type", n.type,
                            "su_nk", n.from.nick, "su_subs", n.from.subs, "c_tm", date(n.time)));
                }
                return page(list, num(r, "page", 1), 15);
            }
            case "popular/posts": {
                List<Post> list = visiblePosts();
                list.sort(POPULAR);
                return ok("list", posts(list.subList(0, Math.min(60, list.size())), null));
            }
            case "popular/users":
                return topUsers(me);
            default:
                return null;
        }
    }

    static Comment comment(Post p, int pk) {
        for (Comment c : p.comments) if (c.pk == pk) return c;
        return null;
    }

    static User byNick(String nick) {
        for (User u : USERS.values()) if (!u.nick.isEmpty() && u.nick.equalsIgnoreCase(nick.trim())) return u;
        return null;
    }

    /** A report of a post, comment or user (target null: no such thing), kept once per reporter. */
    static Reply report(User me, String kind, Integer target) {
        if (me == null || target == null) return fail("Not_exist");
        if (!REPORTS.add(kind + ":" + target + ":" + me.pk)) return fail("Report already exist");
        return ok();
    }

    /** device/modify: name, email, nick (unique), intro and the profile photo, each only when sent. */
    static Reply modify(Req r, User me) throws IOException {
        if (me == null) return fail("uuid missing");
        String nick = r.param("nick");
        if (nick != null) {
            nick = nick.trim();
            User owner = byNick(nick);
            if (nick.isEmpty()) return fail("Nick empty");
            if (owner != null && owner != me) return fail("Nick already exist");
        }
        Part photo = r.files.get("userfile");
        if (photo != null) {
            String id = me.pk + "_" + (++photoSeq);
            if (!store(photo, "profile/" + id, false)) return fail("userfile is not an image");
            me.photo = id;
        }
        if (nick != null) me.nick = nick;
        if (r.param("name") != null) me.name = r.param("name");
        if (r.param("email") != null) me.email = r.param("email");
        if (r.param("intro") != null) me.intro = r.param("intro");
        return ok("d_pk", me.pk, "u_photo", me.photo);
    }

    /** popular/users: users with posts by score (likes received + redraws + followers), with their latest images. */
    static Reply topUsers(User me) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        List<Post> posts = visiblePosts();
        posts.sort(LATEST);
        for (User u : USERS.values()) {
            int likes = 0, redraws = 0;
            List<Object> images = new ArrayList<Object>();
            for (Post p : posts) {
                if (p.owner != u) continue;
                likes += p.likes.size();
                redraws += p.redraws;
                if (images.size() < 4) images.add(p.img);
            }
            if (images.isEmpty()) continue;
            int followers = followers(u);
            list.add(map("u_nk", u.nick, "u_i", u.photo, "u_subs", u.subs, "d_pk", u.pk, "drw_cnt", redraws,
                    "prof_prob", 0, "prof_pub", 1, "lk_cnt", likes, "flwr_cnt", followers,
                    "score", likes + redraws + followers, "posts", images, "following", follows(me, u)));
        }
        list.sort(Comparator.comparingLong(m -> -Json.num(m.get("score"), 0)));
        return ok("list", new ArrayList<Object>(list.subList(0, Math.min(20, list.size()))));
    }
}
