package net.lorralia.colorfil.util.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Remote switches of the app (ad placements, paid palettes, how long an ad-unlocked sheet stays
 * open). No remote config service is reachable here, so fetch keeps the in-app defaults.
 */
public class ConfigManager {

    private static ConfigManager instance;

    private final Map<String, Object> values = new HashMap<>();

    private ConfigManager() {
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

    public void fetch() {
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
