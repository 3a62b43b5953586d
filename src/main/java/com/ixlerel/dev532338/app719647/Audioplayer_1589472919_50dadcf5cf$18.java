/*
 * Opens the info dialog using only the captured item's title and description, with the other info
 * fields blank. Unlike the lookup result handler, it prepares the dialog before filling the
 * fields.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589472919_50dadcf5cf$18
    implements Runnable
{

    public final void run()
    {
        outer.removeDialog(3);
        outer.cancelTrackInfoLookup();
        outer.prepareTrackInfoDialog();
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoDescription = item.description;
        outer.updateTrackInfoViews();
        outer.infoDialogActive = true;
        outer.showDialog(2);
    }

    Audioplayer_1589472919_50dadcf5cf$18(Audioplayer_1589472919_50dadcf5cf audioplayer_1589472919_50dadcf5cf, AudioItem audioitem)
    {
        outer = audioplayer_1589472919_50dadcf5cf;
        item = audioitem;
    }

    final Audioplayer_1589472919_50dadcf5cf outer;
    final AudioItem item;
}
