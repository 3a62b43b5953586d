/*
 * Runnable that removes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1588526562_37f15b206c$19 implements Runnable {
  final Audioplayer_1588526562_37f15b206c outer;
  
   Audioplayer_1588526562_37f15b206c$19(final Audioplayer_1588526562_37f15b206c audioplayer_1588526562_37f15b206c) {
    this.outer = audioplayer_1588526562_37f15b206c;
  }
  
  @Override public final void run() {
    outer.removeDialog(3);
    // A duration of 1 equals Toast.LENGTH_LONG.
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
  }
}
