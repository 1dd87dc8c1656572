/*
 * Base Service that can promote itself to the foreground and back. applyNotiKeepMech builds an
 * ongoing low-importance notification and starts foreground with it. On Android 8+ it first
 * creates the notification channel. unApplyNotiKeepMech leaves the foreground and removes the
 * notification. The service cannot be bound.
 */
package com.driver.www.locationservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps a background service alive: applyNotiKeepMech() puts it in the foreground with an ongoing
 * notification (required within seconds of startForegroundService on Android 8+),
 * unApplyNotiKeepMech() takes it out again and removes the notification.
 */
public class NotificationService extends Service {

    private static final int NOTI_ID = 2001;
    private static final String CHANNEL_ID = "location_service";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    public void applyNotiKeepMech() {
        // The id is fixed, so calling again replaces the notification instead of adding another.
        startForeground(NOTI_ID, buildNotification());
    }

    public void unApplyNotiKeepMech() {
        // Passing true removes the notification as well as the foreground state.
        stopForeground(true);
    }

    private Notification buildNotification() {
        // Channels exist only from Android 8; creating one that already exists changes nothing, so
        // every call may do it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW shows the notification without sound.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "后台定位",
                    NotificationManager.IMPORTANCE_LOW));
        }
        // The channel id is ignored below Android 8, so one builder serves all versions;
        // setOngoing keeps the user from swiping it away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText("正在后台定位")
                .setOngoing(true)
                .build();
    }
}
