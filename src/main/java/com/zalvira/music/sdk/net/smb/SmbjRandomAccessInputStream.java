/*
 * Wraps a forward-only InputStream with a position counter and a file length taken from
 * FileStandardInformation, giving it the seek, getFilePointer and length calls of a random-access
 * reader. mPosition counts only the bytes returned by read and skipped by seek, so it tracks the
 * wrapped stream's place only while nothing else reads that stream.
 */
package com.zalvira.music.sdk.net.smb;

import com.zalvira.music.sdk.util.LogPlus;
import com.hierynomus.msfscc.fileinformation.FileStandardInformation;

import java.io.IOException;
import java.io.InputStream;

public class SmbjRandomAccessInputStream {
    public InputStream mIn;
    public FileStandardInformation mFileInfomation;
    public SmbjRandomAccessInputStream(FileStandardInformation standard ,InputStream in) {
        mIn = in;
        mFileInfomation = standard;
    }
    /**
     * Bytes consumed through read and seek since construction; close sets it back to 0.
     */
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

    /**
     * End-of-file offset from the file information given at construction.
     */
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
        // Advances by the count the stream returns.
        int n = mIn.read(b, off, len);
        if (n > 0) {
            mPosition += n;
        }
        return n;
    }

    public synchronized void reset() throws IOException {
        mIn.reset();
    }

    /**
     * skip moves forward from wherever the wrapped stream currently is, so only the distance from
     * mPosition to offset is skipped.
     */
    public void seek(long offset) throws Exception {
        long l = mIn.skip(offset - mPosition);
        if (l > 0) {
            mPosition += l;
        }
        // A short skip leaves mPosition before offset, and this line logs both numbers.
        LogPlus.e("skipCount->"+l+",offset->"+offset);
    }

    public int read(byte[] b) throws IOException {
        int n = mIn.read(b);
        if (n > 0) {
            mPosition += n;
        }
        return n;
    }
}
