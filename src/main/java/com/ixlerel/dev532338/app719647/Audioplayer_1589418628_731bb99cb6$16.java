/*
 * Receives the outcome of a stream fetch for one audio item. On success it hands the stream info
 * and the item captured at construction to a static method of the activity. On failure it keeps
 * the message in the activity's lastErrorMessage for two error codes only.
 */
package com.ixlerel.dev532338.app719647;

        final class Audioplayer_1589418628_731bb99cb6$16 implements LeechExtractor.FetchListener {

            final Audioplayer_1589418628_731bb99cb6 this$0;
            final AudioItem val$audioItem;

            Audioplayer_1589418628_731bb99cb6$16(Audioplayer_1589418628_731bb99cb6 activity, AudioItem audioitem) {
                super();
                this$0 = activity;
                val$audioItem = audioitem;
            }

            @Override
            public final void onFetched(StreamInfo streaminfo) {
                // The item passed along is the one captured when this listener was created.
                Audioplayer_1589418628_731bb99cb6.onStreamInfo(this$0, val$audioItem, streaminfo);
            }

            @Override
            public final void onError(String s, int i) {
                // The message is kept only for these error codes
                if (i == -3 || i == -1) {
                    this$0.lastErrorMessage = s;
                }
            }
        };
