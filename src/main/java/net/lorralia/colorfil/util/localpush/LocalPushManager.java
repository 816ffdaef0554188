package net.lorralia.colorfil.util.localpush;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalPushManager {

	private Context context;

	public LocalPushManager(Context context) {
		this.context = context;
	}

	/**
	 * Fires once after 3 days: 3 × 24 × 3600 × 1000 = 259200000 ms, measured on the wall clock.
	 */
	public void scheduleReminderAfter3Days() {
		// 알람 매니저 
		AlarmManager am;
		 
		// state broadcast 실행할 pending intennt
		PendingIntent pi;
		 
		// 알람 매니저 초기화
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		 
		// broadcast intent 선언
		Intent intent;
		// Each schedule uses its own request code (0, 1, 2), so the three alarms don't replace
		// each other. Calling the same one again replaces its earlier alarm.
		intent = new Intent(context, LocalPushBroadcastReceiver.class);
		 
		// broadcast intent 할당
		pi = PendingIntent.getBroadcast(context, 0, 
		  intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		// 알람 매니저에게 알람 등록
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 259200000L, pi); 
	}

	/**
	 * 광고제거 버전.
	 * 12시간 이후 알람시작.
	 */
	public void scheduleAdFreeReminder(){
		// 알람 매니저 
		AlarmManager am;
		// state broadcast 실행할 pending intennt
		PendingIntent pi;
		// 알람 매니저 초기화
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// broadcast intent 선언
		Intent intent;
		// Request code 1, firing after 12 hours (12 × 3600 × 1000 = 43200000 ms).
		intent = new Intent(context, LocalPushBroadcastReceiver.class);
		intent.putExtra("isAdFree", true);

		// broadcast intent 할당
		pi = PendingIntent.getBroadcast(context, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 알람 매니저에게 알람 등록
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 43200000L, pi);
	}

	public void scheduleNewImageCheck(){
		AlarmManager am;
		// state broadcast 실행할 pending intennt
		PendingIntent pi;
		// 알람 매니저 초기화
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// broadcast intent 선언
		Intent intent;
		// Request code 2, firing after 24 hours (86400000 ms).
		intent = new Intent(context, LocalPushBroadcastReceiver.class);
		intent.putExtra("isCheckNewImage", true);

		// broadcast intent 할당
		pi = PendingIntent.getBroadcast(context, 2,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 알람 매니저에게 알람 등록
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 86400000L, pi);
	}

	public void cancelReminder() {
		AlarmManager am;
		PendingIntent pi;
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent;
		intent = new Intent(context, LocalPushBroadcastReceiver.class);
		// Extras are ignored when intents are matched, so this finds the request-code-1 alarm set
		// by scheduleAdFreeReminder.
		pi = PendingIntent.getBroadcast(context, 1,
								intent, PendingIntent.FLAG_NO_CREATE);
		// FLAG_NO_CREATE returns null when no such alarm exists, so nothing is created just to be
		// cancelled.
		if (pi != null) {
			pi = PendingIntent.getBroadcast(context, 1, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			am.cancel(pi);
			pi.cancel();
		}
	}
}
