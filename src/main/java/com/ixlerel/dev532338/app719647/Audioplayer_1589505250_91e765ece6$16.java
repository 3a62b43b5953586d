/*
 * Receives the result of an audio load for one item and hands it, with that item, to the activity
 * through access$2900. On error it keeps the reason in the activity's pendingError only for codes
 * -3 and -1 and ignores all other codes.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589505250_91e765ece6$16 implements AudioLoader.AudioLoadCallback {
    final Audioplayer_1589505250_91e765ece6 activity;
    final AudioItem audioItem;

    Audioplayer_1589505250_91e765ece6$16(Audioplayer_1589505250_91e765ece6 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override // com.ixlerel.dev532338.app719647.AudioLoader.AudioLoadCallback
    public final void onLoaded(AudioLoadResult result) {
        Audioplayer_1589505250_91e765ece6.access$2900(activity, audioItem, result);
    }

    @Override // com.ixlerel.dev532338.app719647.AudioLoader.AudioLoadCallback
    public final void onError(String reason, int code) {
        if ((code == -3) || (code == -1)) {
            activity.pendingError = reason;
        }
    }
}
