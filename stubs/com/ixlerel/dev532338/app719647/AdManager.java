// Stand-in for the ad service (content ads shown in a screen's ad layout), which is not rebuilt
// here: it loads nothing and only logs.
package com.ixlerel.dev532338.app719647;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public final class AdManager {

    private AdManager() {
    }

    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
        Log.d("AdManager", "loadContentAd " + activity.getClass().getSimpleName());
    }

    public static void onActivityRestart() {
        Log.d("AdManager", "onActivityRestart");
    }
}
