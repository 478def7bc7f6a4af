/*
 * Creates temporary files in the JVM temp directory and records each one, so clear can delete them
 * all in one pass.
 */
package com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.tempfiles;

import com.zalvira.music.sdk.net.http.server.nano.core.protocols.http.NanoHTTPD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class DefaultTempFileManager implements ITempFileManager {

    private final File tmpdir;

    private final List<ITempFile> tempFiles;

    public DefaultTempFileManager() {
        // Creates the java.io.tmpdir directory if it is absent; the mkdirs result is not checked.
        this.tmpdir = new File(System.getProperty("java.io.tmpdir"));
        if (!tmpdir.exists()) {
            tmpdir.mkdirs();
        }
        this.tempFiles = new ArrayList<ITempFile>();
    }

    @Override
    public void clear() {
        // A failed delete is logged and the loop goes on, so one bad file does not stop the rest
        // from being removed.
        for (ITempFile file : this.tempFiles) {
            try {
                file.delete();
            } catch (Exception e) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        this.tempFiles.clear();
    }

    @Override
    public ITempFile createTempFile(String filename_hint) throws Exception {
        DefaultTempFile tempFile = new DefaultTempFile(this.tmpdir);
        this.tempFiles.add(tempFile);
        return tempFile;
    }
}
