/*
 * A plain ArrayList under its own type. The copy constructor lets Where.done wrap its list of
 * hits.
 */
package com.zalvira.music.smartplayer.mediaprovider.query;

import java.util.ArrayList;
import java.util.Collection;

/** The items a query found. */
public class QueryResult<T> extends ArrayList<T> {
    public QueryResult() {
    }

    public QueryResult(Collection<? extends T> items) {
        super(items);
    }
}
