/*
 * Presents an smbj File as an InputStream with its own position: each read asks the File for bytes
 * at mPosition, so seek, skip, mark and reset only move that counter and need no I/O. The length
 * comes from the caller rather than from the file. close() is empty and only close2 closes the
 * File, so code that closes this stream leaves the file open.
 */
package com.zalvira.music.sdk.net.smb;

import com.hierynomus.smbj.share.File;

import java.io.IOException;
import java.io.InputStream;

public class SmbjRandomAccessInputStream2 extends InputStream {
    private File mIn;
    /**
     * Position saved by mark; readlimit is ignored because reset only restores this number.
     */
    private long markPos;
    public SmbjRandomAccessInputStream2(long length,File in) {
        mIn = in;
        fileLength = length;
    }
    private long fileLength = 0;
    private long mPosition = 0;
    @Override
    public int available() throws IOException {
        // Bytes left from the current position, capped to the int range.
        return (int) Math.max(0, Math.min(Integer.MAX_VALUE, fileLength - mPosition));
    }

    @Override
    public void close() throws IOException {

    }

    public void close2() {
        mPosition = 0;
        mIn.close();
    }

    public long getFilePointer() {
        return mPosition;
    }

    public long length() {
        return fileLength;
    }

    @Override
    public void mark(int readlimit) {
        markPos = mPosition;
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // Reads at an explicit file offset, so each call depends only on mPosition.
        int readLen = mIn.read(b, mPosition, off, len);
        if(readLen != -1) {
            mPosition += readLen;
        }
        return readLen;
    }

    public synchronized void reset() throws IOException {
        mPosition = markPos;
    }

    public void seek(long offset) throws Exception {
        mPosition = offset;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        mPosition += byteCount;
        return byteCount;
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b,0,b.length);
    }

    @Override
    public int read() throws IOException {
        byte[] result = new byte[1];
        int readLen = read(result,0,1);
        if (readLen == -1) {
            return -1;
        }
        // The mask maps the byte to 0–255, so a 0xFF byte is not mistaken for the -1 end marker.
        return result[0] & 0xff;
    }
}
