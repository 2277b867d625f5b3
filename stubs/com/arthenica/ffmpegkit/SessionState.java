// Stand-in for ffmpeg-kit's SessionState: the life-cycle states of a session.
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
