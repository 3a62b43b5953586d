/*
 * Handles the result of a track info lookup for the captured item. It removes dialog 3, cancels
 * the lookup, fills the outer info fields from the item and the result, updates the views, then
 * marks the info dialog active and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589472919_50dadcf5cf$17
    implements TrackInfoCallback
{

    @Override
    public final void onResult(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        outer.cancelTrackInfoLookup();
        outer.infoTitle = item.title;
        if (trackinfo != null)
        {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoYear = trackinfo.year;
        } else
        {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.infoDialogActive = true;
        outer.prepareTrackInfoDialog();
        outer.showDialog(2);
    }

    Audioplayer_1589472919_50dadcf5cf$17(Audioplayer_1589472919_50dadcf5cf audioplayer_1589472919_50dadcf5cf, AudioItem audioitem)
    {
        outer = audioplayer_1589472919_50dadcf5cf;
        item = audioitem;
    }

    final Audioplayer_1589472919_50dadcf5cf outer;
    final AudioItem item;
}
