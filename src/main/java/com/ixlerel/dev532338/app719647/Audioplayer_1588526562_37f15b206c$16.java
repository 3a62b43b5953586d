/*
 * Listens for one AudioItem's RemoteMetadataTask fetch. A StreamInfo result goes with the item to
 * access$2900 on the player.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588526562_37f15b206c$16 implements RemoteMetadataTask.FetchListener {
  final Audioplayer_1588526562_37f15b206c outer;
  final AudioItem item;
  
   Audioplayer_1588526562_37f15b206c$16(final Audioplayer_1588526562_37f15b206c audioplayer_1588526562_37f15b206c, final AudioItem audioItem) {
    this.outer = audioplayer_1588526562_37f15b206c;
    this.item = audioItem;
  }
  
  @Override public final void onResult(final StreamInfo streamInfo) {
    Audioplayer_1588526562_37f15b206c.access$2900(this.outer, this.item, streamInfo);
  }
  
  @Override public final void onStatus(final String message, final int code) {
    // Only status codes -3 and -1 store the message in streamError; any other code returns early
    // and leaves the previous value in place.
    if (code != -3 && code != -1) return;
    outer.streamError = message;
  }
}
