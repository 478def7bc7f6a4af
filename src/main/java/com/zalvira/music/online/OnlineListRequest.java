package com.zalvira.music.online;

import android.content.Context;

import java.lang.reflect.Type;

/**
 * One paged server list. The list screens receive it as the data of a sticky EventMessage, fetch
 * it page by page with request(limit, offset, callback) and parse each body into getResultType().
 */
public abstract class OnlineListRequest {

    public abstract String getId();

    public abstract String getTitle(Context context);

    public abstract void request(int limit, int offset, Callback callback);

    /** The bean type (an OnlinePage) that a successful body parses into. */
    public abstract Type getResultType();

    public interface Callback {
        void onSuccess(OnlineListRequest request, ApiResponse response);

        void onFailure(OnlineListRequest request, Throwable error);
    }
}
