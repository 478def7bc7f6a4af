package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.mediaprovider.local.LocalProvider;

/** The media providers; the current one is the device's own library. */
public class MediaProviderManager {
    private static final MediaProviderManager sInstance = new MediaProviderManager();
    private final LocalProvider mLocal = new LocalProvider();

    public static MediaProviderManager getInstance() {
        return sInstance;
    }

    public MediaProvider currentProvider() {
        return mLocal;
    }

    public MediaProvider getProvider(String id) {
        return LocalProvider.MY_ID.equals(id) ? mLocal : null;
    }
}
