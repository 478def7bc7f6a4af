package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http;

import java.util.Map;

/**
 * One parsed HTTP request. Header names are lower case; parameter values are URL-decoded.
 */
public interface IHTTPSession {

    String getMethod();

    String getUri();

    Map<String, String> getHeaders();

    Map<String, String> getParameters();
}
