package com.zalvira.music.smartplayer.meta;

import com.zalvira.music.sdk.MediaInfo;

/**
 * One track as the decoder describes it: a file, or one track of a cue sheet or ISO image
 * (startLocation and length in ms, index from 1 within the file, 0 for a whole file).
 */
public class AudioItem {
    public String name;
    public String artist;
    public String album;
    public String style;
    public String path;
    public int index;
    public int trackNo;
    public int diskNo;
    public int startLocation;
    public int length;
    public int quality;
    public int isMmqEncoding;
    public long sampleRate;
    public int sampleSize;

    public static AudioItem from(MediaInfo info, String path) {
        AudioItem item = new AudioItem();
        item.name = info.name;
        item.artist = info.artist;
        item.album = info.album;
        item.style = info.style;
        item.path = path;
        item.index = info.index;
        item.trackNo = info.trackNo;
        item.diskNo = info.diskNo;
        item.startLocation = info.startLocationMilli;
        item.length = info.length;
        item.quality = info.quality;
        item.isMmqEncoding = info.isMmqEncoding;
        item.sampleRate = info.sampleRate;
        item.sampleSize = info.sampleSize;
        return item;
    }
}
