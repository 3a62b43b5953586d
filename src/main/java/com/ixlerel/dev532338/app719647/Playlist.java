/*
 * Holds an ordered track list with a current index and moves through it by next and previous.
 * Those moves follow the repeat mode and, under SHUFFLE, a drawn play order. PlaylistExpander
 * builds a Playlist from a screen's resource arrays and can expand M3U lists read from the assets
 * or over HTTP. PlaylistLoader saves a Playlist to, and restores it from, a JSON file in the app's
 * private files. Both helpers keep a volatile state that another thread may set to CANCELLED.
 * Their work reads that state between steps, and once CANCELLED it never changes again.
 */
package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * An ordered list of AudioItems with a current index. Asset items are file names inside folder.
 * With order SHUFFLE, next and previous follow a shuffled play order that shuffle() draws anew.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum PlaylistOrder { SEQUENTIAL, SHUFFLE }

    public enum PlaylistLoadMode { AUTOMATIC }

    /** MANUAL is a user's next; AUTOMATIC is the end of a track, which ONE_TRACK repeats. */
    public enum AdvanceMode { MANUAL, AUTOMATIC }

    /**
     * One generator is shared by every playlist and used only when drawing a shuffle order.
     */
    private static final Random random = new Random();

    public String id;
    public String name;
    public String title;
    public String artist;
    public String album;
    public String artwork;
    public String folder;
    public String ownerClassName;
    public PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
    public AudioService.PlaybackState state = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    /**
     * -1 means no current track. setCurrentIndex stores any value unchecked, and getCurrentItem
     * then gives null for an index out of range.
     */
    private int currentIndex = -1;
    /** The play order under SHUFFLE: shuffleOrder[position] is an index into items. */
    private int[] shuffleOrder;

    /**
     * The list is kept as given. PlaylistExpander.build and PlaylistLoader.read each pass a list
     * of their own.
     */
    Playlist(List<AudioItem> items) {
        this.items = items;
    }

    /** True when a track type of the arrays marks a list of tracks, which expanding reads. */
    public static boolean isExpandable(Context context, int typesRes, int filesRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesRes);
        String[] files = resources.getStringArray(filesRes);
        // Only positions present in both arrays are checked. A PLAYLIST entry counts only when its
        // file name is not empty.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.parse(types[i]) == AudioItem.Type.PLAYLIST && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /** matches reads the lists as they are, so nothing needs preparing. */
    public static void prepareComparison() {
    }

    public int size() {
        return items.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public String getItemUri(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public int indexOf(AudioItem item) {
        // Returns the first track that isSameItem matches, or -1 when none does.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOf(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // A null uri never matches, so it always gives -1.
            if (uri != null && uri.equals(items.get(i).uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Same id: the same screen's playlist, perhaps another copy or version of it. */
    public boolean isSamePlaylist(Playlist other) {
        // Two playlists without ids are never the same, not even one instance compared with
        // itself.
        return other != null && id != null && id.equals(other.id);
    }

    public boolean isSameInstance(Playlist other) {
        return this == other;
    }

    /** Same id and the same tracks in the same order. */
    public boolean matches(Object other) {
        if (!(other instanceof Playlist) || !isSamePlaylist((Playlist) other)) {
            return false;
        }
        Playlist playlist = (Playlist) other;
        if (playlist.size() != size()) {
            return false;
        }
        for (int i = 0; i < size(); i++) {
            // Tracks are compared pairwise by isSameItem, so reordered tracks make the playlists
            // differ.
            if (!items.get(i).isSameItem(playlist.items.get(i))) {
                return false;
            }
        }
        return true;
    }

    /** Draws a new play order that starts with the current track. */
    public void shuffle() {
        // Start from the identity order, shuffle it by Fisher–Yates, then move the current track
        // to the front.
        int[] playOrder = new int[items.size()];
        for (int i = 0; i < playOrder.length; i++) {
            playOrder[i] = i;
        }
        for (int i = playOrder.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            int swap = playOrder[i];
            playOrder[i] = playOrder[j];
            playOrder[j] = swap;
        }
        for (int i = 0; i < playOrder.length; i++) {
            // With four tracks, currentIndex 2 and a draw of [3,2,0,1], index 2 is found at
            // position 1 and swapped with position 0, giving [2,3,0,1]. When currentIndex is -1,
            // nothing moves.
            if (playOrder[i] == currentIndex) {
                playOrder[i] = playOrder[0];
                playOrder[0] = currentIndex;
            }
        }
        shuffleOrder = playOrder;
    }

    /**
     * Makes the next track current and returns its index, or -1 (and the index stays) past the
     * last track unless repeat is ALL_TRACKS, which goes round.
     */
    public int next(AdvanceMode mode) {
        // Only an automatic advance with a valid current track repeats it. A manual next moves on
        // even under ONE_TRACK.
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return currentIndex;
        }
        return step(1);
    }

    /** Like next, backwards; ONE_TRACK does not hold it. */
    public int previous() {
        return step(-1);
    }

    private int step(int delta) {
        int count = items.size();
        // An empty list gives -1 and leaves currentIndex as it was.
        if (count == 0) {
            return -1;
        }
        // A new order is drawn when none exists yet or when the number of tracks changed since the
        // last draw.
        if (order == PlaylistOrder.SHUFFLE && (shuffleOrder == null || shuffleOrder.length != count)) {
            shuffle();
        }
        int[] playOrder = order == PlaylistOrder.SHUFFLE ? shuffleOrder : null;
        int position = currentIndex;
        // Finds where the current track sits in the shuffle order. When it is absent, as with -1,
        // position keeps currentIndex.
        for (int i = 0; playOrder != null && i < count; i++) {
            if (playOrder[i] == currentIndex) {
                position = i;
            }
        }
        // Without a valid current track, both directions land on position 0. With five tracks and
        // currentIndex 4, next gives target 5: OFF returns -1 and keeps 4, while ALL_TRACKS wraps
        // to (5+5)%5 = 0. previous from 0 gives -1, which wraps to 4.
        int target = isValidIndex(currentIndex) ? position + delta : 0;
        if (target < 0 || target >= count) {
            if (repeatMode != RepeatMode.ALL_TRACKS) {
                return -1;
            }
            target = (target + count) % count;
        }
        // Under SHUFFLE, the play-order position is mapped back to an index into items.
        currentIndex = playOrder != null ? playOrder[target] : target;
        return currentIndex;
    }

    /** The assets path of an asset track or list: a file name inside folder, when there is one. */
    static String assetPath(String folder, String file) {
        // With folder "music", file "a.mp3" becomes "music/a.mp3". A null or empty folder leaves
        // the name alone.
        return folder != null && folder.length() > 0 ? folder + "/" + file : file;
    }

    private static String at(String[] values, int index) {
        // A missing or shorter array yields null, so titles, descriptions and types may be shorter
        // than files.
        return values != null && index < values.length ? values[index] : null;
    }

    /**
     * Builds a playlist from a screen's four arrays (files, titles, descriptions, track types).
     * addTracks takes the playable entries as they are; expand also reads each list of tracks
     * (type PLAYLIST: an M3U file in folder of the assets, or at an http(s) address) and puts its
     * tracks in its place. A cancel stops it between entries and lines.
     */
    public static class PlaylistExpander {
        public String id;
        public String name;
        public String title;
        public String artist;
        public String album;
        public String artwork;
        public String folder;
        public String ownerClassName;
        public PlaylistLoadMode loadMode = PlaylistLoadMode.AUTOMATIC;
        public PlaylistOrder order = PlaylistOrder.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        /** Opens the lists in the assets; lists at an address need none. */
        public Context context;

        private final List<AudioItem> items = new ArrayList<>();
        /**
         * Volatile because cancel may be called from a thread other than the one expanding.
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        /**
         * Keeps the application context, which readList needs to open the lists in the assets.
         */
        public PlaylistExpander(Context context) {
            this.context = context.getApplicationContext();
        }

        /**
         * Leaves context null, so a list in the assets fails with FileNotFoundException, while
         * lists at an http(s) address still load.
         */
        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Passes expand as false, so PLAYLIST entries are left out and state does not change. add
         * then opens no file, so no IOException arises here.
         */
        public PlaylistExpander addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources resources = context.getResources();
            try {
                add(resources.getStringArray(filesRes), resources.getStringArray(titlesRes),
                        resources.getStringArray(descriptionsRes), resources.getStringArray(typesRes), false);
            } catch (IOException e) {
                // only expanding reads files
            }
            return this;
        }

        public PlaylistExpander expand(String[] files, String[] titles, String[] descriptions, String[] types) {
            // Only PENDING moves to RUNNING. A cancelled expander stays cancelled, and add stops
            // before its first entry.
            if (state == PlaylistLoader.LoaderState.PENDING) {
                state = PlaylistLoader.LoaderState.RUNNING;
            }
            try {
                add(files, titles, descriptions, types, true);
                // Tracks pile up in items, so a second expand appends to the first one's tracks.
                finish(PlaylistLoader.LoaderState.DONE);
            } catch (IOException e) {
                e.printStackTrace();
                finish(PlaylistLoader.LoaderState.FAILED);
            }
            return this;
        }

        private void finish(PlaylistLoader.LoaderState end) {
            // A cancel is never overwritten, so getPlaylist gives null after a cancel even if
            // every list was read.
            if (state != PlaylistLoader.LoaderState.CANCELLED) {
                state = end;
            }
        }

        private void add(String[] files, String[] titles, String[] descriptions, String[] types, boolean expand) throws IOException {
            // The files array sets the entry count. The other arrays are read through at.
            for (int i = 0; i < files.length && !isCancelled(); i++) {
                AudioItem.Type type = AudioItem.Type.parse(at(types, i));
                if (type != AudioItem.Type.PLAYLIST) {
                    items.add(new AudioItem(files[i], at(titles, i), at(descriptions, i), type));
                } else if (expand) {
                    readList(files[i], at(descriptions, i));
                }
            }
        }

        /** Reads an M3U list; #EXTINF gives a track's title, other # lines are skipped. */
        private void readList(String file, String description) throws IOException {
            boolean remote = file.startsWith("http://") || file.startsWith("https://");
            InputStream in;
            if (remote) {
                HttpURLConnection connection = (HttpURLConnection) new URL(file).openConnection();
                // Connecting and each read give up after 15 seconds with an IOException, which
                // fails the whole expand.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                in = connection.getInputStream();
            } else if (context != null) {
                in = context.getAssets().open(assetPath(folder, file));
            } else {
                throw new FileNotFoundException("No context to open " + file);
            }
            // Relative lines name files beside the list.
            String base = file.substring(0, file.lastIndexOf('/') + 1);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String trackTitle = null;
                String line;
                // The cancel check runs after each line is read, so a cancel stops the list at its
                // next line.
                while ((line = reader.readLine()) != null && !isCancelled()) {
                    line = line.trim();
                    if (line.startsWith("#EXTINF:")) {
                        // "#EXTINF:215,Artist - Song" gives "Artist - Song". A line without a
                        // comma gives no title.
                        trackTitle = line.indexOf(',') >= 0 ? line.substring(line.indexOf(',') + 1).trim() : null;
                    } else if (line.length() > 0 && !line.startsWith("#")) {
                        // A remote list resolves each line against the list's own URL. A local
                        // line containing "://" is taken as it is, and any other line is prefixed
                        // with base, so "song.mp3" in "lists/rock.m3u" becomes "lists/song.mp3".
                        String uri = remote ? new URL(new URL(file), line).toString()
                                : (line.contains("://") ? line : base + line);
                        if (trackTitle == null || trackTitle.length() == 0) {
                            // Without an #EXTINF title, the track takes the part of its line after
                            // the last slash.
                            trackTitle = line.substring(line.lastIndexOf('/') + 1);
                        }
                        items.add(new AudioItem(uri, trackTitle, description, AudioItem.Type.TRACK));
                        // Cleared so that an #EXTINF title applies to the next track only.
                        trackTitle = null;
                    }
                }
            } finally {
                // Closing the reader also closes the underlying asset or connection stream.
                reader.close();
            }
        }

        public Playlist build() {
            // Copies items so that a later expand does not change a playlist already built.
            Playlist playlist = new Playlist(new ArrayList<>(items));
            // The id falls back to ownerClassName, then to folder. isSamePlaylist relies on this
            // id.
            playlist.id = id != null ? id : (ownerClassName != null ? ownerClassName : folder);
            playlist.name = name;
            playlist.title = title;
            playlist.artist = artist;
            playlist.album = album;
            playlist.artwork = artwork;
            playlist.folder = folder;
            playlist.ownerClassName = ownerClassName;
            playlist.loadMode = loadMode;
            playlist.order = order;
            playlist.repeatMode = repeatMode;
            return playlist;
        }

        /** The expanded playlist, or null when expanding failed or was cancelled. */
        public Playlist getPlaylist() {
            // Only DONE builds. FAILED, CANCELLED and a never-run expander give null.
            return state == PlaylistLoader.LoaderState.DONE ? build() : null;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }
    }

    /**
     * Reads and writes a playlist as a JSON file in the app's files, stamped with the time it was
     * written. Setting state to CANCELLED stops a read between tracks, or a write before it starts.
     */
    public static class PlaylistLoader {
        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        /**
         * Public and volatile, so another thread cancels by setting this field.
         */
        public volatile LoaderState state = LoaderState.PENDING;
        /** When the file was written, in milliseconds since the epoch. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistLoader() {
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Throws FileNotFoundException for a missing file, IOException for an unreadable one. */
        public void read(Context context, String filename) throws IOException {
            // A loader cancelled before or during the read still reads the file. A cancel inside
            // the track loop leaves playlist holding only the tracks read so far, and state stays
            // CANCELLED.
            start();
            try {
                InputStream in = context.openFileInput(filename);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                JSONObject json = new JSONObject(bytes.toString("UTF-8"));
                // timestamp, tracks, each track's uri, loadMode, order, repeatMode and
                // currentIndex are required. A missing one throws JSONException, and an unknown
                // enum name throws IllegalArgumentException. Both become an IOException below.
                timestamp = json.getLong("timestamp");
                JSONArray tracks = json.getJSONArray("tracks");
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < tracks.length() && !isCancelled(); i++) {
                    JSONObject track = tracks.getJSONObject(i);
                    AudioItem item = new AudioItem(track.getString("uri"), track.optString("title", null),
                            track.optString("description", null), AudioItem.Type.parse(track.optString("type")));
                    item.artist = track.optString("artist", null);
                    item.album = track.optString("album", null);
                    item.year = track.optString("year", null);
                    items.add(item);
                }
                Playlist read = new Playlist(items);
                read.id = json.optString("id", null);
                read.name = json.optString("name", null);
                read.title = json.optString("title", null);
                read.artist = json.optString("artist", null);
                read.album = json.optString("album", null);
                read.artwork = json.optString("artwork", null);
                read.folder = json.optString("folder", null);
                read.ownerClassName = json.optString("ownerClassName", null);
                read.loadMode = PlaylistLoadMode.valueOf(json.getString("loadMode"));
                read.order = PlaylistOrder.valueOf(json.getString("order"));
                read.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                // The saved index is restored without checking it against the number of tracks
                // read.
                read.currentIndex = json.getInt("currentIndex");
                playlist = read;
                finish(LoaderState.DONE);
            } catch (JSONException | IllegalArgumentException e) {
                finish(LoaderState.FAILED);
                throw new IOException("Unreadable playlist " + filename, e);
            } catch (IOException e) {
                finish(LoaderState.FAILED);
                throw e;
            }
        }

        /** The playlist that read found, or the one given to write. */
        public Playlist createPlaylist(Context context) {
            return playlist;
        }

        public void write(Context context, String filename) throws IOException {
            start();
            try {
                JSONArray tracks = new JSONArray();
                // The given playlist's items are read directly, in their stored order.
                for (AudioItem item : playlist.items) {
                    tracks.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("artist", item.artist)
                            .put("album", item.album).put("year", item.year).put("type", item.type.name()));
                }
                // The same instant goes into the file and, only once the write succeeds, into
                // timestamp.
                long now = System.currentTimeMillis();
                JSONObject json = new JSONObject().put("timestamp", now).put("id", playlist.id)
                        .put("name", playlist.name).put("title", playlist.title).put("artist", playlist.artist)
                        .put("album", playlist.album).put("artwork", playlist.artwork).put("folder", playlist.folder)
                        .put("ownerClassName", playlist.ownerClassName).put("loadMode", playlist.loadMode.name())
                        .put("order", playlist.order.name()).put("repeatMode", playlist.repeatMode.name())
                        .put("currentIndex", playlist.currentIndex).put("tracks", tracks);
                // Cancellation is checked only here, before the file is opened.
                // InterruptedIOException is an IOException, so the handler below keeps CANCELLED
                // and rethrows it.
                if (isCancelled()) {
                    throw new InterruptedIOException("Cancelled before writing " + filename);
                }
                // MODE_PRIVATE replaces any earlier file of that name.
                OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(json.toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
                timestamp = now;
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
                throw new IOException("Cannot write playlist " + filename, e);
            } catch (IOException e) {
                finish(LoaderState.FAILED);
                throw e;
            }
        }

        private void start() {
            // Only PENDING moves to RUNNING, so a reused loader keeps its last state while it
            // works.
            if (state == LoaderState.PENDING) {
                state = LoaderState.RUNNING;
            }
        }

        private void finish(LoaderState end) {
            // CANCELLED is final: neither DONE nor FAILED replaces it.
            if (state != LoaderState.CANCELLED) {
                state = end;
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }
}
