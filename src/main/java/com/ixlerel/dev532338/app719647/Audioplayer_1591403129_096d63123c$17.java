/*
 * When track info arrives for one AudioItem, it removes dialog 3, fills the player's info fields
 * and shows dialog 2. Title and description always come from the item; artist, album and genre
 * come from the TrackInfo, and the comment is always cleared.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591403129_096d63123c$17 implements InfoCallback
{
    final Audioplayer_1591403129_096d63123c this$0;
    final AudioItem val$item;

    Audioplayer_1591403129_096d63123c$17(Audioplayer_1591403129_096d63123c audioplayer_1591403129_096d63123c, AudioItem audioitem)
    {
        this$0 = audioplayer_1591403129_096d63123c;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1591403129_096d63123c.access$4500(this$0);
        this$0.infoTitle = val$item.title;
        // A null TrackInfo still opens the dialog, with blank artist, album and genre but the
        // item's title and description.
        if (trackinfo != null)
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
        this$0.infoDescription = val$item.description;
        Audioplayer_1591403129_096d63123c.access$4300(this$0);
        this$0.trackInfoShown = true;
        Audioplayer_1591403129_096d63123c.access$4700(this$0);
        this$0.showDialog(2);
    }
}
