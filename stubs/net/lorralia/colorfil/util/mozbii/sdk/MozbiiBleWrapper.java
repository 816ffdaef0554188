package net.lorralia.colorfil.util.mozbii.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Mozbii colour pen SDK (a Bluetooth device, not rebuilt): no pen is ever in
 * range, so scanning finds none, nothing connects and the callback hears no event.
 */
public class MozbiiBleWrapper {
    private static final String TAG = "MozbiiBleWrapper";

    public MozbiiBleWrapper(Activity activity, MozbiiBleCallBack callBack) {
    }

    public void initialize() {
        Log.d(TAG, "initialize: no Bluetooth pen on this device");
    }

    public void startScanning() {
        Log.d(TAG, "scanning: no pen in range");
    }

    public void stopScanning() {
    }

    public boolean isConnected() {
        return false;
    }

    public void disconnect() {
    }
}
