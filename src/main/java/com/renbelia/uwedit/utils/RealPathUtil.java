/*
 * Resolves a URI to a filesystem path by branching on scheme and authority. file: URIs give their
 * path, and external-storage documents map the primary volume onto the external storage directory.
 * Media documents and plain content URIs are looked up in the MediaStore DATA column through
 * getDataColumn. Every unresolved case returns null.
 */
package com.renbelia.uwedit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class RealPathUtil {
    private static final String TAG = "RealPathUtil";

    /**
     * Real filesystem path of a file:, document or content: URI, or null when it can't be found.
     * External-storage documents resolve only on the primary volume; media documents
     * ("image:ID", "video:ID") and plain content URIs through the MediaStore DATA column.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();

        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            // Limit 2 keeps colons inside the path, e.g. "primary:a:b" splits into "primary" and
            // "a:b".
            String[] split = docId.split(":", 2);
            String authority = uri.getAuthority();

            if ("com.android.externalstorage.documents".equals(authority)) {
                if ("primary".equalsIgnoreCase(split[0])) {
                    String base = Environment.getExternalStorageDirectory().getPath();
                    // An id with nothing after the volume, such as "primary" or "primary:", gives
                    // the storage root.
                    return split.length < 2 || split[1].isEmpty() ? base : base + "/" + split[1];
                }
                return null;
            }

            // "video:42" queries the video table for the row whose _id is 42; ids of other kinds
            // give null.
            if ("com.android.providers.media.documents".equals(authority) && split.length == 2) {
                Uri contentUri;
                if ("image".equals(split[0]))
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                else if ("video".equals(split[0]))
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                else
                    return null;
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                        new String[]{split[1]});
            }
            return null;
        }

        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return getDataColumn(context, uri, null, null);

        return null;
    }

    /**
     * The MediaStore DATA column of the first matching row, or null.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // A missing DATA column makes getColumnIndexOrThrow throw, which is caught and logged, so
        // the result is null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        } catch (Exception e) {
            LogUtils.logWarning(TAG, "Failed to query the data column of " + uri + ": " + e);
        }
        return null;
    }
}
