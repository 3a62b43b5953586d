/*
 * Fills the owner's track-info fields when info for one item arrives, then shows dialog 2. Title
 * and description always come from the item. Artist, album and year come from the loaded info, and
 * a null info clears them to "".
 */
package com.ixlerel.dev532338.app719647;

final class AudioItemInfoCallback implements InfoCallback {
    final com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner;

    final com.ixlerel.dev532338.app719647.AudioItem item;

    AudioItemInfoCallback(com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner, com.ixlerel.dev532338.app719647.AudioItem val) {
        this.owner = owner;
        this.item = val;
    }

    @Override
    public final void onInfoLoaded(com.ixlerel.dev532338.app719647.TrackInfo info) {
        owner.removeDialog(3);
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4500(owner);
        owner.infoTitle = item.title;
        if (info != null) {
            owner.infoArtist =info.artist;
            owner.infoAlbum =info.album;
            owner.infoYear = info.year;
        } else {
            // A null info still opens the dialog, with only the title and description filled in.
            owner.infoArtist = owner.infoAlbum = owner.infoYear = "";
        }
        // The comment is always cleared, even when info is present.
        owner.infoComment = "";
        owner.infoDescription = item.description;
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4300(owner);
        owner.showingTrackInfo = true;
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$4700(owner);
        owner.showDialog(2);
    }
}
