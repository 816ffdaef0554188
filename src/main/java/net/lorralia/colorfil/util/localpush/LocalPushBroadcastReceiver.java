/*
 * Turns alarm broadcasts into local notifications, choosing one of three paths from the intent's
 * extras. A new-image check runs on a background thread and asks the server for a version. It
 * notifies when that version is newer than the stored resource version and the app's task is not
 * on top. An ad-free reminder notifies only when the app is in the background and
 * App.hasSubscription is false. Any other broadcast shows a random reminder, but only if the last
 * visit is old enough. The notification setting in AppPreferences gates all three paths.
 */
package net.lorralia.colorfil.util.localpush;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;

import java.util.List;
import java.util.Random;

import net.lorralia.colorfil.App;
import net.lorralia.colorfil.R;
import net.lorralia.colorfil.activity.splash.SplashActivity;
import net.lorralia.colorfil.api.ConfigResponse;
import net.lorralia.colorfil.api.VersionCheckRequest;
import net.lorralia.colorfil.util.preferences.AppPreferences;

import okhttp3.Response;

/**
 * Target of the alarms set by LocalPushScheduler; it keeps no fields, so each broadcast is handled
 * on its own.
 */
public class LocalPushBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {

        // Checked before anything else, so a disabled setting also stops the network request of
        // the new-image path.
        if (!AppPreferences.getInstance().getNotificationEnable())
            return;

        // A missing Bundle leaves both flags false and selects the reminder path. The alarm from
        // LocalPushScheduler.regist carries neither extra, so it lands there too.
        Bundle b = intent.getExtras();
        boolean isAdFree = false;
        boolean isCheckNewImage = false;

        if(b != null) {
            isAdFree = b.getBoolean("isAdFree");
            isCheckNewImage = b.getBoolean("isCheckNewImage");
        }

        // Picked on every broadcast, but only the final else branch reads it.
        final String text = getRandomMessage();

        if(isCheckNewImage) {
            checkForNewImage(context);
        } else if(isAdFree) {
            // The ad-free reminder is dropped, not postponed, when the app is in the foreground or
            // a subscription exists.
            if(!isAppInForeground(context) && !App.hasSubscription) {
                String textAdfree = App.getContext().getResources().getString(R.string.local_push_ad_free);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                        .setContentTitle(App.getContext().getString(R.string.app_name))
                        .setContentText(textAdfree)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.notify_icon)
                        .setAutoCancel(true)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_LIGHTS);

                // The expanded view shows the whole text, which the single collapsed content line
                // may cut off.
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                style.bigText(textAdfree);

                builder.setColor(App.getContext().getResources().getColor(R.color.colorPrimary));

                // Id 1000 is shared with the other two paths, so posting here replaces any of
                // their notifications still shown.
                notificationManager.notify(1000, builder.build());
            }
        } else {

            // skip unless the last visit is almost three days ago
            if((System.currentTimeMillis() - AppPreferences.getInstance().getLastVisit()) < 259197000)
                return;

            // The threshold above, 259197000 ms, is 3000 ms less than the 259200000 ms delay that
            // LocalPushScheduler.regist waits. In the foreground the tap target is an empty Intent
            // rather than SplashActivity.
            PendingIntent pendingIntent;
            if(isAppInForeground(context))
                pendingIntent = PendingIntent.getActivity(context, 1, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            else
                pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                    .setContentTitle(App.getContext().getString(R.string.app_name))
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.notify_icon)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_LIGHTS);

            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
            style.bigText(text);

            builder.setColor(App.getContext().getResources().getColor(R.color.colorPrimary));

            notificationManager.notify(1000, builder.build());
        }
    }

    /**
     * Picks one of ten reminder strings with equal chance. The strings are read from resources
     * again on each call, and a new Random is made each time.
     */
    private String getRandomMessage() {
        String[] textArr = { App.getContext().getResources().getString(R.string.local_push_text1),
                App.getContext().getResources().getString(R.string.local_push_text2),
                App.getContext().getResources().getString(R.string.local_push_text3),
                App.getContext().getResources().getString(R.string.local_push_text4),
                App.getContext().getResources().getString(R.string.local_push_text5),
                App.getContext().getResources().getString(R.string.local_push_text6),
                App.getContext().getResources().getString(R.string.local_push_text7),
                App.getContext().getResources().getString(R.string.local_push_text8),
                App.getContext().getResources().getString(R.string.local_push_text9),
                App.getContext().getResources().getString(R.string.local_push_text10) };

        int rnd = new Random().nextInt(textArr.length);

        return textArr[rnd];
    }

    /**
     * Same selection as getRandomMessage, over three new-image strings.
     */
    private String getRandomNewImageMessage() {
        String[] textArr = { App.getContext().getResources().getString(R.string.local_push_new_image_1),
                App.getContext().getResources().getString(R.string.local_push_new_image_2),
                App.getContext().getResources().getString(R.string.local_push_new_image_3)};

        int rnd = new Random().nextInt(textArr.length);

        return textArr[rnd];
    }

    /**
     * Returns true if the top activity of the front task belongs to this package; a task of this
     * package further back (in recents) does not count.
     */
    private boolean isAppOnTop(Context context){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);

        // An empty task list counts as not on top.
        if(!taskInfo.isEmpty())
            return taskInfo.get(0).topActivity.getPackageName().equalsIgnoreCase(App.getContext().getPackageName());

        return false;
    }

    /**
     * The request runs on a new thread because onReceive runs on the main thread, where Android
     * rejects network calls.
     */
    private void checkForNewImage(final Context context) {
        try {
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {

                    VersionCheckRequest versionCheckRequest = new VersionCheckRequest();

                    try {
                        // Any exception from the request, from reading or parsing the body, or
                        // from a null version is caught below, and no notification follows.
                        Response response = versionCheckRequest.run();
                        String body = new Gson().fromJson(response.body().string(), ConfigResponse.class).version;
                        if(response.isSuccessful()) {
                            // Only digits, optionally followed by one dot and more digits, pass; a
                            // value such as "12a" is skipped without notifying.
                            if(body.matches("\\d+(?:\\.\\d+)?")){
                                // A version in seconds is stored in milliseconds, as
                                // ContentSyncManager stores it; only a newer one notifies.
                                long serverVersion = Long.parseLong(body) * (body.length() <= 10 ? 1000 : 1);
                                // Needs a strictly newer server version and the app's task not
                                // being on top; an equal version does nothing.
                                if(AppPreferences.getInstance().getResourceVesrion() < serverVersion && !isAppOnTop(context)) {
                                    final String text = getRandomNewImageMessage();

                                    PendingIntent pendingIntent;
                                    // Unlike the reminder path, this always opens SplashActivity,
                                    // since the isAppOnTop check above already excludes the case
                                    // where the app is on top.
                                    pendingIntent = PendingIntent.getActivity(context, 1, new Intent(context, SplashActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

                                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, App.CHANNEL_ID)
                                            .setContentTitle(App.getContext().getString(R.string.app_name))
                                            .setContentText(text)
                                            .setContentIntent(pendingIntent)
                                            .setSmallIcon(R.drawable.notify_icon)
                                            .setAutoCancel(true)
                                            .setWhen(System.currentTimeMillis())
                                            .setDefaults(NotificationCompat.DEFAULT_SOUND|NotificationCompat.DEFAULT_LIGHTS);

                                    NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
                                    style.bigText(text);

                                    builder.setColor(App.getContext().getResources().getColor(R.color.colorPrimary));

                                    notificationManager.notify(1000, builder.build());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        // Runs after success, failure or exception alike, so each run of the
                        // thread ends with this call.
                        App.setLocalPushForCheckNewImage();
                    }
                }
            });

            th.start();

        } catch (InternalError e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Looks for a process at IMPORTANCE_FOREGROUND whose package list contains this app's package
     * name. It returns false on API 20 and below, and when the process list is null.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT > 20) {
            // 5.0 이상에서 체크
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            } else {
                for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // A process can host several packages, so each entry is compared.
                        for (String activeProcess : processInfo.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }

        return false;
    }
}
