/*
 * Keeps the Context it is given and, on each clearNoti call, looks up the system notification
 * service from it and cancels every notification the app has posted.
 */
package net.lorralia.colorfil.util.notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Clears the app's posted notifications (LocalPushBroadcastReceiver posts them).
 */
public class NotificationHelper {
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void clearNoti() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the service lookup gives null, the call does nothing.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }
}
