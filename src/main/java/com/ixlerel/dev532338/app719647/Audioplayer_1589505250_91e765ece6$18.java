/*
 * Shows dialog 2 for an audio item without track details: it closes dialog 3, blanks title,
 * artist, album and extra, and records the item's name and path before setting infoLoaded. It
 * differs from the track-info callback in calling access$4700 before the fields are filled.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589505250_91e765ece6$18 implements Runnable {
    final Audioplayer_1589505250_91e765ece6 activity;
    final AudioItem audioItem;

    Audioplayer_1589505250_91e765ece6$18(Audioplayer_1589505250_91e765ece6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override // java.lang.Runnable
    public final void run() {
        activity.removeDialog(3);
        Audioplayer_1589505250_91e765ece6.access$4500(activity);
        Audioplayer_1589505250_91e765ece6.access$4700(activity);
        activity.itemName = audioItem.name;
        activity.infoTitle = "";
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoExtra = "";
        activity.itemPath = audioItem.path;
        Audioplayer_1589505250_91e765ece6.access$4300(activity);
        activity.infoLoaded = true;
        activity.showDialog(2);
    }
}
