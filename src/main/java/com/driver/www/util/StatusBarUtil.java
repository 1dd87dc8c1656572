/*
 * Switches the status bar to dark icons by adding the light-status-bar flag to the window's
 * current system UI flags.
 */
package com.driver.www.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status bar helpers.
 */
public class StatusBarUtil {

    /**
     * Dark status-bar icons and text, for light screens under a translucent status bar
     * (Android 6.0 and later; older systems keep light icons).
     */
    public static void StatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            // OR-ing keeps every flag already set, such as a fullscreen layout.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
