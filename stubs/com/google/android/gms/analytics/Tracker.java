package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for a Google Analytics tracker: hits are logged with the current screen name. */
public class Tracker {
    private final int configResId;
    private String screenName;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> logged = new HashMap<>(hit);
        if (screenName != null) logged.put("screen", screenName);
        Log.d(GoogleAnalytics.TAG, "tracker " + configResId + " hit " + logged);
    }
}
