/*
 * Receives fetched track metadata for one AudioItem and shows it in the player's info dialog.
 * Title and description come from the item, while artist, album and genre come from the TrackInfo,
 * or are empty strings when it is null. Dialog 3 is removed and the info cleared first;
 * prepareTextInfo runs once all fields are set, then the video and player are hidden and dialog 2
 * is shown.
 */
package com.ixlerel.dev532338.app719647;

final class TrackInfoCallback implements InfoCallback {
    final Audioplayer_1589813067_66a5e77ed3 outer;
    final AudioItem               item;

    TrackInfoCallback (Audioplayer_1589813067_66a5e77ed3 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo (TrackInfo trackInfo) {
        outer.removeDialog(3);
        outer.clearTrackInfo();

        outer.infoTitle = item.title;
        // A null TrackInfo still opens the dialog, with blank metadata instead of an error.
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        outer.infoExtra = "";
        outer.infoDescription = item.description;

        outer.prepareTextInfo();
        outer.textInfoShown = true;
        outer.hideVideoAndPlayer();
        // we want to display the TextInfo dialog and
        // we will call onCreateDialog(int) automatically
        outer.showDialog(2);
    }
}
