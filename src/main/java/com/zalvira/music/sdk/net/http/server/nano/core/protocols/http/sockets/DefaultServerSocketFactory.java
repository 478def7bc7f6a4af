/*
 * Supplies a new, unbound ServerSocket on each call through the throwing factory interface, so
 * creation can pass an IOException to the caller.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.sockets;

import com.zalvira.music.sdk.net.http.server.nano.core.util.IFactoryThrowing;

import java.io.IOException;
import java.net.ServerSocket;

public class DefaultServerSocketFactory implements IFactoryThrowing<ServerSocket, IOException> {

    public DefaultServerSocketFactory() {
    }

    @Override
    public ServerSocket create() throws IOException {
        return new ServerSocket();
    }

}
