package com.zalvira.music.ui.fragment;

/** The albums shown by their artwork, in the grid. */
public class ArtworkPlaylistFragment extends AlbumGridPlaylistFragment {
}
