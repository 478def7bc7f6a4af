package com.zalvira.music.event;

/** The user's online list of a kind ("tracks", "albums", ...) changed. */
public class OnlineListChangedEvent {

    private final String listType;

    public OnlineListChangedEvent(String listType) {
        this.listType = listType;
    }

    public String getListType() {
        return listType;
    }
}
