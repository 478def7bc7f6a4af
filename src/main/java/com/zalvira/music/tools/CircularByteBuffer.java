/*
 * The writer and reader streams share one ring and lock on the enclosing object's monitor. Each
 * write or read holds the monitor, waits on it when the ring is full or empty, and calls notifyAll
 * after a change so the other side wakes. Unread bytes start at readPosition and run for available
 * bytes, wrapping modulo the array length. Each getter call returns a new stream over the same
 * ring.
 */
package com.zalvira.music.tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A fixed-size ring of bytes with a stream at each end: what is written to the output stream is read
 * from the input stream. A read waits for data; a write waits for room when blockingWrite is set,
 * else a write that does not fit fails and writes nothing.
 */
public class CircularByteBuffer {
    private final byte[] buffer;
    private final boolean blockingWrite;
    private int readPosition;
    /**
     * Count of unread bytes, from 0 to buffer.length. The next write lands at (readPosition +
     * available) mod length.
     */
    private int available;

    public CircularByteBuffer(int size, boolean blockingWrite) {
        buffer = new byte[size];
        this.blockingWrite = blockingWrite;
    }

    public synchronized int getAvailable() {
        return available;
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] data, int offset, int length) throws IOException {
                synchronized (CircularByteBuffer.this) {
                    // The check covers the whole length before any byte is copied, so a write that
                    // does not fit leaves the ring unchanged. For example, with size 8, 6 bytes
                    // unread and a length of 3: 3 > 2, so it throws.
                    if (!blockingWrite && length > buffer.length - available) {
                        throw new IOException("CircularByteBuffer full: " + length + " bytes do not fit");
                    }
                    for (int i = 0; i < length; i++) {
                        // Only a blocking write reaches this wait, since a non-blocking write was
                        // already checked to fit. wait releases the monitor, so the reader can
                        // drain the ring while a long write fills it piece by piece.
                        while (available == buffer.length) {
                            waitForChange();
                        }
                        buffer[(readPosition + available++) % buffer.length] = data[offset + i];
                        CircularByteBuffer.this.notifyAll();
                    }
                }
            }
        };
    }

    public InputStream getInputStream() {
        return new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] data, int offset, int length) throws IOException {
                synchronized (CircularByteBuffer.this) {
                    // A zero length returns 0 at once. Otherwise the read waits for at least one
                    // byte, so it never returns -1.
                    while (length > 0 && available == 0) {
                        waitForChange();
                    }
                    // Takes what is there, up to length. For example, length 10 with 4 bytes
                    // unread copies 4.
                    int count = Math.min(length, available);
                    for (int i = 0; i < count; i++) {
                        data[offset + i] = buffer[(readPosition + i) % buffer.length];
                    }
                    // Example: size 8, readPosition 6 and count 4. The bytes at 6, 7, 0 and 1 are
                    // copied, and readPosition becomes 2.
                    readPosition = (readPosition + count) % buffer.length;
                    available -= count;
                    CircularByteBuffer.this.notifyAll();
                    return count;
                }
            }

            @Override
            public int available() {
                return getAvailable();
            }
        };
    }

    private void waitForChange() throws IOException {
        try {
            // An interrupt is turned into an IOException, so stream callers see it as an I/O
            // failure.
            wait();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
