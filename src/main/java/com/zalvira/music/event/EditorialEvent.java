package com.zalvira.music.event;

/** Sticky "reload the playlist" request; the Tidal editorial playlists use category "EDITORIAL". */
public class EditorialEvent {

    private final String category;

    public EditorialEvent(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
