package com.zalvira.music.sdk.net.http.server.nano.webserver;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.IHTTPSession;
import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.response.Response;

import java.io.File;
import java.util.Map;

/**
 * Plugin interface for serving files.
 *
 *  Plugin should be registered with WebServerPluginInfo
 */
public interface WebServerPlugin {

    /**
     * Serves the given file.
     */
    Response serveFile(String uri, Map<String, String> headers, IHTTPSession session, File file, String mimeType);

    /**
     * Used to initialize the plugin with common parameters
     */
    void initialize(Map<String, String> commonParameters);

    /**
     * Called by the WebServer to check if the plugin can serve the file with a name provided in the argument
     */
    boolean canServeUri(String uri, File rootDir);

}
