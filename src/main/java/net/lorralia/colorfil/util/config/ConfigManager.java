package net.lorralia.colorfil.util.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.lorralia.colorfil.util.http.GetRequest;
import net.lorralia.colorfil.util.json.JsonUtils;

import okhttp3.Response;

/**
 * Remote switches of the app (ad placements, paid palettes, how long an ad-unlocked sheet stays
 * open). The remote config service cannot be had here: fetch asks the replacement server
 * (stubs/server) for the switches, and the values it answers replace the in-app defaults.
 */
public class ConfigManager {

    private static final String SWITCHES_URL = "https://app-server.example/res_production/remote_config.json";

    private static ConfigManager instance;

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private ConfigManager() {
        // Off, as an unset remote value reads: a paid (state 4) sheet goes through the coupon, ad
        // and purchase gate; on, every sheet would open after an interstitial.
        values.put("direct_sheet_rewarded_video_ad_2", false);
        values.put("give_gift_palette", false);
        values.put("interstitial_gap", false);
        values.put("painting_suddenly_interstital", false);
        values.put("show_paid_palette", true);
        // 12 hours, in milliseconds
        values.put("sheet_reward_open_limit_time", 12L * 60 * 60 * 1000);
    }

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Runs off the calling thread. Each known switch that the answer holds takes its value; a
     * failed fetch, or a switch the answer leaves out, keeps the value it had.
     */
    public void fetch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    GetRequest request = new GetRequest();
                    request.urlString = SWITCHES_URL;
                    Response response = request.run();
                    String body = response.body().string();
                    if (!response.isSuccessful() || !JsonUtils.isJSONValid(body)) {
                        return;
                    }
                    JsonObject switches = new JsonParser().parse(body).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> entry : switches.entrySet()) {
                        Object value = values.get(entry.getKey());
                        if (value instanceof Boolean) {
                            values.put(entry.getKey(), entry.getValue().getAsBoolean());
                        } else if (value instanceof Long) {
                            values.put(entry.getKey(), entry.getValue().getAsLong());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** False for an unknown key. */
    public boolean getConfignBooleanValue(String key) {
        Object value = values.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    /** 0 for an unknown key. */
    public long getConfignLongValue(String key) {
        Object value = values.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }
}
