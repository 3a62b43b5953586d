/*
 * Used when no track info is applied for one audio item. It removes dialog 3, resets the player,
 * takes the title and path from the item with all other metadata blank, and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589412901_0e5c5eb158$18 implements Runnable {
    final Audioplayer_1589412901_0e5c5eb158 player;
    final AudioItem item;

    Audioplayer_1589412901_0e5c5eb158$18(Audioplayer_1589412901_0e5c5eb158 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_1589412901_0e5c5eb158.resetState(this.player);
        // Unlike the track-info callback, prepareDialog runs here before the metadata fields are
        // filled in.
        Audioplayer_1589412901_0e5c5eb158.prepareDialog(this.player);
        this.player.trackTitle = this.item.title;
        this.player.artist = "";
        this.player.album = "";
        this.player.genre = "";
        this.player.comment = "";
        this.player.trackPath = this.item.path;
        Audioplayer_1589412901_0e5c5eb158.updateUi(this.player);
        this.player.infoReady = true;
        this.player.showDialog(2);
    }
}
