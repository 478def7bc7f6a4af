package com.zalvira.music.musicinfofetchermaster;

import com.zalvira.music.musicinfofetchermaster.model.MusicInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** Remembers the tracks whose cover could not be loaded, so they are not read again. */
public class CoverFetchManager {
    private static final CoverFetchManager sInstance = new CoverFetchManager();
    private final Set<MusicInfo> mFailed = Collections.synchronizedSet(new HashSet<>());

    public static CoverFetchManager getInstance() {
        return sInstance;
    }

    public boolean onCoverLoadFailed(MusicInfo info) {
        return mFailed.add(info);
    }

    public boolean hasFailed(MusicInfo info) {
        return mFailed.contains(info);
    }
}
