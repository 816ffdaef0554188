/*
 * Schedules a one-shot broadcast of the AdTimeCheckReceiver action carrying an item string, due
 * after a delay read from config.
 */
package net.lorralia.colorfil.util.banner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import net.lorralia.colorfil.util.config.ConfigManager;

public class AdTimeAlarm {
    private Context context;

    public AdTimeAlarm(final Context context) {
        this.context = context;
    }

    public void regist(String item) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(AdTimeCheckReceiver.ADTIME_CHECK_RECEIVER);
        intent.putExtra("AdItem", item);
        // The item is parsed as the request code, so it must be a numeric string or parseInt
        // throws. Distinct items get separate alarms, and re-registering the same item replaces
        // the earlier one.
        PendingIntent sender = PendingIntent.getBroadcast(context, Integer.parseInt(item), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long alarmTime = ConfigManager.getInstance().getConfignLongValue("sheet_reward_open_limit_time");
        // RTC counts from wall-clock time and does not wake a sleeping device.
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + alarmTime, sender);
    }
}
