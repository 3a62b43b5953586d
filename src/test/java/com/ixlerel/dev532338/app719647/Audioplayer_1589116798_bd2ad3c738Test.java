package com.ixlerel.dev532338.app719647;

/** The common jobs of the screen, through the launcher entry "Audio Player 6". */
public class Audioplayer_1589116798_bd2ad3c738Test extends AudioplayerScreenTest<Audioplayer_1589116798_bd2ad3c738> {

    @Override
    protected Class<Audioplayer_1589116798_bd2ad3c738> screen() {
        return Audioplayer_1589116798_bd2ad3c738.class;
    }

    @Override
    protected String[] titles() {
        return new String[]{"Song one", "Song two", "Song three"};
    }

    @Override
    protected boolean expandable() {
        return true;
    }
}
