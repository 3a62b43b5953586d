/*
 * Runs playlist loading, expanding and saving off the main thread: each LOAD, EXPAND or SAVE
 * intent is handled in turn on the IntentService worker thread, and each outcome is reported as a
 * local broadcast. The playlist that was loaded or expanded is kept in a static field that
 * outlives service instances, is read through getCurrentPlaylist, and is the input for EXPAND and
 * SAVE, so those need a prior successful LOAD or a setCurrentPlaylist call. Every status change is
 * committed to private SharedPreferences so the static getStatus helpers can report progress to
 * other components. A CANCEL intent is acted on in onStartCommand on the main thread, which marks
 * the running loader or expander cancelled while the worker is still busy.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1589211291_54c535318e_PlaylistManager extends IntentService {

	/**
	 * Last value passed to setStatus; its name is sent as the STATUS extra of error and not-loaded
	 * broadcasts, and onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL intent and never cleared here, so it stays true for the rest of this
	 * instance's life and later LOAD or EXPAND intents end as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Points to the worker currently reading or writing, so the main thread can mark it cancelled;
	 * both loadFromFile and savePlaylist replace it.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Shared by all instances; replaced by setCurrentPlaylist and by each successful LOAD or
	 * EXPAND.
	 */
	private static Playlist currentPlaylist;

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * IntentService uses this string as the name of its worker thread.
	 */
	public Audioplayer_1589211291_54c535318e_PlaylistManager() {
		super("Audioplayer_1589211291_54c535318e_PlaylistManager");

	}

	private LocalBroadcastManager broadcastManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled, so every broadcast method can use it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// During SAVING the loader is writing the playlist, so it is left alone; otherwise a
		// pending or running read is marked cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// CANCEL is caught here because onStartCommand runs at once on the main thread, while
		// onHandleIntent would only see it after the current job; the intent is still handed to
		// super and later reaches the empty CANCEL branch.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String currentFileName = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
                // Without the extra the playlist may be at most one day old; createLoadIntent
                // passes 0, which turns the age check off.
                final long maxAgeInMillis = intent.getLongExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);

				// A missing or empty name ends with an ERROR broadcast carrying ERROR_LOADING; an
				// empty name is still put in the FILENAME extra, a null one is not.
				if (currentFileName == null || "".equals(currentFileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(currentFileName, null);
					return;
				}

				final Playlist loadPlaylist = loadFromFile(currentFileName, maxAgeInMillis);
				// Checked after the read, so a cancel during loading reports CANCELLED_LOADING
				// through the ERROR broadcast and leaves the static playlist unchanged, even
				// though loadFromFile may already have notified AudioService.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(currentFileName, null);
					return;
				}
				if (loadPlaylist != null) {
					if (loadPlaylist != null) {
						final Intent loadedIntent = new Intent();
						loadedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.broadcast.PLAYLIST_LOADED");
						loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is replaced before the broadcast, so receivers that
						// call getCurrentPlaylist get the new playlist.
						currentPlaylist = loadPlaylist;
						loadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", currentFileName);
						loadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", loadPlaylist.id);
						broadcastManager.sendBroadcast(loadedIntent);
					}
				}
				else {
					// The STATUS extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING as
					// set in loadFromFile, or still LOADING when the loader was cancelled or
					// failed without throwing.
					Intent notLoadedIntent = new Intent();
					notLoadedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					notLoadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
					notLoadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", currentFileName);
					broadcastManager.sendBroadcast(notLoadedIntent);
				}
			}
			else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Copied into a local so the whole expansion works on one playlist even if the
				// static field is replaced meanwhile.
				final Playlist currentPlaylist = Audioplayer_1589211291_54c535318e_PlaylistManager.currentPlaylist;
				if (currentPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String id = currentPlaylist.id;

				// All four ids must name string-array resources; the default of 0 names none, and
				// getStringArray throws for an unknown id.
				final int filesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String currentFileName = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
				// Saving needs the flag and a non-empty name; a null name passes this test, so
				// savePlaylist then reports ERROR_SAVING.
				final boolean save = !"".equals(currentFileName) && intent.getBooleanExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

				final Playlist expandedPlaylist;
				// A CANCEL that arrived before this job started stops it before any resource is
				// read.
				if (cancelled) {
					expandedPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
					return;
				}
				else if (currentPlaylist != null) {
					final Resources resources = getResources();
					if (resources != null) {
						// The expander is stored in the field before expand runs, so a CANCEL
						// during expansion can reach it; it starts from the current playlist's id,
						// name and metadata.
						if ((expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.name)) != null) {
							final String[] files = resources.getStringArray(filesResId);
							final String[] titles = resources.getStringArray(titlesResId);
							final String[] descriptions = resources.getStringArray(descriptionsResId);
							final String[] types = resources.getStringArray(trackTypesResId);

							expander.artist = currentPlaylist.artist;
							expander.album = currentPlaylist.album;
							expander.title = currentPlaylist.title;
							expander.artwork = currentPlaylist.artwork;
							expander.folder = currentPlaylist.folder;
							expander.context = this;
							expandedPlaylist = expander.expand(files, titles, descriptions, types).getPlaylist();
						}
						else {
							expandedPlaylist = null;
						}
					}
					else {
						expandedPlaylist = null;
					}
				}
				else {
					expandedPlaylist = null;
				}

				// Checked even when a playlist came back, so a cancelled expansion never replaces
				// the static playlist.
				if ((expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, id);
				}
				else {
					if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Receives the expanded playlist. The static field is switched to it below.
                        AudioService.playlistExpanded(expandedPlaylist);

						if (expandedPlaylist != null) {
							final Intent expadedIntent = new Intent();
							expadedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced only after AudioService has received the expanded playlist,
							// and before the broadcast so receivers see it.
							Audioplayer_1589211291_54c535318e_PlaylistManager.currentPlaylist = expandedPlaylist;
							expadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
							broadcastManager.sendBroadcast(expadedIntent);
						}

						// Runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
						// first and then PLAYLIST_SAVED or ERROR.
						if (save) {
							savePlaylist(expandedPlaylist, currentFileName);
						}
					}
					else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
					}
				}
			}
			else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String currentFileName = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
				// Writes whatever the static field holds; with no playlist loaded this ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, currentFileName);
			}
			else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.CANCEL".equals(action)) {

			}
		}
	}

	/**
	 * @param currentFileName may not be {@code null} or empty
	 * @param maxAgeInMillis  0 if playlist should be loaded without taking its age into account
	 * @return Playlist object, or {@code null} if it could not be loaded or is too old
	 */
	private Playlist loadFromFile(final String currentFileName, final long maxAgeInMillis) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Example: with a max age of one day (86,400,000 ms) and a timestamp two days
				// before now, age is 172,800,000, so the status becomes STALE and null is
				// returned.
				final long now = System.currentTimeMillis();

				loader.read(this, currentFileName);
				// Status is left at LOADING here, which the caller reports in its broadcast.
				if (loader.isCancelled() || loader.hasFailed()) {
					return null;
				}

				final long age = now - loader.timestamp;
				// A negative age, a timestamp later than now, also counts as too old; with
				// maxAgeInMillis of 0 the flag is ignored and any age is accepted.
				final boolean tooOld = age < 0 || age > maxAgeInMillis;
				if (maxAgeInMillis > 0 && tooOld) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before the caller checks for cancellation.
					AudioService.playlistLoaded(playlist);
				}
			}
			catch (FileNotFoundException fnfex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * @param playlist    may not be {@code null}
	 * @param newFileName may not be {@code null} or empty
	 */
	private void savePlaylist(final Playlist playlist, final String newFileName) {
		// Each call sends exactly one broadcast: SAVED after a successful write, or ERROR with
		// ERROR_SAVING for a null playlist, a null or empty name, or an IOException.
		boolean saveOk = false;
		if (playlist != null) {
			if (newFileName != null && !"".equals(newFileName)) {

				setStatus(PlaylistStatus.SAVING);

				// The loader wraps the playlist to write it; because status is already SAVING,
				// onDestroy will not mark it cancelled.
				loader = new Playlist.PlaylistLoader(playlist);
				if (loader != null) {
					try {
						loader.write(this, newFileName);
						saveOk = true;
					}
					catch (IOException e) {
						e.printStackTrace();
					}

					if (saveOk) {
						setStatus(PlaylistStatus.SAVED);
						broadcastSaved(newFileName);
						return;
					}
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(newFileName, null);
	}

	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// Persisted on every change so other components can read progress through getStatus
		// without binding to the service.
		saveStatus("STATUS", status);
	}

	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a getStatus call made right after sees the new
				// value.
				editor.commit();
			}
		}
	}

	/**
	 * @return may not be {@code null}
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		// Returns UNKNOWN when no status has been stored yet in this preference file.
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			final String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			playlistStatus = PlaylistStatus.valueOf(statusStr);
		}
		return playlistStatus;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return getStatus(contextWrapper)  == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status  == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = getStatus(contextWrapper);
		return status  == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Creates an intent that loads the playlist without taking its age into account.
	 *
	 * @param context          may not be {@code null}
	 * @param currentFileName  may not be {@code null}
	 * @return may not be {@code null}
	 */
	static Intent createLoadIntent(final Context context, final String currentFileName) {
		// The explicit component makes the intent start this service; a max age of 0 means the
		// file is loaded however old it is.
		Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.action.LOAD",
				null, context, Audioplayer_1589211291_54c535318e_PlaylistManager.class);
		intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", currentFileName);
		intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
		return intent;
	}

	/**
	 * @param newFileName may not be {@code null}
	 */
	private void broadcastSaved(final String newFileName) {
		final Intent savedIntent = new Intent();
		savedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.broadcast.PLAYLIST_SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", newFileName);
		broadcastManager.sendBroadcast(savedIntent);
	}

	/**
	 * @param newFileName may be {@code null}
	 * @param id          may be {@code null}
	 */
	private void broadcastError(final String newFileName, final String id) {
		final Intent saveErrorIntent = new Intent();
		saveErrorIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.broadcast.ERROR");
		saveErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the last status set, so callers must call setStatus before this to say which
		// step failed.
		saveErrorIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
		if (newFileName != null) {
			saveErrorIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", newFileName);
		}
		if (id != null) {
			saveErrorIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", id);
		}
		broadcastManager.sendBroadcast(saveErrorIntent);
	}

	public static String getActionPrefix() {
		// Every action and broadcast name used by this class begins with this string; the extra
		// keys do not.
		return "com.ixlerel.dev532338.app719647.Audioplayer_1589211291_54c535318e.PlaylistManager.";
	}

}
