package com.ixlerel.dev532338.app719647;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/**
 * A track info lookup that runs in the background and hands its result to a Listener on the main
 * thread: a StreamInfo, StreamInfo.empty() when the track tells nothing, or null when the lookup
 * failed. A cancelled task reports nothing.
 */
public abstract class InfoLoadingTask<Params> extends AsyncTask<Params, Void, StreamInfo> {

    public interface Listener {
        void onResult(StreamInfo streamInfo);
    }

    private final Listener listener;

    protected InfoLoadingTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(StreamInfo streamInfo) {
        if (listener != null) {
            listener.onResult(streamInfo);
        }
    }

    /**
     * The tags a retriever holds: "artist - title" (or the one of them present) as the song title
     * and the bitrate in kbit/s, with the title, artist, album and year tags as they are; status 1,
     * since the file answered. StreamInfo.empty() when the file has neither a title/artist nor a
     * bitrate tag.
     */
    static StreamInfo fromTags(MediaMetadataRetriever retriever) {
        String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String song = title != null ? title.trim() : "";
        if (artist != null && artist.trim().length() > 0) {
            song = song.length() > 0 ? artist.trim() + " - " + song : artist.trim();
        }
        String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
        if (song.length() == 0 && bitrate == null) {
            return StreamInfo.empty();
        }
        int kbps = 0;
        try {
            kbps = bitrate != null ? Integer.parseInt(bitrate.trim()) / 1000 : 0;
        } catch (NumberFormatException e) {
            // no usable bitrate tag
        }
        StreamInfo info = new StreamInfo(song, 1, 0, 0, 0, 0, kbps);
        info.title = title;
        info.artist = artist;
        info.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
