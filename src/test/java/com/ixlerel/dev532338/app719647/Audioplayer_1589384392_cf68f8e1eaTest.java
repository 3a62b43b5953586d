/*
 * Runs the shared screen checks on screen 1589384392, and adds one: when the third row points at
 * "missing.wav", its info must still contain "Song three".
 */
package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class Audioplayer_1589384392_cf68f8e1eaTest extends AudioplayerScreenTest<Audioplayer_1589384392_cf68f8e1ea> {

    public Audioplayer_1589384392_cf68f8e1eaTest() {
        super(Audioplayer_1589384392_cf68f8e1ea.class, "First song", "Second song", "Song three");
    }

    @Test
    public void trackInfoOfAnAssetThatCannotBeOpenedStillShowsTheLocalInfo() throws Exception {
        service.getPlaylist().getItem(2).uri = "missing.wav";
        assertTrue(trackInfo(2).contains("Song three"));
    }
}
