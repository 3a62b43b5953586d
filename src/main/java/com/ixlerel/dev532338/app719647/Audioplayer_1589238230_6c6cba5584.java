/*
 * Shows an audio playlist and drives a bound playback service from a control bar with play/pause,
 * previous/next, a seek bar and shuffle/repeat indicators. The playlist is either built straight
 * from resource arrays in onCreate or, when expandable, loaded and expanded by a separate playlist
 * manager service that answers through local broadcasts handled by PlaylistManagerReceiver.
 * Playback commands go to the service as intents through startService, while state comes back
 * through AudioServiceReceiver broadcasts and direct calls on the bound service reference. onStart
 * binds and registers the receivers, and onStop saves, unbinds and unregisters them; the shared
 * playlist field is handed between the adapter, the service and the manager, and
 * isServicePlayingPlaylist gates most UI updates. Long-press menus set system sounds behind a
 * write-settings step and a storage-permission step, and open a track-info dialog filled by
 * background tasks.
 */
package com.ixlerel.dev532338.app719647;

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
 * Activity for one player screen; it is its own click listener for the control buttons and its own
 * item-click and context-menu listener for the playlist adapter, so all row and button events end
 * up in the methods below.
 */
public class Audioplayer_1589238230_6c6cba5584 extends com.ixlerel.dev532338.app719647.AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Each receiver is created and registered in onStart only while its field is null, and is
     * unregistered and set back to null in onStop, so a non-null field means the receiver is
     * currently registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    private boolean playlistExpandable;
    /**
     * When true, refreshPlaylistAdapter and onServiceConnected start track 0 once both the
     * playlist and the service are present, then clear the flag; onCreate resets it to false.
     */
    private boolean pendingAutoPlay;
    /**
     * Set true when the activity hands back a non-configuration instance and cleared again in
     * onPause.
     */
    private boolean retainingInstance;
    /**
     * -1 means the accent color has not been read yet; onCreate fills it from AppColors, and the
     * share paths pass it to AppColors.getLabel for the fallback text.
     */
    int accentColor = -1;
    /**
     * One checker instance is shared by every instance of this activity through the static
     * initializer below.
     */
    private static com.ixlerel.dev532338.app719647.AndromoActivity.ParentChecker parentChecker;

    static {
        parentChecker = new com.ixlerel.dev532338.app719647.AndromoActivity.ParentChecker();
    }

    @Override
    protected boolean isParentReachable() {
        // Asks the shared checker whether a parent screen can be reached, passing this activity
        // and the key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent screens come from a string-array resource, not from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        // This screen is a list screen, not a detail screen, as far as the base activity is
        // concerned.
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1589238230_6c6cba5584_activity_title);
    }

    @Override
    protected void setContentView() {
        // The audio_main layout must hold the music_controls stub, the recycler and the content ad
        // layout that onCreate looks up.
        setContentView(R.layout.audio_main);
    }

    /**
     * Wires up views, restores saved UI state and then either starts an asynchronous playlist load
     * or builds the playlist directly; the service itself is bound later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set here, before onStart, because onStart registers every receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        super.setToolbarTitle(R.string.Audioplayer_1589238230_6c6cba5584_activity_title);
        // The control bar is inflated from a stub; if inflation yields no view, the stub is hidden
        // so no blank space is left.
        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated root keeps its own layout id. onToolbarSwatchReady
            // looks it up by R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // The buttons are cached in fields so updatePlayPauseButtons can toggle them later without
        // searching the view tree again; it also looks them up lazily if they are still null.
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
        // The layout must contain R.id.recycler, because setHasFixedSize is called on the result
        // without a null check, and playTrack and the receivers also use recyclerView unguarded.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(this.layoutManager);
        // Reads the accent color only on the first create, while the field still holds its -1
        // marker.
        if (accentColor == -1) {
            accentColor = AppColors.getAccentColor(this);
        }
        // The local flag is true when the dialog was open or when a track-info lookup was still
        // pending, while the field keeps only the saved open flag; both are checked when choosing
        // the maximum playlist age below.
        boolean showingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = showingTrackInfo;
            // Restoring the last failing stream URL keeps a live stream whose lookup already
            // failed from being queried again after a configuration change.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A restored pending item means the progress dialog was up; onPrepareDialog for that
            // dialog restarts the lookup from this item.
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                showingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The title text is shown again right away so the control bar does not flash the
            // placeholder while the service reconnects.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no track was requested; a value of 0 or more is played once by
            // refreshPlaylistAdapter or onServiceConnected, whichever first has both a playlist
            // and a service, and is then reset to -1.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        pendingAutoPlay = false;
        // Only starts a new load when the playlist manager is not already loading for this screen;
        // otherwise the running load will report back through PlaylistManagerReceiver.
        if (!com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.isBusyLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589238230_6c6cba5584_track_types, R.array.Audioplayer_1589238230_6c6cba5584_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The maximum age passed to the manager is 0 while track info is showing or
                // pending, and otherwise DateUtils.DAY_IN_MILLIS, which is 86,400,000
                // milliseconds.
                loadPlaylist((this.showingTrackInfo || showingTrackInfo) ? 0L : DateUtils.DAY_IN_MILLIS);
            } else {
                // For a fixed playlist the tracks come from the resource arrays at once, so no
                // broadcast round trip is needed and the adapter is filled straight away.
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                expander.folder = "Audioplayer_1589238230_6c6cba5584/playlist_7";
                expander = expander.addTracks(this, R.array.Audioplayer_1589238230_6c6cba5584_track_files, R.array.Audioplayer_1589238230_6c6cba5584_track_titles, R.array.Audioplayer_1589238230_6c6cba5584_track_descriptions, R.array.Audioplayer_1589238230_6c6cba5584_track_types);
                expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
                // Order and repeat mode come from the player preferences first, so the user's last
                // choice survives restarts.
                expander.order = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.ownerClassName = this.getClass().getName();
                playlist = expander.build();
                refreshPlaylistAdapter();
            }
        } else {
            // A load is already running, so only a fresh start recomputes whether the playlist is
            // expandable; a recreated activity keeps the value restored from its saved state.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1589238230_6c6cba5584_track_types, R.array.Audioplayer_1589238230_6c6cba5584_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet this only records startProgressWhenReady, and
                // onCreateOptionsMenu starts the animation later.
                startRefreshAnimation();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        WindowManager winman = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display disp = winman.getDefaultDisplay();
        if (disp != null) {
            int rotation = disp.getRotation();
            displayRotation = rotation;
        }
        // -1 makes applyThemeColors derive the colors from the toolbar theme instead of a supplied
        // color.
        applyThemeColors(-1);
    }

    /**
     * Sets primaryColor and secondaryColor and tints the control bar with them. With providedColor
     * -1 the primary color is the toolbar theme's text color, or stays as before when the theme
     * attribute is 0; any other value is used as given. The secondary color starts equal to the
     * primary and is replaced by the theme's secondary color when the theme exists. Play, pause,
     * previous, next and both time texts use the primary color; the shuffle and repeat indicators
     * start with the secondary one, and updateShuffleIcon and updateRepeatIcon later switch them
     * to primary when their mode is active.
     */
    private void applyThemeColors(int providedColor) {
        int toolbarTheme;
        if (providedColor == -1) {
            toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                primaryColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, toolbarTheme));
            }
        } else {
            primaryColor = providedColor;
        }
        secondaryColor = primaryColor;
        toolbarTheme = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
        if (toolbarTheme != 0) {
            secondaryColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, toolbarTheme), primaryColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(primaryColor);
        }
    }

    /**
     * A swatch color of -1 means none was found, so the bar keeps its background; otherwise the
     * color is stored and painted on the music_controls layout. The toolbar color is then passed
     * on, and -1 there again falls back to the theme colors.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor) {
        if (swatchColor != -1) {
            toolbarSwatchColor = swatchColor;
            LinearLayout musicControlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControlsLayout != null) {
                musicControlsLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyThemeColors(toolbarColor);
    }

    /**
     * Lower-cases the type name and appends a suffix, giving "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the playback service at most once per start: bindingRequested stays true from the bind
     * call until onStop, so a second onStart or a play request before the connection arrives does
     * not bind twice. It then registers the three receivers and refreshes the control bar.
     */
    public void onStart() {
        super.onStart();
        playerType = com.ixlerel.dev532338.app719647.PodcastPreferences.getPlayerType(this);
        if (!this.serviceBound) {
            if (!bindingRequested) {
                bindingRequested = true;
                // The START action with player type 0 is the intent used for binding; the same
                // service is later driven by action intents from playTrack and onClick.
                Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                bindService(intent, playbackServiceConnection, 1);
            }
        }
        if (audioServiceReceiver == null) {
            // Playback state, now-playing text, seek position, track change and error broadcasts
            // all go to one receiver, which dispatches on the action string.
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            // Manager broadcasts carry this screen's own action prefix, so the receiver only hears
            // about this player's playlist file.
            IntentFilter plmFilter = new IntentFilter("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_LOADED");
            plmFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            plmFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_SAVED");
            plmFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            plmFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.ERROR");
            plmFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, plmFilter);
            }
        }
        // Runs with whatever service reference is held; on a first start it is still null, so the
        // idle state with the no-track title is shown until onServiceConnected refreshes it.
        this.updatePlaybackUi();
    }

    /**
     * Only expandable playlists are refreshed here: if the manager reports the playlist as
     * EXPANDED it is expanded again, and if it reports SAVED it is reloaded from the saved file
     * with a one-day maximum age; other states leave it alone.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdManager.onActivityRestart();
            PlaylistStatus status = com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    public void onResume() {
        super.onResume();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Saves the list scroll position and the playlist cursor to the activity's own preferences on
     * every pause, so restoreListIndex can scroll back later.
     */
    public void onPause() {
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Releases everything onStart set up, in a fixed order: the playlist is saved while the
     * receivers can still hear the answer, the cache task is cancelled, the service is unbound and
     * the receivers are removed.
     */
    public void onStop() {
        super.onStop();
        // The playlist is saved only when it came from the manager, exists, and the manager is not
        // already saving it, so a save is not queued twice.
        if (playlistExpandable && playlist != null && !com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.isBusySaving(this)) {
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding is also needed when the bind was requested but never connected, since
        // bindService was still called; both flags are reset so the next onStart binds again.
        if (serviceBound || bindingRequested) {
            unbindService(playbackServiceConnection);
            serviceBound = false;
            bindingRequested = false;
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
        // The title and seek bar views are dropped so setTrackTitle and updatePlaybackUi look them
        // up again; a null seekBar also ends the progressUpdater loop on its next tick.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();

        // The paused-state blink is started again in onServiceConnected after the next bind.
        resetBlink();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    protected void onUserLeaveHint() {
    }

    /**
     * Cancels a track-info lookup still in flight so it cannot post a dialog to a dying activity,
     * then drops the pending item and the service reference.
     */
    public void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that a non-configuration instance is being retained; onPause clears the flag again.
     */
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back; the key strings must match exactly, including
     * "LastBad7Html" and "GettingTrackInfo".
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the track-info dialog is showing;
        // otherwise the last stored offset is written.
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

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Rebuilds the playlist from resources in the background. A fresh expander-built playlist with
     * folder, load mode, order and repeat mode but no tracks is handed to the manager through
     * setCurrentPlaylist, and the EXPAND intent carries the resource ids of the track arrays, the
     * save file name and a flag asking to save after expanding. The result arrives as a
     * PLAYLIST_EXPANDED broadcast, which also stops the refresh animation started here, as does an
     * ERROR_EXPANDING status.
     */
    private void expandPlaylist() {
        final Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.folder = "Audioplayer_1589238230_6c6cba5584/playlist_7";
        expander.loadMode = Playlist.PlaylistLoadMode.AUTOMATIC;
        expander.order = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_files);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_titles);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_descriptions);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1589238230_6c6cba5584_track_types);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", "Audioplayer_1589238230_6c6cba5584_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Attaches the playlist to the list and then handles any pending auto-play. The first call
     * creates the adapter with this activity as click and context-menu listener; later calls only
     * swap its playlist. The auto-play part runs only when both the playlist and the service are
     * present; otherwise the flags stay set for onServiceConnected.
     */
    private void refreshPlaylistAdapter() {
        if (recyclerView == null) {
            return;
        }
        final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1589238230_6c6cba5584));
        } else {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListIndex();
        if (playlist != null && audioService != null) {
            // A requested track plays when the service is stopped, or paused on a different
            // playlist; the condition reads as isStopped() || (isPaused() && !same). Example: the
            // service is paused on this same playlist, so nothing is started and the user's paused
            // position is kept. The request is consumed either way.
            if (autoPlayTrack >= 0) {
                boolean serviceIsPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !serviceIsPlayingPlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // Without a requested track, only a pending auto-play starts track 0, under the
                // same stopped-or-paused-elsewhere rule.
                if (!pendingAutoPlay) {
                    return;
                }
                boolean serviceIsPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !serviceIsPlayingPlaylist) {
                    playTrack(0);
                }
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int pos) {
        if (pos < 0) {
            return;
        }
        playTrack(pos);
        Analytics.trackEvent("Audio", "Play", "Audioplayer_1589238230_6c6cba5584");
    }

    /**
     * Moves the playlist cursor to pos and, when the adapter has an item there and the service is
     * present, makes the service play that index. Resume position and auto-resume are cleared so
     * the track starts from the beginning. Clearing trackTitleView makes the next setTrackTitle
     * look the view up again. If the service is not bound yet, it is bound with the same intent
     * and the UI is refreshed by onServiceConnected; otherwise it is refreshed here.
     */
    private void playTrack(int pos) {
        AudioItem ai = null;
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            ai = (AudioItem) adapter.getItem(pos);
        }
        if (ai != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.resumePosition = 0;
                audioService.setAutoResume(false);
                Intent intent = new Intent(this.audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", pos);
                startService(intent);
                trackTitleView = null;
                if (!serviceBound) {
                    bindingRequested = true;
                    bindService(intent, playbackServiceConnection, 1);
                } else {
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Applies a repeat mode everywhere it is kept: the service, the activity's playlist, the
     * indicator icon and the player preferences under REPEAT_MODE, written with commit so it is on
     * disk before returning. A null or empty message, as passed from the options menu, shows no
     * toast.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences playerPrefs = getPlayerPreferences();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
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
     * Applies an order to the activity's playlist and the service's queue, shuffling each when the
     * order is SHUFFLE. If the service queue is the same object as the activity's playlist it was
     * already shuffled above, so isSameInstance keeps it from being shuffled twice. The order is
     * then shown on the indicator and stored under PLAYLIST_MODE.
     */
    private void setPlaylistOrder(Playlist.PlaylistOrder order, String message) {
        if (playlist != null) {
            playlist.order = order;
            if (order == Playlist.PlaylistOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceQueue = null;
        if (audioService != null) {
            serviceQueue = audioService.getPlaylist();
        }
        if (serviceQueue != null) {
            serviceQueue.order = order;
            if (order == Playlist.PlaylistOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!serviceQueue.isSameInstance(playlist)) {
                        serviceQueue.shuffle();
                    }
                } else {
                    serviceQueue.shuffle();
                }
            }
        }
        updateShuffleIcon(order);
        SharedPreferences playerPrefs = getPlayerPreferences();
        if (playerPrefs != null) {
            SharedPreferences.Editor editor = playerPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat and shuffle settings share this named preferences file, which is separate from the
     * activity preferences from getPreferences(0) that hold the scroll index.
     */
    private SharedPreferences getPlayerPreferences() {
        return getSharedPreferences("com.ixlerel.dev532338.app719647.AudioActivity", 0);
    }

    /**
     * The fallback chain runs only when loadRepeatMode returns null, which happens only if the
     * preferences object is null; otherwise the stored value, or OFF when nothing is stored, is
     * returned.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same rule as getRepeatMode: a stored PLAYLIST_MODE wins, SEQUENTIAL is the stored default,
     * and playlist, service and SEQUENTIAL are tried in that order only when no preferences object
     * is available.
     */
    private Playlist.PlaylistOrder getShuffleMode() {
        Playlist.PlaylistOrder order = loadShuffleMode();
        if (order == null) {
            if (playlist != null) {
                order = playlist.order;
            } else if (audioService != null) {
                order = audioService.getPlaylistOrder();
            } else {
                order = Playlist.PlaylistOrder.SEQUENTIAL;
            }
        }
        return order;
    }

    /**
     * Values are written with mode.name(), so valueOf reads them back; a stored string that names
     * no RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences playerPrefs = getPlayerPreferences();
        if (playerPrefs != null) {
            mode = Playlist.RepeatMode.valueOf(playerPrefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return mode;
    }

    /**
     * Reads PLAYLIST_MODE written by setPlaylistOrder; as with repeat mode, a string that names no
     * constant makes valueOf throw.
     */
    private Playlist.PlaylistOrder loadShuffleMode() {
        Playlist.PlaylistOrder order = null;
        SharedPreferences playerPrefs = getPlayerPreferences();
        if (playerPrefs != null) {
            order = Playlist.PlaylistOrder.valueOf(playerPrefs.getString("PLAYLIST_MODE", Playlist.PlaylistOrder.SEQUENTIAL.name()));
        }
        return order;
    }

    /**
     * Scrolls to the row saved by savePlaybackState, or to row 0 when nothing was saved.
     */
    private void restoreListIndex() {
        SharedPreferences savedPlaybackPrefs = getPreferences(0);
        if (savedPlaybackPrefs != null) {
            int i = savedPlaybackPrefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(i);
            }
        }
    }

    /**
     * Stores the first fully visible row as listIndex, and the playlist state name and current
     * index when a playlist exists. findFirstCompletelyVisibleItemPosition returns -1 when no row
     * is fully visible, for example in an empty list, and that is stored as 0 so restoreListIndex
     * always gets a valid position.
     */
    private void savePlaybackState() {
        if (layoutManager != null) {
            int first = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (first == -1) {
                first = 0;
            }
            SharedPreferences savedPlaybackPrefs = getPreferences(0);
            if (savedPlaybackPrefs != null) {
                SharedPreferences.Editor editor = savedPlaybackPrefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", first);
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
     * Share is always shown as an action when showShareAction is set and removed otherwise. The
     * refresh item is kept only when the playlist is refreshable; if an expansion began before the
     * menu existed, startProgressWhenReady is set and the spinner starts now that the item can be
     * found.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(2);
            }
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(2);
                shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, true);
    }

    /**
     * Checks the submenu entries that match the current settings each time the menu opens:
     * SEQUENTIAL checks the shuffle-off entry and any other order checks shuffle-on; OFF,
     * ONE_TRACK and ALL_TRACKS map to their repeat entries, with OFF as default.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                MenuItem modeMenuItem = shuffleModeSubMenu.findItem(getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                int id;
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                MenuItem modeMenuItem = repeatModeSubMenu.findItem(id);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Repeat entries act only when a playlist exists; otherwise handled stays false and the item
     * goes to the base class. The shuffle entries leave handled false, so the base class also sees
     * those ids after the order is changed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before refreshing so the list can scroll back once
                // the expanded playlist is attached.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1589238230_6c6cba5584");
                handled = true;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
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
            // Builds share text from the service when it has a prepared track: "listening to" plus
            // the now-playing title, unless that title is empty or equals the no-track
            // placeholder, then a space and the item's URI when it is shareable. Example: title
            // "Song" with a shareable URI gives the listening text for "Song", a space, then the
            // URI. Without a prepared track the playlist's current item is formatted by
            // buildListeningText, and an empty result falls back to the app label.
            case R.id.share: {
                String text = "";
                if (audioService != null && audioService.isPrepared()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    if (currentItem != null && currentItem.hasShareableUri()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }
                        text = text + currentItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    text = buildListeningText(playlist.getCurrentItem());
                }
                if (text.length() == 0) {
                    text = getString(R.string.listening_to, AppColors.getLabel(this, accentColor));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off:
                setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
        }
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service and the playlist both exist and the service is playing this very
     * playlist; most control and broadcast paths use this test to ignore another player's
     * playback.
     */
    private boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * The group id encodes the action and the item id carries the row position, which
     * onContextItemSelected reads back with getItemId. Example: long-pressing row 3 adds a
     * track-info entry in group 6 and a ringtone entry in group 1, both with id 3. The ringtone
     * entry appears only on devices that can take calls, and an invalid index adds no entries at
     * all.
     */
    @Override
    public final void populateContextMenu(final ContextMenu contextMenu, final int pos) {
        if (playlist != null) {
            if (playlist.isValidIndex(pos)) {

                AudioItem selectedItem = playlist.getItem(pos);
                if (selectedItem != null) {
                    contextMenu.setHeaderTitle(selectedItem.title);
                    contextMenu.add(6, pos, 0, R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (showRingtoneOption) {
                    if (hasPhoneTelephony()) {
                        contextMenu.add(1, pos, 0, R.string.audio_context_menu_ringtone);
                    }
                }
                if (showNotificationOption) {
                    contextMenu.add(2, pos, 0, R.string.audio_context_menu_notification_sound);
                }
                if (showAlarmOption) {
                    contextMenu.add(3, pos, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (showShareOption) {
                    contextMenu.add(4, pos, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * The row position comes back as the item id and the action as the group id. Any handled group
     * returns true even when its guards skip the work; only unknown groups, or an item id of -1,
     * go to the base class.
     */
    public boolean onContextItemSelected(final MenuItem menuItem) {
        boolean handled = false;
        final int pos = menuItem.getItemId();
        if (pos != -1) {
            switch (menuItem.getGroupId()) {
                case 1: // ringtone
                    // Setting a system sound needs two steps: first the write-settings grant, then
                    // the storage permission. When the write grant is missing, the request code
                    // and row are kept and the flow resumes from onActivityResult.
                    if (showRingtoneOption) {
                        if (canWriteSystemSettings()) {
                            handleStoragePermission(1, pos);
                        } else {
                            requestWriteSettingsPermission(1, pos);
                        }
                    }
                    break;
                case 2: // notification sound
                    if (showNotificationOption) {
                        if (canWriteSystemSettings()) {
                            handleStoragePermission(2, pos);
                        } else {
                            requestWriteSettingsPermission(2, pos);
                        }
                    }
                    break;
                case 3: // alarm sound
                    if (showAlarmOption) {
                        if (canWriteSystemSettings()) {
                            handleStoragePermission(3, pos);
                        } else {
                            requestWriteSettingsPermission(3, pos);
                        }
                    }
                    break;
                case 4: // share
                    if (showShareOption) {
                        // The shared text is built from the long-pressed row, not from the playing
                        // track.
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(pos);
                            if (selectedItem != null) {
                                String title = buildListeningText(selectedItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, AppColors.getLabel(this, accentColor));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            // The item is kept in pendingTrackItem and the progress dialog is
                            // shown; onPrepareDialog for that dialog reads the item and starts the
                            // matching lookup task.
                            pendingTrackItem = selectedItem;
                            showDialog(3);
                            handled = true;
                        }
                    }
                    break;
                case 11: // download and play
                    // Only remote, non-live items can be downloaded and then played; local files
                    // and live streams fall through without any action.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            if (selectedItem.isRemote()) {
                                if (!selectedItem.type.isLiveStream()) {
                                    // Both pending intents get fresh request codes from
                                    // RequestCodes.next, because PendingIntent matching ignores
                                    // extras, and two intents differing only in extras would
                                    // otherwise share one pending intent.
                                    int requestCode = RequestCodes.next();
                                    // Intent the cache service uses to start playback
                                    final Intent autoplayIntent = new Intent("com.ixlerel.dev532338.app719647.audio.action.PLAY", null, this, AudioService.class);
                                    final Playlist currentPlaylist = playlist;
                                    final String trackTitle = selectedItem.title;
                                    autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", pos);
                                    autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                                    if (currentPlaylist != null) {
                                        autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", currentPlaylist.id);
                                    }
                                    autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX", com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.getActionPrefix());
                                    if (trackTitle != null && !trackTitle.isEmpty()) {
                                        autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE", trackTitle);
                                    }
                                    // The load intent is wrapped in a pending intent and passed
                                    // along with the play request, so playback started later by
                                    // the cache service can reload this screen's saved playlist
                                    // file.
                                    Intent loadIntent = com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.createLoadIntent(this, "Audioplayer_1589238230_6c6cba5584_playlist.json");
                                    autoplayIntent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, RequestCodes.next(), loadIntent, 0));
                                    final PendingIntent pendingIntent = PendingIntent.getService(this, requestCode, autoplayIntent, 0);
                                    if (pendingIntent != null) {
                                        // With the cache service bound the download is queued
                                        // directly; otherwise the cache service is started with a
                                        // DOWNLOAD intent that carries the autoplay flag and the
                                        // pending play intent.
                                        if (audioCacheService != null) {
                                            audioCacheService.enqueueDownload(selectedItem.uri, false, true, pendingIntent);
                                        } else {
                                            Intent cachePlaybackIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            cachePlaybackIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                            cachePlaybackIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
                                            cachePlaybackIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT", pendingIntent);
                                            startService(cachePlaybackIntent);
                                        }
                                        Analytics.trackEvent("Audio", "Play", "Audioplayer_1589238230_6c6cba5584");
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12: // download
                    // Same guards as download-and-play, with the download started without any
                    // autoplay intent.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            if (selectedItem.isRemote()) {
                                if (!selectedItem.type.isLiveStream()) {
                                    if (audioCacheService != null) {
                                        audioCacheService.download(selectedItem.uri);
                                    } else {
                                        Intent cacheDownloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        cacheDownloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                        cacheDownloadIntent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY", false);
                                        startService(cacheDownloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13: // remove download
                    // Cancelling needs the bound cache service; when it is not bound nothing is
                    // done.
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem item = playlist.getItem(pos);
                            if (item != null) {
                                audioCacheService.cancelDownload(item.uri);
                            }
                        }
                    }
                    break;
                case 14: // play
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589238230_6c6cba5584");
                    break;
                case 15: // play
                    playTrack(pos);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589238230_6c6cba5584");
                    break;
                case 16: // pause
                    // Pause and stop act only when the service is playing this playlist and the
                    // long-pressed row is its current track, so pausing another row does not
                    // affect the playing one.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(false);
                        startService(new Intent(this.audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                // For the playing row the service seeks to 0 and the cached size is reset; for any
                // other row only the cached size is reset, which needs the cache service. The list
                // is redrawn only when one of these ran.
                case 18: // restart from the beginning
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(pos)) {
                            audioService.resumePosition = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setSize(playlist.getItemUri(pos), 0);
                            }
                            handled = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setSize(playlist.getItemUri(pos), 0);
                            handled = true;
                        }
                        if (handled) {
                            final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19: // remove from cache
                    // The bound cache service deletes the cached file directly; otherwise a DELETE
                    // intent is sent to start it.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCached(selectedItem.uri);
                            } else {
                                Intent cacheDeleteIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheDeleteIntent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI", selectedItem.uri);
                                startService(cacheDeleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Second step of setting a system sound. The request code and row are stored first so the
     * permission callbacks can resume. Without the storage permission a rationale dialog is shown
     * when Android asks for one, and the permission is requested only after OK; cancelling or
     * dismissing clears the pending pair. With the permission granted the request code is mapped
     * to a ringtone type (1 to 1, 2 to 2, 3 to 4): for example an alarm request 3 for row 5 calls
     * setSystemSound(5, 4).
     */
    private void handleStoragePermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(
                                        Audioplayer_1589238230_6c6cba5584.this,
                                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            case DialogInterface.BUTTON_NEUTRAL:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                });
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            }
        } else {
            switch (requestCode) {
                case 1: // ringtone
                    setSystemSound(position, 1);
                    break;
                case 2: // notification sound
                    setSystemSound(position, 2);
                    break;
                case 3: // alarm sound
                    setSystemSound(position, 4);
                    break;
            }
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    /**
     * One listener serves both buttons; the which argument tells OK from Cancel, so the listener
     * must check it.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener listener,
                                      DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * The result carries no row, so the row saved in pendingTrackIndex is used and mapped to
     * ringtone types as in handleStoragePermission. An empty grantResults array, as happens when
     * the request is interrupted, counts as denied. The pending pair is cleared for every request
     * code, including ones passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 1: // ringtone
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingTrackIndex, 1);
                }
                break;
            case 2: // notification sound
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingTrackIndex, 2);
                }
                break;
            case 3: // alarm sound
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    private int pendingRequestCode = -1;
    private int pendingTrackIndex = -1;

    /**
     * Distinct from the permission request codes 1 to 3, so onActivityResult can recognise the
     * return from the write-settings screen.
     */
    private static final int REQUEST_CODE_SET_WRITE_SETTINGS = 50;

    /**
     * Stores the request and row, then explains why the grant is needed; OK opens the system
     * write-settings screen for this package, and onActivityResult resumes the flow when the user
     * comes back.
     */
    private void requestWriteSettingsPermission(int requestCode, int position) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(
                                android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
                        startActivityForResult(intent, REQUEST_CODE_SET_WRITE_SETTINGS);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    case DialogInterface.BUTTON_NEUTRAL:
                    default:
                        Audioplayer_1589238230_6c6cba5584.this.pendingRequestCode = -1;
                        Audioplayer_1589238230_6c6cba5584.this.pendingTrackIndex = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1589238230_6c6cba5584.this.pendingRequestCode = -1;
                Audioplayer_1589238230_6c6cba5584.this.pendingTrackIndex = -1;
            }
        });
    }

    /**
     * Before API 23 (Build.VERSION_CODES.M) there is no runtime write-settings grant, so the
     * answer is true there.
     */
    private boolean canWriteSystemSettings() {
        boolean canModify = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canModify = Settings.System.canWrite(this);
        }
        return canModify;
    }

    /**
     * Toggled by the blink runnable on each tick to alternate the current-time text between shown
     * and hidden.
     */
    private boolean blinkVisible;

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Formats an item as title plus a bracketed list of whichever of artist, album and year are
     * non-empty, then the shareable URI. Example: title "Song", artist "A", no album, year "2000"
     * gives "Song (A, 2000)"; album only gives "Song (Album)". An item with no title uses just its
     * URI. The text is always wrapped in the listening_to string, even when it is empty or the
     * item is null.
     */
    private String buildListeningText(AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";
                    if (hasArtist) {
                        title = title + artist;
                        if (hasAlbum) {
                            title = title + ", " + album;
                        }
                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    } else {
                        if (hasAlbum) {
                            title = title + album;
                            if (hasYear) {
                                title = title + ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title = title + year;
                            }
                        }
                    }
                    title = title + ")";
                }
                if (item.hasShareableUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }
                    title = title + item.uri;
                }
                text = title;
            } else {
                String streamTitle = item.uri;
                if (streamTitle != null && streamTitle.length() > 0) {
                    text = item.uri;
                }
            }
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Play hands the playlist to the service and starts the current track, or index 0 when there
     * is no playlist; unlike playTrack it does not change auto-resume. Previous and next go to the
     * service when it plays this playlist, and otherwise only move the playlist cursor and redraw
     * the list. The shuffle indicator toggles SEQUENTIAL and SHUFFLE, and the repeat indicator
     * cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each time.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.resumePosition = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audioplayer_1589238230_6c6cba5584");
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
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(Playlist.AdvanceMode.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.PlaylistOrder.SEQUENTIAL) {
                    setPlaylistOrder(Playlist.PlaylistOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistOrder(Playlist.PlaylistOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    }

    /**
     * Runs its checks in order, each ending with a toast: external storage must be mounted, a
     * playlist must exist, the index must be valid, the item must not be a live stream, and a
     * ringtone (type 1) needs a telephony device. Only then is SetRingtoneService started with the
     * item, the playlist folder and the type; its outcome is broadcast back to
     * SetRingtoneReceiver.
     */
    private void setSystemSound(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasPhoneTelephony() && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A missing telephony manager counts as a phone, so only a device that reports PHONE_TYPE_NONE
     * is treated as unable to ring.
     */
    private boolean hasPhoneTelephony() {
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr == null || telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Only the types used in this file, 1, 2 and 4, have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
        }
    }

    /**
     * Text for the track-info dialog, filled by showTrackInfo, shown by onPrepareDialog and kept
     * across configuration changes by onSaveInstanceState.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Called with the lookup result for item. The dialog work is posted to the handler so removing
     * the progress dialog and showing the info dialog always run on the main thread. With a
     * non-empty result the title gets the song title after a blank line, and a stream status block
     * lists online state, current and unique listeners, peak, maximum and bitrate. Artist, album
     * and year are always blanked, so onPrepareDialog hides those sections. The task and pending
     * item are cleared first so a later cancel does not act on a finished lookup.
     */
    private void showTrackInfo(final AudioItem item, final StreamInfo streamInfo) {
        trackInfoTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                public final void run() {
                    removeDialog(3);
                    if (streamInfo != null && streamInfo != StreamInfo.empty()) {
                        StreamInfo info = streamInfo;
                        final String lineSeparator = System.getProperty("line.separator");
                        if (info.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator + lineSeparator + info.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        String status = getString(info.serverStatus != 0
                                ? R.string.metadata_status_online
                                : R.string.metadata_status_offline);
                        status += lineSeparator + getString(
                                R.string.metadata_current_listeners,
                                Integer.valueOf(info.currentListeners),
                                Integer.valueOf(info.uniqueListeners));
                        status += lineSeparator + getString(R.string.metadata_peak_listeners,
                                Integer.valueOf(info.peakListeners));
                        status += lineSeparator + getString(R.string.metadata_max_listeners,
                                Integer.valueOf(info.maxListeners));
                        status += lineSeparator + getString(R.string.metadata_bitrate,
                                Integer.valueOf(info.bitrate));
                        trackInfoShoutcast = status;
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
                    showDialog(2);
                    // A live stream whose lookup failed is not queried again (see onPrepareDialog).
                    if (streamInfo == null && item.type.isLiveStream() && isNewUrl(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * @param url the stream or site url
     * @return true if the url is not null and differs from the last bad value
     */
    private boolean isNewUrl(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Dialog 2 is the track-info view and dialog 3 the progress spinner shown during a lookup. The
     * inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can reach
     * its children; closing it by OK or cancel clears showingTrackInfo. Cancelling the spinner
     * stops the running task and removes the dialog so it is built fresh next time; the spinner is
     * never reused.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 2: {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public final void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = alertDialogBuilder.create();
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public final void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                dialog = progressDialog;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * For dialog 2 each optional section shows its heading, divider and text only when its string
     * is non-empty, and an empty title gets a placeholder. The method returns early when the
     * description is empty or its view is missing, so the saved scroll offset is restored only
     * when a description is shown; the scroll is posted to run after layout. For dialog 3, showing
     * the spinner is what starts the lookup for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText;
                TextView artistText;
                TextView albumText;
                TextView yearText;
                TextView shoutcastText;
                View descriptionHeading;
                View descriptionLine;
                TextView descriptionText;
                titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                    } else {
                        return;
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
                    return;
                }
                final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.scrollTo(0, trackInfoScrollY);
                        }
                    });
                }
                return;
            }
        } else if (id == 3) {
            // Picks one lookup per item: a remote metadata query for a live stream whose URL has
            // not failed before; an immediate empty result for a live stream that has; an asset
            // read for bundled files; and a stream probe for anything else.
            final AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    // A live stream is queried remotely only when its URL differs from
                    // lastBadHtml. Otherwise an empty result shows just the title and
                    // description.
                    if (isNewUrl(item.uri)) {
                        pendingTrackItem = item;
                        InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                            public final void onResult(final StreamInfo streamInfo) {
                                showTrackInfo(item, streamInfo);
                            }
                        };
                        RemoteMetadataTask remoteTask = new RemoteMetadataTask(listener);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.uri});
                    } else {
                        StreamInfo info = StreamInfo.empty();
                        showTrackInfo(item, info);
                    }
                } else {
                    pendingTrackItem = item;
                    InfoLoadingTask.Listener listener = new InfoLoadingTask.Listener() {
                        public final void onResult(final StreamInfo streamInfo) {
                            showTrackInfo(item, streamInfo);
                        }
                    };
                    // Assets live under the playlist folder. Example: folder
                    // "Audioplayer_1589238230_6c6cba5584/playlist_7" and URI "a.mp3" open
                    // "Audioplayer_1589238230_6c6cba5584/playlist_7/a.mp3". This path needs
                    // playlist to be non-null.
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String itemUri = item.uri;
                            String path = playlist.folder;
                            if (path != null && !"".equals(path)) {
                                itemUri = path + "/" + itemUri;
                            }
                            assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(itemUri)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the lookup state is cleared and the
                            // spinner removal is posted so it runs after the current showDialog
                            // call completes.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    public final void run() {
                                        removeDialog(3);
                                    }
                                });
                            }
                        }
                    } else {
                        StreamProbeTask probeTask = new StreamProbeTask(listener);
                        trackInfoTask = probeTask;
                        probeTask.execute(new String[]{item.uri});
                    }
                }
            } else {
                // Without a selected item there is nothing to look up, so an error toast is shown
                // and the spinner is removed.
                if (handler != null) {
                    handler.post(new Runnable() {
                        public final void run() {
                            Toast.makeText(Audioplayer_1589238230_6c6cba5584.this, getString(R.string.error_no_track_selected), Toast.LENGTH_LONG).show();
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    private View trackInfoView;
    private String statusText;
    private Playlist playlist;
    /**
     * URL of the last live stream whose lookup returned nothing; isNewUrl compares against it to
     * skip repeated remote queries. It is volatile so writes from one thread are seen by reads on
     * another.
     */
    volatile String lastBadHtml;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Each flag both adds its entry in populateContextMenu and allows the action in
     * onContextItemSelected; all start enabled.
     */
    private boolean showRingtoneOption = true;
    private boolean showNotificationOption = true;
    private boolean showAlarmOption = true;
    private boolean showShareOption = true;

    private boolean showShareAction = true;

    /**
     * Null while the options menu has not been created or the refresh entry was removed; the
     * refresh animation methods check it.
     */
    private MenuItem refreshMenuItem;

    /**
     * Records a refresh animation requested before the menu existed; onCreateOptionsMenu starts
     * the animation and stopRefreshAnimation clears the flag.
     */
    private boolean startProgressWhenReady;
    private boolean needRefreshAction;
    private int autoPlayTrack = -1;

    boolean showingTrackInfo;
    AudioItem pendingTrackItem;
    /**
     * At most one track-info task is tracked; it is cancelled when the spinner is cancelled or the
     * activity is destroyed.
     */
    InfoLoadingTask trackInfoTask;
    int trackInfoScrollY;
    private AudioTask adapterTask;
    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on the
     * main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Only the return from the write-settings screen is handled here. If the grant now exists and
     * a request is still pending, the flow continues to the storage-permission step; otherwise the
     * pending pair is cleared. The result is always passed on to the base class as well.
     */
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SET_WRITE_SETTINGS:
                if (canWriteSystemSettings()) {
                    if (pendingRequestCode != -1 && pendingTrackIndex != -1) {
                        handleStoragePermission(pendingRequestCode, pendingTrackIndex);
                    }
                } else {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Overwritten from the podcast preferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;
    /**
     * These starting values stay in effect only when no toolbar theme attribute is found and no
     * color has been supplied.
     */
    private int primaryColor = -536870913;
    private int secondaryColor = -536870913;
    private int toolbarSwatchColor;
    private int displayRotation = -1;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * bindingRequested is set when bindService is called and serviceBound when the connection
     * arrives. A disconnect clears only serviceBound, so onStop still unbinds as long as a bind
     * was requested.
     */
    private boolean serviceBound = false;
    private boolean bindingRequested = false;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheSyncTask;
    private boolean cacheServiceBound;
    /**
     * On connect, takes the service from the binder's reference and refreshes the UI, blinking the
     * time text if the service is paused on this playlist. It then reconciles playlists: a service
     * with a non-empty queue for the same playlist is kept and its instance is adopted here, so
     * the adapter and the service share one cursor; a service with no queue, or an empty one, is
     * given this playlist. A service playing another non-empty playlist is left alone. Auto-play
     * requests are then handled with the same rule as in refreshPlaylistAdapter, and the
     * indicators are refreshed from the stored modes.
     */
    private ServiceConnection playbackServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            serviceBound = true;
            updatePlaybackUi();
            playbackLoggingEnabled();
            if (audioService != null) {
                if (isServicePlayingPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                    }
                }
            }
            if (playlist != null) {
                if (audioService != null) {
                    Playlist serviceQueue = audioService.getPlaylist();
                    if (serviceQueue != null && serviceQueue.size() != 0) { // is service using a playlist?
                        if (playlist.isSamePlaylist(serviceQueue)) {
                            playlist = serviceQueue;
                            audioService.resumePosition = 0;
                            // cachingSupported returns false, so auto-resume is switched off
                            // whenever the service's playlist is adopted or replaced here.
                            audioService.setAutoResume(cachingSupported());
                            cachingSupported();
                            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (playlistAdapter != null) {
                                playlistAdapter.setPlaylist(serviceQueue);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                        audioService.setAutoResume(cachingSupported());
                    }
                    cachingSupported();
                    if (autoPlayTrack >= 0) {
                        if (audioService.isStopped() || (audioService.isPaused() && !playlist.isSamePlaylist(audioService.getPlaylist()))) {
                            playTrack(autoPlayTrack);
                        }
                        autoPlayTrack = -1;
                        pendingAutoPlay = false;
                    } else if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        // Only the bound flag is cleared; the service reference stays until onDestroy, and the
        // paths that use it still check it for null.
        public final void onServiceDisconnected(ComponentName className) {
            serviceBound = false;
        }
    };

    /**
     * On connect, switches the cache service to the shared cache file first and then merges this
     * player's own cache file into it; the merge depends on the switch having run first.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        public final void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.switchCache("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1589238230_6c6cba5584_cache.dat");
            cachingSupported();
        }

        public final void onServiceDisconnected(ComponentName className) {
            cacheServiceBound = false;
            adapterTask = null;
            cachingSupported();
        }
    };

    /**
     * Each tick flips blinkVisible and the current-time view's visibility; it is started when
     * playback is paused and stopped by resetBlink, which also makes the text visible again.
     */
    private BlinkHelper blinkHelper = new BlinkHelper(new Runnable() {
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
     * Views cached after their first lookup; onStop clears trackTitleView and seekBar so they are
     * looked up again after a restart.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * Polls the service once a second while it is playing, moving the seek bar and time text, and
     * reposts itself on the seek bar. The loop ends when playback stops or the seek bar field is
     * null; onStop sets it to null. A position of -1 shows the time as 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getCurrentPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormat.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    playbackLoggingEnabled();
                }
            }
        }
    };

    /**
     * Listens for the ringtone service's success and error actions; neither outcome changes any
     * state or shows anything here.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Reacts to any received intent by calling cachingSupported, which returns false; no view or
     * field is changed.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            cachingSupported();
        }
    }

    /**
     * Drops every broadcast unless the service is playing this activity's playlist, so another
     * player screen's playback cannot drive this control bar. The state extra must name an
     * AudioService.PlaybackState constant, because valueOf throws on any other string.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isServicePlayingPlaylist()) {
                return;
            }
            if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
                String servicePlaybackState = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.STATE");
                intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(servicePlaybackState);
                switch (state) {
                    // Stopped resets the seek bar and time, shows the play button, stops the blink
                    // and blanks the title, unless it already shows the no-track placeholder.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        resetBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        resetBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Playing does a full refresh through updatePlaybackUi, which also restarts
                    // the one-second progress updater.
                    case Playing:
                        uiUpdateEnabled();
                        updatePlaybackUi();
                        updatePlayPauseButtons(true);
                        resetBlink();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkHelper != null) {
                            blinkHelper.start();
                        }
                        break;
                }
                // The list is redrawn after every state change so row indicators follow the
                // playing track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int newPosition = intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(newPosition);
                    setCurrentTimeText(TimeFormat.format(newPosition));
                } else {
                    playbackLoggingEnabled();
                }
            } else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // An empty now-playing text shows the no-track placeholder; a text that arrives
                // while the service is stopped blanks the title unless the placeholder is already
                // shown.
                nowPlayingUpdatesEnabled();
                String nowPlayingText = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * Handles the manager's answers for this screen's playlist file. Whether the service was
     * playing the old playlist is decided before the new one replaces it: the flag is false when
     * there is no service, or when the service has a playlist that is not the same one, and true
     * when the service has no playlist or the same one. The new playlist gets the stored repeat
     * mode and order before it is synced to the service and shown.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                boolean serviceIsPlayingPlaylist = true;
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    serviceIsPlayingPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist newPlaylist = com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is saved back at once, so it carries the current modes and
                    // cursor.
                    savePlaylist();
                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    uiUpdateEnabled();
                    updatePlaybackUi();
                    playbackLoggingEnabled();
                    if (audioService != null) {
                        if (isServicePlayingPlaylist()) {
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinkHelper != null) {
                                    blinkHelper.start();
                                }
                            }
                        }
                    }
                    cachingSupported();
                }
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When nothing could be loaded, the playlist is rebuilt by expanding from
                // resources instead.
                expandPlaylist();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that no save is started here because the expand
                // request already asked the manager to save, and the refresh animation is stopped
                // afterwards.
                boolean serviceIsPlayingPlaylist = true;
                if (audioService == null || (audioService.getPlaylist() != null
                        && !audioService.getPlaylist().isSamePlaylist(playlist))) {
                    serviceIsPlayingPlaylist = false;
                }
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.PlaylistOrder shuffleMode = getShuffleMode();
                Playlist newPlaylist = com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.order = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (serviceIsPlayingPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.resumePosition = 0;
                    }
                    cachingSupported();
                }
                stopRefreshAnimation();
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Only an expansion error changes anything here: it stops the refresh animation,
                // while load and save errors are ignored.
                String statusString = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                    }
                }
            }
        }
    }

    // Hands the newly loaded playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Both callers assign the new playlist to the field before calling, so playlist and
        // newPlaylist are the same object here. When the service queue does not match it but is
        // the same playlist, the track to keep selected is the queue's current index if the item
        // there is the service's current item; otherwise the service's current item is searched in
        // the new list, first as an item and then by URI. Example: the queue's index 4 holds the
        // current item X, so index 4 is selected. A queue for a different playlist makes the
        // method return with the service untouched. A service with no queue at all still receives
        // the new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceQueue = audioService.getPlaylist();
            if (serviceQueue != null) {
                Playlist.prepareComparison();
                if (!serviceQueue.matches(playlist)) {
                    if (!serviceQueue.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int selectedTrack = serviceQueue.getCurrentIndex();
                    if (selectedTrack == -1 || !AudioItem.areSame(serviceQueue.getItem(selectedTrack), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            selectedTrack = newPlaylist.indexOf(currentItem);
                            if (selectedTrack == -1) {
                                selectedTrack = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            selectedTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(selectedTrack)) {
                        newPlaylist.setCurrentIndex(selectedTrack);
                    }
                }
                newPlaylist.state = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.resumePosition = 0;
        }
    }

    /**
     * Constant switches; where they are called as bare statements the result is discarded, and
     * only setAutoResume reads a value, from cachingSupported.
     */
    private static boolean uiUpdateEnabled() {
        return true;
    }

    private static boolean playbackLoggingEnabled() {
        return false;
    }

    private static boolean nowPlayingUpdatesEnabled() {
        return true;
    }

    private static boolean cachingSupported() {
        return false;
    }

    /**
     * Expands the refresh item's action view when the item exists; otherwise it records the
     * request so onCreateOptionsMenu can start the animation.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Collapses the action view if the item exists and always clears the deferred request, so a
     * later menu creation does not start a stale spinner.
     */
    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks the seek bar up again each time. When the service is absent or playing another
     * playlist, the bar shows the idle state: disabled seek bar, 0:00 times, no-track title, no
     * blink, and a redrawn list. Otherwise it enables seeking and, for a prepared track, sets the
     * seek bar maximum to the duration, fills the times and title, and starts the progress updater
     * when playing. A title is set only when none is showing or the placeholder is up, so a custom
     * status text is not overwritten.
     */
    private void updatePlaybackUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService == null || !isServicePlayingPlaylist()) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                resetBlink();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            seekBar.setEnabled(true);

            if (audioService.isPrepared()) {
                seekBar.setMax(audioService.getDuration());
                if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    seekBar.setProgress(currentPosition);
                    setCurrentTimeText(TimeFormat.format(currentPosition));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                int duration = audioService.getDuration();
                if (duration != -1) {
                    setTotalTimeText(TimeFormat.format(duration));
                } else {
                    setTotalTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // User drags seek the service only while it plays this playlist, but the time text
            // follows the drag whenever a service exists; programmatic changes are ignored through
            // fromUser.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public final void onProgressChanged(
                        SeekBar seekBar,
                        int progress,
                        boolean fromUser) {
                    if (fromUser) {
                        if (audioService != null) {
                            if (isServicePlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormat.format(progress));
                        }
                    }
                }

                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Asks the manager to load the saved playlist file; the maximum age, in milliseconds since the
     * file was last modified, is passed through unchanged, and the result arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeFromModifiedMillisecs) {
        Intent intent = new Intent(
                "com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.LOAD",
                null, this,
                com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589238230_6c6cba5584_playlist.json");
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeFromModifiedMillisecs);
        startService(intent);
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself is handed over through
     * setCurrentPlaylist, which is why that call comes before startService.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.SAVE",
                null, this, com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.class);
        intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
                "Audioplayer_1589238230_6c6cba5584_playlist.json");
        com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The pause button replaces the play button only when the service is playing and it is playing
     * this playlist. Example: a service playing another screen's playlist still shows play here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean needToggle = false;
        if (isPlaying) {
            if (isServicePlayingPlaylist()) {
                needToggle = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (needToggle) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (needToggle) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current drawable and tints it with the primary color; SEQUENTIAL and any
     * other value reset the drawable and use the dimmer secondary tint.
     */
    private void updateShuffleIcon(Playlist.PlaylistOrder shuffleMode) {
        ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    indicatorShuffle.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    indicatorShuffle.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK swaps in the repeat-one icon. In ALL_TRACKS the second setColorFilter replaces the
     * first, so the final tint is primaryColor.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (repeatMode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    indicatorRepeat.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    indicatorRepeat.setColorFilter(primaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    indicatorRepeat.setColorFilter(secondaryColor, android.graphics.PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A single Toast is reused so quick toggles replace the text shown instead of queuing one
     * toast per tap.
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

    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when the title view is missing, because onSaveInstanceState and
     * the placeholder checks elsewhere read the field, not the view.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Acts only after the current-time view has been looked up; before that there is nothing
     * blinking to stop.
     */
    private void resetBlink() {
        if (blinkHelper != null) {
            if (currentTimeView != null) {
                blinkHelper.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Background pass that brings the cache entries for the playlist's items in line with the
     * files on disk and the service's current track, then redraws the list when anything changed.
     * The activity field must be assigned before execute, since doInBackground uses it without a
     * null check.
     */
    final class CacheSyncTask extends AsyncTask {
        Audioplayer_1589238230_6c6cba5584 activity;

        /**
         * Checks for cancellation before each item. Permanent entries whose file is gone lose the
         * flag; DOWNLOADED entries become permanent when their file exists and go back to NONE
         * otherwise. Example: with caching disabled alreadyCached stays false, so a permanent
         * entry loses its flag even when the file is still there.
         */
        protected final Object doInBackground(Object[] inputObjects) {
            boolean needsUpdate = false;
            if (activity.playlist != null && activity.audioCacheService != null) {
                final boolean isCacheEnabled = CacheSettings.isCachingEnabled();
                final boolean isAutoDeleteEnabled = CacheSettings.isAutoDownloadEnabled();
                boolean isServiceManagingCurrentPlaylist = false;
                AudioItem serviceCommand = null;
                // With a service, its current item is compared against each row; when the service
                // plays another playlist it is compared with AudioItem.empty() instead. Rows
                // marked PLAYING or STREAMING that are not the current track are set to STOPPED,
                // and the current row gets STREAMING, PLAYING or PAUSED from the service.
                if (activity.audioService != null) {
                    isServiceManagingCurrentPlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    if (isServiceManagingCurrentPlaylist) {
                        serviceCommand = activity.audioService.getCurrentItem();
                    } else {
                        serviceCommand = AudioItem.empty();
                    }
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem nextItem = activity.playlist.getItem(i);
                        if (nextItem != null) {
                            String uri = nextItem.uri;
                            boolean isCurrent = nextItem.isSameItem(serviceCommand);

                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // clear the permanent flag when the cached file is gone
                                if (cacheItem.permanent) {
                                    boolean alreadyCached = false;
                                    if (isCacheEnabled) {
                                        if (activity.audioCacheService != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.
                                                    audioCacheService.getFilePath(cacheItem.fileName);
                                            alreadyCached = new File(filePath).exists();
                                        }
                                    }
                                    if (!alreadyCached) {
                                        activity.audioCacheService.setPermanent(uri, false);
                                        needsUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean alreadyCached = false;
                                    if (isCacheEnabled) {
                                        if (activity.audioCacheService != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.
                                                    audioCacheService.getFilePath(cacheItem.fileName);
                                            alreadyCached = new File(filePath).exists();
                                        }
                                    }
                                    if (alreadyCached) {
                                        activity.audioCacheService.setPermanent(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    needsUpdate = true;
                                }

                                CacheItem.CacheState state = cacheItem.state;

                                // isAutoDeleteEnabled holds CacheSettings.isAutoDownloadEnabled;
                                // when it is true a QUEUED remote, non-live item has its download
                                // started.
                                if (isAutoDeleteEnabled && state == CacheItem.CacheState.QUEUED) {
                                    // start the queued download
                                    if (nextItem.isRemote()) {
                                        if (!nextItem.type.isLiveStream()) {
                                            activity.audioCacheService.download(nextItem.uri);
                                        }
                                    }
                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!isServiceManagingCurrentPlaylist || !isCurrent) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STOPPED);
                                        needsUpdate = true;
                                    }
                                }
                            }

                            if (isServiceManagingCurrentPlaylist && isCurrent) {
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    needsUpdate = true;
                                } else if (activity.audioService.isPaused()) {
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheState.PAUSED);
                                    needsUpdate = true;
                                }
                            }

                        }
                    }
                } else {
                    AudioItem nextItem;
                    // No audio service: only reconcile the cache flags with the files on disk
                    int size = activity.playlist.size();
                    for (int i = 0; i < size; i++) {
                        if (isCancelled()) {
                            break;
                        }
                        nextItem = activity.playlist.getItem(i);
                        if (nextItem != null) {
                            String uri = nextItem.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.permanent) {
                                    boolean alreadyCached = false;
                                    if (isCacheEnabled) {
                                        if (activity.audioCacheService != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.
                                                    audioCacheService.getFilePath(cacheItem.fileName);
                                            alreadyCached = new File(filePath).exists();
                                        }
                                    }
                                    if (!alreadyCached) {
                                        activity.audioCacheService.setPermanent(uri, false);
                                    } else {
                                        // The continue statements skip needsUpdate for entries
                                        // that were already correct, so an unchanged cache causes
                                        // no redraw.
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean alreadyCached = false;
                                    if (isCacheEnabled) {
                                        if (activity.audioCacheService != null
                                                && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                            String filePath = activity.
                                                    audioCacheService.getFilePath(cacheItem.fileName);
                                            alreadyCached = new File(filePath).exists();
                                        }
                                    }
                                    if (alreadyCached) {
                                        activity.audioCacheService.setPermanent(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                needsUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.audioCacheService;
            }
            return needsUpdate;
        }

        protected final void onCancelled() {
        }

        /**
         * The list is redrawn only when the pass changed an entry and was not cancelled, and only
         * while the recycler view still exists.
         */
        protected final void onPostExecute(Object result) {
            Boolean needsUpdate = (Boolean) result;
            if (!isCancelled() && needsUpdate && activity.recyclerView != null) {
                final RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
