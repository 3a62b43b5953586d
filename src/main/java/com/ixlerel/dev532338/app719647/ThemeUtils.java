package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen and theme facts the views read.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** A screen whose smallest width is 600dp or more. */
    public static boolean isTablet(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }

    /** The width in pixels that a grid of items should take, from R.dimen.preferred_grid_width. */
    public static int getPreferredGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.preferred_grid_width);
    }
}
