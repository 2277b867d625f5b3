// Stand-in for ffmpeg-kit's FFmpegSessionCompleteCallback: called when an async ffmpeg session ends.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface FFmpegSessionCompleteCallback {
    void apply(FFmpegSession session);
}
