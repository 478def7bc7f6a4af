package com.zalvira.music.event;

/** A message of the playback service: show a message, or playback became (in)active. */
public class PlayerEvent {

    public static final String SHOW_MESSAGE = "SHOW_MESSAGE";
    public static final String PLAYBACK_ACTIVE = "PLAYBACK_ACTIVE";
    public static final String PLAYBACK_INACTIVE = "PLAYBACK_INACTIVE";

    public String type;
    /** For SHOW_MESSAGE, the string resource to show. */
    public int resId;

    public PlayerEvent(String type, int resId) {
        this.type = type;
        this.resId = resId;
    }
}
