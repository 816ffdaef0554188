/*
 * Singleton holding the number of free uses, starting at 2. Creating the instance starts a
 * background thread that runs LimitFreeRequest and, on success, replaces the number with the
 * server's answer. getFreeLimit returns whatever value is current, so calls made before the
 * request completes, or after it fails, see 2.
 */
package net.lorralia.colorfil.util.AdsManager;

import net.lorralia.colorfil.Server.LimitFreeRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

public class LimitFreeManager {
    private static LimitFreeManager instance;
    int freeLimit = 2;

    private LimitFreeManager() {
        fetchLimit();
    }

    public static LimitFreeManager getInstance() {
        if (instance == null) {
            instance = new LimitFreeManager();
        }
        return instance;
    }

    private void fetchLimit() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LimitFreeRequest request = new LimitFreeRequest();
                    try {
                        Response response = request.run();
                        // The body is read before the success check, since the response text is
                        // needed in both the JSON and the numeric checks.
                        String responeTeString = response.body().string();
                        if (response.isSuccessful()) {
                            if (JsonUtils.isJSONValid(responeTeString)) {
                                // The pattern also accepts decimals, but parseInt accepts only
                                // whole numbers: "5" sets the limit to 5, while "3.5" throws
                                // NumberFormatException, which the catch below absorbs, leaving
                                // the limit unchanged.
                                if (responeTeString.matches("\\d+(?:\\.\\d+)?")) {
                                    int no = Integer.parseInt(responeTeString);
                                    freeLimit = no;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (InternalError error) {
            error.printStackTrace();
        }
    }

    public int getFreeLimit() {
        return freeLimit;
    }
}
