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
 * Implements View.OnClickListener for the control buttons and both PlaylistAdapter listener
 * interfaces, so refreshPlaylistView passes this activity to the adapter constructor in three
 * roles.
 */
public class Audioplayer_1589155868_3d748b8efe extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Maximum age in milliseconds (86,400,000) sent with a playlist load request; onCreate sends 0
     * instead when track info is showing or about to load.
     */
    private static final long ONE_DAY = DateUtils.DAY_IN_MILLIS;
    /**
     * Request code for the system write-settings screen started from
     * requestSettingsPermissionAndSet; onActivityResult matches it to continue a pending sound
     * assignment.
     */
    private static final int SET_SYSTEM_SETTING_REQUEST_CODE = 50;

    /**
     * Dialog ids for showDialog. TRACK_INFO_DIALOG is the indeterminate progress dialog whose
     * preparation starts a loader task; TRACK_INFO_DENSE_DIALOG shows the fetched details once
     * showTrackInfo has filled the trackInfo fields.
     */
    private static final int TRACK_INFO_DENSE_DIALOG = 2;
    private static final int TRACK_INFO_DIALOG = 3;

    // Context menu groups; the ringtone, notification and alarm groups double as permission request codes.
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    /**
     * Groups 11 to 19 are acted on in onContextItemSelected; populateContextMenu itself adds
     * entries only from groups 1, 2, 3, 4 and 6. Every entry uses the track position as its item
     * id.
     */
    private static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_SEEK_TO_START = 18;
    private static final int MENU_GROUP_DELETE = 19;

    /**
     * Used as the event category for Analytics.trackEvent and, lower-cased, as the start of
     * "audio_event" in getAnalyticsEventName.
     */
    static final String ANALYTICS_EVENT_NAME_PREFIX = "Audio";

    private static boolean autoPlayEnabled = true;
    /**
     * Static, so one ParentChecker serves every instance of this activity.
     */
    private static AndromoActivity.ParentChecker reachability = new AndromoActivity.ParentChecker();

    private int toolbarBackgroundColor;
    private String statusText;
    private AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private boolean cacheServiceBound;
    private AudioCacheService audioCacheService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private CacheUpdateTask cacheUpdateTask;
    private View trackInfoView;
    /**
     * The trackInfo fields hold the text shown in the details dialog. onSaveInstanceState writes
     * them and onCreate reads them back, so a dialog open during rotation is refilled by
     * onPrepareDialog with the same content and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set while a details lookup is pending, from the context menu until showTrackInfo clears it;
     * saved as a Parcelable so onCreate can tell that a lookup was interrupted.
     */
    AudioItem trackInfoItem;
    InfoLoadingTask trackInfoLoader;
    /**
     * URI of a live stream whose metadata lookup returned null. isNewStatus compares against it so
     * onPrepareDialog does not query that stream again and shows empty info instead; it is kept in
     * the saved state under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * True when Playlist.isExpandable reports the track arrays need the PlaylistManager; it
     * selects between the manager path and building the playlist in onCreate, and gates saving in
     * onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played as soon as both the service and the playlist exist; onCreate
     * sets it false, and onServiceConnected and refreshPlaylistView consume it.
     */
    private boolean autoPlayPending;
    private boolean retainingConfig;
    protected RecyclerView playlistView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * Remembers a refresh-spinner request made before the options menu existed;
     * onCreateOptionsMenu replays it once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    private Playlist playlist;
    private AudioTask cacheTask;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * -1 until onCreate fills it from AppColors.getAccentColor; it is later passed to
     * AppColors.getLabel for the fallback share message.
     */
    int appIconIndex;
    /**
     * A sound assignment waiting on a permission step: the menu group (1 ringtone, 2 notification,
     * 3 alarm) and the track position. -1 in both means nothing is pending, and every outcome
     * (grant, denial, cancel, settings result) resets them to -1.
     */
    private int permissionRequestCode;
    private int permissionTrackIndex;
    private PlayerType playerType;
    private Toast toast;
    /**
     * Tints for the control strip; applyToolbarColors sets both, and the shuffle and repeat
     * indicators use inactiveColor when off and activeColor when on.
     */
    private int activeColor;
    private int inactiveColor;
    /**
     * serviceBinding is set before bindService so a second onStart before the connection arrives
     * does not bind twice; onStop unbinds if either flag is set and clears both.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean contextShareEnabled = true;
    private boolean shareActionVisible = true;
    /**
     * Phase of the paused-time blink: the next blinker tick shows the current time when true and
     * hides it when false.
     */
    private boolean blinkVisible = false;
    private final Handler mainHandler = new Handler();
    private int lastRotation = -1;
    /**
     * Track index from the launching intent's "AutoPlayTrack" extra, -1 for none; whichever of
     * onServiceConnected and refreshPlaylistView runs with both service and playlist ready uses it
     * and resets it to -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Connection for AudioService; onStart binds it, onStop unbinds it.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection() {
        // Runs after bindService succeeds. It stores the service, redraws the controls, resumes
        // the paused blink that onStop stopped, then reconciles the activity's playlist with the
        // service's and performs any pending autoplay.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            // The binder carries a reference to the service; audioService is null-checked before
            // the playlist work below.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            // Redrawn first so the strip reflects whatever the service is already doing, before
            // any playlist is handed over.
            updatePlaybackUi();
            if (audioService != null && isPlayingThisPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Two cases follow: the service already holds a non-empty playlist, or it holds
            // nothing usable. A null playlist on either side skips the whole block, including
            // autoplay.
            if (playlist != null && audioService != null) {
                Playlist enginePlaylist = audioService.getPlaylist();
                if (enginePlaylist != null && enginePlaylist.size() != 0) {
                    // When the service holds the same playlist, the activity adopts the service's
                    // instance, so both share one current index and shuffle order and the adapter
                    // shows what the service is playing. A different non-empty playlist in the
                    // service is left untouched.
                    if (playlist.isSamePlaylist(enginePlaylist)) {
                        playlist = enginePlaylist;

                        // The same two resets are applied wherever this activity hands the service
                        // a playlist for playback, as in playTrackAt.
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(enginePlaylist);
                        }
                    }
                } else {
                    // The service has no playlist or an empty one, so this activity's playlist
                    // becomes the service's.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }

                // Autoplay interrupts nothing of this playlist: it starts only when the service is
                // stopped, or paused on another playlist. Example: launched with AutoPlayTrack 3
                // while the service is stopped, playTrackAt(3) runs; if this playlist is paused in
                // the service, nothing starts. Either way the request is cleared so it runs once.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                        playTrackAt(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else if (autoPlayPending) {
                    playTrackAt(0);
                    autoPlayPending = false;
                }
            }

            // Indicators are redrawn after the connection because getShuffleMode and getRepeatMode
            // can fall back to the service's values.
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps the old reference until onDestroy nulls
            // it.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        // Stores the cache service, then switches it to the shared cache file and merges in this
        // player's own cache file, in that order.
        @Override
        public final void onServiceConnected(ComponentName className, IBinder binder) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheServiceBound = true;

            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1589155868_3d748b8efe_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            cacheTask = null;
        }
    };

    // Toggles the current time text on and off while playback is paused.
    private BlinkHelper blinker = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // Each tick applies the current phase and flips it, so visibility alternates; the
                // first tick after start hides the time because blinkVisible starts false.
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
     * Moves the seek bar and current-time text once a second while the service is playing. It
     * reschedules itself only while isPlaying() is true, so pausing or stopping ends the loop;
     * onStop nulls seekBar, which also ends it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getCurrentPosition();
                    // A position of -1 means the service has none; the text then shows 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    /**
     * Every "none" marker starts at -1. playerType defaults to STREAM and is replaced in onStart
     * from PodcastPreferences.
     */
    public Audioplayer_1589155868_3d748b8efe() {
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        activeColor = -536870913;
        inactiveColor = -536870913;
        serviceBound = false;
        serviceBinding = false;
        appIconIndex = -1;
    }

    /**
     * Delegates to the shared ParentChecker with the "material" key; the parent class names come
     * from getParentClassNamesArray.
     */
    @Override
    protected boolean isParentReachable() {
        return reachability.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589155868_3d748b8efe_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Called when a toolbar color swatch is available. A bgColor of -1 leaves the control strip's
     * background alone; fgColor is passed on, where -1 makes applyToolbarColors fall back to theme
     * colors.
     */
    @Override
    protected void onToolbarSwatchReady(int bgColor, int fgColor) {
        if (bgColor != -1) {
            toolbarBackgroundColor = bgColor;

            // Found by the music_controls id because onCreate inflates the stub with View.NO_ID,
            // keeping that id on the inflated root.
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarBackgroundColor);
            }
        }

        applyToolbarColors(fgColor);
    }

    /**
     * Empty body with no super call, so the superclass's handling of this callback does not run
     * for this screen.
     */
    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Sets up views and listeners, restores saved fields, then gets a playlist by one of three
     * paths: wait for a load already running in PlaylistManager, ask the manager to load an
     * expandable playlist, or build a fixed one from resource arrays. Autoplay from the intent is
     * recorded here and carried out once the service connects or the playlist arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers all three receivers through it.
        this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1589155868_3d748b8efe_activity_title);

        // With View.NO_ID the inflated root keeps the id from the music_controls layout.
        // onToolbarSwatchReady looks that same id up as a LinearLayout.
        ViewStub stub = findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are cached in fields and reused by setPlayPauseVisibility, which also looks them
        // up lazily.
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton btn = findViewById(R.id.prev);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = findViewById(R.id.next);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = findViewById(R.id.indicator_shuffle);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        btn = findViewById(R.id.indicator_repeat);
        if (btn != null) {
            btn.setOnClickListener(this);
        }

        // playTrackAt, updatePlaybackUi and the receivers use playlistView without a null check,
        // so audio_main must provide the recycler.
        this.playlistView = (RecyclerView) findViewById(R.id.recycler);

        playlistView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        if (appIconIndex == -1) {
            appIconIndex = AppColors.getAccentColor(this);
        }

        // Becomes true when a track-info lookup was in progress at save time; it makes the
        // playlist load below use a max age of 0.
        boolean startTrackInfoLoad = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Keys here must match those written in onSaveInstanceState, including the spelling
            // "LastBad7Html".
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.trackInfoItem != null) {
                startTrackInfoLoad = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restores the title line so it shows before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh start, not after recreation, so a rotation does not trigger
        // autoplay again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        autoPlayPending = false;
        // If the manager is already loading or expanding, no new request is sent; the answer to
        // the running one arrives through PlaylistManagerReceiver once onStart registers it.
        if (!Audioplayer_1589155868_3d748b8efe_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589155868_3d748b8efe_track_types, R.array.Audioplayer_1589155868_3d748b8efe_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: with the details dialog open at rotation, the request carries a max age
                // of 0 ms; otherwise 86,400,000 ms.
                requestPlaylistLoad(showingTrackInfo || startTrackInfoLoad ? 0L : ONE_DAY);
            } else {
                // Fixed playlist: built directly from the four resource arrays with the stored
                // shuffle order and repeat mode, then shown at once, with no manager round trip
                // and no refresh action.
                Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
                // This assets folder must match the one in expandPlaylist.
                pe.folder = "Audioplayer_1589155868_3d748b8efe/playlist_8";
                pe = pe.addTracks(this, R.array.Audioplayer_1589155868_3d748b8efe_track_files, R.array.Audioplayer_1589155868_3d748b8efe_track_titles, R.array.Audioplayer_1589155868_3d748b8efe_track_descriptions, R.array.Audioplayer_1589155868_3d748b8efe_track_types);
                pe.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                pe.order = getShuffleMode();
                pe.repeatMode = getRepeatMode();
                pe.ownerClassName = this.getClass().getName();
                playlist = pe.build();
                refreshPlaylistView();
            }
        } else {
            // On a fresh start while the manager is busy, the flags are recomputed; after
            // recreation the restored values are kept.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589155868_3d748b8efe_track_types, R.array.Audioplayer_1589155868_3d748b8efe_track_files);
                this.needRefreshAction = playlistExpandable;
            }
            // The spinner runs only for an expansion; a plain load shows none.
            if (Audioplayer_1589155868_3d748b8efe_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // The current rotation is recorded in lastRotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // Theme colors are applied now; onToolbarSwatchReady repeats this with swatch colors when
        // they arrive.
        applyToolbarColors(-1);
    }

    /**
     * Picks the active tint (the theme text color when fgColor is -1, else fgColor) and derives
     * the inactive tint from the toolbar theme, then tints every control. Without a toolbar_theme
     * attribute the inactive tint equals the active one, and if fgColor is also -1 activeColor
     * keeps its earlier value.
     */
    private void applyToolbarColors(int fgColor) {
        if (fgColor == -1) {
            int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, themeId));
            }
        } else {
            activeColor = fgColor;
        }
        inactiveColor = activeColor;

        int themeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, themeId), activeColor);
        }

        ImageView im = findViewById(R.id.play);
        if (im != null) {
            im.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        im = findViewById(R.id.pause);
        if (im != null) {
            im.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView tv = findViewById(R.id.track_title);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        tv = findViewById(R.id.time_current);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }

        im = findViewById(R.id.prev);
        if (im != null) {
            im.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        im = findViewById(R.id.next);
        if (im != null) {
            im.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start in the inactive tint; updateShuffleIndicator and
        // updateRepeatIndicator switch them to the active tint when their mode is on.
        im = findViewById(R.id.indicator_shuffle);
        if (im != null) {
            im.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        im = findViewById(R.id.indicator_repeat);
        if (im != null) {
            im.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        tv = findViewById(R.id.time_total);
        if (tv != null) {
            tv.setTextColor(activeColor);
        }
    }

    /**
     * Example: "Audio" lower-cased gives "audio_event".
     */
    private static String getAnalyticsEventName() {
        return ANALYTICS_EVENT_NAME_PREFIX.toLowerCase() + "_event";
    }

    /**
     * Reads the player type, binds the audio service once, and registers the three local
     * receivers. Each receiver field is null after onStop, so every start registers a fresh
     * receiver and each start/stop pair stays balanced.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            // The intent carries the START action and a player type of 0.
            Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Each action listed has a branch in AudioServiceReceiver; an action left out of the
            // filter never reaches it.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Setup intent receiver
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Setup intent receiver
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            // Each action listed has a branch in PlaylistManagerReceiver.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Setup intent receiver
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // On a restart audioService may still hold the reference from before onStop, so this draws
        // that service's state until the connection callback redraws.
        updatePlaybackUi();
    }

    /**
     * Only for expandable playlists. It asks the manager for its last status: EXPANDED triggers a
     * fresh expansion, SAVED a load with a one-day max age; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus playlistStatus = Audioplayer_1589155868_3d748b8efe_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                requestPlaylistLoad(ONE_DAY);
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
     * Saves the scroll position and playback state each time the screen loses focus, and clears
     * retainingConfig, which onRetainCustomNonConfigurationInstance sets.
     */
    @Override
    public void onPause() {
        super.onPause();

        saveListState();
        this.retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * Saves an expandable playlist, cancels the cache task, unbinds the service, unregisters all
     * receivers and drops cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // No second save is started while the manager is saving or expanding; expansions from this
        // class are always requested with SAVE_AFTER_EXPANDING.
        if (playlistExpandable && playlist != null) {
            if (!Audioplayer_1589155868_3d748b8efe_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Nulling titleView makes the next updatePlaybackUi look it up again and rewrite the
        // title; nulling seekBar stops progressUpdater from rescheduling.
        titleView = null;
        seekBar = null;

        stopRefreshSpinner();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        stopBlinking();
    }

    /**
     * Cancels a running details lookup and drops the service reference, which onStop has already
     * unbound.
     */
    @Override
    public void onDestroy() {
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        this.trackInfoItem = null;

        this.audioService = null;

        super.onDestroy();
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The details scroll offset is read live from the scroll
     * view only while the dialog is showing; otherwise no offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved only while a lookup is pending; its presence after recreation makes onCreate load
        // the playlist with a max age of 0.
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays. A shell playlist with
     * folder, load mode, order and repeat mode is set as the manager's current playlist first,
     * then the EXPAND intent names the four arrays and the JSON file and asks for a save
     * afterwards. The result arrives as PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING, both
     * of which stop the spinner started here.
     */
    private void expandPlaylist() {
        // Addressed with the application context.
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1589155868_3d748b8efe_PlaylistManager.class);
        Playlist.PlaylistExpander pe = new Playlist.PlaylistExpander(this);
        pe.folder = "Audioplayer_1589155868_3d748b8efe/playlist_8";
        pe.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        pe.order = getShuffleMode();
        pe.repeatMode = getRepeatMode();
        pe.ownerClassName = this.getClass().getName();
        Audioplayer_1589155868_3d748b8efe_PlaylistManager.setCurrentPlaylist(pe.build());
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589155868_3d748b8efe_track_files);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589155868_3d748b8efe_track_titles);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589155868_3d748b8efe_track_descriptions);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589155868_3d748b8efe_track_types);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589155868_3d748b8efe_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);
        startRefreshSpinner();
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, restores the
     * saved scroll position, then performs any pending autoplay if the service is already known.
     * With no service yet, autoplay is left for onServiceConnected.
     */
    private void refreshPlaylistView() {
        if (playlistView == null) {
            return;
        }
        RecyclerView.Adapter adapter;
        adapter = playlistView.getAdapter();
        if (adapter == null) {
            adapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589155868_3d748b8efe);
            playlistView.setAdapter(adapter);
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();

        if (playlist != null) {
            if (audioService != null) {
                // Same rule as in onServiceConnected: autoplay starts only if the service is
                // stopped, or paused on a different playlist.
                if (autoPlayTrack >= 0) {
                    boolean enginePlaylistMatches = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isStopped() || (audioService.isPaused() && !enginePlaylistMatches)) {
                        playTrackAt(autoPlayTrack);
                    }
                    // Cleared even when nothing was started, so the request runs once.
                    autoPlayTrack = -1;

                } else if (autoPlayPending) {
                    boolean enginePlaylistMatches = playlist.isSamePlaylist(audioService.getPlaylist());

                    if (audioService.isStopped() || (audioService.isPaused() && !enginePlaylistMatches)) {
                        playTrackAt(0);
                    }
                } else {
                    // Nothing was pending, so autoPlayPending is left as it is.
                    return;
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }

        playTrackAt(position);

        Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Play", "Audioplayer_1589155868_3d748b8efe");
    }

    /**
     * Marks the position as current in the playlist, then, if the adapter has an item there and
     * the service is known, gives the service the playlist and sends a play intent with the track
     * index. With no service nothing plays, though the current index has moved.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is taken from the adapter rather than the playlist; a null item ends the method
        // after the index change.
        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;

        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                startService(intent);
                // titleView is nulled so the next updatePlaybackUi rewrites the title from the
                // service's now-playing text.
                titleView = null;
                // If the service is known but not bound, for example after onStop cleared the
                // flag, the play intent is also used to bind again; the connection callback then
                // redraws.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Holds REPEAT_MODE and PLAYLIST_MODE; list position and playback state go to getPreferences
     * instead.
     */
    private SharedPreferences getPlayerPrefs() {
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the activity's playlist and the indicator, stores its
     * name synchronously with commit, and shows the message if one is given. The options menu
     * passes null, so it shows no toast.
     */
    private void applyRepeatMode(Playlist.RepeatMode repeatMode, String toastMsg) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Applies an order to the activity's playlist and the service's, redraws the indicator, stores
     * the name and shows the optional message. Switching to SHUFFLE reshuffles; switching to
     * SEQUENTIAL only sets the order field.
     */
    private void applyShuffleMode(Playlist.PlaylistOrder sortOrder, String toastMsg) {
        if (playlist != null) {
            playlist.order = sortOrder;
            if (sortOrder == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist engPlLst = null;
        if (audioService != null) {
            engPlLst = audioService.getPlaylist();
        }
        if (engPlLst != null) {
            engPlLst.order = sortOrder;
            if (sortOrder == Playlist.PlaylistOrder.SHUFFLE) {
                // When both references point to one instance it was already shuffled above, so it
                // is not shuffled a second time; with no activity playlist the service's is
                // shuffled.
                if (playlist != null ? !engPlLst.isSameInstance(playlist) : true) {
                    engPlLst.shuffle();
                }
            }
        }

        updateShuffleIndicator(sortOrder);

        SharedPreferences prefs = getPlayerPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", sortOrder.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0) {
            showToast(toastMsg);
        }
    }

    /**
     * Stored preference first; loadRepeatMode yields OFF when nothing is stored, so the playlist
     * and service fallbacks are reached only when getPlayerPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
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

    /**
     * Same order as getRepeatMode: stored preference, which defaults to SEQUENTIAL, then playlist,
     * then service.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder sortOrder = loadShuffleMode();
        if (sortOrder == null) {
            if (playlist != null) {
                sortOrder = playlist.order;
            } else if (audioService != null) {
                sortOrder = audioService.getPlaylistOrder();
            } else {
                sortOrder = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return sortOrder;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPlayerPrefs();
        // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
        // constant.
        return prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null;
    }

    /**
     * Same as loadRepeatMode; an unknown stored name makes valueOf throw.
     */
    private Playlist.PlaylistOrder loadShuffleMode() {
        SharedPreferences prefs = getPlayerPrefs();
        return prefs != null ? Playlist.PlaylistOrder.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name())) : null;
    }

    /**
     * Scrolls to the first fully visible row saved by saveListState; 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row and, when a playlist exists, its state name and current
     * index, committing synchronously.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION (-1) occurs when no row is fully visible, for example with an empty
            // list; 0 is stored instead.
            if (listIndex == RecyclerView.NO_POSITION) {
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
    }

    /**
     * Keeps the share item pinned to the toolbar or removes it, and keeps the refresh item only
     * when needRefreshAction is set. A spinner requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, true);
    }

    /**
     * Checks the radio entries that match the stored modes each time the menu opens. Example:
     * SHUFFLE checks shuffle_mode_on, as does any order other than SEQUENTIAL; ONE_TRACK checks
     * repeat_mode_single, and OFF or any other mode checks repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.PlaylistOrder sortOrder = getShuffleMode();
                int itemId = sortOrder == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                MenuItem item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * handled decides whether the superclass also sees the item. The shuffle entries, and the
     * repeat entries when there is no playlist, leave it false, so those also go to
     * super.onOptionsItemSelected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so restoreListPosition can return
                // to it when the new playlist is shown.
                saveListState();
                expandPlaylist();

                Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Refresh", "Audioplayer_1589155868_3d748b8efe");

                handled = true;
                break;
            // Share text priority: the service's now-playing text, unless it is the no_track
            // placeholder, plus a shareable URI; else the activity's current playlist item; else a
            // message naming the app label. Example: service prepared, title "Song", current item
            // with shareable URI u gives the listening_to text for "Song" followed by " u".
            case R.id.share: {
                String msg = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is not shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        msg = getString(R.string.listening_to, title);
                    }

                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (msg.length() > 0) {
                            msg += " ";
                        }
                        msg += currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    msg = buildShareText(playlist.getCurrentItem());
                }
                if (msg.length() == 0) {
                    msg = getString(R.string.listening_to, AppColors.getLabel(this, appIconIndex));
                }

                // Sent as plain text with ACTION_SEND to whichever app handles it.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(sendIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                applyShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                applyShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // The stop entry sends the service's stop action whenever the service is known.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when both the service and the activity playlist exist and isSamePlaylist reports
     * they match. Play/pause visibility, previous/next routing and all AudioServiceReceiver
     * handling depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        boolean match = false;

        if (audioService != null && playlist != null) {
            Playlist playingPlaylist = audioService.getPlaylist();
            match = playlist.isSamePlaylist(playingPlaylist);
        }

        return match;
    }

    /**
     * Builds the long-press menu for one row, using the row position as each entry's item id so
     * onContextItemSelected can read it back. An invalid position shows no entries; a null item
     * gets a generic header and no track-info entry.
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist == null || !playlist.isValidIndex(position)) {
            return;
        }

        AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(MENU_GROUP_TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry appears only on devices with telephony; setAsSound applies the same
        // rule.
        if (ringtoneMenuEnabled) {
            if (hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
        }
        if (notificationMenuEnabled) {
            menu.add(MENU_GROUP_NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
        }
        if (alarmMenuEnabled) {
            menu.add(MENU_GROUP_ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
        }
        if (contextShareEnabled) {
            menu.add(MENU_GROUP_SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Routes a context entry by group id. The three sound groups check write-settings access first
     * and storage permission second, with the chain continuing through onActivityResult and
     * onRequestPermissionsResult. Groups not listed go to the superclass, whose result is
     * returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the track position the context menu was built for.
        int position = item.getItemId();
        // -1 is not a track position, so such items go to the superclass.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        int group = item.getGroupId();
        switch (group) {
            case MENU_GROUP_RINGTONE:
                if (ringtoneMenuEnabled) {
                    // canWriteSettings is true below API 23, so older devices go straight to the
                    // storage permission step.
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(MENU_GROUP_RINGTONE, position);
                    } else {
                        requestSettingsPermissionAndSet(MENU_GROUP_RINGTONE, position);
                    }
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (notificationMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(MENU_GROUP_NOTIFICATION, position);
                    } else {
                        requestSettingsPermissionAndSet(MENU_GROUP_NOTIFICATION, position);
                    }
                }
                break;
            case MENU_GROUP_ALARM:
                if (alarmMenuEnabled) {
                    if (canWriteSettings()) {
                        requestStoragePermissionAndSet(MENU_GROUP_ALARM, position);
                    } else {
                        requestSettingsPermissionAndSet(MENU_GROUP_ALARM, position);
                    }
                }
                break;
            case MENU_GROUP_SHARE: {
                Intent intent = null;
                if (contextShareEnabled) {
                    if (playlist != null) {
                        AudioItem aItem = playlist.getItem(position);
                        if (aItem != null) {
                            String msg = buildShareText(aItem);
                            if (msg.length() == 0) {
                                msg = getString(R.string.listening_to, AppColors.getLabel(this, appIconIndex));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, msg);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            }
            // Setting trackInfoItem before showDialog matters: onPrepareDialog for
            // TRACK_INFO_DIALOG reads it to choose and start a loader, and removes the dialog if
            // it is null.
            case MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(position);
                    if (aItem != null) {
                        trackInfoItem = aItem;
                        showDialog(TRACK_INFO_DIALOG);
                    }
                }
                break;
            case MENU_GROUP_DOWNLOAD_PLAY:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(position);
                    // Only remote, non-live tracks can be downloaded; other items are ignored
                    // without a message.
                    if (aItem != null && aItem.isRemote() && !aItem.type.isLiveStream()) {
                        // Two separate ids from RequestCodes.next() are used as PendingIntent
                        // request codes. This keeps the playlist-load PendingIntent and the play
                        // PendingIntent from being treated as the same one.
                        int notificationId = RequestCodes.next();
                        // The service intent carries what the service needs to play this track
                        // later: index, player type, playlist id, the manager's action prefix,
                        // title, and a PendingIntent that loads the saved playlist JSON.
                        Playlist currentPlaylist = playlist;
                        String title = aItem.title;
                        Intent serviceIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY", null, this, AudioService.class);
                        serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                        serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1589155868_3d748b8efe_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", title);
                        }

                        Intent playlistLoadIntent = Audioplayer_1589155868_3d748b8efe_PlaylistManager.createLoadIntent(this, "Audioplayer_1589155868_3d748b8efe_playlist.json");
                        serviceIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), playlistLoadIntent, 0));

                        // The play request is wrapped as a PendingIntent and handed to the cache
                        // with the download. With the cache service bound it is queued directly;
                        // otherwise a DOWNLOAD intent to AudioCacheService carries it with
                        // AUTOPLAY set true.
                        final PendingIntent contentIntent = PendingIntent.getService(this, notificationId, serviceIntent, 0);
                        if (contentIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(aItem.uri, false, true, contentIntent);
                            } else {
                                Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", aItem.uri);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", contentIntent);
                                startService(intent);
                            }

                            Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Play", "Audioplayer_1589155868_3d748b8efe");
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Plain download without autoplay, through the bound cache service when available or a
            // DOWNLOAD intent otherwise.
            case MENU_GROUP_DOWNLOAD:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(position);
                    if (aItem != null && aItem.isRemote() && !aItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(aItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", aItem.uri);
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancel works only through a bound cache service; without one nothing happens.
            case MENU_GROUP_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem aItem = playlist.getItem(position);
                    if (aItem != null) {
                        audioCacheService.cancelDownload(aItem.uri);
                    }
                }
                break;
            case MENU_GROUP_PLAY:
                playTrackAt(position);

                Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Play", "Audioplayer_1589155868_3d748b8efe");
                break;
            // Resume uses playTrackAt, which sends the play action for that position.
            case MENU_GROUP_RESUME:
                playTrackAt(position);

                Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Play", "Audioplayer_1589155868_3d748b8efe");
                break;
            // Pause and stop act only when the service is on this playlist and the chosen row is
            // its current track.
            case MENU_GROUP_PAUSE:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case MENU_GROUP_STOP:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Rewinds the current track in the service and sets the cache's stored size for its
            // URI to 0; for other rows only the cache size is reset. The rows are redrawn when
            // anything changed.
            case MENU_GROUP_SEEK_TO_START:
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
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, directly through the bound cache service or by a DELETE
            // intent to AudioCacheService.
            case MENU_GROUP_DELETE:
                if (playlist != null) {
                    AudioItem aItem = playlist.getItem(position);
                    if (aItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCached(aItem.uri);
                        } else {
                            Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", aItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Last step of a sound assignment: records what is pending, then either acts at once when the
     * permission is already granted or asks for WRITE_EXTERNAL_STORAGE. The request code is the
     * menu group (1, 2 or 3), which onRequestPermissionsResult switches on to pick the sound type.
     */
    private void requestStoragePermissionAndSet(int ringtoneType, int position) {
        this.permissionRequestCode = ringtoneType;
        this.permissionTrackIndex = position;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation first; the permission is requested once the user confirms.
                String message = getString(R.string.file_save_permission_request);
                // The explanation dialog's OK requests the permission; Cancel, any other button,
                // and back all clear the pending fields.
                showConfirmDialog(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                // Reads permissionRequestCode rather than the parameter because
                                // this runs later, when OK is pressed; the field holds the group
                                // set at the top of the method.
                                ActivityCompat.requestPermissions(Audioplayer_1589155868_3d748b8efe.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;
                            }
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            }
                            default: {
                                permissionRequestCode = -1;
                                permissionTrackIndex = -1;
                                break;
                            }
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                    }
                });
            } else {

                // No explanation needed, we can request the permission.

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        ringtoneType);
            }
        } else {
            // Maps menu group to RingtoneManager type: 1 ringtone, 2 notification, 3 alarm. The
            // pending fields are cleared after acting.
            switch (ringtoneType) {
                case MENU_GROUP_RINGTONE:
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case MENU_GROUP_NOTIFICATION:
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case MENU_GROUP_ALARM:
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
            permissionRequestCode = -1;
            permissionTrackIndex = -1;
        }
    }

    /**
     * One listener serves both buttons and tells them apart by the which argument; the cancel
     * listener covers back and outside taps.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder confirmDialog = new android.support.v7.app.AlertDialog.Builder(this);
        confirmDialog
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener);
        android.support.v7.app.AlertDialog dialog = confirmDialog.create();
        dialog.show();
    }

    /**
     * Applies the pending sound assignment when WRITE_EXTERNAL_STORAGE was granted, using
     * permissionTrackIndex for the track. An empty grantResults counts as not granted. The pending
     * fields are cleared for every request code, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[],
                                           final int[] grantResults) {
        switch (requestCode) {
            case MENU_GROUP_RINGTONE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case MENU_GROUP_NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case MENU_GROUP_ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        permissionRequestCode = -1;
        permissionTrackIndex = -1;
    }

    /**
     * First step when system settings cannot be written: records the pending assignment, explains,
     * and on OK opens the system write-settings page for this package. onActivityResult continues
     * with the storage step if access was granted.
     */
    private void requestSettingsPermissionAndSet(final int ringtoneType, final int position) {
        this.permissionRequestCode = ringtoneType;
        this.permissionTrackIndex = position;

        String message = getString(R.string.write_settings_permission_request);
        showConfirmDialog(message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        // The package: URI opens the settings page for this app's own entry.
                        intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
                        Audioplayer_1589155868_3d748b8efe.this.startActivityForResult(intent, SET_SYSTEM_SETTING_REQUEST_CODE);
                        break;
                    }
                    case DialogInterface.BUTTON_NEGATIVE: {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                    }
                    default: {
                        permissionRequestCode = -1;
                        permissionTrackIndex = -1;
                        break;
                    }
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                permissionRequestCode = -1;
                permissionTrackIndex = -1;
            }
        });
    }

    /**
     * Settings.System.canWrite exists from API 23; before that true is returned.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Receives a loader's result. It clears the loader and pending item at once, then on the
     * handler's thread replaces the progress dialog with the details dialog, filling the trackInfo
     * fields first so onPrepareDialog can read them.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo info) {
        trackInfoLoader = null;
        trackInfoItem = null;
        // mainHandler was created along with the activity, so the posted work runs on the main
        // thread where dialogs are shown.
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(TRACK_INFO_DIALOG);

                    // StreamInfo.empty() is compared by identity; onPrepareDialog passes it when a
                    // stream already failed once. Example of the title: item "Station" with song
                    // title "Song" becomes "Station", two line separators, then "Song".
                    if (info != null && info != StreamInfo.empty()) {
                        String newLine = System.getProperty("line.separator");

                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // Five lines joined by the system line separator: online or offline (a
                        // non-zero serverStatus means online), current and unique listeners, peak,
                        // maximum, and bitrate.
                        trackInfoShoutcast = getString(info.serverStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newLine
                            + getString(R.string.metadata_current_listeners, Integer.valueOf(info.currentListeners), Integer.valueOf(info.uniqueListeners)) + newLine
                            + getString(R.string.metadata_peak_listeners, Integer.valueOf(info.peakListeners)) + newLine
                            + getString(R.string.metadata_max_listeners, Integer.valueOf(info.maxListeners)) + newLine
                            + getString(R.string.metadata_bitrate, Integer.valueOf(info.bitrate));

                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always blank here, so onPrepareDialog hides those
                    // three sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;

                    // A new result starts at the top; only a restored dialog uses a saved scroll
                    // offset.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(TRACK_INFO_DENSE_DIALOG);

                    // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                    if (info == null && item.type.isLiveStream() && isNewStatus(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * True when the URI is non-null and differs from the last failed one; a null URI counts as not
     * new, so no lookup starts for it.
     */
    private boolean isNewStatus(String htmlStatus) {
        return htmlStatus != null && !htmlStatus.equals(lastBadHtml);
    }

    /**
     * The details dialog inflates its view once and keeps it in trackInfoView for onPrepareDialog
     * to fill; OK and cancel both clear showingTrackInfo so a later save does not mark it open.
     * The progress dialog cancels a running loader on back and removes itself so it is rebuilt
     * next time.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case TRACK_INFO_DENSE_DIALOG: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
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
                            public final void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            }
            case TRACK_INFO_DIALOG: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        if (trackInfoLoader != null) {
                            trackInfoLoader.cancel(true);
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            // Removal happens only when a loader was running; cancelling without
                            // one just dismisses the dialog.
                            removeDialog(TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For the details dialog it copies the trackInfo fields into the view, showing each optional
     * section (heading, divider line, text) only when its text is non-empty. For the progress
     * dialog it picks a loader for trackInfoItem and starts it; the loader's listener calls
     * showTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case TRACK_INFO_DENSE_DIALOG: {
                // Filled only while showingTrackInfo is set; showTrackInfo sets it before
                // showDialog, and onCreate restores it after recreation.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        View v = trackInfoView;
                        TextView tv = v.findViewById(R.id.title_text);
                        if (tv != null) {
                            // A null or empty title shows the track_has_no_title string.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                tv.setText(trackInfoTitle);
                            } else {
                                tv.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        // Same pattern for artist, album, year, status and description: a
                        // non-empty value shows all three views and sets the text, an empty one
                        // hides all three with GONE so no blank space is left.
                        View heading = v.findViewById(R.id.artist_heading);
                        View line = v.findViewById(R.id.artist_line);
                        tv = v.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        heading = v.findViewById(R.id.album_heading);
                        line = v.findViewById(R.id.album_line);
                        tv = v.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        heading = v.findViewById(R.id.year_heading);
                        line = v.findViewById(R.id.year_line);
                        tv = v.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        heading = v.findViewById(R.id.shoutcast_heading);
                        line = v.findViewById(R.id.shoutcast_line);
                        tv = v.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }

                        heading = v.findViewById(R.id.description_heading);
                        line = v.findViewById(R.id.description_line);
                        tv = v.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (heading != null) {
                                heading.setVisibility(View.VISIBLE);
                            }
                            if (line != null) {
                                line.setVisibility(View.VISIBLE);
                            }
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);

                                final ScrollView scrollView = v.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posted so the scroll runs after the new description text has
                                    // been laid out.
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollView.scrollTo(0, trackInfoScrollY);
                                        }
                                    });
                                }
                            }
                        } else {
                            if (heading != null) {
                                heading.setVisibility(View.GONE);
                            }
                            if (line != null) {
                                line.setVisibility(View.GONE);
                            }
                            if (tv != null) {
                                tv.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }
            case TRACK_INFO_DIALOG: {
                final AudioItem item = trackInfoItem;
                if (item != null) {
                    // Live streams use RemoteMetadataTask unless their URI already failed, in
                    // which case StreamInfo.empty() is shown at once with no network request.
                    if (item.type.isLiveStream()) {
                        if (isNewStatus(item.uri)) {
                            trackInfoItem = item;

                            InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                                @Override
                                public void onResult(StreamInfo trackInfo) {
                                    showTrackInfo(item, trackInfo);
                                }
                            };
                            RemoteMetadataTask task = new RemoteMetadataTask(listener);
                            trackInfoLoader = task;
                            task.execute(new String[]{item.uri});
                        } else {
                            showTrackInfo(item, StreamInfo.empty());
                        }
                    } else {
                        trackInfoItem = item;

                        InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                            @Override
                            public void onResult(StreamInfo trackInfo) {
                                showTrackInfo(item, trackInfo);
                            }
                        };
                        // Non-live items: assets are read by AssetInfoTask through an
                        // AssetFileDescriptor, anything else is probed by StreamProbeTask using
                        // its URI.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            trackInfoLoader = task;

                            try {
                                String filename = item.uri;
                                String playlistFolder = playlist.folder;
                                // Relative asset names are joined to the playlist folder. Example:
                                // folder "Audioplayer_1589155868_3d748b8efe/playlist_8" and uri
                                // "a.mp3" open
                                // "Audioplayer_1589155868_3d748b8efe/playlist_8/a.mp3"; a null or
                                // empty folder leaves the name as is.
                                if ((playlistFolder != null) && (!"".equals(playlistFolder))) {
                                    filename = playlistFolder + "/" + filename;
                                }

                                AssetFileDescriptor fd = getAssets().openFd(filename);
                                task.execute(new AssetFileDescriptor[]{fd});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the lookup is abandoned and the
                                // progress dialog is removed on the handler's thread.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                trackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            removeDialog(TRACK_INFO_DIALOG);
                                        }
                                    });
                                }
                            }
                        } else {
                            StreamProbeTask task = new StreamProbeTask(listener);
                            trackInfoLoader = task;
                            task.execute(new String[]{item.uri});
                        }
                    }
                } else {
                    // No pending item means nothing to load, so the progress dialog is removed.
                    if (mainHandler != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(TRACK_INFO_DIALOG);
                            }
                        });
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * After the write-settings page returns, continues the pending assignment with the storage
     * step if access is now granted, otherwise drops it. Only the current permission state is
     * consulted, not resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SET_SYSTEM_SETTING_REQUEST_CODE:
                if (canWriteSettings()) {
                    // Both pending fields must still be set; a cancel in between resets them to
                    // -1.
                    if (permissionRequestCode != -1 && permissionTrackIndex != -1) {
                        requestStoragePermissionAndSet(permissionRequestCode, permissionTrackIndex);
                    }
                } else {
                    permissionRequestCode = -1;
                    permissionTrackIndex = -1;
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Validates in order (external storage mounted, playlist present, valid index, not a live
     * stream, telephony for ringtones) and shows a toast for the first check that fails. When all
     * pass, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsSound(int position, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem aItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (aItem != null) {
                    if (aItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                            serviceIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", aItem);
                            serviceIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            serviceIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types used by setAsSound are valid; any other throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(type));
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share line from title, artist, album, year and URI, then wraps it in the
     * listening_to string. Examples: title "Song", artist "A", album "B" gives "Song (A, B)";
     * title "Song" with only album "B" gives "Song (B)"; no title uses the URI alone. A shareable
     * URI is appended after a space.
     */
    private String buildShareText(AudioItem item) {
        String msg = "";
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
                    title += " (";
                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                msg = title;
                if (item.hasShareableUri()) {
                    if (msg.length() > 0) {
                        msg += " ";
                    }
                    msg += item.uri;
                }
            } else {
                String stream = item.uri;
                if (stream != null && stream.length() > 0) {
                    msg = item.uri;
                }
            }
        }

        // Wrapping happens even for an empty message, giving the listening_to text with an empty
        // argument.
        msg = getString(R.string.listening_to, msg);
        return msg;
    }

    /**
     * Dispatches the control-strip buttons. Play, pause and stop act only when the service is
     * known. Previous and next go to the service when it plays this playlist; otherwise they only
     * move the activity playlist's current index and redraw the rows.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // Play uses the playlist's current index, or track 0 when there is no playlist.
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                startService(intent);

                Analytics.trackEvent(ANALYTICS_EVENT_NAME_PREFIX, "Play", "Audioplayer_1589155868_3d748b8efe");
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(Playlist.AdvanceMode.MANUAL);
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // The shuffle button toggles between SEQUENTIAL and SHUFFLE with a toast naming the
            // new state.
            if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                applyShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                applyShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with its
            // own toast.
            switch (getRepeatMode()) {
                case OFF:
                    applyRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    applyRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    applyRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows pause and hides play only when the caller says playing and the service is on this
     * playlist; every other case shows play.
     */
    private void setPlayPauseVisibility(boolean isPlaying) {
        boolean play = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (play) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (play) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * If the refresh item does not exist yet because the menu has not been created, the request is
     * remembered in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears a remembered request so a later menu creation does not start the spinner.
     */
    private void stopRefreshSpinner() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the seek bar, times, title and play/pause state from the service. With no service,
     * or a service on another playlist, everything resets to 0:00 and the no_track title;
     * otherwise values come from the service and a new seek listener is attached.
     */
    private void updatePlaybackUi() {
        // Looked up again on each call because onStop nulls the field.
        SeekBar progressBar = findViewById(R.id.seekbar);
        this.seekBar = progressBar;
        if (progressBar != null) {
            if ((audioService == null) || (!isPlayingThisPlaylist())) {
                progressBar.setEnabled(false);
                progressBar.setProgress(0);
                setPlayPauseVisibility(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));

                stopBlinking();

                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                progressBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    progressBar.setMax(audioService.getDuration());
                    // The title is rewritten when titleView was dropped (by onStop or playTrackAt)
                    // or the current text is missing or the placeholder, so a newer text from a
                    // broadcast is not overwritten.
                    if (titleView == null || (statusText == null || statusText.equals(getString(R.string.no_track)))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getCurrentPosition();
                    if (position != -1) {
                        progressBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        progressBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // progressUpdater is started only while playback is running; it stops
                    // rescheduling itself once playback ends.
                    if (audioService.isPlaying()) {
                        progressBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    progressBar.setProgress(0);
                }
                progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                // Checked at drag time because the service may have switched
                                // playlists since the listener was attached; the time text follows
                                // the thumb either way.
                                if (isPlayingThisPlaylist()) {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormat.format(progress));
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
                setPlayPauseVisibility(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the manager to read the JSON playlist, passing the max age in milliseconds; the answer
     * comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1589155868_3d748b8efe_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589155868_3d748b8efe_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * The manager takes the playlist from its static current-playlist slot, so the slot is filled
     * before the SAVE intent is sent.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1589155868_3d748b8efe_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589155868_3d748b8efe_playlist.json");
        Audioplayer_1589155868_3d748b8efe_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * One Toast is created on first use and reused, so repeated taps replace its text rather than
     * queue new toasts. Null or empty messages are ignored.
     */
    private void showToast(String message) {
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
     * SHUFFLE keeps the current drawable and uses the active tint; SEQUENTIAL and anything else
     * reset the shuffle icon with the inactive tint.
     */
    private void updateShuffleIndicator(Playlist.PlaylistOrder shuffleMode) {
        ImageButton indicator = findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon; ALL_TRACKS and OFF use the plain repeat icon,
     * ALL_TRACKS in the active tint and OFF in the inactive one.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView indicator = findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicator.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicator.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * The time views are looked up once and cached.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view is missing, so onSaveInstanceState still saves the
     * latest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null) {
            titleView = findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Stops the blinker and makes the time visible again, so stopping halfway through a blink does
     * not leave it hidden. Nothing happens before currentTimeView has been looked up.
     */
    private void stopBlinking() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void startBlinking() {
        if (blinker != null) {
            blinker.start();
        }
    }

    /**
     * Resets the seek bar and current time to 0:00, looking the bar up again if onStop dropped it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * False for a null or empty path or when the cache service is not bound; otherwise checks the
     * file the cache service maps the path to.
     */
    private boolean cacheFileExists(String externalPath) {
        boolean exists = false;
        if (externalPath != null && externalPath.length() > 0) {
            if (audioCacheService != null) {
                String filePath = audioCacheService.getFilePath(externalPath);
                File file = new File(filePath);
                exists = file.exists();
            }
        }
        return exists;
    }

    // Hands a freshly loaded playlist to the service, carrying over the track it is currently on.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens. If the service holds no playlist,
        // the new one is handed over without any index carry-over.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // Playlist.prepareComparison() runs before any comparison below, so the checks see its
                // result.
                Playlist.prepareComparison();
                // Compares with the activity's playlist, the same object as newPlaylist in both
                // callers. A match skips to copying the state; otherwise a different playlist ends
                // the method, and the same playlist with changed content gets its current index
                // carried over.
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is reused when its item is still what the service plays;
                    // otherwise the service's current item is searched in the new list, first as
                    // an item, then by URI. Example: service playing X, old index 4 now pointing
                    // elsewhere, X found at 5 in the new list, so 5 becomes current; if X is not
                    // found, -1 fails isValidIndex and the new list keeps its own index.
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The new playlist takes the service's playback state so its rows reflect it.
                newPlaylist.state = audioService.getState();
            }
            // Reached when the service had no playlist, a matching one, or the same playlist with
            // changed content.
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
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

    /**
     * Handles PlaylistManager results. LOADED and EXPANDED both adopt the manager's playlist,
     * reapply the stored modes, sync it to the service and redraw; LOADED also saves it and
     * refreshes the playback UI, while EXPANDED stops the spinner. NOT_LOADED falls back to an
     * expansion.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean keepPlaying = false;

                if (audioService != null) {
                    Playlist enginePlaylist = audioService.getPlaylist();
                    // Computed before playlist is replaced, so it compares the service against the
                    // old playlist; a service with no playlist counts as a match.
                    boolean enginePlaylistMatches = enginePlaylist != null ? enginePlaylist.isSamePlaylist(playlist) : true;
                    keepPlaying = enginePlaylistMatches;
                }

                // Read before the swap so the stored modes carry over to the new playlist.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist pl = Audioplayer_1589155868_3d748b8efe_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    savePlaylist();

                    // When the service was on the old version of this playlist, it is given the
                    // new instance, so it works from the list shown on screen.
                    if (keepPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    updatePlaybackUi();

                    if (audioService != null && isPlayingThisPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be used, so the arrays are expanded afresh.
                expandPlaylist();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean keepPlaying = false;

                if (audioService != null) {
                    Playlist enginePlaylist = audioService.getPlaylist();
                    boolean enginePlaylistMatches = enginePlaylist != null ? enginePlaylist.isSamePlaylist(playlist) : true;
                    keepPlaying = enginePlaylistMatches;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();

                Playlist pl = Audioplayer_1589155868_3d748b8efe_PlaylistManager.getCurrentPlaylist();
                if (pl != null) {
                    playlist = pl;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;

                    syncServicePlaylist(playlist);

                    refreshPlaylistView();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());

                    if (keepPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // Stops the spinner whether or not the manager produced a playlist.
                stopRefreshSpinner();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589155868_3d748b8efe.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // changes the UI, by stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        public AudioCacheServiceReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }

    /**
     * Reacts to AudioService broadcasts only while the service is on this playlist; broadcasts for
     * other playlists are dropped before the action is examined.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }

            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                String stateString = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);

                // The STATE extra must name a PlaybackState constant; valueOf throws on a null or
                // unknown name.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateString);
                switch (state) {
                    // Preparing shows the pause button and clears the time before playback has a
                    // position; Stopped resets progress and blanks the title unless it is already
                    // the placeholder; Playing does a full redraw; Paused shows play and starts
                    // blinking.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        resetProgress();
                        setPlayPauseVisibility(false);
                        stopBlinking();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Playing:
                        updatePlaybackUi();
                        setPlayPauseVisibility(true);
                        stopBlinking();
                        break;
                    case Paused:
                        setPlayPauseVisibility(false);
                        startBlinking();
                        break;
                    default:
                        break;
                }

                // Rows are redrawn after every state change so per-row marks follow playback.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing SEEK_POSITION extra moves the bar to 0.
                    int position = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormat.format(position));
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes the no_track placeholder. Non-empty text is
                // replaced by an empty title when the service is stopped and the title is not
                // already the placeholder. Example: stopped service, title "Song", new text "Next"
                // gives a blank title.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (audioService != null) {
                        if (audioService.getState() == AudioService.PlaybackState.Stopped) {
                            if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                } else {
                    nowPlayingText = getString(R.string.no_track);
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                // The error message replaces the title; a broadcast without a message changes
                // nothing.
                String errorMessage = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Reconciles the cache entry of every playlist item with files on disk and with what the
     * service is playing, returning true when any entry changed; onPostExecute then redraws the
     * rows unless cancelled. onStop cancels it, and the loops stop early once cancelled.
     */
    final class CacheUpdateTask extends AsyncTask {
        Audioplayer_1589155868_3d748b8efe activity;

        @Override
        protected final void onPostExecute(Object result) {
            Boolean bool = (Boolean) result;
            if (!isCancelled()) {
                if (bool) {
                    if (activity.playlistView != null) {
                        RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            boolean needsUpdateUI = false;

            Playlist playlist = activity.playlist;
            if (playlist != null && activity.audioCacheService != null) {
                // When caching is disabled verifyExists is false, so every fileExists below is
                // false: permanent entries lose permanence and DOWNLOADED entries drop to NONE.
                boolean verifyExists = CacheSettings.isCachingEnabled();
                boolean autoResumeDownloads = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean engineContainsPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // The playing checks below also require engineContainsPlaylist, so with
                    // another playlist in the service no item here counts as playing.
                    AudioItem engineItem = engineContainsPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int queueSize = activity.playlist.size();
                    for (int i = 0; ((i < queueSize) && (!isCancelled())); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String trackUri = playlistItem.uri;
                            boolean playing = playlistItem.isSameItem(engineItem);

                            if (activity.audioCacheService.hasItem(trackUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                                // A permanent entry stays permanent only while its file exists.
                                if (cacheItem.permanent) {
                                    // If the file does not exist, set permanent false.
                                    boolean fileExists = verifyExists && activity.cacheFileExists(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.audioCacheService.setPermanent(trackUri, false);
                                        needsUpdateUI = true;
                                    }
                                } else {
                                    // A finished download whose file exists is promoted to
                                    // permanent; one whose file is gone returns to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        // If the file does not exist, set cached false.
                                        boolean fileExists = verifyExists && activity.cacheFileExists(cacheItem.fileName);
                                        if (fileExists) {
                                            activity.audioCacheService.setPermanent(trackUri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
                                        }
                                        needsUpdateUI = true;
                                    }
                                }

                                CacheItem.CacheState status = cacheItem.state;
                                // With auto-download on, queued remote non-live items are sent for
                                // download again.
                                if (autoResumeDownloads && status == CacheItem.CacheState.QUEUED) {
                                    if (playlistItem.isRemote() && !playlistItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(playlistItem.uri);
                                    }
                                } else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) {
                                    // A PLAYING or STREAMING mark left on an item the service is
                                    // not playing is changed to STOPPED.
                                    if (!engineContainsPlaylist || !playing) {
                                        activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.STOPPED);
                                        needsUpdateUI = true;
                                    }
                                }
                            }

                            // The item the service is on gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; a stopped service changes nothing here.
                            if (engineContainsPlaylist && playing) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.PLAYING);
                                    }
                                    needsUpdateUI = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.PAUSED);
                                    needsUpdateUI = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run; download resumption and playing
                    // marks need the service.
                    int queueSize = activity.playlist.size();
                    for (int i = 0; ((i < queueSize) && (!isCancelled())); i++) {
                        AudioItem playlistItem = activity.playlist.getItem(i);
                        if (playlistItem != null) {
                            String trackUri = playlistItem.uri;

                            if (activity.audioCacheService.hasItem(trackUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(trackUri);
                                if (cacheItem.permanent) {
                                    // If the file does not exist, set permanent false.
                                    boolean fileExists = verifyExists && activity.cacheFileExists(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.audioCacheService.setPermanent(trackUri, false);
                                        needsUpdateUI = true;
                                    }
                                } else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        // If the file does not exist, set cached false.
                                        boolean fileExists = verifyExists && activity.cacheFileExists(cacheItem.fileName);
                                        if (fileExists) {
                                            activity.audioCacheService.setPermanent(trackUri, true);
                                        } else {
                                            activity.audioCacheService.setStatus(trackUri, CacheItem.CacheState.NONE);
                                        }
                                        needsUpdateUI = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }

            return needsUpdateUI;
        }

        /**
         * Empty, so a cancelled task neither redraws nor reports.
         */
        @Override
        protected final void onCancelled() {
        }
    }

}
