/*
 * Two storage helpers. getFullPath turns an external-storage document id into a filesystem path by
 * its volume prefix. copy streams a local file into a new document under a document tree, logging
 * and returning false on any exception.
 */
package com.renbelia.uwedit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Filesystem path of an external-storage document: "primary:DCIM/x" gives
     * external storage + "/DCIM/x", "1A2B-3C4D:x" gives "/storage/1A2B-3C4D/x". Null for any
     * other document id.
     */
    public static String getFullPath(Uri documentUri, Context context) {
        String docId = DocumentsContract.getDocumentId(documentUri);
        // A document id without a colon has no volume part and gives null.
        int colon = docId.indexOf(':');
        if (colon < 0)
            return null;

        String volume = docId.substring(0, colon);
        String relative = docId.substring(colon + 1);
        String base;
        // Only the primary volume and volumes named as two groups of four hex digits are mapped;
        // any other name gives null.
        if ("primary".equalsIgnoreCase(volume))
            base = Environment.getExternalStorageDirectory().getPath();
        else if (volume.matches("[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}"))
            base = "/storage/" + volume;
        else
            return null;

        // An empty part after the colon, as in "primary:", gives the volume root itself.
        return relative.isEmpty() ? base : base + "/" + relative;
    }

    /**
     * Copies the file into the document tree as a video/mp4 document of the same name. False on
     * failure.
     */
    public static boolean copy(File file, Uri treeUri, Context context) {
        try {
            DocumentFile dir = DocumentFile.fromTreeUri(context, treeUri);
            // A null from fromTreeUri or createFile ends in an exception that the catch below
            // turns into false.
            DocumentFile target = dir.createFile("video/mp4", file.getName());
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = context.getContentResolver().openOutputStream(target.getUri())) {
                byte[] buffer = new byte[64 * 1024];
                int read;
                while ((read = in.read(buffer)) > 0)
                    out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            LogUtils.logError(TAG, "Failed to copy " + file + " to " + treeUri + ": " + e);
            return false;
        }
    }
}
