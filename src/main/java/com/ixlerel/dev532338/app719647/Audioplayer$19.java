/*
 * Runnable that removes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer$19 implements Runnable {
    final Audioplayer this$0;

    Audioplayer$19(final Audioplayer this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // Duration value 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
