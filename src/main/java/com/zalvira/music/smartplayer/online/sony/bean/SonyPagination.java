package com.zalvira.music.smartplayer.online.sony.bean;

/** One page of a catalogue reply: the page that was asked for and the number of pages. */
public class SonyPagination {
    private int current;
    private int pages;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
