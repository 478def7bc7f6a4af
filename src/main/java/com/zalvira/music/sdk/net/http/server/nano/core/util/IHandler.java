package com.zalvira.music.sdk.net.http.server.nano.core.util;

/**
 * Handler, handles input information and returns output information
 */
public interface IHandler<I, O> {
    O handle(I input);
}
