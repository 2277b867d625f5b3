/*
 * Turns the Uris carried by an incoming intent into MediaData entries, fills in their metadata and
 * preview frames, and starts and finishes video conversions. Videos are probed synchronously,
 * first from FFprobe's text output and then with the platform retriever for values still missing,
 * while image bitmaps arrive later from Glide. Delivery to load listeners depends on imageLoading:
 * the thread of loadMediaAsync delivers lists with no image load, and otherwise the Glide callback
 * that brings pendingCount to zero delivers. startConversion shows progress on the progress
 * listeners and hands the entry to VideoConverter. The converting flag, shared with
 * ConversionCallbackImpl, decides whether loadConvertedVideo later reloads the output and calls
 * onMediaChanged.
 */
package com.renbelia.uwedit.media;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFprobeKit;
import com.arthenica.ffmpegkit.FFprobeSession;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.ReturnCode;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renbelia.uwedit.EditControlListener;
import com.renbelia.uwedit.MediaListener;
import com.renbelia.uwedit.frames.FrameExtractor;
import com.renbelia.uwedit.utils.LogUtils;
import com.renbelia.uwedit.utils.MediaUtils;
import com.renbelia.uwedit.utils.RealPathUtil;
import com.renbelia.uwedit.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.zhihu.matisse.Matisse;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaLoader {
    private final int baseIndex = 0;
    private final String TAG = "MediaLoader";

    private boolean cancelled = false;
    Activity activity;

    /**
     * Posts the toast through the UI thread, so the loaders running on the background thread of
     * loadMediaAsync can call it.
     */
    private void showToast(String message, int length) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(context, message, length).show();
            }
        });
    }

    private Context context;
    private VideoConverter converter;

    /**
     * With both flags true, the branches that keep only the first of several images or videos do
     * not run.
     */
    private boolean batchEnabled = true;
    private boolean proEnabled =  true;

    /**
     * Package-private so ConversionCallbackImpl and its tasks can read the listeners on the UI
     * thread; listeners are notified in the order they were added.
     */
    ArrayList<EditControlListener> progressListeners;
    private ArrayList<MediaListener> loadListeners;

    /**
     * Set right after the converter is started, and cleared by cancelConversion or by the
     * callback's completion or failure; onComplete only loads the output while this is still true.
     */
    boolean converting = false;

    /**
     * Becomes true once loadImageUris has built an image entry; loadMediaAsync then leaves
     * delivery to the last Glide callback instead of delivering a list whose bitmaps are still
     * missing.
     */
    private boolean imageLoading = false;
    private Bitmap lastFrame = null;

    /**
     * The converter is created once per loader and is shared by every conversion this loader
     * starts.
     */
    public MediaLoader(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        this.converter = new VideoConverter(context, activity);
        this.progressListeners = new ArrayList<>();
        this.loadListeners = new ArrayList<>();
    }

    /**
     * Requests the storage write permission if it is not granted yet.
     * Returns whether the permission was already granted.
     */
    private boolean ensureStoragePermission() {
        // requestPermissions only shows the prompt and returns at once, so false means the answer
        // is still pending, not that it was denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            return false;
        }
        return true;
    }

    private void startConversion(MediaData mediaData) {
        // Returns before any listener is touched, so no loading screen appears for a video that is
        // already converted.
        if(mediaData.isConverted) {
            LogUtils.logWarning(TAG, "Tried to convert already converted video!");
            return;
        }

        // Listeners are prepared before the converter starts, with the frame count estimated by
        // probeMediaInfo as their progress maximum.
        for(EditControlListener listener : progressListeners) {
            listener.setProgressMax(mediaData.frameCount);
            listener.setLoadingScreenVisible(true);
            listener.setProgressBarsVisible(true, false);
            listener.showLoading("Converting");
        }
        // Ensure we have permission to write to the storage
        ensureStoragePermission();

        // The permission prompt above is not awaited, so the converter starts at once with a
        // callback bound to this MediaData.
        converter.convert(mediaData, new ConversionCallbackImpl(this, mediaData));
        converting = true;
    }

    /**
     * For videos, extracts a preview frame at one tenth of the duration. Width and height fall
     * back to the bitmap's size only when either one is still zero, so probed sizes such as a
     * rotated 1080x1920 are kept.
     */
    private void fillMediaInfo(MediaData mediaData) {
        LogUtils.logInfo(TAG, "Filling media info");
        if(mediaData.isVideo) {
            LogUtils.logInfo(TAG, "IsVideo");
            extractFrame(mediaData, 0.1f);
        }
        if(mediaData.previewBitmap != null) {
            if(mediaData.width == 0 || mediaData.height == 0) {
                mediaData.width = mediaData.previewBitmap.getWidth();
                mediaData.height = mediaData.previewBitmap.getHeight();
            }
            LogUtils.logInfo(TAG,"BitmapType in fillMediaInfo is " + mediaData.previewBitmap.getConfig().name());
        } else {
            LogUtils.logInfo(TAG, "Bitmap is still null!");
        }
    }

    private void fillAllMediaInfo(ArrayList<MediaData> mediaDataArrayList) {
        for(MediaData mediaData : mediaDataArrayList) {
            fillMediaInfo(mediaData);
        }
    }

    private void probeMediaInfo(MediaData mediaData) {
        // FFProbe
        LogUtils.logInfo(TAG, "Running FFMPEG probe");
        // FFprobe runs synchronously on the calling thread. The SAF parameter lets FFmpegKit read
        // a content Uri without a file path, and quoting keeps the argument whole.
        FFprobeSession session = FFprobeKit.execute("-hide_banner " + quoteArgument(FFmpegKitConfig.getSafParameterForRead(context, mediaData.originUri)));
        String output = null;
        // Check FFPROBE failure
        if (!ReturnCode.isSuccess(session.getReturnCode())) {
            // A cancelled probe is not retried. Any other failure is retried once with realPath,
            // and output stays null if that also fails, leaving the fields to the retriever
            // fallback in loadVideoUrisWithInfo.
            if (!ReturnCode.isCancel(session.getReturnCode())) {
                String msg = String.format("Command failed with state %s and rc %s.%s", session.getState(), session.getReturnCode(), session.getFailStackTrace());
                LogUtils.logInfo(TAG, msg);

                // Try again with real file path instead of SAF provider
                session = FFprobeKit.execute("-hide_banner " + quoteArgument(mediaData.realPath));
                if (ReturnCode.isSuccess(session.getReturnCode())) {
                    output = session.getOutput();
                    LogUtils.logInfo(TAG, "FFPMEG probe otput: " + output);
                }
            }
        } else {
            output = session.getOutput();
            LogUtils.logInfo(TAG, "FFPMEG probe otput: " + output);
        }
        if(output != null) {
            try {
                // Parsing relies on fixed offsets in FFprobe's text. For example, 'Duration:
                // 00:01:02.50, start: 0.000000, bitrate: 1234 kb/s' yields the 11 characters
                // 00:01:02.50 and the bitrate text 1234, which ends one character before kb/s.
                int durIndex = output.indexOf("Duration: ");
                String durFull = output.substring(durIndex + 10, durIndex + 21);
                mediaData.durationMs = MediaUtils.parseDurationToMs(durFull);

                LogUtils.logInfo(TAG,"Duration: " + durFull + "(" + mediaData.durationMs + ")");

                int bitrIndex = output.indexOf("bitrate: ", durIndex);
                int bitrEndIndex = output.indexOf("kb/s",durIndex) - 1;
                String bitrString = output.substring(bitrIndex + 9, bitrEndIndex);
                mediaData.bitrate = Integer.parseInt(bitrString);

                LogUtils.logInfo(TAG,"Bitrate: " + bitrString);

                // The codec is the word after the first 'Video: ' that follows a stream header,
                // ending at the next space; in 'Video: h264 (High), yuv420p(tv, bt709), 1920x1080,
                // 29.97 fps' it is h264.
                int streamVideoIndex = output.indexOf("Stream #0:", durIndex);
                int encStartIndex  = output.indexOf("Video: ", streamVideoIndex) + 7;
                int encEndIndex = output.indexOf(" ", encStartIndex);
                mediaData.codec = output.substring(encStartIndex, encEndIndex);

                LogUtils.logInfo(TAG,"Encoding: " + mediaData.codec);

                // The color format runs from after the first comma past the codec through the next
                // closing parenthesis that is followed by a comma, giving yuv420p(tv, bt709) in
                // the example above.
                int colorStartIndex = output.indexOf(", ", encStartIndex) + 2;
                int colorEndIndex = output.indexOf("), ", colorStartIndex) + 1;
                mediaData.colorFormat = output.substring(colorStartIndex, colorEndIndex);

                LogUtils.logInfo(TAG,"Color format: " + mediaData.colorFormat);

                // The fps search starts just before the color format so it stays in the same
                // stream. The text between the preceding ', ' and ' fps' is taken, e.g. 29.97.
                int fpsEndIndex = output.indexOf("fps", colorStartIndex - 2);
                int fpsStartIndex = output.lastIndexOf(", ", fpsEndIndex) + 2;
                String fpsString = output.substring(fpsStartIndex, fpsEndIndex - 1);

                LogUtils.logInfo(TAG,"FPS: " + fpsString);

                mediaData.fps = Float.parseFloat(fpsString);

                // Only sizes with at least three digits on each side match, and only between the
                // codec and the fps of that stream, e.g. 1920x1080.
                Pattern p = Pattern.compile("[0-9]{3,}x[0-9]{3,}");
                Matcher m = p.matcher(output.substring(encStartIndex, fpsEndIndex));

                if (m.find())
                {
                    LogUtils.logInfo(TAG,"Found resolution at " + m.start()  + " " + m.end() + " " + m.group());
                    String resolution = m.group();

                    String[] resSplit = resolution.split("x");
                    boolean inverseWH = false;
                    // The check looks at the whole output and also matches -90.00 degrees; a
                    // 1920x1080 stream with such a rotation is stored as width 1080 and height
                    // 1920.
                    if(output.contains("displaymatrix: rotation of ")) {
                        if(output.contains("90.00 degrees")) inverseWH = true;
                    }
                    try {
                        if(inverseWH) {
                            LogUtils.logInfo(TAG, "Inverting width and height due to 90 degree display matrix");
                            mediaData.width = Integer.parseInt(resSplit[1]);
                            mediaData.height = Integer.parseInt(resSplit[0]);
                        } else {
                            mediaData.width = Integer.parseInt(resSplit[0]);
                            mediaData.height = Integer.parseInt(resSplit[1]);
                        }
                        LogUtils.logInfo(TAG,"WidthxHeight: " + mediaData.width + "x" + mediaData.height);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Estimate the frame count from fps and duration
                mediaData.frameCount = (int) (mediaData.fps * (mediaData.durationMs / 1000.0));
            } catch (Exception e) {
                // Any parse exception jumps here, so the later fields and the frame-count estimate
                // are skipped. That estimate is truncated, e.g. 29.97 fps over 62,500 ms gives
                // 1873.125, stored as 1873.
                e.printStackTrace();
            }
        }
    }

    /**
     * Quotes a path so that the command parser of FFmpegKit keeps it as one argument.
     * The path has to be the last element of the command.
     */
    private static String quoteArgument(String path) {
        if (path == null) return null;
        // Trailing backslashes stay outside the closing quote so none of them escapes it: the
        // input a b\ becomes "a b"\ .
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '\\') end--;
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < end; i++) {
            char c = path.charAt(i);
            // A double quote with no backslash before it closes the quoted part, adds a
            // single-quoted double quote and reopens, so a"b becomes "a"'"'"b"; a quote after a
            // backslash is copied as is.
            if (c == '"' && (i == 0 || path.charAt(i - 1) != '\\')) {
                sb.append("\"'\"'\"");
            } else {
                sb.append(c);
            }
        }
        sb.append('"').append(path, end, path.length());
        return sb.toString();
    }

    private void extractFrame(MediaData mediaData, float timeFraction) {
        retrieveFrame(mediaData, timeFraction, 0);
    }

    /**
     * Tries the frame retrieval methods one after another until a bitmap was retrieved.
     */
    private void retrieveFrame(MediaData mediaData, float timeFraction, int attempt) {
        try {
            LogUtils.logInfo(TAG, "Frame retrieval attempt " + attempt);
            // Attempts 5 and 6 use the platform retriever with its default bitmap config, first on
            // originUri, then on sourceUri.
            if(attempt >= 5) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                if(attempt == 5) mmr.setDataSource(context, mediaData.originUri);
                else mmr.setDataSource(context, mediaData.sourceUri);
                long durationMillis = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                // The frame time is duration times fraction, in microseconds: 62,500 ms at 0.1
                // gives 6,250,000.
                long timeUs = (long) (durationMillis * timeFraction * 1000.0);
                mediaData.previewBitmap =
                        mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (attempt == 0) {
                // Attempt 0 catches its own exceptions, so a failure here moves on to attempt 1.
                try {
                    mediaData.previewBitmap = new FrameExtractor().extract(mediaData, 10);
                } catch (Exception e) {
                    LogUtils.logInfo(TAG, "ExtractMpegFrames failed");
                    e.printStackTrace();
                }
                LogUtils.logInfo(TAG, mediaData.previewBitmap == null ? "ExtractMpegFrames returned null" : "ExtractMpegFrames returned bitmap of " + mediaData.previewBitmap.getWidth() + "x" + mediaData.previewBitmap.getHeight());
            }

            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && attempt == 1) {
                // Attempts 1 and 2 ask for ARGB_8888, from originUri and then from sourceUri.
                // BitmapParams needs API level 30, so on older systems neither attempt does
                // anything and the chain moves straight on.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, mediaData.originUri);
                long durationMillis = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long timeUs = (long) (durationMillis * timeFraction * 1000.0);
                MediaMetadataRetriever.BitmapParams bmParams = new MediaMetadataRetriever.BitmapParams();
                bmParams.setPreferredConfig(Bitmap.Config.ARGB_8888);
                mediaData.previewBitmap =
                        mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, bmParams);
                mmr.release();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && attempt == 2) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(context, mediaData.sourceUri);
                long durationMillis = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                long timeUs = (long) (durationMillis * timeFraction * 1000.0);
                MediaMetadataRetriever.BitmapParams bmParams = new MediaMetadataRetriever.BitmapParams();
                bmParams.setPreferredConfig(Bitmap.Config.ARGB_8888);
                mediaData.previewBitmap =
                        mmr.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, bmParams);
                mmr.release();
            }

            else if (attempt == 3) {
                // The time here depends only on the fraction, not the duration: 0.1 gives 0.1 ×
                // 500 × 1000 = 50,000 microseconds, and OPTION_NEXT_SYNC picks a sync frame near
                // it.
                FFmpegMediaMetadataRetriever mmrf = new FFmpegMediaMetadataRetriever();
                mmrf.setDataSource(mediaData.realPath);
                LogUtils.logInfo(TAG, "Data source set, getting frame");
                mediaData.previewBitmap = mmrf.getFrameAtTime((long) (timeFraction * 500 * 1000.0), FFmpegMediaMetadataRetriever.OPTION_NEXT_SYNC);
                LogUtils.logInfo(TAG,"Frame retrieved");
                if(mediaData.previewBitmap == null) LogUtils.logError(TAG, "FfmpegMediaDataRetriever returned null!");
                try {
                    mmrf.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            else if (attempt == 4) {
                FFmpegMediaMetadataRetriever mmrf = new FFmpegMediaMetadataRetriever();
                // Attempt 4 repeats attempt 3 on previousPath, the value carried over from older
                // load data in loadVideoUrisWithInfo.
                mmrf.setDataSource(mediaData.previousPath);
                LogUtils.logInfo(TAG, "Data source set, getting frame");
                mediaData.previewBitmap = mmrf.getFrameAtTime((long) (timeFraction * 500 * 1000.0), FFmpegMediaMetadataRetriever.OPTION_NEXT_SYNC);
                LogUtils.logInfo(TAG,"Frame retrieved");
                if(mediaData.previewBitmap == null) LogUtils.logError(TAG, "FfmpegMediaDataRetriever returned null!");
                try {
                    mmrf.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(attempt < 5 && mediaData.previewBitmap == null) LogUtils.logError(TAG, "FfmpegMediaDataRetriever returned null!");

            // Attempts run from 0 through 6, and each failure recurses with the next number. An
            // exception thrown by an attempt skips this step and goes to the catch, so the chain
            // stops at that attempt.
            if(mediaData.previewBitmap == null && attempt < 6) {
                LogUtils.logInfo(TAG, "Failed to retrieve bitmap from video in attempt " + attempt);
                attempt++;
                retrieveFrame(mediaData, 0.1f, attempt);
                // The call above has already checked the format of its result
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The format check runs only in the call for attempt 6; a bitmap found by attempts 0 to 5
        // ends the chain earlier, without this check.
        if(attempt == 6 && mediaData.previewBitmap != null) {
            if(mediaData.previewBitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                showToast("Unable to retrieve frame in correct format. Automatic color correction won´t work, use legacy", Toast.LENGTH_LONG);
            }
        }
    }

    final void loadConvertedVideo(MediaData mediaData) {
        LogUtils.logInfo(TAG, "Loading converted video");

        // Points originUri at a file Uri of realPath, so the frame extraction below reads that
        // file; sourceUri keeps its earlier value.
        mediaData.originUri =  Uri.fromFile(new File(mediaData.realPath));

        LogUtils.logInfo(TAG, "Uri before conversion is " + mediaData.sourceUri);

        LogUtils.logInfo(TAG,"ID is now: " + mediaData.listIndex);

        // Get frames for preview
        fillMediaInfo(mediaData);

        // Listeners are told of the change only after the new preview frame and sizes are in place.
        for(MediaListener listener : loadListeners) {
            listener.onMediaChanged();
        }
    }

    public void addProgressListener(EditControlListener listener) {
        progressListeners.add(listener);
    }

    public void addLoadListener(MediaListener listener) {
        loadListeners.add(listener);
    }

    /**
     * The flag is cleared first, so a completion reported after this point no longer loads the
     * output.
     */
    public void cancelConversion() {
        converting = false;
        converter.cancel();
    }

    public void convert(MediaData mediaData) {
        startConversion(mediaData);
    }

    /**
     * Resets both flags for this load, then picks a branch by the prefix of the intent type. Every
     * branch ends in fillAllMediaInfo, which extracts video preview frames on the calling thread;
     * images get their bitmaps later from Glide.
     */
    public ArrayList<MediaData> loadMediaFromIntent(Intent intent) {
        cancelled = false;
        imageLoading = false;

        ArrayList<MediaData> res = new ArrayList<>();

        String type = intent.getType();

        // Picker types carry a Uri list in EXTRA_STREAM. Each Parcelable is cast to Uri, so an
        // element of another type throws.
        if(type != null && type.startsWith("imagespicker/")) {
            LogUtils.logInfo(TAG, "Received type imagespicker");
            ArrayList<Parcelable> rawList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            ArrayList<Uri> uris = new ArrayList<>();
            for(Parcelable param : rawList) {
                uris.add((Uri) param);
            }
            res.addAll(loadImageUris(uris));
        } else if(type != null && type.startsWith("imagecustom/")) {
            LogUtils.logInfo(TAG, "Received type imagecustom");
            // The custom type may wrap the real intent in EXTRA_INTENT; when one is present, it
            // replaces the outer intent.
            Intent newIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            if(newIntent != null) intent = newIntent;
            res.addAll(loadFromImageIntent(intent));
        } else if(type != null && type.startsWith("image/")) {
            LogUtils.logInfo(TAG, "Received type image");
            res.addAll(loadFromImageIntent(intent));
        } else if(type != null && type.startsWith("imagematisse/")) {
            LogUtils.logInfo(TAG, "Received type imagematisse");
            Intent newIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            List<Uri> uris = Matisse.obtainResult(newIntent);
            res.addAll(loadImageUris(uris));
        } else if(type != null && type.startsWith("images/")) {
            LogUtils.logInfo(TAG, "Received type images");
            res.addAll(loadFromImagesIntent(intent));
        } else if(type != null && type.startsWith("videospicker/")) {
            LogUtils.logInfo(TAG, "Received type videospicker");
            ArrayList<Parcelable> rawList = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            ArrayList<Uri> uris = new ArrayList<>();
            for(Parcelable param : rawList) {
                uris.add((Uri) param);
            }
            res.addAll(loadVideoUris(uris));
        } else if(type != null && (type.startsWith("video/") || type.startsWith("videos/"))) {
            LogUtils.logInfo(TAG, "Received type video");

            List<Uri> uris = new ArrayList<>();

            // Sources are tried in this order: the intent's ClipData, a wrapped intent's ClipData,
            // a single EXTRA_STREAM Uri, then the intent data. The last step may add null.
            ClipData clipData = intent.getClipData();
            if(clipData == null) {
                Intent newIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                if(newIntent != null) clipData = newIntent.getClipData();
            }
            if(clipData != null) {
                for(int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            }

            if(uris.size() == 0) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (uri == null) uri = intent.getData();
                uris.add(uri);
            }

            // Without pro, videos are removed from index 1 until only the first remains.
            if(uris.size() > 1 && !proEnabled) {
                showToast("Loading multiple videos is only supported in the PRO version!", Toast.LENGTH_SHORT);
                while(uris.size() > 1) {
                    uris.remove(1);
                }
            }

            // A null first Uri means no source gave a video, so the empty list is returned.
            if(uris.get(0) == null) {
                LogUtils.logInfo(TAG, "NO VIDEOS LOADED!");
                fillAllMediaInfo(res);
                return res;
            }

            res.addAll(loadVideoUris(uris));
        } else if(type != null && type.startsWith("videomatisse/")) {
            LogUtils.logInfo(TAG, "Video received!");
            Intent newIntent = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            List<Uri> uris = Matisse.obtainResult(newIntent);
            if(uris != null && uris.get(0) != null) res.addAll(loadVideoUris(uris));
        } else {
            // Unknown or null types end here with an empty list and a toast.
            LogUtils.logError(TAG, "Failed to start, unknown type received: " + type);
            showToast("Failed to start, unknown type received: " + type, Toast.LENGTH_LONG);
            fillAllMediaInfo(res);
            return res;
        }

        fillAllMediaInfo(res);
        return res;
    }

    public ArrayList<MediaData> loadFromImagesIntent(Intent intent) {
        ArrayList<MediaData> res = new ArrayList<>();
        return res;
    }

    public ArrayList<MediaData> loadFromImageIntent(Intent intent) {
        ArrayList<MediaData> res = new ArrayList<>();

        LogUtils.logInfo(TAG, "HandleIntentImage");

        if(intent.getClipData() != null) {

            LogUtils.logInfo(TAG, "HandleIntentImageMulti");

            ClipData clipData = intent.getClipData();

            if(clipData == null) return res;

                List<Uri> imageList = new ArrayList<>();
                // Each ClipData item becomes one image; without batch mode, only the first item is
                // kept.
                for(int i = 0; i < clipData.getItemCount(); i++) {
                    if(!batchEnabled && i > 0) {
                        showToast("Batch mode is only available in PRO version!", Toast.LENGTH_LONG);
                        break;
                    }
                    imageList.add(clipData.getItemAt(i).getUri());
                }

            res.addAll(loadImageUris(imageList));
        }
        // loadImageUris returns its entries before the bitmaps arrive, so an empty result means no
        // ClipData item produced an entry, and the single Uri from EXTRA_STREAM or the intent data
        // is tried instead.
        if(res.size() == 0) {
            Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if (imageUri == null) imageUri = intent.getData();
            if(imageUri != null) {
                List<Uri> imageList = new ArrayList<>();
                imageList.add(imageUri);
                res.addAll(loadImageUris(imageList));
            } else {
                LogUtils.logWarning(TAG,"URI was null!");
            }
        }
        return res;
    }

    /**
     * Counts the image loads still outstanding for the latest loadImageUris call; the callback
     * that brings it to zero delivers the list.
     */
    private int pendingCount = 0;

    /**
     * Loads the bitmaps of the images asynchronously using Glide.
     */
    public ArrayList<MediaData> loadImageUris(List<Uri> imageList) {
        ArrayList<MediaData> res = new ArrayList<>();
        if(imageList == null) {
            LogUtils.logError(TAG,"Uri list is null in handleImageUriList!");
            return res;
        }

        // Set to the full count before any load starts, so an early Glide answer cannot reach zero
        // while later loads are still uncounted.
        pendingCount = imageList.size();
        for(int i = 0; i < imageList.size(); i++) {
            LogUtils.logInfo(TAG,"Loading Uri " + i + " out of " + imageList.size());
            try {
                MediaData mediaData = new MediaData();
                mediaData.isVideo = false;
                mediaData.originUri = imageList.get(i);

                String filename = MediaUtils.getFileNameWithoutExtension(imageList.get(i));
                if(filename == null) {
                    showToast("Failed to read original filename. Defaulting to Image.jpg", Toast.LENGTH_LONG);
                    filename = "Image.jpg";
                }

                mediaData.filename = filename;

                imageLoading = true;

                LogUtils.logInfo(TAG, "Adding image " + mediaData.filename);

                // Add entry without bitmap
                res.add(mediaData);

                // Now asynchronously add bitmap
                final int index = i;
                // Glide answers later and possibly out of order. index picks the entry in res by
                // its position in the Uri list, and res is the same list returned to the caller,
                // so the bitmaps appear in that list.
                Glide.with(context).asBitmap().load(imageList.get(i)).into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        LogUtils.logInfo(TAG,"Glide finished loading bitmap: " + bitmap.getWidth() + "x" + bitmap.getHeight());
                        res.get(index).previewBitmap = bitmap;

                        pendingCount--;

                        // Only the last outstanding load delivers: fillAllMediaInfo copies each
                        // bitmap's size into width and height, then every load listener receives
                        // the whole list.
                        if(pendingCount == 0) {
                            fillAllMediaInfo(res);
                            for (MediaListener l : loadListeners) {
                                l.addMedia(res);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed image counts as done, so the others are still delivered
                        pendingCount--;
                        if(pendingCount == 0) {
                            fillAllMediaInfo(res);
                            for (MediaListener l : loadListeners) {
                                l.addMedia(res);
                            }
                        }
                    }
                });

            } catch (Exception e) {
                // Counted as done, as a failed load is
                pendingCount--;
                e.printStackTrace();
            }
        }

        // Returned at once, with each previewBitmap still null.
        return res;
    }

    public ArrayList<MediaData> loadVideoUris(List<Uri> uriList) {
        return loadVideoUrisWithInfo(uriList, null);
    }

    /**
     * Builds one MediaData per Uri, probing each synchronously with FFprobe and the platform
     * retriever. oldData is matched by index and carries over sourceUri, isConverted, previousPath
     * and a positive size; entries past its end, or null ones, start from a new MediaData.
     */
    public ArrayList<MediaData> loadVideoUrisWithInfo(List<Uri> uriList, ArrayList<MediaData> oldData) {
        ArrayList<MediaData> res = new ArrayList<>();
        for(int i = 0; i < uriList.size(); i++) {
            LogUtils.logInfo(TAG, "Loading video " + i);
            MediaData mediaData = new MediaData();
            if(oldData != null && oldData.size() > i && oldData.get(i) != null) {
                LogUtils.logInfo(TAG, "Setting uri before conversion from dataWithInfo to " + oldData.get(i).sourceUri);
                mediaData.sourceUri = oldData.get(i).sourceUri;
                mediaData.isConverted = oldData.get(i).isConverted;
                mediaData.previousPath = oldData.get(i).previousPath;
                if(oldData.get(i).width > 0 && oldData.get(i).height > 0) {
                    mediaData.width = oldData.get(i).width;
                    mediaData.height = oldData.get(i).height;
                }
            }
            LogUtils.logInfo(TAG, "Uri before conversion (in loadFromVidUris) is " + mediaData.sourceUri);
            mediaData.listIndex = i;
            mediaData.isVideo = true;
            mediaData.trimStartMs = -1;
            mediaData.trimEndMs = -1;
            mediaData.originUri = uriList.get(i);
            // When a source Uri was carried over, the filename comes from it instead of from the
            // Uri being loaded.
            if(mediaData.sourceUri == null) {
                mediaData.filename = MediaUtils.getFileNameWithoutExtension(uriList.get(i));
                LogUtils.logInfo(TAG,"Video URI is " + mediaData.originUri);
            } else {
                mediaData.filename = MediaUtils.getFileNameWithoutExtension(mediaData.sourceUri);
            }

            if(mediaData.filename == null) {
                mediaData.filename = "Video.mp4";
                showToast("Failed to get file info from file", Toast.LENGTH_LONG);
            }

            LogUtils.logInfo(TAG,"File " + i + ": " + mediaData.filename);

            LogUtils.logInfo(TAG,"Uri: " + mediaData.originUri.toString());
            // isMp4 starts false and turns true if any check below finds mp4. The MOV check at
            // the end overrides them all.
            mediaData.isMp4 = false;

            try {
                if(MediaUtils.isMp4File(mediaData.originUri))  mediaData.isMp4 = true;
            } catch(NullPointerException e) {
                LogUtils.logInfo(TAG,"Failed to get type with Tools.isMp4File");
                mediaData.isMp4 = false;
            }

            LogUtils.logInfo(TAG,"Getting video type..");
            ContentResolver cr = context.getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String videoType = mime.getExtensionFromMimeType(cr.getType(mediaData.originUri));

            LogUtils.logInfo(TAG,"VIDEO TYPE: " + videoType);
            if (videoType != null) {
                if(videoType.contains("mp4") || videoType.contains("MP4") || videoType.contains("Mp4"))
                    mediaData.isMp4 = true;
            }

            // For content Uris the resolver's MIME type is used; for others, the type comes from
            // the Uri's file extension. A type containing mp4, such as video/mp4, sets the flag.
            String type = null;
            String uriScheme = mediaData.originUri.getScheme();
            if (ContentResolver.SCHEME_CONTENT.equals(uriScheme)) {
                // if the file is contents
                ContentResolver resolver = context.getContentResolver();
                type = resolver.getType(mediaData.originUri);
            }
            else
            {
                // if the file is a path.
                String fileExtension
                        = MimeTypeMap.getFileExtensionFromUrl(mediaData.originUri.toString());
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
            }
            if(type != null) {
                if(type.contains("mp4")) mediaData.isMp4 = true;
            }

            // Get real path from Uri for use with FFMPEG
            mediaData.realPath = RealPathUtil.getPathFromUri(context, mediaData.originUri);
            // The second helper is tried only when the first gives null or an empty path.
            if(mediaData.realPath == null || mediaData.realPath.isEmpty()) {
                mediaData.realPath = UriPathUtils.getPath(mediaData.originUri, context);
            }

            LogUtils.logInfo(TAG,"Final real path is now: " + mediaData.realPath);

            if(mediaData.realPath == null || mediaData.realPath.isEmpty()) showToast("Failed to retrieve file path, try changing file picking method", Toast.LENGTH_LONG);

            // Probing comes after realPath is known, because a failed SAF probe retries with it.
            probeMediaInfo(mediaData);

            // Fill in missing durationMs and fps field with mediadataretreiver
            try {
                MediaMetadataRetriever metadataRetriever;
                metadataRetriever = new MediaMetadataRetriever();
                // The retriever reads realPath when there is one, otherwise the Uri. It then fills
                // only the duration and fps that the probe left at zero or below.
                if(mediaData.realPath != null) {
                    metadataRetriever.setDataSource(mediaData.realPath);
                } else {
                    metadataRetriever.setDataSource(context, mediaData.originUri);
                }
                if(mediaData.durationMs <= 0) mediaData.durationMs = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                if(mediaData.fps <= 0) {
                    try {
                        mediaData.fps = Float.parseFloat(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // MOV files are not treated as mp4
            if(mediaData.realPath != null && (mediaData.realPath.endsWith(".mov") || mediaData.realPath.endsWith(".MOV") || mediaData.realPath.endsWith(".Mov"))) {
                LogUtils.logInfo(TAG, "Filename ends with MOV!");
                // Set here, after every type check, so a .mov realPath clears isMp4 even when a
                // check above had set it.
                mediaData.isMp4 = false;
            } else {
                LogUtils.logInfo(TAG, "Filename does not end with MOV");
            }

            res.add(mediaData);
        }

        return res;
    }

    // Loads the media on a background thread and passes it to the load listeners
    public void loadMediaAsync(Intent intent) {
        // Everything, including FFprobe and video frame extraction, runs on this new thread, and
        // the listeners are called from it rather than from the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<MediaData> media = loadMediaFromIntent(intent);
                // Once an image load has begun, the Glide callbacks deliver the list; returning
                // here keeps it from being delivered twice, or before its bitmaps arrive.
                if(cancelled || imageLoading) {
                    return;
                }
                for(MediaListener listener : loadListeners) {
                    listener.addMedia(media);
                }
            }
        }).start();
    }

    @Override
    protected void finalize(){
        // Runs when the garbage collector finalizes this loader, on the finalizer thread, so
        // deleteOutput is called at a time the app does not control.
        converter.deleteOutput();
    }
}
