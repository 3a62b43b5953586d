/*
 * Passes the result of a remote metadata fetch for one audio item back to the player. Stream info
 * starts playback of that item, and error codes -3 and -1 leave their message on the player; any
 * other code is ignored.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589412901_0e5c5eb158$16 implements RemoteMetadataTask.FetchListener {
    final Audioplayer_1589412901_0e5c5eb158 player;
    final AudioItem item;

    Audioplayer_1589412901_0e5c5eb158$16(Audioplayer_1589412901_0e5c5eb158 player, AudioItem audioItem) {
        this.player = player;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfo(StreamInfo info) {
        Audioplayer_1589412901_0e5c5eb158.playStream(player, item, info);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            player.errorMessage = errorMessage;
        }
    }
}
