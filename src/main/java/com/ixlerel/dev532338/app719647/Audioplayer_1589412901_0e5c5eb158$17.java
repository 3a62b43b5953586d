/*
 * Applies fetched track info for one audio item to the player, then shows dialog 2. It removes
 * dialog 3 and resets player state. Title and path come from the item, and artist, album and genre
 * come from the info, or are blanked when the info is null. The comment is always cleared.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589412901_0e5c5eb158$17 implements InfoCallback {
    final Audioplayer_1589412901_0e5c5eb158 player;
    final AudioItem item;

    Audioplayer_1589412901_0e5c5eb158$17(Audioplayer_1589412901_0e5c5eb158 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onInfo(TrackInfo trackInfo) {
        this.player.removeDialog(3);
        Audioplayer_1589412901_0e5c5eb158.resetState(this.player);
        this.player.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.player.artist = trackInfo.artist;
            this.player.album = trackInfo.album;
            this.player.genre = trackInfo.genre;
        } else {
            this.player.artist = "";
            this.player.album = "";
            this.player.genre = "";
        }
        this.player.comment = "";
        this.player.trackPath = this.item.path;
        Audioplayer_1589412901_0e5c5eb158.updateUi(this.player);
        // infoReady becomes true after the UI update and before prepareDialog and showDialog run.
        this.player.infoReady = true;
        Audioplayer_1589412901_0e5c5eb158.prepareDialog(this.player);
        this.player.showDialog(2);
    }
}
