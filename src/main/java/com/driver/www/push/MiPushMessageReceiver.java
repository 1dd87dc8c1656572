/*
 * The push SDK calls these methods on the app's behalf; the receiver keeps no state of its own and
 * writes only to SharedData.
 */
package com.driver.www.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.driver.www.activity.MainTabActivity;
import com.driver.www.util.SharedData;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Receives what the push SDK hands back: the registration id, kept under "regId" (the login
 * requests send it), and taps on notices, which open the main screen on the waybill tab.
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    private static final String TAG = "MiPushMessageReceiver";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // The id is stored only for a successful register command with at least one argument, the
        // first of which is the id; any other result is logged with its reason and leaves the
        // stored id as it was.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())
                && message.getResultCode() == ErrorCode.SUCCESS
                && arguments != null && !arguments.isEmpty()) {
            SharedData.getInstance().set(SharedData._regId, arguments.get(0));
        } else {
            Log.e(TAG, "推送注册失败: " + message.getReason());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // NEW_TASK is needed to start an Activity from a non-Activity context; CLEAR_TOP reuses a
        // running MainTabActivity and closes what lies above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("from", "push");
        intent.putExtra("type", "message");
        context.startActivity(intent);
    }
}
