/*
 * Wraps one Handler: each debounce call clears everything that handler had queued and posts the
 * new runnable, so only the latest one can run.
 */
package com.amazon.tv.settingslib.util;

import android.os.Handler;

/**
 * Runs only the last of a burst of runnables, once no other has come for its delay. Runs on the
 * thread that created it.
 */
public class Debouncer {

    /**
     * new Handler() binds to the Looper of the thread that creates it, which must have one.
     */
    private final Handler mHandler = new Handler();

    public void debounce(Runnable runnable, long delayMs) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(runnable, delayMs);
    }

    /**
     * Drops the pending runnable.
     */
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
