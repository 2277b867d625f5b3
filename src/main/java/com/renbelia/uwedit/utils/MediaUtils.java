/*
 * Static media helpers that share one Context held in a static field. They convert dp to pixels,
 * read names and MIME types of URIs, parse durations, scale bitmaps, trigger media scans, remove a
 * converted video and copy EXIF tags between images. init must run before any helper that uses the
 * stored Context.
 */
package com.renbelia.uwedit.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static media helpers. init must be called first; the helpers without a Context parameter use
 * the application context stored there.
 */
public class MediaUtils {
    private static final String TAG = "MediaUtils";

    private static Context context;

    /**
     * Date/time tags, copied only when the caller keeps them.
     */
    private static final String[] DATE_TAGS = {
            ExifInterface.TAG_DATETIME,
            ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_DATETIME_DIGITIZED,
            ExifInterface.TAG_OFFSET_TIME,
            ExifInterface.TAG_OFFSET_TIME_ORIGINAL,
            ExifInterface.TAG_OFFSET_TIME_DIGITIZED,
            ExifInterface.TAG_SUBSEC_TIME,
            ExifInterface.TAG_SUBSEC_TIME_ORIGINAL,
            ExifInterface.TAG_SUBSEC_TIME_DIGITIZED,
            ExifInterface.TAG_GPS_DATESTAMP,
            ExifInterface.TAG_GPS_TIMESTAMP
    };

    /**
     * Camera, exposure and location tags. Orientation and image size are left out: the saved
     * bitmap is already upright and may have another size.
     */
    private static final String[] OTHER_TAGS = {
            ExifInterface.TAG_MAKE,
            ExifInterface.TAG_MODEL,
            ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_ARTIST,
            ExifInterface.TAG_COPYRIGHT,
            ExifInterface.TAG_IMAGE_DESCRIPTION,
            ExifInterface.TAG_USER_COMMENT,
            ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER,
            ExifInterface.TAG_APERTURE_VALUE,
            ExifInterface.TAG_SHUTTER_SPEED_VALUE,
            ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY,
            ExifInterface.TAG_EXPOSURE_PROGRAM,
            ExifInterface.TAG_EXPOSURE_MODE,
            ExifInterface.TAG_EXPOSURE_BIAS_VALUE,
            ExifInterface.TAG_METERING_MODE,
            ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH,
            ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM,
            ExifInterface.TAG_WHITE_BALANCE,
            ExifInterface.TAG_LENS_MAKE,
            ExifInterface.TAG_LENS_MODEL,
            ExifInterface.TAG_GPS_LATITUDE,
            ExifInterface.TAG_GPS_LATITUDE_REF,
            ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_ALTITUDE,
            ExifInterface.TAG_GPS_ALTITUDE_REF
    };

    /**
     * The Context stays referenced by a static field for the life of the process, so an
     * application context is the one to pass here.
     */
    public static void init(Context appContext) {
        context = appContext;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel, e.g. 16 dp at density 2.625 gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same conversion as dpToPx.
     */
    public static int dipToPx(int dp) {
        return dpToPx(dp);
    }

    /**
     * The file name without its extension, e.g. "IMG_0001" for ".../IMG_0001.jpg", or null when
     * it can't be read.
     */
    public static String getFileNameWithoutExtension(Uri uri) {
        String name = null;
        // content: URIs give their display name through the provider; any other scheme uses the
        // last path segment.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                // A null or empty cursor, or a failed query, leaves name null.
                if (cursor != null && cursor.moveToFirst())
                    name = cursor.getString(0);
            } catch (Exception e) {
                LogUtils.logWarning(TAG, "Failed to query file name: " + e);
            }
        } else {
            name = uri.getLastPathSegment();
        }
        if (name == null)
            return null;

        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name whose only dot is its first character, such as ".nomedia", whole;
        // "clip.tar.gz" loses only ".gz", and a name with no dot is returned as is.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * True when the MIME type of the URI is video/mp4.
     */
    public static boolean isMp4File(Uri uri) {
        String type;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // content: URIs use the provider's own MIME type, and other schemes look up the URL's
            // extension; an unknown or missing type is null and so gives false.
            type = context.getContentResolver().getType(uri);
        } else {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return "video/mp4".equals(type);
    }

    /**
     * "HH:MM:SS.cc" to milliseconds, e.g. "00:01:23.45" gives 83450.
     */
    public static long parseDurationToMs(String hhmmss) {
        // Needs at least three colon-separated fields: fewer throw ArrayIndexOutOfBoundsException
        // and non-numeric ones NumberFormatException. Math.round keeps a binary-inexact fraction
        // from losing a millisecond; e.g. "01:00:00.5" gives 3600000 + 500 = 3600500.
        String[] parts = hhmmss.trim().split(":");
        long hours = Long.parseLong(parts[0]);
        long minutes = Long.parseLong(parts[1]);
        double seconds = Double.parseDouble(parts[2]);
        return (hours * 3600 + minutes * 60) * 1000 + Math.round(seconds * 1000);
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        // A null bitmap passes through as null; the last argument to createScaledBitmap turns on
        // filtering while scaling.
        if (bm == null)
            return null;
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    /**
     * True when the document tree lies on the primary (internal) storage.
     */
    public static boolean isPrimaryStorageUri(Uri treeUri) {
        // Tree ids on other volumes start with their volume name instead, so they give false.
        return DocumentsContract.getTreeDocumentId(treeUri).startsWith("primary:");
    }

    public static void addVideoToMediaStore(String path) {
        // The scan runs in the background with no callback, so the video may not be listed yet
        // when this returns.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"video/mp4"}, null);
    }

    /**
     * Deletes the VideoConverter's private output file, filesDir/converted.mp4.
     */
    public static void deleteConvertedVideo() {
        File file = new File(context.getFilesDir(), "converted.mp4");
        // The result of delete is ignored, and a missing file is simply skipped.
        if (file.exists())
            file.delete();
    }

    /**
     * Copies the EXIF tags of the source image into the JPEG at destPath, without orientation;
     * date/time tags only when keepDateTime is true. PNG destinations are skipped.
     */
    public static void copyExifData(String destPath, Uri sourceUri, boolean keepDateTime,
                                    Context context) throws IOException {
        // The check looks only at the destination's name, ignoring case.
        if (destPath.toLowerCase().endsWith(".png"))
            return;

        ExifInterface source;
        try (InputStream in = context.getContentResolver().openInputStream(sourceUri)) {
            // ExifInterface parses the stream in its constructor, so the stream can be closed
            // right after.
            source = new ExifInterface(in);
        }
        // Opened by path because saveAttributes needs a file to rewrite; an instance built from a
        // stream can't save.
        ExifInterface dest = new ExifInterface(destPath);

        copyTags(source, dest, OTHER_TAGS);
        // GPS position lives in OTHER_TAGS and is always copied, while the GPS date and time
        // stamps go with DATE_TAGS.
        if (keepDateTime)
            copyTags(source, dest, DATE_TAGS);

        // Rewrites the destination file in place; an IOException here reaches the caller.
        dest.saveAttributes();
        LogUtils.logInfo(TAG, "Copied EXIF data to " + destPath);
    }

    private static void copyTags(ExifInterface source, ExifInterface dest, String[] tags) {
        for (String tag : tags) {
            String value = source.getAttribute(tag);
            // Tags missing in the source are skipped, so the destination keeps any value it
            // already had for them.
            if (value != null)
                dest.setAttribute(tag, value);
        }
    }
}
