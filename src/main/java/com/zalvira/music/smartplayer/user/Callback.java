package com.zalvira.music.smartplayer.user;

/** The result of an asynchronous request, delivered on the main thread. */
public interface Callback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
