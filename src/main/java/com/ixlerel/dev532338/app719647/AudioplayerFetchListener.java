package com.ixlerel.dev532338.app719647;

/**
 * A {@code FetchListener} implementation.
 *
 * @see Audioplayer_1589384392_cf68f8e1ea
 *
 */
final class AudioplayerFetchListener
implements StreamResolver.FetchListener {

    private final Audioplayer_1589384392_cf68f8e1ea audioplayer;
    /**
     * The item the fetch was started for, passed back with the fetched stream.
     */
    private final AudioItem audioItem;

    /**
     * @param audioplayer A reference to the audio player instance
     */
    AudioplayerFetchListener(Audioplayer_1589384392_cf68f8e1ea audioplayer,
            AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onStreamFetched(StreamInfo streamInfo) {

        audioplayer.setMediaPlayer(audioItem, streamInfo);

    }

    @Override
    public final void onFetchError(String message, int errorCode) {
        // Only the messages of these error codes are kept for the player.
        if (errorCode == -3
                || errorCode == -1) {
            // For other codes the message is dropped and any earlier streamErrorMessage stays in
            // place.
            audioplayer.streamErrorMessage = message;
        }
    }

}
