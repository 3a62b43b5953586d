/*
 * Removes dialog 3 and shows a long toast saying that track info could not be fetched, using only
 * the activity it holds.
 */
package com.ixlerel.dev532338.app719647;

import android.widget.Toast;

        final class Audioplayer_1589418628_731bb99cb6$19 implements Runnable {

            final Audioplayer_1589418628_731bb99cb6 this$0;

            @Override
            public final void run() {
                this$0.removeDialog(3);
                Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
            }

            Audioplayer_1589418628_731bb99cb6$19(Audioplayer_1589418628_731bb99cb6 activity) {
                super();
                this$0 = activity;
            }
        }
