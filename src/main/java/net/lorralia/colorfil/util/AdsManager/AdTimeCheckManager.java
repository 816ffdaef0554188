/*
 * Schedules a one-shot broadcast with the action "net.lorralia.sandboxColor.adTimeCheck" to fire
 * twelve hours later, with the item name attached as the "AdItem" extra. The Context given at
 * construction is used both to get the alarm service and to build the PendingIntent.
 */
package net.lorralia.colorfil.util.AdsManager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

public class AdTimeCheckManager {
    private Context context;

    public AdTimeCheckManager(Context context ) {
        this.context = context;
    }

    public void scheduleAdCheck( String itemName){
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService(this.context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("net.lorralia.sandboxColor.adTimeCheck");
        alarmIntent.putExtra("AdItem",itemName);
        // The item name doubles as the request code, so it must parse as an int or a
        // NumberFormatException is thrown; the same name yields the same PendingIntent, whose
        // extras FLAG_UPDATE_CURRENT replaces, so rescheduling an item replaces its pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(itemName), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC uses wall-clock time and does not wake the device; the trigger is now plus 12 ×
        // 3,600,000 = 43,200,000 ms.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS * 12, pendingIntent);

    }
}
