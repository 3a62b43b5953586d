package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

/**
 * A {@code Runnable} that shows a {@code Toast} notification when the track info
 * could not be retrieved.
 *
 * @see Audioplayer_1589384392_cf68f8e1ea
 *
 */
final class AudioplayerToastRunnable
implements Runnable {

    private final Audioplayer_1589384392_cf68f8e1ea audioplayer;

    AudioplayerToastRunnable(Audioplayer_1589384392_cf68f8e1ea audioplayer) {
        this.audioplayer = audioplayer;
    }

    @Override
    public final void run() {

        // Only dialog 3 is closed; no track info fields change and no info dialog opens.
        audioplayer.removeDialog(3);
        Toast.makeText(audioplayer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();

    }

}
