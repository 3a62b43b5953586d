package com.ixlerel.dev532338.app719647;

import android.content.Context;

/**
 * The app's own colour and the label that goes with it.
 */
public final class AppColors {

    private AppColors() {
    }

    /** The theme's accent colour (colorAccent). */
    public static int getAccentColor(Context context) {
        return ThemeUtils.getAttrColor(context, R.attr.colorAccent);
    }

    /**
     * The name the app goes by in shared text. This app has one label for every accent colour, so
     * the colour does not change it.
     */
    public static String getLabel(Context context, int accentColor) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
