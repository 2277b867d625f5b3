// Stand-in for ffmpeg-kit's FFprobeKit: runs Debian's ffprobe with ProcessBuilder.
package com.arthenica.ffmpegkit;

public class FFprobeKit {
    /** Runs ffprobe with the given arguments (one string, shell-style quoting) and waits for it. */
    public static FFprobeSession execute(String command) {
        FFprobeSession session = new FFprobeSession(command);
        session.execute();
        return session;
    }
}
