package com.zalvira.music.tools;

import com.zalvira.music.sdk.MediaInfo;
import com.zalvira.music.sdk.MediaMetaProvider;

/** Whether tracks are MQA encoded, as the decoder reports it. */
public class MmqStateTools {
    private static final MmqStateTools instance = new MmqStateTools();

    public static MmqStateTools getInstance() {
        return instance;
    }

    public boolean isMmqForNativeMeta(String path) {
        MediaInfo info = MediaMetaProvider.getMetaInfo(path);
        return info != null && info.isMmqEncoding == 1;
    }
}
