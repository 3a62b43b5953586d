/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string; since it
 * touches dialogs and a Toast, it has to run on the activity's UI thread.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589505250_91e765ece6$19 implements Runnable {
    final Audioplayer_1589505250_91e765ece6 activity;

    Audioplayer_1589505250_91e765ece6$19(Audioplayer_1589505250_91e765ece6 activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
