/*
 * Base of the embedded HTTP server. start binds the server socket and launches a daemon accept
 * thread. That thread wraps each accepted socket in a ClientHandler and hands it to the async
 * runner, which then calls the subclass's serve for every request on the connection. When a
 * handler finishes it reports back through closed so the runner can drop it. stop closes the
 * socket, which ends the accept loop, and then closes the running handlers.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response.Response;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.sockets.DefaultServerSocketFactory;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.threading.DefaultAsyncRunner;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.threading.IAsyncRunner;
import com.zalvira.music.sdk.net.http.server.nano.core.util.IFactoryThrowing;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small HTTP server: one accept thread hands each connection to a ClientHandler run by the async
 * runner, and every request on it is answered by serve().
 */
public abstract class NanoHTTPD {

    public static final Logger LOG = Logger.getLogger(NanoHTTPD.class.getName());

    private final String hostname;
    private final int myPort;
    /**
     * Volatile so the accept thread and getListeningPort callers see the socket assigned in start.
     */
    private volatile ServerSocket myServerSocket;
    private final IFactoryThrowing<ServerSocket, IOException> serverSocketFactory = new DefaultServerSocketFactory();
    protected final IAsyncRunner asyncRunner = new DefaultAsyncRunner();

    /**
     * Port 0 lets the system pick a free port; getListeningPort tells which.
     */
    public NanoHTTPD(String hostname, int port) {
        this.hostname = hostname;
        this.myPort = port;
    }

    public void start() throws IOException {
        myServerSocket = serverSocketFactory.create();
        // Set before bind, where it has effect.
        myServerSocket.setReuseAddress(true);
        myServerSocket.bind(new InetSocketAddress(hostname, myPort));
        Thread thread = new Thread(() -> {
            // Exits once stop closes the socket: accept then throws, the error is logged and the
            // loop check fails.
            while (!myServerSocket.isClosed()) {
                try {
                    Socket socket = myServerSocket.accept();
                    // Handing the connection off returns this thread to accept immediately.
                    asyncRunner.exec(new ClientHandler(this, socket));
                } catch (IOException e) {
                    LOG.log(Level.FINE, "accept ended", e);
                }
            }
        });
        // A daemon thread does not keep the process alive.
        thread.setDaemon(true);
        thread.setName("NanoHttpd Main Listener");
        thread.start();
    }

    public void stop() {
        try {
            myServerSocket.close();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "could not close the server socket", e);
        }
        // The server socket is closed first, so no new handlers are queued while the existing ones
        // are closed.
        asyncRunner.closeAll();
    }

    public int getListeningPort() {
        // -1 until start has created the socket; with port 0 this gives the port the system chose.
        return myServerSocket == null ? -1 : myServerSocket.getLocalPort();
    }

    void closed(ClientHandler clientHandler) {
        asyncRunner.closed(clientHandler);
    }

    public abstract Response serve(IHTTPSession session);
}
