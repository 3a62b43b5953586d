package com.ixlerel.dev532338.app719647;

/**
 * How the player gets a remote track: played while it streams, or downloaded first.
 */
public enum PlayerType {
    STREAM,
    DOWNLOAD
}
