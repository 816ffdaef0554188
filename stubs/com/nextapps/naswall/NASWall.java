package com.nextapps.naswall;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the NAS offer wall: the wall has no offers here, so opening it closes it at once. */
public class NASWall {
    private static OnCloseListener closeListener;

    public interface OnCloseListener {
        void OnClose();
    }

    public static void init(Activity activity, boolean debug) {
    }

    public static void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public static void open(Activity activity, String userId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (closeListener != null) closeListener.OnClose();
            }
        });
    }
}
