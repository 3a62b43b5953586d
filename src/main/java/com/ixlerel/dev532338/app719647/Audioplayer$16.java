/*
 * Listener for a remote stream-info fetch on one audio item. On success it passes the item and the
 * fetched info to the enclosing player; error codes -3 and -1 keep the returned text as the
 * player's lastBadHtml, and other codes are ignored.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer$16 implements RemoteDataFetcher.FetchListener {
    final Audioplayer this$0;
    final AudioItem val$item;

    Audioplayer$16(final Audioplayer this$0, final AudioItem val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onRemoteDataFetched(final StreamInfo info) {
        Audioplayer.access$2900(this.this$0, this.val$item, info);
    }

    @Override
    public final void onRemoteRequestError(final String s, final int n) {
        if (n == -3 || n == -1) {
            this.this$0.lastBadHtml = s;
        }
    }
}
