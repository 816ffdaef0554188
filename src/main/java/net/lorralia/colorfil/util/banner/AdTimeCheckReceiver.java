/*
 * Declares the broadcast action string used by AdTimeAlarm's intents, along with a receiver class
 * for that action.
 */
package net.lorralia.colorfil.util.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AdTimeCheckReceiver extends BroadcastReceiver {
    public static final String ADTIME_CHECK_RECEIVER = "net.lorralia.colorfil.adTimeCheck";
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
