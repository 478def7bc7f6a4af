/*
 * HTTP reply whose body is a stream of a declared length. Callers build it through the two factory
 * methods and add headers; the connection handler then sets keep-alive and calls send once. send
 * writes the head, copies exactly contentLength bytes unless the body is suppressed, and closes
 * the stream in every case.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An HTTP reply with a fixed length body taken from a stream, which is closed once sent.
 */
public class Response {

    private final Status status;
    private final String mimeType;
    private final InputStream data;
    private final long contentLength;
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Defaults to keep-alive; the connection handler sets it per request from the client's
     * Connection header.
     */
    private boolean keepAlive = true;

    private Response(Status status, String mimeType, InputStream data, long contentLength) {
        this.status = status;
        this.mimeType = mimeType;
        this.data = data;
        this.contentLength = contentLength;
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, InputStream data, long contentLength) {
        return new Response(status, mimeType, data, contentLength);
    }

    public static Response newFixedLengthResponse(Status status, String mimeType, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Content-Length is the UTF-8 byte count, not the char count: "é" is one char but two
        // bytes.
        return new Response(status, mimeType, new ByteArrayInputStream(bytes), bytes.length);
    }

    public void addHeader(String name, String value) {
        // LinkedHashMap keeps insertion order on the wire; adding the same name again replaces its
        // value.
        headers.put(name, value);
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Writes the status line, the headers and, when withBody, contentLength bytes of data.
     */
    public void send(OutputStream outputStream, boolean withBody) throws IOException {
        try {
            // Produces a line such as "HTTP/1.1 206 Partial Content".
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status.getDescription()).append("\r\n");
            head.append("Content-Type: ").append(mimeType).append("\r\n");
            // Announced even when the body is suppressed, as a HEAD reply reports the length of
            // the GET body.
            head.append("Content-Length: ").append(contentLength).append("\r\n");
            head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            outputStream.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            byte[] buffer = new byte[64 * 1024];
            // With withBody false, left starts at 0 and no body bytes are read.
            for (long left = withBody ? contentLength : 0; left > 0; ) {
                // The int cast cannot overflow because the value is at most the 64 KB buffer size.
                int read = data.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read <= 0) {
                    // A stream that ends early throws rather than sending fewer bytes than
                    // Content-Length announced.
                    throw new IOException("body ended " + left + " bytes early");
                }
                outputStream.write(buffer, 0, read);
                left -= read;
            }
            // The output is buffered by the connection handler, so without this flush the reply
            // could sit unsent while the connection waits for the next request.
            outputStream.flush();
        } finally {
            // Runs on success and on failure, so the body's resources, such as an SMB file, are
            // released either way.
            data.close();
        }
    }
}
