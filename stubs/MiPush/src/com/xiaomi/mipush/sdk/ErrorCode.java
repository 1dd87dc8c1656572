// Stand-in for the MiPush SDK: com.xiaomi.mipush.sdk.ErrorCode, result codes of commands.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0L;
    /** The app id or app key is empty. */
    public static final long ERROR_AUTHERICATION_ERROR = 70000003L;
}
