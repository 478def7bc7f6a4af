package com.zalvira.music.event;

/** A request between screens, e.g. {@link #REQUEST_FOCUS} to hand TV focus on in a direction. */
public class AppEvent {

    public static final int REQUEST_FOCUS = 1;

    public final int what;
    /** For REQUEST_FOCUS, the View.FOCUS_* direction. */
    public final int arg;

    public AppEvent(int what, int arg) {
        this.what = what;
        this.arg = arg;
    }
}
