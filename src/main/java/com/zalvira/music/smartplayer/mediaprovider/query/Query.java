package com.zalvira.music.smartplayer.mediaprovider.query;

import java.util.List;
import java.util.function.BiFunction;

/** A query over a provider's items of one type: where() adds its conditions. */
public class Query<T> {
    private final List<T> mItems;
    private final BiFunction<Object, String, List<String>> mColumns;

    /** columns gives the values an item has in a column ("Album", "Artist", "Style", "disk_no", "track_no"). */
    public Query(List<T> items, BiFunction<Object, String, List<String>> columns) {
        mItems = items;
        mColumns = columns;
    }

    public Where<T> where() {
        return new Where<>(mItems, mColumns);
    }
}
