/*
 * Returns the single folder that holds photos and crops, creating it on first use so callers can
 * write into it straight away.
 */
package com.driver.www.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps its pictures (photos taken and compressed copies).
 */
public class ImageTool {

    /** The folder {@code <external storage>/XingKa/image}, created when missing. */
    public static String getPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "XingKa" + File.separator + "image");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
