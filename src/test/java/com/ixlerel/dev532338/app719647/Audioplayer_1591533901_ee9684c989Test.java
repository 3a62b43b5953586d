/*
 * Runs the shared screen checks from AudioplayerScreenTest on screen 1591533901 with three tone
 * titles.
 */
package com.ixlerel.dev532338.app719647;

public class Audioplayer_1591533901_ee9684c989Test extends AudioplayerScreenTest<Audioplayer_1591533901_ee9684c989> {

    public Audioplayer_1591533901_ee9684c989Test() {
        super(Audioplayer_1591533901_ee9684c989.class, "Tone one", "Tone two", "Tone three");
    }
}
