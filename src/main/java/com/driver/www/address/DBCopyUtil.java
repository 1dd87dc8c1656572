/*
 * Copies a bundled asset into the app's database folder once. It writes to a temporary file and
 * renames it into place, and is synchronized so concurrent callers copy only once.
 */
package com.driver.www.address;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs a database shipped in the assets into the app's database folder.
 */
public class DBCopyUtil {

    /**
     * Copies the asset {@code name} to {@code context.getDatabasePath(name)} unless it is already
     * there. The copy is written to a temporary file first, so a reader never opens half a file;
     * callers on several threads wait for one another.
     */
    public static synchronized void copyDataBaseFromAssets(Context context, String name) throws IOException {
        File target = context.getDatabasePath(name);
        // Existence is the only check, so a file already present is never replaced, even if the
        // asset has changed.
        if (target.exists()) {
            return;
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The temporary file sits beside the target, so renameTo only moves it within one folder;
        // a leftover from an earlier failed copy is truncated by FileOutputStream.
        File temp = new File(target.getPath() + ".tmp");
        // Both streams are closed when this block ends, before the rename, so the file is fully
        // written when it appears under the target name.
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // On a failed rename the partial copy is deleted and the caller gets an IOException, so
        // the next call starts over.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot install " + target);
        }
    }
}
