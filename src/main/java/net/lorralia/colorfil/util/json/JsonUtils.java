/*
 * Two JSON helpers that share one Gson instance: one checks whether a string parses as JSON, the
 * other reads a raw resource into a string, ready for such a check or a parse.
 */
package net.lorralia.colorfil.util.json;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JsonUtils {

    private static final Gson gson = new Gson();

    public static boolean isJSONValid(String jsonString) {
        try {
            // Parsing into Object accepts any JSON value, not only objects; only a syntax error
            // gives false, and other Gson exceptions reach the caller.
            gson.fromJson(jsonString, Object.class);
        } catch (JsonSyntaxException ex) {
            return false;
        }
        return true;
    }

    /**
     * Reads a raw resource as UTF-8 text, for JSON kept in res/raw.
     */
    public static String JSONResourceReader(Resources resources, int id) {
        try (InputStream in = resources.openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Bytes are gathered whole and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // The checked IOException becomes the unchecked NotFoundException; only its message is
            // kept.
            throw new Resources.NotFoundException(e.getMessage());
        }
    }
}
