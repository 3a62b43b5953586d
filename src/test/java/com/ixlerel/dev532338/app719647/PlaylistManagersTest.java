/*
 * Drives every manager service in MANAGERS through the same EXPAND, LOAD and CANCEL requests. For
 * each one it checks the broadcasts sent and the status reported by that manager's static helpers.
 * start creates the service and points one local receiver at its broadcasts. request builds an
 * action intent. handle runs onHandleIntent directly on the test thread, so each request finishes
 * before the next line. call and helpers reach the static methods. received holds broadcasts
 * across one manager's steps; start clears it, and broadcasts idles the main looper before reading
 * it.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** All 20 playlist managers, driven the same way; their static helpers go by several names, so they are found by signature. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Each entry must be an IntentService subclass, because start casts it. Each must also declare
     * exactly one static method for every signature that call looks up, or call's count assertion
     * fails.
     */
    private static final Class<?>[] MANAGERS = {AudioplayerPlaylistManager.class,
            Audioplayer_1588526562_37f15b206c_PlaylistManager.class, Audioplayer_1588980298_cffce05806_PlaylistManager.class,
            Audioplayer_1589033803_c5f029940a_PlaylistManager.class, Audioplayer_1589065912_41633676d2_PlaylistManager.class,
            Audioplayer_1589116798_bd2ad3c738_PlaylistManager.class, Audioplayer_1589155868_3d748b8efe_PlaylistManager.class,
            Audioplayer_1589211291_54c535318e_PlaylistManager.class, Audioplayer_1589238230_6c6cba5584_PlaylistManager.class,
            Audioplayer_1589297124_75b905a671_PlaylistManager.class, Audioplayer_1589321598_adf3814448_PlaylistManager.class,
            Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.class, Audioplayer_1589412901_0e5c5eb158_PlaylistManager.class,
            Audioplayer_1589418628_731bb99cb6_PlaylistManager.class, Audioplayer_1589472919_50dadcf5cf_PlaylistManager.class,
            Audioplayer_1589505250_91e765ece6_PlaylistManager.class, Audioplayer_1589767554_cd8929ff4f_PlaylistManager.class,
            Audioplayer_1589813067_66a5e77ed3_PlaylistManager.class, Audioplayer_1591487898_b463f6f555_PlaylistManager.class,
            Audioplayer_1591533901_ee9684c989_PlaylistManager.class};
    /**
     * Prefix shared by the extra keys of every manager. Action names, by contrast, start with each
     * manager's own static String prefix.
     */
    private static final String EXTRA = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.";
    /**
     * One day in milliseconds, used as a max age that a file written moments before easily meets.
     */
    private static final long DAY = 86400000L;

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();
    /**
     * The one receiver reused by all managers in a test; start re-registers it for each manager's
     * actions.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            received.add(intent);
        }
    };

    @After
    public void unregister() {
        // Removes the receiver that start registered, once the test ends.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Test
    public void expandSavesAndLoadReadsItBackFreshStaleOrMissing() throws Exception {
        for (Class<?> type : MANAGERS) {
            String name = type.getSimpleName();
            IntentService manager = start(type);
            // A template playlist carrying the screen's folder is handed to the manager's static
            // void Playlist method before EXPAND, as in the other tests.
            Playlist.PlaylistExpander template = new Playlist.PlaylistExpander(context);
            template.folder = PlaylistTest.FOLDER;
            call(type, void.class, (Object) template.build(), Playlist.class);
            Intent expand = request(type, "EXPAND", name + ".json", 0);
            // Every manager is given the resource arrays of screen 1589238230.
            // SAVE_AFTER_EXPANDING asks for the result to be written to the file named after the
            // manager.
            expand.putExtra(EXTRA + "FILES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_files);
            expand.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_titles);
            expand.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_descriptions);
            expand.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_types);
            expand.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
            // A PLAY of this playlist waits for it, and plays it once it is expanded.
            AudioService audio = Robolectric.buildService(AudioService.class).create().get();
            Intent play = new Intent(audio.getPlayAction());
            // The PLAY names its playlist by FOLDER, the same value set as the template's folder.
            play.putExtra(AudioService.EXTRA_PLAYLIST_ID, PlaylistTest.FOLDER);
            play.putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(context, 0, new Intent(context, type), 0));
            audio.onStartCommand(play, 0, 1);
            handle(manager, expand);
            // The manager's static Playlist getter now returns the expansion, which must have four
            // tracks.
            Playlist expanded = (Playlist) call(type, Playlist.class);
            assertEquals(name, 4, expanded.size());
            // Idling delivers the expansion on the main looper; AudioService must then hold that
            // very object.
            shadowOf(Looper.getMainLooper()).idle();
            assertSame(name, expanded, audio.getPlaylist());
            assertTrue(name, context.getFileStreamPath(name + ".json").exists());
            // Clearing the stored playlist with null makes the next LOAD fill it from the saved
            // file instead of keeping the expanded one.
            call(type, void.class, null, Playlist.class);

            // A max age of one day accepts the file just written, so the load must end in
            // PLAYLIST_LOADED with a FRESH status.
            handle(manager, request(type, "LOAD", name + ".json", DAY));
            assertTrue(name, expanded.matches(call(type, Playlist.class)));
            assertEquals(name, PlaylistStatus.FRESH, call(type, PlaylistStatus.class, context, ContextWrapper.class));
            // Every static boolean helper that takes a ContextWrapper, whatever its name, must
            // report false once the load has ended.
            for (Method busy : helpers(type, boolean.class, ContextWrapper.class)) {
                assertEquals(name + "." + busy.getName(), false, busy.invoke(null, context));
            }
            // The 5 ms sleep leaves the saved file older than the 1 ms max age of the next LOAD,
            // so that load is reported STALE. none.json was never written, so it is reported
            // NOT_FOUND.
            Thread.sleep(5);
            handle(manager, request(type, "LOAD", name + ".json", 1));
            handle(manager, request(type, "LOAD", "none.json", DAY));
            // The expected order is expand, save, the fresh load, then the stale and missing
            // loads, each written in the form broadcasts produces.
            assertEquals(name, "[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED, NOT_LOADED STALE, NOT_LOADED NOT_FOUND]",
                    String.valueOf(broadcasts(type)));
            // received.get(2) is the PLAYLIST_LOADED broadcast, and it must name the expanded
            // playlist's id.
            assertEquals(name, expanded.id, received.get(2).getStringExtra(EXTRA + "PLAYLIST_ID"));
        }
    }

    @Test
    public void cancelBeforeAQueuedLoadOrExpandCancelsIt() throws Exception {
        for (Class<?> type : MANAGERS) {
            IntentService manager = start(type);
            // CANCEL goes through onStartCommand, while the later requests go straight to
            // onHandleIntent. The expected ERROR broadcasts show that the cancel reaches both the
            // next LOAD and the EXPAND after it.
            manager.onStartCommand(request(type, "CANCEL", null, 0), 0, 1);
            handle(manager, request(type, "LOAD", "list.json", 0));
            assertEquals(type.getSimpleName(), "[ERROR CANCELLED_LOADING]", String.valueOf(broadcasts(type)));
            assertEquals(PlaylistStatus.CANCELLED_LOADING, call(type, PlaylistStatus.class, context, ContextWrapper.class));
            // Drops the LOAD's broadcast so the EXPAND assertion sees only its own.
            received.clear();
            call(type, void.class, (Object) new Playlist.PlaylistExpander("id", "name").build(), Playlist.class);
            handle(manager, request(type, "EXPAND", "list.json", 0));
            assertEquals(type.getSimpleName(), "[ERROR CANCELLED_EXPANDING]", String.valueOf(broadcasts(type)));
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, call(type, PlaylistStatus.class, context, ContextWrapper.class));
        }
    }

    @Test
    public void helpersSeeAnExpandThatDidNotEnd() throws Exception {
        for (Class<?> type : MANAGERS) {
            // A playlist is stored first, so the expand gets as far as the resource lookup.
            call(type, void.class, (Object) new Playlist.PlaylistExpander("id", "name").build(), Playlist.class);
            // fail runs only if the expand returns normally. handle rethrows the cause of the
            // reflective call, so the NotFoundException is caught unwrapped.
            try {
                // Without the arrays' ids the expand stops at the resource lookup, leaving EXPANDING stored.
                handle(start(type), request(type, "EXPAND", null, 0));
                fail(type.getSimpleName());
            } catch (Resources.NotFoundException expected) {
                // The static status getter must still report EXPANDING, and each boolean busy
                // helper must report true.
                assertEquals(PlaylistStatus.EXPANDING, call(type, PlaylistStatus.class, context, ContextWrapper.class));
                for (Method busy : helpers(type, boolean.class, ContextWrapper.class)) {
                    assertEquals(type.getSimpleName() + "." + busy.getName(), true, busy.invoke(null, context));
                }
            }
        }
    }

    /**
     * Builds and creates the service through Robolectric and clears earlier broadcasts. It then
     * registers the receiver for five actions, each made of the manager's prefix, "broadcast." and
     * a name. Unregistering first leaves the receiver with only this manager's filter while a test
     * loops over several managers.
     */
    private IntentService start(Class<?> type) {
        @SuppressWarnings("unchecked")
        IntentService manager = Robolectric.buildService((Class<? extends IntentService>) type).create().get();
        received.clear();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[]{"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
            filter.addAction(call(type, String.class) + "broadcast." + broadcast);
        }
        // CATEGORY_DEFAULT is added so that broadcasts carrying that category still match the
        // filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        return manager;
    }

    private static Intent request(Class<?> type, String action, String filename, long maxAge) {
        // The action is the manager's prefix, "action." and the name. The filename extra is put
        // even when it is null, and maxAge is in milliseconds.
        Intent intent = new Intent(call(type, String.class) + "action." + action);
        intent.putExtra(EXTRA + "FILENAME", filename);
        intent.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
        return intent;
    }

    private static void handle(IntentService manager, Intent intent) throws Exception {
        // onHandleIntent is found on the concrete class and made accessible, so the request runs
        // at once on the test thread instead of being queued.
        Method method = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
        method.setAccessible(true);
        try {
            method.invoke(manager, intent);
        } catch (InvocationTargetException e) {
            // The cause is rethrown so tests can catch the manager's own exception type.
            throw (Exception) e.getCause();
        }
    }

    /** The broadcasts so far, each as its name (without "PLAYLIST_" for NOT_LOADED) and any status. */
    private List<String> broadcasts(Class<?> type) {
        // Idling the main looper first delivers any local broadcasts still pending.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            String status = intent.getStringExtra(EXTRA + "STATUS");
            // Strips the prefix and "broadcast.", so PLAYLIST_NOT_LOADED with status STALE becomes
            // "NOT_LOADED STALE".
            String action = intent.getAction().substring((call(type, String.class) + "broadcast.").length());
            names.add(action.replace("PLAYLIST_NOT", "NOT") + (status != null ? " " + status : ""));
        }
        return names;
    }

    /** Calls the manager's one static method of this signature (arguments follow as value, type pairs). */
    private static Object call(Class<?> type, Class<?> returns, Object... args) {
        // args come in value, type pairs: (context, ContextWrapper.class) gives one parameter of
        // type ContextWrapper with value context.
        Class<?>[] params = new Class<?>[args.length / 2];
        Object[] values = new Object[args.length / 2];
        for (int i = 0; i < params.length; i++) {
            values[i] = args[2 * i];
            params[i] = (Class<?>) args[2 * i + 1];
        }
        List<Method> found = helpers(type, returns, params);
        // Exactly one match is required. A manager with no helper of this signature, or with two,
        // fails here, and the message names the manager and the return type.
        assertEquals(type.getSimpleName() + " " + returns, 1, found.size());
        try {
            // Invoking with a null target works because helpers keeps only static methods.
            return found.get(0).invoke(null, values);
        } catch (ReflectiveOperationException e) {
            // Reflective failures become AssertionErrors, so callers of call need not handle
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * Collects the declared methods that are static and not synthetic and whose return and
     * parameter types match exactly. Primitive types such as void.class and boolean.class compare
     * by identity. Inherited methods are not searched. setAccessible lets private helpers be
     * invoked.
     */
    private static List<Method> helpers(Class<?> type, Class<?> returns, Class<?>... params) {
        List<Method> found = new ArrayList<>();
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && !method.isSynthetic() && method.getReturnType() == returns
                    && Arrays.equals(method.getParameterTypes(), params)) {
                method.setAccessible(true);
                found.add(method);
            }
        }
        return found;
    }
}
