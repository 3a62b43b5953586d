package com.ixlerel.dev532338.app719647;

public class Audioplayer_1591533901_ee9684c989Test extends AudioplayerScreenTest<Audioplayer_1591533901_ee9684c989> {

    @Override
    protected Class<Audioplayer_1591533901_ee9684c989> screen() {
        return Audioplayer_1591533901_ee9684c989.class;
    }

    @Override
    protected String[] titles() {
        return new String[]{"Tone one", "Tone two", "Tone three"};
    }

    @Override
    protected boolean expandable() {
        return true;
    }
}
