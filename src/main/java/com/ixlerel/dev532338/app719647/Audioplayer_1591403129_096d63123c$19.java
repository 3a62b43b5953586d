/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a toast.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1591403129_096d63123c$19 implements Runnable
{
    final Audioplayer_1591403129_096d63123c this$0;

    Audioplayer_1591403129_096d63123c$19(Audioplayer_1591403129_096d63123c audioplayer_1591403129_096d63123c)
    {
        this$0 = audioplayer_1591403129_096d63123c;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
