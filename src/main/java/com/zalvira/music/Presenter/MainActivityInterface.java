package com.zalvira.music.Presenter;

/** What the local library tells the main window. */
public interface MainActivityInterface {
    /** In the landscape layout: whether the page shown is a song list (all songs, albums). */
    void LocalFragmentChange(boolean songListShown);
}
