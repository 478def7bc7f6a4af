/*
 * Holds four values that are set only by the constructor: an int size, a long offset, and two int
 * codes named container and parser.
 */
package com.zalvira.music.sdk;

public class MediaArtworkData {
    public int size;
    public long offset;
    public int container;
    public int parser;

    public MediaArtworkData(int size, long offset, int container, int parser) {
        this.size = size;
        this.offset = offset;
        this.container = container;
        this.parser = parser;
    }
}
