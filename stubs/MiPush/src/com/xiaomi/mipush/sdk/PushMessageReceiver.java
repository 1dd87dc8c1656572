// Stand-in for the MiPush SDK: com.xiaomi.mipush.sdk.PushMessageReceiver, the app's receiver base class: the SDK
// broadcasts command results and notice clicks to it (declared in the app's manifest) and it calls the hooks.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The action the SDK broadcasts to the app's receiver. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND = "mipush_command";
    static final String EXTRA_CLICKED_MESSAGE = "mipush_clicked_message";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            return;
        }
        Object command = intent.getSerializableExtra(EXTRA_COMMAND);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) command;
            Logger.log("receive command result: " + message);
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
        }
        Object clicked = intent.getSerializableExtra(EXTRA_CLICKED_MESSAGE);
        if (clicked instanceof MiPushMessage) {
            Logger.log("notification clicked: " + clicked);
            onNotificationMessageClicked(context, (MiPushMessage) clicked);
        }
    }

    /** The answer to MiPushClient.registerPush: the registration id is commandArguments.get(0). */
    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);

    /** The user tapped a notice the SDK showed. */
    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);
}
