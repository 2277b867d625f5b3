// Stand-in for the GPU video library's mp4 encoder (com.daasuu.gpuv.composer.Mp4Composer), done with ffmpeg.
package com.daasuu.gpuv.composer;

import android.content.Context;
import android.net.Uri;

import com.daasuu.gpuv.egl.filter.GlFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class Mp4Composer {

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        void onFailed(Exception exception);
    }

    private final String srcPath;
    private final Uri srcUri;
    private final String destPath;
    private final Context context;
    private int inputWidth;
    private int inputHeight;
    private int width;
    private int height;
    private FillMode fillMode;
    private GlFilter filter;
    private boolean mute;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private long trimStartMs = -1;
    private long trimEndMs = -1;
    private int bitrate = -1;
    private Listener listener;
    private volatile Process process;
    private volatile boolean cancelled;

    public Mp4Composer(String srcPath, Uri srcUri, String destPath, Context context) {
        this.srcPath = srcPath;
        this.srcUri = srcUri;
        this.destPath = destPath;
        this.context = context;
    }

    public Mp4Composer inputResolution(int width, int height) {
        inputWidth = width;
        inputHeight = height;
        return this;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flip) {
        flipHorizontal = flip;
        return this;
    }

    public Mp4Composer flipVertical(boolean flip) {
        flipVertical = flip;
        return this;
    }

    public Mp4Composer trimStart(long ms) {
        trimStartMs = ms;
        return this;
    }

    public Mp4Composer trimEnd(long ms) {
        trimEndMs = ms;
        return this;
    }

    public Mp4Composer videoBitrate(int bps) {
        bitrate = bps;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public Mp4Composer start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                compose();
            }
        }).start();
        return this;
    }

    public void cancel() {
        cancelled = true;
        Process p = process;
        if (p != null) {
            p.destroy();
        }
    }

    private void compose() {
        File tempInput = null;
        Exception failure = null;
        try {
            // Renderer step: there is no GL here, so the filter only gets the size and one draw
            // call; no pixels are changed.
            if (filter != null) {
                filter.setFrameSize(width, height);
                filter.draw();
            }

            String input;
            if (srcPath != null && new File(srcPath).exists()) {
                input = srcPath;
            } else if ("file".equals(srcUri.getScheme())) {
                input = srcUri.getPath();
            } else {
                tempInput = File.createTempFile("mp4composer", ".tmp", context.getCacheDir());
                copy(context.getContentResolver().openInputStream(srcUri), tempInput);
                input = tempInput.getAbsolutePath();
            }

            double duration = expectedDuration(input);
            List<String> cmd = buildCommand(input);

            process = new ProcessBuilder(cmd).start();
            if (cancelled) {
                process.destroy();
            }

            // Keep the last lines of stderr for the failure message.
            final LinkedList<String> errLines = new LinkedList<>();
            final InputStream err = process.getErrorStream();
            Thread errThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(err));
                        String line;
                        while ((line = r.readLine()) != null) {
                            synchronized (errLines) {
                                errLines.add(line);
                                if (errLines.size() > 10) {
                                    errLines.removeFirst();
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
            errThread.start();

            // out_time_us and out_time_ms both hold microseconds in ffmpeg's progress output.
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = out.readLine()) != null) {
                if ((line.startsWith("out_time_us=") || line.startsWith("out_time_ms="))
                        && duration > 0) {
                    try {
                        long us = Long.parseLong(line.substring(line.indexOf('=') + 1).trim());
                        listener.onProgress(Math.max(0, Math.min(1, us / 1e6 / duration)));
                    } catch (NumberFormatException ignored) {
                        // "N/A" before the first frame
                    }
                }
            }

            int rc = process.waitFor();
            errThread.join();
            if (cancelled) {
                failure = new RuntimeException("Cancelled");
            } else if (rc != 0) {
                failure = new RuntimeException(String.join("\n", errLines));
            }
        } catch (Exception e) {
            failure = cancelled ? new RuntimeException("Cancelled") : e;
        } finally {
            if (tempInput != null) {
                tempInput.delete();
            }
        }
        if (failure == null) {
            listener.onCompleted();
        } else {
            listener.onFailed(failure);
        }
    }

    private List<String> buildCommand(String input) {
        List<String> cmd = new ArrayList<>();
        cmd.add("/usr/bin/ffmpeg");
        cmd.add("-hide_banner");
        cmd.add("-nostats");
        cmd.add("-y");
        if (trimStartMs >= 0) {
            cmd.add("-ss");
            cmd.add(seconds(trimStartMs));
        }
        cmd.add("-i");
        cmd.add(input);
        // With -ss before -i the output starts at 0, so the end becomes a length.
        if (trimEndMs >= 0) {
            cmd.add("-t");
            cmd.add(seconds(trimEndMs - Math.max(trimStartMs, 0)));
        }

        List<String> vf = new ArrayList<>();
        if (width > 0 && height > 0) {
            int w = width / 2 * 2;
            int h = height / 2 * 2;
            if (fillMode == FillMode.PRESERVE_ASPECT_CROP) {
                vf.add("scale=" + w + ":" + h + ":force_original_aspect_ratio=increase");
                vf.add("crop=" + w + ":" + h);
            } else {
                vf.add("scale=" + w + ":" + h);
            }
            vf.add("setsar=1");
        }
        if (flipHorizontal) {
            vf.add("hflip");
        }
        if (flipVertical) {
            vf.add("vflip");
        }
        if (!vf.isEmpty()) {
            cmd.add("-vf");
            cmd.add(String.join(",", vf));
        }

        cmd.add("-c:v");
        cmd.add("libx264");
        cmd.add("-preset");
        cmd.add("ultrafast");
        cmd.add("-pix_fmt");
        cmd.add("yuv420p");
        if (bitrate > 0) {
            cmd.add("-b:v");
            cmd.add(String.valueOf(bitrate));
        }
        if (mute) {
            cmd.add("-an");
        } else {
            cmd.add("-c:a");
            cmd.add("aac");
        }
        cmd.add("-progress");
        cmd.add("pipe:1");
        cmd.add("-f");
        cmd.add("mp4");
        cmd.add(destPath);
        return cmd;
    }

    // Length of the output in seconds: from the trim range, or the probed input length.
    private double expectedDuration(String input) throws Exception {
        if (trimStartMs >= 0 && trimEndMs >= 0) {
            return (trimEndMs - trimStartMs) / 1000.0;
        }
        Process p = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries",
                "format=duration", "-of", "default=noprint_wrappers=1:nokey=1", input).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line = r.readLine();
        p.waitFor();
        double total;
        try {
            total = Double.parseDouble(line.trim());
        } catch (Exception e) {
            return 0;
        }
        if (trimEndMs >= 0) {
            total = Math.min(total, trimEndMs / 1000.0);
        }
        if (trimStartMs >= 0) {
            total -= trimStartMs / 1000.0;
        }
        return total;
    }

    private static String seconds(long ms) {
        return String.format(Locale.US, "%.3f", ms / 1000.0);
    }

    private static void copy(InputStream in, File dest) throws Exception {
        OutputStream out = new FileOutputStream(dest);
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        out.close();
        in.close();
    }
}
