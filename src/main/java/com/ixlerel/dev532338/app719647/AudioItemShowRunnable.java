/*
 * Shows dialog 2 for an item that has no loaded track info. It removes dialog 3, fills the title
 * and description from the item, and clears the artist, album, year and comment to "". Unlike
 * AudioItemInfoCallback, it calls access$4700 before setting the fields rather than after.
 */
package com.ixlerel.dev532338.app719647;

final class AudioItemShowRunnable implements Runnable {
    private final com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner;
    private final com.ixlerel.dev532338.app719647.AudioItem item;

    AudioItemShowRunnable(com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner, com.ixlerel.dev532338.app719647.AudioItem val) {
        this.owner = owner;
        item = val;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4500(owner);
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4700(owner);
        owner.infoTitle = item.title;
        owner.infoDescription = item.description;
        // Chained assignment, so all four fields share the same empty string.
        owner.infoArtist = owner.infoAlbum = owner.infoYear = owner.infoComment = "";
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4300(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
