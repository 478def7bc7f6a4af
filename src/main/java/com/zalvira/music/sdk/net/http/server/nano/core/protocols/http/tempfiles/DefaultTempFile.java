/*
 * Temporary file in a given directory. It is created on disk at construction, written through
 * open, and removed by delete, which first closes the stream last opened.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.tempfiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A file created in tmpdir; delete() closes its stream and removes it.
 */
public class DefaultTempFile implements ITempFile {

    private final File file;
    private OutputStream outputStream;

    public DefaultTempFile(File tmpdir) throws IOException {
        // Created on disk immediately with a "NanoHTTPD-" name prefix; the empty suffix gives no
        // extension.
        this.file = File.createTempFile("NanoHTTPD-", "", tmpdir);
    }

    @Override
    public void delete() throws Exception {
        if (outputStream != null) {
            outputStream.close();
        }
        if (!file.delete()) {
            throw new IOException("could not delete temporary file: " + file.getAbsolutePath());
        }
    }

    @Override
    public String getName() {
        return file.getAbsolutePath();
    }

    @Override
    public OutputStream open() throws Exception {
        // Truncates the file; delete closes only the stream opened last.
        outputStream = new FileOutputStream(file);
        return outputStream;
    }
}
