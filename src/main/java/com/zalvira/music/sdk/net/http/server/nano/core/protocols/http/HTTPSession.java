/*
 * Parses one HTTP request from a reader shared with the connection's later requests. The
 * constructor consumes the request line, then header lines up to the blank line. A following
 * request can be read from the same reader because bodies are never present or skipped. The path
 * and each query name and value are URL-decoded separately.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads one request line and its headers; the body of a request is not read.
 */
public class HTTPSession implements IHTTPSession {

    private final String method;
    private final String uri;
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, String> parameters = new HashMap<>();

    private HTTPSession(String requestLine, BufferedReader reader) throws IOException {
        // Splits on single spaces into method, target and version; the version is ignored.
        String[] parts = requestLine.split(" ");
        if (parts.length < 2) {
            throw new IOException("bad request line: " + requestLine);
        }
        method = parts[0];
        String target = parts[1];
        int query = target.indexOf('?');
        uri = decode(query < 0 ? target : target.substring(0, query));
        if (query >= 0) {
            for (String pair : target.substring(query + 1).split("&")) {
                int eq = pair.indexOf('=');
                // Pairs without '=' or with an empty name are dropped, and a repeated name keeps
                // its last value.
                if (eq > 0) {
                    parameters.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        // Stops at the blank line ending the headers or at end of stream; names are lower-cased so
        // lookups such as "range" match any case.
        for (String line = reader.readLine(); line != null && !line.isEmpty(); line = reader.readLine()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
    }

    /**
     * Returns null when the connection ended before a request line.
     */
    static HTTPSession read(BufferedReader reader) throws IOException {
        String requestLine = reader.readLine();
        // An empty line is treated like end of stream, which ends the connection's request loop.
        return requestLine == null || requestLine.isEmpty() ? null : new HTTPSession(requestLine, reader);
    }

    private static String decode(String text) throws UnsupportedEncodingException {
        // URLDecoder also turns '+' into a space.
        return URLDecoder.decode(text, "UTF-8");
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }
}
