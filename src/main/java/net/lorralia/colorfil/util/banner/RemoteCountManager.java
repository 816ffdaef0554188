/*
 * Keeps one count, 2 by default, in a lazily created singleton. Construction starts a background
 * thread that fetches a number from the server once and overwrites the count if the reply
 * qualifies. getCount returns whatever is current, so callers reading before the fetch finishes,
 * or after it fails, get 2.
 */
package net.lorralia.colorfil.util.banner;

import net.lorralia.colorfil.api.LimitFreeRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

public class RemoteCountManager {
    private static RemoteCountManager instance;
    private int count = 2;

    private RemoteCountManager() {
        fetchCountFromServer();
    }

    public static RemoteCountManager getInstance() {
        if (instance == null) {
            instance = new RemoteCountManager();
        }
        return instance;
    }

    private void fetchCountFromServer() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LimitFreeRequest request = new LimitFreeRequest();
                    try {
                        Response response = request.run();
                        String strJson = response.body().string();
                        // The body is accepted only if the response succeeded, the body is valid
                        // JSON and the body is a bare number. "3" sets count to 3. "2.5" passes
                        // the pattern, but parseInt throws, the catch logs it, and count keeps its
                        // value.
                        String pattern = "^\\d+(\\.\\d+)?$";
                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(strJson)) {
                                if (strJson.matches(pattern)) {
                                    count = Integer.parseInt(strJson);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (InternalError e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }
}
