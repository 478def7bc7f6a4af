package com.zalvira.music.smartplayer.mediaprovider.query;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/** The conditions of a Query, all of which an item must meet, and the order of the result. */
public class Where<T> {
    private final List<T> mItems;
    private final BiFunction<Object, String, List<String>> mColumns;
    private final List<Predicate<T>> mConditions = new ArrayList<>();
    private Comparator<T> mOrder;

    Where(List<T> items, BiFunction<Object, String, List<String>> columns) {
        mItems = items;
        mColumns = columns;
    }

    public Where<T> equalTo(String column, String value) {
        mConditions.add(item -> mColumns.apply(item, column).contains(value));
        return this;
    }

    public Where<T> contains(String column, String value) {
        mConditions.add(item -> mColumns.apply(item, column).stream().anyMatch(v -> v != null && v.contains(value)));
        return this;
    }

    public Where<T> and() {
        return this;
    }

    /** Orders by comma-separated numeric columns, e.g. "disk_no,track_no". */
    public Where<T> orderBy(String columns) {
        for (String column : columns.split(",")) {
            Comparator<T> next = Comparator.comparingInt(item -> number(mColumns.apply(item, column.trim())));
            mOrder = mOrder == null ? next : mOrder.thenComparing(next);
        }
        return this;
    }

    private static int number(List<String> values) {
        try {
            return values.isEmpty() ? 0 : Integer.parseInt(values.get(0));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public QueryResult<T> done() {
        QueryResult<T> result = new QueryResult<>();
        for (T item : mItems) {
            if (mConditions.stream().allMatch(condition -> condition.test(item))) {
                result.add(item);
            }
        }
        if (mOrder != null) {
            result.sort(mOrder);
        }
        return result;
    }
}
