/*
 * Shows the info dialog for an audio item when no track info is available. It removes dialog 3,
 * clears the info and prepares the dialog, then fills only title and path from the captured item,
 * leaves the other fields blank, marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

        final class Audioplayer_1589418628_731bb99cb6$18 implements Runnable {

            final Audioplayer_1589418628_731bb99cb6 this$0;
            final AudioItem val$audioItem;

            @Override
            public final void run() {
                this$0.removeDialog(3);
                Audioplayer_1589418628_731bb99cb6.clearTrackInfo(this$0);
                // Unlike the callback with track info, this one prepares the dialog before the
                // fields are filled.
                Audioplayer_1589418628_731bb99cb6.prepareDialog(this$0);
                this$0.infoTitle = val$audioItem.title;
                this$0.infoArtist = "";
                this$0.infoAlbum = "";
                this$0.infoYear = "";
                this$0.infoComment = "";
                this$0.infoPath = val$audioItem.path;
                Audioplayer_1589418628_731bb99cb6.applyTrackInfo(this$0);
                this$0.trackInfoReady = true;
                this$0.showDialog(2);
            }

            Audioplayer_1589418628_731bb99cb6$18(Audioplayer_1589418628_731bb99cb6 activity, AudioItem audioitem) {
                super();
                this$0 = activity;
                val$audioItem = audioitem;
            }
        }
