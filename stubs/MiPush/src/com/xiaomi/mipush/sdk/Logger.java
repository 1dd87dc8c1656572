// Stand-in for the MiPush SDK: com.xiaomi.mipush.sdk.Logger, sets the logger the SDK writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    private static final String TAG = "MiPush";
    private static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        if (logger != null) {
            logger.setTag(TAG);
        }
    }

    static void log(String content) {
        LoggerInterface logger = sLogger;
        if (logger != null) {
            logger.log(content);
        } else {
            android.util.Log.d(TAG, content);
        }
    }
}
