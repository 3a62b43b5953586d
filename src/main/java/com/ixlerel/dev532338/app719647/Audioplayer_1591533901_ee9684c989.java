/*
 * Shows one audio playlist as a RecyclerView list with player controls, a seek bar and shuffle and
 * repeat buttons, and drives playback by sending intents to a bound AudioService rather than
 * playing audio itself. The playlist is either built at once from resource arrays or, when those
 * arrays are expandable, loaded, expanded and saved as a JSON file by a separate playlist manager
 * service that hands its result back through a static holder and a local broadcast. onStart binds
 * the audio service and registers the local broadcast receivers, and onStop releases both, so
 * service-driven UI updates arrive only between those two calls. Shuffle and repeat choices are
 * stored in shared preferences and pushed to both the local playlist and the service's playlist.
 * The context menu adds track info dialogs, sharing, caching and setting a track as a ringtone,
 * notification or alarm sound after permission checks.
 */
package com.ixlerel.dev532338.app719647;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the control buttons wired in onCreate, and as the item-click and
 * context-menu callback that the PlaylistAdapter receives in refreshPlaylistAdapter.
 */
public class Audioplayer_1591533901_ee9684c989 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Receives the audio service's local broadcasts for state, position, now-playing text, track
     * and error actions, registered in onStart, and turns them into seek bar, button, title and
     * list updates.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Every action is dropped unless the service is playing this activity's own playlist,
            // so broadcasts about another playlist never touch this screen; everything is also
            // dropped while audioService is still null before the first binding.
            if (!isPlayingThisPlaylist()) return;
            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                // The state travels as an enum constant name; Enum.valueOf throws if the extra is
                // absent or names no PlaybackState constant.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    case Playing:
                        // updateSeekBar re-reads duration and position from the service and
                        // schedules progressUpdater, which keeps the seek bar moving once per
                        // second while playing.
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        showTimeIndicator();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        // While paused the current time flashes through the blinker until
                        // showTimeIndicator stops it on the next Playing, Stopped or Preparing
                        // state.
                        if (blinker != null) blinker.start();
                        break;
                    case Stopped:
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        showTimeIndicator();
                        // After a stop the title is blanked unless it already shows the "no track"
                        // text, which is left in place.
                        if (!(statusText == null || statusText.equals(getString(R.string.no_track)))) setStatusText("");
                        break;
                    case Preparing:
                        // Preparing a new track resets the position to zero and shows the pause
                        // button at once, before the service reports Playing.
                        if (audioService != null) setStatusText(audioService.getNowPlayingText());
                        updatePlayPauseButtons(true);
                        showTimeIndicator();
                        if (seekBar != null) seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                        break;
                    default:
                        break;
                }

                // The whole list is redrawn so the rows follow the new playback state;
                // recyclerView is assigned in onCreate, before onStart registers this receiver.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    // The position extra uses the same units as the seek bar maximum, which
                    // updateSeekBar sets from the service's duration; an absent extra counts as 0.
                    int seekPos = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPos);
                    setCurrentTimeText(TimeFormat.format(seekPos));
                }
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals((action)))
            {
                String text = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                // An empty or absent text becomes the "no track" string. A non-empty text is
                // blanked when the service is stopped and the title shows something other than "no
                // track": stopped with title "Song A" gives "", while stopped with title "no
                // track" shows the incoming text.
                if ((text != null) && (text.length() != 0))
                {
                    if ((audioService != null) && (audioService.getState() == AudioService.PlaybackState.Stopped))
                    {
                        if ((statusText != null) && (!statusText.equals(getString(R.string.no_track)))) text = "";
                    }
                }
                else
                {
                    text = getString(R.string.no_track);
                }

                setStatusText(text);
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action))
            {
                // The service's error message replaces the track title; a broadcast without a
                // message changes nothing.
                String error = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (error != null)
                {
                    setStatusText(error);
                }
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop for the two result actions of the ringtone
     * service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Receives the playlist manager's replies to the LOAD, EXPAND and SAVE requests sent by
     * loadPlaylist, expandPlaylist and savePlaylist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before the field is replaced: the service should take the new playlist
                // when it has none yet or holds the old version of this same playlist.
                boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                // Both modes are read before the switch so the user's stored choices carry over
                // onto the freshly loaded playlist instead of whatever the file held.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                // The manager passes its result through a static holder rather than the intent;
                // null there means nothing usable arrived and the current playlist is kept.
                Playlist loadedPlaylist = Audioplayer_1591533901_ee9684c989_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    // Runs before the adapter refresh so that, when the service already plays this
                    // playlist, its current track index is copied onto the new instance and the
                    // list highlights the right row.
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded playlist, now carrying the current modes, is written back through
                    // savePlaylist, which also publishes it as the manager's current playlist.
                    savePlaylist();
                    if (playing)
                    {
                        // Points the service at the new instance and zeroes resumePosition;
                        // syncServicePlaylist may already have done so when the service's playlist
                        // matched.
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updateSeekBar();
                    if (audioService != null)
                    {
                        // Restarting the blinker keeps the time flashing after the reload while
                        // playback of this playlist is paused.
                        if (isPlayingThisPlaylist())
                        {
                            if (audioService.getState() == AudioService.PlaybackState.Paused)
                            {
                                if (blinker != null) blinker.start();
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // No saved playlist was accepted, for instance one older than the maximum age
                // given to loadPlaylist, so the tracks are expanded again from the resource
                // arrays.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same hand-over as PLAYLIST_LOADED, except nothing is saved here because
                // expandPlaylist asked the manager to save after expanding, and the refresh
                // spinner is hidden even when no playlist came back.
                boolean playing = audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1591533901_ee9684c989_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null)
                {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    syncServicePlaylist(playlist);

                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (playing)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                hideRefreshIndicator();
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The status is an enum name; PlaylistStatus.valueOf throws on a name it does not
                // know.
                String errStr = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (errStr != null)
                {
                    PlaylistStatus status = PlaylistStatus.valueOf(errStr);
                    switch (status)
                    {
                        // Save and load failures leave the screen unchanged; an expand failure
                        // hides the spinner that expandPlaylist showed.
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            hideRefreshIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * File name sent to the playlist manager with every load, expand and save request, and to
     * createLoadIntent for play-after-download.
     */
    public static final String PLAYLIST_NAME = "Audioplayer_1591533901_ee9684c989_playlist.json";
    /**
     * Keys for the instance state bundle written in onSaveInstanceState and read back in onCreate.
     */
    public static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    public static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATE_START_PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";
    /**
     * Intent extra holding a track index to start once both the playlist and the audio service are
     * ready; -1 or absence means none.
     */
    public static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";

    /**
     * Request code for the system write-settings screen, matched in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 50;

    // context menu groups
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Group ids double as permission request codes in requestStorageAndSet, so RINGTONE,
     * NOTIFICATION and ALARM come out as 1, 2 and 3, and onRequestPermissionsResult switches on
     * the same constants; the menu item id carries the track position.
     */
    private static final int MENU_GROUP_NOTIFICATION = MENU_GROUP_RINGTONE + 1;
    private static final int MENU_GROUP_ALARM = MENU_GROUP_NOTIFICATION + 1;
    private static final int MENU_GROUP_SHARE = MENU_GROUP_ALARM + 1;
    /**
     * The remaining groups are dispatched in onContextItemSelected; their values only need to
     * differ from each other and from the four groups above.
     */
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_PLAY_TRACK = 11;
    private static final int MENU_GROUP_CACHE_TRACK = 12;
    private static final int MENU_GROUP_CLEAR_TRACK = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_PAUSE = 15;
    private static final int MENU_GROUP_PLAY_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_GOTO = 18;
    private static final int MENU_GROUP_UNCACHE_TRACK = 19;

    /**
     * Ids for managed dialogs opened with showDialog and built in onCreateDialog; they are matched
     * separately from the menu group numbers even where the values coincide.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private static boolean enabledByDefault = true;
    /**
     * Static, so one checker is shared by every instance of this activity; consulted in
     * isParentReachable.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    private int toolbarColor;
    /**
     * Mirror of the title text kept by setStatusText; several handlers compare it with the "no
     * track" string to decide whether to overwrite the title.
     */
    private String statusText;
    /**
     * Set in onServiceConnected and cleared only in onDestroy, so after onStop it can still refer
     * to the previously bound service while serviceBound is false.
     */
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Set when the cache service connection is established; CacheSyncTask needs it, and several
     * context menu actions send intents to AudioCacheService instead while it is null.
     */
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheSyncTask cacheSyncTask;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Track info texts and scroll offset shown in the dialog; kept in fields and in the bundle so
     * a recreated activity can refill the dialog without another lookup.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoMetadata;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched; saved as a parcelable so onCreate can tell a lookup was
     * running, and cleared by showTrackInfo, by cancelling the progress dialog and by onDestroy.
     */
    AudioItem pendingTrack;
    /**
     * Running lookup task, cancelled from the progress dialog's cancel listener and from
     * onDestroy.
     */
    InfoLoadingTask trackInfoTask;
    /**
     * Uri of the last live stream whose remote metadata lookup returned null; onPrepareDialog
     * skips the lookup for that uri and opens the dialog with empty info instead.
     */
    volatile String lastBadHtml;
    /**
     * True when the track arrays need the playlist manager to expand them; selects the load,
     * expand and save path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * When set, refreshPlaylistAdapter and onServiceConnected start the first track once both the
     * playlist and the service exist; onCreate sets it false.
     */
    private boolean autoPlayPending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean configRetained;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * The refresh action item, or null while the menu has not been created or has no refresh
     * action; showRefreshIndicator defers through startProgressPending while it is null.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressPending;
    /**
     * Keeps the refresh action in the options menu; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; cleared by its OK button or by cancelling it.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioTask trackInfoLoader;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate reads the theme's accent color.
     */
    int accentColor = -1;
    /**
     * Permission request in progress: the menu group (ringtone, notification or alarm) and the
     * track index; -1 in both means nothing is pending.
     */
    private int pendingPermissionType = -1;
    private int pendingPermissionValue = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * Tints for the control icons and time texts, overwritten by applyThemeColors, which onCreate
     * calls with -1 and onToolbarSwatchReady calls with the swatch text color.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    /**
     * serviceBinding is set whenever bindService is called and cleared only in onStop, so together
     * with serviceBound it keeps onStart from binding a second time.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the context menu entries and for showing share as a toolbar icon.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareIconEnabled = true;
    /**
     * Visibility the blinker applies on its next run; flipped after every run.
     */
    private boolean indicatorVisible = false;
    /**
     * Created on the main thread with the activity and used to move lookup results and dialog
     * removal onto that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded in onCreate; stays -1 when no display was returned.
     */
    private int rotation = -1;
    /**
     * Track index from EXTRA_AUTO_PLAY_TRACK, reset to -1 once used by onServiceConnected or
     * refreshPlaylistAdapter.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for the audio service: on connect it reconciles the service's playlist with this
     * one, starts any requested auto-play and refreshes the controls.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            final ServiceBinder binder = (ServiceBinder) service;
            // The binder holds the service through a reference whose get() can yield null, which
            // is why audioService is null-checked below.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            // Broadcasts sent before binding were dropped by the receiver, so the seek bar, title
            // and buttons are read from the service directly.
            updateSeekBar();
            if (audioService != null && isPlayingThisPlaylist())
            {
                if (audioService.getState() == AudioService.PlaybackState.Paused)
                {
                    if (blinker != null) blinker.start();
                }
            }

            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0)
                {
                    // The service already holds this playlist, so its instance replaces the local
                    // one; both then share the current index and state, and the adapter is
                    // switched to it.
                    if (playlist.isSamePlaylist(servicePlaylist))
                    {
                        playlist = servicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) adapter.setPlaylist(servicePlaylist);
                    }
                }
                else
                {
                    // The service has no tracks yet, so it receives this playlist with auto-resume
                    // off and resumePosition at 0.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }

                // An explicit index from the launching intent wins over autoPlayPending: an extra
                // of 3 calls playTrack(3) and resets autoPlayTrack to -1, so a later rebind after
                // onStop and onStart does not start that track again.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    // default to first track
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // The icons are refreshed here because getShuffleMode and getRepeatMode can fall back
            // to values held by the service.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // Only the flag drops; audioService keeps its last value until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * Connection for the cache service; once connected it switches to the common cache file and
     * then merges this activity's own cache file.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service)
        {
            final ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;

            // switchCache with the common file name runs before loadAndMerge receives this
            // playlist's cache file.
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1591533901_ee9684c989_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name)
        {
            // trackInfoLoader is cleared together with the flag.
            cacheBound = false;
            trackInfoLoader = null;
        }
    };

    // blinks the current time while playback is paused
    private BlinkHelper blinker = new BlinkHelper(new Runnable()
    {
        @Override
        public final void run()
        {
            // Each run flips the current time between visible and invisible, so one full blink
            // takes two runs; showTimeIndicator stops the blinker and forces the text visible.
            if (currentTimeView != null)
            {
                if (indicatorVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                indicatorVisible = !indicatorVisible;
            }
        }
    });

    /**
     * Polls the service once per second while it is playing; the loop ends on the first run that
     * finds playback stopped or seekBar cleared by onStop, since only a run that sees a playing
     * service posts the next one.
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public final void run()
        {
            if (audioService != null && seekBar != null)
            {
                int position = audioService.getCurrentPosition();
                // A position of -1 means the service has none, so the text shows 0:00; the
                // progress is set to -1 as well, which the seek bar clamps to its minimum.
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                {
                    seekBar.postDelayed(Audioplayer_1591533901_ee9684c989.this.progressUpdater, 1000L);
                }
            }
        }
    };

    /**
     * Background pass that makes the cache service's records agree with the caching settings and,
     * when an audio service is known, with the playback state of this playlist's current track; it
     * returns whether any record changed so onPostExecute can redraw the list.
     */
    final class CacheSyncTask extends AsyncTask
    {
        Audioplayer_1591533901_ee9684c989 activity;

        @Override
        protected final Object doInBackground(Object... params)
        {
            boolean itemStatusChanged = false;
            // Nothing is checked unless there is both a playlist and a cache service; the result
            // is then false and the list is left alone.
            if (activity.playlist != null && activity.audioCacheService != null)
            {
                // cacheTracks governs whether downloaded files stay permanent; keepCachedTracks
                // governs whether queued entries are downloaded.
                boolean cacheTracks = CacheSettings.isCachingEnabled();
                boolean keepCachedTracks = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null)
                {
                    // When the service plays another playlist, an empty item is compared instead
                    // of the service's current item.
                    boolean playingThisPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    AudioItem currentItem = playingThisPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++)
                    {
                        // Checked on each iteration so the cancel(true) in onStop ends the pass
                        // early.
                        if (this.isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String uri = item.uri;
                        boolean isCurrentItem = item.isSameItem(currentItem);
                        if (activity.audioCacheService.hasItem(uri))
                        {
                            CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                            // With caching disabled a permanent entry is demoted even if its file
                            // still exists; with caching enabled it is demoted when its file is
                            // gone.
                            if (ci.permanent)
                            {
                                // check that item should actually be permanent
                                if (!(cacheTracks && activity.cachedFileExists(ci.fileName)))
                                {
                                    activity.audioCacheService.setPermanent(uri, false);
                                    itemStatusChanged = true;
                                }
                            }
                            else
                            {
                                // A finished download that is not yet permanent becomes permanent
                                // when caching is on and the file exists; otherwise its status
                                // drops to NONE. Either way the list needs a redraw.
                                if (ci.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // check that item should actually be permanent
                                    if (cacheTracks && activity.cachedFileExists(ci.fileName))
                                    {
                                        activity.audioCacheService.setPermanent(uri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    itemStatusChanged = true;
                                }
                            }

                            CacheItem.CacheState status = ci.state;
                            if (keepCachedTracks && status == CacheItem.CacheState.QUEUED)
                            {
                                // Queued entries are downloaded only when auto-download is on and
                                // the track is remote and not a live stream.
                                if (item.isRemote() && !item.type.isLiveStream()) activity.audioCacheService.download(item.uri);
                            }
                            else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                            {
                                // stop updating these items if not current item
                                if (!playingThisPlaylist || !isCurrentItem)
                                {
                                    // Entries marked PLAYING or STREAMING keep that status only
                                    // for the current track of the playing playlist; every other
                                    // one becomes STOPPED.
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                    itemStatusChanged = true;
                                }
                            }
                        }
                        // The current track gets STREAMING, PLAYING or PAUSED from the service,
                        // and each such update counts as a change, so a pass during playback or
                        // pause requests a redraw.
                        if (playingThisPlaylist && isCurrentItem)
                        {
                            if (activity.audioService.isPlaying())
                            {
                                if (activity.audioService.isStreaming())
                                {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                }
                                itemStatusChanged = true;
                            }
                            else if (activity.audioService.isPaused())
                            {
                                activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                itemStatusChanged = true;
                            }
                        }
                    }
                }
                else // audioService == null
                {
                    // Without an audio service only the permanence checks run; queued and playing
                    // states are left as they are.
                    int n = activity.playlist.size();
                    for (int i = 0; i < n; i++)
                    {
                        if (this.isCancelled()) break;
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) continue;
                        String uri = item.uri;
                        if (activity.audioCacheService.hasItem(uri))
                        {
                            CacheItem ci = activity.audioCacheService.getCacheItem(uri);
                            if (ci.permanent)
                            {
                                // check that item should actually be permanent
                                if (!(cacheTracks && activity.cachedFileExists(ci.fileName)))
                                {
                                    activity.audioCacheService.setPermanent(uri, false);
                                    itemStatusChanged = true;
                                }
                            }
                            else
                            {
                                if (ci.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    // check that item should actually be permanent
                                    if (cacheTracks && activity.cachedFileExists(ci.fileName))
                                    {
                                        activity.audioCacheService.setPermanent(uri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    itemStatusChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null)
            {
                AudioCacheService service = activity.audioCacheService;
            }
            // Returned as a boxed Boolean, which onPostExecute unboxes.
            return itemStatusChanged;
        }

        @Override
        protected final void onCancelled()
        {
            // nothing to do
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            boolean updateItems = (Boolean) result;
            // The redraw is skipped when the task was cancelled, when nothing changed or when
            // there is no list view.
            if (!this.isCancelled() && updateItems && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared parentChecker, passing this activity and "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // Parent class names come from a string array resource.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected String getActivityTitleForAnalytics() { return getString(R.string.Audioplayer_1591533901_ee9684c989_activity_title); }

    /**
     * Uses "Audio", the same category the trackEvent calls in this activity pass.
     */
    @Override
    protected String getActivityTypeForAnalytics() { return "Audio"; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected void setContentView() { setContentView(R.layout.audio_main); }

    @Override
    protected void onUserLeaveHint()
    {
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Builds the controls and list, restores saved state, then starts the playlist: through the
     * manager when the track arrays are expandable and no manager job is running, otherwise
     * directly from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        android.content.Context context = this;
        localBroadcastManager = LocalBroadcastManager.getInstance(context);

        setToolbarTitle(R.string.Audioplayer_1591533901_ee9684c989_activity_title);

        // The control bar is inflated from a ViewStub; when no stub is found the views are looked
        // up as they stand.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated view keeps the id from its own layout instead of
            // taking one from the stub.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) stub.setVisibility(View.GONE);
        }

        // Buttons are looked up only when not yet cached, and all of them route clicks to onClick,
        // which dispatches on the view id.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton ibPrevious = (ImageButton) findViewById(R.id.prev);
        if (ibPrevious != null) ibPrevious.setOnClickListener(this);

        ImageButton ibNext = (ImageButton) findViewById(R.id.next);
        if (ibNext != null) ibNext.setOnClickListener(this);

        ImageButton ibShuffleIndicator = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (ibShuffleIndicator != null) ibShuffleIndicator.setOnClickListener(this);
        ImageButton ibRepeatIndicator = (ImageButton) findViewById(R.id.indicator_repeat);
        if (ibRepeatIndicator != null) ibRepeatIndicator.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // Declares that adapter changes do not change the RecyclerView's own size, so it need not
        // remeasure itself on each notifyDataSetChanged.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Read once; later passed to AppColors.getLabel when a share message has no track text.
        if (accentColor == -1) accentColor = AppColors.getAccentColor(this);

        // Local copies decide the playlist age limit below; the field showingTrackInfo is set from
        // the same bundle value.
        boolean showingTrackInfo = false;
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            this.showingTrackInfo = showingTrackInfo;
            // Restoring the failed stream uri keeps a recreated activity from querying that stream
            // again.
            lastBadHtml = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            // A saved pendingTrack means a track info lookup was running when the old instance was
            // saved.
            pendingTrack = (AudioItem) savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingTrack != null)
            {
                gettingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoMetadata = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);

            // The saved title is restored into both the field and the title view.
            String savedStatusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            this.statusText = savedStatusText;
            if (savedStatusText != null) setStatusText(savedStatusText);

            // The spinner request, refresh action flag and expandability survive recreation so
            // onCreateOptionsMenu can rebuild the refresh action and spinner.
            startProgressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_PENDING);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_EXPANDABLE);
        }

        Intent intent = getIntent();
        if (intent != null)
        {
            // -1 when the extra is absent; consumed once the service connects or the adapter is
            // refreshed.
            autoPlayTrack = intent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;

        // A load or expand job already in progress is not started again; this instance relies on
        // that job's broadcast, received by the playlist manager receiver from onStart on.
        boolean pm = Audioplayer_1591533901_ee9684c989_PlaylistManager.isLoadingOrExpanding(this);
        if (!pm)
        {
            // Expandability is judged from the track type and file arrays.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591533901_ee9684c989_track_types, R.array.Audioplayer_1591533901_ee9684c989_track_files);
            if (playlistExpandable)
            {
                // An expandable playlist can be refreshed by the user, so the refresh action is
                // kept in the menu.
                needRefreshAction = true;
                // accept a saved playlist up to a day old, unless track info is being restored
                loadPlaylist((!showingTrackInfo && !gettingTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L);
            }
            else
            {
                // Non-expandable tracks are built synchronously from the resource arrays with the
                // stored shuffle and repeat modes, the same folder and the activity class name as
                // id, the same values expandPlaylist gives its playlist.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                pe.folder = "Audioplayer_1591533901_ee9684c989/playlist_19";
                Playlist.PlaylistExpander expander = pe.addTracks(this,
                        R.array.Audioplayer_1591533901_ee9684c989_track_files,
                        R.array.Audioplayer_1591533901_ee9684c989_track_titles,
                        R.array.Audioplayer_1591533901_ee9684c989_track_descriptions,
                        R.array.Audioplayer_1591533901_ee9684c989_track_types);
                expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                expander.order = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = this.getClass().getName(); // unique id
                playlist = expander.build();

                // No broadcast follows this path, so the adapter is created right away.
                refreshPlaylistAdapter();
            }
        }
        else
        {
            // On a fresh start with a job already running the flags are computed here; after
            // recreation they came from the bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1591533901_ee9684c989_track_types, R.array.Audioplayer_1591533901_ee9684c989_track_files);
                needRefreshAction = playlistExpandable;
            }

            boolean expanding = Audioplayer_1591533901_ee9684c989_PlaylistManager.isExpanding(this);
            // If the menu is not built yet, showRefreshIndicator only records the request and
            // onCreateOptionsMenu shows the spinner later.
            if (expanding) showRefreshIndicator();
        }

        // Hardware volume keys then change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        final LinearLayout llAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, llAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getDefaultDisplay can return null, in which case rotation keeps -1.
        if (display != null) rotation = display.getRotation();

        // -1 asks applyThemeColors to take the text color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * Tints the control icons and time texts. A color of -1 takes the primary color from the
     * toolbar theme's text color, keeping the previous value when the theme attribute is absent,
     * and any other value is used as given. The secondary color is derived from the primary
     * through the same theme and tints the shuffle and repeat icons in their off state.
     */
    private void applyThemeColors(int color)
    {
        if (color == -1)
        {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0)
            {
                Context wrapped = ThemeUtils.wrapTheme(this, themeId);
                primaryColor = ThemeUtils.getTextColor(wrapped);
            }
        }
        else
        {
            primaryColor = color;
        }

        // Without a toolbar theme the secondary color equals the primary.
        secondaryColor = primaryColor;
        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0)
        {
            Context wrapped = ThemeUtils.wrapTheme(this, themeId);
            secondaryColor = ThemeUtils.getSecondaryColor(wrapped, primaryColor);
        }

        ImageView ivPlay = (ImageView) findViewById(R.id.play);
        if (ivPlay != null)
        {
            ivPlay.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView ivPause = (ImageView) findViewById(R.id.pause);
        if (ivPause != null)
        {
            ivPause.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tvTitle = (TextView) findViewById(R.id.track_title);
        if (tvTitle != null)
        {
            tvTitle.setTextColor(primaryColor);
        }

        TextView tvCurrentTime = (TextView) findViewById(R.id.time_current);
        if (tvCurrentTime != null)
        {
            tvCurrentTime.setTextColor(primaryColor);
        }

        ImageView ivPrevious = (ImageView) findViewById(R.id.prev);
        if (ivPrevious != null)
        {
            ivPrevious.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView ivNext = (ImageView) findViewById(R.id.next);
        if (ivNext != null)
        {
            ivNext.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start with the secondary tint; updateShuffleIcon and updateRepeatIcon
        // switch them to the primary tint when enabled.
        ImageView ivShuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (ivShuffleIndicator != null)
        {
            ivShuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView ivRepeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (ivRepeatIndicator != null)
        {
            ivRepeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tvTotalTime = (TextView) findViewById(R.id.time_total);
        if (tvTotalTime != null)
        {
            tvTotalTime.setTextColor(primaryColor);
        }
    }

    /**
     * A toolbarColor of -1 leaves the control bar background alone; the text color is passed on
     * unchanged, so -1 there also falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor)
    {
        if (toolbarColor != -1)
        {
            this.toolbarColor = toolbarColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) controls.setBackgroundColor(this.toolbarColor);
        }

        applyThemeColors(textColor);
    }

    /**
     * Yields "audio_event" from the lowercased type string.
     */
    private static String getEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) { super.onRestoreInstanceState(savedInstanceState); }

    /**
     * Saves everything onCreate reads back. The dialog scroll position is captured only while the
     * track info dialog is showing; otherwise it is not stored and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Written only when non-null, so its absence in the bundle means no lookup was running.
        if (pendingTrack != null) outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingTrack);
        outState.putString(STATE_LAST_BAD_7_HTML, lastBadHtml);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoMetadata);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_PENDING, startProgressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service and registers the three local receivers; onStop undoes each of these
     * steps.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding guards against a second bindService while one is still in flight, for
        // example one started by playTrack.
        if (!serviceBound && !serviceBinding)
        {
            serviceBinding = true;
            // The bind intent carries the START action and player type 0; BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startServiceIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
            startServiceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            bindService(startServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Receivers are created and registered only when null; onStop unregisters and nulls them,
        // giving one registration per start.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            filter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            filter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            filter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
        }

        // On a first start audioService is still null here, so this shows the stopped "no track"
        // state; after a restart it reads the service reference kept from the earlier binding.
        updateSeekBar();
    }

    /**
     * Only expandable playlists are refreshed: if the manager last finished an expansion the
     * tracks are expanded again, if it last saved a file that file is reloaded with a one-day
     * limit, and any other status changes nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            AdManager.onActivityRestart();
            PlaylistStatus status = Audioplayer_1591533901_ee9684c989_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * savePlayerState stores the list position and playlist state in this activity's preferences;
     * configRetained is cleared.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        savePlayerState();
        configRetained = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        final LinearLayout llAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, llAdLayout);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Saved on stop only for expandable playlists and only when the manager is not already
        // saving or expanding, so a running job is not overlapped.
        if (playlistExpandable && playlist != null && !Audioplayer_1591533901_ee9684c989_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();

        // cancel(true) makes the background pass stop at its next isCancelled check and suppresses
        // the redraw in onPostExecute.
        if (cacheSyncTask != null) cacheSyncTask.cancel(true);
        cacheSyncTask = null;

        // A completed or still pending binding is released here. serviceBinding is cleared with it
        // so that onStart binds again.
        if (serviceBound || serviceBinding)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing seekBar ends the progressUpdater loop at its next run, and clearing titleView
        // makes updateSeekBar rewrite the title from the service after the next start.
        titleView = null;
        seekBar = null;

        hideRefreshIndicator();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        showTimeIndicator();
    }

    /**
     * The lookup is cancelled so its callback does not post dialog work for a finished activity;
     * the service reference is dropped last.
     */
    @Override
    public void onDestroy()
    {
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;

        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the activity is being recreated for a configuration change; this runs after
     * onPause has cleared the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configRetained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Asks the playlist manager to expand this activity's tracks. A playlist with no tracks added
     * here, carrying the folder, load mode, current modes and id, is set as the manager's current
     * playlist, while the intent carries the resource ids of the track arrays, the file name and a
     * request to save afterwards. The reply is PLAYLIST_EXPANDED or ERROR with ERROR_EXPANDING,
     * and both hide the spinner shown here.
     */
    private void expandPlaylist()
    {
        Intent playlistMgrIntent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1591533901_ee9684c989_PlaylistManager.class);

        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.folder = "Audioplayer_1591533901_ee9684c989/playlist_19";
        pe.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        pe.order = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.id = this.getClass().getName(); // unique id

        Audioplayer_1591533901_ee9684c989_PlaylistManager.setCurrentPlaylist(pe.build());

        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1591533901_ee9684c989_track_files);
        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1591533901_ee9684c989_track_titles);
        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1591533901_ee9684c989_track_descriptions);
        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1591533901_ee9684c989_track_types);
        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        playlistMgrIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(playlistMgrIntent);
        showRefreshIndicator();
    }

    /**
     * The first call creates the adapter and later calls swap its playlist; the list then scrolls
     * to the saved position. Auto-play, from a requested index or the first track when
     * autoPlayPending is set, starts only if the service is stopped, or paused on a different
     * playlist: autoPlayTrack 2 with the service paused on this same playlist plays nothing, yet
     * autoPlayTrack still drops to -1.
     */
    private void refreshPlaylistAdapter()
    {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1591533901_ee9684c989));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        restoreListPosition();

        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) playTrack(autoPlayTrack);
                autoPlayTrack = -1;
            }
            else
            {
                // Returning here leaves autoPlayPending untouched.
                if (!autoPlayPending) return;
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) playTrack(0);
            }

            autoPlayPending = false;
        }
    }

    /**
     * Negative positions such as RecyclerView.NO_POSITION are ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0) return;
        playTrack(position);
        Analytics.trackEvent("Audio", "Play", "Audioplayer_1591533901_ee9684c989");
    }

    /**
     * The local current index moves even when nothing can be played; playback starts only if the
     * adapter yields an item at that index and a service reference exists, and then the service
     * receives this playlist plus a play intent carrying the index.
     */
    private void playTrack(int index)
    {
        if (playlist != null) playlist.setCurrentIndex(index);
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? (AudioItem) adapter.getItem(index) : null) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Dropping titleView makes the next setStatusText look the view up again.
            titleView = null;
            // Reached when audioService is still set from an earlier binding but serviceBound is
            // false, as after onStop; binding again delivers onServiceConnected, which does the UI
            // refresh skipped by this return.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updateSeekBar();
        }
    }

    private SharedPreferences getAudioPreferences()
    {
        // A private preferences file (mode 0) under a fixed name, shared by all instances of this
        // activity and holding the REPEAT_MODE and PLAYLIST_MODE keys.
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", 0);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, stores the enum
     * name with commit, which writes synchronously, and shows the message only when it is
     * non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message)
    {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.repeatMode = repeatMode;
        updateRepeatIcon(repeatMode);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * Sets the order on the local playlist and on the service's playlist, reshuffling on SHUFFLE,
     * then updates the icon and stores the name; switching back to SEQUENTIAL only changes the
     * order field.
     */
    private void setShuffleMode(Playlist.PlaylistOrder order, String message)
    {
        if (playlist != null)
        {
            playlist.order = order;
            if (order == Playlist.PlaylistOrder.SHUFFLE) playlist.shuffle();
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
        {
            servicePlaylist.order = order;
            // The service's copy is reshuffled only when it is not the same instance as this
            // playlist. A shared instance is already shuffled by the call above.
            if (order == Playlist.PlaylistOrder.SHUFFLE && (playlist != null ? !servicePlaylist.isSameInstance(playlist) : true)) servicePlaylist.shuffle();
        }
        updateShuffleIcon(order);
        SharedPreferences preferences = getAudioPreferences();
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) showToast(message);
    }

    /**
     * The stored value wins; the fallbacks apply only when getStoredRepeatMode returns null, which
     * happens only when no preferences object is returned. With nothing stored the lookup yields
     * OFF and the playlist's own mode is not consulted.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = getStoredRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null) repeatMode = playlist.repeatMode;
            else if (audioService != null) repeatMode = audioService.getRepeatMode();
            else repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same precedence as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    private Playlist.PlaylistOrder getShuffleMode()
    {
        Playlist.PlaylistOrder order = getStoredShuffleMode();
        if (order == null)
        {
            if (playlist != null) order = playlist.order;
            else if (audioService != null) order = audioService.getPlaylistOrder();
            else order = Playlist.PlaylistOrder.SEQUENTIAL;
        }
        return order;
    }

    private Playlist.RepeatMode getStoredRepeatMode()
    {
        SharedPreferences preferences = getAudioPreferences();
        // valueOf throws IllegalArgumentException if the stored string is not a RepeatMode name.
        return preferences != null ? Playlist.RepeatMode.valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    private Playlist.PlaylistOrder getStoredShuffleMode()
    {
        SharedPreferences preferences = getAudioPreferences();
        return preferences != null ? Playlist.PlaylistOrder.valueOf(preferences.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
    }

    /**
     * getPreferences(0) is this activity's own private preferences file; the index comes from
     * savePlayerState and defaults to 0.
     */
    private void restoreListPosition()
    {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null)
        {
            int index = preferences.getInt("listIndex", 0);
            if (layoutManager != null) layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Stores the first completely visible row, with the playlist state and current index alongside
     * when a playlist exists.
     */
    private void savePlayerState()
    {
        if (layoutManager != null)
        {
            int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 means no row is completely visible, so the list returns to the top.
            if (firstVisible == -1) firstVisible = 0;
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null)
            {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstVisible);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Share becomes a toolbar icon when shareIconEnabled is set and is removed otherwise; the
     * refresh item is kept only while needRefreshAction holds, and a spinner requested before the
     * menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareIconEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) showRefreshIndicator();
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current modes. Any order other than SEQUENTIAL
     * checks shuffle_mode_on; ONE_TRACK checks repeat_mode_single, ALL_TRACKS checks
     * repeat_mode_all, and OFF or any other value leaves repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem checked = subMenu.findItem(getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checked != null) checked.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem checked = subMenu.findItem(id);
                if (checked != null) checked.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Whenever handled stays false the item is also passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        switch (item.getItemId())
        {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so restoreListPosition can return to it when
                // the expanded playlist arrives.
                savePlayerState();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1591533901_ee9684c989");
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.share:
            {
                String text = "";
                // With a prepared service the text is listening_to formatted with the now-playing
                // title, unless that is empty or "no track", followed by the current item's uri
                // when it is shareable; without one, the playlist's current item is described by
                // buildListeningText.
                if (audioService != null && audioService.isPrepared())
                {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null && current.hasShareableUri())
                    {
                        if (text.length() > 0) text = text + " ";
                        text = text + current.uri;
                    }
                }
                else if (playlist != null && playlist.getCurrentIndex() != -1)
                {
                    text = buildListeningText(playlist.getCurrentItem());
                }
                // When no text was produced the message is listening_to formatted with
                // AppColors.getLabel.
                String msg = text.length() == 0 ? getString(R.string.listening_to, AppColors.getLabel(this, accentColor)) : text;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * False while the service, the playlist or the service's match with it is absent.
     */
    private boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry uses its group as the action and the row position as item id, which
     * onContextItemSelected reads back. Invalid positions get no entries, and the ringtone entry
     * appears only on a phone.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, final int position)
    {
        if (playlist == null || !playlist.isValidIndex(position)) return;
        final AudioItem item = playlist.getItem(position);
        if (item != null)
        {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        }
        else
        {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && isPhone())
        {
            menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
        }
        if (notificationEnabled)
        {
            menu.add(MENU_GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmEnabled)
        {
            menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (shareEnabled)
        {
            menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * An item id of -1 cannot be a row position, so such items go straight to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index = item.getItemId();
        int group = item.getGroupId();
        if (index == -1) return super.onContextItemSelected(item);

        switch (group)
        {
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        // The progress dialog is opened here; onPrepareDialog starts the lookup
                        // for pendingTrack.
                        pendingTrack = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                return true;
            case MENU_GROUP_RINGTONE:
                // canWriteSettings comes first; when it fails the user is sent to the system
                // settings screen, and onActivityResult continues with the storage permission
                // step.
                if (ringtoneEnabled)
                {
                    if (canWriteSettings())
                        requestStorageAndSet(MENU_GROUP_RINGTONE, index);
                    else
                        requestWriteSettingsAndSet(MENU_GROUP_RINGTONE, index);
                }
                return true;
            case MENU_GROUP_NOTIFICATION:
                if (notificationEnabled)
                {
                    if (canWriteSettings())
                        requestStorageAndSet(MENU_GROUP_NOTIFICATION, index);
                    else
                        requestWriteSettingsAndSet(MENU_GROUP_NOTIFICATION, index);
                }
                return true;
            case MENU_GROUP_ALARM:
                if (alarmEnabled)
                {
                    if (canWriteSettings())
                        requestStorageAndSet(MENU_GROUP_ALARM, index);
                    else
                        requestWriteSettingsAndSet(MENU_GROUP_ALARM, index);
                }
                return true;
            case MENU_GROUP_SHARE:
                if (shareEnabled)
                {
                    Intent shareIntent = null;
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null)
                        {
                            String listeningText = buildListeningText(selectedItem);
                            String msg = listeningText.length() == 0 ? getString(R.string.listening_to, AppColors.getLabel(this, accentColor)) : listeningText;

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) startActivity(shareIntent);
                }
                return true;
            case MENU_GROUP_PLAY_TRACK:
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    // Play-after-download applies only to remote tracks that are not live streams.
                    // A play intent for the service, carrying the index, playlist id, manager
                    // action prefix, title and a pending intent that reloads the saved playlist,
                    // is wrapped in a PendingIntent and handed to the cache service as the
                    // autoplay intent of the download.
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
                    {
                        // Separate request codes from RequestCodes.next keep the load and play
                        // PendingIntents distinct, since the request code is part of a
                        // PendingIntent's identity.
                        int reqid = RequestCodes.next();
                        Playlist currentPlaylist = playlist;
                        String title = selectedItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", currentPlaylist.id);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1591533901_ee9684c989_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", title);
                        Intent loadIntent = Audioplayer_1591533901_ee9684c989_PlaylistManager.createLoadIntent(this, PLAYLIST_NAME);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, reqid, playIntent, 0);

                        if (playPendingIntent != null)
                        {
                            // download the track, then start playback
                            if (audioCacheService != null)
                            {
                                audioCacheService.enqueueDownload(selectedItem.uri, false, true, playPendingIntent);
                            }
                            else
                            {
                                Intent queueIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                queueIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                queueIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                queueIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", playPendingIntent);
                                startService(queueIntent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audioplayer_1591533901_ee9684c989");
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return true;
            case MENU_GROUP_CACHE_TRACK:
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream())
                    {
                        // Download only: the bound service is called directly, otherwise an intent
                        // with AUTOPLAY false is sent.
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(selectedItem.uri);
                        }
                        else
                        {
                            Intent queueIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            queueIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                            queueIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                            startService(queueIntent);
                        }
                    }
                }
                return true;
            case MENU_GROUP_CLEAR_TRACK:
                // Cancelling needs a bound cache service; without one nothing happens.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null) audioCacheService.cancelDownload(selectedItem.uri);
                }
                return true;
            case MENU_GROUP_UNCACHE_TRACK:
                if (playlist != null)
                {
                    AudioItem selectedItem = playlist.getItem(index);
                    if (selectedItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCached(selectedItem.uri);
                        }
                        else
                        {
                            Intent deleteIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                return true;
            case MENU_GROUP_PLAY:
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audioplayer_1591533901_ee9684c989");
                return true;
            case MENU_GROUP_PAUSE:
                playTrack(index);
                Analytics.trackEvent("Audio", "Play", "Audioplayer_1591533901_ee9684c989");
                return true;
            case MENU_GROUP_PLAY_PAUSE:
                // Only the service's current track of this playlist can be paused or stopped from
                // its row.
                if ((audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index))
                {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent playPauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playPauseIntent);
                }
                return true;
            case MENU_GROUP_STOP:
                if ((audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(index))
                {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                return true;
            case MENU_GROUP_GOTO:
                if (audioService != null && playlist != null)
                {
                    // For the current track of the playing playlist this seeks to 0 and zeroes the
                    // cached size; for other rows it zeroes the size only when a cache service is
                    // bound. The list is redrawn only when one of these ran.
                    boolean refresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) audioCacheService.setSize(playlist.getItemUri(index), 0);
                        refresh = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setSize(playlist.getItemUri(index), 0);
                        refresh = true;
                    }

                    if (refresh)
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Remembers the request, then sets the track at once if storage permission is already granted.
     * Otherwise it asks, through a rationale dialog first when the platform says one should be
     * shown, using modeFrom as the request code so onRequestPermissionsResult knows which sound
     * type to set.
     */
    private void requestStorageAndSet(int modeFrom, int indexFrom)
    {
        pendingPermissionType = modeFrom;
        pendingPermissionValue = indexFrom;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                String reason = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
                {
                    @Override public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1591533901_ee9684c989.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingPermissionType);
                                break;
                            // Declining or dismissing the rationale clears the pending request.
                            case DialogInterface.BUTTON_NEGATIVE: pendingPermissionType = -1; pendingPermissionValue = -1; break;
                            default: pendingPermissionType = -1; pendingPermissionValue = -1; break;
                        }
                    }
                };

                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
                {
                    @Override public final void onCancel(DialogInterface dialog)
                    {
                        pendingPermissionType = -1; pendingPermissionValue = -1;
                    }
                };

                showPermissionRationale(reason, positiveListener, cancelListener);
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, modeFrom);
            }
        }
        else
        {
            // Maps the menu group to the RingtoneManager type; any other group sets nothing but
            // still clears the pending request.
            switch (modeFrom)
            {
                case MENU_GROUP_RINGTONE: setTrackAs(indexFrom, RingtoneManager.TYPE_RINGTONE); break;
                case MENU_GROUP_NOTIFICATION: setTrackAs(indexFrom, RingtoneManager.TYPE_NOTIFICATION); break;
                case MENU_GROUP_ALARM: setTrackAs(indexFrom, RingtoneManager.TYPE_ALARM); break;
                default: break;
            }

            pendingPermissionType = -1;
            pendingPermissionValue = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by which; dismissing the dialog
     * without a button goes to cancelListener.
     */
    private void showPermissionRationale(String reason, DialogInterface.OnClickListener positiveListener, DialogInterface.OnCancelListener cancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(reason)
            .setPositiveButton(android.R.string.ok, positiveListener)
            .setNegativeButton(android.R.string.cancel, positiveListener)
            .setOnCancelListener(cancelListener)
            .create()
            .show();
    }

    /**
     * An empty grantResults, as when the request was interrupted, sets nothing; the pending
     * request is cleared after every result, including codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case MENU_GROUP_RINGTONE:
                // pendingPermissionValue holds the track index stored by requestStorageAndSet.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAs(pendingPermissionValue, RingtoneManager.TYPE_RINGTONE);
                break;
            case MENU_GROUP_NOTIFICATION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAs(pendingPermissionValue, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case MENU_GROUP_ALARM:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                    setTrackAs(pendingPermissionValue, RingtoneManager.TYPE_ALARM);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionType = -1;
        pendingPermissionValue = -1;
    }

    /**
     * Explains and then opens the system screen for modifying system settings; the result comes
     * back to onActivityResult under REQUEST_WRITE_SETTINGS, which continues with
     * requestStorageAndSet.
     */
    private void requestWriteSettingsAndSet(int modeFrom, int indexFrom)
    {
        pendingPermissionType = modeFrom;
        pendingPermissionValue = indexFrom;
        String reason = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
        {
            @Override public final void onClick(DialogInterface dialog, int which)
            {
                switch (which)
                {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The package uri opens the settings page for this application only.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        String uriString = "package:com.ixlerel.dev532338.app719647";
                        intent.setData(Uri.parse(uriString));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE: pendingPermissionType = -1; pendingPermissionValue = -1; break;
                    default: pendingPermissionType = -1; pendingPermissionValue = -1; break;
                }
            }
        };

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override public final void onCancel(DialogInterface dialog)
            {
                pendingPermissionType = -1; pendingPermissionValue = -1;
            }
        };

        showPermissionRationale(reason, positiveListener, cancelListener);
    }

    /**
     * Before Build.VERSION_CODES.M the permission is granted at install, so true is returned.
     */
    private boolean canWriteSettings()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return Settings.System.canWrite(this);
        return true;
    }

    /**
     * Called from the lookup task callbacks; clears the lookup state, then on the main thread
     * replaces the progress dialog with the info dialog.
     */
    private void showTrackInfo(final AudioItem track, final StreamInfo info)
    {
        trackInfoTask = null;
        pendingTrack = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public final void run()
                {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    // Compared by identity with StreamInfo.empty(); that result and null both give
                    // the plain track title and no metadata block.
                    if (info != null && info != StreamInfo.empty())
                    {
                        String newline = System.getProperty("line.separator");
                        StringBuilder sb;
                        // With a song title from the stream the title becomes the track title, a
                        // blank line and the song title.
                        if ((info.getSongTitle().length() > 0))
                        {
                            sb = new StringBuilder();
                            sb.append(track.title);
                            sb.append(newline);
                            sb.append(newline);
                            sb.append(info.getSongTitle());
                            trackInfoTitle = sb.toString();
                        }
                        else
                        {
                            trackInfoTitle = track.title;
                        }
                        // Five lines: online or offline from serverStatus, where any nonzero value
                        // counts as online, then current and unique listeners, peak listeners,
                        // maximum listeners and bitrate.
                        sb = new StringBuilder();
                        sb.append(getString(info.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline));
                        sb.append(newline);
                        sb.append(getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners));
                        sb.append(newline);
                        sb.append(getString(R.string.metadata_peak_listeners, info.peakListeners));
                        sb.append(newline);
                        sb.append(getString(R.string.metadata_max_listeners, info.maxListeners));
                        sb.append(newline);
                        sb.append(getString(R.string.metadata_bitrate, info.bitrate));
                        trackInfoMetadata = sb.toString();
                    }
                    else
                    {
                        trackInfoTitle = track.title;
                        trackInfoMetadata = "";
                    }

                    // Artist, album and year are blank here, so onPrepareDialog hides those
                    // sections; the description comes from the playlist item and the scroll
                    // position restarts at the top.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = track.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(DIALOG_TRACK_INFO);
                    // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                    if (info == null && track.type.isLiveStream() && isNewHtml(track.uri))
                    {
                        lastBadHtml = track.uri;
                    }
                }
            });
        }
    }

    /**
     * False for null and for the uri that last failed, so a failed stream is not queried again
     * until another stream fails.
     */
    private boolean isNewHtml(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Managed dialogs are built once per id and reused by showDialog until removeDialog; the track
     * info view is inflated with its dialog and kept in trackInfoView for onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public final void onCancel(DialogInterface dialog)
                    {
                        // Cancelling while no task exists simply dismisses the dialog.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public final void onClick(DialogInterface dialog, int which)
                            {
                                // OK and cancel both clear showingTrackInfo, so
                                // onSaveInstanceState no longer records the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public final void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Runs on every showDialog. For the info dialog it fills each section from the fields and
     * hides any section whose text is empty; for the progress dialog it starts the lookup that
     * suits pendingTrack.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A null or empty title shows the "no title" text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section hides or shows its heading, divider line and text together, keyed
                // on whether the text is non-empty.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoMetadata != null && trackInfoMetadata.length() > 0)
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoMetadata);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // restore the scroll position of the dialog
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            // Posted so the scroll is applied after the dialog has laid out the
                            // new text.
                            scrollView.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            final AudioItem track = pendingTrack;
            if (track != null)
            {
                // A live stream whose uri is not the last failed one is queried for remote
                // metadata; one that failed before opens the dialog at once with empty info.
                if (track.type.isLiveStream())
                {
                    if (isNewHtml(track.uri))
                    {
                        pendingTrack = track;
                        InfoLoadingTask.Listener callback = new InfoLoadingTask.Listener()
                        {
                            @Override
                            public void onResult(StreamInfo info)
                            {
                                showTrackInfo(track, info);
                            }
                        };
                        RemoteMetadataTask task = new RemoteMetadataTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { track.uri });
                        return;
                    }
                    showTrackInfo(track, StreamInfo.empty());
                    return;
                }

                pendingTrack = track;
                InfoLoadingTask.Listener callback = new InfoLoadingTask.Listener()
                {
                    @Override
                    public void onResult(StreamInfo info)
                    {
                        showTrackInfo(track, info);
                    }
                };
                // Bundled asset tracks are read through a file descriptor opened from the assets;
                // every other track is probed by uri with StreamProbeTask.
                if (track.isAsset())
                {
                    AssetInfoTask task = new AssetInfoTask(callback);
                    trackInfoTask = task;
                    try
                    {
                        String uri = track.uri;
                        String folder = playlist.folder;
                        // Folder "music" with uri "a.mp3" opens "music/a.mp3"; a null or empty
                        // folder opens "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        return;
                    }
                    catch (IOException e)
                    {
                        // On failure the lookup state is cleared and the progress dialog removed
                        // on a later main-thread pass; no info dialog is shown.
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrack = null;
                        if (handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                }
                            });
                        }
                        return;
                    }
                }

                StreamProbeTask task = new StreamProbeTask(callback);
                trackInfoTask = task;
                task.execute(new String[] { track.uri });
                return;
            }

            // With no pending track there is nothing to look up, so the progress dialog is
            // removed.
            if (handler != null)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                });
            }
        }
    }

    /**
     * Back from the write-settings screen: if the permission is now granted and a request is
     * pending, the storage step follows; otherwise the request is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionType != -1 && pendingPermissionValue != -1)
                {
                    requestStorageAndSet(pendingPermissionType, pendingPermissionValue);
                }
            }
            else
            {
                pendingPermissionType = -1;
                pendingPermissionValue = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE does.
     */
    private boolean isPhone()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
     * the track is not a live stream and a ringtone is set only on a phone; the first failing
     * check shows a toast and stops. Otherwise SetRingtoneService receives the item, the playlist
     * folder and the RingtoneManager type.
     */
    private void setTrackAs(int index, int ringtoneType)
    {
        if (!isExternalStorageMounted())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist == null)
        {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
        if (item == null)
        {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }
        if (item.type.isLiveStream())
        {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
        {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
        startService(intent);
    }

    /**
     * Maps the three supported RingtoneManager types to display names; any other type, such as
     * TYPE_ALL, throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        if (ringtoneType != RingtoneManager.TYPE_ALARM)
        {
            switch (ringtoneType)
            {
                case RingtoneManager.TYPE_RINGTONE:
                    return getString(R.string.ringtone);
                case RingtoneManager.TYPE_NOTIFICATION:
                    return getString(R.string.notification_sound);
                default:
                    throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(ringtoneType)));
            }
        }
        return getString(R.string.alarm_sound);
    }

    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Title "Song" with artist "A" and album "B" gives "Song (A, B)", and with only album "B"
     * gives "Song (B)"; a shareable uri is then appended after a space. Without a title the uri
     * alone is used, a null item leaves the text empty, and the result is wrapped in listening_to.
     */
    private String buildListeningText(AudioItem item)
    {
        String text = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = title + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum) details = details + ", " + album;
                        if (hasYear) details = details + ", " + year;
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear) details = details + ", " + year;
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = item.hasShareableUri() ? (title.length() > 0 ? title + " " : title) + item.uri : title;
            }
            else
            {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) text = item.uri;
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Dispatches control clicks by view id; a null view is ignored.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null) return;
        int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Play starts the playlist's current index, or 0 when there is no playlist.
                playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                Analytics.trackEvent("Audio", "Play", "Audioplayer_1591533901_ee9684c989");
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null) startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.stop)
        {
            if (audioService != null) startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        else if (id == R.id.prev)
        {
            // When the service plays this playlist the service moves to the previous track;
            // otherwise only the local cursor moves and the rows are redrawn, and nothing plays.
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle)
        {
            // Toggles between SEQUENTIAL and SHUFFLE and confirms the new state in a toast.
            if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL)
            {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat)
        {
            // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the new
            // mode.
            switch (getRepeatMode())
            {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    private void showRefreshIndicator()
    {
        if (refreshMenuItem != null)
        {
            // Expanding the refresh item's action view shows the spinner; hideRefreshIndicator
            // collapses it again.
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressPending = false;
            return;
        }
        // the menu is not ready yet; show the indicator once it is created
        startProgressPending = true;
    }

    private void hideRefreshIndicator()
    {
        if (refreshMenuItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        startProgressPending = false;
    }

    /**
     * Looks the seek bar up on every call because onStop clears the field. When the service plays
     * this playlist the bar is enabled, filled from the service if prepared, given a drag listener
     * and the buttons synced; otherwise it is disabled and reset to the "no track" state and the
     * list is redrawn.
     */
    private void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) return;

        if (audioService != null && isPlayingThisPlaylist())
        {
            seekBar.setEnabled(true);
            if (audioService.isPrepared())
            {
                seekBar.setMax(audioService.getDuration());
                // The title is overwritten only when the view is not cached yet, nothing was set,
                // or it shows "no track".
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                {
                    setStatusText(audioService.getNowPlayingText());
                }
                int position = audioService.getCurrentPosition();
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
                else
                {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration != -1)
                {
                    setTotalTimeText(TimeFormat.format(duration));
                }
                else
                {
                    setTotalTimeText("0:00");
                }
                // Starts the once-per-second polling in progressUpdater while playing.
                if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
            }
            else
            {
                seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {
                @Override
                public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
                {
                    // Drags update the time text even when the service has moved to another
                    // playlist, but seek only when it still plays this one.
                    if (fromUser && audioService != null)
                    {
                        if (isPlayingThisPlaylist()) audioService.seekTo(progress);
                        setCurrentTimeText(TimeFormat.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar bar) {}

                @Override
                public final void onStopTrackingTouch(SeekBar bar) {}
            });
            updatePlayPauseButtons(audioService.isPlaying());
            return;
        }

        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setCurrentTimeText("0:00");
        setTotalTimeText("0:00");
        setStatusText(getString(R.string.no_track));
        showTimeIndicator();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * Zeroes the bar and the time text without touching its enabled state or maximum.
     */
    private void resetSeekBar()
    {
        if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTimeText("0:00");
    }

    // hands the new playlist to the audio service, keeping the service's current track selected
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing is handed over without a service or a new playlist.
        if (audioService == null || newPlaylist == null) return;

        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null)
        {
            // Playlist.prepareComparison is called before each matches check.
            Playlist.prepareComparison();
            // When the service's playlist does not match, it must at least be the same playlist
            // for the hand-over to go ahead. The service's index is kept if it still points at the
            // service's current item; otherwise that item is searched in the new playlist by item,
            // then by uri. Service index -1 with the current item's uri at position 3 gives the
            // new playlist index 3; if it is not found the new index is left as it was.
            if (!servicePlaylist.matches(playlist))
            {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) return;
                int serviceTrackIndex = servicePlaylist.getCurrentIndex();
                if (serviceTrackIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem()))
                {
                    AudioItem current = audioService.getCurrentItem();
                    if (current != null)
                    {
                        serviceTrackIndex = newPlaylist.indexOf(current);
                        if (serviceTrackIndex == -1) serviceTrackIndex = newPlaylist.indexOf(current.uri);
                    }
                    else
                    {
                        serviceTrackIndex = -1;
                    }
                }
                if (newPlaylist.isValidIndex(serviceTrackIndex)) newPlaylist.setCurrentIndex(serviceTrackIndex);
            }
            // The playback state is copied so the new instance reports what the service is doing.
            newPlaylist.state = audioService.getState();
        }

        audioService.setPlaylist(newPlaylist);
        audioService.resumePosition = 0;
    }

    /**
     * False for a null or empty name or without a bound cache service; otherwise checks the file
     * at the path the cache service gives for that name.
     */
    private boolean cachedFileExists(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }

    /**
     * The manager replies with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR, all handled by
     * PlaylistManagerReceiver; maxAgeMillis is passed through as the age limit for the saved file.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.action.LOAD", null, this, Audioplayer_1591533901_ee9684c989_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The playlist is published in the manager's static holder before the SAVE request starts,
     * since the intent carries only the file name.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591533901_ee9684c989.PlaylistManager.action.SAVE", null, this, Audioplayer_1591533901_ee9684c989_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
        Audioplayer_1591533901_ee9684c989_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible when both exist; pause shows only while playing
     * this playlist.
     */
    private void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    /**
     * SHUFFLE gets the primary tint; SEQUENTIAL and any other order get the shuffle drawable with
     * the secondary tint.
     */
    private void updateShuffleIcon(Playlist.PlaylistOrder order)
    {
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button == null) return;
        switch (order)
        {
            case SEQUENTIAL:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SHUFFLE:
                button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * ONE_TRACK shows the repeat-one drawable; ONE_TRACK and ALL_TRACKS are tinted with the
     * primary color, OFF and other values with the secondary.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
    {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view == null) return;
        switch (repeatMode)
        {
            case OFF:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ONE_TRACK:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            default:
                view.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
        }
    }

    /**
     * One Toast is reused, so quick repeated taps replace its text instead of queueing new toasts.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up once and cached; without it the text is dropped.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) totalTimeView.setText(text);
    }

    private void setCurrentTimeText(String text)
    {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(text);
    }

    /**
     * The field is updated even when the title view cannot be found, so later comparisons still
     * see the latest text.
     */
    private void setStatusText(String text)
    {
        statusText = text;
        if (titleView == null) titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(text);
    }

    /**
     * Needs currentTimeView, which setCurrentTimeText caches on first use; before that nothing
     * happens.
     */
    private void showTimeIndicator()
    {
        if (blinker != null && currentTimeView != null)
        {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
}
