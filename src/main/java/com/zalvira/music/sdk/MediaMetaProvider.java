package com.zalvira.music.sdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Track, ISO and cue metadata read through the native attributes of SmartAv ("meta" + uri).
 */
public class MediaMetaProvider {

    public static MediaInfo getMetaInfo(String uri) {
        Object attr = SmartAv.getInstance().getObjectAttr(HibyMusicSdk.ATTR_KEY_META + uri);
        return attr instanceof MediaInfo ? fix((MediaInfo) attr, uri, false) : null;
    }

    /** The entries of an ISO image; native index i (from 1) is list item i-1. */
    public static List<MediaInfo> getIsoMetaInfo(String uri) {
        List<MediaInfo> infos = new ArrayList<>();
        for (int i = 1; ; i++) {
            MediaInfo info = nativeGetObjectAttr(uri, i, false);
            if (info == null || (i > 1 && info.index != i)) {
                break;
            }
            infos.add(fix(info, uri, false));
        }
        return infos;
    }

    public static MediaInfo nativeGetObjectAttr(String uri, int index, boolean full) {
        Object attr = SmartAv.getInstance().native_getObjectAttr(HibyMusicSdk.ATTR_KEY_META + uri, index);
        return attr instanceof MediaInfo ? (MediaInfo) attr : null;
    }

    /** Fills what the parser leaves out: the uri, and a name taken from the file name. */
    public static MediaInfo fix(MediaInfo raw, String uri, boolean full) {
        if (raw == null) {
            return null;
        }
        if (raw.uri == null) {
            raw.uri = uri;
        }
        if (raw.path == null) {
            raw.path = uri;
        }
        if (raw.name == null || raw.name.trim().isEmpty()) {
            String file = uri.substring(uri.lastIndexOf('/') + 1);
            int dot = file.lastIndexOf('.');
            raw.name = dot > 0 ? file.substring(0, dot) : file;
        }
        return raw;
    }
}
