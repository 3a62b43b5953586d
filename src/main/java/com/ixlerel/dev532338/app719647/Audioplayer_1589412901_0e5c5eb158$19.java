/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, leaving the
 * player's metadata unchanged.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589412901_0e5c5eb158$19 implements Runnable {
    final Audioplayer_1589412901_0e5c5eb158 player;

    Audioplayer_1589412901_0e5c5eb158$19(Audioplayer_1589412901_0e5c5eb158 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
