package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

/** The screen's jobs from the launcher's view: list, playback, controls, menus, ringtones, manager round trip. */
@RunWith(RobolectricTestRunner.class)
public class Audioplayer_1589384392_cf68f8e1eaTest {

    private static final String APP = "com.ixlerel.dev532338.app719647.";
    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<AudioService> audio;
    private ActivityController<Audioplayer_1589384392_cf68f8e1ea> controller;
    private Audioplayer_1589384392_cf68f8e1ea screen;

    @Before
    public void launch() throws Exception {
        // The host's part: each track lasts a second, and a binding screen gets AudioService's binder.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        audio = Robolectric.buildService(AudioService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.get().onBind(null));
        screen = open();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        audio.destroy();
    }

    private Audioplayer_1589384392_cf68f8e1ea open() throws Exception {
        controller = Robolectric.buildActivity(Audioplayer_1589384392_cf68f8e1ea.class).setup();
        pump();
        return controller.get();
    }

    /** Runs what the screen started: its playlist manager, AudioService's commands; delivers the broadcasts. */
    @SuppressWarnings("unchecked")
    private void pump() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Class<?> type = Class.forName(i.getComponent().getClassName());
            if (type == AudioService.class) {
                audio.get().onStartCommand(i, 0, 1);
            } else if (IntentService.class.isAssignableFrom(type)) {
                handle.invoke(Robolectric.buildService((Class<? extends Service>) type, i).create().get(), i);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void click(int id) throws Exception {
        screen.findViewById(id).performClick();
        pump();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void playRow(int row) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        list.getChildAt(row).performClick();
        pump();
    }

    private boolean contextItem(int row, int titleRes) throws Exception {
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.populateContextMenu(menu, row);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (screen.getString(titleRes).contentEquals(item.getTitle())) {
                screen.onContextItemSelected(item);
                shadowOf(Looper.getMainLooper()).idle();
                return true;
            }
        }
        return false;
    }

    private Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
    }

    private Intent sent() {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, chooser.getAction());
        return chooser;
    }

    @Test
    public void listShowsThePlaylistExpandedFromItsM3uAndTheNextStartLoadsTheSavedCopy() throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Song three", ((TextView) list.getChildAt(2).findViewById(R.id.row_title)).getText().toString());
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getStatus(screen));

        controller.pause().stop().destroy();
        Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.setCurrentPlaylist(null);
        screen = open();
        assertEquals(PlaylistStatus.SAVED, Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getStatus(screen));
        assertEquals("third_song.wav", Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getCurrentPlaylist().getItemUri(2));
        assertEquals(3, ((RecyclerView) screen.findViewById(R.id.recycler)).getAdapter().getItemCount());
    }

    @Test
    public void tappedRowPlaysAndTheControlsFollow() throws Exception {
        playRow(1);
        assertTrue(audio.get().isPlaying());
        assertEquals("Second song", text(R.id.track_title));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(1000, seekBar.getMax());
        assertTrue(seekBar.isEnabled());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 600, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(600, audio.get().getCurrentPosition());
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void pausePlayStopNextAndPrevious() throws Exception {
        playRow(0);
        click(R.id.pause);
        assertTrue(audio.get().isPaused());
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(audio.get().isPlaying());
        click(R.id.next);
        assertEquals("Second song", audio.get().getCurrentItem().title);
        click(R.id.prev);
        assertEquals("First song", audio.get().getCurrentItem().title);
        shadowOf(screen).clickMenuItem(R.id.stop);
        pump();
        assertTrue(audio.get().isStopped());
    }

    @Test
    public void shuffleAndRepeatByButtonAndMenuAreKeptInPreferences() throws Exception {
        click(R.id.indicator_shuffle);
        click(R.id.indicator_repeat);
        click(R.id.indicator_repeat);
        android.content.SharedPreferences prefs = app.getSharedPreferences(APP + "AudioActivity", Context.MODE_PRIVATE);
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, audio.get().getRepeatMode());

        shadowOf(screen).clickMenuItem(R.id.shuffle_mode_off);
        shadowOf(screen).clickMenuItem(R.id.repeat_mode_single);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        controller.pause().stop().destroy();
        screen = open();
        assertEquals(Playlist.RepeatMode.ONE_TRACK, audio.get().getPlaylist().repeatMode);
    }

    @Test
    public void shareTellsWhatIsPlaying() throws Exception {
        playRow(0);
        shadowOf(screen).clickMenuItem(R.id.share);
        assertEquals("Listening to First song", sent().getStringExtra(Intent.EXTRA_TEXT).replace("\u2026", ""));
        assertTrue(contextItem(1, R.string.audio_context_menu_share));
        assertTrue(sent().getStringExtra(Intent.EXTRA_TEXT).contains("Second song"));
    }

    @Test
    public void trackInfoShowsTheTitleAndDescription() throws Exception {
        assertTrue(contextItem(1, R.string.audio_context_menu_track_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Second song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The second song of playlist ten", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpenedStillShowsTheLocalInfo() throws Exception {
        Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getCurrentPlaylist().getItem(2).uri = "missing.wav";
        assertTrue(contextItem(2, R.string.audio_context_menu_track_info));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertEquals("Song three", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
    }

    /** The WRITE_SETTINGS grant, which Settings.System.canWrite reads from the app ops. */
    private void writeSettings(int mode) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void ringtoneWaitsForWriteSettingsThenStoragePermission() throws Exception {
        writeSettings(AppOpsManager.MODE_ERRORED);
        assertTrue(contextItem(0, R.string.audio_context_menu_ringtone));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(screen).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent set = nextStartedService();
        assertEquals(1, set.getIntExtra(APP + "SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("first_song.wav", ((AudioItem) set.getParcelableExtra(APP + "SetRingtoneService.AUDIO_ITEM")).uri);
    }

    @Test
    public void notificationAndAlarmSoundsGoToTheServiceWithTheirTypes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        contextItem(1, R.string.audio_context_menu_notification_sound);
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getIntExtra(APP + "SetRingtoneService.RINGTONE_TYPE", 0));
        contextItem(2, R.string.audio_context_menu_alarm_sound);
        Intent set = nextStartedService();
        assertEquals(4, set.getIntExtra(APP + "SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("Audioplayer_1589384392_cf68f8e1ea/playlist_10", set.getStringExtra(APP + "SetRingtoneService.AUDIO_FOLDER"));
    }
}
