// Stand-in for ffmpeg-kit's FFmpegSession: one run of Debian's ffmpeg, reporting logs and progress.
package com.arthenica.ffmpegkit;

public class FFmpegSession extends AbstractSession {
    private final FFmpegSessionCompleteCallback completeCallback;
    private final LogCallback logCallback;
    private final StatisticsCallback statisticsCallback;

    FFmpegSession(String command, FFmpegSessionCompleteCallback completeCallback,
                  LogCallback logCallback, StatisticsCallback statisticsCallback) {
        super(command);
        this.completeCallback = completeCallback;
        this.logCallback = logCallback;
        this.statisticsCallback = statisticsCallback;
    }

    /** Runs ffmpeg to its end, passing stderr lines to the callbacks, then calls the complete callback. */
    void execute() {
        run("ffmpeg", false, line -> {
            if (logCallback != null) {
                logCallback.apply(new Log(line));
            }
            if (statisticsCallback != null && line.startsWith("frame=")) {
                statisticsCallback.apply(new Statistics(line));
            }
        });
        if (completeCallback != null) {
            completeCallback.apply(this);
        }
    }
}
