/*
 * Strategy for running client handlers: exec starts one, closed drops a finished one, and closeAll
 * closes every running one.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.threading;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.ClientHandler;

/**
 * Pluggable strategy for executing ClientHandlers.
 */
public interface IAsyncRunner {

    void closeAll();

    void closed(ClientHandler clientHandler);

    void exec(ClientHandler code);

}
