/*
 * Relays the result of a metadata fetch for one audio item to the owner. A result goes to
 * access$2900 along with the item. An error with code -3 or -1 has its message stored in
 * owner.metadataErrorMessage, and any other code is ignored.
 */
package com.ixlerel.dev532338.app719647;

final class AudioItemFetchListener implements com.ixlerel.dev532338.app719647.RemoteMetadataTask.FetchListener {
    final com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner;
    final  com.ixlerel.dev532338.app719647.AudioItem item;

    AudioItemFetchListener(com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f owner,  com.ixlerel.dev532338.app719647.AudioItem val) {
        this.owner = owner;
        this.item = val;
    }

    @Override
    public final void onResult(com.ixlerel.dev532338.app719647.StreamInfo info) {
        com.ixlerel.dev532338.app719647.Audioplayer_1589767554_cd8929ff4f.access$2900(owner, item, info);
    }

    @Override
    public final void onError(String messsage, int code) {
        // Only these two codes record the message. Other errors leave metadataErrorMessage
        // unchanged.
        if (code == -3 || code == -1)
            owner.metadataErrorMessage = messsage;
    }
}
