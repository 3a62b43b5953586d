package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The screen's jobs as the launcher opens it, with the services it starts run by the host. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1591487898_b463f6f555Test {
    private static final String APP = "com.ixlerel.dev532338.app719647.";
    private static final String RINGTONE = APP + "SetRingtoneService.";

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Intent> otherServices = new ArrayList<>();
    private final List<String> managerActions = new ArrayList<>();
    private ServiceController<AudioService> audio;
    private ActivityController<Audioplayer_1591487898_b463f6f555> controller;
    private Audioplayer_1591487898_b463f6f555 screen;

    @Before
    public void launch() {
        // The host's part: each clip lasts a second; binds reach one AudioService; tasks run at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        open();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        audio.destroy();
    }

    private void open() {
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AudioService.class), audio.get().onBind(null));
        controller = Robolectric.buildActivity(Audioplayer_1591487898_b463f6f555.class).setup();
        screen = controller.get();
        runServices();
    }

    /** Runs the services the screen started: its playlist manager, the bound AudioService; keeps the others. */
    private void runServices() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audio.withIntent(next).startCommand(0, 1);
            } else if (name.equals(Audioplayer_1591487898_b463f6f555_PlaylistManager.class.getName())) {
                managerActions.add(next.getAction().substring(next.getAction().lastIndexOf('.') + 1));
                Robolectric.buildService(Audioplayer_1591487898_b463f6f555_PlaylistManager.class, next).create().get().onHandleIntent(next);
            } else {
                otherServices.add(next);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        runServices();
    }

    private void select(int groupId, int itemId, boolean contextMenu) {
        RoboMenuItem item = new RoboMenuItem(itemId);
        item.setGroupId(groupId);
        if (contextMenu) {
            screen.onContextItemSelected(item);
        } else {
            screen.onOptionsItemSelected(item);
        }
        runServices();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(APP + "AudioActivity", Context.MODE_PRIVATE);
    }

    private RecyclerView list() {
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void showsItsPlaylistExpandedFromTheListAndLoadsItFromTheSavedFileNextTime() {
        PlaylistAdapter adapter = (PlaylistAdapter) list().getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("Clip three", adapter.getItem(2).title);
        assertTrue(new File(context.getFilesDir(), "Audioplayer_1591487898_b463f6f555_playlist.json").isFile());

        assertEquals("[LOAD, EXPAND]", managerActions.toString());

        managerActions.clear();
        close();
        open();
        // The stop saves it; the next start loads it and saves what it loaded, expanding nothing.
        assertEquals("[SAVE, LOAD, SAVE]", managerActions.toString());
        assertEquals("clip_three.wav", ((PlaylistAdapter) list().getAdapter()).getItem(2).uri);
    }

    @Test
    public void aTappedRowPlaysAndTheControlsFollow() {
        List<Intent> states = PlaylistTest.listen(APP + "broadcast.STATE_CHANGED");
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        runServices();
        assertEquals("Playing", states.get(states.size() - 1).getStringExtra(APP + "extra.STATE"));
        assertTrue(audio.get().isPlaying());
        assertEquals("Clip two", text(R.id.track_title));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        assertEquals(1000, seekBar.getMax());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void playPauseNextPreviousAndStop() {
        click(R.id.play);
        assertEquals(0, audio.get().getPlaylist().getCurrentIndex());
        assertTrue(audio.get().isPlaying());
        click(R.id.pause);
        assertTrue(audio.get().isPaused());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertEquals(1, audio.get().getPlaylist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(0, audio.get().getPlaylist().getCurrentIndex());
        select(0, R.id.stop, false);
        assertTrue(audio.get().isStopped());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        click(R.id.play);
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, audio.get().getCurrentPosition());
    }

    @Test
    public void shuffleAndRepeatByButtonAndMenuAreKept() {
        click(R.id.indicator_repeat);
        assertEquals("ONE_TRACK", preferences().getString("REPEAT_MODE", null));
        select(0, R.id.repeat_mode_all, false);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());
        click(R.id.indicator_shuffle);
        assertEquals("SHUFFLE", preferences().getString("PLAYLIST_MODE", null));
        select(0, R.id.shuffle_mode_off, false);
        assertEquals("SEQUENTIAL", preferences().getString("PLAYLIST_MODE", null));
        select(0, R.id.shuffle_mode_on, false);

        close();
        open();
        click(R.id.play);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.get().getPlaylist().repeatMode);
        assertEquals(Playlist.PlaylistOrder.SHUFFLE, audio.get().getPlaylist().order);
    }

    @Test
    public void optionsMenuSharesWhatPlays() {
        click(R.id.play);
        select(0, R.id.share, false);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Clip one"));
    }

    @Test
    public void contextMenuShowsTrackInfoAndSharesATrack() {
        select(6, 1, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Clip two", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The second clip", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());

        select(4, 2, true);
        assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Clip three"));
    }

    /** Unlike the first screen, this one shows a clip's own artist, album and year tags. */
    @Test
    public void trackInfoShowsTheClipsOwnTags() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "clip");
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
        int[] views = {R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text};
        String[] tags = {"Tagged clip", "A voice", "Clips", "2020"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata("clip", keys[i], tags[i]);
        }
        select(6, 0, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (int i = 0; i < views.length; i++) {
            assertEquals(tags[i], ((TextView) dialog.findViewById(views[i])).getText().toString());
        }
        DataSource.reset();
    }

    @Test
    public void setsSoundsThroughTheWriteSettingsAndStoragePermissions() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        select(2, 1, true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, 0, null);
        assertEquals(2, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        select(1, 0, true);
        select(3, 2, true);
        runServices();

        assertEquals(3, otherServices.size());
        int[] types = {2, 1, 4};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], otherServices.get(i).getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            assertNotNull(otherServices.get(i).getParcelableExtra(RINGTONE + "AUDIO_ITEM"));
        }
        assertEquals("clip_three.wav", ((AudioItem) otherServices.get(2).getParcelableExtra(RINGTONE + "AUDIO_ITEM")).uri);
        assertFalse(otherServices.get(0).getStringExtra(RINGTONE + "AUDIO_FOLDER").isEmpty());
    }
}
