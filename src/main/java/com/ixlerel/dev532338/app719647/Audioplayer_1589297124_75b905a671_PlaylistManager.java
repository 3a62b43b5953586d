/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and hands
 * results to the rest of the app through local broadcasts and the static currentPlaylist. LOAD
 * reads a file through Playlist.PlaylistLoader and checks its age, EXPAND builds a larger playlist
 * from four string-array resources through Playlist.PlaylistExpander, and SAVE writes
 * currentPlaylist to a file. Each status change is also committed to private SharedPreferences, so
 * other components can poll it through readStatus and the is* helpers. A CANCEL intent is acted on
 * as soon as it arrives by flagging the active loader or expander, and LOAD and EXPAND check those
 * flags before reporting success.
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

public class Audioplayer_1589297124_75b905a671_PlaylistManager extends IntentService {
   private LocalBroadcastManager localBroadcastManager;
   /**
    * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
    * runs on the worker thread; the loader is replaced by every load and every save.
    */
   private volatile Playlist.PlaylistLoader playlistLoader;
   private volatile Playlist.PlaylistExpander playlistExpander;
   private volatile PlaylistStatus status;
   /**
    * Set when a CANCEL intent arrives and never cleared on this instance, so later LOAD and EXPAND
    * requests handled by it are reported as cancelled once they reach their cancellation checks.
    */
   private volatile boolean cancelled;
   /**
    * Static, so it outlives each service instance and is shared through setCurrentPlaylist and
    * getCurrentPlaylist; the service itself replaces it only after a successful load or expansion.
    */
   private static Playlist currentPlaylist;

   public Audioplayer_1589297124_75b905a671_PlaylistManager() {
      super("Audioplayer_1589297124_75b905a671_PlaylistManager");
      this.status = PlaylistStatus.UNKNOWN;
   }

   static void setCurrentPlaylist(Playlist playlist) {
      currentPlaylist = playlist;
   }

   static Playlist getCurrentPlaylist() {
      return currentPlaylist;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
   }

   @Override
   public void onDestroy() {
      // A loader that is writing (status SAVING) is left alone so a save in progress is not cut
      // short; only a pending or running read is marked cancelled.
      if(this.status != PlaylistStatus.SAVING && this.playlistLoader != null && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
         this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }

      if(this.playlistExpander != null && (this.playlistExpander.isRunning() || this.playlistExpander.isPending())) {
         this.playlistExpander.cancel();
      }

      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // Runs on the main thread as soon as the intent is delivered, so cancellation reaches a
      // loader or expander that the worker thread is busy with.
      if(intent != null && "com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
         this.cancelled = true;
         if(this.playlistLoader != null) {
            this.playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
         }

         if(this.playlistExpander != null) {
            this.playlistExpander.cancel();
         }

         this.stopSelf();
      }

      // The CANCEL intent is still passed on and queued; onHandleIntent then does nothing with it.
      return super.onStartCommand(intent, flags, startId);
   }

   @Override
   protected void onHandleIntent(Intent intent) {
      if(intent != null) {
         String action = intent.getAction();
         if("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.LOAD".equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);
            final String fileName = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
            // A missing age limit defaults to one day; createLoadIntent passes 0, which turns the
            // age check off in loadPlaylist.
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
            if(fileName != null && !"".equals(fileName)) {
               final Playlist playlist = this.loadPlaylist(fileName, maxAgeMillis);
               // Any of the three cancel signals outweighs a result: a playlist that was read is
               // dropped without becoming currentPlaylist, and CANCELLED_LOADING is sent as an
               // error.
               if(!this.cancelled && (this.playlistLoader == null || !this.playlistLoader.isCancelled()) && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                  if(playlist != null) {
                     if(playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is set before the broadcast so that a receiver calling
                        // getCurrentPlaylist sees the new playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", fileName);
                        broadcastIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
                        this.localBroadcastManager.sendBroadcast(broadcastIntent);
                     }
                  } else {
                     // Without cancellation, a null playlist means loadPlaylist left the reason in
                     // status (STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when the loader
                     // failed without throwing), and receivers get it in the STATUS extra.
                     final Intent notLoadedIntent = new Intent();
                     notLoadedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                     notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     notLoadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", this.status.name());
                     notLoadedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", fileName);
                     this.localBroadcastManager.sendBroadcast(notLoadedIntent);
                  }

               } else {
                  this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                  this.broadcastError(fileName, null);
               }
            } else {
               // A null or empty file name is rejected before any loader is created.
               this.setStatus(PlaylistStatus.ERROR_LOADING);
               this.broadcastError(fileName, null);
            }
         } else if("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.EXPAND".equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);
            Playlist current = currentPlaylist;
            if(current != null) {
               String playlistId = current.id;
               // Each resource ID defaults to 0 when its extra is missing, so callers must pass
               // all four for getStringArray to find them.
               int filesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILES_RES_ID", 0);
               int titlesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TITLES_RES_ID", 0);
               int descriptionsResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
               int trackTypesResId = intent.getIntExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
               String fileName = intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME");
               boolean saveAfterExpanding = false;
               // Saving needs the flag and a name other than ""; a null name passes this test, and
               // savePlaylist then refuses it and sends ERROR_SAVING.
               if(!"".equals(fileName) && intent.getBooleanExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) {
                  saveAfterExpanding = true;
               }

               Playlist expandedPlaylist;
               // A CANCEL that arrived before this request reached the worker stops it before any
               // resources are read.
               if(this.cancelled) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, current.id);
                  expandedPlaylist = null;
                  return;
               } else if(current != null) {
                  Resources resources = this.getResources();
                  if(resources != null) {
                     // The expander takes the current playlist's id, name, metadata and folder,
                     // and gets this service as its context before expand is called.
                     this.playlistExpander = new Playlist.PlaylistExpander(current.id, current.name);
                     if(this.playlistExpander != null) {
                        String[] files = resources.getStringArray(filesResId);
                        String[] titles = resources.getStringArray(titlesResId);
                        String[] descriptions = resources.getStringArray(descriptionsResId);
                        String[] trackTypes = resources.getStringArray(trackTypesResId);
                        Playlist.PlaylistExpander expander = this.playlistExpander;
                        expander.title = current.title;
                        expander.artist = current.artist;
                        expander.album = current.album;
                        expander.artwork = current.artwork;
                        expander.folder = current.folder;
                        expander.context = this;
                        expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).getPlaylist();
                     } else {
                        expandedPlaylist = null;
                     }
                  } else {
                     expandedPlaylist = null;
                  }
               } else {
                  expandedPlaylist = null;
               }

               // Cancellation during expand outweighs any result; playlistId was read up front so
               // the error can name the playlist even though currentPlaylist stays unchanged.
               if(this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                  this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                  this.broadcastError(null, playlistId);
               } else if(expandedPlaylist != null) {
                  this.setStatus(PlaylistStatus.EXPANDED);
                  // AudioService receives the expanded playlist before currentPlaylist is
                  // replaced.
                  AudioService.playlistExpanded(expandedPlaylist);
                  if(expandedPlaylist != null) {
                     Intent expandedIntent = new Intent();
                     expandedIntent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                     expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                     // Replaced before the broadcast so that receivers reading getCurrentPlaylist
                     // see the expanded playlist.
                     currentPlaylist = expandedPlaylist;
                     expandedIntent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                     this.localBroadcastManager.sendBroadcast(expandedIntent);
                  }

                  // The save runs after PLAYLIST_EXPANDED has been sent, so listeners get that
                  // first and then PLAYLIST_SAVED or an ERROR carrying ERROR_SAVING.
                  if(saveAfterExpanding) {
                     this.savePlaylist(expandedPlaylist, fileName);
                  }
               } else {
                  this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                  this.broadcastError(null, playlistId);
               }
            } else {
               // With no current playlist, the error carries neither a file name nor a playlist
               // id.
               this.setStatus(PlaylistStatus.ERROR_EXPANDING);
               this.broadcastError(null, null);
            }
         } else if("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.SAVE".equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Saves whatever currentPlaylist holds; a null playlist or a missing name ends in
            // ERROR_SAVING.
            this.savePlaylist(currentPlaylist, intent.getStringExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME"));
         } else if("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.CANCEL".equals(action)) {
            // cancellation is handled in onStartCommand
            ;
         }
      }
   }

   /**
    * Returns a playlist only when the read succeeded, was not cancelled and passed the age check;
    * otherwise it returns null and leaves the reason in status.
    */
   private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
      this.playlistLoader = new Playlist.PlaylistLoader();
      Playlist playlist = null;
      if(this.playlistLoader != null) {
         try {
            // now is taken before reading so the time spent reading does not add to the age. With
            // a one-day limit, a file stamped 30 hours ago gives 30 h > 24 h and is STALE, a
            // future timestamp gives a negative age and is STALE too, and a limit of 0 skips the
            // check.
            long now = System.currentTimeMillis();
            this.playlistLoader.read(this, fileName);
            if(!this.playlistLoader.isCancelled() && !this.playlistLoader.hasFailed()) {
               long age = now - this.playlistLoader.timestamp;
               if(maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                  this.setStatus(PlaylistStatus.STALE);
               } else {
                  playlist = this.playlistLoader.createPlaylist(this);
                  this.setStatus(PlaylistStatus.FRESH);
                  // AudioService receives the playlist here, before the PLAYLIST_LOADED broadcast
                  // and before currentPlaylist is set.
                  AudioService.playlistLoaded(playlist);
               }
            }
         } catch (FileNotFoundException notFound) {
            // This handler must stay above the IOException one because FileNotFoundException is a
            // subclass of IOException; otherwise NOT_FOUND could never be set.
            this.setStatus(PlaylistStatus.NOT_FOUND);
         } catch (IOException e) {
            e.printStackTrace();
            this.setStatus(PlaylistStatus.ERROR_LOADING);
         }
      }

      return playlist;
   }

   /**
    * A successful write ends in SAVED and PLAYLIST_SAVED; a null playlist, a null or empty name,
    * or an IOException falls through to ERROR_SAVING and an ERROR broadcast.
    */
   private void savePlaylist(Playlist playlist, String fileName) {
      if(playlist != null && fileName != null && !"".equals(fileName)) {
         this.setStatus(PlaylistStatus.SAVING);
         // Replaces any reading loader; while status is SAVING, onDestroy leaves this writer
         // running.
         this.playlistLoader = new Playlist.PlaylistLoader(playlist);
         if(this.playlistLoader == null) {
            return;
         }

         try {
            this.playlistLoader.write(this, fileName);
            this.setStatus(PlaylistStatus.SAVED);
            this.broadcastSaved(fileName);
            // Returning here skips the error tail below.
            return;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      this.setStatus(PlaylistStatus.ERROR_SAVING);
      this.broadcastError(fileName, null);
   }

   /**
    * Keeps the in-memory status and the stored copy in step; commit writes synchronously on the
    * calling thread.
    */
   private void setStatus(PlaylistStatus newStatus) {
      this.status = newStatus;
      this.saveStatus("STATUS", newStatus);
   }

   private void saveStatus(String key, PlaylistStatus value) {
      SharedPreferences preferences = this.getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager", 0);
      if(preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if(editor != null) {
            // Stored by enum name so that readStatus can restore it with valueOf.
            editor.putString(key, value.name());
            editor.commit();
         }
      }

   }

   /**
    * Reads the last stored status, which may have been written by an earlier service instance;
    * returns UNKNOWN when none was ever stored.
    */
   static PlaylistStatus readStatus(ContextWrapper wrapper) {
      PlaylistStatus result = PlaylistStatus.UNKNOWN;
      SharedPreferences preferences = wrapper.getSharedPreferences("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager", 0);
      if(preferences != null && preferences.contains("STATUS")) {
         return PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
      }

      return result;
   }

   /**
    * These checks see only the stored status, so any component with a context can call them
    * without reaching the service.
    */
   static boolean isExpanding(ContextWrapper wrapper) {
      return readStatus(wrapper) == PlaylistStatus.EXPANDING;
   }

   static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.LOADING || current == PlaylistStatus.EXPANDING;
   }

   static boolean isSavingOrExpanding(ContextWrapper wrapper) {
      PlaylistStatus current = readStatus(wrapper);
      return current == PlaylistStatus.SAVING || current == PlaylistStatus.EXPANDING;
   }

   /**
    * Builds a LOAD request with a max age of 0, so the file is accepted however old its timestamp
    * is.
    */
   static Intent createLoadIntent(Context context, String fileName) {
      Intent intent = new Intent("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.action.LOAD", null, context, Audioplayer_1589297124_75b905a671_PlaylistManager.class);
      intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", fileName);
      intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
      return intent;
   }

   private void broadcastSaved(String fileName) {
      Intent intent = new Intent();
      intent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", fileName);
      this.localBroadcastManager.sendBroadcast(intent);
   }

   private void broadcastError(String fileName, String playlistId) {
      Intent intent = new Intent();
      intent.setAction("com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.broadcast.ERROR");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      // STATUS always carries the current status; FILENAME and PLAYLIST_ID are added only when
      // non-null, so receivers must check for them.
      intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.STATUS", this.status.name());
      if(fileName != null) {
         intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.FILENAME", fileName);
      }

      if(playlistId != null) {
         intent.putExtra("com.ixlerel.dev532338.app719647.PlaylistManager.extra.PLAYLIST_ID", playlistId);
      }

      this.localBroadcastManager.sendBroadcast(intent);
   }

   /**
    * Action and broadcast names begin with this prefix; extra keys use a different one.
    */
   public static String getIntentPrefix() {
      return "com.ixlerel.dev532338.app719647.Audioplayer_1589297124_75b905a671.PlaylistManager.";
   }
}
