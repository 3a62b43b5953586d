/*
 * Drives a screen that lists audio tracks, plays them through a bound audio service and mirrors
 * the service's state in a bottom bar with play, pause, previous, next, shuffle, repeat, a seek
 * bar, elapsed and total time, and a title line. The playlist comes from one of two places. It is
 * built at once from resource arrays, or, when those arrays mark it as expandable, a playlist
 * manager service loads, expands or saves it and answers through local broadcasts. onStart binds
 * the audio service and registers the broadcast receivers, and onStop unbinds and unregisters
 * them, so any code that touches audioService must allow for it being null before the first
 * connection. A long press on a track offers a track-info dialog, setting the track as a ringtone,
 * notification or alarm sound (behind the write-settings and storage permission steps), sharing,
 * and cache actions. Shuffle and repeat modes are stored in shared preferences and reapplied to
 * every playlist the activity receives.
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
import android.media.MediaMetadataRetriever;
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
import android.support.v7.app.AlertDialog;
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
 * The activity is its own click listener for the control bar and the adapter's item-click and
 * context-menu listener, so taps on a row arrive in onItemClick and long presses in
 * populateContextMenu.
 */
public class Audioplayer_1591487898_b463f6f555 extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean featureEnabled;
    /**
     * One static checker is shared by every instance of this activity and is consulted by
     * isParentReachable.
     */
    private static AndromoActivity.ParentChecker activityHelper;

    static {
        featureEnabled = true;
        activityHelper = new AndromoActivity.ParentChecker();
    }

    /**
     * Holds the last toolbar swatch colour other than -1 that onToolbarSwatchReady received; it is
     * painted on the music controls background.
     */
    private int toolbarSwatch;

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared ParentChecker with the key "material" whether a parent activity can be
        // reached from here.
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The candidate parent activities are named by a string array resource, not in code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1591487898_b463f6f555_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The body is empty and does not call super, so no superclass handling runs when the user
     * leaves the screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * -1 means "not resolved yet"; onCreate fills it from AppColors once, and the share actions
     * pass it to AppColors.getLabel for the fallback text.
     */
    int accentColor = -1;

    private AudioCacheService audioCache;
    /**
     * Set by cacheConnection when the cache service connects and cleared when it disconnects.
     */
    private boolean audioCacheBound;
    /**
     * Set in onServiceConnected from the binder and cleared in onDestroy; it stays set after
     * onServiceDisconnected, so serviceBound is the flag that tracks the connection.
     */
    private AudioService audioService;
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * onStop cancels any running task held here and clears the field.
     */
    private CacheUpdateTask cacheUpdateTask;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;

    /**
     * Set when the framework asks for a non-configuration instance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Only holds a value when the options menu was built with needRefresh true;
     * startRefreshAnimation and stopRefreshAnimation fall back to the startProgressWhenReady flag
     * when it is null.
     */
    private MenuItem refreshMenuItem;

    /**
     * Decides whether the refresh menu entry is kept; it becomes true when the playlist is
     * expandable and is saved across recreation as "NeedRefreshAction".
     */
    private boolean needRefresh;

    private ImageButton playButton;
    private ImageButton pauseButton;

    private TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;

    /**
     * -1 means no pending request; otherwise 1, 2 or 3 for ringtone, notification or alarm, and
     * the same number is used as the permission request code.
     */
    private int pendingPermissionType = -1;
    /**
     * Playlist index of the track waiting for a permission result, or -1 when nothing is pending.
     */
    private int pendingPermissionTrack = -1;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single Toast is reused by showToast so quick taps on shuffle or repeat replace the text
     * shown instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * Fallback tint for the controls until applyToolbarColors replaces it with the toolbar theme's
     * text colour or a swatch colour.
     */
    private int primaryColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat indicators in their inactive state; applyToolbarColors
     * derives it from primaryColor.
     */
    private int secondaryColor = 0xDFFFFFFF;
    /**
     * True between onServiceConnected and onStop or onServiceDisconnected.
     */
    private boolean serviceBound = false;
    /**
     * Set just before bindService so a second onStart or playTrack does not bind again while the
     * first connection is still on its way; onStop unbinds when either flag is set, which also
     * releases a bind still in flight.
     */
    private boolean serviceBindPending = false;

    /**
     * Each of these four flags gates both the matching context menu entry in populateContextMenu
     * and its handler in onContextItemSelected.
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;

    private boolean shareMenuVisible = true;
    /**
     * Flipped on every blinker tick so the elapsed-time label alternates between shown and hidden
     * while playback is paused.
     */
    private boolean blinkVisible = false;
    private Playlist playlist;
    /**
     * Cleared when the cache service disconnects.
     */
    private AudioTask infoTask;

    /**
     * Created while the activity is constructed, so it posts to the main thread's looper; dialog
     * changes made after background lookups go through it.
     */
    private final Handler handler = new Handler();
    private SeekBar seekBar;
    /**
     * The runnable toggles the elapsed-time label's visibility; startBlinking runs it while paused
     * and resetTimeDisplay stops it and leaves the label visible.
     */
    private BlinkHelper blinker = new BlinkHelper(new Runnable() {
        @Override
        public void run() {
            // Nothing blinks until setCurrentTime has looked up and cached the elapsed-time view.
            if (timeCurrentView != null) {
                if (blinkVisible)
                    timeCurrentView.setVisibility(View.VISIBLE);
                else timeCurrentView.setVisibility(View.INVISIBLE);
                blinkVisible = ! blinkVisible;
            }
        }
    });
    /**
     * Moves the seek bar and the elapsed time forward once a second while the service is playing
     * and stops rescheduling itself as soon as the service reports that it is not playing;
     * refreshSeekBar starts it again.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // onStop nulls seekBar, so a tick that was already posted and runs after the activity
            // stopped returns here without touching any view.
            if (audioService == null || seekBar == null) return;
            int seekPosition = audioService.getCurrentPosition();
            // A position of -1 means the service has no position to report; the label then falls
            // back to "0:00" instead of formatting -1.
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                setCurrentTime(TimeFormat.format(seekPosition));
            }
            else {
                seekBar.setProgress(seekPosition);
                setCurrentTime("0:00");
            }
            // Posting to the seek bar with a 1000 ms delay gives one update per second; for
            // example a position of 65000 ms shows as formatted by TimeFormat and the next tick
            // comes about one second later.
            if (audioService.isPlaying()) seekBar.postDelayed(progressUpdater, 1000L);
        }
    };

    /**
     * These fields hold what the track-info dialog (id 2) displays; they are saved and restored
     * with the instance state so the dialog can be refilled after the activity is recreated.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the track-info dialog is open; the dialog's OK button and cancel clear it, and
     * onCreate uses it to pick a playlist file age of 0.
     */
    boolean showingTrackInfo;
    /**
     * The inflated track-info layout, created once in onCreateDialog(2) and filled in
     * onPrepareDialog(2).
     */
    View trackInfoView;

    /**
     * The lookup task that is running for the track-info dialog; it is cancelled when the progress
     * dialog is cancelled or the activity is destroyed.
     */
    private InfoLoadingTask pendingTask;
    /**
     * The item whose details are being fetched; it is saved as "GettingTrackInfo" so a lookup cut
     * short by recreation is known about in onCreate.
     */
    AudioItem pendingItem;
    /**
     * Holds the uri of the last live stream whose metadata lookup produced no result; later info
     * requests for that same uri skip the network and show empty details.
     */
    volatile String lastBadHtml;
    /**
     * When true, track 0 is started once both the playlist and the service are available; onCreate
     * resets it to false.
     */
    private boolean autoPlayPending;
    /**
     * True when the resource arrays say the playlist has to be expanded by the playlist manager
     * rather than built directly; saved as "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;

    /**
     * Rotation of the default display recorded in onCreate, or -1 if no display was returned.
     */
    private int displayRotation = -1;
    /**
     * Track index requested through the "AutoPlayTrack" intent extra; -1 means none, and it is
     * consumed at most once, by refreshPlaylistView or onServiceConnected.
     */
    private int autoPlayIndex = -1;
    /**
     * Mirrors the text last put on the title line, even when the view is missing; several branches
     * compare it with the no_track string to decide whether to overwrite the title.
     */
    String statusText;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed, so
     * onCreateOptionsMenu can start it once the item is there.
     */
    private boolean startProgressWhenReady;

    /**
     * Works out the two control colours and tints the bar's widgets: primaryColor goes on play,
     * pause, previous, next, the title and both time labels, and secondaryColor goes on the
     * shuffle and repeat indicators.
     */
    private void applyToolbarColors(int swatchColor) {
        // -1 means "no swatch text colour"; the toolbar theme's text colour is used instead, and
        // if the theme attribute is missing (id 0) primaryColor keeps whatever it held before.
        if (swatchColor == -1) {
            int textThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (textThemeId != 0) {
                int textThemeTextColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, textThemeId));
                primaryColor = textThemeTextColor;
            }
        }
        else {
            primaryColor = swatchColor;
        }

        // Set bottom controls accents
        secondaryColor = primaryColor;
        // secondaryColor equals primaryColor unless the toolbar theme is present, in which case
        // ThemeUtils derives it from that theme and primaryColor.
        int textThemeId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (textThemeId != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, textThemeId), primaryColor);
        }
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView) findViewById(R.id.pause);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        TextView trackTitleText = (TextView) findViewById(R.id.track_title);
        if (trackTitleText != null) trackTitleText.setTextColor(primaryColor);
        TextView timeText = (TextView) findViewById(R.id.time_current);
        if (timeText != null) timeText.setTextColor(primaryColor);
        view = (ImageView) findViewById(R.id.prev);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView) findViewById(R.id.next);
        if (view != null)
            view.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null)
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null)
            view.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
        TextView timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null) timeTotalText.setTextColor(primaryColor);
    }

    /**
     * The background is repainted only for a real colour, never for -1, while textColor is always
     * passed on and applyToolbarColors handles its -1 case by reading the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int textColor) {
        if (color != -1) {
            toolbarSwatch = color;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(toolbarSwatch);
            }
        }
        applyToolbarColors(textColor);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Lower-cases the type "Audio" and appends "_event", so the result is "audio_event".
     */
    private static String getEventName() {
        String typeKey = "Audio".toLowerCase();
        return typeKey + "_event";
    }

    /**
     * Builds the control bar, the list and the colours, restores saved state, and then either
     * builds the playlist at once or asks the playlist manager for it; binding the service and
     * registering receivers is left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1591487898_b463f6f555_activity_title);
        // The stub is replaced by the music_controls layout; NO_ID leaves the inflated root with
        // the id its own layout gives it, which onToolbarSwatchReady later looks up as
        // R.id.music_controls.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControlsView = musicControlsStub.inflate();
            // If inflation returns nothing, the stub is hidden so it takes no room in the layout.
            if (musicControlsView == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        // The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
        // them often; the other controls only need their click listener set.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);
        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) nextButton.setOnClickListener(this);
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) shuffleButton.setOnClickListener(this);
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) repeatButton.setOnClickListener(this);

        // The layout must contain R.id.recycler; there is no null check here, and playTrack and
        // the broadcast receivers also read its adapter directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once; a value other than -1 already in the field is kept.
        if (accentColor == -1) accentColor = AppColors.getAccentColor(this);

        boolean gettingTrackInfo = false;

        // Each key read here has a matching put in onSaveInstanceState, and "LastBad7Html" has to
        // be spelled exactly the same in both places.
        if (savedInstanceState != null) {
            showingTrackInfo =      savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml =           savedInstanceState.getString("LastBad7Html");
            pendingItem =           savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a track-info lookup was running when the state was saved; the playlist
            // load below then uses a maximum file age of 0.
            gettingTrackInfo =      pendingItem != null;

            trackInfoTitle =        savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum =        savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist =       savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear =         savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =    savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =  savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY =      savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText =            savedInstanceState.getString("StatusText");

            // Puts the restored title back on the screen; setTrackTitle also writes it back into
            // statusText.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady =  savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh =           savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        final Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent, meaning nothing is played automatically.
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        autoPlayPending = false;
        // While the playlist manager is already loading or expanding, nothing new is requested
        // here; the manager's broadcast will hand over the playlist, and the else branch only
        // restores the flags and the spinner.
        if (!Audioplayer_1591487898_b463f6f555_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check to see if playlist can be expanded
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1591487898_b463f6f555_track_types, R.array.Audioplayer_1591487898_b463f6f555_track_files);
            // Expandable playlists are read from the saved JSON file through the manager, and the
            // refresh menu entry is turned on for them.
            if (playlistExpandable) {
                needRefresh = true;
                // The age is sent as the manager's MAX_AGE_MILLISECS extra; on a normal start it
                // is DateUtils.DAY_IN_MILLIS, that is 86,400,000 ms, and 0 when a track-info
                // dialog is open or being fetched.
                final long fileAge = (showingTrackInfo || gettingTrackInfo)
                        ? 0L // don't refresh playlist if showing track info
                        : DateUtils.DAY_IN_MILLIS;
                loadPlaylistFile(fileAge);
            }
            else {
                // A playlist that cannot be expanded is built synchronously from the four resource
                // arrays, with the stored shuffle and repeat modes applied, and shown right away.
                final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The folder is put before asset file names when opening them and is passed to the
                // ringtone service, so it has to match where the tracks are stored.
                expander.folder = "Audioplayer_1591487898_b463f6f555/playlist_18";
                final Playlist.PlaylistExpander tracks = expander.addTracks(this, R.array.Audioplayer_1591487898_b463f6f555_track_files,
                        R.array.Audioplayer_1591487898_b463f6f555_track_titles, R.array.Audioplayer_1591487898_b463f6f555_track_descriptions,
                        R.array.Audioplayer_1591487898_b463f6f555_track_types);
                tracks.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                tracks.order = getShuffleMode();
                tracks.repeatMode = getRepeatMode();
                // The class name becomes the playlist id; the download-and-play action sends it to
                // the service as PLAYLIST_ID.
                tracks.id = getClass().getName();
                playlist = tracks.build();
                refreshPlaylistView();
            }
        }
        else {
            // On a fresh start expandability is worked out here; after recreation the values
            // restored from the bundle above are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1591487898_b463f6f555_track_types, R.array.Audioplayer_1591487898_b463f6f555_track_files);
                needRefresh = playlistExpandable;
            }
            // Only expansion shows the refresh spinner; PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status stops it again.
            if (Audioplayer_1591487898_b463f6f555_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }
        // Routes the hardware volume keys to the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
        // Tints the controls with theme colours right away; onToolbarSwatchReady may repaint them
        // later.
        applyToolbarColors(-1);
    }

    /**
     * Runs on every return to the foreground; each step is guarded so it matches exactly one undo
     * step in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Get stream type
        streamType = PodcastPreferences.getPlayerType(this);

        // Connect to the audio service.
        if (!serviceBound && !serviceBindPending) {
            // Setting the pending flag before bindService keeps a second onStart from binding
            // again before onServiceConnected has run.
            serviceBindPending = true;
            Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
            // Player type 0 is the same value this activity sends in its play intents.
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Register receivers
        if (audioServiceReceiver == null) {
            // Receivers are registered only when their field is null; onStop unregisters them and
            // nulls the fields, so each start and stop pair registers each receiver exactly once.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerFilter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) broadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
        }
        // This may run before the service connects, in which case the bar shows the idle state;
        // onServiceConnected calls refreshSeekBar again once the service is available.
        refreshSeekBar();
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the resource arrays and save it; the
     * result comes back as PLAYLIST_EXPANDED or as an ERROR broadcast, and the refresh spinner
     * runs until then.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audioplayer_1591487898_b463f6f555_PlaylistManager.class);
        final Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1591487898_b463f6f555/playlist_18";
        expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The manager's current playlist is set to one built with this activity's folder, modes
        // and id before startService, so it is already in place when the EXPAND request is
        // delivered.
        Audioplayer_1591487898_b463f6f555_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1591487898_b463f6f555_track_files);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1591487898_b463f6f555_track_titles);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1591487898_b463f6f555_track_descriptions);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1591487898_b463f6f555_track_types);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591487898_b463f6f555_playlist.json");
        // With SAVE_AFTER_EXPANDING set, the manager is asked to write the expanded list to the
        // same JSON file that loadPlaylistFile reads.
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Only expandable playlists react to a restart: a stored status of EXPANDED triggers a new
     * expansion, SAVED reloads a file no more than a day old, and any other status leaves the
     * playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!playlistExpandable) return;

        // Sits after the early return, so AdManager hears about the restart only when the playlist
        // is expandable.
        AdManager.onActivityRestart();
        final PlaylistStatus status = Audioplayer_1591487898_b463f6f555_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        }
        else if (status == PlaylistStatus.SAVED) {
            loadPlaylistFile(DateUtils.DAY_IN_MILLIS);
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
     * The list position and player state are written here so a later refreshPlaylistView can
     * scroll back to the same row.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Save list position before orientation change
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Tears down in a fixed order: saves the playlist, cancels background work, unbinds the
     * service, unregisters the receivers, drops the cached views and resets the spinner and the
     * time label.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager is already saving or expanding, so two writes of
        // the playlist file do not overlap.
        if (playlistExpandable && playlist != null && !Audioplayer_1591487898_b463f6f555_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }

        // Unbinding also covers a bind that is still pending, so a connection requested in onStart
        // is never left open.
        if (serviceBound || serviceBindPending) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindPending = false;
        }

        if (audioServiceReceiver != null) {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            broadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            broadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // Both views are looked up again later: refreshSeekBar reassigns seekBar and setTrackTitle
        // finds the title view on its next call.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        resetTimeDisplay();
    }

    /**
     * The info lookup is cancelled before super.onDestroy so its result is not applied to a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the track-info dialog contents, the lookup in progress, the title text and the menu
     * flags under the keys that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The item is written only when a lookup is running; without the key onCreate reads null
        // and does not treat a lookup as in progress.
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live scroll view only while the dialog is showing,
        // so onPrepareDialog can scroll back to it.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Creates the adapter the first time and afterwards only swaps in the current playlist,
     * restores the scroll position, and then handles an auto-play request if the service is
     * connected.
     */
    private void refreshPlaylistView() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this,
                    this, playlist,
                    R.layout.audio_list_row_audioplayer_1591487898_b463f6f555));
        }
        else {
            final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) adapter.setPlaylist(playlist);
        }

        // Now restore the list position
        restoreListPosition();

        // Start the requested track if the service is idle
        if (playlist != null && audioService != null) {
            // A requested track is started only when the service is stopped, or paused on a
            // different playlist; either way the request is used up, for example a service paused
            // on this same playlist with autoPlayIndex 2 plays nothing and the index becomes -1.
            if (autoPlayIndex >= 0) {
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! isSamePlaylist)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending) {
                final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && ! isSamePlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions are ignored; any other tap starts that track and records a Play analytics
     * event.
     */
    @Override
    public final void onItemClick(int index) {
        if (index < 0) return;
        playTrack(index);

        Analytics.trackEvent("Audio", "Play", "Audioplayer_1591487898_b463f6f555");
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service and sends its play action with
     * the index; nothing is sent when the adapter has no item at that index or the service is not
     * connected yet.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the adapter, so onCreate must already have attached one to
        // recyclerView.
        final PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        final AudioItem item = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            // Clearing resumePosition and auto-resume makes the chosen track start from the
            // beginning instead of a remembered position.
            audioService.resumePosition = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index);
            startService(intent);

            // With the cached title view dropped, refreshSeekBar treats the title as missing and
            // replaces it with the service's now-playing text.
            trackTitleView = null;
            // When the service is not bound yet, the same play intent is used to bind;
            // onServiceConnected then calls refreshSeekBar.
            if (! serviceBound) {
                serviceBindPending = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    /**
     * Shuffle and repeat modes live in this private preferences file under "PLAYLIST_MODE" and
     * "REPEAT_MODE".
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service and the playlist, updates the icon, stores it, and
     * shows the message when it is not empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        updateRepeatIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the new mode is stored before this method
                // returns.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the order on the activity's playlist and on the service's playlist, shuffling each one
     * when the mode is SHUFFLE, then updates the icon, stores the mode and shows the message.
     */
    private void setShuffleMode(Playlist.PlaylistOrder mode, String message) {
        if (playlist != null) {
            playlist.order = mode;
            if (mode == Playlist.PlaylistOrder.SHUFFLE)
                playlist.shuffle();
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.order = mode;
            // The service's list is shuffled again only when it is a different object from the
            // activity's list; after onServiceConnected adopts the service's instance the two are
            // one object and are shuffled once.
            if (mode == Playlist.PlaylistOrder.SHUFFLE && (playlist == null || !serviceList.isSameInstance(playlist))) {
                serviceList.shuffle();
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored value wins; loadRepeatMode returns null only when the preferences object is null
     * (a missing key gives OFF), so the playlist and service fallbacks apply only in that case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else {
                if (audioService != null)
                    mode = audioService.getRepeatMode();
                else mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same lookup order as getRepeatMode: stored value, then the playlist, then the service, then
     * SEQUENTIAL.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder mode = loadShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.order;
            }
            else {
                if (audioService != null)
                    mode = audioService.getPlaylistOrder();
                else mode = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences mrp = getAudioPrefs();
        if (mrp != null) {
            String defValue = Playlist.RepeatMode.OFF.name();
            // valueOf throws IllegalArgumentException when the stored string is not a RepeatMode
            // name.
            return Playlist.RepeatMode.valueOf(mrp.getString("REPEAT_MODE", defValue));
        }
        return null;
    }

    private Playlist.PlaylistOrder loadShuffleMode() {
        SharedPreferences mrp = getAudioPrefs();
        if (mrp != null) {
            String defValue = Playlist.PlaylistOrder.SEQUENTIAL.name();
            // valueOf throws IllegalArgumentException when the stored string is not a
            // PlaylistOrder name.
            return Playlist.PlaylistOrder.valueOf(mrp.getString("PLAYLIST_MODE", defValue));
        }
        return null;
    }

    /**
     * Reads the activity-private preferences written by savePlaybackState; with no stored value it
     * scrolls to row 0.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int last_index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(last_index);
        }
    }

    /**
     * Stores the first fully visible row, the playlist state name and the current track index in
     * the activity-private preferences.
     */
    private void savePlaybackState() {
        if (layoutManager == null) return;
        int lastVisibleRow = layoutManager.findFirstCompletelyVisibleItemPosition();
        // NO_POSITION, which happens for example with an empty list, is stored as row 0 so
        // restoreListPosition always gets a valid row.
        if (lastVisibleRow == RecyclerView.NO_POSITION) lastVisibleRow = 0;

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putInt("listIndex", lastVisibleRow);
            if (playlist != null) {
                editor.putString("playerState", playlist.state.name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }

    /**
     * Share is forced onto the toolbar as an icon, and the refresh entry is kept only when
     * needRefresh is set; in that case a spinner requested earlier is started now that the menu
     * item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        }
        else {
            // Dropping the reference makes startRefreshAnimation fall back to setting
            // startProgressWhenReady.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Ticks the submenu entries that match the current modes; for example SHUFFLE ticks
     * shuffle_mode_on, and ONE_TRACK ticks repeat_mode_single.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                Playlist.PlaylistOrder order = getShuffleMode();
                int itemId = (order == Playlist.PlaylistOrder.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem shuffleOrderItem = shuffleMenu.findItem(itemId);
                if (shuffleOrderItem != null)
                    shuffleOrderItem.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            final SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                int itemId;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                case OFF: itemId = R.id.repeat_mode_off; break;
                case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
                case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
                // Any repeat value not listed above ticks the off entry.
                default: itemId = R.id.repeat_mode_off; break;
                }

                MenuItem repeatModeItem = repeatMenu.findItem(itemId);
                if (repeatModeItem != null)
                    repeatModeItem.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Actions that do not set handled to true are also passed to the superclass handler through
     * the return statement.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.refresh:
            // Save position before orientation change
            savePlaybackState();
            // Reexpand the playlist
            expandPlaylist();
            // analytics
            Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1591487898_b463f6f555");
            handled = true;
            break;
        case R.id.goto_current_track: {
            // This entry only shows the no_current_track message.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        case R.id.shuffle_mode_on: {
            // handled stays false, so after the mode changes the superclass handler is called as
            // well.
            setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, null);
            handled = false;
            break;
        }
        case R.id.shuffle_mode_off: {
            setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, null);
            handled = false;
            break;
        }
        case R.id.repeat_mode_off: {
            // Repeat changes are applied only when a playlist exists; otherwise the entry falls
            // through to the superclass handler.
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
        case R.id.repeat_mode_all: {
            if (playlist != null) {
                setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        }
        case R.id.share: {
            // Builds "listening to" text from the service when it has a prepared track, otherwise
            // from the playlist's current item, and falls back to the app label when both give
            // nothing.
            String msgToSend = "";
            if (audioService != null && audioService.isPrepared()) {
                final String title = audioService.getNowPlayingText();
                // The title is skipped when it is empty or equals the no_track placeholder, so
                // only a real track name is shared.
                if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    msgToSend = getString(R.string.listening_to, title);
                }
                AudioItem currentItem = audioService.getCurrentItem();
                if (currentItem != null && currentItem.hasShareableUri()) {
                    if (msgToSend.length() > 0)
                        msgToSend += " ";
                    msgToSend += currentItem.uri;
                }
            }
            else if (playlist != null && playlist.getCurrentIndex() != -1) {
                msgToSend = buildListeningText(playlist.getCurrentItem());
            }
            // Fall back to the app name
            if (msgToSend.length() == 0)
                msgToSend = getString(R.string.listening_to, AppColors.getLabel(this, accentColor));

            // Share text
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msgToSend);
            startActivity(sendIntent);
            handled = true;
            break;
        }
        case R.id.stop: {
            if (audioService != null) {
                // Sends the service's stop action; nothing happens before the service connects.
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;
        }
        }

        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is connected and holds the same playlist as this activity; the
     * service receiver, the seek bar and the play/pause buttons all use it to ignore playback of a
     * different playlist.
     */
    private boolean isCurrentPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The group id of each entry selects the action and its item id carries the track position,
     * which onContextItemSelected decodes; this menu adds groups 6 (info), 1 (ringtone), 2
     * (notification), 3 (alarm) and 4 (share).
     */
    @Override
    public final void populateContextMenu(ContextMenu menu, int position) {
        // An invalid position leaves the menu empty.
        if (playlist == null || !playlist.isValidIndex(position)) return;

        final AudioItem item = playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, position, 0, R.string.audio_context_menu_track_info);
        }
        else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry also requires a phone radio, as reported by hasTelephony.
        if (ringtoneAllowed && hasTelephony()) {
            menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * item.getItemId() is the track position set by populateContextMenu; -1 goes to the
     * superclass, and any unknown group returns through the default branch.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
        // Only records the item and opens the progress dialog (id 3); onPrepareDialog starts the
        // lookup.
        case 6: { // Track info
            if (playlist != null) {
                final AudioItem infoItem = playlist.getItem(itemId);
                if (infoItem != null) {
                    pendingItem = infoItem;
                    showDialog(3);
                }
            }
            break;
        }
        // Setting a sound needs system-settings write access first and then storage permission;
        // the type number 1 travels through both steps as the request code.
        case 1: { // Ringtone
            if (ringtoneAllowed) {
                if (canWriteSettings()) {
                    checkStoragePermissionThen(1, itemId);
                }
                else {
                    requestWriteSettings(1, itemId);
                }
            }
            break;
        }
        case 2: { // Notification sound
            if (notificationAllowed) {
                if (canWriteSettings()) {
                    checkStoragePermissionThen(2, itemId);
                }
                else {
                    requestWriteSettings(2, itemId);
                }
            }
            break;
        }
        case 3: { // Alarm sound
            if (alarmAllowed) {
                if (canWriteSettings()) {
                    checkStoragePermissionThen(3, itemId);
                }
                else {
                    requestWriteSettings(3, itemId);
                }
            }
            break;
        }
        // Shares the tapped track's text, or shows an error toast when the item or the playlist is
        // missing.
        case 4: { // Share
            if (shareAllowed) {
                Intent sendIntent = null;
                if (playlist != null) {
                    final AudioItem shareItem = playlist.getItem(itemId);
                    if (shareItem != null) {
                        String msgToSend = buildListeningText(shareItem);
                        if (msgToSend.length() == 0)
                            msgToSend = getString(R.string.listening_to, AppColors.getLabel(this, accentColor));

                        sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msgToSend);
                    }
                    else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                if (sendIntent != null)
                    startActivity(sendIntent);
            }
            break;
        }
        // For a remote track that is not a live stream, queues a download and passes the cache
        // service a PendingIntent that starts playback of that index once the download finishes,
        // together with a nested PendingIntent that reloads the saved playlist file.
        case 11: { // Download and play
            if (playlist != null) {
                final AudioItem downloadItem = playlist.getItem(itemId);
                if (downloadItem != null && downloadItem.isRemote() && !downloadItem.type.isLiveStream()) {
                    // Each PendingIntent gets its own request code because, with flags 0, an equal
                    // intent with the same code would return the existing PendingIntent with its
                    // old extras.
                    final int reqCode = RequestCodes.next();
                    final Playlist pl = playlist;
                    final String tmpTitle = downloadItem.title;

                    final Intent playIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY",
                            null, this, AudioService.class);
                    playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", itemId);
                    playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                    if (pl != null) {
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", pl.id);
                    }
                    playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1591487898_b463f6f555_PlaylistManager.getActionPrefix());
                    if (tmpTitle != null && !tmpTitle.isEmpty())
                        playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", tmpTitle);
                    Intent plIntent = Audioplayer_1591487898_b463f6f555_PlaylistManager.createLoadIntent(this, "Audioplayer_1591487898_b463f6f555_playlist.json");
                    playIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, RequestCodes.next(), plIntent, 0));

                    PendingIntent pendingIntent = PendingIntent.getService(this, reqCode, playIntent, 0);
                    if (pendingIntent != null) {
                        // A bound cache service takes the request directly; otherwise a DOWNLOAD
                        // intent with AUTOPLAY true carries the same PendingIntent.
                        if (audioCache != null) {
                            audioCache.enqueueDownload(downloadItem.uri, false, true, pendingIntent);
                        }
                        else {
                            final Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", downloadItem.uri);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                            downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", pendingIntent);
                            startService(downloadIntent);
                        }
                        Analytics.trackEvent("Audio", "Play", "Audioplayer_1591487898_b463f6f555");
                    }
                    else {
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                    }
                }
            }
            break;
        }
        // Same download path as above but with AUTOPLAY false and no callback, for remote,
        // non-live tracks only.
        case 12: { // Start download
            if (playlist != null) {
                final AudioItem startDownloadItem = playlist.getItem(itemId);
                if (startDownloadItem != null && startDownloadItem.isRemote() && ! startDownloadItem.type.isLiveStream()) {
                    if (audioCache != null) {
                        audioCache.download(startDownloadItem.uri);
                    }
                    else {
                        Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", startDownloadItem.uri);
                        downloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                        startService(downloadIntent);
                    }
                }
            }
            break;
        }
        case 13: { // Cancel download
            // Cancelling needs the bound cache service; without it the entry does nothing.
            if (playlist != null && audioCache != null) {
                final AudioItem cancelItem = playlist.getItem(itemId);
                if (cancelItem != null)
                    audioCache.cancelDownload(cancelItem.uri);
            }
            break;
        }
        case 14: { // Play
            playTrack(itemId);
            Analytics.trackEvent("Audio", "Play", "Audioplayer_1591487898_b463f6f555");
            break;
        }
        case 15: { // Play
            playTrack(itemId);
            Analytics.trackEvent("Audio", "Play", "Audioplayer_1591487898_b463f6f555");
            break;
        }
        case 16: { // Pause
            if (audioService != null && playlist != null) {
                // Pause and stop act only when the service holds this playlist and the tapped row
                // is its current track.
                boolean validOperation = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                if (validOperation) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            break;
        }
        case 17: { // Stop
            if (audioService != null && playlist != null) {
                boolean validOperation = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId);
                if (validOperation) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            break;
        }
        // On the current track this seeks the service to 0 and clears the cached size; on any
        // other track it only clears the cached size, and only when the cache service is bound.
        case 18: {
            if (audioService != null && playlist != null) {
                boolean updateList = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);

                    if (audioCache != null)
                        audioCache.setSize(playlist.getItemUri(itemId), 0);
                    updateList = true;
                }
                else if (audioCache != null) {
                    audioCache.setSize(playlist.getItemUri(itemId), 0);
                    updateList = true;
                }
                if (updateList) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
            break;
        }
        // Deletes the track's cached copy through the bound cache service, or through a DELETE
        // intent when it is not bound.
        case 19: { // Delete cached file
            if (playlist != null) {
                final AudioItem cacheItem = playlist.getItem(itemId);
                if (cacheItem != null) {
                    if (audioCache != null) {
                        audioCache.deleteCached(cacheItem.uri);
                    }
                    else {
                        Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null,
                                getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", cacheItem.uri);
                        startService(intent);
                    }
                }
            }
            break;
        }
        default: return super.onContextItemSelected(item);
        }
        // Every listed group returns true, even when its guard skipped the action.
        return true;
    }

    /**
     * Records the pending action, then either runs it straight away when storage permission is
     * granted, asks for the permission after explaining why, or asks directly; the request code
     * equals the type so onRequestPermissionsResult can map the answer back.
     */
    private void checkStoragePermissionThen(int type, int index) {
        pendingPermissionType = type;
        pendingPermissionTrack = index;
        int permissionCheck = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Explain first, then request the permission if the user agrees
                String message = getString(R.string.file_save_permission_request);
                showPermissionDialog(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    // pendingPermissionType still holds the type here, so the
                                    // request code matches what the direct request below uses.
                                    ActivityCompat.requestPermissions(Audioplayer_1591487898_b463f6f555.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            pendingPermissionType);
                                    break;
                                }
                                default: {
                                    // Declining clears the pending action so a later result cannot
                                    // apply to it.
                                    pendingPermissionType = -1;
                                    pendingPermissionTrack = -1;
                                    break;
                                }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionType = -1;
                                pendingPermissionTrack = -1;
                            }
                        });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
        else {
            // 1, 2 and 3 map to the ringtone, notification and alarm types; any other value does
            // nothing.
            switch (type) {
            case 1: setAsRingtone(index, RingtoneManager.TYPE_RINGTONE); break;
            case 2: setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION); break;
            case 3: setAsRingtone(index, RingtoneManager.TYPE_ALARM); break;
            }

            pendingPermissionType = -1;
            pendingPermissionTrack = -1;
        }
    }

    /**
     * The same click listener serves both buttons and tells them apart by the button constant,
     * treating anything but the positive button as a refusal.
     */
    private void showPermissionDialog(String message,
            DialogInterface.OnClickListener onClickListener,
            DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setNegativeButton(android.R.string.cancel, onClickListener)
                .setOnCancelListener(onCancelListener);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
        int[] grantResults) {
        // The pending track index is read here because the permission callback carries only the
        // request code.
        switch (requestCode) {
        case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }
        case 2: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }
        case 3: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setAsRingtone(pendingPermissionTrack, RingtoneManager.TYPE_ALARM);
            }
            break;
        }
        default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        // The pending action is cleared after every result, whether granted, refused or unknown.
        pendingPermissionType = -1;
        pendingPermissionTrack = -1;
    }

    /**
     * Opens the system screen for granting settings-write access to this app; onActivityResult
     * with code 50 checks again and continues with the storage step.
     */
    private void requestWriteSettings(int type, int index) {
        pendingPermissionType = type;
        pendingPermissionTrack = index;
        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_POSITIVE: {
                            final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
                            startActivityForResult(intent, 50);
                            break;
                        }
                        default: {
                            pendingPermissionType = -1;
                            pendingPermissionTrack = -1;
                            break;
                        }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionType = -1;
                        pendingPermissionTrack = -1;
                    }
                });
    }

    /**
     * Below Android 6.0 (API 23) there is no runtime check, so access counts as granted.
     */
    private boolean canWriteSettings() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? Settings.System.canWrite(this)
                : true; // always allowed before Android 6.0
    }

    /**
     * Clears the pending lookup at once and posts the dialog work to the handler, so the progress
     * dialog is swapped for the track-info dialog on the main thread.
     */
    private void onTrackInfoLoaded(final AudioItem item, final StreamInfo info) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    applyStreamInfo(item, info);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(2);

                    // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                    if (info == null && item.type.isLiveStream() && isNewHtml(item.uri)) {
                        // The field keeps one uri at a time; a new failure on a different stream
                        // replaces the previous one.
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the dialog fields from stream metadata: the song title goes under the item title after
     * two line breaks, and a status block lists online state, listeners and bitrate; null or the
     * empty instance leaves just the item title and an empty block, which onPrepareDialog hides.
     */
    private void applyStreamInfo(AudioItem item, StreamInfo info) {
        // The empty instance is recognised by reference, which is how a skipped lookup shows a
        // dialog without the status block.
        if (info != null && info != StreamInfo.empty()) {
            final String newLine = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + newLine + newLine + info.getSongTitle();
            }
            else {
                trackInfoTitle = item.title;
            }

            // Any nonzero serverStatus counts as online; for example 1 gives the online line
            // followed by the listener counts and bitrate on separate lines.
            String rtn = getString(info.serverStatus != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline);
            rtn += newLine;
            rtn += getString(R.string.metadata_current_listeners,
                    info.currentListeners, info.uniqueListeners);
            rtn += newLine;
            rtn += getString(R.string.metadata_peak_listeners,
                    info.peakListeners);
            rtn += newLine;
            rtn += getString(R.string.metadata_max_listeners,
                    info.maxListeners);
            rtn += newLine;
            rtn += getString(R.string.metadata_bitrate,
                    info.bitrate);

            trackInfoShoutcast = rtn;
        }
        else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Stream metadata has no artist, album or year, so these are cleared and their dialog
        // sections are hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    /**
     * False when the cache service is not bound, the name is empty, or no file exists at the path
     * the cache service gives for it.
     */
    private boolean isCachedFileValid(String fileName) {
        return audioCache != null && fileName != null && fileName.length() > 0
                && new File(audioCache.getFilePath(fileName)).exists();
    }

    /**
     * Looks the seek bar up again when onStop has cleared it, then zeroes the bar and the elapsed
     * time.
     */
    private void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    private void startBlinking() {
        if (blinker != null)
            blinker.start();
    }

    /**
     * Reconciles a newly received playlist with the one the service holds: when they differ but
     * are the same list, the service's current track is found in the new list, the playback state
     * is copied over, and the new list is handed to the service.
     */
    private void syncPlaylistWithService(Playlist newPlaylist) {
        if (audioService == null || newPlaylist == null) return;
        final Playlist servicePlaylist = audioService.getPlaylist();
        // If playing the same list, set played state from service
        if (servicePlaylist != null) {
            Playlist.prepareComparison();
            if (! servicePlaylist.matches(playlist)) {
                // A different list leaves the service untouched, so loading one screen's playlist
                // does not disturb playback of another.
                if (! servicePlaylist.isSamePlaylist(newPlaylist)) return;
                int index = servicePlaylist.getCurrentIndex();
                // When the service's stored index no longer points at the item it is playing, the
                // item is searched for in the new list, first as an item and then by uri; for
                // example a track moved from index 3 to 5 is found at 5.
                if (index == -1 || ! AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                    AudioItem srcItem = audioService.getCurrentItem();
                    if (srcItem != null) {
                        index = newPlaylist.indexOf(srcItem);
                        if (index == -1) {
                            index = newPlaylist.indexOf(srcItem.uri);
                        }
                    }
                    else {
                        index = -1;
                    }
                }
                // An index that is -1 or out of range leaves the new list's cursor where it was.
                if (newPlaylist.isValidIndex(index))
                    newPlaylist.setCurrentIndex(index);
            }
            newPlaylist.state = audioService.getState();
        }
        audioService.setPlaylist(newPlaylist);
        audioService.resumePosition = 0;
    }

    private void updateModeIcons() {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    /**
     * Reacts to the playlist manager's load, expand and error broadcasts; a load or expand
     * replaces the activity's playlist, reapplies the stored modes and syncs it with the service.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced: true when the service has no
                // playlist or holds the same list as the old one, meaning it should be switched to
                // the new instance.
                final boolean currentlyPlayingPlaylistChanged =
                        (audioService != null)
                            && (audioService.getPlaylist() == null
                            || audioService.getPlaylist().isSamePlaylist(playlist));
                // The modes are read before the playlist is replaced, so the stored choice, rather
                // than whatever the file held, ends up on the loaded list.
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist tempPlaylist = Audioplayer_1591487898_b463f6f555_PlaylistManager.getCurrentPlaylist();
                if (tempPlaylist != null) {
                    playlist = tempPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    syncPlaylistWithService(playlist);

                    refreshPlaylistView();
                    updateModeIcons();

                    // Writes the loaded list back through the manager right away, which also sets
                    // it as the manager's current playlist.
                    savePlaylist();

                    // Hand the new playlist to the service if it was using the old one
                    if (currentlyPlayingPlaylistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    refreshSeekBar();
                    // A paused track from this playlist starts the time label blinking, as it does
                    // after the service connects.
                    if (audioService != null
                        && isCurrentPlaylist()
                        && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, the list is rebuilt from the resource
                // arrays instead.
                expandPlaylist();
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                final boolean currentlyPlayingPlaylistChanged =
                        (audioService != null)
                                && (audioService.getPlaylist() == null
                                 || audioService.getPlaylist().isSamePlaylist(playlist));
                final Playlist.RepeatMode repeatMode = getRepeatMode();
                final Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist newlyExpanded = Audioplayer_1591487898_b463f6f555_PlaylistManager.getCurrentPlaylist();
                if (newlyExpanded != null) {
                    playlist = newlyExpanded;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    syncPlaylistWithService(playlist);

                    refreshPlaylistView();
                    updateModeIcons();

                    if (currentlyPlayingPlaylistChanged) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                }
                // The spinner stops whether or not an expanded playlist came back.
                stopRefreshAnimation();
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is parsed with valueOf, and only ERROR_EXPANDING has a visible
                // effect: it stops the refresh spinner.
                final String statusString = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                    case ERROR_SAVING:
                        break;
                    case ERROR_LOADING:
                        break;
                    case ERROR_EXPANDING:
                        stopRefreshAnimation();
                        break;
                    }
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Drops every broadcast unless the service is playing this activity's playlist, then updates
     * the seek bar, buttons, time label and title from the broadcast's state, position, text or
     * error message.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            boolean validOperation = isCurrentPlaylist();
            if (! validOperation) return;

            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                // The STATE extra must hold a PlaybackState name; valueOf throws for null or any
                // other string.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(
                        intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE"));
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                switch (state) {
                // On stop the title is cleared unless it already shows the no_track placeholder.
                case Stopped: {
                    resetSeekBar();
                    updatePlayPauseButtons(false);
                    resetTimeDisplay();
                    if (statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    refreshSeekBar();
                    updatePlayPauseButtons(true);
                    resetTimeDisplay();
                    break;
                }
                case Paused: {
                    updatePlayPauseButtons(false);
                    // Blinking the elapsed time marks the paused state; Playing and Stopped call
                    // resetTimeDisplay, which stops it.
                    startBlinking();
                    break;
                }
                // While a track prepares, the pause button is shown and the position starts over
                // at zero.
                case Preparing: {
                    if (audioService != null)
                        setTrackTitle(audioService.getNowPlayingText());
                    updatePlayPauseButtons(true);
                    resetTimeDisplay();
                    if (seekBar != null)
                        seekBar.setProgress(0);
                    setCurrentTime("0:00");
                    break;
                }
                default: {
                    break;
                }
                }
                // After any state change the list is redrawn so its rows reflect the new state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                            "com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTime(TimeFormat.format(seekPosition));
                }
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes the no_track placeholder; real text is replaced by "" while
                // the service is stopped, unless the title already shows no_track, for example a
                // late title arriving after stop does not bring back a stale name.
                String text = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0) {
                    text = getString(R.string.no_track);
                }
                else {
                    if (audioService != null
                            && audioService.getState() == AudioService.PlaybackState.Stopped) {
                        if (statusText == null
                                || statusText.equals(getString(R.string.no_track))) {
                            // keep the "No Track"
                        }
                        else {
                            // stopped, so clear the title
                            text = "";
                        }
                    }
                }
                setTrackTitle(text);
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    // Errors are shown on the title line; a null message leaves the title as it
                    // is.
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Receives the service from the binder's serviceReference, redraws the bar, and reconciles
     * playlists: an empty service gets this list, and a service already playing the same list has
     * its instance adopted so the activity, service and adapter all share one object; then any
     * auto-play request is handled.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder sb = (ServiceBinder)service;
            AudioService asb = (AudioService)sb.serviceReference.get();
            audioService = asb;
            serviceBound = true;

            // Prepare progress bar and track title as late as possible
            refreshSeekBar();

            if (audioService != null
                    && isCurrentPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    audioService.setAutoResume(false);
                }
                else {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // From here on, shuffle and cursor changes made through the activity apply
                        // directly to the service's list.
                        playlist = servicePlaylist;
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(servicePlaylist);
                    }
                }
                if (autoPlayIndex >= 0) {
                    final boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // The same rule as in refreshPlaylistView: the requested track starts only
                    // when the service is stopped or paused on another list.
                    if (audioService.isStopped() || (audioService.isPaused() && ! isSamePlaylist)) {
                        playTrack(autoPlayIndex);
                    }
                    autoPlayIndex = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending) {
                    // Unlike refreshPlaylistView, a pending auto-play starts track 0 here without
                    // checking what the service is doing.
                    playTrack(0);
                    autoPlayPending = false;
                }
            }
            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy.
            serviceBound = false;
        }
    };

    /**
     * When the cache service connects, it is switched to the shared cache file first and then this
     * player's own cache file is merged into it; the order matters because the merge targets the
     * cache that is active.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder sb = (ServiceBinder) service;
            AudioCacheService acs = (AudioCacheService) sb.serviceReference.get();
            audioCache = acs;
            audioCacheBound = true;

            audioCache.switchCache("audio_cache.dat");
            audioCache.loadAndMerge("Audioplayer_1591487898_b463f6f555_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            audioCacheBound = false;
            // Dropping infoTask here means no task reference survives the loss of the cache
            // service.
            infoTask = null;
        }
    };

    /**
     * Play restarts the service on this playlist at its current index, or 0 when there is none;
     * previous and next go through the service only when it plays this list and otherwise just
     * move the local cursor and redraw; shuffle toggles and repeat cycles through its modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before play, even if it held another one.
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                    startService(intent);

                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1591487898_b463f6f555");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.stop) {
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            else if (id == R.id.prev) {
                // isCurrentPlaylist guarantees audioService is not null inside this branch.
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setShuffleMode(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat) {
                // Cycle between off, repeat one and repeat all
                Playlist.RepeatMode repeatMode = getRepeatMode();
                // The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
                // toast for each step.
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
                }
            }
        }
    }

    /**
     * Formats a track for sharing: the title, then artist, album and year in brackets when
     * present, then the uri when it is shareable, all wrapped in the listening_to string; for
     * example title "Intro", artist "Band", album "Live" gives "Intro (Band, Live)" inside that
     * string.
     */
    private String buildListeningText(AudioItem item) {
        String msgToSend = "";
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
                    }
                    else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }
                msgToSend = title;
                if (item.hasShareableUri()) {
                    if (msgToSend.length() > 0)
                        msgToSend += " ";
                    msgToSend += item.uri;
                }
            }
            else {
                // With no title the uri alone is used; if that is empty too, the text passed to
                // listening_to is "".
                String url = item.uri;
                if (url != null && url.length() > 0) {
                    msgToSend = item.uri;
                }
            }
        }
        // The wrapping happens in every case, including a null item.
        msgToSend = getString(R.string.listening_to, msgToSend);
        return msgToSend;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported phone type of NONE
     * counts as none.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Checks that external storage is mounted and the item is valid, not a live stream, and, for
     * the ringtone type, that the device has a phone; then hands the item, the playlist folder and
     * the type to SetRingtoneService.
     */
    private void setAsRingtone(int index, int type) {
        if (isExternalStorageWritable()) {
            // Get current item
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(index))
                    audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (! hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                return;
            }

            // The playlist folder is sent along because asset items are stored under it.
            Intent launchIntent = new Intent(this, SetRingtoneService.class);
            launchIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", audioItem);
            // Save folder (needed for assets)
            launchIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
            launchIntent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", type);
            startService(launchIntent);
        }
        else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three RingtoneManager types have labels; any other value throws
     * IllegalArgumentException even though the default label is written first.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
        default:
            throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
        }
    }

    private static boolean isExternalStorageWritable() {
        // If we can write to the external storage media
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * With the menu item present the spinner starts now; otherwise the request is kept in
     * startProgressWhenReady for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        // Clearing the flag also drops a request that was waiting for the menu.
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again; when the service is missing or plays another list it shows the
     * idle state (disabled bar, zero times, no_track title), otherwise it syncs range, position,
     * times and title with the service, starts the once-a-second updater while playing, and
     * attaches the seek listener.
     */
    private void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService == null || ! isCurrentPlaylist()) {
            seekBar.setEnabled(false);
            seekBar.setProgress(0);

            updatePlayPauseButtons(false);

            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            resetTimeDisplay();

            // recyclerView must already be set here, which onCreate ensures before onStart calls
            // this method.
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return;
        }
        seekBar.setEnabled(true);

        if (audioService.isPrepared()) {
            int duration = audioService.getDuration();
            seekBar.setMax(duration);
            // The title is taken from the service only when it is missing or still the
            // placeholder, so text set by a broadcast is not overwritten.
            if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            int currentPosition = audioService.getCurrentPosition();
            if (currentPosition != -1) {
                seekBar.setProgress(currentPosition);
                setCurrentTime(TimeFormat.format(currentPosition));
            }
            else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            // A duration of -1 shows "0:00" in the total-time label.
            duration = audioService.getDuration();
            if (duration != -1) {
                setTotalTime(TimeFormat.format(duration));
            }
            else {
                setTotalTime("0:00");
            }
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
        else {
            seekBar.setProgress(0);
        }

        // A new listener is attached on every call; only the user's drags seek, and only on this
        // activity's playlist, while the label follows the drag whenever the service is connected.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser && audioService != null) {
                    final boolean validOperation = isCurrentPlaylist();
                    if (validOperation)
                        audioService.seekTo(progress);
                    setCurrentTime(TimeFormat.format(progress));
                }
            }

        });

        // audioService is known to be non-null here because the idle branch above returned when it
        // was null.
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * Asks the manager to load the saved JSON file no older than maxFileAge; the answer arrives as
     * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
     */
    private void loadPlaylistFile(long maxFileAge) {
        final Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1591487898_b463f6f555_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591487898_b463f6f555_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAge);
        startService(intent);
    }

    private void savePlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1591487898_b463f6f555_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1591487898_b463f6f555_playlist.json");
        // The manager's current playlist is set before startService so the SAVE request writes
        // this activity's list.
        Audioplayer_1591487898_b463f6f555_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Exactly one of play and pause is visible; pause shows only while playing and while the
     * service plays this playlist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean playing = isPlaying && isCurrentPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing)
                playButton.setVisibility(View.GONE);
            else playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing)
                pauseButton.setVisibility(View.VISIBLE);
            else pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with primaryColor; any other order sets the
     * shuffle drawable with the dimmer secondaryColor.
     */
    private void updateShuffleIcon(Playlist.PlaylistOrder mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
            case SHUFFLE:
                shuffleButton.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case SEQUENTIAL:
            default:
                shuffleButton.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                shuffleButton.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * ONE_TRACK uses the repeat-one drawable, while ALL_TRACKS and OFF share the repeat drawable
     * and differ only in tint, primaryColor against secondaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        final ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
        if (button != null) {
            switch (mode) {
            case ONE_TRACK:
                button.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case ALL_TRACKS:
                button.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                button.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                button.setColorFilter(primaryColor, PorterDuff.Mode.SRC_IN);
                break;
            case OFF:
            default:
                button.setImageDrawable(
                        getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                button.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * Empty or null messages are ignored; otherwise the single cached Toast gets the new text and
     * is shown again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String time) {
        // The view is looked up on first use and cached; a missing view makes the call do nothing.
        if (timeTotalView == null)
            timeTotalView = (TextView) findViewById(R.id.time_total);
        if (timeTotalView != null)
            timeTotalView.setText(time);
    }

    private void setCurrentTime(String time) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        if (timeCurrentView != null)
            timeCurrentView.setText(time);
    }

    /**
     * statusText is updated before the view lookup so instance state keeps the title even when the
     * view is not found.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Does nothing until the elapsed-time view has been cached, since there is nothing to blink
     * before that.
     */
    private void resetTimeDisplay() {
        if (blinker != null && timeCurrentView != null) {
            blinker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dialog 2 fills the track-info view from the stored fields, hiding each section whose value
     * is empty; dialog 3 starts the lookup that will replace it with dialog 2.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2: {
            if (showingTrackInfo && trackInfoView != null) {
                // Title
                TextView textView = (android.widget.TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the track_has_no_title text instead of a blank line.
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                    else {
                        textView.setText(trackInfoTitle);
                    }
                }
                // Artist
                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                // Artist, album, year, status block and description each have a heading, a divider
                // and a text view that are shown or hidden together.
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (android.widget.TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    // Hide views
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                // Album
                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (android.widget.TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    // Hide views
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                // Year
                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (android.widget.TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    // Hide views
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Shoutcast
                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (android.widget.TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    // Hide views
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }

                // Description
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (android.widget.TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    // Hide views
                    if (headerView != null) headerView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                else {
                    if (headerView != null) headerView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // The scroll is posted so it runs after the description has been laid out;
                        // the saved offset is restored only when a description is shown.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
            break;
        }
        // Live streams get remote metadata unless their uri failed last time, assets are read with
        // AssetInfoTask and other files with StreamProbeTask; with no pending item the progress
        // dialog is simply dismissed.
        case 3: {
            // Get track info
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) { // shoutcast
                    // True for any non-null uri other than lastBadHtml, so only a stream that
                    // already failed skips the network request.
                    final boolean lastHtmlWasBad = isNewHtml(item.uri);
                    if (lastHtmlWasBad) {
                        pendingItem = item;
                        InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                            public void onResult(final StreamInfo metadata) {
                                onTrackInfoLoaded(item, metadata);
                            }
                        };
                        RemoteMetadataTask task = new RemoteMetadataTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                    else {
                        // A skipped lookup passes the empty instance, which applyStreamInfo treats
                        // like no data but which onTrackInfoLoaded does not record as a failure.
                        onTrackInfoLoaded(item, StreamInfo.empty());
                    }
                }
                else {
                    pendingItem = item;
                    InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                        public void onResult(final StreamInfo info) {
                            String title = null;
                            String album = null;
                            String artist = null;
                            String year = null;
                            if (info != null) {
                                title = info.title;
                                album = info.album;
                                artist = info.artist;
                                year = info.year;
                            }
                            // Missing fields fall back to the item's own title, or to "" for
                            // album, artist and year, so the dialog never shows null.
                            if (title == null) {
                                title = item.title;
                                if (title == null) title = "";
                            }
                            trackInfoTitle = title;
                            if (album == null)
                                album = "";
                            trackInfoAlbum = album;
                            if (artist == null)
                                artist = "";
                            trackInfoArtist = artist;
                            if (year == null)
                                year = "";
                            trackInfoYear = year;
                            trackInfoShoutcast = "";
                            trackInfoDescription = item.description;
                            trackInfoScrollY = 0;
                            pendingItem = null;
                            pendingTask = null;

                            removeDialog(3);
                            showingTrackInfo = true;
                            showDialog(2);
                        }
                    };
                    // Now actually do the loading
                    if (item.isAsset()) { // asset
                        AssetInfoTask task = new AssetInfoTask(listener);
                        pendingTask = task;
                        try {
                            String fileName = item.uri;
                            final String folder = playlist.folder;
                            // Asset paths carry the playlist folder; for example the uri
                            // "track.mp3" becomes "<folder>/track.mp3".
                            if (folder != null && !"".equals(folder))
                                fileName = folder + "/" + fileName;
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            e.printStackTrace();

                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);

                                        final String title = item.title;
                                        trackInfoTitle = (title == null) ? "" : title;
                                        trackInfoAlbum = "";
                                        trackInfoArtist = "";
                                        trackInfoYear = "";
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    }
                    else { // file
                        StreamProbeTask task = new StreamProbeTask(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                    }
                }
            }
            else {
                // Posted so the progress dialog is removed after onPrepareDialog has returned.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
            break;
        }
        default: {
            break;
        }
        }
    }

    /**
     * Dialog 2 inflates the info layout once and keeps it in trackInfoView for onPrepareDialog;
     * its OK button and cancel clear showingTrackInfo so the dialog is not shown again after
     * recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 2: { // Show track info
            // Inflate the layout for this dialog
            final LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            showingTrackInfo = false;
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                    });

            dialog = builder.create();
            break;
        }
        // The progress dialog can be cancelled; cancelling aborts the running lookup.
        case 3: { // Blocks UI while metadata request runs
            final ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Only a running task is cancelled and the dialog removed; with no task the
                    // cancel has no extra effect.
                    if (pendingTask != null) {
                        // Cancel in progress loading of track info
                        pendingTask.cancel(true);
                        pendingTask = null;
                        pendingItem = null;
                        // Dismiss progress dialog
                        removeDialog(3);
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
     * Code 50 is the write-settings screen: if access is now granted and a request is pending, the
     * flow continues with the storage step, otherwise the pending request is dropped; every result
     * is also passed to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 50:
            if (canWriteSettings()) {
                if (pendingPermissionType != -1 && pendingPermissionTrack != -1) {
                    checkStoragePermissionThen(pendingPermissionType, pendingPermissionTrack);
                }
            }
            else {
                pendingPermissionType = -1;
                pendingPermissionTrack = -1;
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Null gives false; any other string counts as new unless it equals the stored failed uri.
     */
    private boolean isNewHtml(String html) {
        return html != null && ! html.equals(lastBadHtml);
    }

    /**
     * Reconciles cache entries for every playlist track with the cache settings and the service's
     * playback, returning whether any entry changed; the activity field must be set before execute
     * because doInBackground reads it without a check.
     */
    final class CacheUpdateTask extends AsyncTask<Object, Object, Boolean> {
        Audioplayer_1591487898_b463f6f555 activity;

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Boolean doInBackground(Object[] objects) {
            boolean modified = false;
            if (activity.playlist != null && activity.audioCache != null) {
                final boolean autoClearOldItems = CacheSettings.isCachingEnabled();
                final boolean autoQueueNewItems = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    final boolean usingSamePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another list, each item is compared with
                    // AudioItem.empty() instead of the service's current item.
                    final AudioItem audioServiceItem =
                            usingSamePlaylist
                                    ? activity.audioService.getCurrentItem()
                                    : AudioItem.empty();
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String url = item.uri;
                            boolean isCurrentlyPlaying = item.isSameItem(audioServiceItem);
                            if (activity.audioCache.hasItem(url)) {
                                final CacheItem cacheItem = activity.audioCache.getCacheItem(url);
                                // A permanent entry loses that mark when caching is turned off or
                                // its file is gone.
                                if (cacheItem.permanent) {
                                    if (! autoClearOldItems || !activity.isCachedFileValid(cacheItem.fileName)) {
                                        activity.audioCache.setPermanent(url, false);
                                        modified = true;
                                    }
                                }
                                else {
                                    // A downloaded entry becomes permanent when caching is on and
                                    // its file exists; otherwise its state is reset to NONE.
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (autoClearOldItems && activity.isCachedFileValid(cacheItem.fileName)) {
                                            activity.audioCache.setPermanent(url, true);
                                        }
                                        else {
                                            activity.audioCache.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                        modified = true;
                                    }
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // Queued items are downloaded only when auto-download is on and
                                // the item is remote and not a live stream.
                                if (autoQueueNewItems && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isRemote() && !item.type.isLiveStream()) {
                                        activity.audioCache.download(item.uri);
                                    }
                                }
                                else if ((cacheState == CacheItem.CacheState.PLAYING
                                        || cacheState == CacheItem.CacheState.STREAMING)
                                        && ! (usingSamePlaylist && isCurrentlyPlaying)) {
                                    // A PLAYING or STREAMING mark left on a track the service is
                                    // not playing from this list is reset to STOPPED.
                                    activity.audioCache.setStatus(url, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // The track the service is playing from this list is marked STREAMING,
                            // PLAYING or PAUSED to match the service.
                            if (usingSamePlaylist && isCurrentlyPlaying) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming())
                                        activity.audioCache.setStatus(url, CacheItem.CacheState.STREAMING);
                                    else
                                        activity.audioCache.setStatus(url, CacheItem.CacheState.PLAYING);
                                    modified = true;
                                }
                                else if (activity.audioService.isPaused()) {
                                    activity.audioCache.setStatus(url, CacheItem.CacheState.PAUSED);
                                    modified = true;
                                }
                            }
                        }
                    }
                }
                else {
                    // Without a service only the permanent and downloaded states are reconciled;
                    // playback marks are left as they are.
                    final int itemCount = activity.playlist.size();
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) break;
                        final AudioItem item = activity.playlist.getItem(i);
                        if (item != null) {
                            final String url = item.uri;
                            if (activity.audioCache.hasItem(url)) {
                                final CacheItem cacheItem = activity.audioCache.getCacheItem(url);
                                if (cacheItem.permanent) {
                                    if (! autoClearOldItems || !activity.isCachedFileValid(cacheItem.fileName)) {
                                        activity.audioCache.setPermanent(url, false);
                                        modified = true;
                                    }
                                }
                                else {
                                    if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                        if (autoClearOldItems && activity.isCachedFileValid(cacheItem.fileName)) {
                                            activity.audioCache.setPermanent(url, true);
                                        }
                                        else {
                                            activity.audioCache.setStatus(url, CacheItem.CacheState.NONE);
                                        }
                                        modified = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCache;
            }
            return modified;
        }

        @Override
        protected void onPostExecute(Boolean modified) {
            // The list is redrawn only when the task finished without being cancelled and
            // something changed.
            if (! isCancelled() && modified) {
                if (activity.recyclerView != null) {
                    final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
