/*
 * Handles track info received for one item. It removes dialog 3 and copies the item's title and
 * source, plus artist, album and genre, into the activity's info fields. It then marks the info
 * dialog as requested and shows dialog 2.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1588980298_cffce05806$17 implements InfoCallback
{

    Audioplayer_1588980298_cffce05806$17(Audioplayer_1588980298_cffce05806 audioplayer, 
            AudioItem audioitem)
    {
        this$0 = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onInfoReceived(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1588980298_cffce05806.access$4500(this$0);
        this$0.infoTitle = item.title;
        // A null TrackInfo still shows the dialog, with artist, album and genre blanked, so no
        // values from an earlier item remain.
        if(trackinfo != null)
        {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoGenre = trackinfo.genre;
        } else
        {
            this$0.infoArtist = "";
            this$0.infoAlbum = "";
            this$0.infoGenre = "";
        }
        this$0.infoComment = "";
        this$0.infoSource = item.source;
        Audioplayer_1588980298_cffce05806.access$4300(this$0);
        this$0.infoDialogRequested = true;
        Audioplayer_1588980298_cffce05806.access$4700(this$0);
        this$0.showDialog(2);
    }

    final Audioplayer_1588980298_cffce05806 this$0;
    final AudioItem item;
}
