package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Playlist management service. Loads, expands and saves playlists on the service's worker thread.
 * 
 * The caller is responsible for creating an intent with the correct action and parameters for each 
 * of the operations: LOAD, EXPAND, SAVE, CANCEL. Also, calling application components will receive 
 * broadcast messages containing status and other information.
 * 
 * This class isn't designed to support parallel operations on multiple playlists.
 */
public class Audioplayer_1591487898_b463f6f555_PlaylistManager extends IntentService
{
	/**
	 * Actions and broadcasts share this prefix, which getActionPrefix exposes to receivers.
	 */
	private static final String ACTION_PREFIX = "com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager.";

	// Actions this PlaylistManager supports
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Extras use a different prefix from actions, so senders and receivers must use these exact
	 * keys rather than building them from ACTION_PREFIX.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev532338.app719647.PlaylistManager.";

	// Parameters common to all intent actions this PlaylistManager supports
	/** The playlist file name */
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	/** Maximum age in milliseconds before a loaded playlist is considered "stale" */
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	// Parameters used with ACTION_EXPAND
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	// Broadcasts this PlaylistManager sends
	private static final String PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	/** Status code: one of {@link PlaylistStatus} constants */
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	/**
	 * Status is kept in this preferences file so other components can read it through readStatus
	 * without binding to the service.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1591487898_b463f6f555.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	public Audioplayer_1591487898_b463f6f555_PlaylistManager()
	{
		// The name passed to super names the worker thread; Android builds services through this
		// no-argument constructor.
		super(Audioplayer_1591487898_b463f6f555_PlaylistManager.class.getSimpleName());
	}

	// Playlist currently loaded in memory, shared with the calling activities.
	private static Playlist currentPlaylist;

	/**
	 * Static, so the playlist is shared by every instance in the process and outlives the service.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Volatile because onStartCommand and onDestroy write these on the main thread while
	 * onHandleIntent reads them on the worker thread.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * Used for both reading and writing: savePlaylist replaces it with a writer.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Service lifecycle override
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		// Obtain a reference to the local broadcast manager
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	/**
	 * The loader is left alone while status is SAVING, so a stop does not cancel a write that is
	 * still running.
	 */
	@Override
	public void onDestroy()
	{
		// If I'm stopping for any reason other than a SAVE, and I have a loader, and it's either
		// trying to read the file or create the playlist, cancel it.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// If I have an expander, and it's either expanding the templates or building the result,
		// cancel it.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * This runs on the main thread before the intent is queued, so a CANCEL can reach a loader or
	 * expander that the worker is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Some checks and measures for the loading/expanding cancellation case. Need to handle cases
		// where the cancellation comes in while the playlist is either loading or expanding. In 
		// those cases, try to interrupt and cancel immediately. The parallel cancellation checks 
		// are needed in the code to handle cancellations issued during brief moments while 
		// playlists aren't actively loading or expanding.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Nothing clears this flag, so any later LOAD or EXPAND handled by this same
				// instance reports cancellation.
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				// If I have an expander, cancel it.
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		// CANCEL is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Service lifecycle override
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 24 * 60 * 60 * 1000 = 86,400,000 ms (one day) applies only when
				// the extra is absent; createLoadIntent always sends 0.
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				// No file name to load from
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				// Get playlist from filename
				playlist = loadPlaylist(filename, maxAgeMilliSecs);

				// Examine results: cancelled, error, new, etc. and send appropriate broadcast
				// Cancelled
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					// Cancellation is tested before the null check, so a cancelled load reports
					// CANCELLED_LOADING rather than PLAYLIST_NOT_LOADED.
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				// Error or no playlist
				if (playlist == null) {
					// Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
					// reader reported failure without throwing.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				}
				// Playlist built successfully
				if (playlist != null) {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set the static member with the results of the loading task
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				}

			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the in-memory playlist, so a LOAD must have succeeded earlier in
				// this process.
				Playlist sourcePlaylist = currentPlaylist;
				// Nothing to expand
				if (sourcePlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist playlist = null;

				// ID of the playlist being expanded
				String playlistId = sourcePlaylist.id;

				// Obtain playlist templates resource IDs from calling intent
				int fileStringArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titleStringArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionStringArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int typeStringArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

				// Save result upon completion?
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this test; savePlaylist then rejects it and reports
				// ERROR_SAVING.
				boolean saveResult = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

				// Expand the templates based on the current playlist object.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.id); // playlist is null
					return;
				} else if (sourcePlaylist != null) {
					// Get the resources we need to read the playlist templates
					Resources resources = getResources();
					if (resources != null) {
						// Instantiate playlist expander object
						expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
						if (expander != null) {
							// Read playlist templates
							String[] fileStr = resources.getStringArray(fileStringArrayResId);
							String[] titleStr = resources.getStringArray(titleStringArrayResId);
							String[] descriptionStr = resources.getStringArray(descriptionStringArrayResId);
							String[] typeStr = resources.getStringArray(typeStringArrayResId);
							// Copy the folder and root settings from the current playlist object.
							Playlist.PlaylistExpander activeExpander = expander;
							activeExpander.folder = sourcePlaylist.folder;
							activeExpander.title = sourcePlaylist.title;
							activeExpander.artist = sourcePlaylist.artist;
							activeExpander.album = sourcePlaylist.album;
							activeExpander.artwork = sourcePlaylist.artwork;
							activeExpander.context = this;
							// Call the expand method
							playlist = activeExpander.expand(fileStr, titleStr, descriptionStr, typeStr).getPlaylist();
						}
					}
				}

				// Examine results: cancelled, error, new, etc. and send appropriate broadcast
				// Cancelled
				if (expander != null && expander.isCancelled()) {
					// A cancel from onStartCommand or onDestroy is seen here through the expander
					// even after expand has returned.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
				// Playlist expanded successfully
				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Hand the expanded playlist to the audio service
					AudioService.playlistExpanded(playlist);

					Intent broadcastIntent;
					// currentPlaylist is replaced before this broadcast is sent, so receivers that
					// call getCurrentPlaylist get the expanded playlist.
					broadcastIntent = new Intent();
					broadcastIntent.setAction(PLAYLIST_EXPANDED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// Set the static member with the results of the expanding task
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					// ...notify
					broadcastManager.sendBroadcast(broadcastIntent);

					// Save?
					if (saveResult) {
						// Saving runs after PLAYLIST_EXPANDED is sent, so status moves EXPANDED,
						// SAVING, then SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
					// Error or no playlist
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if (ACTION_SAVE.equals(action)) {

				// Set before savePlaylist so onDestroy does not cancel the loader during this
				// operation.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);

			} else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	/**
	 * Returns null when the read is cancelled or fails, the file is stale or missing, or an I/O
	 * error occurs, and leaves the matching status set.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		Playlist.PlaylistLoader activeLoader = loader;
		if (activeLoader != null) {
			try {
				// Current time, used for the staleness check
				long loadingStarted = System.currentTimeMillis();
				// Read the playlist file
				loader.read(this, filename);
				
				// Stop if reading was cancelled or failed
				if (loader.isCancelled() || loader.hasFailed())
					return playlist;
	
				// The playlist is stale if its last modification lies in the future or is older
				// than the threshold. The check is performed only if a non-zero threshold is set;
				// 0 makes the playlist count as fresh regardless of how old it is.
				long staleness = loadingStarted - loader.timestamp;
				// Example: with a maximum age of 86,400,000 ms, a file modified 90,000,000 ms
				// before loading started is stale.
				if (maxAgeMilliSecs > 0 && (staleness < 0 || staleness > maxAgeMilliSecs)) {
					// A stale file is not built, so LOAD broadcasts PLAYLIST_NOT_LOADED with
					// status STALE.
					setStatus(PlaylistStatus.STALE);
				} else {
					// Build a Playlist from the file contents
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					
					// Hand the loaded playlist to the audio service
					AudioService.playlistLoaded(playlist);
				}
				
			} catch (FileNotFoundException e) {
				// This must precede the IOException catch, since FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or a failed write all end in ERROR_SAVING plus an
	 * ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Assigned to the loader field, so onDestroy sees this writer; the SAVING status keeps
			// it from being cancelled.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null)
				return;
			try {
				loader.write(this, filename); 
				// Notify anybody listening that the playlist has been saved successfully.
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every transition updates both the field and the stored preference.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		persistStatus(PREF_STATUS, status);
	}
	
	private void persistStatus(String key, PlaylistStatus value)
	{
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor prefsEditor = settings.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, value.name());
				// commit writes synchronously, so the stored status is up to date before any
				// following broadcast.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN if nothing has been stored; valueOf throws if the stored name no longer
	 * matches a constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if (settings != null && settings.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These read the stored status, so they report the last transition even after the service has
	 * stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates a LOAD intent
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1591487898_b463f6f555_PlaylistManager.class);
		
		intent.putExtra(EXTRA_FILENAME, filename);
		// A maximum age of 0 disables the staleness check, so the loaded playlist is always used.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
	
	private void broadcastSaved(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * Status comes from the current field; a null filename or playlist ID is left out of the
	 * intent.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
