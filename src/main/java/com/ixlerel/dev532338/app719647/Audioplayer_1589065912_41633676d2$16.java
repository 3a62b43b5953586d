/*
 * Forwards stream info for one audio item to the owner through access$2900. On error, it stores
 * the message in the owner's streamError only for the two status codes checked below, and ignores
 * every other code.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589065912_41633676d2$16 implements StreamInfoFetcher.FetchListener {
    final Audioplayer_1589065912_41633676d2 owner;
    final AudioItem item;

    Audioplayer_1589065912_41633676d2$16(final Audioplayer_1589065912_41633676d2 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onStreamInfo(final StreamInfo info) {
        Audioplayer_1589065912_41633676d2.access$2900(this.owner, this.item, info);
    }

    @Override
    public final void onError(final String error, final int status) {
        // only the -3 and -1 status codes keep the error message
        if (status != -3 && status != -1) {
            return;
        }
        this.owner.streamError = error;
    }
}
