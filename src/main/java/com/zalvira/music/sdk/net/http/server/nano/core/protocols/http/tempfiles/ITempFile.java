/*
 * Contract for a named temporary file that is written through a stream and can be deleted.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.tempfiles;

import java.io.OutputStream;

/**
 * Temp file containing some content
 */
public interface ITempFile {
    void delete() throws Exception;

    String getName();

    OutputStream open() throws Exception;
}
