// Stand-in for ffmpeg-kit's FFmpegKit: runs Debian's ffmpeg with ProcessBuilder on a background thread.
package com.arthenica.ffmpegkit;

import java.util.ArrayList;
import java.util.List;

public class FFmpegKit {
    private static final List<FFmpegSession> SESSIONS = new ArrayList<>();

    /** Starts ffmpeg with the given arguments (one string, shell-style quoting); callbacks may be null. */
    public static FFmpegSession executeAsync(String command, FFmpegSessionCompleteCallback completeCallback,
                                             LogCallback logCallback, StatisticsCallback statisticsCallback) {
        FFmpegSession session = new FFmpegSession(command, completeCallback, logCallback, statisticsCallback);
        synchronized (SESSIONS) {
            SESSIONS.add(session);
        }
        new Thread(session::execute, "ffmpeg-session").start();
        return session;
    }

    /** All sessions started so far. */
    public static List<FFmpegSession> listSessions() {
        synchronized (SESSIONS) {
            return new ArrayList<>(SESSIONS);
        }
    }

    /** Stops every running session's process. */
    public static void cancel() {
        for (FFmpegSession session : listSessions()) {
            session.cancel();
        }
    }
}
