// Stand-in for ffmpeg-kit's AbstractSession: state, return code and output shared by ffmpeg and ffprobe sessions.
package com.arthenica.ffmpegkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public abstract class AbstractSession {
    private final List<String> arguments;
    private final StringBuffer output = new StringBuffer();
    private volatile SessionState state = SessionState.CREATED;
    private volatile ReturnCode returnCode;
    private volatile String failStackTrace;
    private volatile long startTime;
    private volatile long endTime;
    private Process process;
    private boolean cancelled;

    AbstractSession(String command) {
        arguments = FFmpegKitConfig.parseArguments(command);
    }

    /**
     * Runs the program with the session's arguments until it exits. Every character it prints goes
     * to the output; every non-empty line (split on '\r' and '\n') goes to onLine.
     */
    void run(String program, boolean mergeStdout, Consumer<String> onLine) {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(arguments);
        ProcessBuilder builder = new ProcessBuilder(command);
        if (mergeStdout) {
            builder.redirectErrorStream(true);
        } else {
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        }
        startTime = System.currentTimeMillis();
        state = SessionState.RUNNING;
        try {
            Process p;
            synchronized (this) {
                p = builder.start();
                process = p;
                if (cancelled) {
                    p.destroy();
                }
            }
            p.getOutputStream().close();
            Reader in = new BufferedReader(new InputStreamReader(
                    mergeStdout ? p.getInputStream() : p.getErrorStream(), StandardCharsets.UTF_8));
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1) {
                output.append((char) c);
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        onLine.accept(line.toString());
                    }
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                onLine.accept(line.toString());
            }
            int code = p.waitFor();
            returnCode = new ReturnCode(isCancelled() ? ReturnCode.CANCEL : code);
            state = SessionState.COMPLETED;
        } catch (IOException | InterruptedException e) {
            if (isCancelled()) {
                // Destroying the process closes its streams. ffmpeg-kit reports a cancelled
                // session as completed with return code 255.
                returnCode = new ReturnCode(ReturnCode.CANCEL);
                state = SessionState.COMPLETED;
            } else {
                StringWriter trace = new StringWriter();
                e.printStackTrace(new PrintWriter(trace));
                failStackTrace = trace.toString();
                state = SessionState.FAILED;
            }
        }
        endTime = System.currentTimeMillis();
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    /** Stops the session's process, if it has not ended yet. */
    synchronized void cancel() {
        if (state == SessionState.COMPLETED || state == SessionState.FAILED) {
            return;
        }
        cancelled = true;
        if (process != null) {
            process.destroy();
        }
    }

    public SessionState getState() {
        return state;
    }

    public ReturnCode getReturnCode() {
        return returnCode;
    }

    /** Run time in milliseconds, 0 until the session has ended. */
    public long getDuration() {
        return endTime == 0 ? 0 : endTime - startTime;
    }

    public String getFailStackTrace() {
        return failStackTrace;
    }

    public String getOutput() {
        return output.toString();
    }
}
