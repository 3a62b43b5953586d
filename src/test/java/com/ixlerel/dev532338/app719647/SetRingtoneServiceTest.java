/*
 * Runs SetRingtoneService's work for one playlist track and checks the result: the RINGTONE_SET
 * broadcast, the notification default pointing at the broadcast URI, and that URI holding the same
 * bytes as the track's asset.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * The trailing dot makes this a prefix: the action and extra names are built by appending to
     * it.
     */
    private static final String SERVICE = "com.ixlerel.dev532338.app719647.SetRingtoneService.";

    @Test
    public void makesATrackTheDefaultNotificationSound() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = PlaylistTest.listen(SERVICE + "RINGTONE_SET", SERVICE + "ERROR");
        Playlist playlist = PlaylistTest.screenPlaylist(context);
        Intent intent = new Intent(context, SetRingtoneService.class);
        // The item at index 2 must be the folder's track_three.wav, since the copied sound is
        // compared with that asset below.
        intent.putExtra(SERVICE + "AUDIO_ITEM", playlist.getItem(2));
        intent.putExtra(SERVICE + "AUDIO_FOLDER", playlist.folder);
        intent.putExtra(SERVICE + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // Calling onHandleIntent directly runs the work synchronously on the test thread; idling
        // the main looper afterwards delivers the broadcasts to the listener.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SERVICE + "RINGTONE_SET", received.get(0).getAction());
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        assertEquals(received.get(0).getStringExtra(SERVICE + "RINGTONE_URI"), sound.toString());
        assertArrayEquals(read(context.getAssets().open(playlist.folder + "/track_three.wav")),
                read(context.getContentResolver().openInputStream(sound)));
    }

    /**
     * The try block closes the stream even when reading fails.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
