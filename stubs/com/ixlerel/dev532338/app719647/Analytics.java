// Stand-in for the analytics service, which is not rebuilt here: it only logs the events.
package com.ixlerel.dev532338.app719647;

import android.util.Log;

public final class Analytics {

    private Analytics() {
    }

    public static void trackEvent(String category, String action, String label) {
        Log.d("Analytics", category + " " + action + " " + label);
    }
}
