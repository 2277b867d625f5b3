// Stand-in for ffmpeg-kit's LogCallback: receives each log line of a session.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface LogCallback {
    void apply(Log log);
}
