// Stand-in for the MiPush SDK: com.xiaomi.mipush.sdk.MiPushClient. Registration makes this device's registration
// id (kept across starts, as the push server keeps it for an app and device) and delivers the result to the
// app's PushMessageReceiver. notify() stands in for a notice from the push server: the SDK shows it as a
// notification whose tap is delivered to the receiver's onNotificationMessageClicked.
package com.xiaomi.mipush.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Collections;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    private static final String PREFS = "mipush_standin";
    private static final String CHANNEL_ID = "mipush";

    public static void registerPush(Context context, final String appId, final String appKey) {
        final Context app = context.getApplicationContext();
        // The server's answer comes back later, never inside the caller's own call.
        new Handler(Looper.getMainLooper()).post(() -> {
            MiPushCommandMessage result;
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.<String>emptyList(),
                        ErrorCode.ERROR_AUTHERICATION_ERROR, "app id or app key is empty");
            } else {
                result = new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId(app, appId)),
                        ErrorCode.SUCCESS, null);
            }
            Logger.log("register: " + result);
            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                    .setPackage(app.getPackageName())
                    .putExtra(PushMessageReceiver.EXTRA_COMMAND, result));
        });
    }

    /** The registration id of this app on this device, or null before a successful registration. */
    public static String getRegId(Context context) {
        return prefs(context).getString("regId", null);
    }

    private static String regId(Context context, String appId) {
        SharedPreferences prefs = prefs(context);
        String regId = prefs.getString("regId", null);
        if (regId == null || !appId.equals(prefs.getString("appId", null))) {
            // The id is made at random on the device with no network call; the library gets the
            // registration id from the push server.
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).putString("appId", appId).apply();
        }
        return regId;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** A notice from the push server: shown as a notification; tapping it tells the app's receiver. */
    public static void notify(Context context, MiPushMessage message) {
        Context app = context.getApplicationContext();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = message.getMessageId() != null ? message.getMessageId().hashCode() : (int) System.currentTimeMillis();
        Intent click = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CLICKED_MESSAGE, message);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent tap = PendingIntent.getBroadcast(app, id, click, flags);
        manager.notify(id, new NotificationCompat.Builder(app, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getTitle())
                .setContentText(message.getDescription())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
