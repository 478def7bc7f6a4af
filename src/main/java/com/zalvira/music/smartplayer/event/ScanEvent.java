package com.zalvira.music.smartplayer.event;

/** Posted (sticky) when a library scan starts or moves on: files scanned out of the total. */
public class ScanEvent {
    public final int count;
    public final int total;

    public ScanEvent(int count, int total) {
        this.count = count;
        this.total = total;
    }
}
