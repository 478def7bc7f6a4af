package com.zalvira.music.ui.fragment;

/** A page that tells what it lists: "tracks", "artists", "playlists" or "albums". */
public interface TypedFragment {
    String getType();
}
