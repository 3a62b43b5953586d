/*
 * Runs an audio player screen that lists a playlist in a RecyclerView and drives playback through
 * a bound AudioService, with play, pause, stop, next, previous, seek, shuffle and repeat controls.
 * The playlist is either built in place from string-array resources or, when Playlist.isExpandable
 * says so, loaded, expanded and saved by the PlaylistManager service, whose answers come back as
 * local broadcasts to PlaylistManagerReceiver. Playback state, position and now-playing text reach
 * the screen the same way through AudioServiceReceiver. onStart binds the service and registers
 * the receivers and onStop undoes both, so service-driven UI updates happen only between those
 * calls. Shuffle and repeat choices persist in SharedPreferences, and row context menus set system
 * sounds, share, fetch track info into managed dialogs, or manage cached downloads.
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
 * Serves as its own click listener for the control buttons and as the PlaylistAdapter's row-click
 * and context-menu callback; refreshAdapter passes this activity to the adapter in all three
 * roles, so onItemClick and populateContextMenu receive adapter positions that index straight into
 * playlist.
 */
public class Audioplayer_1589116798_bd2ad3c738 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean defaultEnabled = true;

    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable asks
     * it with this activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * True from onServiceConnected until onServiceDisconnected or onStop; together with
     * serviceBinding it keeps onStart from binding twice.
     */
    private boolean serviceBound = false;
    /**
     * Raised before each bindService call in onStart and playTrack and lowered only in onStop, so
     * it stays true after the connection arrives as well; onStop tests it with serviceBound to
     * decide whether unbindService is owed even when the connection was never delivered.
     */
    private boolean serviceBinding = false;
    private boolean cacheBound;

    /**
     * Taken from the binder in onServiceConnected and cleared in onDestroy; nearly every use
     * checks it for null, because taps, menu picks and broadcasts can arrive before the connection
     * or after destruction.
     */
    private AudioService audioService;
    /**
     * Set when cacheServiceConnection connects; while it is null the context-menu download and
     * delete actions fall back to starting AudioCacheService with an intent, and the cancel action
     * is skipped.
     */
    private AudioCacheService audioCacheService;

    private TextView titleView;

    /**
     * Phase flag for the blink runnable: each tick applies the current value to currentTimeView
     * and then flips it, so the elapsed time alternates visible, invisible, visible on successive
     * ticks.
     */
    private boolean blinkVisible = false;

    /**
     * Started when the service holding this playlist is paused (after connect, after a playlist
     * load, or on a Paused broadcast) so the elapsed time flashes; stopBlinking ends it on
     * Preparing, Playing and Stopped, on an idle UI reset and in onStop.
     */
    private BlinkHelper blinker = new BlinkHelper(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Forces the time view back to VISIBLE after stopping, since the blink may have ended during
     * an invisible phase. It does nothing until setCurrentTime has looked up currentTimeView, and
     * the same null test makes the blink runnable skip its ticks until then.
     */
    private void stopBlinking() {
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private TextView currentTimeView;
    private TextView totalTimeView;

    /**
     * Text and scroll offset shown in the track-info dialog (id 2). loadTrackInfo fills them,
     * onPrepareDialog reads them, and onSaveInstanceState and onCreate carry them across
     * recreation so a dialog shown again after rotation keeps its content.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched while the progress dialog (id 3) is up; non-null means a
     * fetch is pending. It is saved as a Parcelable, and a restored value makes onCreate treat
     * track info as being restored.
     */
    AudioItem pendingTrackItem;
    /**
     * Running fetch for pendingTrackItem, kept so the progress dialog's cancel listener and
     * onDestroy can cancel it.
     */
    InfoLoadingTask trackInfoTask;
    /**
     * URI of the last live stream whose metadata fetch returned null; isNewHtml compares against
     * it so that stream is not queried again and gets empty info instead. It is written from the
     * task's result listener, read in onPrepareDialog and saved in instance state.
     */
    volatile String lastBadHtml;

    /**
     * True while the track-info dialog is meant to be visible; set by loadTrackInfo, cleared by
     * the dialog's OK and cancel listeners, and checked by onPrepareDialog and
     * onSaveInstanceState.
     */
    boolean showingTrackInfo;

    /**
     * True when Playlist.isExpandable reports that the track resources need the PlaylistManager
     * service; then the playlist is loaded or expanded asynchronously, and onRestart and onStop
     * also consult this flag.
     */
    private boolean playlistExpandable;

    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    // Assigned in onCreate()
    protected LinearLayoutManager layoutManager;
    /**
     * Taken in onCreate without a null check and dereferenced by playTrack, refreshPlaybackUi and
     * the receivers, so audio_main must contain R.id.recycler.
     */
    protected RecyclerView recyclerView;

    /**
     * The list shown on screen. onServiceConnected may replace it with the service's own Playlist
     * object when isSamePlaylist matches, after which activity and service share one instance;
     * setShuffleMode relies on isSameInstance to avoid shuffling that shared list twice.
     */
    private Playlist playlist;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private AudioTask cacheLoader;
    /**
     * Cancelled with interruption and dropped in onStop; its loop tests isCancelled before each
     * track, so a cancel takes effect between tracks.
     */
    private CacheStateTask cacheStateTask;

    /**
     * Looked up again on every refreshPlaybackUi and cleared in onStop; progressUpdater and the
     * position broadcast skip updates while it is null, which ends the once-a-second polling until
     * the next refresh.
     */
    private SeekBar seekBar;

    /**
     * Found lazily in onCreate or updatePlayButtons; after updatePlayButtons runs, exactly one of
     * play and pause is visible when both buttons exist.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Starting tint, kept only until applyToolbarColors runs at the end of onCreate; that method
     * replaces primaryColor when given a color or when the toolbar_theme attribute resolves, and
     * otherwise this value stays. primaryColor tints play, pause, skip buttons, title and times
     * and marks active shuffle and repeat modes.
     */
    private int primaryColor = ~(1<<29);
    /**
     * Tint of the shuffle and repeat indicators in their inactive modes; derived from the toolbar
     * theme and primaryColor, or equal to primaryColor when the theme attribute is missing.
     */
    private int secondaryColor = ~(1<<29);

    /**
     * Remembers a set-sound request across the rationale dialog, the system permission prompt and
     * the write-settings screen: type 1 is ringtone, 2 notification, 3 alarm, and -1 in both
     * fields means nothing is pending. The type doubles as the permission request code. Neither
     * field is written to the saved instance state.
     */
    private int pendingRequestType = -1;
    private int pendingRequestIndex = -1;

    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    //
    // The track index to auto play, if any, taken from the launching intent.
    //
    private int autoPlayTrack = -1;

    //
    // True when we want to start playing as soon as the service is connected
    // and the playlist is loaded.
    //
    private boolean autoPlayPending;

    //
    // True if we want to show the progress display on the refresh menu item
    // as soon as it is available.
    //
    private boolean startProgressWhenReady;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists and
     * saved in instance state, so a recreated activity keeps the item even while PlaylistManager
     * is busy and the flags are not recomputed.
     */
    private boolean needRefreshAction;

    /**
     * Last text passed to setTrackTitle, stored even when the title view is missing. It survives
     * recreation through the bundle, and the Stopped and now-playing handlers compare it with the
     * no_track string to decide whether to blank the title.
     */
    private String statusText;
    /**
     * One reusable Toast created on first use by showToast, so repeated shuffle and repeat toggles
     * replace the message instead of queueing several.
     */
    private Toast toast = null;

    // Flag that determines whether we want to offer "Set as Ringtone/Notification" to the menu
    private boolean ringtoneEnabled = true;
    /**
     * These flags gate both the entries populateContextMenu adds and the handling in
     * onContextItemSelected; the ringtone entry also requires hasPhoneRadio.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;

    // Flag that determines whether we want to offer "Share" to the track list context menu
    private boolean shareEnabled = true;

    // Flag that determines whether we want to offer the "Share" menu option in the action bar
    private boolean shareMenuEnabled = true;

    /**
     * Computed once in onCreate, -1 meaning not yet computed; the share paths pass it to
     * AppColors.getLabel for the fallback "listening to" text.
     */
    int accentIndex = -1;

    /**
     * Display rotation recorded in onCreate.
     */
    private int lastRotation = -1;

    /**
     * Background color received in onToolbarSwatchReady and applied to the music control bar.
     */
    private int toolbarBackgroundColor;

    /**
     * Content view of the track-info dialog, inflated in onCreateDialog(2); onPrepareDialog fills
     * it and onSaveInstanceState reads its scroll offset, so it stays null until that dialog has
     * been created once.
     */
    private View trackInfoView;

    /**
     * Null until the options menu is built, and null when refresh is not offered; showRefreshItem
     * defers through startProgressWhenReady while it is null.
     */
    private MenuItem refreshItem;

    /**
     * Bound to the thread that constructs the activity, the main thread, so task callbacks post
     * their dialog and field updates here rather than touching views from a worker.
     */
    private final Handler handler = new Handler();

    private LocalBroadcastManager broadcastManager;

    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The binder exposes its service through serviceReference; the result may be null,
            // which the checks below and elsewhere allow for, and serviceBound is set either way.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // Controls are redrawn first so seek bar, times and title match the service before the
            // playlist is matched below.
            refreshPlaybackUi();
            seekTraceEnabled();

            // Resumes the flashing time when the service was left paused on this playlist, since
            // onStop stopped the blinker.
            if (audioService != null && isCurrentPlaylistPlaying()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                if (blinker != null) {
                    blinker.start();
                }
            }

            // Match the local playlist with the one held by the service, if any.
            if (playlist != null && audioService != null) {
                // If the service holds a non-empty list that isSamePlaylist matches, the activity
                // adopts the service's object and hands it to the adapter; if it holds a different
                // list, each side keeps its own; if it holds none or an empty one, the local list
                // is handed over. Without a local playlist yet, this block and the autoplay in it
                // are left for refreshAdapter.
                Playlist serviceList = audioService.getPlaylist();
                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.isSamePlaylist(serviceList)) {
                        playlist = serviceList;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(audioCacheEnabled());
                        audioCacheEnabled();
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(audioCacheEnabled());
                }
                audioCacheEnabled();

                // The intent's track plays only if the service is stopped, or paused on a
                // different playlist, so a track already running from this list is not restarted;
                // the request is cleared in every case so a later reconnect does not replay it.
                // Example: AutoPlayTrack 2 with the service stopped plays row 2 and sets
                // autoPlayTrack to -1.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            // Set the shuffle and repeat button icons to reflect the current modes
            updateModeIcons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            // The service is switched to the shared "audio_cache.dat" before this activity's own
            // cache file is merged into it.
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1589116798_bd2ad3c738_cache.dat");
            audioCacheEnabled();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // The loader is dropped together with the connection.
            cacheBound = false;
            cacheLoader = null;
            audioCacheEnabled();
        }
    };

    /**
     * Polls the service once a second: each run writes the position into the seek bar and
     * current-time text and reschedules itself only while the service is playing, so pausing or
     * stopping ends the loop and refreshPlaybackUi must start it again. A position of -1 shows
     * "0:00". When seekBar is null, as after onStop, it ends without rescheduling.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int current = audioService.getCurrentPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormat.format(current));
                    } else {
                        seekBar.setProgress(current);
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                    return;
                }
                seekTraceEnabled();
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with this activity and the "material" key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589116798_bd2ad3c738_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }


    @Override
    protected void setContentView() {
        // Inflates audio_main, which must hold the recycler, the music_controls stub and the
        // control views looked up in onCreate.
        setContentView(R.layout.audio_main);
    }


    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }


    /**
     * Overridden without calling super, so whatever AndromoActivity does on a user-leave hint is
     * skipped for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The local broadcast manager kept here registers the three receivers in onStart and
        // unregisters them in onStop.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589116798_bd2ad3c738_activity_title);

        // When the stub is absent nothing is inflated, and the lookups below find only what
        // audio_main itself contains.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated layout keeps the id of its own root instead of
            // taking a new one.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is wired to this activity's onClick, which dispatches on the view id; a
        // missing button is skipped rather than failing.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        // Kept as a field because restoreListPosition scrolls it and saveListPosition reads the
        // first completely visible row from it.
        recyclerView.setLayoutManager(layoutManager);

        // -1 marks not computed, so AppColors is asked for the accent index once per instance.
        if (accentIndex == -1) {
            accentIndex = AppColors.getAccentColor(this);
        }

        boolean restoringTrackInfo;
        // Keys here must match the ones written in onSaveInstanceState; a missing key reads back
        // as null, false or 0.
        if (savedInstanceState != null) {
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch means the progress dialog was up when the activity went away, so it
            // counts as restoring track info, which sets the playlist load's max age to 0 below.
            if (pendingTrackItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Putting the restored title on screen now keeps it visible until the service
            // reconnects; a later refreshPlaybackUi may replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Track to start playing automatically on launch, if specified by the intent.
        Intent intent = getIntent();
        // -1 when the extra is absent, meaning no autoplay; refreshAdapter or onServiceConnected
        // acts on it once both a playlist and the service exist.
        if (intent != null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;

        // When PlaylistManager is idle, this chooses between asking it to load the saved expanded
        // playlist (expandable case) and building the list synchronously from resources. When it
        // is busy, as after a recreation mid-operation, no new request is sent and the result
        // arrives by broadcast once onStart has registered the receiver.
        if (! Audioplayer_1589116798_bd2ad3c738_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589116798_bd2ad3c738_track_types, R.array.Audioplayer_1589116798_bd2ad3c738_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Accept a saved playlist up to one day old unless track info is shown or restored.
                long maxAge = 1000 * 60 * 60 * 24;
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0;
                }
                // The age limit is 1000 * 60 * 60 * 24 = 86,400,000 ms, computed in int, which it
                // fits, then widened to long, unless set to 0 above. PlaylistManager answers with
                // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts expandPlaylist.
                loadPlaylistFile(maxAge);
            }
            else {
                // Non-expandable path: the track arrays become a playlist on the spot. folder
                // prefixes asset file names when track info is read from assets, and id is the
                // class name, the same value expandPlaylist gives its template.
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.folder = "Audioplayer_1589116798_bd2ad3c738/playlist_6";
                Playlist.PlaylistExpander result = builder.addTracks(this,
                        R.array.Audioplayer_1589116798_bd2ad3c738_track_files,
                        R.array.Audioplayer_1589116798_bd2ad3c738_track_titles,
                        R.array.Audioplayer_1589116798_bd2ad3c738_track_descriptions,
                        R.array.Audioplayer_1589116798_bd2ad3c738_track_types);
                // Modes come from stored preferences; playlist is still null here, so
                // getShuffleMode and getRepeatMode cannot fall back to it.
                result.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                result.order = getShuffleMode();
                result.repeatMode = getRepeatMode();
                result.id = getClass().getName();
                playlist = result.build();

                // Build a suitable adapter and assign our layout manager
                refreshAdapter();
            }
        }
        else {
            // On a fresh start the flags are computed here; after recreation they already came
            // from the bundle above.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589116798_bd2ad3c738_track_types, R.array.Audioplayer_1589116798_bd2ad3c738_track_files);
                needRefreshAction = playlistExpandable;
            }

            //
            // If PlaylistManager is in the middle of an operation, show the ActionProgress widget.
            //
            if (Audioplayer_1589116798_bd2ad3c738_PlaylistManager.isExpanding(this)) {
                // Shows the progress widget on the refresh item now, or defers it until the menu
                // exists.
                showRefreshItem();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 asks applyToolbarColors to take the text color from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * -1 means derive from the theme; any other value is used as the color. Opaque white is also
     * -1 as an int (0xFFFFFFFF), so passing it is read as the theme request. After choosing
     * primaryColor it derives secondaryColor and tints each control that exists.
     */
    private void applyToolbarColors(int toolbarColor) {
        if (toolbarColor == -1) {
            int themeIndex = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeIndex != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, themeIndex));
            }
        } else {
            primaryColor = toolbarColor;
        }

        // secondaryColor starts equal to primaryColor, so without a toolbar theme the inactive
        // indicators look the same as the active ones.
        secondaryColor = primaryColor;
        int themeIndex = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeIndex != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, themeIndex), primaryColor);
        }

        // Views are looked up afresh because the matching fields may still be null at this point;
        // these locals shadow the fields of the same names.
        final ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryColor);
        }

        final TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryColor);
        }

        final ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        }

        final TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(primaryColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(final int toolbarBackgroundColor, final int toolbarColor) {
        // A background of -1 leaves the control bar's background unchanged; the foreground color
        // is applied in every case.
        if (toolbarBackgroundColor != -1) {
            this.toolbarBackgroundColor = toolbarBackgroundColor;

            final LinearLayout musicControlbar = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlbar != null) {
                musicControlbar.setBackgroundColor(this.toolbarBackgroundColor);
            }
        }

        applyToolbarColors(toolbarColor);
    }

    private static String getAnalyticsEventName() {
        // Worked: "Audio".toLowerCase() is "audio", giving "audio_event".
        return ("Audio".toLowerCase() + "_event");
    }

    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // serviceBinding stops a second bindService while one is still in flight. onStop clears
        // it.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // BIND_AUTO_CREATE creates AudioService if it is not running; the intent carries the
            // START action and player type 0.
            Intent si = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
            si.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            bindService(si, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created only when its field is null, and onStop unregisters and nulls
        // it, so every start registers each receiver once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, intentFilter);
            }
        }

        // Shows the idle state until onServiceConnected refreshes again with a service.
        refreshPlaybackUi();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are handled asynchronously. Broadcasts sent while stopped were
        // not received, since onStop unregistered the receiver, so the status recorded by
        // PlaylistManager decides what to redo: EXPANDED runs the expansion again, and SAVED
        // reloads the file with DateUtils.DAY_IN_MILLIS, the same 86,400,000 ms used in onCreate.
        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Audioplayer_1589116798_bd2ad3c738_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Called when another Activity is coming forward.
     */
    @Override
    public void onPause() {
        // Persists the first fully visible row and the player state every time the screen leaves
        // the foreground.
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onStop() {
        super.onStop();

        // If the playlist was expanded but not saved already, do it now.
        if (playlistExpandable && playlist != null && !Audioplayer_1589116798_bd2ad3c738_PlaylistManager.isSavingOrExpanding(this)) {
            // The isSavingOrExpanding test keeps a save from being queued while the manager is
            // already saving or expanding.
            savePlaylist();
        }

        if (cacheStateTask != null) {
            // cancel(true) may interrupt the background thread; onPostExecute also checks
            // isCancelled, so no redraw follows.
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        if (serviceBound || serviceBinding) {
            // Unbinds whether or not the connection arrived; both flags reset so the next onStart
            // binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Cleared so setTrackTitle and refreshPlaybackUi look the views up again; with seekBar
        // null, progressUpdater stops rescheduling.
        titleView = null;
        seekBar = null;

        // Also resets startProgressWhenReady; onRestart re-reads the manager's status instead of
        // relying on it.
        hideRefreshItem();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        stopBlinking();
    }

    @Override
    public void onDestroy() {
        // The info fetch is cancelled and the pending item and service reference dropped before
        // super.onDestroy runs.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written only while a fetch is pending, so a restored null means none was.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is refreshed only while the dialog is showing; otherwise the key is
        // not written and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Initiate playlist expansion by the playlist manager service.
     * The adapter is refreshed when the service broadcasts its result.
     */
    private void expandPlaylist() {
        // Expansion is asynchronous: the template playlist carries folder, modes and id but no
        // tracks and is handed over through the static setCurrentPlaylist, because the intent
        // carries only resource ids and the file name. SAVE_AFTER_EXPANDING asks the manager to
        // write the JSON file as well, and the later PLAYLIST_EXPANDED broadcast swaps the result
        // in and hides the progress shown here.
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1589116798_bd2ad3c738_PlaylistManager.class);

        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.folder = "Audioplayer_1589116798_bd2ad3c738/playlist_6";
        builder.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        builder.order = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Playlist current_playlist = builder.build();
        Audioplayer_1589116798_bd2ad3c738_PlaylistManager.setCurrentPlaylist(current_playlist);

        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589116798_bd2ad3c738_track_files);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589116798_bd2ad3c738_track_titles);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589116798_bd2ad3c738_track_descriptions);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589116798_bd2ad3c738_track_types);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589116798_bd2ad3c738_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        showRefreshItem();
    }

    private void refreshAdapter() {
        // Returns early when the recycler has not been looked up yet.
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter; later calls only swap the playlist in, keeping the
        // adapter and layout manager.
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589116798_bd2ad3c738);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Each refresh scrolls back to the row saved by saveListPosition.
        restoreListPosition();

        // Autoplay waits for both a playlist and a connected service; while the service is still
        // connecting, onServiceConnected handles it. An intent track takes priority over
        // autoPlayPending, and either plays only when the service is stopped or paused on another
        // playlist. With nothing requested the method returns without touching the flags.
        if (playlist != null && audioService != null) {
            boolean haveAutoPlayTrack = (autoPlayTrack >= 0);
            if (haveAutoPlayTrack) {
                boolean tracksMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !tracksMatch)) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (autoPlayPending) {
                boolean tracksMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !tracksMatch)) {
                    playTrack(0);
                }
            } else {
                return;
            }
            autoPlayPending = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // RecyclerView.NO_POSITION is -1, so a click on a row that is being removed or not yet
        // laid out is ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        Analytics.trackEvent("Audio", "Play", "Audioplayer_1589116798_bd2ad3c738");
    }

    /**
     * Initiate play request for a specific track.
     */
    private void playTrack(int track) {
        // The local cursor moves first, even without a service; playback starts only when the
        // adapter has an item at that row and the service exists.
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(track) : null;
        if (item != null && audioService != null) {
            // The service receives the local list and a zero resume position before the play
            // intent, so the TRACK_INDEX it gets indexes this list. A started service keeps
            // running after the activity unbinds.
            audioService.setPlaylist(playlist);
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", track);
            startService(intent);

            // Clearing titleView makes the next setTrackTitle find the view again.
            titleView = null;

            // Without a binding the same play intent is used to bind, and the UI refresh is left
            // to onServiceConnected; otherwise the UI is refreshed now.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlaybackUi();
        }
    }


    private void setRepeatMode(Playlist.RepeatMode repeatMode, String showing) {
        // Let service know immediately, if it is available at this time...
        if (audioService != null) {
            // Order: service first so running playback follows at once, then the local list, the
            // icon, the stored preference and finally the optional toast.
            audioService.setRepeatMode(repeatMode);
        }

        // Assign to local playlist object if we have one...
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        // Update the icon immediately
        updateRepeatIcon(repeatMode);

        // Update the stored repeat mode (saved from UI interaction)
        SharedPreferences prefs = getPrefs();
        // commit() writes synchronously; the enum name stored here is what loadRepeatMode parses
        // back with valueOf.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        // Display some status
        if (showing != null && showing.length() > 0) {
            showToast(showing);
        }
    }


    /**
     * The local list is shuffled first. The service list is shuffled too, unless isSameInstance
     * reports that it is the local list itself. Switching to SEQUENTIAL only changes the
     * mode; nothing here restores the original order. The choice is stored under "PLAYLIST_MODE".
     */
    private void setShuffleMode(Playlist.PlaylistOrder shuffleMode, String showing) {
        if (playlist != null) {
            playlist.order = shuffleMode;
            // Choosing SHUFFLE reshuffles every time, even when the list is already in shuffle
            // order.
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.order = shuffleMode;
            if (shuffleMode == Playlist.PlaylistOrder.SHUFFLE) {
                if (playlist == null || !serviceList.isSameInstance(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        updateShuffleIcon(shuffleMode);

        // Update the stored shuffle mode (saved from UI interaction)
        SharedPreferences prefs = getPrefs();
        // The stored name is what loadShuffleMode parses back, so shuffle state survives restarts.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        // Display some status
        if (showing != null && showing.length() > 0) {
            showToast(showing);
        }
    }

    private Playlist.RepeatMode getRepeatMode() {
        // Preferences win: loadRepeatMode returns the stored default "OFF" when the key is absent,
        // so the playlist and service fallbacks apply only when getPrefs returns null. Example:
        // with no key saved yet the result is OFF even if the playlist holds ALL_TRACKS.
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }


    private Playlist.PlaylistOrder getShuffleMode() {
        // Same as getRepeatMode: an absent key yields SEQUENTIAL from the stored default, and the
        // playlist or service is asked only when getPrefs returns null.
        Playlist.PlaylistOrder shuffleMode = loadShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.order;
            } else if (audioService != null) {
                shuffleMode = audioService.getPlaylistOrder();
            } else {
                shuffleMode = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.RepeatMode repeatMode = null;
        if (prefs != null) {
            // Returns null only when getPrefs returns null. valueOf throws
            // IllegalArgumentException if the stored text is not a RepeatMode constant.
            String repeatModeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return repeatMode;
    }

    /**
     * As with repeat mode, a stored name must still be a PlaylistOrder constant, or valueOf throws.
     */
    private Playlist.PlaylistOrder loadShuffleMode() {
        final SharedPreferences prefs = getPrefs();
        Playlist.PlaylistOrder shuffleMode = null;
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name());
            shuffleMode = Playlist.PlaylistOrder.valueOf(shuffleModeName);
        }
        return shuffleMode;
    }


    //
    // Restore the position of the list.
    //
    private void restoreListPosition() {
        // Uses the activity's own file from getPreferences, separate from the getPrefs file; with
        // no saved value the list scrolls to row 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(index);
            }
        }
    }

    //
    // Save the player state and the offset of the first visible item.
    //
    private void saveListPosition() {
        if (layoutManager != null) {
            // findFirstCompletelyVisibleItemPosition gives NO_POSITION (-1) when no row is fully
            // visible, for example an empty list or a row taller than the screen; 0 is stored
            // instead.
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", index);

                    if (playlist != null) {
                        // Player state and current index are saved together with the scroll row on
                        // each pause.
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Share is forced into the action bar; when disabled the item is removed from the inflated
        // menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only while needRefreshAction holds, and a progress request made
        // before the menu existed is applied now through startProgressWhenReady; otherwise
        // refreshItem is null and showRefreshItem defers again.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshItem();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The radio items mirror the stored modes each time the menu opens; any shuffle mode other
        // than SEQUENTIAL checks the "on" item.
        MenuItem shuffleRoot = menu.findItem(R.id.shuffle_mode);
        if (shuffleRoot != null) {
            SubMenu shuffleMenu = shuffleRoot.getSubMenu();
            if (shuffleMenu != null) {
                int selectedId = (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL)
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem selected = shuffleMenu.findItem(selectedId);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        MenuItem repeatRoot = menu.findItem(R.id.repeat_mode);
        if (repeatRoot != null) {
            SubMenu repeatMenu = repeatRoot.getSubMenu();
            if (repeatMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedId = R.id.repeat_mode_off;
                // OFF and any mode not listed check the "off" item.
                switch (repeatMode) {
                    case ONE_TRACK:
                        selectedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem selected = repeatMenu.findItem(selectedId);
                if (selected != null) {
                    selected.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            case R.id.goto_current_track: {
                // Unconditionally reports that there is no current track.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll row is saved first so the adapter refresh after expansion can restore
                // it.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1589116798_bd2ad3c738");
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                // Repeat changes are handled only with a playlist; without one the item falls
                // through to the base class.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.share: {
                String shareText = "";

                // Share text comes from the service's now-playing text when the service is
                // prepared and the text is not the no_track string, with the URI appended for
                // remote items; otherwise from describeTrack of the local current item; otherwise
                // from the accent label. Example: now-playing "Song" on a remote item gives the
                // formatted listening_to text, a space, then the URI.
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0) {
                        String noTrack= getString(R.string.no_track);
                        if (!title.equals(noTrack)) {
                            shareText = getString(R.string.listening_to, title);
                        }
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        if (currentItem.isRemote()) {
                            if (shareText.length() > 0) {
                                shareText += " ";
                            }
                            shareText += currentItem.uri;
                        }
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = describeTrack(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AppColors.getLabel(this, accentIndex));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            // The shuffle cases leave handled false, so the base class also sees them and its
            // answer is returned.
            case R.id.shuffle_mode_off: {
                Playlist.PlaylistOrder newMode = Playlist.PlaylistOrder.SEQUENTIAL;
                setShuffleMode(newMode, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                Playlist.PlaylistOrder newMode = Playlist.PlaylistOrder.SHUFFLE;
                setShuffleMode(newMode, null);
                break;
            }
            case R.id.stop:
                if (audioService != null) {
                    // Stop goes through startService with the service's stop action; the item
                    // counts as handled even without a service.
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }

        if (handled) {
            return true;
        }
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    private boolean isCurrentPlaylistPlaying() {
        // True when the service holds the same playlist as this screen by isSamePlaylist, whatever
        // its playback state; most controls and every broadcast handler in AudioServiceReceiver
        // are gated by it.
        boolean playing = (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
        return playing;
    }


    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (this.playlist != null) {
            // The menu item id carries the row position and the group id the action, which
            // onContextItemSelected decodes: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 info.
            // The info entry and the item title need a non-null item.
            if (this.playlist.isValidIndex(position)) {
                AudioItem item = this.playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.title);
                    menu.add(6, position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    // Offered only when hasPhoneRadio holds, which includes devices without a
                    // telephony service.
                    if (hasPhoneRadio()) {
                        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
                    }
                }

                if (notificationEnabled) {
                    menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmEnabled) {
                    menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position comes back from the item id set in populateContextMenu; -1 and unknown
        // groups go to the base class.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            case 1: {  // "Set as ringtone"
                if (ringtoneEnabled) {
                    // WRITE_SETTINGS is checked first; when missing, the user is sent to the
                    // system screen and onActivityResult retries, and requestSetSound then checks
                    // storage permission.
                    if (canWriteSettings()) {
                        requestSetSound(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            }
            case 2: {  // "Set as notification"
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestSetSound(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            }
            case 3: {  // "Set as alarm"
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestSetSound(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            }
            case 4: {  // "Share"
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem selected = null;
                        selected = playlist.getItem(position);
                        if (selected != null) {
                            String shareText = describeTrack(selected);
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, AppColors.getLabel(this, accentIndex));
                            }

                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            startActivity(sendIntent);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case 6: {  // "Info"
                if (playlist != null) {
                    AudioItem selected = null;
                    selected = playlist.getItem(position);
                    if (selected != null) {
                        pendingTrackItem = selected;
                        showDialog(3); // Get Track Info
                    }
                }
                break;
            }
            case 11: {  // Download and play when ready
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    // Only remote, non-live tracks qualify. The download is queued with a
                    // PendingIntent that starts AudioService PLAY on this row, carrying the
                    // playlist id, the manager's action prefix, the title when present and a
                    // nested PendingIntent that loads the saved playlist JSON. Two separate
                    // RequestCodes.next() values keep the two PendingIntents distinct.
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        int pendingIntentRequestCode = RequestCodes.next();
                        Playlist currentList = playlist;
                        String name = selectedItem.title;

                        Intent playIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                        if (currentList != null) {
                            playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", currentList.id);
                        }
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589116798_bd2ad3c738_PlaylistManager.getActionPrefix());
                        if (name != null && ! name.isEmpty()) {
                            playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", name);
                        }
                        Intent loadPlaylistIntent = Audioplayer_1589116798_bd2ad3c738_PlaylistManager.createLoadIntent(this, "Audioplayer_1589116798_bd2ad3c738_playlist.json");
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
                        PendingIntent intent = PendingIntent.getService(this, pendingIntentRequestCode, playIntent, 0);
                        if (intent != null) {
                            // With the cache service bound the download is queued directly;
                            // otherwise AudioCacheService is started with a DOWNLOAD intent
                            // carrying the same PendingIntent and the autoplay flag.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(selectedItem.uri, false, true, intent);
                            } else {
                                Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", intent);
                                startService(downloadIntent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audioplayer_1589116798_bd2ad3c738");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            case 12: {  // Download
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    // Plain download without autoplay, with the same bound or unbound split as
                    // above.
                    if (selectedItem != null && selectedItem.isRemote() && !selectedItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(selectedItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            case 13: {  // "Cancel active download"
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            }
            case 14: {
                playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589116798_bd2ad3c738");
                break;
            }
            case 15: {
                playTrack(position);
                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589116798_bd2ad3c738");
                break;
            }
            case 16: {  // Pause the current track
                boolean playingItem = false;
                // Pause and stop apply only to the row the service is on within this playlist;
                // other rows are ignored.
                if (isCurrentPlaylistPlaying()) {
                    playingItem = playlist.isCurrentIndex(position);
                }
                if (playingItem) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 17: {  // Stop the current track
                boolean playingItem = false;
                if (isCurrentPlaylistPlaying()) {
                    playingItem = playlist.isCurrentIndex(position);
                }
                if (playingItem) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);

                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case 18: {
                // Resets a track: if it is the one in the service, playback seeks to 0 and its
                // cache size is set to 0; for other rows only the cache size is reset, which needs
                // the bound cache service. Rows are redrawn when a reset happened.
                if (audioService != null && playlist != null) {
                    boolean removeDownload = false;

                    if (isCurrentPlaylistPlaying() && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getItemUri(position), 0);
                        }
                        removeDownload = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setSize(playlist.getItemUri(position), 0);
                        removeDownload = true;
                    }

                    if (removeDownload) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case 19: {  // "Remove from cache"
                // The cached copy is deleted through the bound cache service or, when unbound, by
                // starting it with a DELETE intent.
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(selectedItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Handled groups return true even when their flag turned the action off.
        return true;
    }

    private void requestSetSound(final int type, final int selection) {
        // Save the request
        pendingRequestType = type;
        // Recorded before any prompt so the dialog listeners, onRequestPermissionsResult and
        // onActivityResult can finish the request.
        pendingRequestIndex = selection;

        // Check if we have permission
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // The rationale dialog's OK button starts the system request with
                // pendingRequestType as request code; the negative button, cancel or any other
                // button clears the pending request.
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int id) {
                        if (id == DialogInterface.BUTTON_NEGATIVE) {
                            // The user decided not to complete the request; clear it
                            pendingRequestType = -1;
                            pendingRequestIndex = -1;
                        } else if (id == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Audioplayer_1589116798_bd2ad3c738.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    pendingRequestType);
                        } else {
                            pendingRequestType = -1;
                            pendingRequestIndex = -1;
                        }
                    }
                },new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestType = -1;
                        pendingRequestIndex = -1;
                    }
                });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission already granted: request types 1, 2 and 3 map to setAsSound types 1, 2
            // and 4, and the pending request is cleared once handled.
            switch (type) {
                case 1: {
                    setAsSound(selection, 1);
                    break;
                }
                case 2: {
                    setAsSound(selection, 2);
                    break;
                }
                case 3: {
                    setAsSound(selection, 4);
                    break;
                }
                default:
                    break;
            }
            pendingRequestType = -1;
            pendingRequestIndex = -1;
        }
    }

    private void showPermissionDialog(String message,
                                      final DialogInterface.OnClickListener listener,
                                      final DialogInterface.OnCancelListener cancelListener) {
        // One listener serves both buttons and tells them apart by BUTTON_POSITIVE or
        // BUTTON_NEGATIVE; back or an outside tap goes to cancelListener.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // The request code equals the request type; a grant finishes with the row saved in
                // pendingRequestIndex, and type 3 again becomes sound type 4. A denial, or an
                // empty result from an interrupted prompt, does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 1);
                }
                break;
            }
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 2);
                }
                break;
            }
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(pendingRequestIndex, 4);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

        // Clear any pending request
        pendingRequestType = -1;
        // Cleared after every result, including unrelated codes passed to the base class.
        pendingRequestIndex = -1;
    }

    private void requestWriteSettings(final int type, final int selection) {
        // Save the request
        pendingRequestType = type;
        // The system WRITE_SETTINGS screen for this package is opened with request code 50, which
        // onActivityResult matches.
        pendingRequestIndex = selection;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int id) {
                if (id == DialogInterface.BUTTON_NEGATIVE) {
                    // The user decided not to complete the request; clear it
                    pendingRequestType = -1;
                    pendingRequestIndex = -1;
                } else if (id == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
                    startActivityForResult(intent, 50);
                } else {
                    pendingRequestType = -1;
                    pendingRequestIndex = -1;
                }
            }
        },new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        boolean canWrite = true;
        // Before Android 6.0 (M) WRITE_SETTINGS is granted at install time and
        // Settings.System.canWrite does not exist, so the check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Clears the task and pending item first, so a restart does not fetch again. The UI work is
     * posted to the main-thread handler. StreamInfo.empty() is compared by reference and counts as
     * no data, so stream statistics appear only for real results. Artist, album and year are
     * always blanked.
     */
    private void loadTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The progress dialog (id 3) is removed first.
                    removeDialog(3);

                    if (info != null && info != StreamInfo.empty()) {
                        // Worked: title "Radio" with song "News" gives "Radio", two line
                        // separators, then "News". serverStatus 0 selects the offline string and
                        // any other value the online one.
                        String eol = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + eol + eol + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        final String status = (info.serverStatus == 0) ? getString(R.string.metadata_status_offline) : getString(R.string.metadata_status_online);
                        trackInfoShoutcast =
                                status + eol +
                                        getString(R.string.metadata_current_listeners, info.currentListeners, info.uniqueListeners) + eol +
                                        getString(R.string.metadata_peak_listeners, info.peakListeners) + eol +
                                        getString(R.string.metadata_max_listeners, info.maxListeners) + eol +
                                        getString(R.string.metadata_bitrate, info.bitrate);
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    // showDialog(2) creates the dialog on first use and then runs onPrepareDialog,
                    // which reads the fields set above.
                    showDialog(2);

                    isNewHtml(item.uri);
                }
            });
        }
    }

    private boolean isNewHtml(String k) {
        // False for a null URI and for the URI that last failed; any other URI is worth fetching.
        boolean foundNewUrl = ((k != null) && !k.equals(lastBadHtml));
        return foundNewUrl;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Managed dialogs: 2 is the track-info AlertDialog around trackInfoView, whose OK and
        // cancel both clear showingTrackInfo; 3 is an indeterminate progress dialog whose cancel
        // stops the running fetch. Other ids go to the base class.
        if (id == 2) {
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    });
            dialog = builder.create();
        } else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface dialog) {
                    // Acts only while a fetch is running; a cancel after it finished changes
                    // nothing.
                    if (trackInfoTask != null) {
                        trackInfoTask.cancel(true);
                        trackInfoTask = null;

                        pendingTrackItem = null;

                        removeDialog(3);
                    }
                }
            });
            dialog = progressDialog;
        } else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Runs each time dialog 2 is shown. Each section (artist, album, year, stream stats,
            // description) shows heading, divider and text only when its field is non-empty and
            // hides all three otherwise; an empty title shows the track_has_no_title string.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            TextView textTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (textTitle != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    textTitle.setText(trackInfoTitle);
                } else {
                    textTitle.setText(getString(R.string.track_has_no_title));
                }
            }

            View headingArtist = trackInfoView.findViewById(R.id.artist_heading);
            View lineArtist = trackInfoView.findViewById(R.id.artist_line);
            TextView textArtist = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (headingArtist != null) {
                    headingArtist.setVisibility(View.VISIBLE);
                }
                if (lineArtist != null) {
                    lineArtist.setVisibility(View.VISIBLE);
                }
                if (textArtist != null) {
                    textArtist.setText(trackInfoArtist);
                    textArtist.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingArtist != null) {
                    headingArtist.setVisibility(View.GONE);
                }
                if (lineArtist != null) {
                    lineArtist.setVisibility(View.GONE);
                }
                if (textArtist != null) {
                    textArtist.setVisibility(View.GONE);
                }
            }

            View headingAlbum = trackInfoView.findViewById(R.id.album_heading);
            View lineAlbum = trackInfoView.findViewById(R.id.album_line);
            TextView textAlbum = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (headingAlbum != null) {
                    headingAlbum.setVisibility(View.VISIBLE);
                }
                if (lineAlbum != null) {
                    lineAlbum.setVisibility(View.VISIBLE);
                }
                if (textAlbum != null) {
                    textAlbum.setText(trackInfoAlbum);
                    textAlbum.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingAlbum != null) {
                    headingAlbum.setVisibility(View.GONE);
                }
                if (lineAlbum != null) {
                    lineAlbum.setVisibility(View.GONE);
                }
                if (textAlbum != null) {
                    textAlbum.setVisibility(View.GONE);
                }
            }

            View headingYear = trackInfoView.findViewById(R.id.year_heading);
            View lineYear = trackInfoView.findViewById(R.id.year_line);
            TextView textYear = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (headingYear != null) {
                    headingYear.setVisibility(View.VISIBLE);
                }
                if (lineYear != null) {
                    lineYear.setVisibility(View.VISIBLE);
                }
                if (textYear != null) {
                    textYear.setText(trackInfoYear);
                    textYear.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingYear != null) {
                    headingYear.setVisibility(View.GONE);
                }
                if (lineYear != null) {
                    lineYear.setVisibility(View.GONE);
                }
                if (textYear != null) {
                    textYear.setVisibility(View.GONE);
                }
            }

            View headingStats = trackInfoView.findViewById(R.id.shoutcast_heading);
            View lineStats = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView textStats = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (headingStats != null) {
                    headingStats.setVisibility(View.VISIBLE);
                }
                if (lineStats != null) {
                    lineStats.setVisibility(View.VISIBLE);
                }
                if (textStats != null) {
                    textStats.setText(trackInfoShoutcast);
                    textStats.setVisibility(View.VISIBLE);
                }
            } else {
                if (headingStats != null) {
                    headingStats.setVisibility(View.GONE);
                }
                if (lineStats != null) {
                    lineStats.setVisibility(View.GONE);
                }
                if (textStats != null) {
                    textStats.setVisibility(View.GONE);
                }
            }

            View headingDescription = trackInfoView.findViewById(R.id.description_heading);
            View lineDescription = trackInfoView.findViewById(R.id.description_line);
            TextView textDescription = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (headingDescription != null) {
                    headingDescription.setVisibility(View.VISIBLE);
                }
                if (lineDescription != null) {
                    lineDescription.setVisibility(View.VISIBLE);
                }
                if (textDescription != null) {
                    textDescription.setText(trackInfoDescription);
                    textDescription.setVisibility(View.VISIBLE);
                }
                else {
                    return;
                }
            } else {
                if (headingDescription != null) {
                    headingDescription.setVisibility(View.GONE);
                }
                if (lineDescription != null) {
                    lineDescription.setVisibility(View.GONE);
                }
                if (textDescription != null) {
                    textDescription.setVisibility(View.GONE);
                }
                return;
            }

            // Reached only when a non-empty description was put into its text view. The scroll is
            // posted so it runs after the dialog is laid out, restoring the saved offset.
            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    @Override
                    public final void run() {
                        scrollView.scrollTo(0, trackInfoScrollY);
                    }
                });
            }
        } else if (id == 3) {
            // With no pending item the removal is posted rather than done inline, so it runs after
            // the current prepare call returns.
            if (pendingTrackItem == null) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
                return;
            }

            final AudioItem item = pendingTrackItem;
            // Live streams use RemoteMetadataTask unless their URI failed before, in which case
            // empty info is shown at once, and a null result records the URI in lastBadHtml. Other
            // tracks get their info from StreamProbeTask for non-asset URIs or AssetInfoTask for
            // bundled assets.
            if (item.type.isLiveStream()) {
                if (isNewHtml(item.uri)) {
                    pendingTrackItem = item;
                    final InfoLoadingTask.Listener sc = new InfoLoadingTask.Listener() {
                        @Override
                        public final void onResult(final StreamInfo info) {
                            if (info == null) {
                                lastBadHtml = item.uri;
                            }
                            loadTrackInfo(item, info);
                        }
                    };
                    RemoteMetadataTask httpTask = new RemoteMetadataTask(sc);
                    trackInfoTask = httpTask;
                    httpTask.execute(new String[]{item.uri});
                } else {
                    loadTrackInfo(item, StreamInfo.empty());
                }
            } else {
                pendingTrackItem = item;
                final InfoLoadingTask.Listener sc = new InfoLoadingTask.Listener() {
                    @Override
                    public final void onResult(final StreamInfo info) {
                        loadTrackInfo(item, info);
                    }
                };
                if (! item.isAsset()) { // Not a local asset
                    StreamProbeTask httpTask = new StreamProbeTask(sc);
                    trackInfoTask = httpTask;
                    httpTask.execute(new String[]{item.uri});
                } else { // Audio file in the assets folder
                    AssetInfoTask infoTask = new AssetInfoTask(sc);
                    trackInfoTask = infoTask;

                    try {
                        String filename = item.uri;
                        String folder = this.playlist.folder;
                        String path = filename;
                        // Asset paths join playlist folder and file name: folder
                        // "Audioplayer_1589116798_bd2ad3c738/playlist_6" with uri "a.mp3" opens
                        // "Audioplayer_1589116798_bd2ad3c738/playlist_6/a.mp3"; a null or empty
                        // folder uses the name alone.
                        if (folder != null && !"".equals(folder)) {
                            StringBuilder sb = new StringBuilder();
                            sb.append(folder);
                            sb.append("/");
                            sb.append(filename);
                            path = sb.toString();
                        }
                        AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
                        infoTask.execute(new AssetFileDescriptor[]{assetFileDescriptor});
                    } catch (IOException e) {
                        // If the asset cannot be opened, the fetch state is cleared and the
                        // progress dialog removed through the handler, and no info dialog appears.
                        e.printStackTrace();

                        trackInfoTask = null;
                        pendingTrackItem = null;

                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    removeDialog(3);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 50 is the write-settings request; on return the permission is re-checked rather than
        // trusting resultCode, and a granted request re-enters requestSetSound, which next checks
        // storage permission. Otherwise the pending request is dropped.
        if (requestCode == 50) {
            boolean canWriteNow = canWriteSettings();
            if (canWriteNow) {
                if (pendingRequestType != -1 && pendingRequestIndex != -1) {
                    requestSetSound(pendingRequestType, pendingRequestIndex);
                }
            } else {
                // Clear any pending request
                pendingRequestType = -1;
                pendingRequestIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true if the hardware has a phone radio or if the telephony service is unavailable.
     *
     * @return        True if device has a phone radio.
     */
    private boolean hasPhoneRadio() {

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return true;
        }

        // Does device have a phone radio?
        if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            // PHONE_TYPE_NONE means no phone radio; any other phone type counts as one.
            return false;
        }

        return true;
    }

    //
    // Set the specified track as the ringtone (1), notification (2), or alarm (4) sound for the phone.
    //
    private void setAsSound(int selection, int type) {
        // Checks run in this order, each showing a Toast and returning on failure: storage
        // mounted, playlist present, valid row, not a live stream, and a phone radio for ringtones
        // only. The work then goes to SetRingtoneService with the item, the playlist folder and
        // the type, whose broadcasts reach SetRingtoneReceiver.
        if (!isExternalStorageMounted()) {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem selectedItem = null;
        if (playlist.isValidIndex(selection)) {
            selectedItem = playlist.getItem(selection);
        }

        if (selectedItem == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (selectedItem.type.isLiveStream()) {
            String message = getString(R.string.unable_to_set_live_stream, getSoundLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (! hasPhoneRadio()) {
            if (type == 1) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            }
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", selectedItem);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
        intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", type);
        startService(intent);
    }

    private String getSoundLabel(int type) {
        String label = null;
        // Only 1, 2 and 4 are accepted; the alarm request type 3 would throw here, which is why
        // callers map it to 4 before passing it on.
        switch (type) {
            case 1: {
                label = getString(R.string.ringtone);
                break;
            }
            case 2: {
                label = getString(R.string.notification_sound);
                break;
            }
            case 4: {
                label = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return label;
    }

    /**
     * Returns true if the external storage is mounted for read and write.
     *
     * @return        True if external storage is mounted for read and write
     */
    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        // MEDIA_MOUNTED_READ_ONLY and every other state give false, since writing is needed.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    //
    // Build the "listening to" text for a track: title, optional details and, for remote tracks, the URI.
    //
    private String describeTrack(AudioItem item) {
        // Worked: title "T" with album "A" and year "Y" but no artist gives "T (A, Y)"; a remote
        // item then gets a space and its URI appended. With no title the URI alone is used. The
        // result is wrapped in the listening_to format string in every case.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    //
    // Bring a freshly loaded playlist in line with the playlist held by the audio service.
    //
    private void syncWithService(Playlist newPlaylist) {
        // Both call sites assign the new list to playlist before calling, so the matches test
        // compares the service list with that new list. If it does not match but isSamePlaylist
        // does, the service's current item is located: its own index when valid and pointing at
        // the service's current item, else by reference in the new list, else by URI; a valid
        // result becomes the new list's current index. If isSamePlaylist fails, nothing is handed
        // to the service.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();

                if (! serviceList.matches(playlist)) {
                    if (! serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = serviceList.getCurrentIndex();
                    if (currentTrack == -1 || ! AudioItem.areSame(serviceList.getItem(currentTrack), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentTrack = newPlaylist.indexOf(item);

                            // If the current item was not found by reference, try finding it by URI.
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOf(item.uri);
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }

                // Preserve the service's player state.
                newPlaylist.state = audioService.getState();
            }

            // Reached when the service held no list or the lists matched; the service then plays
            // from the new object with resume position 0, and any list it held also lends its
            // playback state to the new one above.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    private void updateModeIcons() {
        // Icons follow the stored modes, or the playlist and service values when preferences are
        // unavailable.
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    private boolean cachedFileExists(String path) {
        // False while the cache service is unbound or the path is empty; otherwise the cache
        // service resolves the path and the file is checked on disk. CacheStateTask calls it from
        // its background thread.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }

    private static boolean refreshTraceEnabled() {
        return true;
    }

    private static boolean seekTraceEnabled() {
        return false;
    }

    private static boolean nowPlayingTraceEnabled() {
        return true;
    }

    /**
     * Fixed at false, so every setAutoResume(audioCacheEnabled()) passes false.
     */
    private static boolean audioCacheEnabled() {
        return false;
    }


    /**
     * Receives the results of the playlist manager service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // PLAYLIST_LOADED and PLAYLIST_EXPANDED take the list PlaylistManager left in its
            // static current playlist, reapply the stored modes, sync with the service and redraw;
            // LOADED also saves it, EXPANDED hides the progress. NOT_LOADED starts an expansion,
            // and ERROR hides the progress only for expansion failures.
            String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean hadPendingPlayback = false;
                if (audioService != null) {
                    // Evaluated against the old list before it is replaced: true when the service
                    // holds no list or isSamePlaylist matches the old one, false when the service
                    // holds another list. Example: a service playing some other list gives false,
                    // and that list is left with the service.
                    hadPendingPlayback = (! (audioService.getPlaylist() != null && ! audioService.getPlaylist().isSamePlaylist(playlist)));
                }

                // Read before the swap, because getRepeatMode and getShuffleMode can fall back to
                // the current playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1589116798_bd2ad3c738_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;

                    syncWithService(playlist);

                    refreshAdapter();

                    updateModeIcons();

                    // Saved right after loading, which also refreshes PlaylistManager's static
                    // current playlist.
                    savePlaylist();

                    if (hadPendingPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    refreshTraceEnabled();

                    // Update play buttons
                    refreshPlaybackUi();
                    seekTraceEnabled();

                    // Update playing/paused indicator
                    if (audioService != null && isCurrentPlaylistPlaying()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                    audioCacheEnabled();
                }
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded; expand it now.
                expandPlaylist();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean hadPendingPlayback = false;
                if (audioService != null) {
                    // Same test as in the loaded branch; no save follows here because
                    // expandPlaylist already asked for SAVE_AFTER_EXPANDING.
                    hadPendingPlayback = (! (audioService.getPlaylist() != null && ! audioService.getPlaylist().isSamePlaylist(playlist)));
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1589116798_bd2ad3c738_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;

                    syncWithService(playlist);

                    refreshAdapter();

                    updateModeIcons();

                    if (hadPendingPlayback) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    audioCacheEnabled();
                }

                // The progress is hidden even when no playlist came back.
                hideRefreshItem();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // valueOf throws if the STATUS extra is not a PlaylistStatus name. Saving and
                    // loading errors return without any UI change; an expansion error hides the
                    // progress.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_SAVING: {
                            return;
                        }
                        case ERROR_LOADING: {
                            return;
                        }
                        case ERROR_EXPANDING: {
                            hideRefreshItem();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }


    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every broadcast is ignored while the service holds another playlist, so another
            // screen's playback leaves these controls untouched.
            if (!isCurrentPlaylistPlaying()) {
                return;
            }

            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                String playbackState = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                // The STATE extra must name a PlaybackState constant or valueOf throws
                // IllegalArgumentException; a missing extra gives null, for which valueOf throws
                // NullPointerException.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(playbackState);
                switch (state) {
                    case Preparing :
                        // Preparing shows the now-playing text, the pause button and a zero
                        // position.
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Stopped :
                        // Stopped resets seek bar and time, shows play, and blanks the title
                        // unless it already shows no_track or nothing was set.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        updatePlayButtons(false);
                        stopBlinking();
                        if (statusText == null || statusText.equals(getString(R.string.no_track))) {
                            // ... leave it alone!
                        } else {
                            setTrackTitle("");
                        }
                        break;
                    case Playing :
                        // Playing runs a full refresh, which also restarts the once-a-second
                        // progressUpdater.
                        refreshTraceEnabled();
                        refreshPlaybackUi();
                        updatePlayButtons(true);
                        stopBlinking();
                        break;
                    case Paused :
                        updatePlayButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing extra counts as position 0.
                    int current = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(current);
                    setCurrentTime(TimeFormat.format(current));
                } else {
                    seekTraceEnabled();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                nowPlayingTraceEnabled();
                String label = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; while the service is stopped, new text is blanked
                // unless the title already shows no_track or nothing.
                if (label == null || label.length() == 0) {
                    label = getString(R.string.no_track);
                } else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        label = "";
                    }
                }
                setTrackTitle(label);
            } else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action)) {
                // Not used by this activity.
            } else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                // The error message replaces the title; a null message changes nothing.
                String message = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            audioCacheEnabled();
        }
    }

    //
    // Synchronizes the cache state of each playlist track with the cache service and the player.
    //
    final class CacheStateTask extends AsyncTask {
        /**
         * activity must be assigned before execute, because doInBackground reads its playlist and
         * services off the main thread. With the service connected, each track's cache entry is
         * reconciled and the current track's entry marked STREAMING, PLAYING or PAUSED; without
         * the service only permanence is reconciled. The result is whether anything changed.
         */
        Audioplayer_1589116798_bd2ad3c738 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean changed = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean cacheEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playlistHoldsCurrentTrack = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service holds another playlist, comparisons use AudioItem.empty()
                    // and playlistHoldsCurrentTrack is false, so no entry is marked as current
                    // below.
                    AudioItem currentItem = playlistHoldsCurrentTrack ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            boolean isTrackPlaying = item.isSameItem(currentItem);

                            if (activity.audioCacheService.hasItem(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);
                                // A permanent entry loses permanence when caching is off or its
                                // file is gone; a DOWNLOADED entry becomes permanent if caching is
                                // on and its file exists, otherwise it falls back to NONE.
                                if (cacheItem.permanent) {
                                    if (!(cacheEnabled && activity.cachedFileExists(cacheItem.fileName))) {
                                        activity.audioCacheService.setPermanent(fromUri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setPermanent(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }

                                // Check other items for correct state
                                CacheItem.CacheState cacheState = cacheItem.state;

                                // With auto-download on, QUEUED remote non-live tracks are
                                // downloaded; an entry still marked PLAYING or STREAMING that is
                                // not the current track becomes STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!playlistHoldsCurrentTrack || !isTrackPlaying)) {
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The current track is STREAMING or PLAYING while the service plays
                            // and PAUSED while paused; in any other state its entry is left alone
                            // and changed is not raised for it.
                            if (playlistHoldsCurrentTrack && isTrackPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.PAUSED);
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    int numTracks = activity.playlist.size();
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            String fromUri = item.uri;
                            if (activity.audioCacheService.hasItem(fromUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(fromUri);
                                if (cacheItem.permanent) {
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setPermanent(fromUri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.cachedFileExists(cacheItem.fileName)) {
                                        activity.audioCacheService.setPermanent(fromUri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(fromUri, CacheItem.CacheState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }

        @Override
        protected final void onPostExecute(Object result) {
            boolean valueChanged = (Boolean) result;
            // Rows are redrawn only when something changed and the task was not cancelled.
            if (!isCancelled() && valueChanged && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    private void refreshPlaybackUi() {
        // Looked up on every call because onStop clears it. When the service is missing or holds
        // another playlist the controls go idle (disabled bar, zero times, no_track title, play
        // button); otherwise the bar is enabled and, once the service is prepared, sized to the
        // duration and set to the position.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || ! isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the view has not been looked
                    // up yet or the title shows no_track or nothing, so text set by a broadcast
                    // stays.
                    if (titleView == null || ((statusText == null) || statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // A position or duration of -1 shows "0:00".
                    int current = audioService.getCurrentPosition();
                    if (current != -1) {
                        seekBar.setProgress(current);
                        setCurrentTime(TimeFormat.format(current));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // Starts the polling loop only while playing; progressUpdater keeps it going
                    // from there.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is installed on each refresh; only user drags seek, and only
                // while the service holds this playlist, though the time text follows the thumb
                // whenever a service exists.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isCurrentPlaylistPlaying()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTime(TimeFormat.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    private void loadPlaylistFile(long maxAgeMillisecs) {
        // Asynchronous; PlaylistManager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which
        // PlaylistManagerReceiver handles while registered.
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.action.LOAD", null, this, Audioplayer_1589116798_bd2ad3c738_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589116798_bd2ad3c738_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager.action.SAVE", null, this, Audioplayer_1589116798_bd2ad3c738_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589116798_bd2ad3c738_playlist.json");
        // The list travels through PlaylistManager's static setter because the intent carries only
        // the file name, so this must happen before startService.
        Audioplayer_1589116798_bd2ad3c738_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    public void onClick(final View view) {
        if (view == null) {
            return;
        }

        int viewId = view.getId();

        // Play hands the local list to the service and starts its current index, which may be -1
        // when nothing is selected; with no playlist the index is 0.
        if (viewId == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int track = (playlist != null) ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", track);
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                startService(intent);

                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589116798_bd2ad3c738");
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.next) {
            // Next and previous go to the service when it holds this playlist; otherwise only the
            // local cursor moves, next using AdvanceMode.MANUAL, and rows are redrawn.
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1589116798_bd2ad3c738.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.prev) {
            if (isCurrentPlaylistPlaying()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audioplayer_1589116798_bd2ad3c738.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // Toggles between SEQUENTIAL and SHUFFLE from the stored mode and toasts the new
            // state.
            if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step toasted.
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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

    private void showRefreshItem() {
        // Expands the refresh item's action view, the progress display, when the menu exists;
        // otherwise records the request for onCreateOptionsMenu to apply.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void hideRefreshItem() {
        // Collapses the item if present and drops any deferred request.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    private void updatePlayButtons(boolean isPlaying) {
        // Pause is shown only when isPlaying is true and the service holds this playlist;
        // otherwise play is shown, so exactly one of the two is visible when both exist.
        boolean playing = false;
        if (isPlaying) {
            playing = isCurrentPlaylistPlaying();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    private void updateShuffleIcon(Playlist.PlaylistOrder shuffleMode) {
        ImageButton btn = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (btn == null) {
            return;
        }

        // SHUFFLE keeps whatever drawable is set and switches to the primary tint; SEQUENTIAL and
        // any other mode reset the shuffle drawable with the secondary tint.
        switch (shuffleMode) {
            case SEQUENTIAL: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case SHUFFLE: {
                btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView btn = (ImageView) findViewById(R.id.indicator_repeat);
        if (btn == null) {
            return;
        }

        // OFF uses the plain repeat icon in secondary tint, ONE_TRACK the repeat-one icon and
        // ALL_TRACKS the plain icon, both in primary tint, so OFF and ALL_TRACKS differ only by
        // color.
        switch (repeatMode) {
            case OFF: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ONE_TRACK: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            case ALL_TRACKS: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                btn.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                btn.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
            default: {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                btn.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }


    private void showToast(String s) {
        // Null or empty text shows nothing.
        if (s == null || s.length() == 0) {
            return;
        }

        // The one Toast is created on first use and reused, so a new message replaces the one on
        // screen.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(s);
            toast.show();
        }
    }

    private void setCurrentTime(String s) {
        // Found lazily and cached; stopBlinking and the blink runnable act on this same view and
        // do nothing until it is set here.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }


    private SharedPreferences getPrefs() {
        // Mode 0 is MODE_PRIVATE; this named file holds REPEAT_MODE and PLAYLIST_MODE, separate
        // from the getPreferences file that holds the list position.
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", 0);
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the text still reaches the saved
        // state and the later comparisons with no_track.
        statusText = title;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void setTotalTime(String totalTime) {
        // Found lazily and cached like the other text views.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
}
