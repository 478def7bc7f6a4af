/*
 * A mutable record of public fields with no behavior. Whoever fills it sets each field directly,
 * and unset numbers stay 0 while unset strings stay null.
 */
package com.zalvira.music.smartplayer.meta.playlist.v2;

/** A track's full tags and stream format. */
public class AudioDetail {
    public String name;
    public String artist;
    public String album;
    public String year;
    public String style;
    public String path;
    public int length;
    public long size;
    public long bitRate;
    public long sampleRate;
    public int sampleSize;
    public int channel;
    public int saformat;
    public int quality;
}
