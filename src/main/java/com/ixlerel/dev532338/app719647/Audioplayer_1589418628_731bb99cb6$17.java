/*
 * Receives track info for one audio item and shows it in the activity. It removes dialog 3, clears
 * the old info, fills the activity's info fields from the captured item and the returned
 * TrackInfo, applies them, marks the info ready, prepares the dialog and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

        final class Audioplayer_1589418628_731bb99cb6$17 implements InfoCallback {

            final Audioplayer_1589418628_731bb99cb6 this$0;
            final AudioItem val$audioItem;

            @Override
            public final void onInfo(TrackInfo trackinfo) {
                this$0.removeDialog(3);
                Audioplayer_1589418628_731bb99cb6.clearTrackInfo(this$0);
                this$0.infoTitle = val$audioItem.title;
                // Title and path always come from the item; a null TrackInfo leaves artist, album
                // and year blank, and the comment is blank in both cases.
                if (trackinfo != null) {
                    this$0.infoArtist = trackinfo.artist;
                    this$0.infoAlbum = trackinfo.album;
                    this$0.infoYear = trackinfo.year;
                } else {
                    this$0.infoArtist = "";
                    this$0.infoAlbum = "";
                    this$0.infoYear = "";
                }
                this$0.infoComment = "";
                this$0.infoPath = val$audioItem.path;
                Audioplayer_1589418628_731bb99cb6.applyTrackInfo(this$0);
                // The ready flag is set only after every field is filled, and before the dialog is
                // prepared and shown.
                this$0.trackInfoReady = true;
                Audioplayer_1589418628_731bb99cb6.prepareDialog(this$0);
                this$0.showDialog(2);
            }

            Audioplayer_1589418628_731bb99cb6$17(Audioplayer_1589418628_731bb99cb6 activity, AudioItem audioitem) {
                super();
                this$0 = activity;
                val$audioItem = audioitem;
            }
        }
