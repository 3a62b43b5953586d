package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The user's podcast and audio player settings, kept in the default shared preferences.
 */
public final class PodcastPreferences {

    static final String KEY_PLAYER_TYPE = "podcast_player_type";

    private PodcastPreferences() {
    }

    /** The player type the user chose, STREAM when none is stored. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.valueOf(PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
