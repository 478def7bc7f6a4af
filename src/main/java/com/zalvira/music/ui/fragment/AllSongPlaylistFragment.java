package com.zalvira.music.ui.fragment;

/** The all-songs page: of the local library, or of a search. */
public class AllSongPlaylistFragment extends SongListFragment {
}
