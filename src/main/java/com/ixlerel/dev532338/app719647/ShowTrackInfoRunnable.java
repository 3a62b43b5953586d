/*
 * Shows the info dialog for one AudioItem using only the item's title and description, with
 * artist, album, genre and extra set to empty strings. It removes dialog 3, clears the track info
 * and hides the video and player before filling the player's fields, then calls prepareTextInfo,
 * marks the text info as shown and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class ShowTrackInfoRunnable implements Runnable {
    final Audioplayer_1589813067_66a5e77ed3 outer;
    final AudioItem               item;

    ShowTrackInfoRunnable (Audioplayer_1589813067_66a5e77ed3 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void run () {
        outer.removeDialog(3);
        outer.clearTrackInfo();

        outer.hideVideoAndPlayer();

        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoExtra = "";
        outer.infoDescription = item.description;

        outer.prepareTextInfo();
        outer.textInfoShown = true;
        // we want to display the TextInfo dialog and
        // we will call onCreateDialog(int) automatically
        outer.showDialog(2);
    }
}
