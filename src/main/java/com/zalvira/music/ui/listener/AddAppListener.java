package com.zalvira.music.ui.listener;

/**
 * Told when the "add app" row at the end of the installed-app list is tapped.
 */
public interface AddAppListener {
    void onAddAppClick();
}
