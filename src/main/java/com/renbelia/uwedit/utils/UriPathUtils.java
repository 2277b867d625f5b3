/*
 * Gives ffmpeg a readable path for any URI by copying non-file content into the app's files
 * directory.
 */
package com.renbelia.uwedit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UriPathUtils {
    private static final String TAG = "UriPathUtils";

    /**
     * Last-resort path for ffmpeg. A file: URI gives its path; any other URI is copied into
     * filesDir/copy (removed again by VideoConverter.cleanup) and that file's path is returned.
     * Null on failure.
     */
    public static String getPath(Uri uri, Context context) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();

        // The copy always has this one name, so each call overwrites the previous copy, and a path
        // returned earlier then points at the new content.
        File copy = new File(context.getFilesDir(), "copy");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (Exception e) {
            // Any exception while opening or copying is logged, and the method gives null.
            LogUtils.logError(TAG, "Failed to copy " + uri + ": " + e);
            return null;
        }
        return copy.getPath();
    }
}
