/*
 * Holds one page of a paged list reply: where the page starts, how many items the whole list has,
 * and the items on this page, which subclasses hand out by index as T.
 */
package com.zalvira.music.smartplayer.online.tidal.bean;

import com.zalvira.music.online.OnlinePage;

import java.util.ArrayList;
import java.util.List;

/** A page of a Tidal list: {offset, limit, totalNumberOfItems, items: [E]}, read as items of T. */
public abstract class TidalListPage<E, T> implements OnlinePage<T> {
    private int offset;
    private int totalNumberOfItems;
    /**
     * Starts empty, so getSize returns 0 until setItems is called.
     */
    protected List<E> items = new ArrayList<>();

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getTotalNumberOfItems() {
        return totalNumberOfItems;
    }

    public void setTotalNumberOfItems(int totalNumberOfItems) {
        this.totalNumberOfItems = totalNumberOfItems;
    }

    public void setItems(List<E> items) {
        this.items = items;
    }

    public int getSize() {
        return items.size();
    }
}
