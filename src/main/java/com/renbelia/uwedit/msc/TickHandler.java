/*
 * Self-rescheduling timer. start records the start time and posts the first tick, each handled
 * tick calls the listener and posts the next, and stop clears pending ticks. The running flag
 * makes a tick that arrives after stop do nothing. setListener must be called before start,
 * because handleMessage calls the listener without a null check.
 */
package com.renbelia.uwedit.msc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Main-looper timer: while started, calls the listener every 50 ms with the milliseconds elapsed
 * since start(). Ticks are posted as messages with what = 0.
 */
public class TickHandler extends Handler {
    private static final int MSG_TICK = 0;
    private static final long INTERVAL_MS = 50;

    public interface TickListener {
        void onTick(long elapsedMs);
    }

    private TickListener listener;
    private long startTime;
    private boolean running;

    public TickHandler() {
        super(Looper.getMainLooper());
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
        running = true;
        // Clearing pending ticks first keeps a second start from running two tick chains at once.
        removeMessages(MSG_TICK);
        sendEmptyMessageDelayed(MSG_TICK, INTERVAL_MS);
    }

    public void stop() {
        running = false;
        removeMessages(MSG_TICK);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_TICK || !running)
            return;
        listener.onTick(SystemClock.elapsedRealtime() - startTime);
        // The next tick is posted after the listener returns, so ticks come 50 ms plus listener
        // time apart; the elapsed value stays exact because it is measured from startTime.
        sendEmptyMessageDelayed(MSG_TICK, INTERVAL_MS);
    }
}
