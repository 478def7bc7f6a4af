package com.zalvira.music.sdk.net.http.server.nano.core.util;

/**
 * Factory, creates objects
 */
public interface IFactory<T> {
    /**
     * Returns an instance of T without a checked exception.
     */
    T create();
}
