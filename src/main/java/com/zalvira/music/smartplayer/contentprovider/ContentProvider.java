package com.zalvira.music.smartplayer.contentprovider;

/** The content provider in use: this device's library. */
public class ContentProvider {
    private static final LocalContentProvider sInstance = new LocalContentProvider();

    public static IContentProviderRealize getInstance() {
        return sInstance;
    }
}
