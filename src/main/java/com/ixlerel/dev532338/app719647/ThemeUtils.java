package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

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

    /** The resource id that a theme attribute names (e.g. a style), or 0 when it names none. */
    public static int getAttrResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** A context whose theme has the style themeResId laid over the context's theme. */
    public static Context wrapTheme(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The colour a theme attribute resolves to, or 0 when the theme does not set it. */
    public static int getAttrColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, 0);
        } finally {
            a.recycle();
        }
    }

    /** The theme's primary text colour (android:textColorPrimary). */
    public static int getTextColor(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            return a.getColor(0, Color.BLACK);
        } finally {
            a.recycle();
        }
    }

    /**
     * primaryColor toned down for things that are off or less important: its alpha scaled by that
     * of the theme's secondary text colour (android:textColorSecondary; one half when unset).
     */
    public static int getSecondaryColor(Context context, int primaryColor) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        int secondary;
        try {
            secondary = a.getColor(0, 0x80000000);
        } finally {
            a.recycle();
        }
        return (primaryColor & 0x00FFFFFF) | (Color.alpha(primaryColor) * Color.alpha(secondary) / 255 << 24);
    }
}
