/*
 * Listens to StreamFetcher for one AudioItem: it hands stream info, with the player and that item,
 * to access$2900, and keeps status messages only for codes -3 and -1.
 */
package com.ixlerel.dev532338.app719647;

final class Audioplayer_1591403129_096d63123c$16 implements StreamFetcher.FetchListener
{
    final Audioplayer_1591403129_096d63123c this$0;
    final AudioItem val$item;

    Audioplayer_1591403129_096d63123c$16(Audioplayer_1591403129_096d63123c audioplayer_1591403129_096d63123c, AudioItem audioitem)
    {
        this$0 = audioplayer_1591403129_096d63123c;
        val$item = audioitem;
    }

    @Override
    public final void onStreamInfo(StreamInfo streaminfo)
    {
        Audioplayer_1591403129_096d63123c.access$2900(this$0, val$item, streaminfo);
    }

    @Override
    public final void onStatus(String s, int i)
    {
        // Every other status code is ignored, leaving streamErrorMessage unchanged.
        if (i == -3 || i == -1)
        {
            this$0.streamErrorMessage = s;
        }
    }
}
