/*
 * Fetch listener bound to one AudioItem and its player: track info is passed on together with that
 * item, and result codes -1 and -3 store the message in streamErrorMessage.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589033803_c5f029940a$16 implements StreamInfoFetcher.FetchListener {
    final AudioItem item;
    final Audioplayer_1589033803_c5f029940a outer;

    Audioplayer_1589033803_c5f029940a$16(final Audioplayer_1589033803_c5f029940a this$0, final AudioItem val$item) {
        this.outer = this$0;
        this.item = val$item;
    }

    @Override
    public final void onTrackInfo(final StreamInfo info) {
        Audioplayer_1589033803_c5f029940a.access$2900(this.outer, this.item, info);
    }

    @Override
    public final void onResultCode(final String message, final int code) {
        // Any other code leaves an earlier message in streamErrorMessage unchanged.
        if (code == -1 || code == -3) {
            this.outer.streamErrorMessage = message;
        }
    }
}
