/*
 * Identifies a cover request by its file path alone; name, artist and album are carried along but
 * never affect equality.
 */
package com.zalvira.music.musicinfofetchermaster.model;

/** A local track as a cover-art request (the Glide model MusicInfoModelLoader loads). */
public class MusicInfo {
    public final String path;
    public final String name;
    public final String artist;
    public final String album;

    public MusicInfo(String path, String name, String artist, String album) {
        this.path = path;
        this.name = name;
        this.artist = artist;
        this.album = album;
    }

    @Override
    public boolean equals(Object other) {
        // Two infos whose paths are both null compare equal.
        return other instanceof MusicInfo && String.valueOf(path).equals(String.valueOf(((MusicInfo) other).path));
    }

    @Override
    public int hashCode() {
        // Matches equals, which the hash set in CoverFetchManager relies on.
        return String.valueOf(path).hashCode();
    }
}
