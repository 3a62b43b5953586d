/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589211291_54c535318e$19 implements Runnable {

    final Audioplayer_1589211291_54c535318e this$0;

    Audioplayer_1589211291_54c535318e$19(Audioplayer_1589211291_54c535318e _this) {
        this$0 = _this;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
