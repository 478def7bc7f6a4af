package com.zalvira.music.ui.fragment;

/** The Sony search's tracks on the last page, where the search screen searches as one types. */
public class TrackFragment extends SongFragment {
}
