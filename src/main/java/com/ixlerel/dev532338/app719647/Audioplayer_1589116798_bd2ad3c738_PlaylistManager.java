package com.ixlerel.dev532338.app719647;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This is the Service class to load, expand, or save playlists. It uses a PlaylistLoader or PlaylistExpander
 * object to do the work of loading or expanding the playlist. It fires broadcast events to report
 * on success, error and status. The status is also saved to the shared preferences.
 */
public class Audioplayer_1589116798_bd2ad3c738_PlaylistManager extends IntentService {

    // Intent Action Strings
    /** Prefix of the action and broadcast names, also used as the name of the preferences file */
    private static final String INTERNAL_NAME = "com.ixlerel.dev532338.app719647.Audioplayer_1589116798_bd2ad3c738.PlaylistManager";
    /** Action to expand the current playlist from resource arrays. An error if no playlist is loaded */
    private static final String ACTION_EXPAND = INTERNAL_NAME + ".action.EXPAND";
    /**	Action to load a playlist from a file */
    private static final String ACTION_LOAD = INTERNAL_NAME + ".action.LOAD";
    /** Action to cancel any loading or expanding that is currently in progress */
    private static final String ACTION_CANCEL = INTERNAL_NAME + ".action.CANCEL";
    /** Action to save the current playlist to a file */
    private static final String ACTION_SAVE = INTERNAL_NAME + ".action.SAVE";

    // Broadcast Action Strings
    /** Action bCast: Loaded playlist. */	
    private static final String BCAST_PLAYLIST_LOADED = INTERNAL_NAME + ".broadcast.PLAYLIST_LOADED";
    /** Action bCast: Saved playlist. */
    private static final String BCAST_PLAYLIST_SAVED = INTERNAL_NAME + ".broadcast.PLAYLIST_SAVED";
    /** Action bCast: Playlist loading, expanding or saving error. */	
    private static final String BCAST_ERROR = INTERNAL_NAME + ".broadcast.ERROR";
    /**
     * Sent after the expanded playlist has replaced the current one; carries only the playlist id.
     */
    private static final String BCAST_PLAYLIST_EXPANDED = INTERNAL_NAME + ".broadcast.PLAYLIST_EXPANDED";
	/** Indicates the playlist did not get loaded due to some problem. Check status value for LOADING causes */
    private static final String BCAST_PLAYLIST_NOT_LOADED = INTERNAL_NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    // Extra fields
    /** Name of extra field that stipulates how many milliseconds until a playlist is considered STALE */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /** Name of Extra field: the filename of the playlist file */
    private static final String EXTRA_FILENAME = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";
    // These two extra parameters give additional info about the broadcast
    private static final String EXTRA_STATUS = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";
    /**
     * Set on loaded and expanded broadcasts, and on error broadcasts when a playlist id is known.
     */
    private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";
    /** Name of Extra field indicating if save file at end of expand operation */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    // Resource ids of the string arrays used to expand the playlist
    private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /** Preferences key under which the status is saved */
    private static final String KEY_STATUS = "STATUS";

	/**
	 * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
	 * the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /** A copy of current playlist is stored for later access. */
    private static Playlist sCurrentPlaylist = null;

    // The current loader and expander are kept so that they can be cancelled
    private volatile Playlist.PlaylistLoader mLoader = null;
    private volatile Playlist.PlaylistExpander mExpander = null;

    /**
     * Set on the main thread in onStartCommand before the cancel intent is queued, so a task
     * running on the worker thread sees it.
     */
    private volatile boolean mTaskCancelled;
    /** Bcast manager to send broadcast events back to users */
    private LocalBroadcastManager mBCastManager;

// ------------------------------------------------------------------------------------------
	
	public Audioplayer_1589116798_bd2ad3c738_PlaylistManager() {
		// Set name of the worker thread
		super("Audioplayer_1589116798_bd2ad3c738_PlaylistManager");
	}
	
	/**
	 * Sets the current playlist kept by this service.
	 */
	static void setCurrentPlaylist(Playlist pf) {
		// Static, so the playlist outlives this service instance and stays readable through
		// getCurrentPlaylist after the service stops.
		sCurrentPlaylist = pf;
	}

	static Playlist getCurrentPlaylist() {
		return sCurrentPlaylist;
	}

	/**
	 * Called once when service is started
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mBCastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * This method is called when the service is shut down
	 */
	@Override
	public void onDestroy() {		
		// a running load is cancelled unless a save is in progress
		if (status != PlaylistStatus.SAVING) {
			// A save also runs through mLoader, so a save in progress is not marked cancelled on
			// shutdown.
			if (mLoader != null) {
				if (mLoader.isPending() || mLoader.isRunning()) {
					mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
			}
		}

		// The expander is cancelled whatever the status is.
		if (mExpander != null) {
			if (mExpander.isPending() || mExpander.isRunning()) {
				mExpander.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel takes effect while
		// the current task is still running rather than after it.
		if (intent != null) {			
			String action = intent.getAction();
			
			if (ACTION_CANCEL.equals(action)) {
				mTaskCancelled = true;

				// cancel the loader and the expander if they exist
				if (mLoader != null) {
					mLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;					
				}

				if (mExpander != null) {
					 mExpander.cancel();
				}
				stopSelf();
			}
		}
		
		// The cancel intent still goes to super and is queued, but onHandleIntent does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
        Playlist tempPlaylist;

		if (intent == null) return;
		
		final String action = intent.getAction();
		
		if (ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// one day by default
			final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
			
			// can't be null or empty, can't update a file with no source.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			
			tempPlaylist = loadPlaylist(filename, maxAgeMillis);

			// the task may have been cancelled while the playlist was loading
			if (mTaskCancelled || (mLoader != null && mLoader.isCancelled()) || (mExpander != null && mExpander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;							
			}

			if (tempPlaylist != null) {
				broadcastLoaded(tempPlaylist, filename);
			} else {
				// Carries the status that loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING. It
				// stays LOADING if the loader was cancelled or failed.
				Intent bcast = new Intent();
				bcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
				bcast.addCategory(Intent.CATEGORY_DEFAULT);
				bcast.putExtra(EXTRA_STATUS, status.name());
				bcast.putExtra(EXTRA_FILENAME, filename);
				mBCastManager.sendBroadcast(bcast);
			}

		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// use existing one.
			tempPlaylist = sCurrentPlaylist;

			// is there a playlist loaded into our current playlist variable?
			if (tempPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			// Kept so that every error broadcast below names the playlist being expanded.
			final String currentPlaylistId = tempPlaylist.id;

			// All four ids must be sent. A missing one defaults to 0, and getStringArray throws
			// Resources.NotFoundException for 0.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			
			// A null filename passes this test; savePlaylist then rejects it and reports
			// ERROR_SAVING.
			final boolean saveAfterExpand = "".equals(filename) == false &&
				intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			
			Playlist expanded = null;
			
			if (mTaskCancelled) {
				// nothing gets expanded, and the request ends here
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylistId);
				return;
			} else {
				Resources res = getResources();
				
				if (res != null) {
					// Stored in the field so that a cancel or onDestroy can reach it while expand
					// runs.
					mExpander = new Playlist.PlaylistExpander(tempPlaylist.id, tempPlaylist.name);
					
					if (mExpander != null) {
						// parse the arrays
						final String[] fileUrls = res.getStringArray(filesResId);
						final String[] urlsTitles = res.getStringArray(titlesResId);
						final String[] urlsDescriptions = res.getStringArray(descriptionsResId);
						final String[] urlsTrackTypes = res.getStringArray(trackTypesResId);
						// now expand the new playlist
						mExpander.artist = tempPlaylist.artist;
						mExpander.artwork = tempPlaylist.artwork;
						mExpander.title = tempPlaylist.title;
						mExpander.album = tempPlaylist.album;
						mExpander.folder = tempPlaylist.folder;
						mExpander.context = this;
						expanded = mExpander
							.expand(fileUrls, urlsTitles, urlsDescriptions, urlsTrackTypes)
							.getPlaylist();
					}
				}
			}						
			
			// A cancel during expanding wins over any result: the expanded playlist is dropped and
			// sCurrentPlaylist stays unchanged.
			if (mExpander != null && mExpander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, currentPlaylistId);
				return;											
			}			
							
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);

				AudioService.playlistExpanded(expanded);

				// Also replaces sCurrentPlaylist with the expanded playlist.
				broadcastExpanded(expanded);

				if (saveAfterExpand) {
					// Saving overwrites the EXPANDED status with SAVING, then with SAVED or
					// ERROR_SAVING.
					savePlaylist(expanded, filename);
				}

			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, currentPlaylistId);
				return;
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);			
			// Saves whatever sCurrentPlaylist holds. A null playlist or a missing filename gives
			// ERROR_SAVING.
			savePlaylist(sCurrentPlaylist, intent.getStringExtra(EXTRA_FILENAME));			

		} else if (ACTION_CANCEL.equals(action)) {
			// handled in onStartCommand.
		}
	}

	/**
	 * Helper methods follow
	 **/

	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stored in the field so that a cancel or onDestroy can set its state while load runs.
		mLoader = new Playlist.PlaylistLoader();
		Playlist tempPlaylist = null;
		
		if (mLoader != null) {
			try {
				// Taken before loading, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				mLoader.read(this, filename);
				
				if (mLoader.isCancelled() || mLoader.hasFailed()) {
					// error or user cancelled?			
					return null;
				}

				// Example: with maxAge 86,400,000, a file stamped 90,000,000 ms before now is
				// STALE. A timestamp in the future gives a negative age, which is also STALE.
				long age = now - mLoader.timestamp;
						
				// A maxAge of 0 or less accepts a file of any age.
				if (maxAgeMillis <= 0 ||
					age >= 0 && age <= maxAgeMillis) {

					// the file is recent enough, build the playlist from it
					tempPlaylist = mLoader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the loaded broadcast goes out.
                    AudioService.playlistLoaded(tempPlaylist);
				} else {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
					
			} catch (FileNotFoundException e) {				
				setStatus(PlaylistStatus.NOT_FOUND);	
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
		}
		
		return tempPlaylist;
	}

	private void savePlaylist(Playlist playlistToSave, String filename) {
		if (playlistToSave == null || (filename == null || "".equals(filename))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// Assigning the save loader to mLoader is what makes onDestroy's SAVING check protect it.
		mLoader = new Playlist.PlaylistLoader(playlistToSave);
		
		if (mLoader == null) {
			return;
		}
		
		try {
			mLoader.write(this, filename);				

			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}								

	}

	/**
	 * Saves status to memory and to the preferences so that the status can be read elsewhere
 	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		// Every change is persisted so that readStatus can report it from other components through
		// the preferences.
		saveStatus(KEY_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus value) {		
		SharedPreferences sp = getSharedPreferences(INTERNAL_NAME, MODE_PRIVATE);
		
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();

			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously on the worker thread, so the status is stored before
				// the task goes on.
				editor.commit();
			}
		}
	}

	/**
	 * Returns the status last saved by setStatus, or UNKNOWN if no status was saved
	 * @param context context used to open the preferences
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences(INTERNAL_NAME, MODE_PRIVATE);

		if (sp != null && sp.contains(KEY_STATUS)) {
			// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
			// name.
			readStatus = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return readStatus;
	}

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        return (readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus readStatus = readStatus(context);
        return (readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING);
    }

	/**
	 * This method should be used to get an intent that can be launched to load the playlist.
	 * @param filename the playlist file to load, whatever its age
     */
    static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1589116798_bd2ad3c738_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// 0 disables the age check, so the file loads whatever its timestamp.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		mBCastManager.sendBroadcast(intent);
	}

    private void broadcastLoaded(Playlist tempPlaylist, String filename) {
		if (tempPlaylist != null) {

            Intent intent = new Intent();
            intent.setAction(BCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // update model: Save playlist obj in memory
            sCurrentPlaylist = tempPlaylist;

            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, tempPlaylist.id);

            mBCastManager.sendBroadcast(intent);
		}
	}

	private void broadcastExpanded(Playlist expanded) {
		if (expanded != null) {
			Intent intent = new Intent();
			intent.setAction(BCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);

			// update model: Save playlist obj in memory
			sCurrentPlaylist = expanded;

			intent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
			mBCastManager.sendBroadcast(intent);
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell a cancel from an error, and show which step failed.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		mBCastManager.sendBroadcast(intent);
	}
	
	// extra methods
    public static String getActionPrefix() {
        // The trailing dot lets callers append "action." or "broadcast." names.
        return INTERNAL_NAME + ".";
    }

	}
