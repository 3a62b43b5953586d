/*
 * Runs the shared screen checks from AudioplayerScreenTest on screen 1589065912 with three song
 * titles, and replaces the track-info check. The first row's info must show the tagged title
 * "Tagged song" and leave out that row's own title. A stream's info must read "Local radio", a
 * blank line, then "Live song".
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class Audioplayer_1589065912_41633676d2Test extends AudioplayerScreenTest<Audioplayer_1589065912_41633676d2> {

    public Audioplayer_1589065912_41633676d2Test() {
        super(Audioplayer_1589065912_41633676d2.class, "First song", "Second song", "Third song");
    }

    /** This screen shows the title an asset's tags give in place of the row's title. */
    @Test
    @Override
    public void trackInfoShowsWhatTheLookupFound() throws Exception {
        List<String> info = trackInfo(0);
        assertTrue(info.contains("Tagged song"));
        assertFalse(info.contains(titles()[0]));
        assertTrue(trackInfo(addStream("5,1,9,100,4,128,Live song")).contains("Local radio\n\nLive song"));
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpenedShowsTheRowsTitleAndDescription() throws Exception {
        // Pointing the third row at "missing.wav" makes the asset unreadable, so the info must
        // fall back to that row's title and description.
        service.getPlaylist().getItem(2).uri = "missing.wav";
        assertTrue(trackInfo(2).containsAll(Arrays.asList("Third song", "Song number three")));
    }
}
