// Stand-in for the analytics service's event tracker, which is not rebuilt here: it only logs.
package com.ixlerel.dev532338.app719647;

import android.util.Log;

public final class EventTracker {

    private EventTracker() {
    }

    public static void trackEvent(String category, String action, String label) {
        Log.d("EventTracker", category + " " + action + " " + label);
    }
}
