/*
 * Starts the system camera so that it writes its photo into a given file shared through the app's
 * FileProvider; the caller receives the outcome in onActivityResult under its own request code.
 */
package com.driver.www.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * File helpers for the camera.
 */
public class FileUtils {
    /** Authority of the app's FileProvider (manifest), which shares files on external storage. */
    public static final String AUTHORITY = "com.driver.www.fileprovider";

    /**
     * Opens the camera to take a photo into outFile (shared through the FileProvider, as Android
     * 7.0 and later forbid file:// uris); the result comes back to the activity with requestCode.
     */
    public static void startActionCapture(Activity activity, File outFile, int requestCode) {
        File dir = outFile.getParentFile();
        // The camera app writes into outFile itself, so its folder has to exist beforehand.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, outFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without these grants the camera app could not write to the content uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
