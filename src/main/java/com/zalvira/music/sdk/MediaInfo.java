package com.zalvira.music.sdk;

/**
 * One track's metadata, as the native parser returns it and as the database caches it.
 */
public class MediaInfo {
    public String name;
    public String uri;
    public int startLocationMilli;
    public int length;
    public long size;
    public String comment;
    public String album;
    public String artist;
    public String style;
    public String year;
    public long bitRate;
    public long sampleRate;
    public int channel;
    public int quality;
    public String path;
    public String codecInfo;
    public int trackNo;
    public int diskNo;
    public int flags;
    public int index;
    public int audiotype;
    public String cuename;
    public int saFormat;
    public int isMmqEncoding;
    public String albumArtist;
    /** Bits per sample. */
    public int sampleSize;
}
