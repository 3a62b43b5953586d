package com.ixlerel.dev532338.app719647;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track that is not an asset: a remote file by its URL, or a local file by its
 * path.
 */
public class StreamProbeTask extends InfoLoadingTask<String> {

    public StreamProbeTask(Listener listener) {
        super(listener);
    }

    @Override
    protected StreamInfo doInBackground(String... uris) {
        if (uris.length == 0 || uris[0] == null) {
            return null;
        }
        String uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("/")) {
                retriever.setDataSource(uri);
            } else {
                retriever.setDataSource(uri, new HashMap<String, String>());
            }
            return fromTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }
}
