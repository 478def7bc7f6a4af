/*
 * Shows part of a parent MediaList without copying it. It holds only the parent, a start and a
 * length, all fixed at construction. get and size work in window positions, while indexOf is
 * passed straight to the parent.
 */
package com.zalvira.music.smartplayer.medialist;

import com.zalvira.music.smartplayer.mediaprovider.IMediaInfo;

/** A window of another list: indexOf answers in the parent's indexes; offset() is the window's start. */
public class SubListOfMediaList<T extends IMediaInfo> extends MediaList<T> {
    private final MediaList<T> mParent;
    private final int mOffset;
    private final int mSize;

    public SubListOfMediaList(MediaList<T> parent, int offset, int size) {
        super(null);
        mParent = parent;
        mOffset = offset;
        // The size is clamped to the parent's items after the offset and never drops below 0. For
        // a parent of 10, offset 8 with size 5 gives 2, and offset 12 gives 0.
        mSize = Math.max(0, Math.min(size, parent.size() - offset));
    }

    public int offset() {
        return mOffset;
    }

    @Override
    public int size() {
        return mSize;
    }

    @Override
    public T get(int index) {
        // Window index 0 maps to parent index mOffset.
        return mParent.get(mOffset + index);
    }

    @Override
    public int indexOf(Object item) {
        return mParent.indexOf(item);
    }
}
