/*
 * Removes dialog 3 and reports that track info could not be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589033803_c5f029940a$19 implements Runnable {
    final Audioplayer_1589033803_c5f029940a outer;

    Audioplayer_1589033803_c5f029940a$19(final Audioplayer_1589033803_c5f029940a this$0) {
        this.outer = this$0;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
