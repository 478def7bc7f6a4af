/*
 * Wraps one of the four command codes below; the receiver reads it back, unchanged, through
 * getType.
 */
package com.zalvira.music.event;

/** A command to the now-playing status (notification, widgets). */
public class StatusEvent {

    public static final int CLEAR = 1;
    public static final int REFRESH = 2;
    public static final int SYNC_PLAY_STATE = 3;
    public static final int CLOSE = 4;

    private final int type;

    public StatusEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
