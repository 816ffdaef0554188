// Replacement of the app's backend for running it on this machine; this file answers the other
// hosts' requests: the area colours of a post (config "save_colors" url + "colorfil", kept per
// post), the partner's image upload (https://www.partner.example/mng/upload.mng.php, answers a key)
// and edit page (/custom/app.php?colorfil_Unique_key=..., showing the uploaded image), and a
// stand-in of the translation service (https://translation.googleapis.com/language/translate/v2,
// v2 request and answer shape, no key needed): the "translation" is the text itself, marked with
// the target language unless the text is already in it.
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import server.StubServer.Part;
import server.StubServer.Reply;
import server.StubServer.Req;

final class Extras {
    static final String SAVE_COLORS = "/api/app/save_colors/colorfil";
    static final String PARTNER_HOST = "www.partner.example";
    static final String TRANSLATE_HOST = "translation.googleapis.com";
    static final String[] AREA_FIELDS = {"idx", "type", "ptx", "pty", "bc", "ec", "group"};

    /** Area colours per post pk, in the order they arrived. */
    static final Map<Integer, List<Map<String, Object>>> AREA_COLORS = new HashMap<Integer, List<Map<String, Object>>>();
    /** Partner uploads: key -> {image, ip}. */
    static final Map<String, Object[]> PARTNER = new HashMap<String, Object[]>();

    private Extras() {
    }

    static void register() {
        StubServer.route(Community.API_HOST, SAVE_COLORS, Community.locked(Extras::areaColors));
        StubServer.route(PARTNER_HOST, "/", Community.locked(Extras::partner));
        StubServer.route(TRANSLATE_HOST, "/language/translate/v2", Extras::translate);
    }

    /** post_pk, item_pk and per area i: idx[i], type[i], ptx[i], pty[i], bc[i], ec[i], group[i]. */
    static Reply areaColors(Req r) {
        if (!r.path.equals(SAVE_COLORS)) return null;
        Community.Post post = Community.POSTS.get(Community.num(r, "post_pk", 0));
        if (post == null || !post.itemPk.equals(r.param("item_pk"))) return Community.fail("Not_exist");
        List<Map<String, Object>> stored = AREA_COLORS.computeIfAbsent(post.pk, k -> new ArrayList<Map<String, Object>>());
        for (int i = 0; r.param("idx[" + i + "]") != null; i++) {
            Map<String, Object> area = Community.map();
            for (String f : AREA_FIELDS) area.put(f, r.param(f + "[" + i + "]"));
            stored.add(area);
        }
        return Community.ok("count", stored.size());
    }

    static Reply partner(Req r) {
        if (r.path.equals("/mng/upload.mng.php")) {
            Part image = r.files.get("colorfil_image");
            if (image == null || image.data.length == 0) return Community.fail("colorfil_image missing");
            String key = UUID.randomUUID().toString().replace("-", "");
            PARTNER.put(key, new Object[] {image.data, r.param("colorfil_ip")});
            return Community.ok("key", key);
        }
        Object[] upload = PARTNER.get(r.param(r.path.equals("/mng/image.php") ? "key" : "colorfil_Unique_key"));
        if (upload == null) return null;
        if (r.path.equals("/mng/image.php")) return new Reply(200, "image/png", (byte[]) upload[0]);
        if (!r.path.equals("/custom/app.php")) return null;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>colorfil</title></head><body>"
                + "<img src=\"/mng/image.php?key=" + r.param("colorfil_Unique_key") + "\" style=\"max-width:100%\">"
                + "<p>" + escape(r.param("colorfil_country")) + " " + escape(r.param("colorfil_lang")) + "</p></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** q (one or more) and target; answers {data:{translations:[{translatedText, detectedSourceLanguage}]}}. */
    static Reply translate(Req r) throws IOException {
        List<String> texts = r.params.get("q");
        String target = r.param("target");
        if (texts == null || target == null || target.isEmpty()) {
            return new Reply(400, "application/json; charset=utf-8", Json.write(Community.map("error",
                    Community.map("code", 400, "message", "Required parameter: " + (texts == null ? "q" : "target")))).getBytes(StandardCharsets.UTF_8));
        }
        String to = target.toLowerCase(Locale.ROOT).split("[-_]")[0];
        List<Object> out = new ArrayList<Object>();
        for (String q : texts) {
            String from = detect(q);
            out.add(Community.map("translatedText", from.equals(to) ? q : "[" + target + "] " + q, "detectedSourceLanguage", from));
        }
        return Reply.json(Community.map("data", Community.map("translations", out)));
    }

    /** The source language from the text's script: Hangul ko, kana ja, Han zh, Cyrillic ru, Arabic ar, Thai th, else en. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            Character.UnicodeScript s = Character.UnicodeScript.of(text.codePointAt(i));
            switch (s) {
                case HANGUL: return "ko";
                case HIRAGANA: case KATAKANA: return "ja";
                case CYRILLIC: return "ru";
                case ARABIC: return "ar";
                case THAI: return "th";
                default:
            }
        }
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) return "zh";
        }
        return "en";
    }
}
