package com.zalvira.music.online;

/**
 * One page of a server list: the items from getOffset() on, and the size of the whole list.
 */
public interface OnlinePage<T> {
    int getOffset();

    int getSize();

    T getItem(int index);

    int getTotalNumberOfItems();
}
