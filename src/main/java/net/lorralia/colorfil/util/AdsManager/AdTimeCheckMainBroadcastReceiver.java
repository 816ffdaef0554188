/*
 * Broadcast receiver whose onReceive body is empty, so any broadcast delivered to it is ignored.
 */
package net.lorralia.colorfil.util.AdsManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdTimeCheckMainBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
