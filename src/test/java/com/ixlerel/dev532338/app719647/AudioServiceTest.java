/*
 * Drives AudioService as a bound client would: it takes the service from its binder and sends
 * commands as start intents. The playlist holds four tracks at URIs on this machine, and
 * ShadowMediaPlayer gives every source a one-second length, so advancing the main looper's clock
 * plays tracks to their end. State, track and error broadcasts collect in received through
 * PlaylistTest.listen, and states() reads them and clears the list. The tests cover what repeat
 * mode does at a track's end, a play request for a playlist that must be loaded first, and a track
 * that cannot be opened.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Package prefix for actions, broadcasts and extras.
     */
    private static final String APP = "com.ixlerel.dev532338.app719647.";

    private final Context context = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> controller;
    private AudioService service;
    /**
     * Filled by the listener in arrival order; states() empties it.
     */
    private List<Intent> received;

    @Before
    public void bind() {
        // The host's part: every track lasts one second.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Listening begins before the service is created, so its first broadcasts are caught.
        received = PlaylistTest.listen(APP + "broadcast.STATE_CHANGED", APP + "broadcast.TRACK_CHANGED", APP + "broadcast.ERROR");
        controller = Robolectric.buildService(AudioService.class).create();
        Intent start = new Intent(APP + "audio.action.START", null, context, AudioService.class);
        // The START intent goes to onBind, and the service under test is taken from the binder's
        // reference.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).serviceReference.get();
        // Replaces whatever playlist the service starts with by the four remote tracks.
        service.setPlaylist(remotePlaylist("remote"));
    }

    /**
     * Tracks at this machine's address: Robolectric's host cannot close the descriptor of an
     * asset track (AssetFileDescriptor) on Java 17 without --add-opens java.base/java.io.
     */
    private static Playlist remotePlaylist(String id) {
        String[] titles = {"Track one", "Track two", "Track three", "Track four"};
        String[] uris = new String[titles.length];
        for (int i = 0; i < uris.length; i++) {
            uris[i] = "http://127.0.0.1:9/" + titles[i].replace(' ', '_') + ".wav";
        }
        // The id is passed as both of the expander's constructor arguments; the null arguments
        // leave the expander's other inputs unset.
        return new Playlist.PlaylistExpander(id, id).expand(uris, titles, null, null).getPlaylist();
    }

    private void send(String action, int trackIndex) {
        // Explicit intent to AudioService; a negative trackIndex sends no index extra.
        Intent intent = new Intent(action, null, context, AudioService.class);
        if (trackIndex >= 0) {
            intent.putExtra(APP + "extra.TRACK_INDEX", trackIndex);
        }
        // Start id is always 1; idling afterwards delivers the broadcasts that followed.
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The STATE names broadcast since the last call, and the ERROR message if any. */
    private List<String> states() {
        // STATE wins when both extras are present. Intents with neither, such as TRACK_CHANGED,
        // add nothing.
        List<String> states = new ArrayList<>();
        for (Intent intent : received) {
            if (intent.hasExtra(APP + "extra.STATE")) {
                states.add(intent.getStringExtra(APP + "extra.STATE"));
            } else if (intent.hasExtra(APP + "extra.ERROR_MESSAGE")) {
                states.add(intent.getStringExtra(APP + "extra.ERROR_MESSAGE"));
            }
        }
        received.clear();
        return states;
    }

    @Test
    public void endOfTrackMovesOnAsRepeatSays() {
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("[Preparing, Playing, Preparing, Playing]", states().toString());
        assertEquals(3, service.getPlaylist().getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0, service.getPlaylist().getCurrentIndex());
        service.setRepeatMode(Playlist.RepeatMode.OFF);
        service.getPlaylist().setCurrentIndex(3);
        // Throws away the broadcasts from the earlier steps, so the final check sees only the last
        // end of track.
        states();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("[Stopped]", states().toString());
    }

    @Test
    public void playOfAnotherPlaylistWaitsForItsManagerToLoadIt() {
        Intent load = Audioplayer_1589238230_6c6cba5584_PlaylistManager.createLoadIntent(context, "list.json");
        Intent play = new Intent(service.getPlayAction(), null, context, AudioService.class);
        play.putExtra(APP + "extra.TRACK_INDEX", 1);
        play.putExtra(APP + "extra.PLAYLIST_ID", "other");
        play.putExtra(APP + "extra.TITLE", "Track two");
        // Request code 1 and no flags; the service fires this to start the load intent.
        play.putExtra(APP + "extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(context, 1, load, 0));
        controller.withIntent(play).startCommand(0, 1);
        assertEquals(load.getAction(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        assertEquals("Track two", service.getNowPlayingText());
        // A playlist with another id arrives first; the assertSame below shows it was not kept.
        AudioService.playlistLoaded(remotePlaylist("elsewhere"));
        Playlist other = remotePlaylist("other");
        AudioService.playlistLoaded(other);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(other, service.getPlaylist());
        assertEquals(1, other.getCurrentIndex());
        assertTrue(service.isPlaying());

        // Without a track index, the loaded playlist plays from its current track.
        play.removeExtra(APP + "extra.TRACK_INDEX");
        // Reuses the same intent, now without an index and naming "third", sent as start id 2.
        play.putExtra(APP + "extra.PLAYLIST_ID", "third");
        controller.withIntent(play).startCommand(0, 2);
        Playlist third = remotePlaylist("third");
        AudioService.playlistLoaded(third);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(third, service.getPlaylist());
        assertTrue(service.isPlaying());
    }

    @Test
    public void missingAssetReportsError() {
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
        expander.folder = PlaylistTest.FOLDER;
        service.setPlaylist(expander.expand(new String[]{"gone.wav"}, new String[]{"Gone"}, null, null).getPlaylist());
        send(service.getPlayAction(), 0);
        assertEquals("[Stopped, Unable to play Gone]", states().toString());
    }
}
