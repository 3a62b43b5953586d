package com.ixlerel.dev532338.app719647;

/**
 * A CancelableTask that is only a flag, set on one thread and read on another.
 */
public class CancellationFlag implements CancelableTask {

    private volatile boolean cancelled;

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
