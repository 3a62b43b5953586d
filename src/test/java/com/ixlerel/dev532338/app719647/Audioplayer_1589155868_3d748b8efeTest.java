package com.ixlerel.dev532338.app719647;

/** Screen 1589155868 through the common jobs; its list has a playlist file of one song. */
public class Audioplayer_1589155868_3d748b8efeTest extends AudioplayerScreenTest<Audioplayer_1589155868_3d748b8efe> {
    public Audioplayer_1589155868_3d748b8efeTest() {
        super(Audioplayer_1589155868_3d748b8efe.class, "Song one", "Song two", "Song three");
    }
}
