/*
 * Passes loaded audio info for the captured item to the outer object's handler. On error codes -3
 * or -1 it stores the message in the outer loadErrorMessage, and other codes are ignored.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1589472919_50dadcf5cf$16
    implements AudioInfoLoader.AudioLoadCallback
{

    @Override
    public final void onLoaded(AudioInfo audioInfo)
    {
        outer.handleAudioInfoLoaded(item, audioInfo);
    }

    @Override
    public final void onError(String s, int i)
    {
        if (i == -3 || i == -1)
        {
            outer.loadErrorMessage = s;
        }
    }

    Audioplayer_1589472919_50dadcf5cf$16(Audioplayer_1589472919_50dadcf5cf audioplayer_1589472919_50dadcf5cf, AudioItem audioitem)
    {
        outer = audioplayer_1589472919_50dadcf5cf;
        item = audioitem;
    }

    final Audioplayer_1589472919_50dadcf5cf outer;
    final AudioItem item;
}
