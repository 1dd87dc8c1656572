/*
 * Resolves a picked picture's uri to a file path according to its kind. File uris give their path
 * directly, document uris are split into type and id, and other content uris are queried for the
 * media data column. Every dead end yields null rather than an exception.
 */
package com.driver.www.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the uri of a picked picture into a file path.
 */
public class RealPathFromUriUtils {

    /**
     * @return the file path behind a file:// uri, a media or external-storage document, or a
     * content uri with a data column; null when it cannot be found.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids look like "primary:DCIM/a.jpg" or "image:42"; the limit of 2 keeps any
            // later colons inside the second part.
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (parts.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(parts[0])) {
                // Only the primary volume is mapped, onto the external storage root joined with
                // the relative path.
                return new File(Environment.getExternalStorageDirectory(), parts[1]).getAbsolutePath();
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "image".equals(parts[0])) {
                // A media document id is a row id in the images table, so the data column is
                // looked up by _ID.
                return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{parts[1]});
            }
            return null;
        }
        return queryData(context, uri, null, null);
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return null;
    }
}
