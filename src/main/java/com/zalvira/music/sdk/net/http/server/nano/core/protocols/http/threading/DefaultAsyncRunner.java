/*
 * Starts each client handler on its own daemon thread and tracks live handlers in a synchronized
 * list, so closeAll can close them together. Handlers leave the list through closed.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.threading;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.ClientHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultAsyncRunner implements IAsyncRunner {

    /**
     * Counts exec calls, and its current value goes into each thread's name.
     */
    public long requestCount;

    private final List<ClientHandler> running = Collections.synchronizedList(new ArrayList<ClientHandler>());

    /**
     * @return a list with currently running clients.
     */
    public List<ClientHandler> getRunning() {
        return running;
    }

    @Override
    public void closeAll() {
        // copy of the list for concurrency
        for (ClientHandler clientHandler : new ArrayList<ClientHandler>(this.running)) {
            clientHandler.close();
        }
    }

    @Override
    public void closed(ClientHandler clientHandler) {
        this.running.remove(clientHandler);
    }

    public Thread createThread(ClientHandler clientHandler) {
        Thread t = new Thread(clientHandler);
        // Daemon threads do not keep the JVM running once the other threads have ended.
        t.setDaemon(true);
        t.setName("NanoHttpd Request Processor (#" + this.requestCount + ")");
        return t;
    }

    @Override
    public void exec(ClientHandler clientHandler) {
        // The count goes up before createThread runs, so the first thread is named #1.
        ++this.requestCount;
        this.running.add(clientHandler);
        createThread(clientHandler).start();
    }
}
