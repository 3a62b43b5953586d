/*
 * Runs one audio playlist screen: it lists the tracks in a RecyclerView above play, pause,
 * previous, next, shuffle and repeat controls, and drives playback through AudioService, which it
 * binds in onStart and unbinds in onStop. The playlist is either built at once from four resource
 * arrays or, when Playlist.isExpandable says so, loaded, expanded and saved by the playlist
 * manager service, which answers with local broadcasts that PlaylistManagerReceiver handles.
 * Service state, position, now-playing text and errors also arrive as local broadcasts, and they
 * change the controls only while the player holds this screen's playlist. Shuffle and repeat
 * choices persist in a shared preferences file and take priority over the playlist's own values. A
 * per-item context menu opens a track info dialog fed by background lookup tasks, shares a track,
 * sets a ringtone, notification or alarm sound after storage and system-settings permission steps,
 * and starts, cancels or deletes cache downloads.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
 * The activity is its own click listener for the control buttons and its own item-click and
 * context-menu listener for the playlist adapter. Lifecycle callbacks, the two service
 * connections, the broadcast receivers and the dialog callbacks all read and write the same
 * fields. The framework calls these on the main thread; only CacheSyncTask.doInBackground runs off
 * it.
 */
public class Audioplayer_1589384392_cf68f8e1ea extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {


    // -- Variables.

    private int appColor = -1;
    /**
     * Holds the last text passed to setTrackTitle, even when the title view is missing. Several
     * branches compare it with the no_track string to decide whether a new title may replace it,
     * and it survives recreation through the saved state bundle.
     */
    private String statusText;
    /**
     * Set only by onToolbarSwatchReady when it receives a real swatch (not -1), and then used as
     * the background of the music controls bar.
     */
    private int toolbarColor;

    /**
     * Each receiver is non-null exactly while it is registered: onStart creates and registers it
     * only if the field is null, and onStop unregisters it and nulls the field, so registrations
     * stay paired across repeated start and stop cycles.
     */
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Local broadcasts stay inside this app's process and are delivered on the main thread, which
     * lets the receivers touch views directly.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Created in onCreate from the audio_main layout. Later code such as playTrack,
     * refreshPlaybackUi and the receivers calls getAdapter on it without a null check, so it must
     * exist after onCreate.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * Holds the refresh menu item only when needRefreshAction kept it in the menu. When it is
     * null, showRefresh cannot animate it and records startProgressWhenReady instead.
     */
    private MenuItem refreshItem;
    /**
     * The screen's own copy of the list. It can be replaced by the player's instance when both
     * share an id (onServiceConnected) or by the manager's freshly loaded or expanded list
     * (PlaylistManagerReceiver).
     */
    private Playlist playlist;
    /**
     * Set when showRefresh runs before the options menu exists. onCreateOptionsMenu consumes it by
     * calling showRefresh once the item is found, and it is saved across recreation so the
     * progress state is not lost.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the refresh item stays in the options menu. onCreate sets it true for
     * expandable playlists, and it is restored from the saved state bundle.
     */
    private boolean needRefreshAction;
    /**
     * True when the track types and files resources call for the playlist manager to build the
     * list. onRestart and onStop only reload, expand or save the list when it is set.
     */
    private boolean playlistExpandable;
    /**
     * When true, the first track (index 0) is played once both the playlist and the player are
     * available. onServiceConnected and refreshAdapter clear it after acting on it.
     */
    private boolean playFirstPending;

    /**
     * Set from the binder in onServiceConnected. onStop and onServiceDisconnected leave it in
     * place and only onDestroy clears it, so every use checks for null rather than relying on
     * serviceBound.
     */
    private AudioService player;
    /**
     * serviceBound turns true in onServiceConnected. serviceBinding is set before each bindService
     * call so onStart does not bind a second time while a bind is in flight; onStop clears both
     * flags after unbinding.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Receives the AudioService instance through the ServiceBinder's reference and brings this
     * screen's playlist and the player's playlist into agreement before any auto-play.
     */
    private ServiceConnection playerConnection =
        new ServiceConnection() {

            // Steps run in a fixed order: take the service, mark it bound, redraw the controls,
            // start the paused blink, reconcile the two playlists, then start any requested track.
            // Playback must come after the reconciliation so playTrack hands the player the list
            // that was just settled.
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // Get the service from the binder.
                player = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                // Set before refreshPlaybackUi so anything it triggers sees the service as
                // connected.
                serviceBound = true;
                // Refresh the playback controls.
                refreshPlaybackUi();
                // Blink the elapsed time while paused.
                if (player != null && isCurrentPlaylist()
                    && player.getState() == AudioService.PlaybackState.Paused)
                {
                    // Blinking is started here because onStop stops it and only a fresh connection
                    // can tell whether the player is paused on this list.
                    if (blinkHelper != null) {
                        blinkHelper.start();
                    }
                }
                // Check for a changed playlist with the same id.
                if (playlist != null && player != null) {
                    // The player may already hold a list from an earlier session. When it has the
                    // same identity per isSamePlaylist, the screen adopts that instance so both
                    // sides share one current index and one state.
                    Playlist oldList = player.getPlaylist();
                    // A null or empty list in the player counts as having none, and the else
                    // branch hands over this screen's list.
                    if (oldList != null && oldList.size() != 0) {
                        if (playlist.isSamePlaylist(oldList)) {
                            // Replacing the field and the adapter's list with the player's object
                            // means later changes by the service show in the rows without another
                            // hand-over.
                            playlist = oldList;
                            // Every hand-over of a playlist in this class resets resumePosition and
                            // turns off auto-resume before playback is asked for.
                            player.resumePosition = 0;
                            player.setAutoResume(false);
                            // The adapter holds its own reference to a list, so it has to be
                            // pointed at the adopted instance as well, or the rows would show the
                            // old object.
                            PlaylistAdapter adapter =
                                (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(oldList);
                            }
                        }
                    } else {
                        // If the player has no saved playlist,
                        // then give it the current playlist.
                        player.setPlaylist(playlist);
                        player.resumePosition = 0;
                        player.setAutoResume(false);
                    }
                    // autoPlayTrack comes from the AutoPlayTrack intent extra. It plays only when
                    // the player is stopped, or paused on a different playlist; for example, with
                    // AutoPlayTrack 2 and the player paused on this same list, nothing starts and
                    // paused playback is left alone.
                    if (autoPlayTrack >= 0) {
                        if (player.isStopped() || (player.isPaused() && !playlist.isSamePlaylist(player.getPlaylist()))) {
                            playTrack(autoPlayTrack);
                        }
                        // Cleared in every case so a later reconnect, after onStop and onStart,
                        // does not replay the requested track.
                        autoPlayTrack = -1;
                        playFirstPending = false;
                    } else if (playFirstPending) {
                        playTrack(0);
                        playFirstPending = false;
                    }
                }
                // Both indicators read the saved preference first, so they show the stored choice
                // even if the adopted list carries a different order or repeat mode.
                updateShuffleIndicator(getPlaylistOrder());
                updateRepeatIndicator(getRepeatMode());
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; the last player reference stays so null checks
                // elsewhere still see the old service object until onDestroy.
                serviceBound = false;
            }

        };

    /**
     * cacheService is set and cacheBound made true by cacheConnection. cacheSyncTask is cancelled
     * and dropped in onStop.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    private CacheSyncTask cacheSyncTask;
    /**
     * On connect the cache service is switched to the shared cache file first and then merged with
     * this screen's own cache file, so the merge lands in the shared cache rather than in
     * whichever one was active before.
     */
    private ServiceConnection cacheConnection =
        new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                // Get the service from the binder.
                cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                cacheBound = true;
                cacheService.switchCache("audio_cache.dat");
                cacheService.loadAndMerge("Audioplayer_1589384392_cf68f8e1ea_cache.dat");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                cacheBound = false;
                // The audio task is dropped together with the connection because its state cannot
                // be kept in step without the service.
                audioTask = null;
            }

        };

    /**
     * Views are looked up lazily by their setters. onStop nulls titleView and seekBar so the next
     * refreshPlaybackUi or setTrackTitle finds them again, which also stops the progress ticker
     * from reposting on a stale bar.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * -1 means no track was requested. onCreate reads the AutoPlayTrack extra into it, and it is
     * cleared after the first attempt to play it.
     */
    private int autoPlayTrack = -1;
    private AudioTask audioTask;
    /**
     * Re-read from PodcastPreferences in every onStart so a changed setting is picked up when the
     * screen returns.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast is kept and its text replaced, so quick taps on the shuffle or repeat indicator
     * swap the message in place instead of queueing one toast per tap.
     */
    private Toast toast = null;
    /**
     * Both colors are overwritten by applyThemeColors in onCreate and again whenever the toolbar
     * swatch arrives. Primary tints the buttons, texts and active indicators, and accent tints
     * inactive indicators.
     */
    private int primaryColor = -536870913;
    private int accentColor = -536870913;

    /**
     * Feature switches for the context menu and the share action; each item is added or handled
     * only while its flag is true.
     */
    private boolean showRingtoneItem = true;
    private boolean showNotificationItem = true;
    private boolean showAlarmItem = true;
    private boolean showShareItem = true;
    private boolean showShareMenu = true;

    /**
     * Each call of the runnable shows or hides the elapsed-time text and then flips blinkVisible.
     * Starting from false, the first call hides the text, the second shows it, and so on.
     * BlinkHelper decides when the runnable runs.
     */
    private BlinkHelper blinkHelper = new BlinkHelper(
        new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (blinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = !blinkVisible;
                }
            }
        }
    );
    /**
     * hideBlink forces the text back to visible but leaves this flag as it was, so the next blink
     * starts from whichever phase it last reached.
     */
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so work posted to it, such as showing dialogs
     * after a lookup, runs on the main thread.
     */
    private final Handler handler = new Handler();
    /**
     * Updates the seek bar and elapsed time once per second and reposts itself through the seek
     * bar only while the player is playing. It stops on its own once playback pauses or stops, or
     * once onStop has nulled seekBar.
     */
    private Runnable progressRunnable =
        new Runnable() {
            @Override
            public void run() {
                if (player != null && seekBar != null) {
                    int position = player.getCurrentPosition();
                    // getCurrentPosition returns -1 when the player has no position, and the text
                    // then falls back to "0:00" instead of formatting -1.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    if (player.isPlaying()) {
                        seekBar.postDelayed(
                            progressRunnable, 1000L
                        );
                    }
                }
            }
        };

    // -- Handle configuration change.
    private boolean configChanging;

    // -- Playlist item track info state.
    InfoLoadingTask infoTask;
    /**
     * The item whose info the progress dialog (id 3) is fetching. It is saved as a parcelable so a
     * recreated activity knows a lookup was under way, and it is cleared once the result arrives
     * or the lookup is cancelled.
     */
    AudioItem pendingItem;
    /**
     * These strings fill the track info dialog (id 2). They are set by onTrackInfoLoaded or its
     * fallback, saved with the instance state, and any empty one hides its section in
     * onPrepareDialog.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Vertical scroll offset of the info dialog's text. It is read from the live scroll view when
     * the state is saved and reapplied after layout in onPrepareDialog.
     */
    int trackInfoScrollY;
    /**
     * True while the info dialog is meant to be on screen. It is cleared by the dialog's OK and
     * cancel handlers, and onPrepareDialog does nothing for id 2 while it is false.
     */
    boolean showingTrackInfo;
    /**
     * The uri of the last live stream whose lookup returned no info. onPrepareDialog skips the
     * remote lookup for that same uri and shows local data instead. It is volatile because lookup
     * task callbacks may touch it off the main thread.
     */
    volatile String lastBadHtml;
    /**
     * The inflated body of the info dialog, kept so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll position.
     */
    private View trackInfoView;

    // -- Set ringtone state.
    private int pendingRingtoneType = -1;
    /**
     * With pendingRingtoneType this records which item and which sound type wait for a permission
     * result; -1 means nothing is pending, and every result path resets both.
     */
    private int pendingTrackIndex = -1;
    /**
     * The display rotation captured in onCreate; -1 stays when no display is returned.
     */
    private int rotation = -1;


    // -- Constants.

    private static boolean firstRun = true;

    /**
     * A single checker shared by all instances of this screen, used to test whether the parent
     * screen can be reached.
     */
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();


    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names come from a string-array resource rather than being hard-coded here.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589384392_cf68f8e1ea_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }


    // -- Activity Lifecycle Functions / Overrides.

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Inflates the controls, wires the listeners, restores the track info and menu state from the
     * bundle, then either builds the playlist from resources or starts a managed load. It finishes
     * by enabling hardware volume keys, loading ads, reading the display rotation and applying the
     * theme colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before any receiver is registered; onStart depends on it being set.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1589384392_cf68f8e1ea_activity_title);
        // Inflate stub for music controls.
        final ViewStub stubCompat = findViewById(R.id.music_controls);
        // NO_ID keeps the inflated layout's own root id. onToolbarSwatchReady later finds the
        // controls bar by that id, and a failed inflate hides the stub so no empty area is left.
        if (stubCompat != null) {
            stubCompat.setLayoutResource(R.layout.music_controls);
            stubCompat.setInflatedId(ViewStub.NO_ID);
            if (stubCompat.inflate() == null) {
                stubCompat.setVisibility(View.GONE);
            }
        }
        // Start lookups and add listeners.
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
        ImageButton button = findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        ImageButton imageButton = findViewById(R.id.indicator_shuffle);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = findViewById(R.id.indicator_repeat);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        // setHasFixedSize is allowed because the list's size changes do not alter the
        // RecyclerView's own size inside this layout.
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Read only once; a value already present is kept.
        if (appColor == -1) {
            appColor = AppColors.getAccentColor(this);
        }
        // Records whether a track info lookup was running before recreation. Together with
        // showingTrackInfo it changes the max age given to the playlist load below.
        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            // Read under the same key that onSaveInstanceState writes.
            lastBadHtml =
                savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Reapplies the restored title to the controls before the service reconnects, so the
            // bar does not briefly show nothing.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // These three flags come back from the bundle, but for expandable playlists the block
            // below may overwrite playlistExpandable and needRefreshAction again.
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // AutoPlayTrack selects a track to start once the player and playlist are ready; -1
            // means none.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        // Cleared on every create, so a first-track request never carries over from an earlier
        // instance.
        playFirstPending = false;
        // Skips starting another load while the manager is already loading; the running load
        // reports through PlaylistManagerReceiver.
        if (!Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.isLoading(this)) {
            playlistExpandable =
                Playlist.isExpandable(
                    this, R.array.Audioplayer_1589384392_cf68f8e1ea_track_types,
                    R.array.Audioplayer_1589384392_cf68f8e1ea_track_files
                );
            // Expandable lists always get the refresh menu item so the user can rebuild them on
            // demand.
            if (playlistExpandable) {
                // Expandable playlist: load it through the playlist manager.
                needRefreshAction = true;
                // The max age is 0 when the track info dialog was showing or being fetched, and 24
                // * 3600 * 1000 = 86,400,000 ms (one day) otherwise.
                requestPlaylistLoad((showingTrackInfo || gettingTrackInfo) ? 0L : 24 * 3600 * 1000L);
            } else {
                // Build the playlist from the resource arrays.
                Playlist.PlaylistExpander expander =
                    new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1589384392_cf68f8e1ea/playlist_10";
                expander = expander.addTracks(
                    this,
                    R.array.Audioplayer_1589384392_cf68f8e1ea_track_files,
                    R.array.Audioplayer_1589384392_cf68f8e1ea_track_titles,
                    R.array.Audioplayer_1589384392_cf68f8e1ea_track_descriptions,
                    R.array.Audioplayer_1589384392_cf68f8e1ea_track_types
                );
                expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                expander.order = getPlaylistOrder();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = getClass().getName();
                playlist = expander.build();
                // Must run after playlist is set so the adapter gets the new list and any pending
                // auto-play can start.
                refreshAdapter();
            }
        } else {
            // On a fresh start both flags come from the resources; after recreation the values
            // restored from the bundle are kept.
            if (savedInstanceState == null) {
                playlistExpandable =
                    needRefreshAction =
                        Playlist.isExpandable(
                            this, R.array.Audioplayer_1589384392_cf68f8e1ea_track_types,
                            R.array.Audioplayer_1589384392_cf68f8e1ea_track_files
                        );
            }
            // showRefresh only records a pending start when the menu is not built yet, so the
            // progress appears once onCreateOptionsMenu finds the item.
            if (Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.isExpanding(this)) {
                showRefresh();
            }
        }
        // Enable hardware volume controls.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Load any available ads.
        final LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
        // Get the rotation.
        WindowManager wm =
            (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // getDefaultDisplay can return null, in which case rotation stays at -1.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 asks applyThemeColors to take the primary color from the toolbar theme.
        applyThemeColors(-1);
    }

    /**
     * A color of -1 means take the text color of the toolbar theme; any other value is used as is.
     * The accent defaults to the primary and becomes the theme's secondary color when a toolbar
     * theme exists. Play, pause, previous, next and the texts use primary, and the shuffle and
     * repeat indicators start with accent.
     */
    private void applyThemeColors(int color) {
        // Set the colors.
        if (color == -1) {
            int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            // With no toolbar theme attribute (id 0), primaryColor keeps its previous value.
            if (theme != 0) {
                primaryColor =
                    ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, theme));
            }
        } else {
            primaryColor = color;
        }
        accentColor = primaryColor;
        int theme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            accentColor =
                ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, theme), primaryColor);
        }

        ImageView imageView = findViewById(R.id.play);
        if (imageView != null) {
            // SRC_IN replaces the icon's colors with the given color while keeping its alpha, so
            // the icon shape stays the same.
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        // Time elapsed, with blink feature.
        textView = findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }

        imageView = findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // The indicators start in the accent color; updateShuffleIndicator and
            // updateRepeatIndicator switch them to primary for active modes.
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        // Time total.
        textView = findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * swatchColor of -1 means no swatch was extracted, so the controls keep their background; the
     * text and icon colors are reapplied in either case.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int color) {
        if (swatchColor != -1) {
            toolbarColor = swatchColor;
            // Found by the id the inflated controls layout kept in onCreate.
            LinearLayout mc =
                findViewById(R.id.music_controls);
            if (mc != null) {
                mc.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(color);
    }

    private static String eventName() {
        // Always yields "audio_event".
        return "Audio".toLowerCase()+"_event";
    }

    /**
     * Reads the player type, binds the audio service unless already bound or binding, registers
     * the three local receivers when they are not registered, and redraws the controls from
     * whatever player reference survived onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        playerType = PodcastPreferences.getPlayerType(this);
        // The two flags prevent a second bind while one is pending or active.
        if (!serviceBound && !serviceBinding) {
            // Bind to the audio service.
            serviceBinding = true;
            Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START",
                null, this, AudioService.class);
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection callback
            // arrives later on the main thread.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            // Local intents are matched with the default category, which these filters declare.
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(
                    audioReceiver, intentFilter
                );
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(
                    ringtoneReceiver, intentFilter
                );
            }
        }
        if (playlistReceiver == null) {
            IntentFilter intentFilter =
                new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(
                    playlistReceiver, intentFilter
                );
            }
        }
        // Called before the bind completes. If no player reference exists yet the controls show
        // the disabled "no track" state until onServiceConnected redraws them.
        refreshPlaybackUi();
    }

    /**
     * Only expandable playlists react. A manager status of EXPANDED leads to expanding again,
     * SAVED leads to reloading the saved file with a one-day max age, and any other status leaves
     * things as they are.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status =
                Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                startPlaylistExpand();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 3600 * 1000L);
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
     * Saves the first fully visible row and the playlist state so restoreScroll can return there.
     * configChanging is reset here because it is set by onRetainCustomNonConfigurationInstance
     * only for the change in progress.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveScroll();
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad() {
        // Same content ad load as onCreate, repeated when the superclass reports a delayed load.
        super.onDelayedAdLoad();
        // Load any available ads.
        final LinearLayout layout = findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, layout);
    }

    /**
     * Saves an expandable playlist, cancels the cache sync, unbinds the player, unregisters the
     * receivers, drops the cached seek bar and title views, and stops the refresh progress and the
     * elapsed-time blink.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && playlist != null) {
            // No save is requested while the manager is already saving.
            if (!Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            // cancel(true) may interrupt the worker; onPostExecute checks isCancelled, so a
            // cancelled run does not touch the adapter.
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinds when bound or still binding, and the player reference itself is kept.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);
            // Both flags are reset so the next onStart binds again.
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Forces refreshPlaybackUi and setTrackTitle to look the views up again. A null seekBar
        // also makes a pending progressRunnable stop instead of reposting.
        titleView = null;
        seekBar = null;
        hideRefresh();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        hideBlink();
    }

    /**
     * Cancels a running info lookup so its callback does not post dialog work for a destroyed
     * activity, and drops the player reference last kept across onStop.
     */
    @Override
    public void onDestroy() {
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        player = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause resets
        // it.
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the info dialog state, the refresh menu flags and the status text under the keys
     * onCreate reads back. The lookup item is only written when one is in progress.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString(
            "LastBad7Html", lastBadHtml
        );
        savedInstanceState.putBoolean(
            "ShowingTrackInfo", showingTrackInfo
        );
        // The scroll offset is read from the live dialog only when it is showing; otherwise the
        // earlier value is still written below.
        if (showingTrackInfo && trackInfoView != null) {
            View sv =
                trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        savedInstanceState.putBoolean(
            "StartProgressWhenActionReady", startProgressWhenReady
        );
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays. A skeleton
     * playlist is handed over through setCurrentPlaylist before the service starts. It carries the
     * folder, load mode, order, repeat mode and owner. The arrays travel as resource ids. The
     * result is saved to the same JSON file that requestPlaylistLoad and savePlaylist use.
     */
    private void startPlaylistExpand() {
        Intent intent = new Intent(
            "com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.action.EXPAND",
            null, getApplicationContext(),
            Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.class);
        Playlist.PlaylistExpander expander =
            new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1589384392_cf68f8e1ea/playlist_10";
        expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        expander.order = getPlaylistOrder();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = getClass().getName();
        Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1589384392_cf68f8e1ea_track_files);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1589384392_cf68f8e1ea_track_titles);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1589384392_cf68f8e1ea_track_descriptions);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1589384392_cf68f8e1ea_track_types);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
            "Audioplayer_1589384392_cf68f8e1ea_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The progress stays on until a PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast calls
        // hideRefresh.
        showRefresh();
    }

    /**
     * Creates the adapter on first use or swaps the list into the existing one, restores the saved
     * scroll, then runs any pending auto-play. autoPlayTrack is cleared whether or not it played;
     * playFirstPending is cleared only when the player and playlist are both present. Without a
     * player nothing plays and both requests wait for onServiceConnected.
     */
    private void refreshAdapter() {
        if (recyclerView == null) {
            return;
        }
        if (recyclerView.getAdapter() == null) {
            RecyclerView.Adapter adapter = new PlaylistAdapter(
                this,
                this,
                this,
                playlist,
                R.layout.audio_list_row_audioplayer_1589384392_cf68f8e1ea);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Runs after the adapter has its data so the saved row index exists to scroll to.
        restoreScroll();
        if (playlist != null && player != null) {
            if (autoPlayTrack >= 0) {
                boolean sameList = playlist.isSamePlaylist(player.getPlaylist());
                // A track starts only when the player is stopped, or paused on another list; a
                // paused session on this same list is kept.
                if (player.isStopped()
                    || (player.isPaused() && !sameList))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else if (playFirstPending) {
                boolean sameList = playlist.isSamePlaylist(player.getPlaylist());
                if (player.isStopped()
                    || (player.isPaused() && !sameList))
                {
                    playTrack(0);
                }
            } else {
                // Leaves playFirstPending untouched when neither request is pending.
                return;
            }
            playFirstPending = false;
        }
    }

    /**
     * Negative indexes, such as RecyclerView.NO_POSITION (-1) from a row being removed, are
     * ignored.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) {
            return;
        }
        playTrack(index);
        Analytics.trackEvent("Audio", "Play", "Audioplayer_1589384392_cf68f8e1ea");
    }

    /**
     * Moves the playlist's current index first, then takes the item from the adapter. Only with
     * both an item and a player does it hand over the list and send a PLAY intent carrying the
     * index. If the service is not bound it binds with the same intent; otherwise it redraws the
     * controls at once.
     */
    private void playTrack(int index) {
        AudioItem item;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        PlaylistAdapter adapter =
            (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(index);
        } else {
            item = null;
        }
        if (item != null && player != null) {
            // The player gets this screen's list before the play intent so the index in the intent
            // refers to the same list.
            player.setPlaylist(playlist);
            player.resumePosition = 0;
            player.setAutoResume(false);
            Intent playIntent = new Intent(
                player.getPlayAction(),
                null, this, player.getClass()
            );
            playIntent.putExtra(
                "com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index
            );
            // startService keeps the service running after this screen unbinds, so playback
            // continues when the screen is stopped.
            startService(playIntent);
            // Nulling the title view makes refreshPlaybackUi treat the title as unset and show the
            // new track's now-playing text.
            titleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playerConnection,
                    Context.BIND_AUTO_CREATE
                );
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Holds the shuffle and repeat choices under a fixed file name, separate from the activity
     * preferences used for scroll position.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences(
            "com.ixlerel.dev532338.app719647.AudioActivity",
            MODE_PRIVATE
        );
    }

    /**
     * Applies the mode to the player and the playlist, redraws the indicator, stores the enum name
     * under REPEAT_MODE and shows the message if any. commit writes synchronously, so
     * getRepeatMode reads the new value at once.
     */
    private void setRepeatMode(
        Playlist.RepeatMode mode, String message
    ) {
        if (player != null) {
            player.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the order on this screen's list and shuffles it when turning shuffle on. The player's
     * list gets the same order and is shuffled separately only when it is a different object, so a
     * shared instance is not shuffled twice.
     */
    private void setShuffleMode(
        Playlist.PlaylistOrder order, String message
    ) {
        if (playlist != null) {
            playlist.order = order;
            if (order == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist pl = null;
        if (player != null) {
            pl = player.getPlaylist();
        }
        if (pl != null) {
            pl.order = order;
            if (order == Playlist.PlaylistOrder.SHUFFLE && (playlist == null || !pl.isSameInstance(playlist))) {
                pl.shuffle();
            }
        }
        updateShuffleIndicator(order);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored as the enum name so getSavedOrder can turn it back with valueOf.
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference comes first. getSavedRepeat returns null only when the preferences
     * object is null, because a missing key already falls back to OFF; only then does the method
     * use the playlist, then the player, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode =
            getSavedRepeat();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (player != null) {
                mode = player.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same precedence as getRepeatMode: the saved order, then the playlist, then the player, then
     * SEQUENTIAL, with the fallbacks reached only when no preferences object exists.
     */
    private Playlist.PlaylistOrder getPlaylistOrder() {
        Playlist.PlaylistOrder order =
            getSavedOrder();
        if (order == null) {
            if (playlist != null) {
                order = playlist.order;
            } else if (player != null) {
                order = player.getPlaylistOrder();
            } else {
                order = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * A missing REPEAT_MODE key yields OFF. A stored string that is not a RepeatMode name makes
     * Enum.valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode getSavedRepeat() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            mode =
                Playlist.RepeatMode.valueOf(
                    prefs.getString(
                        "REPEAT_MODE",
                        Playlist.RepeatMode.OFF.name()
                    )
                );
        }
        return mode;
    }

    /**
     * A missing PLAYLIST_MODE key yields SEQUENTIAL; an unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.PlaylistOrder getSavedOrder() {
        Playlist.PlaylistOrder order = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            order =
                Playlist.PlaylistOrder.valueOf(
                    prefs.getString(
                        "PLAYLIST_MODE",
                        Playlist.PlaylistOrder.SEQUENTIAL.name()
                    )
                );
        }
        return order;
    }

    /**
     * getPreferences uses a file private to this activity class. A missing listIndex scrolls to
     * row 0.
     */
    private void restoreScroll() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex =
                prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first completely visible row, using 0 when none is fully visible (NO_POSITION),
     * along with the playlist's state name and current index.
     */
    private void saveScroll() {
        if (layoutManager != null) {
            int position = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (position == RecyclerView.NO_POSITION) {
                position = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", position);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.state.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }


    // -- Menu Functions.

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // Configure the share MenuItem.
        if (showShareMenu) {
            MenuItem shareItem =
                menu.findItem(R.id.share);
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
        // Configure the refresh MenuItem.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefresh();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current order and repeat mode each time the menu
     * opens, using the same preference-first lookups as the indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item =
            menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            Menu sub = item.getSubMenu();
            if (sub != null) {
                // SEQUENTIAL checks shuffle_mode_off; any other order checks shuffle_mode_on.
                item =
                    sub.findItem(getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL
                    ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item =
            menu.findItem(R.id.repeat_mode);
        if (item != null) {
            Menu sub = item.getSubMenu();
            if (sub != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int resId = R.id.repeat_mode_off;
                // OFF and any other value fall to the default and keep repeat_mode_off.
                switch (repeatMode) {
                    case ONE_TRACK:
                        resId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        resId = R.id.repeat_mode_all;
                        break;
                    default:
                }
                item = sub.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The scroll is saved before the rebuild so refreshAdapter can return to the same row
            // once the expanded list arrives.
            case R.id.refresh:
                saveScroll();
                startPlaylistExpand();
                Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1589384392_cf68f8e1ea");
                handled = true;
                break;
            case R.id.goto_current_track:
                // This entry shows the no_current_track message in every case.
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (player != null) {
                    startService(new Intent(
                        player.getStopAction(),
                        null, this, player.getClass()
                    ));
                }
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // handled stays false for the shuffle entries, so the superclass also receives the
                // item after the mode is set.
                setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat entries act only when a playlist exists; with none they fall through
                // to the superclass.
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
            // Share text is built in priority order. A prepared player gives its now-playing text,
            // unless it is the no_track text, plus the uri for a remote item; otherwise the
            // playlist's current item is described. If the text is still empty it becomes
            // "listening to" with the app label. For example, now-playing "Song A" on a remote
            // item gives the listening_to text for "Song A" followed by a space and the uri.
            case R.id.share:
                String shareText = "";
                if (player != null && player.isPrepared()) {
                    String nowPlayingText = player.getNowPlayingText();
                    if (nowPlayingText != null && nowPlayingText.length() > 0
                        && !nowPlayingText.equals(getString(R.string.no_track)))
                    {
                        shareText =
                            getString(R.string.listening_to, nowPlayingText);
                    }
                    AudioItem currentItem =
                        player.getCurrentItem();
                    if (currentItem != null && currentItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                } else if (playlist != null
                    && playlist.getCurrentIndex() != -1)
                {
                    shareText = describeItem(playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    shareText = getString(
                        R.string.listening_to, AppColors.getLabel(this, appColor)
                    );
                }

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sendIntent);
                handled = true;
                break;

        }
        // Items not handled above go to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }

    // -- Returns true if the player is using this playlist.
    private boolean isCurrentPlaylist() {
        return player != null
            && playlist != null
            && playlist.isSamePlaylist(player.getPlaylist());
    }

    // -- Context Menu Functions.

    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item =
                playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneItem && canSetRingtone()) {
                menu.add(1, position, 0,
                    R.string.audio_context_menu_ringtone);
            }
            if (showNotificationItem) {
                menu.add(2, position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmItem) {
                menu.add(3, position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (showShareItem) {
                menu.add(4, position, 0,
                    R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Decodes the group and position pair set in populateContextMenu. An item id of -1 and unknown
     * groups go to the superclass, and handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int position;
        if ((position = item.getItemId()) != -1) {
            switch (item.getGroupId()) {
                // Group 6 records the item and shows the progress dialog; onPrepareDialog for id 3
                // then starts the matching lookup task.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem =
                            playlist.getItem(position);
                        if (selectedItem != null) {
                            pendingItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Groups 1 to 3 are ringtone, notification and alarm. Without permission to write
                // system settings, the user is first sent to the system screen, and
                // onActivityResult resumes with the pending values.
                case 1:
                    if (showRingtoneItem) {
                        if (canWriteSettings()) {
                            setRingtone(1, position);
                        } else {
                            requestWriteSettings(1, position);
                        }
                    }
                    break;
                case 2:
                    if (showNotificationItem) {
                        if (canWriteSettings()) {
                            setRingtone(2, position);
                        } else {
                            requestWriteSettings(2, position);
                        }
                    }
                    break;
                case 3:
                    if (showAlarmItem) {
                        if (canWriteSettings()) {
                            setRingtone(3, position);
                        } else {
                            requestWriteSettings(3, position);
                        }
                    }
                    break;
                // Shares the chosen row's description. A missing playlist or item shows an error
                // toast instead.
                case 4:
                    if (showShareItem) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem =
                                playlist.getItem(position);
                            if (selectedItem != null) {
                                String shareText = describeItem(selectedItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(
                                        R.string.listening_to, AppColors.getLabel(this, appColor)
                                    );
                                }
                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Downloads a remote, non-live item and plays it when ready. A PLAY intent for the
                // service is wrapped in a PendingIntent together with a load intent for the saved
                // playlist file, so the service can reload the list before playing. The download
                // goes to the bound cache service, or to a started cache service when none is
                // bound.
                case 11: {
                    // Download a stream item and play it when ready.
                    if (playlist != null) {
                        final AudioItem selectedItem =
                            playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isRemote()
                            && !selectedItem.type.isLiveStream()) {
                            // A fresh request code for each PendingIntent keeps it from matching
                            // an earlier one built from an equal intent.
                            int notificationId = RequestCodes.next();
                            Playlist pl = playlist;
                            String title = selectedItem.title;
                            Intent autoPlay = new Intent(
                                "com.ixlerel.dev532338.app719647.audio.action.PLAY",
                                null, this,
                                AudioService.class
                            );
                            autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", position);
                            autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                            if (pl != null) {
                                autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", pl.id);
                            }
                            autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getPrefix());
                            // The title is attached only when it is non-empty.
                            if (title != null && !title.isEmpty()) {
                                autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", title);
                            }
                            // Auto-load the playlist.
                            Intent load =
                                Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.createLoadIntent(this,
                                    "Audioplayer_1589384392_cf68f8e1ea_playlist.json");
                            PendingIntent loadPendingIntent =
                                PendingIntent.getService(this,
                                    RequestCodes.next(), load, 0);
                            autoPlay.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT",
                                loadPendingIntent);
                            PendingIntent autoPlayPendingIntent =
                                PendingIntent.getService(this,
                                    notificationId, autoPlay, 0);
                            // getService can return null, which is reported with a toast instead
                            // of starting a download.
                            if (autoPlayPendingIntent != null) {
                                if (cacheService != null) {
                                    cacheService.enqueueDownload(
                                        selectedItem.uri, false, true, autoPlayPendingIntent
                                    );
                                } else {
                                    Intent download = new Intent(
                                        "com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    download.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                    download.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                    download.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT",
                                        autoPlayPendingIntent);
                                    startService(download);
                                }
                                Analytics.trackEvent("Audio", "Play", "Audioplayer_1589384392_cf68f8e1ea");
                            } else {
                                Toast.makeText(this,
                                    R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
                // Downloads without playing, under the same rule: remote and not a live stream.
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem =
                            playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isRemote()
                            && !selectedItem.type.isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(selectedItem.uri);
                            } else {
                                Intent download = new Intent(
                                    "com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                download.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                download.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                                startService(download);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; with none bound nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem =
                            playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.uri);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the row and record the same analytics event.
                case 14: {
                    // Just play it with the player.
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589384392_cf68f8e1ea");
                }
                break;
                case 15: {
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589384392_cf68f8e1ea");
                }
                break;
                // Pauses only when the player holds this playlist and the row is its current
                // track; other rows are ignored.
                case 16:
                    // Pause playback.
                    if (player != null) {
                        if (playlist != null) {
                            boolean samePlaylist =
                                playlist.isSamePlaylist(
                                    player.getPlaylist()
                                );
                            if (samePlaylist
                                && playlist.isCurrentIndex(position))
                            {
                                player.resumePosition = 0;
                                player.setAutoResume(false);
                                startService(new Intent(
                                    player.getPauseAction(),
                                    null, this, player.getClass()
                                ));
                            }
                        }
                    }
                    break;
                // Stops only for the current track of this playlist, with the same test as pause.
                case 17:
                    // Stop playback.
                    if (player != null) {
                        if (playlist != null) {
                            boolean samePlaylist =
                                playlist.isSamePlaylist(
                                    player.getPlaylist()
                                );
                            if (samePlaylist
                                && playlist.isCurrentIndex(position))
                            {
                                player.resumePosition = 0;
                                player.setAutoResume(false);
                                startService(new Intent(
                                    player.getStopAction(),
                                    null, this, player.getClass()
                                ));
                            }
                        }
                    }
                    break;
                // For the current track of this playlist the player seeks back to 0 and the cached
                // size is set to 0. For other rows only the cached size is reset, and only when
                // the cache service is bound. Nothing happens without a player, and the rows are
                // redrawn only after a change.
                case 18: {
                    // Reset the saved position.
                    boolean updateAdapter = false;
                    if (player != null) {
                        if (playlist != null) {
                            boolean samePlaylist =
                                playlist.isSamePlaylist(
                                    player.getPlaylist()
                                );
                            if (samePlaylist
                                && playlist.isCurrentIndex(position))
                            {
                                player.resumePosition = 0;
                                player.setAutoResume(false);
                                player.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setSize(
                                        playlist.getItemUri(position),
                                        0
                                    );
                                }
                                updateAdapter = true;
                            } else if (cacheService != null) {
                                cacheService.setSize(
                                    playlist.getItemUri(position),
                                    0
                                );
                                updateAdapter = true;
                            }
                        }
                    }
                    if (updateAdapter) {
                        RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
                // Deletes the cached copy through the bound cache service, or through a started
                // cache service when none is bound.
                case 19:
                    // Delete any cached copy.
                    if (playlist != null) {
                        AudioItem selectedItem =
                            playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCached(selectedItem.uri);
                            } else {
                                Intent delete = new Intent(
                                    "com.ixlerel.dev532338.app719647.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                delete.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                startService(delete);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every group handled above counts as consumed, even when its checks led to no action.
            return true;
        }
        // Item id -1 carries no row position.
        return super.onContextItemSelected(item);
    }

    /**
     * Records the request, then checks storage write permission. Without it a rationale dialog or
     * a direct request follows, using the sound type (1 to 3) as request code, and
     * onRequestPermissionsResult completes the work. With it the menu type is mapped and the
     * pending values are cleared.
     */
    private void setRingtone(final int type, final int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat
                                        .requestPermissions(
                                            Audioplayer_1589384392_cf68f8e1ea.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingRingtoneType
                                        );
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                default:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    }
                );
            } else {
                ActivityCompat
                    .requestPermissions(
                        this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type
                    );
            }
            return;
        }
        // Menu type 3 (alarm) maps to sound type 4, which getRingtoneLabel expects; types 1 and 2
        // pass through unchanged.
        switch (type) {
            case 1:
                setRingtoneFor(position, 1);
                break;
            case 2:
                setRingtoneFor(position, 2);
                break;
            case 3:
                setRingtoneFor(position, 4);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The same listener serves OK and Cancel and decides by the button code it receives;
     * dismissing the dialog runs the cancel listener instead.
     */
    private void showConfirmDialog(
        String message,
        final DialogInterface.OnClickListener handler,
        DialogInterface.OnCancelListener canceller
    ) {
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this);
        builder.setMessage(message)
            .setPositiveButton(android.R.string.ok, handler)
            .setNegativeButton(android.R.string.cancel, handler)
            .setOnCancelListener(canceller)
            .create()
            .show();
    }

    /**
     * Request codes 1 to 3 come from setRingtone and map to sound types 1, 2 and 4. An empty
     * result array, as when the request is cancelled, does nothing. The pending values are cleared
     * after every result, including codes passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If our request was cancelled, the result arrays are empty.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, do the work.
                    setRingtoneFor(pendingTrackIndex, 1);

                }
            }
            break;
            case 2: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFor(pendingTrackIndex, 2);
                }
            }
            break;
            case 3: {
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtoneFor(pendingTrackIndex, 4);
                }
            }
            break;
            // Other requests.
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Records the request and asks the user to confirm. OK opens the system write-settings screen
     * for this package with request code 50; Cancel or dismissal clears the pending values.
     */
    private void requestWriteSettings(final int type, final int position) {
        pendingRingtoneType = type;
        pendingTrackIndex = position;
        showConfirmDialog(
            getString(R.string.write_settings_permission_request),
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
                        default:
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            }
        );
    }

    /**
     * Settings.System.canWrite exists from API 23 (M); earlier versions get true here.
     */
    private boolean canWriteSettings() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Clears the task and the pending item at once, then posts the dialog work to the main thread.
     * There the progress dialog is removed, the info fields are filled from the result or from the
     * item alone, and the info dialog is shown.
     */
    private void onTrackInfoLoaded(
        final AudioItem item, final StreamInfo info
    ) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        Audioplayer_1589384392_cf68f8e1ea.this.removeDialog(3);
                        // StreamInfo.empty() marks "no info" and is compared by identity. With a
                        // song title the dialog title becomes, for example, "Radio" + eol + eol +
                        // "Song", with a blank line between the two.
                        if (info != null
                            && info != StreamInfo.empty())
                        {
                            String eol = System.getProperty("line.separator");
                            if (info.getSongTitle().length() > 0) {
                                trackTitle = item.title + eol + eol + info.getSongTitle();
                            } else {
                                trackTitle = item.title;
                            }
                            // With stream info the server text lists, one per line, the online or
                            // offline status, current and unique listeners, peak listeners,
                            // maximum listeners and bitrate.
                            trackShoutcast =
                                getString(
                                    info.serverStatus != 0 ? R.string.metadata_status_online
                                    : R.string.metadata_status_offline
                                    ) + eol

                                    + getString(R.string.metadata_current_listeners,
                                    info.currentListeners, info.uniqueListeners) + eol

                                    + getString(R.string.metadata_peak_listeners,
                                    info.peakListeners) + eol

                                    + getString(R.string.metadata_max_listeners,
                                    info.maxListeners) + eol

                                    + getString(R.string.metadata_bitrate,
                                    info.bitrate);
                        } else {
                            trackTitle = item.title;
                            trackShoutcast = "";
                        }
                        // Artist, album and year are left empty, so onPrepareDialog hides those
                        // sections for lookups from this path.
                        trackArtist = "";
                        trackAlbum = "";
                        trackYear = "";
                        trackDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;

                        Audioplayer_1589384392_cf68f8e1ea.this.showDialog(2);
                        // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                        if (info == null && item.type.isLiveStream() && isNewBadHtml(item.uri)) {
                            lastBadHtml = item.uri;
                        }
                    }
                }
            );
        }
    }

    /**
     * True for a non-null uri that differs from the last failed one. With lastBadHtml still null,
     * any non-null uri counts as new.
     */
    private boolean isNewBadHtml(String html) {
        return html != null &&
            !html.equals(lastBadHtml);
    }

    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 the progress dialog for a lookup.
     * Each is created once and filled again by onPrepareDialog every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                // -- Create "TrackInfo" dialog.
                trackInfoView =
                    LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                AlertDialog.Builder builder =
                    new AlertDialog.Builder(
                        this
                    );
                dialog =
                    builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing the flag on OK and on cancel keeps the dialog from
                                    // being reshown after recreation.
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            }
                        )
                        .create();
                break;
            case 3:
                // -- Create "GettingTrackInfo" dialog.
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling stops the lookup and removes the dialog, so the next showDialog(3)
                // builds a fresh one. With no task running the cancel does nothing more.
                pd.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (infoTask != null) {
                                infoTask.cancel(true);
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(3);
                            }
                        }
                    }
                );
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * For id 2 each section (artist, album, year, server status, description) shows its heading,
     * divider and text only when its string is non-empty, and the title falls back to
     * track_has_no_title. For id 3 the lookup for pendingItem starts here, so it runs each time
     * the dialog is shown.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View titleView;
        View lineView;
        TextView infoView;
        if (id == 2) {
            // The info body exists only after onCreateDialog; nothing is filled while the dialog
            // is not meant to show.
            if (!showingTrackInfo || trackInfoView == null) {
                return;
            }
            infoView =
                trackInfoView.findViewById(R.id.title_text);
            if (infoView != null) {
                if (trackTitle != null && trackTitle.length() > 0) {
                    infoView.setText(trackTitle);
                } else {
                    infoView.setText(getString(R.string.track_has_no_title));
                }
            }
            titleView =
                trackInfoView.findViewById(R.id.artist_heading);
            lineView =
                trackInfoView.findViewById(R.id.artist_line);
            infoView =
                trackInfoView.findViewById(R.id.artist_text);
            // Every section below follows the same rule: a null or empty value hides all three
            // views.
            if (trackArtist != null && trackArtist.length() > 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setText(trackArtist);
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
            }
            titleView =
                trackInfoView.findViewById(R.id.album_heading);
            lineView =
                trackInfoView.findViewById(R.id.album_line);
            infoView =
                trackInfoView.findViewById(R.id.album_text);
            if (trackAlbum != null && trackAlbum.length() > 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setText(trackAlbum);
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
            }
            titleView =
                trackInfoView.findViewById(R.id.year_heading);
            lineView =
                trackInfoView.findViewById(R.id.year_line);
            infoView =
                trackInfoView.findViewById(R.id.year_text);
            if (trackYear != null && trackYear.length() > 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setText(trackYear);
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
            }
            titleView =
                trackInfoView.findViewById(R.id.shoutcast_heading);
            lineView =
                trackInfoView.findViewById(R.id.shoutcast_line);
            infoView =
                trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackShoutcast != null && trackShoutcast.length() > 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setText(trackShoutcast);
                    infoView.setVisibility(View.VISIBLE);
                }
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
            }
            titleView =
                trackInfoView.findViewById(R.id.description_heading);
            lineView =
                trackInfoView.findViewById(R.id.description_line);
            infoView =
                trackInfoView.findViewById(R.id.description_text);
            if (trackDescription != null && trackDescription.length() > 0) {
                if (titleView != null) {
                    titleView.setVisibility(View.VISIBLE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.VISIBLE);
                }
                if (infoView != null) {
                    infoView.setText(trackDescription);
                    infoView.setVisibility(View.VISIBLE);
                    // scrollTo is posted so it runs after the new text has been laid out; before
                    // layout the view has no content height to scroll into.
                    final ScrollView scrollView =
                        trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            }
                        );
                    }
                }
            } else {
                if (titleView != null) {
                    titleView.setVisibility(View.GONE);
                }
                if (lineView != null) {
                    lineView.setVisibility(View.GONE);
                }
                if (infoView != null) {
                    infoView.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                final AudioItem item =
                    pendingItem;
                // Live streams are queried remotely unless their uri already failed once; other
                // items are read from the bundled asset or probed as a stream.
                if (item.type.isLiveStream()) {
                    if (!isNewBadHtml(item.uri)) {
                        // This stream failed before, show the local info only.
                        onTrackInfoLoaded(item, StreamInfo.empty());
                        return;
                    }
                    pendingItem = item;
                    RemoteMetadataTask task =
                        new RemoteMetadataTask(
                            new InfoLoadingTask.Listener() {
                                @Override
                                public void onResult(StreamInfo trackInfo) {
                                    Audioplayer_1589384392_cf68f8e1ea.this.onTrackInfoLoaded(
                                        item, trackInfo
                                    );
                                }
                            }
                        );
                    // Stored so the progress dialog's cancel handler and onDestroy can stop it.
                    infoTask = task;
                    task.execute(item.uri);
                } else {
                    pendingItem = item;
                    InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                        @Override
                        public void onResult(StreamInfo trackInfo) {
                            Audioplayer_1589384392_cf68f8e1ea.this.onTrackInfoLoaded(item, trackInfo);
                        }
                    };
                    // Asset paths are prefixed with the playlist folder when one is set; for
                    // example folder "Audioplayer_1589384392_cf68f8e1ea/playlist_10" and uri
                    // "a.mp3" give "Audioplayer_1589384392_cf68f8e1ea/playlist_10/a.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task =
                            new AssetInfoTask(listener);
                        infoTask = task;
                        try {
                            String path = item.uri;
                            String folder = playlist.folder;
                            if (folder != null && !"".equals(folder)) {
                                path = folder + "/" + path;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Audioplayer_1589384392_cf68f8e1ea.this.removeDialog(3);
                                            trackTitle = item.title;
                                            trackArtist = "";
                                            trackAlbum = "";
                                            trackYear = "";
                                            trackShoutcast = "";
                                            trackDescription = item.description;
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    }
                                );
                            }
                        }
                    } else {
                        // Any item that is neither a live stream nor an asset is probed through
                        // its uri.
                        StreamProbeTask task =
                            new StreamProbeTask(listener);
                        infoTask = task;
                        task.execute(item.uri);
                    }
                }
            } else {
                // With no item to look up, only a toast is posted; the progress dialog stays as it
                // is.
                if (handler != null) {
                    handler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Audioplayer_1589384392_cf68f8e1ea.this,
                                    R.string.unable_to_get_track_info,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                    );
                }
            }
        }
    }

    /**
     * Request code 50 is the return from the write-settings screen. The permission is checked
     * again instead of using resultCode, and when granted the ringtone request resumes through
     * setRingtone, which still checks storage permission.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    setRingtone(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A device whose phone type is NONE cannot take a ringtone. If no telephony manager is
     * returned, this counts as able.
     */
    private boolean canSetRingtone() {
        TelephonyManager telephonyManager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Devices without telephony cannot use a ringtone.
        return !(telephonyManager != null
            && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);

    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index gives an
     * item, the item is not a live stream, and for type 1 that the device can take a ringtone.
     * Each failure shows its own toast. On success SetRingtoneService gets the item, the playlist
     * folder and the sound type, and reports back through local broadcasts.
     */
    private void setRingtoneFor(int index, int type) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneLabel(type)
                            ),
                            Toast.LENGTH_LONG
                        ).show();
                        return;
                    }
                    if (!canSetRingtone() && type == 1) {
                        Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG
                        ).show();
                        return;
                    }
                    Intent intent =
                        new Intent(
                            this, SetRingtoneService.class
                        );
                    intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                this,
                getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneLabel(type)
                ),
                Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Accepts only sound types 1, 2 and 4 and throws IllegalArgumentException for others, so
     * callers pass the mapped type; menu group 3 reaches here as 4 and gives alarm_sound.
     */
    private String getRingtoneLabel(int type) {
        switch (type) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With a title, any artist, album and year are appended in parentheses, comma-separated and in
     * that order, and a remote item adds a space and its uri. For example title "Song", artist
     * "A", no album and year "1999" give "Song (A, 1999)". Without a title the uri alone is used.
     * The result is wrapped in the listening_to string.
     */
    private String describeItem(AudioItem item) {
        String shareText = "";
        if (item != null) {
            String itemText = item.title;
            if (itemText != null && itemText.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean artistIsSet = artist != null && artist.length() > 0;
                boolean albumIsSet = album != null && album.length() > 0;
                boolean yearIsSet = year != null && year.length() > 0;
                if (artistIsSet || albumIsSet || yearIsSet) {
                    itemText = itemText + " (";
                    if (artistIsSet) {
                        itemText = itemText + artist;
                        if (albumIsSet) {
                            itemText = itemText + ", " + album;
                        }
                        if (yearIsSet) {
                            itemText = itemText + ", " + year;
                        }
                    } else if (albumIsSet) {
                        itemText = itemText + album;
                        if (yearIsSet) {
                            itemText = itemText + ", " + year;
                        }
                    } else if (yearIsSet) {
                        itemText = itemText + year;
                    }
                    itemText = itemText + ")";
                }
                if (item.isRemote()) {
                    if (itemText.length() > 0) {
                        itemText = itemText + " ";
                    }
                    itemText = itemText + item.uri;
                }
                shareText = itemText;
            } else {
                String filename = item.uri;
                if (filename != null && filename.length() > 0) {
                    shareText = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, shareText);
    }


    // -- Controls Functions.

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (player != null) {
                    player.setPlaylist(playlist);
                    player.resumePosition = 0;
                    Intent playIntent = new Intent(player.getPlayAction(),
                        null, this, player.getClass()
                    );
                    playIntent.putExtra(
                        "com.ixlerel.dev532338.app719647.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0
                    );
                    playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589384392_cf68f8e1ea");
                }
            } else if (id == R.id.pause) {
                if (player != null) {
                    startService(new Intent(player.getPauseAction(),
                        null, this, player.getClass()
                    ));
                }
            } else if (id == R.id.stop) {
                if (player != null) {
                    startService(new Intent(player.getStopAction(),
                        null, this, player.getClass()
                    ));
                }
            } else if (id == R.id.prev) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(player.getPreviousAction(),
                        null, this, player.getClass()
                    ));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(player.getNextAction(),
                        null, this, player.getClass()
                    ));
                } else {
                    if (playlist != null) {
                        // MANUAL marks the step as user-driven rather than automatic at track end.
                        playlist.next(Playlist.AdvanceMode.MANUAL);
                        RecyclerView.Adapter adapter =
                            recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles from the stored order, so the toast states the new mode.
                if (getPlaylistOrder() == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlaylistOrder.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a message for each
                // step.
                Playlist.RepeatMode repeatMode = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * Expands the refresh item's action view to show progress. Before the menu exists it only sets
     * startProgressWhenReady so onCreateOptionsMenu can start the progress later.
     */
    private void showRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears startProgressWhenReady so a deferred start cannot reappear after the work ended.
     */
    private void hideRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on every call. When the player does not hold this playlist the
     * controls reset to a disabled "no track" state. Otherwise the bar is enabled; for a prepared
     * player it takes the duration as maximum, the current position and times, and the ticker
     * starts if playing. A fresh seek listener is installed each time.
     */
    private void refreshPlaybackUi() {
        seekBar = findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (player == null || !isCurrentPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseButtons(false);
                // Reset time elapsed.
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                // Turn off blinking.
                hideBlink();
                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                seekBar.setEnabled(true);
                if (player.isPrepared()) {
                    seekBar.setMax(player.getDuration());
                    // The title is replaced only when the view was just dropped, no title was set,
                    // or the title is the no_track text, so a message such as a service error
                    // stays visible.
                    if (titleView == null
                        || statusText == null
                        || statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(player.getNowPlayingText());
                    }
                    // -1 means there is no position.
                    int progress = player.getCurrentPosition();
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormat.format(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // A duration of -1 shows "0:00" as total.
                    int duration = player.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    // Starts the one-second ticker; progressRunnable keeps itself going while
                    // playback lasts.
                    if (player.isPlaying()) {
                        seekBar.postDelayed(
                            progressRunnable, 1000L
                        );
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(
                            SeekBar bar, int pos, boolean fromUser
                        ) {
                            // Only user drags act; the elapsed text follows the thumb even when
                            // the player holds another list and nothing is seeked.
                            if (fromUser && player != null) {
                                if (isCurrentPlaylist()) {
                                    player.seekTo(pos);
                                }
                                setCurrentTime(TimeFormat.format(pos));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar bar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar bar) {
                        }

                    }
                );
                boolean isPlaying =
                    player.isPlaying();
                setPlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON file, passing the max age in milliseconds. The
     * outcome arrives as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED (which starts an expand) or ERROR.
     */
    private void requestPlaylistLoad(long refreshDelay) {
        Intent intent = new Intent(
            "com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.action.LOAD",
            null, this,
            Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
            "Audioplayer_1589384392_cf68f8e1ea_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS",
            refreshDelay);
        startService(intent);
    }

    /**
     * The playlist is handed over through setCurrentPlaylist before the save service starts. It
     * uses the same JSON file as the load and expand requests.
     */
    private void savePlaylist() {
        Intent intent = new Intent(
            "com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.action.SAVE",
            null, this,
            Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
            "Audioplayer_1589384392_cf68f8e1ea_playlist.json");
        // The manager reads the list to save from setCurrentPlaylist, so it is set before the
        // service starts.
        Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The pause button shows only while playing this screen's list; otherwise the play button
     * shows. Exactly one of the two is visible when both views exist.
     */
    private void setPlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isCurrentPlaylist();
        if (playButton == null) {
            playButton = findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SEQUENTIAL and unknown orders use the shuffle icon in the accent color; SHUFFLE keeps the
     * current drawable and tints it with the primary color.
     */
    @SuppressWarnings("deprecation")
    private void updateShuffleIndicator(Playlist.PlaylistOrder order) {
        ImageButton shuffleButton =
            findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (order) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK uses the repeat-one icon and ALL_TRACKS the plain repeat icon, both tinted
     * primary; OFF and unknown modes use the plain icon in accent.
     */
    @SuppressWarnings("deprecation")
    private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton =
            findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Empty or null messages show nothing.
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

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so later checks and the saved
     * state still see the latest title.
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
     * Stops the blink only when the elapsed-time view has been looked up, and leaves it visible so
     * a stop during the hidden phase does not leave it blank.
     */
    private void hideBlink() {
        if (blinkHelper != null) {
            if (currentTimeView != null) {
                blinkHelper.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // -- True if the cache service has the given file on disk.
    private boolean hasCachedFile(String file) {
        // An empty or null file name counts as not cached, without asking the service for a path.
        return cacheService != null && file != null && file.length() > 0
            && new File(cacheService.getFilePath(file)).exists();
    }

    /**
     * Looks the seek bar up if it was dropped, so a stop broadcast after onStart still resets it.
     */
    private void resetProgress() {
        if (seekBar == null) {
            seekBar = findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    // -- Hands the given playlist to the player, keeping the track that is playing.
    private void syncPlayerPlaylist(Playlist newList) {
        // Does nothing unless both the player and the new list exist. When the player already has
        // a list, prepareComparison runs before matches, and a non-matching list is handed over
        // only if it shares the player's identity. The playback state is copied so the new list
        // reflects the session.
        if (player != null && newList != null) {
            Playlist current = player.getPlaylist();
            if (current != null) {
                Playlist.prepareComparison();
                if (!current.matches(playlist)) {
                    if (!current.isSamePlaylist(newList)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // When the player's stored index is missing or points at a different item than
                    // the one playing, the playing item is looked up in the new list, first as an
                    // item and then by uri; -1 means no match.
                    if (index == -1 || !AudioItem.areSame(current.getItem(index), player.getCurrentItem())) {
                        AudioItem item = player.getCurrentItem();
                        if (item != null) {
                            index = newList.indexOf(item);
                            if (index == -1) {
                                index = newList.indexOf(item.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not valid in the new list leaves its current index as it
                    // was.
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                newList.state = player.getState();
            }
            // The new list is handed over even when the player had none before.
            player.setPlaylist(newList);
            player.resumePosition = 0;
        }
    }

    // -- Async Tasks.

    final class CacheSyncTask extends AsyncTask {

        Audioplayer_1589384392_cf68f8e1ea activity;

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            if (!this.isCancelled()
                && result.equals(Boolean.TRUE))
            {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter =
                        activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Bring the cache states in line with the files on disk and the player.
            boolean updateUis = false;
            // Without a playlist and a bound cache service no reconciliation happens and false is
            // returned.
            if (activity.playlist != null
                && activity.cacheService != null)
            {
                // When caching is off, no file counts as present, so permanent and downloaded
                // entries are demoted below.
                boolean autoCacheEnabled = CacheSettings.isCachingEnabled();
                boolean autoRestartEnabled = CacheSettings.isAutoDownloadEnabled();
                if (activity.player != null) {
                    boolean samePlaylistUid =
                        activity.playlist.isSamePlaylist(
                            activity.player.getPlaylist()
                        );
                    // Outside this playlist an empty item stands in for the active one, so no row
                    // matches it.
                    AudioItem activeItem = samePlaylistUid
                        ? activity.player.getCurrentItem() : AudioItem.empty();
                    int count =
                        activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item =
                            activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            boolean isActiveItem = item.isSameItem(activeItem);
                            // A permanent entry whose file is gone loses permanence; a DOWNLOADED
                            // entry becomes permanent when its file exists and returns to NONE
                            // when it does not.
                            if (activity.cacheService.hasItem(key)) {
                                CacheItem cacheItem =
                                    activity.cacheService.getCacheItem(key);
                                if (cacheItem.permanent) {
                                    boolean fileExists =
                                        autoCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setPermanent(key, false);
                                        updateUis = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists =
                                        autoCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setPermanent(key, true);
                                    } else {
                                        activity.cacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                    updateUis = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, a QUEUED remote item that is not a live
                                // stream is downloaded again. Otherwise PLAYING or STREAMING
                                // entries other than the player's active item are marked STOPPED.
                                if (!autoRestartEnabled
                                    || state != CacheItem.CacheState.QUEUED)
                                {
                                    if (state == CacheItem.CacheState.PLAYING
                                        || state == CacheItem.CacheState.STREAMING)
                                    {
                                        if (!samePlaylistUid || !isActiveItem) {
                                            activity.cacheService.setStatus(key, CacheItem.CacheState.STOPPED);
                                            updateUis = true;
                                        }
                                    }
                                } else if (item.isRemote()
                                    && !item.type.isLiveStream())
                                {
                                    activity.cacheService.download(item.uri);
                                }
                            }
                            // The active item's entry mirrors the player: STREAMING or PLAYING
                            // while playing, PAUSED while paused; any other state leaves it
                            // unchanged and does not count as a change.
                            if (samePlaylistUid && isActiveItem) {
                                if (activity.player.isPlaying()) {
                                    if (activity.player.isStreaming()) {
                                        activity.cacheService.setStatus(
                                            key, CacheItem.CacheState.STREAMING
                                        );
                                    } else {
                                        activity.cacheService.setStatus(
                                            key, CacheItem.CacheState.PLAYING
                                        );
                                    }
                                } else if (activity.player.isPaused()) {
                                    activity.cacheService.setStatus(
                                        key, CacheItem.CacheState.PAUSED
                                    );
                                } else {
                                    continue;
                                }
                                updateUis = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the permanent and downloaded checks run, and the
                    // continue statements keep unchanged entries from marking an update.
                    int count =
                        activity.playlist.size();
                    for (int i = 0; i < count && !isCancelled(); ++i) {
                        AudioItem item =
                            activity.playlist.getItem(i);
                        if (item != null) {
                            String key = item.uri;
                            if (activity.cacheService.hasItem(key)) {
                                CacheItem cacheItem =
                                    activity.cacheService.getCacheItem(key);
                                if (cacheItem.permanent) {
                                    boolean fileExists =
                                        autoCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (!fileExists) {
                                        activity.cacheService.setPermanent(key, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean fileExists =
                                        autoCacheEnabled && activity.hasCachedFile(cacheItem.fileName);
                                    if (fileExists) {
                                        activity.cacheService.setPermanent(key, true);
                                    } else {
                                        activity.cacheService.setStatus(key, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                updateUis = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cache = activity.cacheService;
            }
            return updateUis;
        }

    }

    // -- Broadcast Receiver Sub-classes.

    public class AudioCacheServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart and unregistered in onStop. Every broadcast is ignored while the
     * player holds a different list, so another screen's playback does not move these controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isCurrentPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                String state =
                    intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                // The extra holds a PlaybackState name; a missing extra or an unknown name makes
                // valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // The title is cleared to "" unless it already shows the no_track text, which
                    // is kept.
                    case Stopped:
                        resetProgress();
                        setPlayPauseButtons(false);
                        hideBlink();
                        if (statusText != null
                            && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    // The pause button shows already while preparing, and the bar and elapsed time
                    // restart at zero.
                    case Preparing:
                        if (player != null) {
                            setTrackTitle(player.getNowPlayingText());
                        }
                        setPlayPauseButtons(true);
                        hideBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    // refreshPlaybackUi reads the new duration and starts the progress ticker.
                    case Playing:
                        refreshPlaybackUi();
                        setPlayPauseButtons(true);
                        hideBlink();
                        break;
                    // The elapsed time blinks while paused until another state or hideBlink stops
                    // it.
                    case Paused:
                        setPlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                }
                // Rows are redrawn after every state change so each row's playing indicator
                // follows the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // A missing position extra counts as 0.
                    int pos = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormat.format(pos));
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track string. While the player is stopped, new text
                // blanks the title unless the no_track text is showing.
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                } else if (player != null
                    && player.getState() == AudioService.PlaybackState.Stopped
                    && statusText != null
                    && !statusText.equals(getString(R.string.no_track)))
                {
                    text = "";
                }
                setTrackTitle(text);
            } else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update.
            } else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                // An error message replaces the title; a missing message changes nothing.
                String message = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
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

    /**
     * Handles the playlist manager's results: a loaded or expanded list replaces this screen's
     * list, a missing saved list starts an expand, and an expand error stops the refresh progress.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced: the player counts as sharing the list
                // when it has none or holds one with the same identity as the old list.
                boolean sameList = player != null
                    && (player.getPlaylist() == null || player.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = getPlaylistOrder();
                Playlist loaded =
                    Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1589384392_cf68f8e1ea.this.playlist = loaded;
                    // The saved repeat and order, read before the swap, are applied to the new
                    // list so the user's choices survive the reload.
                    loaded.repeatMode = repeatMode;
                    loaded.order = playlistOrder;
                    // Update the player's playlist.
                    syncPlayerPlaylist(Audioplayer_1589384392_cf68f8e1ea.this.playlist);
                    // Notify the adapter.
                    refreshAdapter();
                    updateShuffleIndicator(getPlaylistOrder());
                    updateRepeatIndicator(getRepeatMode());
                    // Writes the loaded list back to the JSON file with the applied order and
                    // repeat mode.
                    savePlaylist();
                    if (sameList) {
                        player.setPlaylist(Audioplayer_1589384392_cf68f8e1ea.this.playlist);
                        player.resumePosition = 0;
                    }
                    // Redraws the controls and restarts the paused blink, since the
                    // current-playlist test may have changed with the new list.
                    refreshPlaybackUi();
                    // Blink the elapsed time while paused.
                    if (player != null && isCurrentPlaylist()
                        && player.getState() == AudioService.PlaybackState.Paused)
                    {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list exists, so it is rebuilt from the resource arrays.
                startPlaylistExpand();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same adoption steps as PLAYLIST_LOADED, except that no save is requested here
                // because the expand request already asks the manager to save.
                boolean sameList = player != null
                    && (player.getPlaylist() == null || player.getPlaylist().isSamePlaylist(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder playlistOrder = getPlaylistOrder();
                Playlist loaded =
                    Audioplayer_1589384392_cf68f8e1ea_PlaylistManager.getCurrentPlaylist();
                if (loaded != null) {
                    Audioplayer_1589384392_cf68f8e1ea.this.playlist = loaded;
                    loaded.repeatMode = repeatMode;
                    loaded.order = playlistOrder;
                    // Update the player's playlist.
                    syncPlayerPlaylist(Audioplayer_1589384392_cf68f8e1ea.this.playlist);
                    // Notify the adapter.
                    refreshAdapter();
                    updateShuffleIndicator(getPlaylistOrder());
                    updateRepeatIndicator(getRepeatMode());
                    if (sameList) {
                        player.setPlaylist(Audioplayer_1589384392_cf68f8e1ea.this.playlist);
                        player.resumePosition = 0;
                    }
                }
                // Ends the refresh progress whether or not a list came back.
                hideRefresh();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // No UI, for now.
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589384392_cf68f8e1ea.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is a PlaylistStatus name; only ERROR_EXPANDING changes the
                // screen, by stopping the refresh progress, and a missing status is ignored.
                String status =
                    intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefresh();
                            break;
                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

}
