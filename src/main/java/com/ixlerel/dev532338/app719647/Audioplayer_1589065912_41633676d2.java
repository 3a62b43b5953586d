/*
 * Runs an audio player screen: it lists a playlist in a RecyclerView, drives a bound AudioService
 * with play, pause, stop, next and previous intents, and mirrors the service's broadcast state in
 * the controls. The playlist is built at once from resource arrays, or, when it is expandable,
 * loaded and expanded through the PlaylistManager service, whose results return as local
 * broadcasts. Binding and receivers are set up in onStart and dropped in onStop, so code reaching
 * audioService must handle null. Shuffle and repeat modes persist in SharedPreferences. Per-track
 * context actions set ringtones after a permission chain or open a track info dialog fed by
 * background tasks.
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

import com.ixlerel.dev532338.app719647.AudioService.PlaybackState;
import com.ixlerel.dev532338.app719647.CacheItem.CacheState;
import com.ixlerel.dev532338.app719647.Playlist.AdvanceMode;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistExpander;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistLoadMode;
import com.ixlerel.dev532338.app719647.Playlist.PlaylistOrder;
import com.ixlerel.dev532338.app719647.Playlist.RepeatMode;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own button, item-click and context-menu listener, so the adapter and the
 * control buttons call back into onClick, onItemClick and populateContextMenu here.
 */
public class Audioplayer_1589065912_41633676d2 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
	/**
	 * Receives AudioService broadcasts registered in onStart. Every action is dropped unless the
	 * service's playlist counts as the same as currentPlaylist, so a service playing another
	 * screen's list leaves this UI untouched.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			// Only update the UI when the service plays this activity's playlist.
			if (!isCurrentPlaylist()) {
				return;
			}

			if ("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED".equals(action)) {
				// Enum.valueOf throws IllegalArgumentException when the STATE extra is not a
				// PlaybackState name, and NullPointerException when the extra is missing.
				PlaybackState newState =
					PlaybackState.valueOf(intent.getStringExtra(
										  "com.ixlerel.dev532338.app719647.extra.STATE"));
				intent.getIntExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);

				switch (newState) {
				// A track is being prepared: show its title and the pause button, stop any
				// paused-state blink, and reset the seek bar and elapsed time to zero.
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
				// The title is blanked only when it does not already read as the no-track text, so
				// that placeholder survives a stop.
				case Stopped:
					resetProgress();
					setPlayPauseVisible(false);
					stopBlinking();
					if (statusText != null &&
							!statusText.equals(getString(R.string.no_track))) {
						setTrackTitle("");
					}
					break;
				// refreshPlayerUi rereads duration and position from the service and, while it
				// plays, queues the once-a-second progressRunnable.
				case Playing:
					refreshPlayerUi();
					setPlayPauseVisible(true);
					stopBlinking();
					break;
				// Paused shows the play button and starts blinking the elapsed-time view through
				// blinkHelper until the next state change or onStop.
				case Paused:
					setPlayPauseVisible(false);
					startBlinking();
					break;
				default:
					break;
				}

				final RecyclerView.Adapter adapter =
					recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.ixlerel.dev532338.app719647.broadcast.POSITION_CHANGED".equals(action)) {
				// The position extra uses the same units as the seek bar's max, which
				// refreshPlayerUi sets from getDuration. A missing extra moves the bar to 0.
				if (seekBar != null) {
					int position = intent.getIntExtra(
									   "com.ixlerel.dev532338.app719647.extra.SEEK_POSITION", 0);
					seekBar.setProgress(position);
					setCurrentTime(
						TimeFormat.format(position));
				}
			} else if ("com.ixlerel.dev532338.app719647.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra(
								  "com.ixlerel.dev532338.app719647.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A real text that arrives
				// while the service is stopped is replaced by "" unless the title currently shows
				// the no-track string, in which case the real text is shown.
				if (text == null || text.length() == 0) {
					text = getString(R.string.no_track);
				} else {
					if (audioService != null &&
							audioService.getState() ==
							PlaybackState.Stopped) {
						if (statusText != null &&
								!statusText.equals(getString(
											R.string.no_track))) {
							// Clear the previous text while stopped.
							text = "";
						}
					}
				}
				setTrackTitle(text);
			} else if ("com.ixlerel.dev532338.app719647.broadcast.TRACK_CHANGED".equals(action)) {
				// Track name changes arrive through NOW_PLAYING_TEXT_CHANGED.
			} else if ("com.ixlerel.dev532338.app719647.broadcast.ERROR".equals(action)) {
				// An error message from the service replaces the title. A null message leaves the
				// title as it was.
				String trackMessage = intent.getStringExtra(
										  "com.ixlerel.dev532338.app719647.extra.ERROR_MESSAGE");
				if (trackMessage != null) {
					setTrackTitle(trackMessage);
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Handles the PlaylistManager service's results. LOADED and EXPANDED take the manager's static
	 * current playlist, re-apply the repeat and shuffle modes to it, and hand it to the adapter
	 * and the service. NOT_LOADED starts an expansion instead.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Taken before currentPlaylist is replaced: the service should be given the new
				// list only if it has no playlist or is playing this screen's old one.
				boolean isPlaylistActive =
					(audioService != null)
					? (audioService.getPlaylist() == null
					   || audioService.getPlaylist().isSamePlaylist(currentPlaylist))
					: false;

				// Read before currentPlaylist changes. getRepeatMode and getShuffleMode fall back
				// to the current list only when preferences cannot be opened, so the stored modes
				// win over whatever came with the loaded list.
				final RepeatMode repeatMode = getRepeatMode();
				final PlaylistOrder shufflingMode = getShuffleMode();

				// The manager passes the list through a static field rather than the intent. A
				// null result leaves the old list in place.
				Playlist playlist = Audioplayer_1589065912_41633676d2_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.order = shufflingMode;

					// applyPlaylistToService carries the service's playing index over to the new
					// list before it becomes the service's playlist.
					applyPlaylistToService(currentPlaylist);

					updateAdapter();
					updateModeIcons();

					// Sends the list with its modes just applied back to the manager's SAVE action
					// under the same file name.
					savePlaylist();

					if (isPlaylistActive) {
						// Keep the audio service playing this playlist.
						audioService.setPlaylist(currentPlaylist);
						audioService.resumePosition = 0;
					}

					// Runs after the service holds the new list, because refreshPlayerUi gates its
					// work on isCurrentPlaylist.
					refreshPlayerUi();

					// refreshPlayerUi does not start the blink itself, so a paused service needs
					// it started here.
					if (audioService != null && isCurrentPlaylist()
							&& audioService.getState() == PlaybackState.Paused) {
						startBlinking();
					}
				}
			} else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// No saved playlist could be loaded, so build it from the resource arrays through
				// the EXPAND action.
				expandPlaylist();
			} else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same steps as PLAYLIST_LOADED, but the list is not saved here, because
				// expandPlaylist already asks the manager to save after expanding. The refresh
				// spinner stops whether or not a playlist came back.
				boolean isPlaylistActive =
					(audioService != null)
					? audioService.getPlaylist() == null
					   || audioService.getPlaylist().isSamePlaylist(currentPlaylist)
					: false;

				RepeatMode repeatMode = getRepeatMode();
				PlaylistOrder shufflingMode = getShuffleMode();

				Playlist playlist = Audioplayer_1589065912_41633676d2_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					currentPlaylist = playlist;
					currentPlaylist.repeatMode = repeatMode;
					currentPlaylist.order = shufflingMode;

					applyPlaylistToService(currentPlaylist);

					updateAdapter();
					updateModeIcons();

					if (isPlaylistActive) {
						// Keep the audio service playing this playlist.
						audioService.setPlaylist(currentPlaylist);
						audioService.resumePosition = 0;
					}
				}

				stopRefreshing();
			} else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Ignore
			} else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The STATUS extra names a PlaylistStatus. Only an expansion error stops the
				// spinner, since expandPlaylist is what starts it.
				String extraStatus = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS");
				if (extraStatus != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(extraStatus);
					switch (status) {
						case ERROR_LOADING:
							break;
						case ERROR_SAVING:
							break;
						case ERROR_EXPANDING:
							stopRefreshing();
							break;
						default:
							break;
					}
				}
			}
		}
	}

	private static boolean enabled = true;
	private static AndromoActivity.ParentChecker reachability = new AndromoActivity.ParentChecker();

	int      appColor      = -1; // set by AppColors.getAccentColor()
	/**
	 * The 0xdf alpha is 223 of 255, about 87% opacity white. applyColors overwrites both colors
	 * from the toolbar theme or the swatch.
	 */
	int      activeColor   = 0xdfffffff; // ARGB
	int      inactiveColor = 0xdfffffff; // ARGB
	/**
	 * Background color of the toolbar swatch, set in onToolbarSwatchReady and painted behind the
	 * music controls.
	 */
	int      swatchColor;

	/**
	 * Looked up lazily by setTotalTime and setCurrentTime on first use, then reused.
	 */
	TextView totalTimeView;
	TextView currentTimeView;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;

	private LocalBroadcastManager broadcastManager;

	private View trackInfoView;

	/**
	 * Track info dialog contents. They are saved and restored across recreation so that dialog 2
	 * can be refilled in onPrepareDialog.
	 */
	int           trackInfoScrollY;
	String        trackInfoTitle;
	String        trackInfoAlbum;
	String        trackInfoArtist;
	String        trackInfoYear;
	String        trackInfoShoutcast;
	String        trackInfoDescription;
	/**
	 * Item whose info is being fetched while progress dialog 3 is up. A value restored from the
	 * bundle makes onCreate treat track info as still loading.
	 */
	AudioItem     pendingItem;
	/**
	 * Running metadata task. It is cancelled from the progress dialog's cancel listener or in
	 * onDestroy.
	 */
	InfoLoadingTask infoTask;
	/**
	 * Uri of the last live stream whose metadata query gave null. isNewSource uses it to skip
	 * querying that stream again. Volatile because the RemoteMetadataTask callback writes it.
	 */
	volatile String lastBadHtml;

	/**
	 * Mirrors the text last given to setTrackTitle, so it holds the title even while titleView is
	 * null. It is saved across recreation.
	 */
	private String statusText;
	/**
	 * Reset to false in onCreate and consumed in onServiceConnected and updateAdapter. When true,
	 * track 0 is played once both a service and a playlist exist.
	 */
	private boolean pendingAutoPlay;
	private boolean configChanging;
	private boolean showShareOption = true;
	/**
	 * Keeps the refresh item in the options menu. onCreate sets it only for expandable playlists.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;

	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;

	/**
	 * Null until the menu is built. While it is null, startRefreshing records
	 * startProgressWhenReady instead, and onCreateOptionsMenu replays that request.
	 */
	private MenuItem refreshItem;
	private boolean startProgressWhenReady;

	private CacheStateTask cacheUpdateTask;
	private AudioTask cacheController;
	private SeekBar seekBar;
	private TextView titleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	private Playlist currentPlaylist;
	/**
	 * Track index from the launching intent's AutoPlayTrack extra, with -1 for none. It is
	 * consumed once, by whichever of onServiceConnected or updateAdapter first sees both a service
	 * and a playlist.
	 */
	private int autoPlayTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;

	private Toast toast = null;

	/**
	 * binding is set when bindService is called and covers the gap before onServiceConnected sets
	 * serviceBound. onStart checks both so it does not bind twice, and onStop unbinds if either is
	 * set.
	 */
	private boolean serviceBound = false;
	private boolean binding = false;

	private boolean playlistExpandable;
	private boolean canSetRingtone = true;
	private boolean canSetNotification = true;
	private boolean canSetAlarm = true;
	private boolean canShare = true;

	private AudioService audioService;
	private AudioCacheService cacheService;
	private boolean cacheBound;

	private boolean blinkVisible = false;
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * Ringtone request waiting on a permission: type 1, 2 or 3 (ringtone, notification, alarm) and
	 * the playlist index, with -1 for none. These are plain fields, so they last through the
	 * settings round trip but are not put into the saved-state bundle.
	 */
	private int pendingType = -1;
	private int pendingIndex = -1;

	/**
	 * Request code for the system write-settings screen, matched in onActivityResult. It differs
	 * from the permission request codes 1 to 3.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * On connect, adopts the service, syncs the two playlists and performs any pending auto play.
	 */
	private ServiceConnection audioConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The service instance comes from the binder's serviceReference. Later checks still
			// allow audioService to be null.
			audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
			serviceBound = true;
			refreshPlayerUi();
			if (audioService != null && isCurrentPlaylist()
					&& audioService.getState() == PlaybackState.Paused) {
				startBlinking();
			}
			// If the service holds a non-empty list equivalent to ours, this screen adopts that
			// object so both share one instance and its current index. A service with no list or
			// an empty one is given ours. A non-empty, different list is left playing.
			if (currentPlaylist != null && audioService != null) {
				Playlist playlist = audioService.getPlaylist();
				if (playlist != null && playlist.size() != 0) {
					if (currentPlaylist.isSamePlaylist(playlist)) {
						currentPlaylist = playlist;
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);
						PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
						if (adapter != null) {
							adapter.setPlaylist(playlist);
						}
					}
				} else {
					audioService.setPlaylist(currentPlaylist);
					audioService.resumePosition = 0;
					audioService.setAutoResume(false);
				}
				// Auto play starts only when nothing would be interrupted: the service is stopped,
				// or paused on a different playlist. The request is dropped either way.
				if (autoPlayTrack >= 0) {
					if (audioService.isStopped() ||
							(audioService.isPaused() && !currentPlaylist.isSamePlaylist(audioService.getPlaylist()))) {
						playTrack(autoPlayTrack);
					}
					autoPlayTrack = -1;
					pendingAutoPlay = false;
				} else if (pendingAutoPlay) {
					playTrack(0);
					pendingAutoPlay = false;
				}
			}
			// The icons follow preferences through getShuffleMode and getRepeatMode, not the
			// service's list.
			updateModeIcons();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Only the flag is cleared. audioService keeps its last reference until onDestroy.
			serviceBound = false;
		}
	};

	/**
	 * On connect, selects the shared cache file with switchCache and then merges in this screen's
	 * own cache file.
	 */
	private ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			cacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
			cacheBound = true;
			cacheService.switchCache("audio_cache.dat");
			cacheService.loadAndMerge("Audioplayer_1589065912_41633676d2_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheBound = false;
			cacheController = null;
		}
	};

	/**
	 * Each tick toggles the elapsed-time view between visible and invisible. blinkVisible flips
	 * only when the view exists. stopBlinking forces the view visible again.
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
		});

	/**
	 * Polls the service position while it plays. A position of -1 means there is none, and
	 * ProgressBar clamps setProgress(-1) to 0.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (audioService == null) {
				return;
			}
			if (seekBar != null) {
				int position = audioService.getCurrentPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(
						TimeFormat.format(position));
				} else {
					seekBar.setProgress(position);
					setCurrentTime("0:00");
				}

				if (audioService.isPlaying()) {
					// Reposts itself on the seek bar only while the service plays. Once isPlaying
					// is false the chain ends until refreshPlayerUi starts it again. Because
					// onStop nulls seekBar, the next run skips both the update and the repost.
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			}
		}
	};

	@Override
	protected boolean isParentReachable() {
		return reachability.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Audio";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Audioplayer_1589065912_41633676d2_activity_title);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.audio_main);
	}

	private static String eventName() {
		return "audio" + "_event";
	}

	/**
	 * Wires the controls, restores the saved dialog and title state, then either asks the manager
	 * to load the playlist or builds it from resources. Binding to the service waits for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Local broadcasts from the services are received through this manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);

		setToolbarTitle(R.string.Audioplayer_1589065912_41633676d2_activity_title);

		// The control bar is inflated from a stub. With setInflatedId(View.NO_ID) the inflated
		// layout keeps its own id. If inflation yields nothing, the stub is hidden.
		ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(View.NO_ID);
			View inflated = viewStub.inflate();
			if (inflated == null) {
				viewStub.setVisibility(View.GONE);
			}
		}

		// The null checks share these fields with setPlayPauseVisible, which fills them lazily
		// with the same lookups.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// setHasFixedSize(true) lets the RecyclerView skip a full relayout when the adapter's
		// contents change.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appColor == -1) {
			appColor = AppColors.getAccentColor(this);
		}

		// True when the info dialog was showing or a fetch was in progress. Together with
		// showingTrackInfo, it later picks the max age for the playlist load.
		boolean isTrackInfoLoading;
		if (savedInstanceState != null) {
			final Bundle state = savedInstanceState;

			isTrackInfoLoading = state.getBoolean("ShowingTrackInfo");
			showingTrackInfo = isTrackInfoLoading;
			// The key "LastBad7Html" must match the spelling used in onSaveInstanceState exactly,
			// or the value restores as null.
			lastBadHtml = state.getString("LastBad7Html");

			pendingItem = (AudioItem) state.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				isTrackInfoLoading = true;
			}

			trackInfoTitle = state.getString("TrackInfoTitle");
			trackInfoAlbum = state.getString("TrackInfoAlbum");
			trackInfoArtist = state.getString("TrackInfoArtist");
			trackInfoYear = state.getString("TrackInfoYear");
			trackInfoShoutcast = state.getString("TrackInfoShoutcast");
			trackInfoDescription = state.getString("TrackInfoDescription");
			trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

			statusText = state.getString("StatusText");
			// Use the restored status information as the title.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// Get the progress spinner like it was before.
			startProgressWhenReady =
				state.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = state.getBoolean("NeedRefreshAction");
			playlistExpandable = state.getBoolean("PlaylistIsExpandable");
		} else {
			isTrackInfoLoading = false;
		}

		Intent intent = getIntent();
		if (intent != null) {
			// -1 means no auto play request. Any other value is played once the service connects
			// or the adapter is filled.
			autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
			intent.getBooleanExtra("fromNotification", false);
		}

		pendingAutoPlay = false;

		// While the manager is already loading or expanding, no new request is sent. Its result
		// broadcast reaches the receiver that onStart registers.
		if (!Audioplayer_1589065912_41633676d2_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable =
				Playlist.isExpandable(this,
							   R.array.Audioplayer_1589065912_41633676d2_track_types,
							   R.array.Audioplayer_1589065912_41633676d2_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 60000*24*60 ms is 86,400,000 ms, one day, used when no track info is showing or
				// loading. With the info dialog up or loading, 0 is passed instead.
				loadPlaylist(
					(!showingTrackInfo && !isTrackInfoLoading)
						? 60000*24*60
						: 0);
			} else {
				// A list that is not expandable is built synchronously from the four resource
				// arrays. It uses the stored shuffle and repeat modes and the class name as its
				// id.
				PlaylistExpander expander =
					new PlaylistExpander(this);
				expander.folder = "Audioplayer_1589065912_41633676d2/playlist_3";
				PlaylistExpander trackExpander =
					expander
						.addTracks(this,
							  R.array.Audioplayer_1589065912_41633676d2_track_files,
							  R.array.Audioplayer_1589065912_41633676d2_track_titles,
							  R.array.Audioplayer_1589065912_41633676d2_track_descriptions,
							  R.array.Audioplayer_1589065912_41633676d2_track_types);
				trackExpander.loadMode = PlaylistLoadMode.AUTOMATIC;
				trackExpander.order = getShuffleMode();
				trackExpander.repeatMode = getRepeatMode();
				trackExpander.id = getClass().getName();
				currentPlaylist = trackExpander.build();

				updateAdapter();
			}
		} else {
			// Without a bundle there is no saved flag, so it is computed again. The expansion or
			// load already in progress delivers the list.
			if (savedInstanceState == null) {
				// The expandable flag is only saved in the bundle, so
				// determine it again.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
										 this, R.array.Audioplayer_1589065912_41633676d2_track_types,
										 R.array.Audioplayer_1589065912_41633676d2_track_files);
			}

			// Shows the spinner for an expansion that an earlier instance started.
			if (Audioplayer_1589065912_41633676d2_PlaylistManager.isExpanding(this)) {
				startRefreshing();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdManager.loadContentAd(
			this, (LinearLayout)findViewById(R.id.contentAdLayout));

		Display display = ((WindowManager)getSystemService(
							   Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

		// -1 makes applyColors use the toolbar theme's text color until a swatch arrives.
		applyColors(-1);
	}

	/**
	 * Colors the controls. activeColor comes from the swatch text color or the toolbar theme, and
	 * inactiveColor is the theme's secondary variant of it. A swatch text color of opaque white
	 * equals -1 as an int, so it also takes the theme path. Shuffle and repeat get inactiveColor
	 * here, and the icon updaters raise them to activeColor when they are on.
	 */
	private void applyColors(int swatchBodyTextColor) {
		if (swatchBodyTextColor == -1) {
			int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
			if (styleId != 0) {
				activeColor = ThemeUtils.getTextColor(ThemeUtils.wrapTheme(this, styleId));
			}
		} else {
			activeColor = swatchBodyTextColor;
		}

		// Fallback for when the theme has no toolbar style: inactive matches active.
		inactiveColor = activeColor;

		int styleId = ThemeUtils.getAttrResourceId(this, R.attr.toolbar_theme);
		if (styleId != 0) {
			inactiveColor = ThemeUtils.getSecondaryColor(ThemeUtils.wrapTheme(this, styleId), activeColor);
		}

		ImageView playButton = (ImageView)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView pauseButton = (ImageView)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null) {
			trackTitle.setTextColor(activeColor);
		}

		TextView trackTime = (TextView)findViewById(R.id.time_current);
		if (trackTime != null) {
			trackTime.setTextColor(activeColor);
		}

		ImageView prevButton = (ImageView)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView nextButton = (ImageView)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView shuffleButton =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleButton != null) {
			shuffleButton.setColorFilter(
				inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView repeatButton = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatButton != null) {
			repeatButton.setColorFilter(
				inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		TextView totalTime = (TextView)findViewById(R.id.time_total);
		if (totalTime != null) {
			totalTime.setTextColor(activeColor);
		}
	}

	/**
	 * A bgColor of -1 means there is no background swatch. The text color is applied regardless.
	 */
	@Override
	protected void onToolbarSwatchReady(int bgColor, int textColor) {
		if (bgColor != -1) {
			swatchColor = bgColor;

			LinearLayout layout =
				(LinearLayout)findViewById(R.id.music_controls);
			if (layout != null) {
				layout.setBackgroundColor(swatchColor);
			}
		}

		applyColors(textColor);
	}

	/**
	 * Binds with BIND_AUTO_CREATE unless already bound or binding, registers the three local
	 * receivers, then refreshes the controls from whatever service reference is held.
	 */
	@Override
	public void onStart() {
		super.onStart();

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !binding) {
			binding = true;
			Intent intent = new Intent("com.ixlerel.dev532338.app719647.audio.action.START", null,
									   Audioplayer_1589065912_41633676d2.this,
									   AudioService.class);
			intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created only after onStop has cleared it, so a second onStart without
		// onStop does not register it twice.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ixlerel.dev532338.app719647.broadcast.STATE_CHANGED");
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
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.ixlerel.dev532338.app719647.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new SetRingtoneReceiver();
			if (ringtoneReceiver != null) {
				broadcastManager.registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new PlaylistManagerReceiver();
			if (playlistReceiver != null) {
				broadcastManager.registerReceiver(playlistReceiver, intentFilter);
			}
		}

		refreshPlayerUi();
	}

	/**
	 * Coming back from the background re-syncs an expandable list. An EXPANDED status triggers a
	 * fresh expansion, and a SAVED status reloads the file with a one-day max age. Other statuses
	 * do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			AdManager.onActivityRestart();

			PlaylistStatus status = Audioplayer_1589065912_41633676d2_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(60000*24*60);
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

	@Override
	public void onPause() {
		// The scroll position and current track are written on every pause, so they are on disk
		// before the activity can be stopped.
		super.onPause();

		savePlaybackState();
		configChanging = false;
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdManager.loadContentAd(
			this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onStop() {
		super.onStop();

		// The playlist is saved only when the manager is not already saving or expanding, so this
		// write does not overlap one in progress.
		if (playlistExpandable && currentPlaylist != null && !Audioplayer_1589065912_41633676d2_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// cancel(true) may interrupt doInBackground, whose item loop also checks isCancelled.
		if (cacheUpdateTask != null) {
			cacheUpdateTask.cancel(true);
			cacheUpdateTask = null;
		}

		// A bind still waiting for its connection is released too. onStart then binds afresh.
		if (serviceBound || binding) {
			unbindService(audioConnection);
			serviceBound = false;
			binding = false;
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

		// Null these out--they will be set in onStart().
		titleView = null;
		seekBar = null;

		// Reset the progress spinner.
		stopRefreshing();

		// The paused-state blink is started again in onServiceConnected after the next bind.
		stopBlinking();
	}

	/**
	 * Cancels the info fetch and drops the service reference so no later callback reaches this
	 * finished activity's dialogs or service.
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

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		configChanging = true;

		return super.onRetainCustomNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate reads back. The keys here and there must match exactly.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read from the live dialog only while it is showing. Otherwise the
		// key is not written, and onCreate restores 0.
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

		// Keep the spinning action refresh button like it was before.
		outState.putBoolean("StartProgressWhenActionReady",
								startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Keep the last title before screen rotation, etc.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Seeds the manager with a playlist built without adding tracks (folder, modes, id) through
	 * setCurrentPlaylist. It then sends EXPAND with the ids of the four resource arrays and asks
	 * for a save afterwards.
	 */
	private void expandPlaylist() {
		Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.action.EXPAND", null,
								   getApplicationContext(),
								   Audioplayer_1589065912_41633676d2_PlaylistManager.class);
		PlaylistExpander expander =
			new PlaylistExpander(this);
		expander.folder = "Audioplayer_1589065912_41633676d2/playlist_3";
		expander.loadMode = PlaylistLoadMode.AUTOMATIC;
		expander.order = getShuffleMode();
		expander.repeatMode = getRepeatMode();
		expander.id = getClass().getName();
		Audioplayer_1589065912_41633676d2_PlaylistManager.setCurrentPlaylist(expander.build());
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID",
			R.array.Audioplayer_1589065912_41633676d2_track_files);
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID",
			R.array.Audioplayer_1589065912_41633676d2_track_titles);
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			R.array.Audioplayer_1589065912_41633676d2_track_descriptions);
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			R.array.Audioplayer_1589065912_41633676d2_track_types);
		intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
							"Audioplayer_1589065912_41633676d2" +
							"_playlist.json");
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
			true);
		startService(intent);

		// The spinner stops when PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
		startRefreshing();
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps its playlist. It then restores the
	 * saved scroll position and, if the service is connected, performs any pending auto play.
	 */
	private void updateAdapter() {
		if (recyclerView == null) {
			return;
		}

		if (recyclerView.getAdapter() == null) {
			recyclerView.setAdapter(
				new PlaylistAdapter(
					this, this, this, currentPlaylist,
					R.layout.audio_list_row_audioplayer_1589065912_41633676d2));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
			if (adapter != null) {
				adapter.setPlaylist(currentPlaylist);
			}
		}
		restoreListPosition();

		// Follows the same rule as onServiceConnected: play only if the service is stopped or
		// paused on a different playlist. With no request, the method returns before touching
		// pendingAutoPlay.
		if (currentPlaylist != null && audioService != null) {
			if (autoPlayTrack >= 0) {
				boolean isCurrentPlaylist =
					currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(autoPlayTrack);
				}
				autoPlayTrack = -1;
			} else if (pendingAutoPlay) {
				boolean isCurrentPlaylist =
					currentPlaylist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
			} else {
				return;
			}

			pendingAutoPlay = false;
		}
	}

	@Override
	public final void onItemClick(int index) {
		// Negative indexes are ignored, and no analytics event is sent for them.
		if (index < 0) {
			return;
		}

		playTrack(index);

		Analytics.trackEvent("Audio", "Play", "Audioplayer_1589065912_41633676d2");
	}

	/**
	 * Selects the index locally. Only if the adapter has an item at that index and a service
	 * reference exists does it give the service this list and send a play intent with TRACK_INDEX.
	 */
	private void playTrack(int index) {
		if (currentPlaylist != null) {
			currentPlaylist.setCurrentIndex(index);
		}

		PlaylistAdapter adapter =
			(PlaylistAdapter)recyclerView.getAdapter();
		AudioItem item = adapter != null
							 ? (AudioItem) adapter.getItem(index)
							 : null;
		if (item != null) {
			if (audioService != null) {
				// Put the active playlist on the service.
				audioService.setPlaylist(currentPlaylist);
				audioService.resumePosition = 0;
				audioService.setAutoResume(false);

				Intent intent = new Intent(
					audioService.getPlayAction(), null,
					Audioplayer_1589065912_41633676d2.this,
					audioService.getClass());
				intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index);
				startService(intent);

				// Clearing titleView makes the next setTrackTitle look the view up again, and it
				// lets refreshPlayerUi replace the title.
				titleView = null;

				// When not bound, the same play intent is used to bind, and the connection
				// callback syncs the UI. When bound, the UI is refreshed now.
				if (!serviceBound) {
					binding = true;
					bindService(intent, audioConnection,
								   Context.BIND_AUTO_CREATE);
				} else {
					refreshPlayerUi();
				}
			}
		}
	}

	/**
	 * The modes live in a named file that any code opening the same name shares. List position
	 * uses getPreferences instead, a file private to this activity class.
	 */
	private SharedPreferences prefs() {
		return getSharedPreferences(
				   "com.ixlerel.dev532338.app719647.AudioActivity",
				   MODE_PRIVATE);
	}

	/**
	 * Applies the mode to the service, the local list and the icon, then persists it. commit
	 * writes to disk synchronously on the UI thread.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Update the service with the new repeat mode.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (currentPlaylist != null) {
			currentPlaylist.repeatMode = repeatMode;
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = prefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * SHUFFLE reshuffles the local list every time it is chosen. SEQUENTIAL only sets the order
	 * field and does not call shuffle().
	 */
	private void setShuffleMode(PlaylistOrder shufflingMode,
								   String toastMessage) {
		// Update the currently active playlist in this activity with
		// the new shufflingMode.
		if (currentPlaylist != null) {
			currentPlaylist.order = shufflingMode;
			if (shufflingMode == PlaylistOrder.SHUFFLE) {
				currentPlaylist.shuffle();
			}
		}

		// Update the service's playlist with the new shufflingMode.
		Playlist servicePlaylist =
			audioService != null ? audioService.getPlaylist() : null;
		// The service's list is reshuffled only when it is another object than the local list, so a
		// shared list is not shuffled twice. With no local list it is always reshuffled.
		if (servicePlaylist != null) {
			servicePlaylist.order = shufflingMode;
			if (shufflingMode == PlaylistOrder.SHUFFLE && (currentPlaylist != null ?
					servicePlaylist.isSameInstance(currentPlaylist) == false : true)) {
				servicePlaylist.shuffle();
			}
		}

		// Reset the shuffle icon from either being on or off.
		updateShuffleIcon(shufflingMode);

		// Store the shuffle mode.
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
								 shufflingMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * The stored value wins. getSavedRepeatMode returns OFF for a missing key, so the fallbacks
	 * below run only when preferences could not be opened.
	 */
	private RepeatMode getRepeatMode() {
		RepeatMode repeatMode = getSavedRepeatMode();
		if (repeatMode == null) {
			if (currentPlaylist != null) {
				repeatMode = currentPlaylist.repeatMode;
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * As with repeat, a missing key reads as SEQUENTIAL, so the playlist and service fallbacks run
	 * only without preferences.
	 */
	private PlaylistOrder getShuffleMode() {
		PlaylistOrder shufflingMode = getSavedShuffleMode();
		if (shufflingMode == null) {
			if (currentPlaylist != null) {
				shufflingMode = currentPlaylist.order;
			} else if (audioService != null) {
				shufflingMode = audioService.getPlaylistOrder();
			} else {
				shufflingMode = PlaylistOrder.SEQUENTIAL;
			}
		}
		return shufflingMode;
	}

	/**
	 * A stored name that is not a RepeatMode constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	private RepeatMode getSavedRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			String repeatModeStr = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeStr);
		}
		return repeatMode;
	}

	private PlaylistOrder getSavedShuffleMode() {
		PlaylistOrder shufflingMode = null;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			String shufflingModeStr = prefs.getString("PLAYLIST_MODE", PlaylistOrder.SEQUENTIAL.name());
			shufflingMode = PlaylistOrder.valueOf(shufflingModeStr);
		}
		return shufflingMode;
	}

	/**
	 * Scrolls to the row index saved by savePlaybackState, or 0 if none was saved.
	 */
	private void restoreListPosition() {
		SharedPreferences myPreference = getPreferences(Context.MODE_PRIVATE);
		if (myPreference != null) {
			int listIndex = myPreference.getInt("listIndex", 0);
			if (layoutManager != null) {
				layoutManager.scrollToPosition(listIndex);
			}
		}
	}

	/**
	 * Stores the first fully visible row plus the playlist's state name and current index, all in
	 * one commit.
	 */
	private void savePlaybackState() {
		if (layoutManager != null) {
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
			// -1 means no row is fully visible, for example in an empty list, and it is stored as
			// 0.
			if (listIndex == -1) {
				listIndex = 0;
			}

			SharedPreferences myPreference = getPreferences(Context.MODE_PRIVATE);
			if (myPreference != null) {
				SharedPreferences.Editor myPreferenceEditor = myPreference.edit();
				if (myPreferenceEditor != null) {
					myPreferenceEditor.putInt("listIndex", listIndex);

					if (currentPlaylist != null) {
						myPreferenceEditor.putString("playerState", currentPlaylist.state.name());
						myPreferenceEditor.putInt("currentTrack", currentPlaylist.getCurrentIndex());
					}

					myPreferenceEditor.commit();
				}
			}
		}
	}

	/**
	 * The share item is pinned to the action bar. Refresh stays only when needRefreshAction is
	 * set, and a spinner requested before the menu existed is started now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (showShareOption) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setIcon(R.drawable.ic_share_black_24dp);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				startRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh); // this is included in the XML
		}

		return super.onCreateOptionsMenu(inflater, menu, true);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the current shuffle and repeat modes in the sub-menus.
		MenuItem shuffleListMenuItem =
			menu.findItem(R.id.shuffle_mode);
		if (shuffleListMenuItem != null) {
			SubMenu subMenu = shuffleListMenuItem.getSubMenu();
			if (subMenu != null) {
				// Any order other than SEQUENTIAL checks the "on" item.
				PlaylistOrder shufflingMode = getShuffleMode();
				MenuItem submenuItem = subMenu.findItem(
					shufflingMode == PlaylistOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatListMenuItem =
			menu.findItem(R.id.repeat_mode);
		if (repeatListMenuItem != null) {
			SubMenu subMenu = repeatListMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// Any repeat mode other than ONE_TRACK or ALL_TRACKS checks the "off" item.
				int submenuItemId = R.id.repeat_mode_off;
				switch (repeatMode) {
					case ONE_TRACK:
						submenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						submenuItemId = R.id.repeat_mode_all;
						break;
					default:
						break;
				}
				MenuItem submenuItem = subMenu.findItem(submenuItemId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Repeat items are handled only with a playlist. The shuffle items run without one but leave
	 * eventHandled false, so they also reach the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		switch (item.getItemId()) {
			case R.id.goto_current_track:
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				eventHandled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first so the expanded list can return to it through
				// restoreListPosition.
				savePlaybackState();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audioplayer_1589065912_41633676d2");
				eventHandled = true;
				break;
			case R.id.repeat_mode_all:
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					eventHandled = true;
				}
				break;
			case R.id.repeat_mode_off:
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					eventHandled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (currentPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					eventHandled = true;
				}
				break;
			// Share text comes from the service's now-playing text plus a shareable uri if the
			// service is prepared, else from the selected track's description, else from the app
			// label.
			case R.id.share:
				{
					String txtToShare = "";
					// A prepared service supplies the text even when it is playing another
					// screen's list, since isCurrentPlaylist is not checked here.
					if (audioService != null && audioService.isPrepared()) {
						String text = audioService.getNowPlayingText();
						if (text != null && text.length() > 0 &&
								!text.equals(getString(R.string.no_track))) {
							txtToShare = getString(R.string.listening_to, text);
						}

						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null && currentItem.hasShareableUri()) {
							if (txtToShare.length() > 0) {
								txtToShare += " ";
							}
							txtToShare += currentItem.uri;
						}
					} else if (currentPlaylist != null &&
							currentPlaylist.getCurrentIndex() != -1) {
						txtToShare = describeTrack(currentPlaylist.getCurrentItem());
					}
					// Falls back to the listening_to string built around the label for appColor
					// when nothing else produced text.
					if (txtToShare.length() == 0) {
						txtToShare = getString(R.string.listening_to,
											   AppColors.getLabel(this, appColor));
					}
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra(Intent.EXTRA_TEXT, txtToShare);
					startActivity(sendIntent);
					eventHandled = true;
				}
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistOrder.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistOrder.SHUFFLE, null);
				break;
			// Marked handled even without a service, so stop never reaches the superclass.
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
											   this, audioService.getClass());
					startService(intent);
				}
				eventHandled = true;
				break;
			default:
				break;
		}

		return eventHandled || super.onOptionsItemSelected(item);
	}

	/**
	 * True only when both lists exist and the service's list counts as the same playlist by
	 * isSamePlaylist. Most UI updates are gated on it.
	 */
	private boolean isCurrentPlaylist() {
		return audioService != null &&
			   currentPlaylist != null &&
			   currentPlaylist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The menu group id carries the action (6 info, 1 ringtone, 2 notification, 3 alarm, 4 share)
	 * and the item id carries the track index. onContextItemSelected decodes both.
	 */
	@Override
	public final void populateContextMenu(ContextMenu menu,
										  int index) {
		if (currentPlaylist != null &&
				currentPlaylist.isValidIndex(index)) {
			AudioItem item = currentPlaylist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.title);

				menu.add(6, index, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Ringtone is offered only when hasTelephony reports a phone radio or cannot tell.
			if (canSetRingtone && hasTelephony()) {
				menu.add(1, index, Menu.NONE,
						 R.string.audio_context_menu_ringtone);
			}
			if (canSetNotification) {
				menu.add(2, index, Menu.NONE,
						 R.string.audio_context_menu_notification_sound);
			}
			if (canSetAlarm) {
				menu.add(3, index, Menu.NONE,
						 R.string.audio_context_menu_alarm_sound);
			}
			if (canShare) {
				menu.add(4, index, Menu.NONE,
						 R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The item id is the track index and the group id is the action. An item id of -1 is not a
	 * track and goes to the superclass, as do unknown groups.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		int index = menuItem.getItemId();

		if (index == -1) {
			return super.onContextItemSelected(menuItem);
		}

		switch (menuItem.getGroupId()) {
		case 6:
			if (currentPlaylist != null) {
				final AudioItem item =
					currentPlaylist.getItem(index);
				if (item != null) {
					pendingItem = item;
					// showDialog(3) leads to onPrepareDialog, which starts the fetch for
					// pendingItem.
					showDialog(3);
				}
			}
			break;

		// Ringtone, notification and alarm share one flow: with write-settings permission go
		// straight to the storage check, otherwise first send the user to the system settings
		// screen.
		case 1:
			if (canSetRingtone) {
				if (canWriteSettings()) {
					requestStorageForSet(1, index);
				} else {
					requestWriteSettings(1, index);
				}
			}
			break;

		case 2:
			if (canSetNotification) {
				if (canWriteSettings()) {
					requestStorageForSet(2, index);
				} else {
					requestWriteSettings(2, index);
				}
			}
			break;

		case 3:
			if (canSetAlarm) {
				if (canWriteSettings()) {
					requestStorageForSet(3, index);
				} else {
					requestWriteSettings(3, index);
				}
			}
			break;

		case 4:
			if (canShare) {
				Intent shareIntent = null;
				if (currentPlaylist != null) {
					final AudioItem item =
						currentPlaylist.getItem(index);
					if (item != null) {
						String txtToShare = describeTrack(item);
						if (txtToShare.length() == 0) {
							txtToShare = getString(R.string.listening_to,
												   AppColors.getLabel(this, appColor));
						}
						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, txtToShare);
					} else {
						Toast.makeText(
							this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
							.show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
								   Toast.LENGTH_LONG).show();
				}

				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;

		// For a remote, non-live item, queues a download. When the download fires its
		// PendingIntent, PLAY is sent for this index with the playlist id, the manager prefix and
		// a nested PendingIntent that reloads the playlist file.
		case 11:
			if (currentPlaylist != null) {
				AudioItem item = currentPlaylist.getItem(index);
				if (item != null && item.isRemote() && !item.type.isLiveStream()) {
					// Each PendingIntent takes a fresh RequestCodes value. With flags 0,
					// PendingIntents whose intents differ only in extras and share a request code
					// would match, and the first one's extras would be reused.
					int requestCode = RequestCodes.next();

					Playlist playlist = currentPlaylist;

					String itemTitle = item.title;

					Intent intent = new Intent(
						"com.ixlerel.dev532338.app719647.audio.action.PLAY", null,
						this, AudioService.class);
					intent.putExtra("com.ixlerel.dev532338.app719647.extra.TRACK_INDEX", index);
					intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE", 0);
					if (playlist != null) {
						intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_ID", playlist.id);
					}
					intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_MANAGER_PREFIX",
							Audioplayer_1589065912_41633676d2_PlaylistManager.getActionPrefix());
					if (itemTitle != null && !itemTitle.isEmpty()) {
						intent.putExtra("com.ixlerel.dev532338.app719647.extra.TITLE",
											itemTitle);
					}

					Intent loadPlaylistIntent = Audioplayer_1589065912_41633676d2_PlaylistManager.createLoadIntent(this,
							"Audioplayer_1589065912_41633676d2_playlist.json");
					intent.putExtra("com.ixlerel.dev532338.app719647.extra.PLAYLIST_LOAD_INTENT",
							PendingIntent.getService(this, RequestCodes.next(), loadPlaylistIntent, 0));
					PendingIntent autoPlayPendingIntent = PendingIntent.getService(this, requestCode, intent, 0);
					if (autoPlayPendingIntent != null) {
						// Uses the bound cache service directly when it is available, otherwise
						// starts the service with a DOWNLOAD intent carrying the same uri and auto
						// play data.
						if (cacheService != null) {
							cacheService.enqueueDownload(
								item.uri, false, true,
								autoPlayPendingIntent);
						} else {
							Intent downloadIntent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null,
												getApplicationContext(),
												AudioCacheService.class);
							downloadIntent.putExtra(
								"com.ixlerel.dev532338.app719647.extra.FROM_URI",
								item.uri);
							downloadIntent.putExtra(
								"com.ixlerel.dev532338.app719647.extra.AUTOPLAY", true);
							downloadIntent.putExtra(
								"com.ixlerel.dev532338.app719647.extra.AUTOPLAY_INTENT",
								autoPlayPendingIntent);
							startService(downloadIntent);
						}

						Analytics.trackEvent("Audio", "Play", "Audioplayer_1589065912_41633676d2");
					} else {
						Toast.makeText(
							this,
							R.string.error_unable_to_start_audio_service,
							Toast.LENGTH_LONG)
							.show();
					}
				}
			}
			break;

		// A plain download without auto play, limited to remote items that are not live streams.
		case 12:
			if (currentPlaylist != null) {
				AudioItem item = currentPlaylist.getItem(index);
				if (item != null && item.isRemote() && !item.type.isLiveStream()) {
					if (cacheService != null) {
						cacheService.download(
							item.uri);
					} else {
						Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DOWNLOAD", null,
												   getApplicationContext(),
												   AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI",
											item.uri);
						intent.putExtra("com.ixlerel.dev532338.app719647.extra.AUTOPLAY",
											false);
						startService(intent);
					}
				}
			}
			break;

		// Cancelling needs the bound cache service. Without it, nothing happens.
		case 13:
			if (currentPlaylist != null && cacheService != null) {
				AudioItem item = currentPlaylist.getItem(index);
				if (item != null) {
					cacheService.cancelDownload(
						item.uri);
				}
			}
			break;

		// Both groups play the track and log the same analytics event as a row click.
		case 14:
		case 15:
			playTrack(index);

			Analytics.trackEvent("Audio", "Play", "Audioplayer_1589065912_41633676d2");
			break;

		// Pause here, and stop in group 17, act only when the index is the service's current track
		// in this same playlist.
		case 16:
			if (audioService != null && currentPlaylist != null &&
					currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
					currentPlaylist.isCurrentIndex(index)) {
				audioService.resumePosition = 0;
				audioService.setAutoResume(false);
				Intent intent =
					new Intent(
						audioService.getPauseAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;

		case 17:
			if (audioService != null && currentPlaylist != null &&
					currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
					currentPlaylist.isCurrentIndex(index)) {
				audioService.resumePosition = 0;
				audioService.setAutoResume(false);
				Intent intent =
					new Intent(
						audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;

		// For the current track, rewinds the service to 0 and resets its cache size entry to 0.
		// For any other track, only the size entry is reset, and only with a cache service. The
		// list rebinds only if something changed.
		case 18:
			{
				boolean updateList = false;
				if (audioService != null && currentPlaylist != null) {
					if (currentPlaylist.isSamePlaylist(audioService.getPlaylist()) &&
							currentPlaylist.isCurrentIndex(index)) {
						audioService.resumePosition = 0;
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setSize(
								currentPlaylist.getItemUri(index), 0);
						}
						updateList = true;
					} else if (cacheService != null) {
						cacheService.setSize(
							currentPlaylist.getItemUri(index), 0);
						updateList = true;
					}
				}

				if (updateList) {
					RecyclerView.Adapter adapter = recyclerView.getAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;

		// Deletes the cached copy through the bound service, or by starting the cache service with
		// a DELETE intent for the uri.
		case 19:
			if (currentPlaylist != null) {
				AudioItem item = currentPlaylist.getItem(index);
				if (item != null) {
					if (cacheService != null) {
						cacheService.deleteCached(item.uri);
					} else {
						Intent intent = new Intent("com.ixlerel.dev532338.app719647.AudioCache.action.DELETE", null,
												   getApplicationContext(),
												   AudioCacheService.class);
						intent.putExtra("com.ixlerel.dev532338.app719647.extra.FROM_URI",
											item.uri);
						startService(intent);
					}
				}
			}
			break;

		default:
			return super.onContextItemSelected(menuItem);
		}
		return true;
	}

	/**
	 * Records the pending request. Without storage permission, it either explains through a dialog
	 * or asks directly, using the type 1 to 3 as the request code. With permission, it sets the
	 * sound at once and clears the pending fields.
	 */
	private void requestStorageForSet(final int type, final int index) {
		pendingType = type;
		pendingIndex = index;
		if (ContextCompat.checkSelfPermission(this,
									Manifest.permission.
										WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, the request is made only after the user confirms. Cancel,
			// dismissal or any other button clears the pending fields.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				showConfirmDialog(getString(
									  R.string.file_save_permission_request),
								  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_NEGATIVE:
								pendingType = -1;
								pendingIndex = -1;
								return;
							case DialogInterface.BUTTON_POSITIVE:
								// pendingType serves as the request code so that
								// onRequestPermissionsResult can switch on it and recover the
								// sound type.
								ActivityCompat.requestPermissions(
									Audioplayer_1589065912_41633676d2.this,
									new String[] {
										Manifest.permission.
											WRITE_EXTERNAL_STORAGE },
									pendingType);
								return;
							default:
								pendingType = -1;
								pendingIndex = -1;
								return;
						}
					}
				}, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						pendingType = -1;
						pendingIndex = -1;
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(
				this, new String[] {
					Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, type);
			return;
		}

		switch (type) {
			case 1:
				setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			default:
				break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * One listener serves both buttons and tells them apart by the which argument.
	 */
	private void showConfirmDialog(
		String message,
		DialogInterface.OnClickListener onOkButtonClickListener,
		DialogInterface.OnCancelListener onCancelListener) {
		new android.support.v7.app.AlertDialog.Builder(this)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, onOkButtonClickListener)
			.setNegativeButton(android.R.string.cancel, onOkButtonClickListener)
			.setOnCancelListener(onCancelListener)
			.create()
			.show();
	}

	/**
	 * Request codes 1, 2 and 3 map to ringtone, notification and alarm, and a denial drops the
	 * request. The pending fields are cleared after every code, including codes passed to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.
							PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex,
								  RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.
							PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex,
								  RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (grantResults.length > 0 &&
						grantResults[0] == PackageManager.
							PERMISSION_GRANTED) {
					setAsRingtone(pendingIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			default:
				super.onRequestPermissionsResult(
					requestCode, permissions, grantResults);
				break;
		}

		pendingType = -1;
		pendingIndex = -1;
	}

	/**
	 * Asks for confirmation, then opens the system write-settings page for this package.
	 * onActivityResult resumes with requestStorageForSet once the permission is granted.
	 */
	private void requestWriteSettings(final int type, final int index) {
		pendingType = type;
		pendingIndex = index;
		showConfirmDialog(
			getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(
					DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						pendingType = -1;
						pendingIndex = -1;
						return;
					case DialogInterface.BUTTON_POSITIVE:
						Intent intent = new Intent(
							Settings.ACTION_MANAGE_WRITE_SETTINGS);
						intent.setData(Uri.parse("package:com.ixlerel.dev532338.app719647"));
						startActivityForResult(intent,
												   REQUEST_WRITE_SETTINGS);
						return;
					default:
						pendingType = -1;
						pendingIndex = -1;
						return;
					}
				}
			}, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pendingType = -1;
					pendingIndex = -1;
				}
			});
	}

	/**
	 * Below API level 23 this always returns true.
	 *
	 * @return True if the calling application can write system settings
	 */
	private boolean canWriteSettings() {
		boolean permission = true;

		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.M) {
			permission = Settings.System.canWrite(this);
		}

		return permission;
	}

	/**
	 * Clears the fetch state at once, then swaps progress dialog 3 for info dialog 2, resetting
	 * the scroll offset to the top.
	 */
	private void showTrackInfo(final AudioItem trackItem, final StreamInfo info) {
		infoTask = null;
		pendingItem = null;
		// Posting moves the dialog work onto the handler's thread, the UI thread that created it,
		// since metadata callbacks may arrive on another thread.
		if (handler != null) {
			handler.post(
				new Runnable() {
					@Override
					public void run() {
						removeDialog(3);
						setTrackInfo(trackItem, info);
						trackInfoScrollY = 0;
						showingTrackInfo = true;
						showDialog(2);
						isNewSource(trackItem.uri);
					}
				});
		}
	}

	/**
	 * Builds the dialog text from stream metadata. With a song title, the item title, a blank line
	 * and the song title are joined with the system line separator; for example "Morning" and
	 * "Intro" give "Morning", an empty line, then "Intro". Null info, or the empty() instance,
	 * leaves just the item title and no status block.
	 */
	private void setTrackInfo(AudioItem trackItem, StreamInfo info) {
		// The check against StreamInfo.empty() uses !=, a reference comparison, so only that exact
		// instance counts as empty.
		if (info != null && info != StreamInfo.empty()) {
			final String newLine = System
				.getProperty(
					"line.separator");
			if (info.getSongTitle().length() > 0) {
				trackInfoTitle =
					trackItem.title +
						newLine +
						newLine +
						info.getSongTitle();
			} else {
				trackInfoTitle =
					trackItem.title;
			}
			// A serverStatus of 0 reads as offline and any other value as online. Each line after
			// it is a formatted string for listeners, peak, max and bitrate.
			trackInfoShoutcast =
					getString(
						info.serverStatus != 0
							? R.string.metadata_status_online
							: R.string.metadata_status_offline) +
					newLine +
					getString(
						R.string.metadata_current_listeners,
						info.currentListeners,
						info.uniqueListeners) +
					newLine +
					getString(
						R.string.metadata_peak_listeners,
						info.peakListeners) +
					newLine +
					getString(
						R.string.metadata_max_listeners,
						info.maxListeners) +
					newLine +
					getString(
						R.string.metadata_bitrate,
						info.bitrate);
		} else {
			trackInfoTitle =
				trackItem.title;
			trackInfoShoutcast =
				"";
		}
		// Stream metadata carries no artist, album or year, so those rows are hidden in dialog 2.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription =
			trackItem.description;
	}

	/**
	 * False for null and for the uri that last failed, so a failing stream is not queried again
	 * until another stream fails.
	 */
	private boolean isNewSource(String source) {
		return source != null && (!source.equals(lastBadHtml));
	}

	/**
	 * Dialog 2 holds the inflated track info view, kept in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; OK or cancel clears showingTrackInfo. Dialog 3 is an indeterminate
	 * progress dialog whose cancel stops the running fetch.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 2:
			{
				trackInfoView =
					LayoutInflater.from(this).inflate(
						R.layout.audio_track_info, null);

				return new android.support.v7.app.AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								showingTrackInfo = false;
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								showingTrackInfo = false;
							}
						})
						.create();
			}
		case 3:
			{
				ProgressDialog dialog =
					new ProgressDialog(this);
				dialog.setMessage(
					getString(R.string.getting_track_info));
				dialog.setIndeterminate(true);
				dialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(
							final DialogInterface dialog) {
							// Cleanup runs only while a task is running. removeDialog discards the
							// managed dialog so the next showDialog(3) builds a fresh one.
							if (infoTask != null) {
								infoTask.cancel(true);
								infoTask = null;
								pendingItem = null;
								removeDialog(3);
							}
						}
					});
				return dialog;
			}
		default:
			return super.onCreateDialog(id);
		}
	}

	/**
	 * Preparing dialog 3 is what starts the metadata fetch for pendingItem. Preparing dialog 2
	 * copies the stored fields into its views.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
		default:
			{
				break;
			}
		case 3:
			{
				final AudioItem item = pendingItem;
				if (item != null) {
					// Live streams get server metadata from RemoteMetadataTask unless their uri
					// failed last time, in which case the dialog opens at once with empty info.
					if (item.type.isLiveStream()) {
						if (isNewSource(item.uri)) {
							pendingItem = item;
							RemoteMetadataTask metadataTask =
								new RemoteMetadataTask(
										new RemoteMetadataTask.Listener() {
									@Override
									public void onResult(StreamInfo info) {
										if (info == null) {
											// Remember the failing source so it isn't queried again.
											lastBadHtml = item.uri;
										}
										showTrackInfo(item, info);
									}
								});
							infoTask = metadataTask;
							metadataTask.execute(new String[] { item.uri });
							return;
						}
						showTrackInfo(item, StreamInfo.empty());
						return;
					}

					// Other items read their own tags: assets through a file descriptor under the
					// playlist folder, and anything else through StreamProbeTask with the uri.
					pendingItem = item;
					InfoLoadingTask.Listener metadataListener =
						new InfoLoadingTask.Listener() {
							@Override
							public void onResult(StreamInfo info) {
								// The file's own tags.
								final String title = info != null ? info.title : null;
								final String artist = info != null ? info.artist : null;
								final String album = info != null ? info.album : null;
								final String year = info != null ? info.year : null;
								infoTask = null;
								pendingItem = null;
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											removeDialog(3);
											// An empty or missing tag title falls back to the
											// playlist title. A null artist, album or year hides
											// that row.
											trackInfoTitle = title != null && title.length() > 0
													? title : item.title;
											trackInfoArtist = artist;
											trackInfoAlbum = album;
											trackInfoYear = year;
											trackInfoShoutcast = "";
											trackInfoDescription = item.description;
											trackInfoScrollY = 0;
											showingTrackInfo = true;
											showDialog(2);
										}
									});
								}
							}
						};
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(metadataListener);
						infoTask = assetTask;
						try {
							String fileName = item.uri;
							// Example: folder "a/b" and file "x.mp3" give "a/b/x.mp3". A null or
							// empty folder uses the file name alone.
							String folder = currentPlaylist.folder;
							String assetPath = folder != null && !"".equals(folder)
									? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
							return;
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										removeDialog(3);
										setTrackInfo(item, null);
										trackInfoScrollY = 0;
										showingTrackInfo = true;
										showDialog(2);
									}
								});
							}
							return;
						}
					}
					StreamProbeTask probeTask = new StreamProbeTask(metadataListener);
					infoTask = probeTask;
					probeTask.execute(new String[] { item.uri });
					return;
				}

				// With no pending item, such as after a cancelled fetch, the progress dialog is
				// only removed.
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
		// Each optional section (artist, album, year, stream status, description) shows its
		// heading, divider and text only when its field is non-empty. Otherwise all three are
		// GONE.
		case 2:
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(
											  R.string.track_has_no_title));
					}
				}

				View artistRowView =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
					if (artistRowView != null) {
						artistRowView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistRowView != null) {
						artistRowView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}

				View albumRowView =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLineView =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
					if (albumRowView != null) {
						albumRowView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumRowView != null) {
						albumRowView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}

				View yearRowView =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLineView =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
					if (yearRowView != null) {
						yearRowView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearRowView != null) {
						yearRowView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}

				View shoutcastRowView =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (shoutcastRowView != null) {
						shoutcastRowView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastRowView != null) {
						shoutcastRowView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				View descriptionRowView =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionRowView != null) {
						descriptionRowView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// The scroll is posted so it runs after layout, when the restored offset
						// can be applied. It happens only when a description is shown.
						final ScrollView scrollView = (ScrollView)
							trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Runnable() {
								@Override
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				} else {
					if (descriptionRowView != null) {
						descriptionRowView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
	}

	/**
	 * On return from the write-settings screen, the flow continues to the storage step only if the
	 * permission is now granted and a request is still pending. Every request code also reaches
	 * the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_WRITE_SETTINGS:
				if (canWriteSettings()) {
					if (pendingType != -1
							&& pendingIndex != -1) {
						requestStorageForSet(pendingType, pendingIndex);
					}
				} else {
					pendingType = -1;
					pendingIndex = -1;
				}
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE reports no telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager)getSystemService(
								  Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Checks in order: mounted external storage, a playlist, a valid index, not a live stream, and
	 * a phone when the type is ringtone. Each failure shows a toast. SetRingtoneService then gets
	 * the item, its folder and the RingtoneManager type.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		if (isStorageMounted()) {
			if (currentPlaylist != null) {
				AudioItem item =
					currentPlaylist.isValidIndex(index)
						? currentPlaylist.getItem(index) : null;
				if (item != null) {
					if (item.type.isLiveStream()) {
						Toast.makeText(
							this, getString(R.string.
											unable_to_set_live_stream,
											getTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
						return;
					}

					if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
							this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
						return;
					}

					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra(
						"com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra(
						"com.ixlerel.dev532338.app719647.SetRingtoneService.AUDIO_FOLDER",
						currentPlaylist.folder);
					intent.putExtra(
						"com.ixlerel.dev532338.app719647.SetRingtoneService.RINGTONE_TYPE",
						ringtoneType);
					startService(intent);
				} else {
					Toast.makeText(
						this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
							   Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this, getString(R.string.unable_to_set_no_external_storage,
								getTypeName(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				return getString(R.string.ringtone);

			case RingtoneManager.TYPE_NOTIFICATION:
				return getString(R.string.notification_sound);

			case RingtoneManager.TYPE_ALARM:
				return getString(R.string.alarm_sound);

			default:
				throw new IllegalArgumentException("Invalid type: " + type);

		}
	}

	private static boolean isStorageMounted() {
		String storageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(storageState);
	}

	/**
	 * Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)", then a
	 * space and the uri if it is shareable. An item without a title falls back to its uri. The
	 * result is wrapped in the listening_to string.
	 */
	private String describeTrack(AudioItem item) {
		String trackName = "";
		if (item != null) {
			String trackTitle = item.title;
			if (trackTitle != null && trackTitle.length() > 0) {
				trackName = trackTitle;
				String artist = item.artist;
				String album = item.album;
				String year = item.year;

				boolean showArtist = artist != null &&
									  artist.length() > 0;
				boolean showAlbum = album != null &&
									 album.length() > 0;
				boolean showYear = year != null &&
									year.length() > 0;

				// The parentheses appear only when at least one of artist, album or year is
				// non-empty, and the parts are joined with ", ".
				if (showArtist || showAlbum || showYear) {
					trackName += " (";
					if (showArtist) {
						trackName += artist;
						if (showAlbum) {
							trackName += ", " + album;
						}

						if (showYear) {
							trackName += ", " + year;
						}
					} else
					if (showAlbum) {
						trackName += album;

						if (showYear) {
							trackName += ", " + year;
						}
					} else
					if (showYear) {
						trackName += year;
					}
					trackName += ")";
				}

				if (item.hasShareableUri()) {
					if (trackName.length() > 0) {
						trackName += " ";
					}
					trackName += item.uri;
				}
			} else {
				String uriStr = item.uri;
				if (uriStr != null && uriStr.length() > 0) {
					trackName = item.uri;
				}
			}
		}

		return getString(R.string.listening_to,
							 trackName);
	}

	/**
	 * Play gives the service this list and its current index, while pause and stop just send their
	 * action. Prev and next drive the service only when it plays this list. Otherwise they move
	 * the local selection and rebind the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}

		int id = v.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(currentPlaylist);
				audioService.resumePosition = 0;

				Intent intent = new Intent(
					audioService.getPlayAction(), null,
					Audioplayer_1589065912_41633676d2.this,
					audioService.getClass());
				// Without a playlist the index is 0. A playlist with no selection passes its
				// current index of -1 unchanged.
				intent.putExtra(
					"com.ixlerel.dev532338.app719647.extra.TRACK_INDEX",
					currentPlaylist != null ? currentPlaylist
						.getCurrentIndex() : 0);
				intent.putExtra(
					"com.ixlerel.dev532338.app719647.extra.PLAYER_TYPE",
					0);
				startService(intent);

				Analytics.trackEvent("Audio", "Play", "Audioplayer_1589065912_41633676d2");
			}
		} else if (id == R.id.pause) {
			if (audioService != null) {
				Intent intent = new Intent(
					audioService.getPauseAction(), null,
					Audioplayer_1589065912_41633676d2.this,
					audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(
					audioService.getStopAction(), null,
					Audioplayer_1589065912_41633676d2.this,
					audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.prev) {
			if (isCurrentPlaylist()) {
				Intent intent =
					new Intent(audioService.getPreviousAction(),
											 null,
											 Audioplayer_1589065912_41633676d2.this,
											 audioService.getClass());
				startService(intent);
			} else if (currentPlaylist != null) {
				// The service plays another playlist, so only move this list.
				currentPlaylist.previous();
				RecyclerView.Adapter adapter =
					recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
								   Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isCurrentPlaylist()) {
				Intent intent =
					new Intent(audioService.getNextAction(),
											 null,
											 Audioplayer_1589065912_41633676d2.this,
											 audioService.getClass());
				startService(intent);
			} else if (currentPlaylist != null) {
				// The service plays another playlist, so only move this list.
				currentPlaylist.next(AdvanceMode.MANUAL);
				RecyclerView.Adapter adapter =
					recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
								   Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle) {
			// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
			PlaylistOrder shufflingMode =
				getShuffleMode();
			if (shufflingMode == PlaylistOrder.SEQUENTIAL) {
				setShuffleMode(PlaylistOrder.SHUFFLE,
								   getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlaylistOrder.SEQUENTIAL,
								   getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat) {
			// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
			// each step.
			RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
				case OFF:
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
									  getString(R.string.repeat_is_off));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Expands the refresh item's action view as the spinner. Without a menu yet, the request is
	 * kept in startProgressWhenReady and replayed by onCreateOptionsMenu.
	 */
	private void startRefreshing() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshing() {
		if (refreshItem != null) {
			MenuItemCompat.collapseActionView(refreshItem);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Rebuilds the seek bar and labels from the service. When this screen's list is the service's,
	 * the bar is enabled with max set to the duration, a seek listener is attached, and polling
	 * starts if it is playing. Otherwise the controls reset to the no-track state.
	 */
	private void refreshPlayerUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar == null) {
			return;
		}

		if (audioService != null && isCurrentPlaylist()) {
			seekBar.setEnabled(true);
			if (audioService.isPrepared()) {
				seekBar.setMax(audioService.getDuration());

				// The title is replaced only when no view is cached, no title is known, or it
				// shows the placeholder, so text set by a broadcast, such as an error, is kept.
				if (titleView == null || statusText == null ||
					statusText.equals(
						getString(R.string.no_track))) {
					setTrackTitle(
						audioService.getNowPlayingText());
				}

				int position = audioService.getCurrentPosition();
				if (position != -1) {
					seekBar.setProgress(position);
					setCurrentTime(
						TimeFormat.format(position));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration != -1) {
					setTotalTime(
						TimeFormat.format(duration));
				} else {
					setTotalTime("0:00");
				}

				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressRunnable, 1000L);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(
				new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onStartTrackingTouch(
						SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(
						SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(
						SeekBar seekBar,
						int progress,
						boolean fromUser) {
						// Only user drags seek, and only on this screen's list. setProgress calls
						// from polling arrive with fromUser false.
						if (fromUser) {
							if (audioService != null) {
								if (isCurrentPlaylist()) {
									audioService.seekTo(progress);
								}
								setCurrentTime(
									TimeFormat.format(
										progress));
							}
						}
					}
				});
			setPlayPauseVisible(audioService.isPlaying());
		} else {
			seekBar.setEnabled(false);
			seekBar.setProgress(0);

			setPlayPauseVisible(false);
			setCurrentTime("0:00");

			setTotalTime("0:00");
			setTrackTitle(
				getString(R.string.no_track));

			stopBlinking();

			final RecyclerView.Adapter adapter =
				recyclerView.getAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sends LOAD for the playlist file with maxAge in milliseconds as MAX_AGE_MILLISECS. The
	 * result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.action.LOAD", null,
								   this, Audioplayer_1589065912_41633676d2_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
							"Audioplayer_1589065912_41633676d2_playlist.json");
		intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * The playlist reaches the manager through its static setCurrentPlaylist, not the intent, so
	 * it must be set before startService.
	 */
	private void savePlaylist() {
		Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589065912_41633676d2.PlaylistManager.action.SAVE", null,
								   this, Audioplayer_1589065912_41633676d2_PlaylistManager.class);
		intent.putExtra(
			"com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME",
			"Audioplayer_1589065912_41633676d2_playlist.json");
		Audioplayer_1589065912_41633676d2_PlaylistManager.setCurrentPlaylist(currentPlaylist);
		startService(intent);
	}

	/**
	 * Pause shows only when asked and the service plays this list. Otherwise play shows. Exactly
	 * one of the two buttons is visible when both exist.
	 */
	private void setPlayPauseVisible(boolean playerVisible) {
		boolean playerPlaying = playerVisible && isCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playerPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playerPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * SHUFFLE keeps the current drawable and tints it active. Other values reset it to the shuffle
	 * drawable tinted inactive.
	 */
	private void updateShuffleIcon(PlaylistOrder shuffleMode) {
		ImageButton indicatorShuffle =
			(ImageButton)findViewById(R.id.indicator_shuffle);
		if (indicatorShuffle != null) {
			switch (shuffleMode) {
				case SEQUENTIAL:
					indicatorShuffle.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					indicatorShuffle.setColorFilter(
						inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case SHUFFLE:
					indicatorShuffle.setColorFilter(
						activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicatorShuffle.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_shuffle_black_24dp));
					indicatorShuffle.setColorFilter(
						inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	/**
	 * ONE_TRACK swaps in the repeat-one drawable. ALL_TRACKS ends with the plain repeat drawable
	 * tinted active, and OFF with it tinted inactive.
	 */
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView indicatorRepeat =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (indicatorRepeat != null) {
			switch (repeatMode) {
				case OFF:
					indicatorRepeat.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(
						inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
				case ONE_TRACK:
					indicatorRepeat.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_repeat_one_black_24dp));
					indicatorRepeat.setColorFilter(
						activeColor,
						PorterDuff.Mode.SRC_IN);
					break;
				case ALL_TRACKS:
					indicatorRepeat.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
					indicatorRepeat.setColorFilter(
						activeColor, PorterDuff.Mode.SRC_IN);
					break;
				default:
					indicatorRepeat.setImageDrawable(
						getResources().getDrawable(
							R.drawable.ic_repeat_black_24dp));
					indicatorRepeat.setColorFilter(
						inactiveColor, PorterDuff.Mode.SRC_IN);
					break;
			}
		}
	}

	private void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Reuses one Toast so rapid toggles replace the text instead of stacking messages. Empty or
	 * null messages are ignored.
	 */
	private void showToast(String message) {
		if (message == null || message.length() == 0) {
			return;
		}

		if (toast == null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		}
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}

	private void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * statusText is updated even when the view is missing, so saved state and the no-track checks
	 * see the latest title.
	 */
	private void setTrackTitle(String text) {
		statusText = text;
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}

		if (titleView != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Stops only when currentTimeView is known, then forces the view visible so a blink cannot
	 * leave it hidden.
	 */
	private void stopBlinking() {
		if (blinkHelper != null) {
			if (currentTimeView != null) {
				blinkHelper.stop();
				currentTimeView.setVisibility(View.VISIBLE);
			}
		}
	}

	private void startBlinking() {
		if (blinkHelper != null) {
			blinkHelper.start();
		}
	}

	private void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * True only with a cache service, a non-empty name, and an existing file at the path the
	 * service gives for it.
	 */
	private boolean isCachedFileAvailable(String fileName) {
		return cacheService != null && fileName != null && fileName.length() > 0
				&& new File(cacheService.getFilePath(fileName)).exists();
	}

	// Hands the given playlist to the service, keeping the playing track
	// selected when the service already plays an equivalent playlist.
	private void applyPlaylistToService(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				// If the service's list differs in contents from currentPlaylist but is the same
				// playlist, the new list's selection is moved to the service's playing item. An
				// unrelated playlist returns early, and the service keeps it.
				if (!servicePlaylist.matches(currentPlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// The service's own index is kept if it still points at the playing item.
					// Otherwise the item is looked up in the new list, first by item and then by
					// uri, giving -1 if it is not found.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.areSame(servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = playlist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = playlist.indexOf(currentItem.uri);
							}
						} else {
							trackIndex = -1;
						}
					}
					// An invalid index or -1 leaves the new list's selection unchanged.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				// The new list takes the service's playback state before being handed over.
				playlist.state = audioService.getState();
			}
			audioService.setPlaylist(playlist);
			// Every setPlaylist call in this class is followed by resetting resumePosition to 0.
			// Keep the two together.
			audioService.resumePosition = 0;
		}
	}

	/**
	 * Background pass over the playlist. It reconciles each item's cache record with the settings
	 * and the files on disk, marks the service's current item as playing, streaming or paused, and
	 * returns whether any record changed so that onPostExecute can rebind the list.
	 */
	final class CacheStateTask extends AsyncTask<Void, Void, Boolean> {
		Audioplayer_1589065912_41633676d2 activity;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean metadataChanged = false;
			if (activity.currentPlaylist != null &&
					activity.cacheService != null) {
				final boolean cachingEnabled =
					CacheSettings.isCachingEnabled();
				final boolean downloadingEnabled =
					CacheSettings.isAutoDownloadEnabled();

				if (activity.audioService != null) {
					boolean isCurrentPlaylist = activity.currentPlaylist.isSamePlaylist(
							activity.audioService.getPlaylist());
					// AudioItem.empty() as the current item means no row matches while the service
					// plays another list.
					AudioItem currentItem =
						isCurrentPlaylist
							? activity.audioService.getCurrentItem()
							: AudioItem.empty();
					int itemCount = activity.currentPlaylist.size();
					for (int i = 0; i < itemCount && !isCancelled(); i++) {
						AudioItem item =
							activity.currentPlaylist.getItem(i);
						if (item != null) {
							String uri =
								item.uri;
							boolean matches = item.isSameItem(currentItem);
							if (activity.cacheService.hasItem(uri)) {
								CacheItem cacheItem =
									activity.cacheService.getCacheItem(uri);
								// Permanent records lose that flag when caching is off or the file
								// is gone. Downloaded records become permanent if caching is on
								// and the file exists, and are otherwise reset to NONE.
								if (cacheItem.permanent) {
									if (!(cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName))) {
										activity.cacheService.setPermanent(
											uri, false);
										metadataChanged = true;
									}
								} else if (cacheItem.state == CacheState.DOWNLOADED) {
									if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.cacheService.setPermanent(uri, true);
									} else {
										activity.cacheService.setStatus(
											uri, CacheState.NONE);
									}
									metadataChanged = true;
								}

								CacheState state = cacheItem.state;
								// QUEUED remote items that are not live streams are downloaded
								// when auto download is on. Rows still marked PLAYING or STREAMING
								// that are no longer the service's item are set to STOPPED.
								if (downloadingEnabled &&
										state == CacheState.QUEUED) {
									if (item.isRemote() && !item.type.isLiveStream()) {
										activity.cacheService.download(
											item.uri);
									}
								} else
								if ((state == CacheState.PLAYING ||
										state == CacheState.STREAMING) &&
										(!isCurrentPlaylist || !matches)) {
									activity.cacheService.setStatus(
										uri, CacheState.STOPPED);
									metadataChanged = true;
								}
							}

							// The current item is marked from the live service state. A service
							// that is neither playing nor paused skips the mark and leaves
							// metadataChanged as it was.
							if (isCurrentPlaylist && matches) {
								if (activity.audioService.isPlaying()) {
									if (activity.audioService.isStreaming()) {
										activity.cacheService.setStatus(
											uri, CacheState.STREAMING);
									} else {
										activity.cacheService.setStatus(
											uri, CacheState.PLAYING);
									}
								} else {
									if (!activity.audioService.isPaused()) {
										continue;
									}
									activity.cacheService.setStatus(
										uri, CacheState.PAUSED);
								}
								metadataChanged = true;
							}
						}
					}
				} else {
					// Without a service only the permanence checks run. Records that need no
					// change continue without setting metadataChanged.
					int itemCount = activity.currentPlaylist.size();
					for (int i = 0; i < itemCount && !isCancelled(); i++) {
						AudioItem item = activity.currentPlaylist.getItem(i);
						if (item != null) {
							String uri = item.uri;
							if (activity.cacheService.hasItem(uri)) {
								CacheItem cacheItem =
									activity.cacheService.getCacheItem(uri);
								if (cacheItem.permanent) {
									if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										continue;
									}
									activity.cacheService.setPermanent(uri, false);
								} else {
									if (cacheItem.state != CacheState.DOWNLOADED) {
										continue;
									}
									if (cachingEnabled && activity.isCachedFileAvailable(cacheItem.fileName)) {
										activity.cacheService.setPermanent(uri, true);
									} else {
										activity.cacheService.setStatus(uri, CacheState.NONE);
									}
								}
								metadataChanged = true;
							}
						}
					}
				}
			}

			return metadataChanged;
		}

		@Override
		protected void onCancelled() {}

		@Override
		protected void onPostExecute(Boolean metadataChanged) {
			// Results from a cancelled task are dropped, and the list rebinds only when a record
			// changed.
			if (!isCancelled() && metadataChanged && activity.recyclerView != null) {
				RecyclerView.Adapter adapter =
					activity.recyclerView.getAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
