package com.ixlerel.dev532338.app719647;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;

/**
 * The base of every screen. A screen sets its layout in setContentView(); when the toolbar is
 * enabled, that layout holds a Toolbar with the id R.id.toolbar, which becomes the action bar. The
 * base reports the screen to analytics, loads ads a moment after the screen is up
 * (onDelayedAdLoad), tells the screen the toolbar's colours (onToolbarSwatchReady) and leads the
 * up arrow to the screen's parent, the first activity of getParentClassNamesArray() that the app
 * declares.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    static final long AD_LOAD_DELAY_MILLIS = 1000L;

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };
    private Toolbar toolbar;

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    /** Whether the screen has a toolbar (R.id.toolbar in its layout) as its action bar. */
    protected boolean isToolbarEnabled() {
        return true;
    }

    /** A detail screen's up arrow goes back to the screen that opened it. */
    protected boolean isDetailActivity() {
        return false;
    }

    /** Whether the screen colours the status bar itself; else the base gives it colorPrimaryDark. */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /** Whether the up arrow can lead to a parent screen. */
    protected boolean isParentReachable() {
        return false;
    }

    /** Class names of the screen's possible parents, in order of preference. */
    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    /**
     * Called once the toolbar is set up, with its background colour (-1 when it has no plain
     * colour) and -1 for its text colour, which means the toolbar theme's (R.attr.toolbar_theme).
     */
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor) {
    }

    /** Called a moment after the screen is created, to load its ads. */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isToolbarEnabled()) {
            // The toolbar in the layout replaces the theme's action bar.
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView();
        if (isToolbarEnabled()) {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isDetailActivity() || isParentReachable());
        }
        if (!getHandleCustomWindowColor() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ThemeUtils.getAttrColor(this, R.attr.colorPrimaryDark));
        }
        Analytics.trackEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (toolbar != null) {
            Drawable background = toolbar.getBackground();
            onToolbarSwatchReady(background instanceof ColorDrawable
                    ? ((ColorDrawable) background).getColor() : -1, -1);
        }
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MILLIS);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    public void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
        }
    }

    /**
     * Finishes the options menu that a screen has inflated; returns display, whether the menu is
     * to be shown.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean display) {
        super.onCreateOptionsMenu(menu);
        return display;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (isDetailActivity()) {
                finish();
                return true;
            }
            Class<?> parent = isParentReachable() ? ParentChecker.findParent(this) : null;
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells whether a screen's parent can be reached by the up arrow, and remembers the answer: a
     * screen keeps one checker for all its instances.
     */
    public static class ParentChecker {

        private Boolean reachable;

        /**
         * navigationStyle is the app's way to move between screens; in "material" style the
         * toolbar's up arrow leads to the parent, which must be an activity the app declares.
         */
        public boolean isReachable(AndromoActivity activity, String navigationStyle) {
            if (reachable == null) {
                reachable = "material".equals(navigationStyle) && findParent(activity) != null;
            }
            return reachable;
        }

        /** The first of the activity's parent classes that the app declares, other than itself. */
        static Class<?> findParent(AndromoActivity activity) {
            for (String name : activity.getParentClassNamesArray()) {
                if (name.equals(activity.getClass().getName())) {
                    continue;
                }
                try {
                    Class<?> parent = Class.forName(name);
                    if (Activity.class.isAssignableFrom(parent)) {
                        activity.getPackageManager().getActivityInfo(new ComponentName(activity, parent), 0);
                        return parent;
                    }
                } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                    // not in this build: try the next
                }
            }
            return null;
        }
    }
}
