/*
 * Shows dialog 2 for one AudioItem with only its title and description, clearing artist, album,
 * genre and comment after removing dialog 3. Unlike the TrackInfo callback, it calls access$4700
 * before filling the fields.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591403129_096d63123c$18 implements Runnable
{
    final Audioplayer_1591403129_096d63123c this$0;
    final AudioItem val$item;

    Audioplayer_1591403129_096d63123c$18(Audioplayer_1591403129_096d63123c audioplayer_1591403129_096d63123c, AudioItem audioitem)
    {
        this$0 = audioplayer_1591403129_096d63123c;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1591403129_096d63123c.access$4500(this$0);
        Audioplayer_1591403129_096d63123c.access$4700(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        Audioplayer_1591403129_096d63123c.access$4300(this$0);
        this$0.trackInfoShown = true;
        this$0.showDialog(2);
    }
}
