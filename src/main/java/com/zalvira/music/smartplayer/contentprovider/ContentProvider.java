package com.zalvira.music.smartplayer.contentprovider;

/** The content provider in use: the local library's. */
public class ContentProvider {
    private static LocalContentProvider sInstance;

    public static synchronized LocalContentProvider getInstance() {
        if (sInstance == null) {
            sInstance = new LocalContentProvider();
        }
        return sInstance;
    }
}
