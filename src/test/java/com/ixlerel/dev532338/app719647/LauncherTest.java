/*
 * Checks the launcher's MainActivity under Robolectric. The last list row, "Google Play", must
 * start a view intent for this package's store page: the market address when the package manager
 * can resolve it, otherwise the web address. The other tests check three things.
 * ColumnGridLayoutManager must take its span count from the width it is laid out in. A list
 * removed from its parent must drop its adapter. Glide must be set to prefer ARGB_8888 decoding.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Shared path-and-query tail of both store addresses; only the scheme and host in front of it
     * differ.
     */
    private static final String SUBLINK = "details?id=com.ixlerel.dev532338.app719647";

    private Intent tapGooglePlay() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Idling the main looper lets the list create its rows before the last child is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        // The Google Play entry is expected to be the last row; the assert on its text fails if
        // the order changes.
        View row = list.getChildAt(list.getChildCount() - 1);
        assertEquals("Google Play", ((TextView) row).getText().toString());
        row.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void googlePlayEntryOpensTheMarketForTheSublink() {
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "com.market";
        market.activityInfo.name = "Store";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + SUBLINK)), market);
        assertEquals("market://" + SUBLINK, tapGooglePlay().getDataString());
    }

    @Test
    public void googlePlayFallsBackToTheWebWhenNoMarketAnswers() {
        assertEquals("http://play.google.com/store/apps/" + SUBLINK, tapGooglePlay().getDataString());
    }

    @Test
    @Config(qualifiers = "sw800dp-w1200dp")
    public void gridPicksTheSpanCountClosestToThePreferredColumnWidthOnATablet() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = new RecyclerView(activity);
        ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
        list.setLayoutManager(manager);
        // The list is laid out at 1200 by 800 px before it becomes the content view, so the
        // manager has a width to divide.
        list.layout(0, 0, 1200, 800);
        activity.setContentView(list);
        // preferred grid width 600dp at density 1: desired column 300px; 1200/4 is closest.
        assertEquals(4, manager.getSpanCount());
    }

    @Test
    public void detachingRecyclerViewLetsGoOfItsAdapter() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        ((FrameLayout) list.getParent()).removeView(list);
        // Removing the list from its FrameLayout parent detaches it; afterwards its adapter must
        // be null.
        assertNull(list.getAdapter());
    }

    @Test
    public void glideTakesItsDecodeFormatFromGlideConfiguration() throws Exception {
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        // decodeFormat is read by reflection with setAccessible, and then compared with the
        // expected format.
        Field field = Glide.class.getDeclaredField("decodeFormat");
        field.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, field.get(glide));
    }
}
