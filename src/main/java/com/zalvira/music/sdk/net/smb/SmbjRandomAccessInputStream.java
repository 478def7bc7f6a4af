package com.zalvira.music.sdk.net.smb;

import com.zalvira.music.sdk.util.LogPlus;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a sequential InputStream. The position is tracked locally, and the length comes from the
 * file's end-of-file value.
 */
public class SmbjRandomAccessInputStream {
    public InputStream mIn;
    public FileStandardInformation mFileInfomation;
    public SmbjRandomAccessInputStream(FileStandardInformation standard ,InputStream in) {
        mIn = in;
        mFileInfomation = standard;
    }
    public long mPosition = 0;
    public int available() throws IOException {
        return mIn.available();
    }

    public void close() throws IOException {
        mPosition = 0;
        mIn.close();
    }

    public long getFilePointer() {
        return mPosition;
    }

    public long length() {
        return mFileInfomation.getEndOfFile();
    }

    public void mark(int readlimit) {
        mIn.mark(readlimit);
    }

    public boolean markSupported() {
        return mIn.markSupported();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Advances by the requested len, not by the count the stream returns.
        mPosition += len;
        return mIn.read(b, off, len);
    }

    public synchronized void reset() throws IOException {
        mIn.reset();
    }

    /**
     * skip moves forward from wherever the wrapped stream currently is, while mPosition records
     * offset as absolute.
     */
    public void seek(long offset) throws Exception {
        mPosition = offset;
        long l = mIn.skip(offset);
        LogPlus.e("skipCount->"+l+",offset->"+offset);
    }

    public int read(byte[] b) throws IOException {
        return mIn.read(b);
    }
}
