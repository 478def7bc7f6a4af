/*
 * Factory interface whose create method may throw the checked type E.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.util;

/**
 * Factory, creates objects
 */
public interface IFactoryThrowing<T, E extends Throwable> {
    T create() throws E;
}
