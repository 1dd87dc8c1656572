/*
 * Hooks a location service calls to check whether Wi-Fi auto-close applies, set it up at start,
 * and report each fix's outcome.
 */
package com.driver.www.locationservice;

import android.content.Context;

public interface IWifiAutoCloseDelegate
{
    // 判断是否可用
    boolean isUseful(Context context);

    // 初始化
    void initOnServiceStarted(Context context);

    // 回调
    void onLocateSuccess(Context context, boolean isScreenOn, boolean isMobileAva);
    void onLocateFail(Context context, int errorCode, boolean isScreenOn, boolean isWifiCon);
}
