/*
 * Follows the same steps as the info callback's no-details branch, with one difference in order.
 * Here updateAudioTrackInfo() runs before the info fields are reset. It then clears artist, album,
 * genre and comment, keeps the item's title and location, marks the info available and shows
 * dialog 2.
 */
package com.ixlerel.dev532338.app719647;

/**
 * A {@code Runnable} that shows the track info dialog with empty track details.
 *
 * @see Audioplayer_1589384392_cf68f8e1ea
 *
 */
final class AudioplayerResetRunnable
implements Runnable {

    private final Audioplayer_1589384392_cf68f8e1ea audioplayer;
    private final AudioItem audioItem;

    AudioplayerResetRunnable(Audioplayer_1589384392_cf68f8e1ea audioplayer,
            AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {

        audioplayer.removeDialog(3);
        audioplayer.unlockScreenRotation();
        // Runs before the assignments below, so it still sees the info values the player held
        // before this reset.
        audioplayer.updateAudioTrackInfo();

        audioplayer.infoTitle = audioItem.title;
        audioplayer.infoArtist = "";
        audioplayer.infoAlbum = "";
        audioplayer.infoGenre = "";
        audioplayer.infoComment = "";
        audioplayer.infoUrl = audioItem.location;

        audioplayer.resolveThumbnails();
        audioplayer.trackInfoAvailable = true;
        audioplayer.showDialog(2);

    }

}
