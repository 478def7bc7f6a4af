package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;

/** The media providers by id; the current one is the local library. */
public class MediaProviderManager {
    private static MediaProviderManager sInstance;
    private final LocalProvider mLocalProvider = new LocalProvider();

    public static synchronized MediaProviderManager getInstance() {
        if (sInstance == null) {
            sInstance = new MediaProviderManager();
        }
        return sInstance;
    }

    public MediaProvider currentProvider() {
        return mLocalProvider;
    }

    /** The provider with that id, or null. */
    public MediaProvider getProvider(String id) {
        return LocalProvider.MY_ID.equals(id) ? mLocalProvider : null;
    }
}
