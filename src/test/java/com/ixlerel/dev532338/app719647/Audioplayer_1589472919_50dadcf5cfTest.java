package com.ixlerel.dev532338.app719647;

public class Audioplayer_1589472919_50dadcf5cfTest extends AudioplayerScreenTest<Audioplayer_1589472919_50dadcf5cf> {

    @Override
    protected Class<Audioplayer_1589472919_50dadcf5cf> screen() {
        return Audioplayer_1589472919_50dadcf5cf.class;
    }

    @Override
    protected String[] titles() {
        return new String[]{"First song", "Second song", "Third song"};
    }

    @Override
    protected boolean expandable() {
        return true;
    }
}
