package com.ixlerel.dev532338.app719647;

/** The common jobs of the screen, through the launcher entry "Audio Player 6". */
public class Audioplayer_1589116798_bd2ad3c738Test extends AudioplayerScreenTest<Audioplayer_1589116798_bd2ad3c738> {

    public Audioplayer_1589116798_bd2ad3c738Test() {
        super(Audioplayer_1589116798_bd2ad3c738.class, "Song one", "Song two", "Song three");
    }
}
