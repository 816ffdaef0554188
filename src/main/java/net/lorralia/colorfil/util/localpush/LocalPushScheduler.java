/*
 * Schedules the one-shot alarms that deliver broadcasts to LocalPushBroadcastReceiver: a reminder
 * after three days, an ad-free prompt after twelve hours, and a new-image check after one day. It
 * can also cancel the ad-free alarm. Each alarm uses its own request code (0, 1, 2), so all three
 * can be pending together. Repeating a call with the same code replaces the pending alarm and
 * restarts its delay.
 */
package net.lorralia.colorfil.util.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalPushScheduler {

    private Context context;

    public LocalPushScheduler(Context context) {
        this.context = context;
    }

    public void regist() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 3 * 24 * 60 * 60 * 1000 = 259200000 ms, which still fits in an int.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (3 * 24 * 60 * 60 * 1000), pendingIntent);
    }

    public void adFreeRegist() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        alarmIntent.putExtra("isAdFree", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (12 * 60 * 60 * 1000), pendingIntent);
    }

    public void checkNewImage() {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        alarmIntent.putExtra("isCheckNewImage", true);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 2, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (24 * 60 * 60 * 1000), pendingIntent);
    }

    public void removeAdFree() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, LocalPushBroadcastReceiver.class);
        // FLAG_NO_CREATE only looks up and returns null when nothing matches. Extras are not part
        // of the match, so this intent without isAdFree still finds the one adFreeRegist made.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if(pendingIntent != null) {
            // Fetched again with FLAG_UPDATE_CURRENT so that both the alarm and the pending intent
            // itself can be cancelled.
            pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
    }
}
