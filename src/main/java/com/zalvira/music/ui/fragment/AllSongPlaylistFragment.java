package com.zalvira.music.ui.fragment;

/** The all-songs page of a search. */
public class AllSongPlaylistFragment extends SongListFragment {
}
