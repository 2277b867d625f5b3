/*
 * Re-encodes a video with FFmpegKit into a size, frame rate, profile and level that an on-device
 * video encoder reports it can handle. convert saves the source Uri and path in the MediaData,
 * points it at a fixed output file and calls buildCommand, which probes MediaCodecList and shrinks
 * the frame when the full size is unsupported. runCommand then starts FFmpeg asynchronously, and
 * onSessionComplete either marks the data converted or restores the saved Uri and path before
 * calling the listener. The force and keep flags are read while convert runs, so a setter takes
 * effect on the next conversion.
 */
package com.renbelia.uwedit.media;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Environment;
import android.util.Range;
import android.widget.Toast;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegKitConfig;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.arthenica.ffmpegkit.SessionState;
import com.renbelia.uwedit.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;

public class VideoConverter {
    private final Context context;
    private final Activity activity;
    /**
     * Set when a command starts and cleared when the session ends or is cancelled.
     */
    private boolean converting = false;
    private boolean showDebugInfo = false;
    private boolean forceFps = false;
    /**
     * Frame rate written into the command in place of the derived one when forceFps is set.
     */
    private float fps = 25.0f;
    private boolean forceLibx264 = false;
    private boolean forceBaseline = false;
    /**
     * Decides both where getOutputPath points and whether cleanup deletes the output.
     */
    private boolean keepConvertedVideo = false;

    public VideoConverter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * The command is split on spaces only to log each token; the whole string goes to
     * executeAsync. Three callbacks are registered: completion goes to onSessionComplete, log
     * lines only to the log, and each statistics update passes its video frame number to
     * listener.onProgress.
     */
    private void runCommand(String command, MediaData sourceInfo, ConversionListener listener) {
        converting = true;
        String[] args = command.split(" ");
        for (int i = 0; i < args.length; i++) {
            LogUtils.logInfo("FfmpegWrapper", "Exec: \"" + args[i] + "\"");
        }
        LogUtils.logInfo("FfmpegWrapper", "Executing FFMpeg command: " + command);

        FFmpegKit.executeAsync(command, session -> {
            onSessionComplete(sourceInfo, listener, session);
        }, log -> {
            LogUtils.logInfo("FfmpegWrapper", "LOG APPLY: " + log.getMessage());
        }, statistics -> {
            LogUtils.logInfo("FfmpegWrapper", "STATISTICS APPLY: " + statistics.toString());
            listener.onProgress(statistics.getVideoFrameNumber());
        });
    }

    /**
     * Builds the FFmpeg command and, as a side effect, rewrites info.width, info.height, info.fps
     * and info.frameCount to the output values when scaling or a frame-rate change is applied. It
     * first looks for an encoder that supports the full source size; if none does, it searches
     * reduced sizes keeping the aspect ratio, then matches that size to an encoder again for
     * profile and level.
     */
    private String buildCommand(MediaData info) {
        String preset = "ultrafast";
        String videoEncoder = "libx264";
        String profile = "";
        String level = "";
        String[] supportedVideoCodecs = {"h264", "avc", "h265", "hevc"};
        MediaCodecList mclAll = new MediaCodecList(MediaCodecList.ALL_CODECS);
        double newFps = 0;
        int newHeight = 0;
        int newWidth = 0;

        boolean canEncodeVideo = false;
        LogUtils.logInfo("FfmpegWrapper", "*** MediaCodecs ***");
        ArrayList<MediaCodecInfo> regularCodecInfolist = new ArrayList<MediaCodecInfo>();
        ArrayList<MediaCodecInfo.CodecCapabilities> regularCapabilities = new ArrayList<MediaCodecInfo.CodecCapabilities>();
        for (MediaCodecInfo codecInfo : mclAll.getCodecInfos()) {
            // Only the first supported type of each codec is checked, and only encoders whose type
            // string contains "video" are kept; the two lists stay index-aligned.
            if (codecInfo.getSupportedTypes()[0].contains("video") && codecInfo.isEncoder()) {
                LogUtils.logInfo("FfmpegWrapper", codecInfo.getName());
                MediaCodecInfo.CodecCapabilities cap = codecInfo.getCapabilitiesForType(codecInfo.getSupportedTypes()[0]);

                regularCodecInfolist.add(codecInfo);
                regularCapabilities.add(cap);
            }
        }

        ArrayList<MediaCodecInfo> applicableCodecs = new ArrayList<MediaCodecInfo>();
        ArrayList<MediaCodecInfo.CodecCapabilities> applicableCapabilities = new ArrayList<MediaCodecInfo.CodecCapabilities>();
        // The outer loop runs over the name fragments in order, so h264 and avc encoders come
        // before h265 and hevc ones, and the full-size search below prefers them. A codec whose
        // name holds two fragments is added twice.
        for (String supportedVideoCodec : supportedVideoCodecs) {
            for (int j = 0; j < regularCodecInfolist.size(); j++) {
                if (regularCodecInfolist.get(j).getName().contains(supportedVideoCodec)) {
                    applicableCodecs.add(regularCodecInfolist.get(j));
                    applicableCapabilities.add(regularCapabilities.get(j));
                }
            }
        }

        LogUtils.logInfo("FfmpegWrapper", "Found " + applicableCodecs.size() + " applicable codecs: ");
        for (MediaCodecInfo codec : applicableCodecs) {
            LogUtils.logInfo("FfmpegWrapper", codec.getName());
        }

        LogUtils.logInfo("FfmpegWrapper", "Trying to find match for resolution " + info.width + "x" + info.height);
        // The first encoder that supports the full size wins. The frame rate is changed only when
        // the source rate is outside the achievable range, e.g. 60 fps against a 1-30 range gives
        // newFps 30.
        for (int i = 0; i < applicableCodecs.size(); i++) {
            MediaCodecInfo.CodecCapabilities cap = applicableCapabilities.get(i);
            if (cap.getVideoCapabilities().isSizeSupported(info.width, info.height)) {
                Range<Double> fr = cap.getVideoCapabilities().getAchievableFrameRatesFor(info.width, info.height);
                LogUtils.logInfo("FfmpegWrapper", "Available framerate range is " + fr.getLower() + "-" + fr.getUpper());
                if (!fr.contains(Double.valueOf(info.fps))) {
                    LogUtils.logInfo("FfmpegWrapper", "Original framerate " + info.fps + " is not in range, using " + fr.getUpper());
                    newFps = fr.getUpper();
                }
                canEncodeVideo = true;

                // Select profile level
                String[] result = selectProfileLevel(applicableCodecs.get(i).getName(), cap);
                profile = result[0];
                level = result[1];
                // selectProfileLevel returns libx265 for hevc or h265 names and libx264 otherwise.
                videoEncoder = result[2];
                break;
            }
        }
        // Tries 100%, 75% and 50% of each encoder's maximum width, taking the widest fit found at
        // the first scale factor that yields any fit.
        if (!canEncodeVideo) {
            LogUtils.logInfo("FfmpegWrapper", "Unable to find matching codec with full size, finding highest matching resolution");
            int maxScale = 3;
            for (int scale = 0; scale < maxScale; scale++) {
                // 100%, 75%, 50%
                double scaleFactor = 1 - scale * 0.25;
                LogUtils.logInfo("FfmpegWrapper", "*** Scale factor " + scaleFactor + "***");
                for (int i = 0; i < applicableCodecs.size(); i++) {
                    LogUtils.logInfo("FfmpegWrapper", "*** Codec " + applicableCodecs.get(i).getName() + " ***");
                    MediaCodecInfo.CodecCapabilities cap = applicableCapabilities.get(i);
                    Range<Integer> widthRange = cap.getVideoCapabilities().getSupportedWidths();
                    LogUtils.logInfo("FfmpegWrapper", "Width range for codec " + applicableCodecs.get(i).getName() + ": " + widthRange);
                    // Width and height are forced even before use. Example: maximum width 1920 at
                    // scale 0.75 gives 1440; a 3840x2160 source then needs height 1440 / 3840 *
                    // 2160 = 810, which is checked against the heights supported at 1440.
                    int maxWidth = (int) (widthRange.getUpper() * scaleFactor);
                    if (maxWidth % 2 != 0) maxWidth--;
                    Range<Integer> heightRange = cap.getVideoCapabilities().getSupportedHeightsFor(maxWidth);
                    LogUtils.logInfo("FfmpegWrapper", "HeightRange for width " + maxWidth + ": " + heightRange);
                    int maxHeight = (int) ((float) maxWidth / info.width * info.height);
                    if (maxHeight % 2 != 0) maxHeight--;
                    if (heightRange.contains(Integer.valueOf(maxHeight))) {
                        Range<Double> fr = cap.getVideoCapabilities().getAchievableFrameRatesFor(maxWidth, maxHeight);
                        LogUtils.logInfo("FfmpegWrapper", "Found match in ranges with size " + maxWidth + "x" + maxHeight + " with fps range of " + fr.getLower() + "-" + fr.getUpper());
                        // Skips a fit that would drop a source of 25 fps or more to at most 25
                        // fps, and any fit not wider than the best so far; newWidth starts at 0,
                        // so the first other fit is taken.
                        if ((info.fps >= 25 && fr.getUpper() <= 25) || maxWidth <= newWidth)
                            continue;
                        newWidth = maxWidth;
                        newHeight = maxHeight;
                        newFps = fr.getUpper();
                        LogUtils.logInfo("FfmpegWrapper", "New best match: " + newWidth + "x" + newHeight + " " + fr.getLower() + "-" + fr.getUpper() + " fps");
                    } else {
                        LogUtils.logInfo("FfmpegWrapper", "Max width didn´t have a matching heigth in range, using max height instead");
                        // Falls back to the scaled maximum height and derives the width from the
                        // source aspect ratio instead.
                        maxHeight = (int) (cap.getVideoCapabilities().getSupportedHeights().getUpper() * scaleFactor);
                        if (maxHeight % 2 != 0) maxHeight--;
                        Range<Integer> widthRange2 = cap.getVideoCapabilities().getSupportedWidthsFor(maxHeight);
                        maxWidth = (int) ((float) maxHeight / info.height * info.width);
                        if (maxWidth % 2 != 0) maxWidth--;
                        LogUtils.logInfo("FfmpegWrapper", "Checking if width " + maxWidth + " is in range");
                        if (widthRange2.contains(maxWidth)) {
                            Range<Double> fr = cap.getVideoCapabilities().getAchievableFrameRatesFor(maxWidth, maxHeight);
                            LogUtils.logInfo("FfmpegWrapper", "Found match in ranges with size " + maxWidth + "x" + maxHeight + " with fps range of " + fr.getLower() + "-" + fr.getUpper());
                            // The same rejection rule as above, but with 23 fps as the threshold
                            // in this height-first branch.
                            if ((info.fps >= 23 && fr.getUpper() <= 23) || maxWidth <= newWidth)
                                continue;
                            newWidth = maxWidth;
                            newHeight = maxHeight;
                            newFps = fr.getUpper();
                            LogUtils.logInfo("FfmpegWrapper", "New best match: " + newWidth + "x" + newHeight + " " + fr.getLower() + "-" + fr.getUpper() + " fps");
                        }
                    }
                }
                // Larger scale factors are tried first, so stopping here keeps the largest size
                // that fits.
                if (newHeight > 0 && newWidth > 0) {
                    break;
                }
            }
            if (newHeight % 2 != 0) newHeight--;
            LogUtils.logInfo("FfmpegWrapper", "Picked supported size: " + newWidth + "x" + newHeight);
            // Second pass picks the first encoder that supports the chosen size, again raising the
            // frame rate to its upper limit only if the source rate is out of range. If no size
            // was found, newWidth and newHeight are 0 and canEncodeVideo stays false.
            for (int i = 0; i < applicableCodecs.size(); i++) {
                MediaCodecInfo.CodecCapabilities cap = applicableCapabilities.get(i);
                if (cap.getVideoCapabilities().isSizeSupported(newWidth, newHeight)) {
                    Range<Double> fr = cap.getVideoCapabilities().getAchievableFrameRatesFor(newWidth, newHeight);
                    LogUtils.logInfo("FfmpegWrapper", "Available framerate range is " + fr.getLower() + "-" + fr.getUpper());
                    if (!fr.contains((double) info.fps)) {
                        LogUtils.logInfo("FfmpegWrapper", "Original framerate " + info.fps + " is not in range, using " + fr.getUpper());
                        newFps = fr.getUpper();
                    }
                    canEncodeVideo = true;

                    // Select profile level; the encoder stays libx264 here
                    String[] result = selectProfileLevel(applicableCodecs.get(i).getName(), cap);
                    profile = result[0];
                    level = result[1];
                    break;
                }
            }
        } else {
            // Full size is supported, no scaling needed
            newHeight = -1;
            newWidth = -1;
        }

        LogUtils.logInfo("FfmpegWrapper", "Supported Codec: " + videoEncoder + " " + profile + " " + level + " " + newFps + " " + newWidth + "x" + newHeight);
        // Debug overrides apply after detection: baseline replaces the profile, fps replaces
        // newFps and libx264 replaces the encoder, while level and size stay as detected.
        if (forceFps || forceLibx264 || forceBaseline) {
            if (forceBaseline) {
                profile = "baseline";
            }
            if (forceFps) {
                newFps = fps;
            }
            if (forceLibx264) {
                videoEncoder = "libx264";
            }
            LogUtils.logInfo("FfmpegWrapper", "Overriding with: " + videoEncoder + " " + profile + " " + level + " " + newFps + " " + newWidth + "x" + newHeight);
        }
        if (showDebugInfo)
            showToast("Converting to " + videoEncoder.replace("lib", "") + " " + profile + " " + level + " " + newFps + " " + newWidth + "x" + newHeight, Toast.LENGTH_LONG);
        if (!canEncodeVideo) {
            Toast.makeText(context, "Failed to find a supported codec to convert to!", Toast.LENGTH_LONG).show();
        }

        String scaleCmd = "";
        // Only a positive width adds a scale filter, and the MediaData size is updated to match
        // the output.
        if (newWidth > 0) {
            scaleCmd = ",scale=" + newWidth + ":" + newHeight;
            info.width = newWidth;
            info.height = newHeight;
        }
        String profileCmd = "";
        if (!profile.isEmpty()) {
            profileCmd = "-profile:v " + profile + " ";
        }
        String levelCmd = "";
        if (!level.isEmpty()) {
            levelCmd = "-level:v " + level + " ";
        }
        String fpsCmd = "";
        // && binds before ||, so this is (info.fps > newFps && newFps > 0) || forceFps: the fps
        // filter only lowers the rate unless forced. Example: 60 fps source, newFps 30, 10000 ms
        // duration gives ",fps=30" and frameCount 30 * 10000 / 1000 = 300.
        if (info.fps > newFps && newFps > 0 || forceFps) {
            fpsCmd = ",fps=" + newFps;
            info.fps = (float) newFps;
            info.frameCount = (int) (newFps * info.durationMs / 1000);
        }
        //Scale source to new res, set framerate, set profile, set level
        String cmd = "-y -i " + info.inputPath + " -map 0:v -map 0:a? -c:v " + videoEncoder + " " + profileCmd + levelCmd + "-crf 18 -preset " + preset + " -vf \"format=yuv420p" + scaleCmd + fpsCmd + "\" -c:a aac " + info.realPath;
        return cmd;
    }

    /**
     * Returns {profile, level, encoder}; an empty profile or level leaves that flag out of the
     * command. Levels are tested in a fixed order with 4.0 first, then from the highest down, so
     * 4.0 is picked whenever it is listed.
     */
    private String[] selectProfileLevel(String codecCapName, MediaCodecInfo.CodecCapabilities cap) {
        ArrayList<Integer> supportedLevels = new ArrayList<Integer>();
        ArrayList<Integer> supportedProfiles = new ArrayList<Integer>();
        for (MediaCodecInfo.CodecProfileLevel pl : cap.profileLevels) {
            supportedLevels.add(pl.level);
            supportedProfiles.add(pl.profile);
        }
        String level = "";
        String profile = "";
        String videoEncoder = "libx264";

        if (codecCapName.contains("h265") || codecCapName.contains("hevc")) {
            videoEncoder = "libx265";

            // HEVC always uses the main profile; a missing main profile only raises a toast.
            profile = "main";
            if (!supportedProfiles.contains(MediaCodecInfo.CodecProfileLevel.HEVCProfileMain)) {
                Toast.makeText(context, "HEVC codec doesn´t support main profile!", Toast.LENGTH_LONG).show();
            }
            if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel4)) {
                level = "4.0";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel62)) {
                level = "6.2";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel61)) {
                level = "6.1";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel51)) {
                level = "5.1";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel5)) {
                level = "5.0";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel41)) {
                level = "4.1";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31)) {
                level = "3.1";
            } else {
                Toast.makeText(context, "Failed to find supported level for profile " + profile + " for HEVC", Toast.LENGTH_LONG).show();
            }
        } else if (codecCapName.contains("h264") || codecCapName.contains("avc")) {

            profile = "main";
            // AVC prefers high, then main, and uses baseline only when neither is listed.
            if (supportedProfiles.contains(MediaCodecInfo.CodecProfileLevel.AVCProfileHigh)) {
                profile = "high";
            } else if (!supportedProfiles.contains(MediaCodecInfo.CodecProfileLevel.AVCProfileMain)) {
                profile = "baseline";
            }
            if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel4)) {
                level = "4.0";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel6)) {
                level = "6.0";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel52)) {
                level = "5.2";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel51)) {
                level = "5.1";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel5)) {
                level = "5.0";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel42)) {
                level = "4.2";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel41)) {
                level = "4.1";
            } else if (supportedLevels.contains(MediaCodecInfo.CodecProfileLevel.AVCLevel32)) {
                level = "3.2";
            } else {
                Toast.makeText(context, "Failed to find supported level for profile " + profile + " for AVC", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Failed to find profile level for codec!", Toast.LENGTH_LONG).show();
        }

        return new String[]{profile, level, videoEncoder};
    }

    /**
     * Only a COMPLETED state with a success code marks the source converted and calls onComplete.
     * Any other end calls onFailed. Both clear converting.
     */
    private void onSessionComplete(MediaData sourceInfo, ConversionListener listener, FFmpegSession session) {
        SessionState sessionState = session.getState();
        ReturnCode returnCode = session.getReturnCode();

        LogUtils.logInfo("FfmpegWrapper", "DURATION: " + session.getDuration());
        LogUtils.logInfo("FfmpegWrapper", String.format("FFmpeg process exited with state %s and rc %s.%s", sessionState, returnCode, session.getFailStackTrace()));
        if (showDebugInfo) {
            showToast("Conversion status: " + sessionState + ", " + returnCode + ", " + session.getFailStackTrace(), Toast.LENGTH_LONG);
        }
        if (sessionState == SessionState.COMPLETED && ReturnCode.isSuccess(returnCode)) {
            LogUtils.logInfo("FfmpegWrapper", "Video conversion finished");
            converting = false;
            // isConverted is set only here, after a completed session with a success return code.
            sourceInfo.isConverted = true;
            listener.onComplete();
        } else {
            converting = false;
            // The source stays in use, as it was before convert
            sourceInfo.originUri = sourceInfo.sourceUri;
            sourceInfo.realPath = sourceInfo.previousPath;
            listener.onFailed();
        }
    }

    /**
     * Toasts are posted through runOnUiThread so they can be raised from the FFmpegKit callbacks.
     */
    private void showToast(String text, int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }

    /**
     * Any session in FFmpegKit's list sets converting, so cancel reaches FFmpegKit.cancel even
     * after the flag was cleared; cancel() with no session id cancels all running sessions.
     */
    public void cancel() {
        if (FFmpegKit.listSessions().size() > 0)
            converting = true;
        if (converting) {
            FFmpegKit.cancel();
            converting = false;
        }
    }

    /**
     * The order matters: sourceUri and previousPath must be saved before realPath and originUri
     * are replaced, because onSessionComplete restores from them on failure. cleanup runs first so
     * the previous output is removed unless it is to be kept.
     */
    public void convert(MediaData sourceInfo, ConversionListener listener) {
        cleanup();

        sourceInfo.sourceUri = sourceInfo.originUri;
        sourceInfo.previousPath = sourceInfo.realPath;
        // Builds an FFmpegKit input parameter for the source content Uri so FFmpeg can read it
        // through the Storage Access Framework.
        sourceInfo.inputPath = FFmpegKitConfig.getSafParameterForRead(context, sourceInfo.sourceUri);
        LogUtils.logInfo("FfmpegWrapper", "MediaData before conversion: ");
        sourceInfo.logInfo();
        LogUtils.logInfo("FfmpegWrapper", "Starting saving file");
        LogUtils.logInfo("FfmpegWrapper", "Path from ffmpegkit: " + sourceInfo.inputPath);

        sourceInfo.realPath = getOutputPath();
        // Strips the file name to get the output directory and creates it when missing.
        File f = new File(sourceInfo.realPath.replace("/converted.mp4", ""));
        if (!f.exists()) {
            f.mkdirs();
        }
        // originUri already points at the output file before encoding starts; a failed session
        // restores it.
        sourceInfo.originUri = Uri.fromFile(new File(sourceInfo.realPath));

        String cmd = buildCommand(sourceInfo);
        LogUtils.logInfo("FfmpegWrapper", "Running FFMPEG cmd " + cmd);
        runCommand(cmd, sourceInfo, listener);
    }

    public void deleteOutput() {
        File f = new File(getOutputPath());
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The output is kept only when the converted video is to be kept. The copy file under filesDir is always
     * removed if present.
     */
    public void cleanup() {
        if (!keepConvertedVideo) deleteOutput();
        File f = new File(context.getFilesDir() + "/copy");
        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * The file name is fixed, so each conversion overwrites the last. It goes to the public
     * Pictures directory when the converted video is kept, otherwise to app-private storage.
     */
    public String getOutputPath() {
        String dir = "";
        String name = "/converted.mp4";
        dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();

        if (!keepConvertedVideo)
            dir = context.getFilesDir().getPath();

        return dir + name;
    }

    public void setShowDebugInfo(boolean showDebugInfo) {
        this.showDebugInfo = showDebugInfo;
    }

    public void setForceBaseline(boolean forceBaseline) {
        this.forceBaseline = forceBaseline;
    }

    public void setForceFps(boolean forceFps) {
        this.forceFps = forceFps;
    }

    public void setFps(float fps) {
        this.fps = fps;
    }

    public void setForceLibx264(boolean forceLibx264) {
        this.forceLibx264 = forceLibx264;
    }

    /**
     * Set this before convert, cleanup or deleteOutput, since it changes which directory
     * getOutputPath returns and so which file is deleted.
     */
    public void setKeepConvertedVideo(boolean keepConvertedVideo) {
        this.keepConvertedVideo = keepConvertedVideo;
    }
}
