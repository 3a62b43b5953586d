/*
 * Runs one audio playlist screen: it lists the tracks in a RecyclerView, drives a bound
 * AudioService for playback, and mirrors that service's state in play/pause buttons, a seek bar,
 * time labels and a title. onStart binds the service and registers local broadcast receivers;
 * onStop writes an expandable playlist back and releases them. onServiceConnected hands the
 * playlist to the service and runs any pending auto-play. A separate playlist-manager service
 * loads, expands and saves expandable playlists, and its broadcasts replace the shared playlist
 * field. Context-menu actions cache, share or inspect a track, or set it as a system sound once
 * permissions allow.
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
import android.support.v4.view.MenuItemCompat;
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
 * Main activity for the audio player.
 */
public class Audioplayer_1589472919_50dadcf5cf extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    // Static elements
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    private static boolean enabledByDefault = true;

    /**
     * Ids passed to showDialog and removeDialog and switched on in onCreateDialog and
     * onPrepareDialog. The progress dialog (3) starts the info lookup when it is prepared, and
     * showTrackInfo replaces it with the info dialog (2) once a result arrives.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Instance variables
    private View trackInfoView;

    /**
     * serviceBinding is set when bindService is requested and serviceBound when onServiceConnected
     * runs. onStart binds only when both are false, and onStop unbinds when either is true, so a
     * bind that was requested but has not connected yet is still released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Phase of the paused-state blink: the blink runnable shows the current-time view when this is
     * true, hides it when false, then flips the flag.
     */
    private boolean blinkOn = false;

    /**
     * Filled from the binder in onServiceConnected. onServiceDisconnected leaves it set and only
     * onDestroy clears it, so the code tests this field for null rather than relying on
     * serviceBound.
     */
    private AudioService audioService;
    /**
     * Connection for the playback service, used by onStart, playTrack and onStop. On connect it
     * syncs the controls, adopts or hands over the playlist, consumes a pending play request and
     * recolours the shuffle and repeat indicators.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            // The cast requires the service's binder to be a ServiceBinder; the code below still
            // tolerates a null result from get().
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;

            // The controls refresh first, so the seek bar, the times and the title already reflect
            // the service before the playlist handoff below.
            refreshPlaybackState();

            // The current-time view starts blinking only when the service is paused on this
            // activity's playlist.
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getState() == AudioService.PlaybackState.Paused) {
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
            }

            // Update current playlist
            if (playlist != null && audioService != null) {
                // An empty service adopts this activity's list with resume position 0 and
                // auto-resume off. If the service already holds the same playlist, the activity
                // switches to the service's instance, and so does the adapter, so the index and
                // state shown match what is playing. A different non-empty playlist in the service
                // is left untouched.
                final Playlist currentPlaylist = audioService.getPlaylist();
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    // hand this activity's playlist to the service
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(currentPlaylist)) {
                    // check to ensure that this is the same playlist
                    playlist = currentPlaylist;
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }

                // An AutoPlayTrack index from the launching intent wins over a plain play request.
                // Both are cleared afterwards so playback is started just once; for example, an
                // extra of 3 calls playTrack(3) and then sets autoPlayTrack back to -1.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playPending = false;
                } else if (playPending) {
                    playTrack(0);
                    playPending = false;
                }
            }

            // The indicators are redrawn after binding because resolvePlaylistOrder and
            // resolveRepeatMode can fall back to the service's values.
            final Playlist.PlaylistOrder playlistOrder = resolvePlaylistOrder();
            updateShuffleIcon(playlistOrder);

            final Playlist.RepeatMode repeatMode = resolveRepeatMode();
            updateRepeatIcon(repeatMode);
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private boolean cacheBound;
    /**
     * Cache service reference set by cacheConnection. Its callers check it for null and fall back
     * to starting AudioCacheService with an intent that carries the same request.
     */
    private AudioCacheService audioCacheService;
    private Audioplayer_1589472919_50dadcf5cf.CacheSyncTask cacheSyncTask;
    private AudioTask audioTask;
    /**
     * On connect the cache service is first switched to the shared cache file and then asked to
     * merge this activity's own cache file into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(final ComponentName name, final IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;

            // perform initializations:
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1589472919_50dadcf5cf_cache.dat");
        }

        @Override
        public void onServiceDisconnected(final ComponentName name) {
            // A disconnect also drops the audioTask reference.
            cacheBound = false;
            audioTask = null;
        }
    };

    /**
     * Every receiver in this activity is registered with this in-process manager in onStart and
     * unregistered in onStop, so the service's broadcasts reach the screen only while it is
     * started.
     */
    private LocalBroadcastManager localBroadcastManager;

    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Turns the playback service's local broadcasts into updates of the on-screen controls. It
     * returns early unless the service is playing this activity's playlist, so events for another
     * playlist never touch this screen.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown name, so the STATE extra has to carry
                // the exact name of a PlaybackState constant.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

                switch (state) {
                    // While a new track prepares, the title shows the service's now-playing text,
                    // the pause button appears, any blinking stops, and the position resets to
                    // 0:00 ahead of the first position broadcast.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisible(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // A full refresh picks up the new duration and schedules the one-second
                    // progress updates.
                    case Playing:
                        refreshPlaybackState();
                        setPlayPauseVisible(true);
                        stopBlinking();
                        break;
                    // Paused shows the play button and makes the current time blink until playback
                    // resumes or stops.
                    case Paused:
                        setPlayPauseVisible(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                    // On stop the seek bar and time reset. The title is blanked unless it already
                    // shows the no-track placeholder, which is then kept.
                    case Stopped:
                        resetSeekBar();
                        setPlayPauseVisible(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // update album list
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position is in the same units as the seek bar maximum, which
                    // refreshPlaybackState sets from getDuration, and TimeFormat turns it into the
                    // current-time label.
                    int pos = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);

                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // while the service is stopped and the title shows something other than the
                // placeholder, which matches the Stopped branch above.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
            } else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                // A null message leaves the current title in place.
                if (msg != null) {
                    setTrackTitle(msg);
                }
            }
        }
    }

    // toggles the current time view while playback is paused
    private BlinkHelper blinkHelper = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            // Each run flips the view between visible and invisible; stopBlinking forces it back
            // to visible afterwards.
            if (currentTimeView != null) {
                if (blinkOn) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Built while the activity is constructed on the main thread, so runnables posted here from
     * info-task callbacks run on that thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected boolean isParentReachable() {
        // Whether the parent screen can be reached is decided by the shared static checker with
        // the given key.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from a string-array resource.
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        return classNames;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589472919_50dadcf5cf_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The body is empty and the superclass version is not called, so the leave hint is not handled
     * here.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    // Layout elements
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView, currentTimeView, totalTimeView;
    private MenuItem refreshItem;
    /**
     * Set when a refresh spin is asked for before the refresh menu item exists;
     * onCreateOptionsMenu then starts the spin. The flag is saved across recreation.
     */
    private boolean startProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    /**
     * Scroll offset of the info dialog's scroll view. onSaveInstanceState captures it and
     * onPrepareDialog reapplies it, so a recreated dialog reopens at the same place.
     */
    int trackInfoScrollY;
    /**
     * The info-dialog texts, filled by applyTrackInfo and saved in the instance state so the
     * dialog can be refilled after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    AudioItem pendingItem;              // item whose track info is being fetched
    InfoLoadingTask infoTask;            // task used to fetch the track info
    boolean showingTrackInfo;           // is the track info dialog showing?
    /**
     * URI of the last live stream whose lookup yielded no info. onPrepareDialog compares the
     * pending URI with it through differsFromLastHtml before starting a network task.
     */
    volatile String lastBadHtml;

    private String statusText;       // text last written to the track title

    /**
     * The list the adapter shows. It can be replaced by the service's instance or by a freshly
     * loaded one, so the adapter is given the new object each time.
     */
    private Playlist playlist;
    /**
     * True when the track resources describe a playlist that the manager service must load or
     * expand; it decides the lifecycle paths for loading, saving and refreshing.
     */
    private boolean playlistExpandable;

    /**
     * A request to start track 0 once both a playlist and a service are available. onCreate clears
     * it, and onServiceConnected or setupPlaylistView consumes it.
     */
    private boolean playPending;

    /**
     * The context-menu action and row that wait on a permission; -1 means nothing is pending. They
     * survive the permission dialog and the system settings screen, and are reset after handling
     * or cancelling.
     */
    private int pendingType = -1;
    private int pendingPosition = -1;

    /**
     * Read from PodcastPreferences in onStart; the bind and play intents send player type 0
     * regardless.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Intent extras read in onCreate; AutoPlayTrack selects a row to start playing at once.
     */
    private static final String AUTO_PLAY_TRACK_EXTRA = "AutoPlayTrack";
    private static final String FROM_NOTIFICATION_EXTRA = "fromNotification";

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_BAD_HTML_KEY = "LastBad7Html";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String STATUS_TEXT_KEY = "StatusText";
    private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

    /**
     * Keys in the player preferences file, whose values are enum names. Renaming an enum constant
     * would make valueOf throw on a value stored earlier.
     */
    private static final String REPEAT_MODE_NAME = "REPEAT_MODE";
    private static final String PLAYLIST_MODE_NAME = "PLAYLIST_MODE";

    /**
     * Switches that decide which context-menu entries populateContextMenu adds and whether the
     * share action appears in the toolbar.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareOptionEnabled = true;

    /**
     * Defaults that applyToolbarColor replaces. activeColor tints the transport controls, the
     * labels and the enabled indicators, and inactiveColor tints the disabled shuffle and repeat
     * indicators.
     */
    private int activeColor = 0xDFFFFFFF;
    private int inactiveColor = 0xDFFFFFFF;
    private int toolbarColor;

    /**
     * -1 means not resolved yet. onCreate fills it with the theme accent colour, and the share
     * fallbacks pass it to AppColors.getLabel.
     */
    int themeColor = -1;

    /**
     * Set while the base class retains state across a configuration change; onPause resets it.
     */
    private boolean retainingInstance;

    /**
     * A single Toast that showToast reuses, so quick indicator toggles update one toast rather
     * than creating a new one each time.
     */
    private Toast toast = null;

    /**
     * Builds the controls and the list, restores the dialog and progress state from the bundle,
     * reads the auto-play extra, then picks how the playlist arrives. Either the manager service
     * is already loading it, or it is loaded from the saved file, or it is built at once from
     * resource arrays. Only the last path attaches the adapter here; the others wait for
     * PlaylistManagerReceiver.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589472919_50dadcf5cf_activity_title);

        // initialize widgets
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is replaced by the music controls layout. setInflatedId(NO_ID) lets the
        // inflated root keep the id from its own layout, which onToolbarSwatchReady later looks
        // up.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached here; setPlayPauseVisible repeats the lookup if
        // they are still null.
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

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffIcon != null) {
            shuffIcon.setOnClickListener(this);
        }

        final ImageButton repeatIcon = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }

        // The layout must contain this RecyclerView: it is dereferenced without a null check here
        // and in several handlers below.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // use this setting to improve performance if you know that changes in content
        // do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (themeColor == -1) {
            themeColor = AppColors.getAccentColor(this);
        }

        // variables used to manage persistent state
        boolean showingTrackInfo = false;
        boolean withPendingItem = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            this.showingTrackInfo = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString(LAST_BAD_HTML_KEY);

            // maintain audio item that showTrackInfo is trying to resolve
            pendingItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            withPendingItem = pendingItem != null;

            // keep track info in bundle as well
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);

            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT_KEY);

            // A restored title is shown at once, before the service reconnects and
            // refreshPlaybackState may replace it.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
            refreshNeeded = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }

        final Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which means no automatic playback.
            autoPlayTrack = intent.getIntExtra(AUTO_PLAY_TRACK_EXTRA, -1);

            intent.getBooleanExtra(FROM_NOTIFICATION_EXTRA, false);
        }

        // A play request is not carried over a recreation.
        playPending = false;

        // While the manager service is still loading or expanding, no new request is sent; its
        // broadcast delivers the result to PlaylistManagerReceiver. On a fresh start the
        // expandable and refresh flags are computed from the track resources; after recreation the
        // restored flags stay.
        if (Audioplayer_1589472919_50dadcf5cf_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = refreshNeeded = Playlist.isExpandable(this, R.array.Audioplayer_1589472919_50dadcf5cf_track_types, R.array.Audioplayer_1589472919_50dadcf5cf_track_files);
            }

            // The refresh spin reflects an expansion already running; if the menu is not built
            // yet, startRefreshSpin only records the request.
            if (Audioplayer_1589472919_50dadcf5cf_PlaylistManager.isExpanding(this)) {
                startRefreshSpin();
            }
        } else {
            // check for expanding due to refresh
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589472919_50dadcf5cf_track_types, R.array.Audioplayer_1589472919_50dadcf5cf_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;

                long maxAge = (this.showingTrackInfo || withPendingItem ? 0L : DateUtils.DAY_IN_MILLIS);
                loadPlaylistFile(maxAge);
            } else {
                // A non-expandable playlist is built synchronously from the resource arrays of
                // files, titles, descriptions and types, with the stored order and repeat mode and
                // this class as owner.
                final Playlist.PlaylistExpander expander =
                        new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1589472919_50dadcf5cf/playlist_13";

                final Playlist.PlaylistExpander resourceExpander = expander.addTracks(this,
                        R.array.Audioplayer_1589472919_50dadcf5cf_track_files,
                        R.array.Audioplayer_1589472919_50dadcf5cf_track_titles,
                        R.array.Audioplayer_1589472919_50dadcf5cf_track_descriptions,
                        R.array.Audioplayer_1589472919_50dadcf5cf_track_types);
                resourceExpander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                resourceExpander.order = resolvePlaylistOrder();
                resourceExpander.repeatMode = resolveRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();

                // Only this branch attaches the adapter immediately.
                setupPlaylistView();
            }
        }

        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // Records the display rotation at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyToolbarColor take the colours from the toolbar theme.
        applyToolbarColor(-1);
    }

    /**
     * With swatch -1 the active colour is the text colour of the toolbar theme, and it keeps its
     * default when the theme attribute is missing; any other swatch is used as is. The inactive
     * colour starts equal to the active one and becomes the theme's secondary colour derived from
     * it. The transport buttons and the labels get the active colour, and the shuffle and repeat
     * indicators the inactive one until their update methods recolour them.
     */
    private void applyToolbarColor(int swatch) {
        if (swatch == -1) {
            int ta = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (ta != 0) {
                Context themeRid = ThemeUtils.wrapTheme(this, ta);
                activeColor = ThemeUtils.getTextColor(themeRid);
            }
        } else {
            activeColor = swatch;
        }

        inactiveColor = activeColor;
        // The theme is looked up again even for a given swatch, so the inactive colour follows the
        // toolbar theme whenever one is set.
        int ta = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (ta != 0) {
            Context themeRid = ThemeUtils.wrapTheme(this, ta);
            inactiveColor = ThemeUtils.getSecondaryColor(themeRid, activeColor);
        }

        ImageView v = (ImageView) findViewById(R.id.play);
        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView) findViewById(R.id.pause);
        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView t = (TextView) findViewById(R.id.track_title);
        if (t != null) {
            t.setTextColor(activeColor);
        }

        t = (TextView) findViewById(R.id.time_current);
        if (t != null) {
            t.setTextColor(activeColor);
        }

        v = (ImageView) findViewById(R.id.prev);
        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView) findViewById(R.id.next);
        if (v != null) {
            v.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView) findViewById(R.id.indicator_shuffle);
        if (v != null) {
            v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        v = (ImageView) findViewById(R.id.indicator_repeat);
        if (v != null) {
            v.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        t = (TextView) findViewById(R.id.time_total);
        if (t != null) {
            t.setTextColor(activeColor);
        }
    }

    /**
     * A vibrantColor of -1 leaves the controls background unchanged. colorCode is passed through,
     * so -1 there reuses the theme colours.
     */
    @Override
    protected void onToolbarSwatchReady(final int vibrantColor, final int colorCode) {
        if (vibrantColor != -1) {
            toolbarColor = vibrantColor;

            final LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarColor);
            }
        }

        applyToolbarColor(colorCode);
    }

    // Returns the analytics event name in lower case:
    private static String getEventName() {
        // For example, "Audio" becomes "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Reads the player type, binds the playback service unless a bind is already done or in
     * flight, registers the three local receivers, and refreshes the controls. onStop undoes each
     * of these steps.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to service only if it isn't yet bound
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // BIND_AUTO_CREATE creates the service if needed; binding alone sends no play command.
            final Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver field is non-null only between onStart and onStop, so the null test
        // prevents a second registration.
        if (audioServiceReceiver == null) {
            final IntentFilter pIntentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            pIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, pIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            final IntentFilter pIntentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            pIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, pIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter pIntentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pIntentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.ERROR");
            pIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, pIntentFilter);
            }
        }

        // On a first start audioService is still null, so this shows the idle no-track state until
        // onServiceConnected refreshes again. After a restart it reads the service reference kept
        // from before.
        refreshPlaybackState();
    }

    /**
     * Coming back from the background, an expandable playlist catches up with the manager's last
     * status: EXPANDED starts a new expansion and SAVED reloads the file with a one-day maximum
     * age. Other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();

            PlaylistStatus status = Audioplayer_1589472919_50dadcf5cf_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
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
     * The first fully visible row is stored so restoreListIndex can scroll back to it.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();

        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Saves an expandable playlist, cancels the cache sync, unbinds the service, unregisters the
     * receivers and drops the cached views. onStart must register them again.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Saving is skipped while the manager is already saving or expanding; an expansion request
        // already asks it to save afterwards.
        if (playlistExpandable && playlist != null && !Audioplayer_1589472919_50dadcf5cf_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }

        // we no longer need to track caching for this activity instance.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding does not clear audioService, which remains usable until onDestroy.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached title view and seek bar are dropped, so the next refresh or title update
        // looks them up again.
        trackTitleView = null;
        seekBar = null;

        stopRefreshSpin();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        stopBlinking();
    }

    /**
     * Cancels a running info lookup and drops the pending item before the base class tears down;
     * audioService is cleared here.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;

        super.onDestroy();
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause resets the
     * flag.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;

        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Stores the pending lookup item, the last bad URI, the dialog flag and scroll offset, the
     * info texts, the refresh flags and the title text that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // maintain audio item that showTrackInfo is trying to resolve
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD_HTML_KEY, lastBadHtml);

        /*
         * set scroll value before saving state
         */
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        // The offset is read from the live dialog view only while the info dialog shows; otherwise
        // the key is left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }

        // keep track info in bundle as well
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_KEY, startProgressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, refreshNeeded);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Index from the AutoPlayTrack extra; -1 means none. Whichever of onServiceConnected and
     * setupPlaylistView first finds both a playlist and a service consumes it and resets it.
     */
    private int autoPlayTrack = -1;

    /**
     * Asks the manager service to rebuild the playlist from the four resource arrays and then save
     * it to the JSON file. A playlist built with only the folder, load mode, order, repeat mode
     * and owner, and no tracks added, is stored through setLoadedPlaylist before the request goes
     * out. The result arrives as PLAYLIST_EXPANDED.
     */
    private void expandPlaylist() {
        Intent pmIntent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1589472919_50dadcf5cf_PlaylistManager.class);

        Playlist.PlaylistExpander expander =
                new Playlist.PlaylistExpander(this);

        expander.folder = "Audioplayer_1589472919_50dadcf5cf/playlist_13";
        expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        expander.order = resolvePlaylistOrder();
        expander.repeatMode = resolveRepeatMode();
        expander.ownerClassName = getClass().getName();

        Audioplayer_1589472919_50dadcf5cf_PlaylistManager.setLoadedPlaylist(expander.build());

        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589472919_50dadcf5cf_track_files);
        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589472919_50dadcf5cf_track_titles);
        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589472919_50dadcf5cf_track_descriptions);
        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589472919_50dadcf5cf_track_types);
        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589472919_50dadcf5cf_playlist.json");
        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(pmIntent);

        // The spin runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
        startRefreshSpin();
    }

    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Takes the manager service's load, expand and error broadcasts and installs the resulting
     * playlist. User-chosen order and repeat mode are kept, and the service is switched only if it
     * was idle or on this same playlist.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: the service is affected if it
                // has no playlist or holds the list this activity was showing until now.
                boolean impactCurrent = audioService != null && (
                        audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // preserve the parameters the user defined
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.PlaylistOrder playlistOrder = resolvePlaylistOrder();

                Playlist loaded = Audioplayer_1589472919_50dadcf5cf_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.order = playlistOrder;

                    // The merge runs before the adapter is rebound, so the loaded list already
                    // carries the service's current index and state.
                    mergeLoadedPlaylist(playlist);
                    setupPlaylistView();

                    updateShuffleIcon(resolvePlaylistOrder());
                    updateRepeatIcon(resolveRepeatMode());

                    // Writes the loaded list, now carrying the user's order and repeat mode, back
                    // through the manager.
                    savePlaylistFile();

                    // A service playing some other playlist is not switched to the loaded one.
                    if (impactCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }

                    refreshPlaybackState();
                    if (audioService != null && isPlayingThisPlaylist()) {
                        if (audioService.getState() == AudioService.PlaybackState.Paused) {
                            if (blinkHelper != null) {
                                blinkHelper.start();
                            }
                        }
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is rebuilt from the resources.
                expandPlaylist();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Handled like a load, except nothing is saved here, because the expand request
                // already asked the manager to save, and the refresh spin ends even when no
                // playlist came back.
                boolean impactCurrent = audioService != null && (
                        audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist));

                // preserve the parameters the user defined
                final Playlist.RepeatMode repeatMode = resolveRepeatMode();
                final Playlist.PlaylistOrder playlistOrder = resolvePlaylistOrder();

                Playlist loaded = Audioplayer_1589472919_50dadcf5cf_PlaylistManager.getLoadedPlaylist();
                if (loaded != null) {
                    playlist = loaded;
                    playlist.repeatMode = repeatMode;
                    playlist.order = playlistOrder;

                    mergeLoadedPlaylist(playlist);
                    setupPlaylistView();

                    updateShuffleIcon(resolvePlaylistOrder());
                    updateRepeatIcon(resolveRepeatMode());

                    if (impactCurrent) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                stopRefreshSpin();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.broadcast.ERROR".equals(action)) {
                // valueOf requires the extra to name a PlaylistStatus constant. Only an expansion
                // failure changes the screen, by stopping the spin.
                String statuses = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (statuses != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statuses);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpin();  // refresh activity failed
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Non-null only between onStart and onStop, like the other receiver fields.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Attaches a PlaylistAdapter on the first call, with this activity as click and context-menu
     * listener; later calls only swap the playlist. It then scrolls to the saved row. With a bound
     * service, a pending auto-play index or play request runs only if the service is stopped, or
     * paused on another playlist. The request is consumed either way, so with the service paused
     * on this same list and autoPlayTrack 2, nothing plays and autoPlayTrack becomes -1.
     */
    private void setupPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(
                    this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589472919_50dadcf5cf));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();

        if (playlist == null || audioService == null) {
            return;
        }

        if (autoPlayTrack >= 0) {
            boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !currentPlaylist)) {
                playTrack(autoPlayTrack);
            }

            autoPlayTrack = -1;
            playPending = false;
        } else if (playPending) {
            boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped() ||
                    (audioService.isPaused() && !currentPlaylist)) {
                playTrack(0);
            }

            playPending = false;
        }
    }

    /**
     * A negative position, such as RecyclerView.NO_POSITION, is ignored.
     */
    @Override
    public final void onItemClick(int position) {
        if (position >= 0) {
            playTrack(position);

            Analytics.trackEvent("Audio", "Play", "Audioplayer_1589472919_50dadcf5cf");
        }
    }

    /*
     * AudioService control methods......
     */
    private void playTrack(int position) {
        // The index is set even when no service is bound yet, so the next Play press starts from
        // this row. Playback starts only if the adapter has an item at the position and a service
        // reference exists. The service then gets this playlist with resume position 0 and
        // auto-resume off, and receives its play action with the index.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = null;
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }

        if (item != null) {
            // start track:
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                startService(intent);

                // Clearing the cached title view makes setTrackTitle look the view up again.
                trackTitleView = null;

                // When the connection was lost, the play intent is reused for a new bind, which
                // refreshes on connect; otherwise the controls refresh at once.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackState();
                }
            }
        }
    }

    /**
     * A fixed preferences file name, unlike the per-activity getPreferences file used for the list
     * position; it holds REPEAT_MODE and PLAYLIST_MODE.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and to this playlist, updates the icon, then commits it
     * synchronously so that resolveRepeatMode reads it back at once. A null or empty message shows
     * no toast: menu choices pass null, indicator taps pass a text.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_NAME, repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the order on this playlist and on the service's playlist; choosing SHUFFLE reshuffles
     * each distinct instance once. The isSameInstance test stops the same object being shuffled
     * twice when the service already holds this activity's list. Going back to SEQUENTIAL changes
     * only the order field.
     */
    private void setPlaylistOrder(Playlist.PlaylistOrder playlistOrder, String message) {
        if (playlist != null) {
            playlist.order = playlistOrder;
            if (playlistOrder == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (currentPlaylist != null) {
            currentPlaylist.order = playlistOrder;
            if (playlistOrder == Playlist.PlaylistOrder.SHUFFLE) {
                if (playlist == null || !currentPlaylist.isSameInstance(playlist)) {
                    currentPlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(playlistOrder);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_NAME, playlistOrder.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Precedence: stored preference, then this playlist, then the service, then OFF.
     * savedRepeatMode yields OFF when nothing was stored, so the later sources apply only when it
     * returns null, which happens when getPlayerPrefs returns no preferences object.
     */
    private Playlist.RepeatMode resolveRepeatMode() {
        Playlist.RepeatMode repeatMode = savedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    repeatMode = service.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }

        return repeatMode;
    }

    /**
     * Same precedence as resolveRepeatMode: stored preference, this playlist, the service, then
     * SEQUENTIAL.
     */
    private Playlist.PlaylistOrder resolvePlaylistOrder() {
        Playlist.PlaylistOrder persistedOrder = savedPlaylistOrder();
        Playlist.PlaylistOrder playlistOrder = persistedOrder;

        if (playlistOrder == null) {
            if (playlist != null) {
                playlistOrder = playlist.order;
            } else {
                AudioService service = audioService;
                if (service != null) {
                    playlistOrder = service.getPlaylistOrder();
                } else {
                    playlistOrder = Playlist.PlaylistOrder.SEQUENTIAL;
                }
            }
        }

        return playlistOrder;
    }

    /**
     * Returns the stored enum name, defaulting to OFF when none was stored; valueOf throws if the
     * stored text is not a RepeatMode constant.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(
                    prefs.getString(REPEAT_MODE_NAME, Playlist.RepeatMode.OFF.name())
            );
        }

        return null;
    }

    /**
     * Returns the stored order, defaulting to SEQUENTIAL; an unknown stored name makes valueOf
     * throw.
     */
    private Playlist.PlaylistOrder savedPlaylistOrder() {
        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            return Playlist.PlaylistOrder.valueOf(
                    prefs.getString(PLAYLIST_MODE_NAME, Playlist.PlaylistOrder.SEQUENTIAL.name())
            );
        }

        return null;
    }

    /**
     * Reads the row stored by saveListState from this activity's own preferences, defaulting to
     * row 0.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, for example
     * with an empty list, and that case is stored as 0. The playlist state name and its current
     * index are saved next to the row.
     */
    private void saveListState() {
        if (layoutManager == null) {
            return;
        }

        int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (listIndex == -1) {
            listIndex = 0;
        }

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);

                if (playlist != null) {
                    editor.putString("playerState", playlist.state.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Inflates the options menu, pins or removes the share action, and keeps the refresh item only
     * for playlists that need refreshing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        /*
         * Set up action bar items.
         */
        if (shareOptionEnabled) {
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

        if (refreshNeeded) {
            refreshItem = menu.findItem(R.id.refresh);
            // A spin requested before the menu existed starts now that the refresh item is known.
            if (startProgressPending) {
                startRefreshSpin();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Each time the menu opens, it checks the submenu entries that match the resolved order and
     * repeat mode, so changes made with the indicator buttons are reflected. For example,
     * SEQUENTIAL checks shuffle_mode_off and any other order checks shuffle_mode_on.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.PlaylistOrder playlistOrder = resolvePlaylistOrder();
                int id = playlistOrder == Playlist.PlaylistOrder.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subitem = submenu.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case OFF:
                    default:
                        break;
                }

                MenuItem subitem = submenu.findItem(id);
                if (subitem != null) {
                    subitem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each case sets handled when it acts; anything left unhandled goes to the superclass. The
     * repeat entries need a playlist, and the shuffle entries leave handled false, so the
     * superclass also receives them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            // The list position is saved before expanding, so the user returns to the same row
            // when the rebuilt list is attached.
            case R.id.refresh: {
                saveListState();
                expandPlaylist();

                Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1589472919_50dadcf5cf");
                handled = true;
                break;
            }

            case R.id.goto_current_track: {
                // This entry shows the no-current-track message and does nothing else.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                handled = true;
                break;
            }

            case R.id.shuffle_mode_off:
                setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;

            case R.id.shuffle_mode_on:
                setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, null);
                break;

            // The share text is built in order: the service's now-playing title, if it is prepared
            // and the title is not the placeholder, plus its current item's shareable URI; else a
            // description of this playlist's current item; else a listening-to text with the app
            // label. Example: title "T" with shareable URI U gives listening_to("T") + " " + U.
            case R.id.share:
                String message = "";

                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        message = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        String name = currentItem.uri;
                        if (message.length() > 0) {
                            message += " ";
                        }
                        message += name;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    message = describeItem(playlist.getCurrentItem());
                }

                if (message.length() == 0) {
                    message = getString(R.string.listening_to,
                            AppColors.getLabel(this, themeColor));
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(sendIntent);

                handled = true;
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;

            default:
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * True only with a service reference whose playlist isSamePlaylist matches this one; most
     * control updates and the prev and next routing depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Each entry gets the row position as item id and an action constant as group id, and
     * onContextItemSelected decodes both. The track-info entry is added only when the row has an
     * item, and the ringtone entry only on a device with telephony.
     */
    @Override
    public final void populateContextMenu(final ContextMenu menu, final int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(ITEM_ROW_CONTEXT_MENU, position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneEnabled && hasTelephony()) {
            menu.add(RINGTONE_CONTEXT_MENU, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled) {
            menu.add(NOTIFICATION_CONTEXT_MENU, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled) {
            menu.add(ALARM_CONTEXT_MENU, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareContextEnabled) {
            menu.add(SHARE_CONTEXT_MENU, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Group ids for the context entries. requestRingtone also uses them as permission request
     * codes, so onRequestPermissionsResult can tell which sound type to set.
     */
    private static final int RINGTONE_CONTEXT_MENU = 1;
    private static final int NOTIFICATION_CONTEXT_MENU = 2;
    private static final int ALARM_CONTEXT_MENU = 3;
    private static final int SHARE_CONTEXT_MENU = 4;
    private static final int ITEM_ROW_CONTEXT_MENU = 6;

    /**
     * Further group ids that onContextItemSelected handles for caching and playback actions.
     */
    private static final int PLAY_FROM_NOTIFICATION_CONTEXT_MENU = 11;
    private static final int CACHE_FROM_NOTIFICATION_CONTEXT_MENU = 12;
    private static final int FORCE_FETCH_CONTEXT_MENU = 13;
    private static final int PLAY_FROM_TOP_CONTEXT_MENU = 14;
    private static final int PLAY_AT_TOP_CONTEXT_MENU = 15;
    private static final int PAUSE_CURRENT_CONTEXT_MENU = 16;
    private static final int STOP_CURRENT_CONTEXT_MENU = 17;
    private static final int RESET_POSITION_CONTEXT_MENU = 18;
    private static final int REMOVE_FROM_CACHE_CONTEXT_MENU = 19;

    /**
     * The item id holds the row position and the group id selects the action. Handled groups
     * return true; unknown groups and id -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }

        Intent intent = null;

        switch (menuItem.getGroupId()) {
            // Only remote items that are not live streams qualify. A play intent for this playlist
            // and row is wrapped in a PendingIntent and handed to the cache download so playback
            // can start when the download finishes. A PendingIntent for loading the saved playlist
            // file is added as an extra.
            case PLAY_FROM_NOTIFICATION_CONTEXT_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        // Each PendingIntent gets its own request code from RequestCodes. This
                        // keeps the play intent and the load intent from matching each other or
                        // earlier ones, since the request code is part of PendingIntent identity.
                        int primaryKey = RequestCodes.next();

                        Playlist p = playlist;
                        String title = item.title;
                        intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY", null, this, AudioService.class);
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                        if (p != null) {
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", p.id);
                        }
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589472919_50dadcf5cf_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", title);
                        }

                        Intent loadIntent = Audioplayer_1589472919_50dadcf5cf_PlaylistManager.createLoadIntent(
                                this, "Audioplayer_1589472919_50dadcf5cf_playlist.json");
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, RequestCodes.next(),
                                        loadIntent, 0));

                        PendingIntent pendingIntent = PendingIntent
                                .getService(this, primaryKey, intent, 0);
                        if (pendingIntent != null) {
                            // With a bound cache service the download is queued directly;
                            // otherwise AudioCacheService is started with a DOWNLOAD intent that
                            // carries the URI, the autoplay flag and the pending intent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(item.uri, false, true, pendingIntent);
                            } else {
                                intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", item.uri);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", pendingIntent);
                                startService(intent);
                            }

                            Analytics.trackEvent("Audio", "Play", "Audioplayer_1589472919_50dadcf5cf");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }

                break;

            // Same remote, non-live filter, but the download has no autoplay.
            case CACHE_FROM_NOTIFICATION_CONTEXT_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null && item.isRemote() && !item.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(item.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", item.uri);
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }

                break;

            // Needs a bound cache service; there is no intent fallback for this action.
            case FORCE_FETCH_CONTEXT_MENU:
                if (playlist != null && audioCacheService != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }

                break;

            // This case and the next both play the row and log a Play event.
            case PLAY_FROM_TOP_CONTEXT_MENU:
                playTrack(position);

                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589472919_50dadcf5cf");
                break;

            case PLAY_AT_TOP_CONTEXT_MENU:
                playTrack(position);

                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589472919_50dadcf5cf");
                break;

            // Deletes the cached copy through the bound service, or with a DELETE intent when none
            // is bound.
            case REMOVE_FROM_CACHE_CONTEXT_MENU:
                if (playlist != null) {
                    AudioItem current = playlist.getItem(position);
                    if (current != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(current.uri);
                        } else {
                            intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", current.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            // Acts only when the row is the current index of the playlist the service is playing;
            // auto-resume is turned off before the pause command.
            case PAUSE_CURRENT_CONTEXT_MENU: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            case STOP_CURRENT_CONTEXT_MENU: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }

                break;
            }

            // For the current row of the playing playlist, the service seeks to 0 and the cached
            // size entry is zeroed. For any other row, only the cache entry is zeroed, which needs
            // a bound cache service. The list redraws only when something changed.
            case RESET_POSITION_CONTEXT_MENU: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setSize(playlist.getItemUri(position), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;
            }

            // Stores the item and opens the progress dialog; that dialog's onPrepareDialog starts
            // the actual lookup.
            case ITEM_ROW_CONTEXT_MENU:
                if (playlist != null) {
                    AudioItem item = playlist.getItem(position);
                    if (item != null) {
                        pendingItem = item;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }

                break;

            // Write-settings access is checked first. Without it the user is sent to the system
            // screen, and onActivityResult continues through requestRingtone. The notification and
            // alarm cases follow the same pattern.
            case RINGTONE_CONTEXT_MENU:
                if (ringtoneEnabled && canWriteSettings()) {
                    requestRingtone(RINGTONE_CONTEXT_MENU, position);
                } else if (ringtoneEnabled) {
                    requestWriteSettings(RINGTONE_CONTEXT_MENU, position);
                }

                break;

            case NOTIFICATION_CONTEXT_MENU:
                if (notificationEnabled && canWriteSettings()) {
                    requestRingtone(NOTIFICATION_CONTEXT_MENU, position);
                } else if (notificationEnabled) {
                    requestWriteSettings(NOTIFICATION_CONTEXT_MENU, position);
                }

                break;

            case ALARM_CONTEXT_MENU:
                if (alarmEnabled && canWriteSettings()) {
                    requestRingtone(ALARM_CONTEXT_MENU, position);
                } else if (alarmEnabled) {
                    requestWriteSettings(ALARM_CONTEXT_MENU, position);
                }

                break;

            // An item with no usable description still shares a listening-to text built from the
            // app label; a missing item or playlist shows an error toast instead.
            case SHARE_CONTEXT_MENU:
                if (shareContextEnabled) {
                    String message = null;
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(position);
                        if (item != null) {
                            message = describeItem(item);
                            if (message.length() == 0) {
                                message = getString(R.string.listening_to,
                                        AppColors.getLabel(this, themeColor));
                            }

                            intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;

            default:
                return super.onContextItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Records the pending action, then requires WRITE_EXTERNAL_STORAGE. Without it, either a
     * rationale dialog whose OK requests the permission or a direct request runs; the type doubles
     * as the request code, and the answer arrives in onRequestPermissionsResult. With the
     * permission, the sound is set at once and the pending pair is cleared.
     */
    private void requestRingtone(int type, int position) {
        pendingType = type;
        pendingPosition = position;

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The dialog callback reads pendingType because it runs
                                        // after this method has returned.
                                        ActivityCompat.requestPermissions(Audioplayer_1589472919_50dadcf5cf.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // FALL THROUGH

                                    default:
                                        pendingType = -1;
                                        pendingPosition = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                pendingType = -1;
                                pendingPosition = -1;
                            }
                        });
                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);

            return;
        }

        switch (type) {
            case RINGTONE_CONTEXT_MENU:
                setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                break;

            case NOTIFICATION_CONTEXT_MENU:
                setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case ALARM_CONTEXT_MENU:
                setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                break;

            default: {
                break;
            }
        }

        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * Both buttons share one click listener, which switches on which; back or an outside touch
     * goes to the cancel listener instead.
     */
    private void showPermissionDialog(String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener)
                .create()
                .show();
    }

    /**
     * Uses the pendingPosition stored by requestRingtone. An empty grantResults array, from an
     * interrupted request, sets nothing. The pending pair is cleared for every request code,
     * including those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case RINGTONE_CONTEXT_MENU:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case NOTIFICATION_CONTEXT_MENU:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case ALARM_CONTEXT_MENU:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsRingtone(pendingPosition, RingtoneManager.TYPE_ALARM);
                }

                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingType = -1;
        pendingPosition = -1;
    }

    /**
     * OK opens the system write-settings screen for this package with request code 50, the code
     * that onActivityResult checks. The other buttons and cancelling clear the pending pair.
     */
    private void requestWriteSettings(int type, int position) {
        pendingType = type;
        pendingPosition = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
                                startActivityForResult(intent, 50);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // FALL THROUGH

                            default:
                                pendingType = -1;
                                pendingPosition = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        pendingType = -1;
                        pendingPosition = -1;
                    }
        });
    }

    /**
     * Below API 23 (M) there is no runtime write-settings permission, so the method returns true.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }

        return canWrite;
    }

    /**
     * Called from the info-task listeners. It clears the task references at once and posts the
     * dialog swap to the handler, so the swap runs on the main thread after the progress dialog is
     * removed. The scroll offset resets to 0 for a new result.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo trackInfo) {
        infoTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(DIALOG_GETTING_TRACK_INFO);

                    applyTrackInfo(item, trackInfo);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(DIALOG_TRACK_INFO);

                    // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                    if (trackInfo == null && item.type.isLiveStream() && differsFromLastHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * A null URI counts as not different, so no lookup starts for it. With lastBadHtml "u1", the
     * URI "u2" gives true and "u1" gives false.
     */
    private boolean differsFromLastHtml(String html) {
        boolean differs = false;
        if (html != null) {
            String lastBad = lastBadHtml;
            differs = !html.equals(lastBad);
        }

        return differs;
    }

    /**
     * Managed dialogs: Activity creates each id once and reuses it until removeDialog, and calls
     * onPrepareDialog before each show, including when restoring after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case DIALOG_TRACK_INFO:
                // The view is kept in a field so that onPrepareDialog and onSaveInstanceState can
                // reach its widgets.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Both ways of closing clear showingTrackInfo, so the saved state
                                // and onPrepareDialog treat the dialog as closed.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pDialog = new ProgressDialog(this);
                dialog = pDialog;

                pDialog.setMessage(getString(R.string.getting_track_info));
                pDialog.setIndeterminate(true);
                // Cancelling stops the running lookup and removes the dialog, so the next request
                // builds a fresh one; with no task running nothing else happens.
                pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * For the info dialog it fills each section from the trackInfo fields and hides the heading,
     * line and text of any empty value; the title falls back to a no-title string. For the
     * progress dialog it starts the lookup for pendingItem, so a recreated activity that restored
     * pendingItem resumes fetching when the managed dialog is restored.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // When the dialog was already closed, the old view is left as it is.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is applied in a posted runnable so it runs after the dialog
                        // view is laid out; it is only restored when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    int y = trackInfoScrollY;
                                    scrollView.scrollTo(0, y);
                                }
                            });
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = pendingItem;
            if (item != null) {
                // A live stream whose URI equals lastBadHtml gets an empty result instead of a new
                // network lookup.
                if (item.type.isLiveStream()) {
                    if (differsFromLastHtml(item.uri)) {
                        pendingItem = item;

                        RemoteMetadataTask task = new RemoteMetadataTask(new InfoLoadingTask.Listener() {
                            @Override
                            public void onResult(StreamInfo trackInfo) {
                                showTrackInfo(item, trackInfo);
                            }
                        });

                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    } else {
                        showTrackInfo(item, StreamInfo.empty());
                    }
                } else {
                    pendingItem = item;

                    final InfoLoadingTask.Listener callBack = new InfoLoadingTask.Listener() {
                        @Override
                        public void onResult(StreamInfo trackInfo) {
                            showTrackInfo(item, trackInfo);
                        }
                    };

                    // An asset URI is opened relative to the playlist folder when one is set; for
                    // example, folder "f" and URI "a.mp3" open "f/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callBack);

                        infoTask = task;
                        try {
                            String asset = item.uri;
                            String assetDirectory = playlist.folder;
                            if (assetDirectory != null && !"".equals(assetDirectory)) {
                                asset = assetDirectory + "/" + asset;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(asset);
                            task.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        applyTrackInfo(item, null);
                                        showingTrackInfo = true;
                                        showDialog(DIALOG_TRACK_INFO);
                                    }
                                });
                            }
                        }
                    } else {
                        // Any other item is probed over its stream URI.
                        StreamProbeTask task = new StreamProbeTask(callBack);

                        infoTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Without a pending item there is nothing to look up, so the progress dialog is
                // simply removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    });
                }
            }
        }
    }

    /**
     * Back from the write-settings screen: if writing is now allowed, the pending action is
     * retried through requestRingtone, which may still ask for storage access; otherwise it is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingType != -1 && pendingPosition != -1) {
                    requestRingtone(pendingType, pendingPosition);
                }
            } else {
                pendingType = -1;
                pendingPosition = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
     * device without it.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        boolean hasTelephony = (tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));

        return hasTelephony;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the row holds an item,
     * the item is not a live stream, and telephony exists for the ringtone type. Each failure
     * shows a toast and stops. On success, SetRingtoneService is started with the item, the
     * playlist folder and the RingtoneManager type.
     */
    private void setAsRingtone(int position, int type) {
        if (isStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.type.isLiveStream()) {
                        String name = ringtoneTypeName(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, name),
                                Toast.LENGTH_LONG).show();

                        return;
                    }
                } else {
                    String text = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();

                    return;
                }

                boolean hasTelephony = hasTelephony();
                if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();

                    return;
                }

                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);

                intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", type);

                startService(intent);
            } else {
                String text = getString(R.string.error_no_playlist);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
        } else {
            String name = ringtoneTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, name),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }

        return name;
    }

    /**
     * Storage counts as usable only in the MEDIA_MOUNTED state; a read-only mount fails the check.
     */
    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With a title: the title, then the non-empty album, artist and year in parentheses, joined by
     * commas, then a shareable URI. Without a title: the URI. For example, title "T", artist "A",
     * year "Y" and no album give "T (A, Y)". The text is then wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String message = "";

        if (item != null) {
            String title = item.title;

            if (title != null && title.length() > 0) {
                message = title;

                String album = item.album;
                String artist = item.artist;
                String year = item.year;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    message += " (";
                    if (hasAlbum) {
                        message += album;
                        if (hasArtist) {
                            message += ", " + artist;
                        }
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasArtist) {
                        message += artist;
                        if (hasYear) {
                            message += ", " + year;
                        }
                    } else if (hasYear) {
                        message += year;
                    }
                    message += ")";
                }

                if (item.hasShareableUri()) {
                    String name = item.uri;
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += name;
                }
            } else {
                String name = item.uri;

                if (name != null && name.length() > 0) {
                    message = item.uri;
                }
            }
        }

        message = getString(R.string.listening_to, message);

        return message;
    }

    /**
     * Routes the transport and indicator buttons. The repeat indicator cycles OFF, ONE_TRACK,
     * ALL_TRACKS and back to OFF, and the shuffle indicator toggles between SEQUENTIAL and
     * SHUFFLE, each with a toast.
     */
    @Override
    public void onClick(final View v) {
        if (v == null) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.prev:
                // While the service plays this playlist, the step goes to the service. Otherwise
                // only the playlist's current index moves and the list redraws, so the next Play
                // starts from there.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            // Play gives the service this playlist and the playlist's current index, or 0 without
            // a playlist; unlike playTrack it leaves auto-resume as it is.
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;

                    final Intent intent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());
                    if (playlist != null) {
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", playlist.getCurrentIndex());
                    } else {
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", 0);
                    }
                    intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589472919_50dadcf5cf");
                }

                break;

            case R.id.pause:
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);

                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                break;

            case R.id.indicator_shuffle: {
                Playlist.PlaylistOrder playlistOrder = resolvePlaylistOrder();
                if (playlistOrder == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

                break;
            }

            case R.id.indicator_repeat: {
                Playlist.RepeatMode repeatMode = resolveRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
                break;
            }

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                break;

            default:
                break;
        }
    }

    /**
     * Expanding the refresh item's action view shows the spin. If the item does not exist yet, the
     * request is remembered in startProgressPending.
     */
    private void startRefreshSpin() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    /**
     * The pending flag is cleared even without a menu item, so a later menu creation does not
     * start a spin that was already stopped.
     */
    private void stopRefreshSpin() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }

        startProgressPending = false;
    }

    /**
     * Display rotation recorded at creation; -1 until then.
     */
    private int lastRotation = -1;

    /**
     * Looks the seek bar up again on each call, since onStop clears it. Without a service on this
     * playlist it shows the idle state and returns. Otherwise it enables the bar, sets the
     * maximum, the position and both times from the service, and schedules progress ticks while
     * playing. It then installs a listener through which user drags seek the service.
     */
    private void refreshPlaybackState() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) { // quiescent state
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                String withNoTrack = getString(R.string.no_track);
                setTrackTitle(withNoTrack);
                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                return;
            }

            seekBar.setEnabled(true); // active state
            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());

                // The service's title is written only if no title view is cached, nothing was set,
                // or the placeholder shows, so an error message or a blanked title survives a
                // refresh.
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int value = audioService.getCurrentPosition();
                // getCurrentPosition and getDuration return -1 for an unknown value, which is
                // shown as 0:00.
                if (value != -1) {
                    seekBar.setProgress(value);
                    setCurrentTime(TimeFormat.format(value));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }

                int maxTime = audioService.getDuration();
                if (maxTime != -1) {
                    String formattedTime = TimeFormat.format(maxTime);
                    setTotalTime(formattedTime);
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    // progressRunnable then reposts itself every second while playing.
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                    // Dragging updates the time label in any case, but seeks only when the service
                    // is on this playlist.
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormat.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                }
            });

            setPlayPauseVisible(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to read the JSON playlist file, accepting it only within the given maximum
     * age; the outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(long timeoutInMillis) {
        Intent pmIntent = new Intent(
                "com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1589472919_50dadcf5cf_PlaylistManager.class);

        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589472919_50dadcf5cf_playlist.json");

        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS",
                timeoutInMillis);

        startService(pmIntent);
    }

    /**
     * The playlist to write goes through the manager's static loaded-playlist slot, which has to
     * be set before the SAVE intent is sent.
     */
    private void savePlaylistFile() {
        Intent pmIntent = new Intent(
                "com.ixlerel.dev532338.app719647.Audioplayer_1589472919_50dadcf5cf.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1589472919_50dadcf5cf_PlaylistManager.class);

        pmIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589472919_50dadcf5cf_playlist.json");

        Audioplayer_1589472919_50dadcf5cf_PlaylistManager.setLoadedPlaylist(playlist);
        startService(pmIntent);
    }

    /**
     * Pause shows only when the caller reports playing and the service is on this playlist;
     * otherwise Play shows. One of the two buttons is hidden with GONE.
     */
    private void setPlayPauseVisible(boolean isPlaying) {
        boolean playing = isPlaying && isPlayingThisPlaylist();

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

    /**
     * Updates the bar and the time label once a second from the service, rescheduling while
     * playing. It stops when playback stops, the service reference is null, or onStop has cleared
     * the seek bar.
     */
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar != null) {
                int value = audioService.getCurrentPosition();

                if (value != -1) {
                    seekBar.setProgress(value);
                    setCurrentTime(TimeFormat.format(value));
                } else {
                    seekBar.setProgress(value);
                    setCurrentTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressRunnable, 1000L);
                }
            }
        }
    };

    /**
     * SHUFFLE only recolours the icon with the active colour; SEQUENTIAL and any other value reset
     * the drawable and use the inactive colour.
     */
    private void updateShuffleIcon(Playlist.PlaylistOrder playlistOrder) {
        ImageButton shuffIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffIcon != null) {
            switch (playlistOrder) {
                case SEQUENTIAL:
                    shuffIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable with the active colour; OFF and ALL_TRACKS
     * share the plain drawable and differ only in colour.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    int color = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    repeatIcon.setColorFilter(color);
                    repeatIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A null or empty message is ignored; otherwise the shared toast's text is replaced and it is
     * shown again.
     */
    private void showToast(final String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The total-time and current-time views are found lazily and cached; a missing view makes the
     * call do nothing.
     */
    private void setTotalTime(final String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(final String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the saved state and later
     * comparisons keep the latest text.
     */
    private void setTrackTitle(final String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Resets the seek bar position and the current time without touching the maximum or the total
     * time.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * The view is forced visible after stopping, because the blink may have left it hidden.
     */
    private void stopBlinking() {
        if (blinkHelper != null && currentTimeView != null) {
            blinkHelper.stop();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the file on disk at the path the cache service gives for the name; a null or empty
     * name counts as missing.
     */
    private boolean hasCachedFile(String name) {
        return audioCacheService != null && name != null && name.length() > 0
                && new File(audioCacheService.getFilePath(name)).exists();
    }

    // SHOUTcast info stuff.
    private void applyTrackInfo(AudioItem item, StreamInfo trackInfo) {
        // StreamInfo.empty() is compared by identity. In that case only the item's title is used
        // and the SHOUTcast text is empty, which hides that section.
        if (trackInfo == null || trackInfo == StreamInfo.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            // A stream song title goes below the item's title after a blank line; for example,
            // "Radio" with song "Tune" gives "Radio", an empty line, then "Tune".
            String eol = System.getProperty("line.separator");

            if (trackInfo.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + eol + eol + trackInfo.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            // A serverStatus of 0 reads as offline and any other value as online; the listener
            // counts and the bitrate follow, one per line.
            String onlineStatus = trackInfo.serverStatus != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);
            trackInfoShoutcast = onlineStatus + eol
                    + getString(R.string.metadata_current_listeners, trackInfo.currentListeners, trackInfo.uniqueListeners) + eol
                    + getString(R.string.metadata_peak_listeners, trackInfo.peakListeners) + eol
                    + getString(R.string.metadata_max_listeners, trackInfo.maxListeners) + eol
                    + getString(R.string.metadata_bitrate, trackInfo.bitrate);
        }

        // Artist, album and year are cleared here, so onPrepareDialog hides those sections; the
        // description comes from the item.
        trackInfoArtist = "";

        trackInfoAlbum = "";

        trackInfoYear = "";

        trackInfoDescription = item.description;
    }

    /**
     * Carries the service's position over to a newly loaded list. If the service's list does not
     * match this activity's list and is not the same playlist as the loaded one, nothing changes.
     * Otherwise the loaded list's index is the service list's index when that still points to the
     * service's current item; if not, the item is searched in the loaded list, then by URI.
     * Example: index -1 with the item at 5 in the loaded list gives 5.
     */
    private void mergeLoadedPlaylist(Playlist loadedlist) {
        if (audioService == null || loadedlist == null) {
            return;
        }

        Playlist currentlist = audioService.getPlaylist();
        if (currentlist != null) {
            // prepareComparison is called before matches on each merge.
            Playlist.prepareComparison();
            if (!currentlist.matches(playlist)) {
                if (!currentlist.isSamePlaylist(loadedlist)) {
                    return;
                }

                int loadedTrackIndex = currentlist.getCurrentIndex();
                if (loadedTrackIndex == -1
                        || !AudioItem.areSame(currentlist.getItem(loadedTrackIndex), audioService.getCurrentItem())) {
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null) {
                        loadedTrackIndex = loadedlist.indexOf(currentItem);
                        if (loadedTrackIndex == -1) {
                            loadedTrackIndex = loadedlist.indexOf(currentItem.uri);
                        }
                    } else {
                        loadedTrackIndex = -1;
                    }
                }
                if (loadedlist.isValidIndex(loadedTrackIndex)) {
                    loadedlist.setCurrentIndex(loadedTrackIndex);
                }
            }

            // The loaded list takes the service's playback state, so the rows show playing or
            // paused correctly after the swap.
            loadedlist.state = audioService.getState();
        }

        audioService.setPlaylist(loadedlist);
        audioService.resumePosition = 0;
    }

    /**
     * Background pass that reconciles cache entries with the files on disk and with the player's
     * state, returning whether anything changed so onPostExecute can redraw the list. Cancellation
     * is checked between items, and onStop cancels the task.
     */
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Activity whose playlist and services are read; doInBackground dereferences it without a
         * null check, so it must be assigned before execute.
         */
        Audioplayer_1589472919_50dadcf5cf activity;

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean bChanged = false;

            if (activity.playlist != null && activity.audioCacheService != null) {
                boolean bCacheEnabled = CacheSettings.isCachingEnabled();
                boolean bQueuingEnabled = CacheSettings.isAutoDownloadEnabled();

                if (activity.audioService != null) {
                    boolean playingPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, an empty item is compared instead,
                    // so no row counts as current.
                    AudioItem currentItem = playingPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();

                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String streamUri = item.uri;
                        boolean isCurrentItem = item.isSameItem(currentItem);

                        if (activity.audioCacheService.hasItem(streamUri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(streamUri);
                            // A permanent entry loses that flag when caching is off or its file is
                            // gone.
                            if (cacheItem.permanent) {
                                boolean bHasCachedFile = bCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                if (!bHasCachedFile) {
                                    activity.audioCacheService.setPermanent(streamUri, false);
                                    bChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // if state is downloaded but the cached file is missing,
                                // then revert back to the default state
                                boolean bHasCachedFile = bCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                if (bHasCachedFile) {
                                    activity.audioCacheService.setPermanent(streamUri, true);
                                } else {
                                    activity.audioCacheService.setStatus(streamUri, CacheItem.CacheState.NONE);
                                }

                                bChanged = true;
                            }

                            CacheItem.CacheState state = cacheItem.state;
                            // With auto-download on, queued remote files that are not live streams
                            // are downloaded again.
                            if (bQueuingEnabled && state == CacheItem.CacheState.QUEUED) {
                                // restart downloads that were queued
                                if (item.isRemote() && !item.type.isLiveStream()) {
                                    activity.audioCacheService.download(item.uri);
                                }
                            } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                // An entry marked playing or streaming that is no longer the
                                // service's current item is set to STOPPED.
                                if (!playingPlaylist || !isCurrentItem) {
                                    activity.audioCacheService.setStatus(streamUri, CacheItem.CacheState.STOPPED);
                                    bChanged = true;
                                }
                            }
                        }

                        // if current, then reflect the playing/paused state
                        if (playingPlaylist && isCurrentItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.audioCacheService
                                            .setStatus(streamUri, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService
                                            .setStatus(streamUri, CacheItem.CacheState.PLAYING);
                                }
                                bChanged = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.audioCacheService
                                        .setStatus(streamUri, CacheItem.CacheState.PAUSED);
                                bChanged = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the permanent and downloaded checks run.
                    for (int i = 0, n = activity.playlist.size(); i < n && !isCancelled(); i++) {
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }

                        String streamUri = item.uri;

                        if (activity.audioCacheService.hasItem(streamUri)) {
                            final CacheItem cacheItem = activity.audioCacheService.getCacheItem(streamUri);
                            if (cacheItem.permanent) {
                                boolean bHasCachedFile = bCacheEnabled
                                        && activity.hasCachedFile(cacheItem.fileName);
                                if (!bHasCachedFile) {
                                    activity.audioCacheService
                                            .setPermanent(streamUri, false);
                                    bChanged = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // if state is downloaded but the cached file is missing,
                                // then revert back to the default state
                                boolean bHasCachedFile = bCacheEnabled
                                        && activity.hasCachedFile(cacheItem.fileName);
                                if (bHasCachedFile) {
                                    activity.audioCacheService
                                            .setPermanent(streamUri, true);
                                } else {
                                    activity.audioCacheService
                                            .setStatus(streamUri, CacheItem.CacheState.NONE);
                                }
                                bChanged = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                final AudioCacheService cacheService = activity.audioCacheService;
            }
            return bChanged;
        }

        /**
         * A cancelled task, no changes, or a missing list view leaves the rows as they are.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (!isCancelled() && result && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
