package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics: crash logs, keys and caught exceptions only go to the log. */
public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "caught", throwable);
    }

    public static void setBool(String key, boolean value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void setInt(String key, int value) {
        Log.d(TAG, key + "=" + value);
    }
}
