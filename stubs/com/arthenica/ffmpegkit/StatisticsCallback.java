// Stand-in for ffmpeg-kit's StatisticsCallback: receives each progress update of a session.
package com.arthenica.ffmpegkit;

@FunctionalInterface
public interface StatisticsCallback {
    void apply(Statistics statistics);
}
