/*
 * Owns a MozbiiBleWrapper and relays its events to one listener. init builds the wrapper only for
 * a non-null activity, with AppProperty's mozbiEnable flag on and SDK level at least
 * JELLY_BEAN_MR2, then initializes it and starts scanning on a new thread. Each of the five
 * MozbiiBleCallBack methods forwards its event to the listener when one is set and drops it
 * otherwise. release disconnects, stops scanning and clears the wrapper, so init must run again
 * before scanning can restart.
 */
package net.lorralia.colorfil.util.MozbiManager;

import android.app.Activity;
import android.os.Build;

import net.lorralia.colorfil.util.PropertyManager.AppProperty;
import net.lorralia.colorfil.util.mozbii.sdk.MozbiiBleCallBack;
import net.lorralia.colorfil.util.mozbii.sdk.MozbiiBleWrapper;

public class MozibiManager implements MozbiiBleCallBack {
    private static MozibiManager instance;
    private MozibiManager.OnMozibiListener listener;

    MozbiiBleWrapper bleWrapper;

    public static MozibiManager getInstance() {
        if (instance == null) {
            instance = new MozibiManager();
        }

        return instance;
    }

    public void setListener(MozibiManager.OnMozibiListener listener) {
        this.listener = listener;
    }

    private MozibiManager() {

    }

    public boolean isConnected() {
        return bleWrapper != null && bleWrapper.isConnected();
    }

    public void init(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!AppProperty.getInstance().isMozbiEnable()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bleWrapper = new MozbiiBleWrapper(activity, this);
            // The thread initializes this copy, but startScanning reads the field again, so a
            // release in between leaves scanning unstarted.
            final MozbiiBleWrapper wrapper = bleWrapper;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    wrapper.initialize();
                    // startScanning calls initialize a second time before it scans.
                    startScanning();
                }
            }).start();
        }
    }

    /**
     * Copying the field into a local keeps a concurrent release from nulling it between the check
     * and the calls; scan exceptions are only printed.
     */
    public void startScanning() {
        MozbiiBleWrapper wrapper = bleWrapper;
        if (wrapper != null) {
            wrapper.initialize();

            try {
                wrapper.startScanning();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnects before stopping the scan, then drops the wrapper so isConnected returns false
     * until init builds a new one.
     */
    public void release() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && bleWrapper != null) {
            if (bleWrapper.isConnected()) {
                bleWrapper.disconnect();
            }
            bleWrapper.stopScanning();
            bleWrapper = null;
        }
    }

    @Override
    public void onMozbiiConnected() {
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onMozbiiDisconnected() {
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    @Override
    public void onMozbiiColorArrayChanged(int[] colorInts) {
        if (listener != null) {
            listener.onColorArrayChanged(colorInts);
        }
    }

    @Override
    public void onMozbiiColorIndexChanged(int indexValue) {
        if (listener != null) {
            listener.onColorIndexChanged(indexValue);
        }
    }

    @Override
    public void onMozbiiBatteryStatusChanged(int batteryStatus) {
        if (listener != null) {
            listener.onBatteryStatusChanged(batteryStatus);
        }
    }

    public interface OnMozibiListener {
        void onConnected();

        void onDisconnected();

        void onColorArrayChanged(int[] colorInts);

        void onColorIndexChanged(int indexValue);

        void onBatteryStatusChanged(int batteryStatus);
    }
}
