/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589065912_41633676d2$19 implements Runnable {
    final Audioplayer_1589065912_41633676d2 owner;

    Audioplayer_1589065912_41633676d2$19(final Audioplayer_1589065912_41633676d2 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
