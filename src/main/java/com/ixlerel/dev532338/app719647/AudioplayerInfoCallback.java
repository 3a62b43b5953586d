/*
 * Copies the track details found for one audio item into the audio player's info fields and opens
 * the info dialog. A null result leaves artist, album and genre as empty strings, never null. The
 * title and URL always come from the audio item itself.
 */
package com.ixlerel.dev532338.app719647;

/**
 * {@code InfoCallback} implementation that fills in the track info of the audio player
 * and shows the track info dialog.
 *
 * @see Audioplayer_1589384392_cf68f8e1ea
 *
 */
final class AudioplayerInfoCallback implements InfoCallback {

    private final Audioplayer_1589384392_cf68f8e1ea audioplayer;
    private final AudioItem audioItem;

    AudioplayerInfoCallback(Audioplayer_1589384392_cf68f8e1ea audioplayer,
            AudioItem audioItem) {
        this.audioplayer = audioplayer;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {

        audioplayer.removeDialog(3);
        audioplayer.unlockScreenRotation();
        audioplayer.infoTitle = audioItem.title;

        if (trackInfo != null) {

            audioplayer.infoArtist = trackInfo.artist;
            audioplayer.infoAlbum = trackInfo.album;
            audioplayer.infoGenre = trackInfo.genre;

        } else {
            audioplayer.infoArtist = "";
            audioplayer.infoAlbum = "";
            audioplayer.infoGenre = "";
        }

        audioplayer.infoComment = "";
        audioplayer.infoUrl = audioItem.location;

        audioplayer.resolveThumbnails();
        // Set only after every info field has been assigned, just before the track info refresh
        // and the dialog.
        audioplayer.trackInfoAvailable = true;
        audioplayer.updateAudioTrackInfo();
        audioplayer.showDialog(2);

    }

}
