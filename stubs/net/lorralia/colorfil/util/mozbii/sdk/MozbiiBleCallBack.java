package net.lorralia.colorfil.util.mozbii.sdk;

/**
 * Stand-in for the Mozbii colour pen SDK (a Bluetooth device, not rebuilt): the events a pen
 * reports.
 */
public interface MozbiiBleCallBack {
    void onMozbiiConnected();

    void onMozbiiDisconnected();

    void onMozbiiColorArrayChanged(int[] colorInts);

    void onMozbiiColorIndexChanged(int indexValue);

    void onMozbiiBatteryStatusChanged(int batteryStatus);
}
