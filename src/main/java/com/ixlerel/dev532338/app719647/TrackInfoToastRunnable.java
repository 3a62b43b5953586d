/*
 * Removes the player's dialog 3 and shows a long toast with the unable_to_get_track_info string,
 * using the player as the toast's context.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
    final Audioplayer_1589813067_66a5e77ed3 outer;

    TrackInfoToastRunnable (Audioplayer_1589813067_66a5e77ed3 player) {
        outer = player;
    }

    @Override
    public final void run () {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
