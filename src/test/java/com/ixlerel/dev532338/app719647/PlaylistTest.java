/*
 * Exercises Playlist and its PlaylistExpander directly, across four areas. It builds a playlist
 * from screen 1589238230's resource arrays and steps with next and previous under each repeat mode
 * and shuffle. It expands an M3U list served by a local HttpServer. It has that screen's
 * PlaylistManager report an unreadable file and a missing one. screenPlaylist, FOLDER and listen
 * are package-level and are shared with PlaylistManagersTest.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    static final String SCREEN = "Audioplayer_1589238230_6c6cba5584";
    /**
     * Folder given to the expander; PlaylistManagersTest also uses it as the id a PLAY names.
     */
    static final String FOLDER = SCREEN + "/playlist_7";
    /**
     * Action prefix of that screen's manager; its broadcasts are this prefix, "broadcast." and a
     * name.
     */
    private static final String MANAGER = "com.ixlerel.dev532338.app719647." + SCREEN + ".PlaylistManager.";
    private static final String EXTRA = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.";

    private final Context context = RuntimeEnvironment.getApplication();

    /** The screen's playlist as its manager's EXPAND builds it. */
    static Playlist screenPlaylist(Context context) {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.folder = FOLDER;
        expander.ownerClassName = SCREEN;
        // Reads all four arrays itself and passes the strings to expand, whereas addTracks in
        // builtFromTheScreensArrays takes the resource ids.
        return expander.expand(context.getResources().getStringArray(R.array.Audioplayer_1589238230_6c6cba5584_track_files),
                context.getResources().getStringArray(R.array.Audioplayer_1589238230_6c6cba5584_track_titles),
                context.getResources().getStringArray(R.array.Audioplayer_1589238230_6c6cba5584_track_descriptions),
                context.getResources().getStringArray(R.array.Audioplayer_1589238230_6c6cba5584_track_types)).getPlaylist();
    }

    @Test
    public void builtFromTheScreensArrays() {
        // isExpandable is given the types and files array ids, and it must accept this screen's
        // arrays.
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1589238230_6c6cba5584_track_types,
                R.array.Audioplayer_1589238230_6c6cba5584_track_files));
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.folder = FOLDER;
        expander.ownerClassName = SCREEN;
        Playlist playlist = expander.addTracks(context, R.array.Audioplayer_1589238230_6c6cba5584_track_files,
                R.array.Audioplayer_1589238230_6c6cba5584_track_titles, R.array.Audioplayer_1589238230_6c6cba5584_track_descriptions,
                R.array.Audioplayer_1589238230_6c6cba5584_track_types).build();
        // The list of tracks is left out: only expanding reads it.
        assertEquals(2, playlist.size());
        // Index 1 is the second entry kept, and it must be an asset with its title from the titles
        // array.
        assertEquals("track_two.wav", playlist.getItemUri(1));
        assertEquals("Track two", playlist.getItem(1).title);
        assertTrue(playlist.getItem(1).isAsset());
        assertEquals(FOLDER, playlist.folder);
        // The two-item build and the full expansion must still count as the same playlist.
        assertTrue(playlist.isSamePlaylist(screenPlaylist(context)));
    }

    @Test
    public void shuffleAndRepeatChangeNextAndPrevious() {
        String[] files = new String[20];
        String[] types = new String[20];
        for (int i = 0; i < files.length; i++) {
            files[i] = "track" + i + ".wav";
        }
        // The file names also serve as titles and descriptions, and types is left full of nulls.
        Playlist playlist = new Playlist.PlaylistExpander("id", "name").expand(files, files, files, types).getPlaylist();
        // Trace over 20 tracks: MANUAL from the start gives 0, AUTOMATIC then 1, previous gives 0,
        // and previous at the front gives -1.
        assertEquals(0, playlist.next(Playlist.AdvanceMode.MANUAL));
        assertEquals(1, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(0, playlist.previous());
        assertEquals(-1, playlist.previous());
        playlist.setCurrentIndex(19);
        // At index 19 with repeat off, AUTOMATIC gives -1. ALL_TRACKS wraps it to 0, and previous
        // from 0 wraps back to 19.
        assertEquals(-1, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        assertEquals(0, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(19, playlist.previous());
        playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK keeps an AUTOMATIC advance on 19, while a MANUAL next at the end still gives
        // -1.
        assertEquals(19, playlist.next(Playlist.AdvanceMode.AUTOMATIC));
        assertEquals(-1, playlist.next(Playlist.AdvanceMode.MANUAL));

        playlist.repeatMode = Playlist.RepeatMode.OFF;
        playlist.order = Playlist.PlaylistOrder.SHUFFLE;
        // Starting from index 5 and shuffling, MANUAL steps until -1 must give the other 19
        // indices once each, in an order that is not ascending.
        playlist.setCurrentIndex(5);
        playlist.shuffle();
        List<Integer> played = new ArrayList<>();
        for (int index; (index = playlist.next(Playlist.AdvanceMode.MANUAL)) != -1; ) {
            played.add(index);
        }
        Set<Integer> all = new HashSet<>(played);
        all.add(5);
        assertEquals(19, played.size());
        assertEquals(20, all.size());
        List<Integer> ascending = new ArrayList<>(played);
        Collections.sort(ascending);
        assertNotEquals(ascending, played);
        // From the 19th index played, previous must return the 18th, played.get(17).
        assertEquals((int) played.get(17), playlist.previous());
    }

    @Test
    public void expandsAListServedOnThisMachine() throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lists/", exchange -> {
            // The list has one relative entry with an EXTINF title and one absolute address. The
            // relative entry must resolve against the list's own address.
            byte[] body = "#EXTM3U\n#EXTINF:1,Remote one\none.wav\nhttp://127.0.0.1:1/two.wav\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String list = "http://127.0.0.1:" + server.getAddress().getPort() + "/lists/list.m3u";
            Playlist playlist = new Playlist.PlaylistExpander("id", "name").expand(new String[]{list},
                    new String[]{"Remote"}, new String[]{"From a server"}, new String[]{"PLAYLIST"}).getPlaylist();
            assertEquals(2, playlist.size());
            assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/lists/one.wav", playlist.getItemUri(0));
            assertEquals("Remote one", playlist.getItem(0).title);
            // The entry without EXTINF must take its title from its file name, "two.wav".
            assertEquals("two.wav", playlist.getItem(1).title);
            assertTrue(playlist.getItem(1).isRemote());
            // A list that cannot be read makes the expansion fail.
            assertNull(new Playlist.PlaylistExpander("id", "name").expand(new String[]{list.replace("/lists/", "/none/")},
                    null, null, new String[]{"PLAYLIST"}).getPlaylist());
        } finally {
            // Stopping in finally with delay 0 shuts the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void unreadablePlaylistFileIsNotLoaded() throws Exception {
        // Listening starts before the requests, so both NOT_LOADED broadcasts are kept.
        List<Intent> received = listen(MANAGER + "broadcast.PLAYLIST_NOT_LOADED");
        OutputStream out = new FileOutputStream(context.getFileStreamPath("bad.json"));
        // The file ends inside the tracks array, so it cannot be parsed and must yield
        // ERROR_LOADING. none.json was never written and must yield NOT_FOUND.
        out.write("{\"timestamp\": 1, \"tracks\": [".getBytes("UTF-8"));
        out.close();
        Audioplayer_1589238230_6c6cba5584_PlaylistManager manager = Robolectric.buildService(Audioplayer_1589238230_6c6cba5584_PlaylistManager.class).create().get();
        manager.onHandleIntent(Audioplayer_1589238230_6c6cba5584_PlaylistManager.createLoadIntent(context, "bad.json"));
        manager.onHandleIntent(Audioplayer_1589238230_6c6cba5584_PlaylistManager.createLoadIntent(context, "none.json"));
        // Broadcasts reach the list only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ERROR_LOADING", received.get(0).getStringExtra(EXTRA + "STATUS"));
        assertEquals("NOT_FOUND", received.get(1).getStringExtra(EXTRA + "STATUS"));
        // After both failed loads the manager must no longer report itself busy loading.
        assertFalse(Audioplayer_1589238230_6c6cba5584_PlaylistManager.isBusyLoading(manager));
    }

    static List<Intent> listen(String... actions) {
        // Registers a new receiver on each call and returns the list it fills. The list grows only
        // as the main looper delivers, so callers idle it before reading.
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}
