/*
 * Abstract base that opens an audio player screen as a user would. Before launch it makes every
 * media source report DURATION ms and every asset track share one set of title tags. It then
 * creates AudioService through ServiceHost, launches MainActivity and clicks the launcher row
 * showing the screen's title string. Each test acts through views, option menus and context menus,
 * then calls host.run() so that services started in response, such as playback, sound setting or
 * playlist loading, finish before the asserts. A subclass supplies the activity class and its
 * expected row titles, and inherits the shared tests and the helpers that lay out rows and poll
 * the main looper.
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The common jobs of an audio player screen, opened from the launcher as the app opens it, with
 * its services run by ServiceHost. A screen's test extends this and names its few facts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AudioplayerScreenTest<A extends Activity> {
    /**
     * Package prefix used for broadcast, extra and preference names.
     */
    static final String APP = "com.ixlerel.dev532338.app719647.";
    /**
     * Length in milliseconds that ShadowMediaPlayer reports for every source; TimeFormat gives
     * "0:05" for it.
     */
    static final int DURATION = 5000;

    /**
     * Set once by the subclass constructor; tests read them through screen() and titles().
     */
    private final Class<A> screen;
    private final String[] titles;

    /** The screen's activity class and the titles it lists, in order, entries of a playlist file expanded. */
    protected AudioplayerScreenTest(Class<A> screen, String... titles) {
        this.screen = screen;
        this.titles = titles;
    }

    protected final Class<A> screen() {
        return screen;
    }

    protected final String[] titles() {
        return titles;
    }

    protected final Application app = RuntimeEnvironment.getApplication();
    protected ServiceHost host;
    protected AudioService service;
    protected ActivityController<A> controller;
    protected A activity;
    protected final List<Intent> received = PlaylistTest.listen(APP + "broadcast.STATE_CHANGED");
    /**
     * Created only by addStream, so it may still be null when close runs.
     */
    private HttpServer server;

    @Before
    public void openFromTheLauncher() throws Exception {
        // The host's part: durations for the player, and asset tracks as one source with tags.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        // Every file descriptor maps to the one source "asset". The title tag registered next
        // therefore answers for any asset track, and trackInfo expects "Tagged song" from it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), MediaMetadataRetriever.METADATA_KEY_TITLE, "Tagged song");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        host = new ServiceHost();
        // The AudioService instance the host runs; tests assert on it directly.
        service = host.service(AudioService.class);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The string resource is found by name. For a screen class FooActivity, the name looked up
        // is FooActivity_activity_title. If none exists, getIdentifier gives 0 and getString
        // throws.
        String title = app.getString(app.getResources().getIdentifier(screen().getSimpleName() + "_activity_title", "string", app.getPackageName()));
        // find throws an AssertionError if no launcher row shows that title.
        find((RecyclerView) main.findViewById(R.id.list), title).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The launcher must have started exactly the subclass's activity.
        assertEquals(screen().getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible, with the launcher's
        // intent.
        controller = Robolectric.buildActivity(screen(), intent).setup();
        activity = controller.get();
        // Runs the services the screen started while opening.
        host.run();
    }

    @After
    public void close() {
        // Takes the screen through pause, stop and destroy, then destroys the host's services.
        controller.pause().stop().destroy();
        host.destroy();
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listShowsThePlaylistsTitles() {
        for (int i = 0; i < titles().length; i++) {
            assertTrue(texts(row(i)).contains(titles()[i]));
        }
        assertEquals(titles().length, recycler().getAdapter().getItemCount());
    }

    @Test
    public void tappingARowPlaysItsTrack() throws Exception {
        tap(1);
        assertTrue(service.isPlaying());
        assertEquals(titles()[1], service.getCurrentItem().title);
        assertTrue(states().contains("Playing"));
        assertEquals(titles()[1], text(R.id.track_title));
        assertEquals(DURATION, ((SeekBar) activity.findViewById(R.id.seekbar)).getMax());
        assertEquals(TimeFormat.format(DURATION), text(R.id.time_total));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void controlButtonsDriveTheService() throws Exception {
        tap(0);
        click(R.id.pause);
        assertEquals(AudioService.PlaybackState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(service.isPlaying());
        click(R.id.next);
        assertEquals(titles()[1], text(R.id.track_title));
        click(R.id.prev);
        assertEquals(titles()[0], service.getCurrentItem().title);
    }

    @Test
    public void pausedTimeBlinksOnlyWhileTheScreenShows() throws Exception {
        tap(0);
        click(R.id.pause);
        View time = activity.findViewById(R.id.time_current);
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkHelper.INTERVAL_MILLIS * 3));
        assertEquals(View.VISIBLE, time.getVisibility());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BlinkHelper.INTERVAL_MILLIS));
        assertEquals(View.INVISIBLE, time.getVisibility());
    }

    @Test
    public void seekBarSeeksTheTrack() throws Exception {
        tap(0);
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        // Simulates a user drag (fromUser true) to 3000 ms, which must seek the service and show
        // "0:03".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, service.getCurrentPosition());
        assertEquals("0:03", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeModeIconAndPreference() throws Exception {
        ImageButton shuffle = (ImageButton) activity.findViewById(R.id.indicator_shuffle);
        Object plain = shuffle.getColorFilter();
        click(R.id.indicator_shuffle);
        assertEquals(Playlist.PlaylistOrder.SHUFFLE, service.getPlaylistOrder());
        assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
        assertNotEquals(plain, shuffle.getColorFilter());
        menu(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs().getString("PLAYLIST_MODE", null));
        assertEquals(plain, shuffle.getColorFilter());

        ImageButton repeat = (ImageButton) activity.findViewById(R.id.indicator_repeat);
        click(R.id.indicator_repeat);
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        assertEquals("ONE_TRACK", prefs().getString("REPEAT_MODE", null));
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        menu(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, service.getRepeatMode());
        assertEquals("ALL_TRACKS", prefs().getString("REPEAT_MODE", null));
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void optionsMenuSharesWhatPlaysAndStops() throws Exception {
        tap(0);
        menu(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, titles()[0]), share.getStringExtra(Intent.EXTRA_TEXT));
        menu(R.id.stop);
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void contextMenuSharesATrack() throws Exception {
        contextItem(2, R.string.audio_context_menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.listening_to, titles()[2]), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoShowsWhatTheLookupFound() throws Exception {
        assertTrue(trackInfo(0).contains(titles()[0] + "\n\nTagged song"));
        int stream = addStream("5,1,9,100,4,128,Live song");
        List<String> info = trackInfo(stream);
        assertTrue(info.contains("Local radio\n\nLive song"));
        assertTrue(info.toString().contains(app.getString(R.string.metadata_bitrate, 128)));
    }

    @Test
    public void aStreamWhoseLookupFailedIsNotQueriedAgain() throws Exception {
        int stream = addStream(null);
        assertEquals("[Track info, Local radio, Description, A stream here, OK]", trackInfo(stream).toString());
        assertEquals(1, requests);
        assertTrue(trackInfo(stream).contains("Local radio"));
        assertEquals(1, requests);
    }

    @Test
    public void setsASoundThroughThePermissionFlow() throws Exception {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        contextItem(0, R.string.audio_context_menu_ringtone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        String[] storage = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, storage[0]);
        shadowOf(app).grantPermissions(storage);
        // A result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, storage, new int[]{0});
        assertSoundSet(0, 1);
        contextItem(0, R.string.audio_context_menu_notification_sound);
        assertSoundSet(0, 2);
        contextItem(1, R.string.audio_context_menu_alarm_sound);
        assertSoundSet(1, 4);
    }

    /** The started SetRingtoneService, run, leaves the row's track as the default sound of the type. */
    protected void assertSoundSet(int position, int type) throws Exception {
        // No toast may have shown before the started SetRingtoneService runs.
        assertEquals(null, latestToast());
        host.run();
        // The default URI for the type must point to a media row whose title is the row's track
        // title.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        try (Cursor cursor = app.getContentResolver().query(sound, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(titles()[position], cursor.getString(0));
        }
    }

    @Test
    public void refreshRunsThePlaylistManagerRoundTrip() throws Exception {
        // The refresh item is looked up in the options menu the screen built.
        Menu menu = shadowOf(activity).getOptionsMenu();
        // For a screen FooActivity, the answers are APP + "FooActivity.PlaylistManager.broadcast."
        // followed by PLAYLIST_EXPANDED or PLAYLIST_SAVED.
        String manager = APP + screen().getSimpleName() + ".PlaylistManager.broadcast.";
        List<Intent> answers = PlaylistTest.listen(manager + "PLAYLIST_EXPANDED", manager + "PLAYLIST_SAVED");
        MenuItem refresh = menu.findItem(R.id.refresh);
        activity.onOptionsItemSelected(refresh);
        // The item's action view stays expanded while the refresh is pending. After host.run, both
        // answers must have arrived, the view must have collapsed and the list must still match.
        assertTrue(refresh.isActionViewExpanded());
        host.run();
        assertEquals(2, answers.size());
        assertFalse(refresh.isActionViewExpanded());
        listShowsThePlaylistsTitles();
    }

    // --- helpers for the screens' own tests ---

    protected RecyclerView recycler() {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    /** The row of a position, laid out. */
    protected View row(int position) {
        return row(recycler(), position);
    }

    static View row(RecyclerView recycler, int position) {
        // Scrolls, measures at the current size and lays out, so the position has a bound holder.
        // Without this, findViewHolderForAdapterPosition could return null.
        recycler.scrollToPosition(position);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(recycler.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(recycler.getHeight(), View.MeasureSpec.EXACTLY));
        recycler.layout(recycler.getLeft(), recycler.getTop(), recycler.getRight(), recycler.getBottom());
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Each UI helper here ends with host.run(), so services started by the action do their work
     * before the test continues.
     */
    protected void tap(int position) throws Exception {
        row(position).performClick();
        host.run();
    }

    protected void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        host.run();
    }

    protected void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        host.run();
    }

    /** Picks the row's context menu item that shows the string. */
    protected void contextItem(int position, int titleRes) throws Exception {
        // A fresh menu for each call, filled by the row's own context menu creation. Titles are
        // compared with contentEquals because they are CharSequences.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        row(position).createContextMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (app.getString(titleRes).contentEquals(menu.getItem(i).getTitle())) {
                activity.onContextItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No context menu item " + app.getString(titleRes));
    }

    /** The texts of the track info dialog that the row's context menu opens. */
    protected List<String> trackInfo(int position) throws Exception {
        // Clears earlier dialogs so that getLatestDialog can only be the one this call opens.
        ShadowDialog.reset();
        contextItem(position, R.string.audio_context_menu_track_info);
        // Polls, because the dialog may show only after the lookup runs in the background.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Collects texts from the dialog's root view, so the title and the buttons are included.
        List<String> texts = texts(dialog.findViewById(R.id.title_text).getRootView());
        // Robolectric prepares a managed dialog only when it creates it; Android does on every show.
        activity.removeDialog(shadowOf(activity).getLastShownDialogId());
        return texts;
    }

    /** Adds a live stream to the screen's playlist (which the service holds) at a server here. */
    @SuppressWarnings("unchecked")
    protected int addStream(String statusLine) throws Exception {
        // A server on a free port. A null statusLine gives a 404 with no body (length -1).
        // Otherwise the line is wrapped in a small HTML page and sent with a 200 and an exact
        // length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counted on the server's thread, which is why the field is volatile.
            requests++;
            byte[] body = statusLine == null ? new byte[0] : ("<html><body>" + statusLine + "</body></html>").getBytes("UTF-8");
            exchange.sendResponseHeaders(statusLine == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The playlist's items list is reached by reflection and appended to, then the adapter is
        // told, so the new row shows. The return value is its index, the last position.
        Field items = Playlist.class.getDeclaredField("items");
        items.setAccessible(true);
        List<AudioItem> list = (List<AudioItem>) items.get(service.getPlaylist());
        list.add(new AudioItem("http://127.0.0.1:" + server.getAddress().getPort() + "/stream", "Local radio",
                "A stream here", AudioItem.Type.LIVE_STREAM));
        recycler().getAdapter().notifyDataSetChanged();
        return list.size() - 1;
    }

    protected HttpServer server() {
        return server;
    }

    /** Requests the stream's server has answered. */
    protected volatile int requests;

    protected SharedPreferences prefs() {
        // The screen's preferences file, opened in mode 0 (MODE_PRIVATE).
        return app.getSharedPreferences(APP + "AudioActivity", 0);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The STATE names broadcast since the last call. */
    protected List<String> states() {
        List<String> states = new ArrayList<>();
        // Only STATE_CHANGED is listened for here, so every entry carries a STATE.
        for (Intent intent : received) {
            states.add(intent.getStringExtra(APP + "extra.STATE"));
        }
        received.clear();
        return states;
    }

    /** Runs the main looper until the condition holds, while background tasks work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times, 10 ms apart (about 5 s), then asserts, so a timeout fails the
        // test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Depth first, with a parent's own text ahead of its children's; only TextViews that are
        // themselves VISIBLE count.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The launcher's row that shows the text. */
    static View find(RecyclerView list, String text) {
        // Lays out each row in turn and returns a freshly laid-out view of the first match.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return row(list, i);
            }
        }
        throw new AssertionError("Nothing shows " + text);
    }
}
