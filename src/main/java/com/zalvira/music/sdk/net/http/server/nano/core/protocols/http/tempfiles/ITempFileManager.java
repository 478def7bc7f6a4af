package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.tempfiles;

/**
 * Specifies how HTTP content temporary files are created.
 */
public interface ITempFileManager {

    /**
     * release all allocated files and resources
     */
    void clear();

    /**
     * Create a temp file.
     *
     * @return a temp file
     * @throws Exception on IO error
     */
    ITempFile createTempFile(String filename_hint) throws Exception;
}
