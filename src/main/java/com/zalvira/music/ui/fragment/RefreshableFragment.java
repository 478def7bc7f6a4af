package com.zalvira.music.ui.fragment;

/** A page that reloads its content when its screen asks. */
public interface RefreshableFragment {
    void updateUIForCall();
}
