/*
 * Runs on an IntentService worker thread and handles four requests for one shared playlist: load
 * it from a file, expand it from string-array resources, save it to a file, or cancel. Load reads
 * the file through a PlaylistLoader, rejects it when it is too old, and stores the result in the
 * static currentPlaylist. Expand builds a new playlist from the current one with a
 * PlaylistExpander, hands it to AudioService and can then save it. Each step records a
 * PlaylistStatus in shared preferences, which the static getStatus helpers read back, and every
 * outcome goes out as a local broadcast.
 */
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

public class Audioplayer_1589238230_6c6cba5584_PlaylistManager extends IntentService
{
	
	/**
	 * Static, so it outlives any one service instance; the worker thread replaces it after each
	 * successful load or expand, and callers reach it through the two accessors below.
	 */
	private static Playlist	currentPlaylist;
	private android.support.v4.content.LocalBroadcastManager	broadcastManager;
	
	/**
	 * These volatile fields are written on the main thread by onStartCommand and onDestroy and
	 * read by onHandleIntent on the worker thread, so a cancel can reach a request that is already
	 * running.
	 */
	private volatile boolean	cancelled;
	private volatile Playlist.PlaylistExpander	expander;
	private volatile	PlaylistStatus	status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the loader currently reading or writing; loadPlaylist and savePlaylist each replace it
	 * with a new one.
	 */
	private volatile Playlist.PlaylistLoader playlistFile;
	
	
	static void setCurrentPlaylist (Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	
	public Audioplayer_1589238230_6c6cba5584_PlaylistManager()
	{
		// The name given to the IntentService worker thread.
		super ("Audioplayer_1589238230_6c6cba5584_PlaylistManager");
	}
	
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance (this);
	}
	
	
	@Override
	public void onDestroy()
	{
		// A running or pending load is marked cancelled, but while the status is SAVING the loader
		// is left alone, so a save in progress is not flagged as cancelled.
		if ( status != PlaylistStatus.SAVING  &&  playlistFile != null  && (playlistFile.isPending() || playlistFile.isRunning()) )
			playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		
		if ( expander != null  &&  (expander.isPending() || expander.isRunning()) )
			expander.cancel();
		
		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// CANCEL is caught here on the main thread, before it is queued, because onHandleIntent
		// handles one intent at a time and would otherwise see the cancel only after the job it
		// should stop. Nothing in this class resets cancelled, so it stays set for the rest of
		// this instance's life.
		if ( intent != null  &&  "com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.CANCEL".equals (intent.getAction()) )
		{
			cancelled = true;
			
			if (playlistFile != null)
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			
			if (expander != null)
				expander.cancel();
			
			stopSelf();
		}
		
		// The intent is still queued, CANCEL included; onHandleIntent does nothing for it.
		return super.onStartCommand (intent, flags, startId);
	}
	
	
	@Override protected void onHandleIntent (Intent intent)
	{
		// A null intent is ignored.
		if (intent == null)
			return;
					
		final String	action = intent.getAction();
		
		if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.LOAD".equals (action))
		{
			setStatus (PlaylistStatus.LOADING);
			
			final String filename = intent.getStringExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
			// Defaults to one day when the extra is absent; a value of 0 or less turns off the age
			// check in loadPlaylist.
			long maxAgeMillisecs = intent.getLongExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
			
			if (filename == null  ||  "".equals (filename))
			{
				setStatus (PlaylistStatus.ERROR_LOADING);
				broadcastError (filename, null);
				return;
			}
			
			Playlist playlist = loadPlaylist (filename, maxAgeMillisecs);
			
			// Checked after the load returns: even a playlist that was read successfully is
			// discarded here and reported as CANCELLED_LOADING.
			if (cancelled  || (playlistFile != null && playlistFile.isCancelled())  || (expander != null && expander.isCancelled()) )
			{
				setStatus (PlaylistStatus.CANCELLED_LOADING);
				broadcastError (filename, null);
				return;
			}
			
			if (playlist != null)
			{
				if (playlist != null)
				{
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_LOADED");
					broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);				
					
					// currentPlaylist is set before the broadcast goes out, so receivers that call
					// getCurrentPlaylist see the new playlist.
					currentPlaylist = playlist;
					
					broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
					broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
					broadcastManager.sendBroadcast (broadcastIntent);
				}
			}
			else
			{
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
				// The status explains the failure: STALE, NOT_FOUND, ERROR_LOADING, or still
				// LOADING when the loader failed without throwing.
				broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
				broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
				broadcastManager.sendBroadcast (broadcastIntent);
				
				return;
			}
		}
		else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.EXPAND".equals (action))
		{
			setStatus (PlaylistStatus.EXPANDING);
			
			// Works from a snapshot of the shared playlist, so a later replacement does not affect
			// this request.
			Playlist playlist = currentPlaylist;
						
			if (playlist != null)
			{
				String id = playlist.id;
				
				// Each resource id defaults to 0 when its extra is absent.
				int filesResId = intent.getIntExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent.getStringExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
				// An empty filename forces saving off. A null filename still reads the flag,
				// because "".equals(null) is false, and savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = "".equals (filename) ? false : intent.getBooleanExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				
				Playlist newPlaylist = null;
			
				// a cancelled request stops here without a new playlist
				if (cancelled)
				{
					setStatus (PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError (null, playlist.id);
					return;
				}
				else
				{
					Resources resources = getResources();
					
					if (playlist != null  &&  resources != null)
					{
						// A new expander for each request; it is published in the field so that
						// onStartCommand or onDestroy can cancel it.
						Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander (playlist.id, playlist.name);
						this.expander = expander;
						
						if (expander != null)
						{
							String[] files = resources.getStringArray (filesResId);
							String[] titles = resources.getStringArray (titlesResId);
							String[] descriptions = resources.getStringArray (descriptionsResId);
							String[] trackTypes = resources.getStringArray (trackTypesResId);
							
							expander.title = playlist.title;
							expander.artist = playlist.artist;
							expander.album = playlist.album;
							expander.artwork = playlist.artwork;
							// The tracks and the lists of tracks are files in the playlist's folder of the assets.
							expander.folder = playlist.folder;
							// The service is passed as the context through which the expander
							// reads the files.
							expander.context = this;
							
							newPlaylist = expander.expand (files, titles, descriptions, trackTypes).getPlaylist();
						}
					}
				}
				
				// This reads the field set above, which a cancel on the main thread may have
				// marked while expand was running.
				if (expander != null  &&  expander.isCancelled())
				{
					setStatus (PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError (null, id);
					return;
				}
				
				playlist = newPlaylist;
				
				if (playlist != null)
				{
					setStatus (PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist before it replaces currentPlaylist
					// below.
					AudioService.playlistExpanded (playlist);
					
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);				
						
						// The shared playlist is replaced only after AudioService has been given
						// the expanded one.
						currentPlaylist = playlist;
						broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
						broadcastManager.sendBroadcast (broadcastIntent);
					}
					
					// The save runs after the expanded broadcast, so the status then moves on from
					// EXPANDED to SAVING and ends as SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist (playlist, filename);
					}
				}
				else
				{
					setStatus (PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, id);
				}
			}
			else
			{
				// Expanding needs a current playlist; without one the request fails and no id is
				// attached to the error.
				setStatus (PlaylistStatus.ERROR_EXPANDING);
				broadcastError (null, null);
				return;
			}
		}
		else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.SAVE".equals (action))
		{
			setStatus (PlaylistStatus.SAVING);
			// savePlaylist does its own null and empty checks on the playlist and the filename.
			savePlaylist (currentPlaylist, intent.getStringExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME"));
		}
		else if ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.CANCEL".equals (action))
		{
			// cancelling is handled in onStartCommand
		}
	}
	
	
	/**
	 * Returns the playlist only when the file was read, was not cancelled, did not fail and is
	 * fresh enough; in every other case it returns null and leaves the reason in the status.
	 */
	private Playlist	loadPlaylist (final String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		playlistFile = new Playlist.PlaylistLoader();
		
		if (playlistFile != null)
		{
			try
			{
				// The time is taken before the read, so the time spent reading does not count
				// toward the file's age.
				long now = System.currentTimeMillis();
				playlistFile.read (this, filename);
				
				if (! playlistFile.isCancelled()  &&  !playlistFile.hasFailed())
				{
					long age = now - playlistFile.timestamp;
					
					// Example with the one-day default of 86,400,000 ms: a file written two days
					// earlier has age 172,800,000, which exceeds the limit, so it is STALE and
					// null is returned. A timestamp in the future gives a negative age and is also
					// stale, while maxAgeMillisecs of 0 accepts any age.
					if (maxAgeMillisecs > 0  &&  (age < 0 || age > maxAgeMillisecs) )
					{
						setStatus (PlaylistStatus.STALE);
					}
					else
					{
						playlist = playlistFile.createPlaylist (this);
						setStatus (PlaylistStatus.FRESH);
						// AudioService is told about the playlist here, before onHandleIntent
						// checks for cancellation and before the broadcast.
						AudioService.playlistLoaded (playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// This catch must come before the IOException catch, because FileNotFoundException
				// is a subclass of it.
				setStatus (PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus (PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	
	/**
	 * The playlist is wrapped in a new loader and written out. Success sets SAVED and broadcasts
	 * the filename, while an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist (final Playlist playlist, final String filename)
	{
		if (playlist == null  ||  filename == null  ||  "".equals (filename))
		{
			setStatus (PlaylistStatus.ERROR_SAVING);
			broadcastError (filename, null);
			return;
		}
		
		setStatus (PlaylistStatus.SAVING);
		
		// Stored in the field while the status is SAVING, which is the case onDestroy leaves
		// uncancelled.
		playlistFile = new Playlist.PlaylistLoader (playlist);
		if (playlistFile == null)
			return;
		
		try
		{
			playlistFile.write (this, filename);
			setStatus (PlaylistStatus.SAVED);
			broadcastSaved (filename);
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		setStatus (PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
	}
	
	
	/**
	 * The status is kept both in the field and in shared preferences, so other components can read
	 * it through getStatus without a reference to this service.
	 */
	private void setStatus (PlaylistStatus status)
	{
		this.status = status;
		putStatusPreference ("STATUS", status);
	}
		
	
	private void putStatusPreference (String name, PlaylistStatus status)
	{
		SharedPreferences prefs = getSharedPreferences ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager", 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString (name, status.name());
				// commit writes synchronously, so the value is stored before setStatus returns; it
				// runs on the worker thread.
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Returns UNKNOWN when no status has been stored. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus (ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String statusName;
		
		SharedPreferences prefs = context.getSharedPreferences ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager", 0);
		if (prefs != null  &&  prefs.contains ("STATUS"))
		{
			statusName = prefs.getString ("STATUS", PlaylistStatus.UNKNOWN.name());			
			status = PlaylistStatus.valueOf (statusName);
		}
		
		return status;
	}
	
	
	static boolean isExpanding (ContextWrapper context)
	{
		return getStatus (context) == PlaylistStatus.EXPANDING;
	}
	
	
	/**
	 * EXPANDING counts as busy here and also in isBusySaving, since an expand may end with a save.
	 */
	static boolean isBusyLoading (ContextWrapper context)
	{
		PlaylistStatus status = getStatus (context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static boolean isBusySaving (ContextWrapper context)
	{
		PlaylistStatus status = getStatus (context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	
	static Intent createLoadIntent (Context context, final String filename)
	{
		Intent intent = new Intent ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.action.LOAD", null, context, Audioplayer_1589238230_6c6cba5584_PlaylistManager.class);
		intent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
		// A max age of 0 makes loadPlaylist accept the file whatever its age.
		intent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
		
		return intent;
	}
	
	
	private void broadcastSaved (final String filename)
	{
		Intent broadcastIntent =  new Intent();
		broadcastIntent.setAction ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.PLAYLIST_SAVED");
		broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);				
		broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
		broadcastManager.sendBroadcast (broadcastIntent);
	}
	
	
	/**
	 * Always carries the current status name; the filename and the playlist id are added only when
	 * they are not null.
	 */
	private void broadcastError (final String filename, String playlistId)
	{
		Intent broadcastIntent =  new Intent();
		broadcastIntent.setAction ("com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory (Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", status.name());
		
		if (filename != null)
			broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", filename);
		
		if (playlistId != null)			
			broadcastIntent.putExtra ("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		
		broadcastManager.sendBroadcast (broadcastIntent);
	}
	
	
	/**
	 * Every action and broadcast string used in this class begins with this prefix.
	 */
	public static String getActionPrefix()
	{
		return "com.ixlerel.dev532338.app719647.Audioplayer_1589238230_6c6cba5584.PlaylistManager.";
	}
	
}
