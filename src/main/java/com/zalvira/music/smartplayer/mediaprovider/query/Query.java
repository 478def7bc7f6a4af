package com.zalvira.music.smartplayer.mediaprovider.query;

import com.zalvira.music.smartplayer.meta.playlist.v2.AudioInfo;

import java.util.List;

/** A query for items of one type (AudioInfo or a collection of tracks) over a provider's tracks. */
public class Query<T> {
    private final Class<T> mType;
    private final List<AudioInfo> mTracks;

    public Query(Class<T> type, List<AudioInfo> tracks) {
        mType = type;
        mTracks = tracks;
    }

    public Where<T> where() {
        return new Where<>(mType, mTracks);
    }
}
