package com.zalvira.music.smartplayer.meta;

/** What plays after a track: the next one until the end, the next one round the list, the same one, a random one. */
public enum PlayMode {
    ORDER, LIST_LOOP, SINGLE, RANDOM;

    /** The mode a "change mode" button moves to. */
    public PlayMode next() {
        return values()[(ordinal() + 1) % values().length];
    }
}
