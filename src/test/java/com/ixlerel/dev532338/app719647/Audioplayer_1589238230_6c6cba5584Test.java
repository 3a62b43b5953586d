package com.ixlerel.dev532338.app719647;

import static org.junit.Assert.assertEquals;

public class Audioplayer_1589238230_6c6cba5584Test extends AudioplayerScreenTest<Audioplayer_1589238230_6c6cba5584> {

    @Override
    protected Class<Audioplayer_1589238230_6c6cba5584> screen() {
        return Audioplayer_1589238230_6c6cba5584.class;
    }

    @Override
    protected String[] titles() {
        return new String[]{"Track one", "Track two", "Track three", "Track four"};
    }

    @Override
    protected boolean expandable() {
        return true;
    }
}
