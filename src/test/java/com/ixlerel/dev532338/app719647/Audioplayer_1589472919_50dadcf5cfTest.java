/*
 * Runs the shared screen checks from AudioplayerScreenTest on screen 1589472919 with three song
 * titles.
 */
package com.ixlerel.dev532338.app719647;

public class Audioplayer_1589472919_50dadcf5cfTest extends AudioplayerScreenTest<Audioplayer_1589472919_50dadcf5cf> {

    public Audioplayer_1589472919_50dadcf5cfTest() {
        super(Audioplayer_1589472919_50dadcf5cf.class, "First song", "Second song", "Third song");
    }
}
