package com.ixlerel.dev532338.app719647;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a blink step on the main thread at a fixed interval from start() until stop(), e.g. to
 * flash the elapsed time while playback is paused.
 */
public class BlinkHelper {

    static final long INTERVAL_MILLIS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable step;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            step.run();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public BlinkHelper(Runnable step) {
        this.step = step;
    }

    /** Starts blinking; a helper that is already blinking starts over. */
    public void start() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
