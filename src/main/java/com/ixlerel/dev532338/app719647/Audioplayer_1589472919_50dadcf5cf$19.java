/*
 * Removes dialog 3 and shows a toast saying that track info could not be fetched. The 1 passed to
 * makeText is Toast.LENGTH_LONG.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

final class Audioplayer_1589472919_50dadcf5cf$19
    implements Runnable
{

    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    Audioplayer_1589472919_50dadcf5cf$19(Audioplayer_1589472919_50dadcf5cf audioplayer_1589472919_50dadcf5cf)
    {
        outer = audioplayer_1589472919_50dadcf5cf;
    }

    final Audioplayer_1589472919_50dadcf5cf outer;
}
