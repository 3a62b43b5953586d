/*
 * Reads the tags of one asset track when the task runs. The descriptor's byte range goes to a
 * MediaMetadataRetriever, fromTags builds the StreamInfo from it, and the retriever and descriptor
 * are both released however the read ends.
 */
package com.ixlerel.dev532338.app719647;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset track (an AssetFileDescriptor, which the task closes).
 */
public class AssetInfoTask extends InfoLoadingTask<AssetFileDescriptor> {

    public AssetInfoTask(Listener listener) {
        super(listener);
    }

    @Override
    protected StreamInfo doInBackground(AssetFileDescriptor... files) {
        // A missing descriptor gives null, the same result as a failed read, and nothing is closed
        // in that case.
        if (files.length == 0 || files[0] == null) {
            return null;
        }
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length are needed because an asset can sit inside a larger packed
            // file, so reading the whole descriptor would give the wrong bytes.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return fromTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            // This runs after a success or a failure, so neither the retriever nor the descriptor
            // outlives the call.
            release(retriever);
            try {
                file.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }
}
