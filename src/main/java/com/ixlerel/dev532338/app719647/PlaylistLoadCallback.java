/*
 * Forwards a stream fetch result for one AudioItem to the player; on error it stores the message
 * in the player's lastErrorMessage only for codes -1 and -3 and ignores every other code.
 */
package com.ixlerel.dev532338.app719647;

final class PlaylistLoadCallback implements FetchListener {
    final Audioplayer_1589813067_66a5e77ed3 outer;
    final AudioItem               item;

    PlaylistLoadCallback (Audioplayer_1589813067_66a5e77ed3 player, AudioItem audioItem) {
        outer = player;
        item = audioItem;
    }

    @Override
    public final void onResult (StreamInfo streamInfo) {
        outer.onPlaylistLoadCallbackResult(item, streamInfo);
    }

    @Override
    public final void onError (String message, int code) {
        switch (code) {
        case -1:
        case -3:
            outer.lastErrorMessage = message;
            break;

        default:
            break;
        }
    }
}
