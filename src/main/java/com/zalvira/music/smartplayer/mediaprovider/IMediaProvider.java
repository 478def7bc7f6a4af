package com.zalvira.music.smartplayer.mediaprovider;

import com.zalvira.music.smartplayer.mediaprovider.query.Query;

/** A source of media that answers queries for a type (AudioInfo, AlbumInfo, ArtistInfo, StyleInfo). */
public interface IMediaProvider {
    <T> Query<T> query(Class<T> type);
}
