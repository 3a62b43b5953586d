package com.ixlerel.dev532338.app719647;

/**
 * Work that another thread may ask to stop. The work reads isCancelled at its own steps.
 */
public interface CancelableTask {

    void cancel();

    boolean isCancelled();
}
