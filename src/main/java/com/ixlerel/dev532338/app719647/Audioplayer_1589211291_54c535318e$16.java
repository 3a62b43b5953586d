/*
 * Callback for one item's remote metadata load. A result goes with the item to the outer player's
 * access$2900. Error codes -3 and -1 store their message in lastBadHtml, and all other codes are
 * ignored.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589211291_54c535318e$16 implements RemoteMetadataTask.AudioLoadCallback {

    final Audioplayer_1589211291_54c535318e this$0;
    final AudioItem val$item;

    Audioplayer_1589211291_54c535318e$16(Audioplayer_1589211291_54c535318e _this, AudioItem audioitem) {
        this$0 = _this;
        val$item = audioitem;
    }

    @Override
    public final void onLoaded(TrackInfo2 trackInfo2) {
        Audioplayer_1589211291_54c535318e.access$2900(this$0, val$item, trackInfo2);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this$0.lastBadHtml = errorMessage;
        }
    }
}
