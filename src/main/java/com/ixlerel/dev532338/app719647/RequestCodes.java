package com.ixlerel.dev532338.app719647;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Request codes for PendingIntents, one new code per call, so that two PendingIntents whose
 * intents differ only in their extras stay apart.
 */
public final class RequestCodes {

    /** The first code handed out: above the small codes the screens use for their own requests. */
    static final int FIRST = 1000;

    private static final AtomicInteger NEXT = new AtomicInteger(FIRST);

    private RequestCodes() {
    }

    public static int next() {
        return NEXT.getAndIncrement();
    }
}
