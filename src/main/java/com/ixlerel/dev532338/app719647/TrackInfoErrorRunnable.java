/*
 * Removes the owner's dialog 3 and shows a long toast with the unable_to_get_track_info message.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    private final com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner;

    TrackInfoErrorRunnable(com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
