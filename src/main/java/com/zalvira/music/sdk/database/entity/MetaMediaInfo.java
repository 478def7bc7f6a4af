/*
 * Stores one media item's metadata, keyed by a unique, indexed uri, and converts it to and from
 * MediaInfo. Because convert writes uri out but copyFrom never reads it back, refreshing a stored
 * row from a MediaInfo keeps its uri and its id. expired_at defaults to 0 and is changed by
 * neither conversion.
 */
package com.zalvira.music.sdk.database.entity;

import com.zalvira.music.sdk.MediaInfo;

import io.objectbox.annotation.Entity;

import io.objectbox.annotation.Index;
import io.objectbox.annotation.Unique;

@Entity
public class MetaMediaInfo extends BaseModel {
    @Index
    @Unique
    public String uri;
    public String name;
    public long startLocationMilli;
    public long length;
    public long size;
    public String comment;
    public String album;
    public String artist;
    public String style;
    public String year;
    public long bitRate;
    public long sampleRate;
    public int sampleSize;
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
    public int isMmqEncoding;            // MQA 标志
    public String albumArtist;
    public long expired_at = 0L;


    /**
     * ObjectBox uses this no-argument constructor to create objects when it reads them from the
     * store.
     */
    public MetaMediaInfo() {
    }
    /**
     * Builds a new MediaInfo from the stored fields. expired_at and the BaseModel fields are not
     * carried over.
     */
    public MediaInfo convert() {
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.name = this.name;
        // The int casts keep only the low 32 bits: a value of 2147483648 comes out as -2147483648.
        mediaInfo.startLocationMilli = (int) this.startLocationMilli;
        mediaInfo.length = (int) this.length;
        mediaInfo.size= this.size;
        mediaInfo.comment = this.comment;
        mediaInfo.album = this.album;
        mediaInfo.artist = this.artist;
        mediaInfo.style = this.style;
        mediaInfo.year = this.year;
        mediaInfo.bitRate = this.bitRate;
        mediaInfo.sampleRate = this.sampleRate;
        mediaInfo.sampleSize = this.sampleSize;
        mediaInfo.channel = this.channel;
        mediaInfo.quality = this.quality;
        mediaInfo.path = this.path;
        mediaInfo.codecInfo = this.codecInfo;
        mediaInfo.trackNo = this.trackNo;
        mediaInfo.diskNo = this.diskNo;
        mediaInfo.flags = this.flags;
        mediaInfo.index = this.index;
        mediaInfo.audiotype = this.audiotype;
        mediaInfo.cuename = this.cuename;
        mediaInfo.saFormat = this.saFormat;
        mediaInfo.isMmqEncoding = this.isMmqEncoding;
        mediaInfo.albumArtist = this.albumArtist;
        // uri is the only field written here that copyFrom does not read back.
        mediaInfo.uri = this.uri;
        return mediaInfo;
    }
    /**
     * Copies the fields convert() writes except uri. uri, expired_at and the BaseModel
     * fields keep their current values. A null argument throws NullPointerException.
     */
    public void copyFrom(MediaInfo mediaInfo) {
        this.name = mediaInfo.name;
        this.startLocationMilli = mediaInfo.startLocationMilli;
        this.length = mediaInfo.length;
        this.size= mediaInfo.size;
        this.comment = mediaInfo.comment;
        this.album = mediaInfo.album;
        this.artist = mediaInfo.artist;
        this.style = mediaInfo.style;
        this.year = mediaInfo.year;
        this.bitRate = mediaInfo.bitRate;
        this.sampleRate = mediaInfo.sampleRate;
        this.sampleSize = mediaInfo.sampleSize;
        this.channel = mediaInfo.channel;
        this.quality = mediaInfo.quality;
        this.path = mediaInfo.path;
        this.codecInfo = mediaInfo.codecInfo;
        this.trackNo = mediaInfo.trackNo;
        this.diskNo = mediaInfo.diskNo;
        this.flags = mediaInfo.flags;
        this.index = mediaInfo.index;
        this.audiotype = mediaInfo.audiotype;
        this.cuename = mediaInfo.cuename;
        this.saFormat = mediaInfo.saFormat;
        this.isMmqEncoding = mediaInfo.isMmqEncoding;
        this.albumArtist = mediaInfo.albumArtist;
    }

    @Override
    public String toString() {
        // Lists uri and the metadata fields only; id, the other BaseModel fields and expired_at
        // are left out.
        return "MetaMediaInfo{" +
                "uri='" + uri + '\'' +
                ", name='" + name + '\'' +
                ", startLocationMilli=" + startLocationMilli +
                ", length=" + length +
                ", size=" + size +
                ", comment='" + comment + '\'' +
                ", album='" + album + '\'' +
                ", artist='" + artist + '\'' +
                ", style='" + style + '\'' +
                ", year='" + year + '\'' +
                ", bitRate=" + bitRate +
                ", sampleRate=" + sampleRate +
                ", sampleSize=" + sampleSize +
                ", channel=" + channel +
                ", quality=" + quality +
                ", path='" + path + '\'' +
                ", codecInfo='" + codecInfo + '\'' +
                ", trackNo=" + trackNo +
                ", diskNo=" + diskNo +
                ", flags=" + flags +
                ", index=" + index +
                ", audiotype=" + audiotype +
                ", cuename='" + cuename + '\'' +
                ", saFormat=" + saFormat +
                ", isMmqEncoding=" + isMmqEncoding +
                ", albumArtist='" + albumArtist + '\'' +
                '}';
    }

    /**
     * Because copyFrom skips uri, it stays null here and has to be set separately.
     */
    public MetaMediaInfo(MediaInfo mediaInfo) {
        this.copyFrom(mediaInfo);
    }
}
