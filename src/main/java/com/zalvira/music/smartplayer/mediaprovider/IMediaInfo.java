package com.zalvira.music.smartplayer.mediaprovider;

/** The common type of everything a MediaList holds: tracks, albums, files, playlists. */
public interface IMediaInfo {
}
