/*
 * Runs playlist work on the IntentService worker thread: a load intent reads a playlist file,
 * checks its age and publishes it; an expand intent builds a fuller playlist from four
 * string-array resources; a save intent writes the current playlist to a file. Each step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so other components
 * can poll it through readStatus and the is... helpers without binding to the service. Results go
 * out as local broadcasts carrying the filename, the playlist id or the status name. The static
 * currentPlaylist links the steps: a successful load or expand replaces it, and a later expand or
 * save reads it. Cancel intents are caught in onStartCommand on the main thread, which flags the
 * running loader or expander.
 */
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

public class Audioplayer_1588980298_cffce05806_PlaylistManager extends IntentService {
	/**
	 * Prefix for the action and broadcast names below; the extras and the preferences name use a
	 * separate prefix, so senders and receivers must build names from the same constants.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev532338.app719647.Audioplayer_1588980298_cffce05806.PlaylistManager.";
	}

	/**
	 * LOAD, EXPAND and SAVE are handled in onHandleIntent, CANCEL in onStartCommand; the
	 * broadcast.* names are what the service sends back.
	 */
	private static final String action_load = getActionPrefix() + "action.LOAD";
	private static final String action_expand = getActionPrefix() + "action.EXPAND";
	private static final String action_save = getActionPrefix() + "action.SAVE";
	private static final String action_cancel = getActionPrefix() + "action.CANCEL";
	private static final String action_playlist_loaded = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	private static final String action_playlist_not_loaded = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String action_playlist_expanded = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	private static final String action_playlist_saved = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	private static final String action_error = getActionPrefix() + "broadcast.ERROR";
	private static final String extra_filename = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME";
	private static final String extra_status = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS";
	private static final String extra_playlist_id = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID";
	private static final String extra_max_age_millisecs = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String extra_files_res_id = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID";
	private static final String extra_titles_res_id = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID";
	private static final String extra_descriptions_res_id = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String extra_track_types_res_id = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String extra_save_after_expanding = "com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String prefs_name = "com.ixlerel.dev532338.app719647.Audioplayer_1588980298_cffce05806.PlaylistManager";
	private static final String pref_status_key = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch the loader
	 * and expander that the worker thread is using.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Last value given to setStatus; broadcastError and the not-loaded broadcast send its name, so
	 * it must be set before they are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private LocalBroadcastManager localBroadcastManager;
	/**
	 * Static so the playlist stays readable through getCurrentPlaylist after the service stops
	 * itself once its queue is empty.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1588980298_cffce05806_PlaylistManager() {
		super("Audioplayer_1588980298_cffce05806_PlaylistManager");
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During a save the loader field holds the writer, so it is not cancelled then; a pending
		// or running expander is cancelled in every case.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is handled here because onHandleIntent takes intents one at a time and would
		// reach a cancel only after the current load or expand had finished.
		if (intent != null) {
			final String action = intent.getAction();

			if (action_cancel.equals(action)) {
				cancelled = true;

				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				if (expander != null) {
					expander.cancel();
				}

				// Stopping the service leads to onDestroy, which cancels whatever loader or
				// expander is still pending or running.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (action_load.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(extra_filename);
				// The default max age is one day, but createLoadIntent sends 0, which loadPlaylist
				// treats as no age limit.
				long maxAgeMilliSecs = intent.getLongExtra(extra_max_age_millisecs, DateUtils.DAY_IN_MILLIS);

				// Null or empty filename: the error broadcast carries ERROR_LOADING and no
				// filename extra.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					Playlist p = loadPlaylist(filename, maxAgeMilliSecs);

					// Checked after loading, since a playlist may have been returned although a
					// cancel arrived meanwhile; a cancel takes precedence over the result.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (p != null) {
						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(action_playlist_loaded);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// The static is replaced before the broadcast, so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = p;

							broadcastIntent.putExtra(extra_filename, filename);
							broadcastIntent.putExtra(extra_playlist_id, p.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else {
						// A null result without a cancel covers STALE, NOT_FOUND and
						// ERROR_LOADING, as well as a read that failed; the status extra tells
						// receivers which case it was.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(action_playlist_not_loaded);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra(extra_status, status.name());
						broadcastIntent.putExtra(extra_filename, filename);

						localBroadcastManager.sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (action_expand.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				Playlist p = null;
				// Local copy of the static, so the whole expansion works on one playlist even if
				// setCurrentPlaylist is called meanwhile.
				Playlist currentPlaylist = Audioplayer_1588980298_cffce05806_PlaylistManager.currentPlaylist;
				Resources resources;
				String[] filesArray;
				String[] titlesArray;
				String[] descriptionsArray;
				String[] trackTypesArray;
				String filename;
				boolean save = false;

				if (currentPlaylist != null) {
					// A missing extra gives id 0, which is not a valid resource id, so all four
					// ids must be supplied for getStringArray to succeed.
					int filesResId = intent.getIntExtra(extra_files_res_id, 0);
					int titlesResId = intent.getIntExtra(extra_titles_res_id, 0);
					int descriptionsResId = intent.getIntExtra(extra_descriptions_res_id, 0);
					int trackTypesResId = intent.getIntExtra(extra_track_types_res_id, 0);

					filename = intent.getStringExtra(extra_filename);

					// The save-after-expanding flag is read only when the filename is not the
					// empty string.
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra(extra_save_after_expanding, false);
					}

					// A cancel that arrived before expansion started ends here, before any
					// expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
						return;
					}
					else if (currentPlaylist != null && (resources = getResources()) != null) {
						if ((expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name)) != null) {
							filesArray = resources.getStringArray(filesResId);
							titlesArray = resources.getStringArray(titlesResId);
							descriptionsArray = resources.getStringArray(descriptionsResId);
							trackTypesArray = resources.getStringArray(trackTypesResId);

							// Playlist-level metadata is carried over from the current playlist to
							// the expander before expand runs.
							expander.title = currentPlaylist.title;
							expander.artist = currentPlaylist.artist;
							expander.artwork = currentPlaylist.artwork;
							expander.album = currentPlaylist.album;
							expander.folder = currentPlaylist.folder;
							expander.context = this;

							// p stays null if getResources returned null, and the else branch
							// below then reports ERROR_EXPANDING.
							p = expander.expand(filesArray, titlesArray, descriptionsArray, trackTypesArray).getPlaylist();
						}
					}

					// Checked after expand returns, so a cancel during expansion wins over any
					// playlist it produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					}
					else if (p != null) {
						// Order: status, AudioService, static swap and broadcast, then the
						// optional save, which moves the status on to SAVING and then SAVED or
						// ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);

						// This receives the expanded playlist; the static is swapped to it only
						// afterwards.
						AudioService.playlistExpanded(p);

						if (p != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(action_playlist_expanded);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							Audioplayer_1588980298_cffce05806_PlaylistManager.currentPlaylist = p;

							broadcastIntent.putExtra(extra_playlist_id, p.id);
							localBroadcastManager.sendBroadcast(broadcastIntent);
						}

						if (save) {
							// Saves the expanded playlist p directly rather than reading the
							// static again.
							savePlaylist(p, filename);
						}
					}
					else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylist.id);
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error broadcast
					// carries neither a filename nor a playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (action_save.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				String filename = intent.getStringExtra(extra_filename);

				// savePlaylist reports ERROR_SAVING if no playlist is current or the filename is
				// null or empty.
				savePlaylist(currentPlaylist, filename);
			}
			else if (action_cancel.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Stores the new loader in the field so that cancel and onDestroy can reach it, and returns a
	 * playlist only when the read succeeded and the file is fresh; other outcomes return null
	 * after setting STALE, NOT_FOUND or ERROR_LOADING, except a cancelled or failed read, which
	 * leaves the status as it was.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist p = null;

		if ((loader = new Playlist.PlaylistLoader()) != null) {
			try {
				// now is taken before the read, so the time spent reading does not count toward
				// the file's age.
				long now = System.currentTimeMillis();
				loader.read(this, filename);

				if (loader.isCancelled() || loader.hasFailed()) {
				}
				else {
					long age = now - loader.timestamp;

					// Example: with maxAge 86,400,000 (one day), a timestamp 90,000,000 ms old is
					// STALE, and so is one in the future (negative age); with maxAge 0 or below
					// the check is skipped and any timestamp is FRESH.
					if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						p = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService hears of the playlist before onHandleIntent replaces the
						// static and broadcasts.
						AudioService.playlistLoaded(p);
					}
				}
			}
			catch (FileNotFoundException e) {
				// This catch must stay ahead of the IOException catch, because
				// FileNotFoundException is a subclass of IOException.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return p;
	}

	/**
	 * Only a completed write returns early, with SAVED and a saved broadcast; a null playlist, a
	 * null or empty filename or an IOException falls through to ERROR_SAVING and an error
	 * broadcast.
	 */
	private void savePlaylist(Playlist p, String filename) {
		if (p != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			if ((loader = new Playlist.PlaylistLoader(p)) != null) {
				try {
					loader.write(this, filename);

					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously on the calling thread, so the stored status is updated by the
	 * time setStatus returns.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;

		persistStatus(pref_status_key, s);
	}

	private void persistStatus(String key, PlaylistStatus s) {
		SharedPreferences prefs = getSharedPreferences(prefs_name, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(key, s.name());
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException if the
	 * stored string names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus s = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences(prefs_name, MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains(pref_status_key)) {
				String name = prefs.getString(pref_status_key, PlaylistStatus.UNKNOWN.name());
				s = PlaylistStatus.valueOf(name);
			}
		}

		return s;
	}

	/**
	 * Reads the persisted status rather than the field, so it works from any context even while
	 * the service is not running.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);

		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Max age 0 accepts the file however old it is; to enforce an age limit, a caller must put its
	 * own MAX_AGE_MILLISECS extra.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(action_load, null, context, Audioplayer_1588980298_cffce05806_PlaylistManager.class);

		intent.putExtra(extra_filename, filename);
		intent.putExtra(extra_max_age_millisecs, 0L);

		return intent;
	}

	private void broadcastSaved(String filename) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action_playlist_saved);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(extra_filename, filename);
		localBroadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * The status name is always included; filename and playlist id are added only when they are
	 * non-null, so receivers must check whether the extras are present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(action_error);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		broadcastIntent.putExtra(extra_status, status.name());

		if (filename != null) {
			broadcastIntent.putExtra(extra_filename, filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra(extra_playlist_id, playlistId);
		}

		localBroadcastManager.sendBroadcast(broadcastIntent);
	}
}
