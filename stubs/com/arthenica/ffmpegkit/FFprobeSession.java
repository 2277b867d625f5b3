// Stand-in for ffmpeg-kit's FFprobeSession: one run of Debian's ffprobe.
package com.arthenica.ffmpegkit;

public class FFprobeSession extends AbstractSession {
    FFprobeSession(String command) {
        super(command);
    }

    /** Runs ffprobe to its end; stdout and stderr are merged into the output. */
    void execute() {
        run("ffprobe", true, line -> { });
    }
}
