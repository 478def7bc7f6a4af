package com.zalvira.music.event;

/**
 * The app's generic EventBus envelope. Types in use: 31 swipe-close flag (Boolean), 39/45 what a
 * detail page opens, 40/41/46 the source of a list page, 54 reload the ranking list,
 * {@link #SUCCESS} downloaded tracks, {@link #REMOVE} a deleted track.
 */
public class EventMessage {

    public static final int SUCCESS = 1;
    public static final int REMOVE = 2;

    private final int type;
    private final Object data;

    /**
     * @param from the posting screen's own type; not read
     * @param type what the message is, as {@link #getType()} returns it
     */
    public EventMessage(int from, int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
