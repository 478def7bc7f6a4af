package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.mediaprovider.query.Query;

/** A source of media that answers queries by item type (tracks, albums, artists, styles). */
public interface IMediaProvider {
    <T> Query<T> query(Class<T> type);
}
