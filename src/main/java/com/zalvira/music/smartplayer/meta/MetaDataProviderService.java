/*
 * One shared instance passes each path straight to the decoder's MediaMetaProvider.
 * getIsoMediaInfoList serves files that hold several tracks, and getMetaInfoSync serves a single
 * track.
 */
package com.zalvira.music.smartplayer.meta;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;

import java.util.List;

/** Track metadata as the decoder reads it. */
public class MetaDataProviderService {
    /**
     * Created when the class loads, so getProvider needs no locking.
     */
    private static final MetaDataProviderService sProvider = new MetaDataProviderService();

    public static MetaDataProviderService getProvider() {
        return sProvider;
    }

    public List<MediaInfo> getIsoMediaInfoList(String path) {
        return MediaMetaProvider.getIsoMetaInfo(path);
    }

    public MediaInfo getMetaInfoSync(String path) {
        return MediaMetaProvider.getMetaInfo(path);
    }
}
