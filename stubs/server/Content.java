// Replacement of the app's backend/content host for running it on this machine; this file answers
// the config and content requests: Config.json (made from data/config.json, this server's host
// addresses and the data's resource version), the app's remote switches (data/remote_config.json,
// standing in for the remote config service), the content lists read from data/*.json, the play
// counter, and the images and painting packages of the items, categories, books, ads and artists
// named in those lists. Data files are read at each request, so edits apply without a restart.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.StubServer.Reply;
import server.StubServer.Req;

final class Content {
    static final String CONFIG_HOST = "app-server.example";
    static final String CONTENT_HOST = "resources.example";
    static final String CMS_HOST = "cms.example";
    static final String PATTERN_HOST = "cdn.example";
    static final String LISTS = "/res_production/";

    /** Placeholders data/config.json may use for this server's own addresses. */
    static final Map<String, String> BASES = new LinkedHashMap<String, String>();

    static {
        BASES.put("${content}", "https://" + CONTENT_HOST + "/");
        BASES.put("${manager}", "https://manager.example/");
        BASES.put("${api}", "http://api.example/");
    }

    /** Plays per "item:{pk}" and "book:{pk}", since the server started. */
    static final Map<String, Integer> PLAYS = new ConcurrentHashMap<String, Integer>();

    private static File data;

    private Content() {
    }

    static void register(File dataDir) {
        data = dataDir;
        StubServer.route(CONFIG_HOST, "/res_production/Config.json", Content::config);
        StubServer.route(CONFIG_HOST, "/res_production/remote_config.json", r -> Reply.json(load("remote_config.json")));
        StubServer.route(CONTENT_HOST, LISTS, Content::lists);
        StubServer.route(CONTENT_HOST, "/img/", Content::image);
        StubServer.route(CONTENT_HOST, "/thumb/", Content::thumb);
        StubServer.route(CONTENT_HOST, "/zip/", Content::zip);
        StubServer.route(CONTENT_HOST, "/category/", r -> placeholder(r, "/category/", "category.json", "image", "site_image", "site_image2"));
        StubServer.route(CONTENT_HOST, "/books/", r -> placeholder(r, "/books/", "books.json", "img"));
        StubServer.route(CONTENT_HOST, "/ads/", r -> placeholder(r, "/ads/", "ads.json", "image"));
        StubServer.route(CMS_HOST, "/users/", r -> {   // an uploaded profile photo, else an artist's placeholder
            Reply photo = Community.locked(p -> Community.image("profile/" + p.path.substring("/users/".length()))).handle(r);
            return photo != null ? photo : placeholder(r, "/users/", "artists.json", "p_img", "c_img");
        });
        StubServer.route(PATTERN_HOST, "/img_collage_", Content::pattern);
    }

    // ---------------------------------------------------------------- data

    static Object load(String name) throws IOException {
        File f = new File(data, name);
        return Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    static String loadText(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    static List<Map<String, Object>> items() throws IOException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object o : Json.arr(load("items.json"))) out.add(Json.obj(o));
        return out;
    }

    static List<Object> books() throws IOException {
        return Json.arr(Json.obj(load("books.json")).get("books"));
    }

    static Map<String, Object> itemByFile(String fileName) throws IOException {
        for (Map<String, Object> item : items()) {
            if (fileName.equals(item.get("file_name"))) return item;
        }
        return null;
    }

    /** The resource version: the newest "version" of any item or book (seconds), else config's. */
    static long resourceVersion() throws IOException {
        long v = 0;
        for (Map<String, Object> item : items()) v = Math.max(v, Json.num(item.get("version"), 0));
        for (Object b : books()) v = Math.max(v, Json.num(Json.obj(b).get("version"), 0));
        return v > 0 ? v : Json.num(Json.obj(load("config.json")).get("version"), 0);
    }

    // ---------------------------------------------------------------- config and lists

    static Reply config(Req r) throws IOException {
        if (!r.path.equals("/res_production/Config.json")) return null;
        @SuppressWarnings("unchecked")
        Map<String, Object> config = (Map<String, Object>) withBases(load("config.json"));
        config.put("version", resourceVersion());
        return Reply.json(config);
    }

    /** Replaces the ${...} placeholders of BASES in every string of a parsed JSON value. */
    static Object withBases(Object v) {
        if (v instanceof String) {
            String s = (String) v;
            for (Map.Entry<String, String> e : BASES.entrySet()) s = s.replace(e.getKey(), e.getValue());
            return s;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : Json.obj(v).entrySet()) out.put(e.getKey(), withBases(e.getValue()));
            return out;
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<Object>();
            for (Object o : Json.arr(v)) out.add(withBases(o));
            return out;
        }
        return v;
    }

    static Reply lists(Req r) throws IOException {
        String name = r.path.substring(LISTS.length());
        switch (name) {
            case "items.json": {
                // each item's "areas" is the number of areas in its painting package
                List<Map<String, Object>> items = items();
                for (Map<String, Object> item : items) {
                    String file = Json.str(item.get("file_name"));
                    if (file != null) item.put("areas", Art.painting(file, Json.num(item.get("pk"), 0)).areas);
                }
                return Reply.json(items);
            }
            case "category.json":
            case "popular.json":
            case "books.json":
            case "artists.json":
            case "ads.json":
            case "sale.json":
                return Reply.json(load(name));
            case "limit_free": {
                String digits = loadText("limit_free");
                if (!digits.matches("\\d+")) throw new IOException("data/limit_free must hold digits");
                return Reply.text(200, digits);
            }
            case "version":
                return Reply.text(200, String.valueOf(resourceVersion()));
            case "count":
                return count(r);
            default:
                return null;
        }
    }

    /** painting_count: ...count?item={pk}&os=android&uuid={uid}[&book={pk}] - counts one play. */
    static Reply count(Req r) throws IOException {
        String item = r.param("item");
        if (item == null || !item.matches("\\d+")) return Reply.text(400, "item missing\n");
        boolean known = false;
        for (Map<String, Object> i : items()) known |= Json.num(i.get("pk"), -1) == Long.parseLong(item);
        if (!known) return null;
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("result", 1);
        out.put("item_pk", Long.parseLong(item));
        out.put("count", PLAYS.merge("item:" + item, 1, Integer::sum));
        String book = r.param("book");
        if (book != null && book.matches("\\d+") && Long.parseLong(book) > 0) {
            out.put("book_pk", Long.parseLong(book));
            out.put("book_count", PLAYS.merge("book:" + book, 1, Integer::sum));
        }
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- images

    /** The name between prefix and suffix of the path, or null. */
    static String name(Req r, String prefix, String suffix) {
        String rest = r.path.substring(prefix.length());
        if (!rest.endsWith(suffix) || rest.length() == suffix.length() || rest.contains("/")) return null;
        return rest.substring(0, rest.length() - suffix.length());
    }

    static Reply image(Req r) throws IOException {
        String name = name(r, "/img/", ".image");
        if (name == null) return null;
        Map<String, Object> item = itemByFile(name);
        if (item != null) {
            return new Reply(200, "image/png", Art.painting(name, Json.num(item.get("pk"), 0)).png);
        }
        for (Map<String, Object> i : items()) {   // link images of items are plain placeholders
            if (name.equals(i.get("link_image")) || name.equals(i.get("link_image2"))) {
                return new Reply(200, "image/png", Art.placeholder("img/" + name, "png"));
            }
        }
        return null;
    }

    static Reply thumb(Req r) throws IOException {
        String name = name(r, "/thumb/", ".image");
        Map<String, Object> item = name == null ? null : itemByFile(name);
        if (item == null) return null;
        return new Reply(200, "image/png", Art.painting(name, Json.num(item.get("pk"), 0)).thumb);
    }

    static Reply zip(Req r) throws IOException {
        String name = name(r, "/zip/", ".zip");
        Map<String, Object> item = name == null ? null : itemByFile(name);
        if (item == null) return null;
        return new Reply(200, "application/zip", Art.painting(name, Json.num(item.get("pk"), 0)).zip);
    }

    /** A PNG placeholder for a name that some entry of a list file (or of books.json's / artists.json's list) uses in one of keys. */
    static Reply placeholder(Req r, String prefix, String file, String... keys) throws IOException {
        String name = name(r, prefix, ".image");
        if (name == null) return null;
        Object doc = load(file);
        List<Object> entries = new ArrayList<Object>(Json.arr(doc));
        entries.addAll(Json.arr(Json.obj(doc).get("books")));
        entries.addAll(Json.arr(Json.obj(doc).get("artists")));
        for (Object e : entries) {
            for (String key : keys) {
                if (name.equals(Json.str(Json.obj(e).get(key)))) {
                    return new Reply(200, "image/png", Art.placeholder(prefix.substring(1) + name, "png"));
                }
            }
        }
        return null;
    }

    private static final Pattern PATTERN = Pattern.compile("/img_collage_(\\d\\d)\\.jpg");

    /** The palette's pattern images http://cdn.example/img_collage_01.jpg .. _44.jpg. */
    static Reply pattern(Req r) {
        Matcher m = PATTERN.matcher(r.path);
        if (!m.matches()) return null;
        int n = Integer.parseInt(m.group(1));
        if (n < 1 || n > 44) return null;
        return new Reply(200, "image/jpeg", Art.placeholder("collage" + n, "jpg"));
    }
}
