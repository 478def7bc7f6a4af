/*
 * Lists the supported MIME types and maps each one to index file names and a serving plugin.
 */
package com.zalvira.music.sdk.net.http.server.nano.webserver;

public interface WebServerPluginInfo {

    String[] getMimeTypes();

    String[] getIndexFilesForMimeType(String mime);

    WebServerPlugin getWebServerPlugin(String mimeType);
}
