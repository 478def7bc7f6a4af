package com.zalvira.music.sdk.net.smb;

import java.io.InputStream;

/**
 * Placeholder SMB file; every method returns a default value.
 */
public class HiBySmbFile implements AutoCloseable {

    public boolean exists() {
        return false;
    }

    public String getName() {
        return null;
    }

    public long length() {
        return 0;
    }

    public void close() {

    }

    /**
     * Always returns null; callers must handle that.
     */
    public InputStream getInputStream() {
        return null;
    }

}
