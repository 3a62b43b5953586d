/*
 * Sets up the environment first: every media source reports a fixed duration, and a ServiceHost
 * exists before any activity binds. launch builds an activity and then runs the services it
 * started before printing, so the printed screen reflects their results. An optional tap is
 * resolved by text in the launched screen. The outcome is then printed as a redrawn screen, a
 * newly launched activity, or the raw implicit intent.
 */
package com.ixlerel.dev532338.app719647;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start under Robolectric (see README): launches the MAIN/LAUNCHER activity, prints the
 * texts its screen shows, and with -Dtap=TEXT taps the view showing TEXT and prints what follows.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class Start {
    private ServiceHost host;

    @Test
    public void start() throws Exception {
        // The host's part: Robolectric's MediaPlayer decodes nothing, so it is told each source's duration.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // Each source reports 5000 ms duration and no preparation delay, whatever it
                // points at.
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
        // Built before the launch so binds to AudioService find its binder already registered.
        host = new ServiceHost();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first launcher activity in this package; with none, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Activity activity = launch(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);
        String tap = System.getProperty("tap");
        // An empty property counts as no tap.
        if (tap != null && !tap.isEmpty()) {
            View view = find(activity.getWindow().getDecorView(), tap);
            if (view == null) {
                System.out.println("Nothing shows \"" + tap + "\"");
                return;
            }
            System.out.println("> tap \"" + tap + "\"");
            // Idling after the click runs what the handler posted before the started activity is
            // checked.
            view.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // With no new activity, the same screen is printed again; an explicit intent is
            // launched and printed; an implicit one is only described.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                print(activity);
            } else if (next.getComponent() != null) {
                launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            } else {
                System.out.println("Started intent: " + next.getAction() + " " + next.getDataString());
            }
        }
    }

    private Activity launch(Class<? extends Activity> type, Intent intent) throws Exception {
        // setup runs the activity through create, start, resume and visible; host.run then drains
        // the started services, with the looper idled between them.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        host.run();
        print(activity);
        return activity;
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /**
     * An invisible or gone view hides its whole subtree; output follows tree order, parent before
     * children.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too; visibility
        // is not checked, so a hidden view can be found.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first, the first match in tree order wins.
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
