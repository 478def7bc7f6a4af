package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response.Response;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Serves the requests of one kept-alive connection until the client closes it or asks to.
 */
public class ClientHandler implements Runnable {

    private final NanoHTTPD httpd;
    private final Socket acceptSocket;

    public ClientHandler(NanoHTTPD httpd, Socket acceptSocket) {
        this.httpd = httpd;
        this.acceptSocket = acceptSocket;
    }

    public void close() {
        try {
            acceptSocket.close();
        } catch (IOException e) {
            NanoHTTPD.LOG.log(Level.FINE, "could not close the socket", e);
        }
    }

    @Override
    public void run() {
        try {
            // ISO-8859-1 maps bytes one to one, so the percent-encoded request line stays intact.
            BufferedReader reader = new BufferedReader(new InputStreamReader(acceptSocket.getInputStream(), StandardCharsets.ISO_8859_1));
            OutputStream outputStream = new BufferedOutputStream(acceptSocket.getOutputStream());
            HTTPSession session;
            while ((session = HTTPSession.read(reader)) != null) {
                Response response = httpd.serve(session);
                boolean keepAlive = !"close".equalsIgnoreCase(session.getHeaders().get("connection"));
                response.setKeepAlive(keepAlive);
                response.send(outputStream, !"HEAD".equals(session.getMethod()));
                if (!keepAlive) {
                    break;
                }
            }
        } catch (IOException e) {
            // A player that seeks drops its connection in the middle of a body.
            NanoHTTPD.LOG.log(Level.FINE, "connection ended", e);
        } finally {
            close();
            httpd.closed(this);
        }
    }
}
