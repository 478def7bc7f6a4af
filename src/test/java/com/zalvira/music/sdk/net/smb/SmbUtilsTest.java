/*
 * Exercises SmbUtils' handle-based file access with the HTTP proxy switched off. open gives a
 * positive handle for an SMB URL; length, seek, read and eof then work on that handle until clear
 * invalidates every open handle. isUseHttpProxy is static, so proxyOn sets it back after each
 * test.
 */
package com.zalvira.music.sdk.net.smb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The handle table the native player reads through when the HTTP proxy is off. Needs the Samba
 * server of build/samba.sh (share "music" on 127.0.0.1:4445 is /tmp/zalvira-samba/music).
 */
@RunWith(RobolectricTestRunner.class)
public class SmbUtilsTest {
    private static final String URL = "smb://127.0.0.1[UserName=zalvira;Password=zalvira-test;Port=4445]/music/track.wav";

    @After
    public void proxyOn() {
        SmbUtils.isUseHttpProxy = true;
    }

    @Test
    public void readsThroughHandlesAndClearDropsThemAll() throws Exception {
        // 70000 bytes from a fixed seed give the same expected tail on every run.
        byte[] content = new byte[70000];
        new Random(3).nextBytes(content);
        Files.write(Paths.get("/tmp/zalvira-samba/music/track.wav"), content);
        SmbUtils.isUseHttpProxy = false;

        int handle = SmbUtils.open(URL);
        assertTrue(handle > 0);
        assertEquals(content.length, SmbUtils.length(handle));
        // Seeking to 69990 leaves 10 bytes before the end; seek answers 0.
        assertEquals(0, SmbUtils.seek(handle, 69990));
        byte[] buffer = new byte[64];
        // A 64-byte request at that point returns only the 10 remaining bytes. The next read
        // returns -1 and eof reports 1.
        assertEquals(10, SmbUtils.read(handle, buffer, 64));
        assertArrayEquals(Arrays.copyOfRange(content, 69990, 70000), Arrays.copyOf(buffer, 10));
        assertEquals(-1, SmbUtils.read(handle, buffer, 64));
        assertEquals(1, SmbUtils.eof(handle));

        int second = SmbUtils.open(URL);
        SmbUtils.clear();
        // After clear, both handles read -2 rather than the -1 of end of file, so a cleared handle
        // can be told apart from an exhausted one.
        assertEquals(-2, SmbUtils.read(handle, buffer, 64));
        assertEquals(-2, SmbUtils.read(second, buffer, 64));
    }

    @Test
    public void aServerThatCannotBeReachedOpensNoHandle() throws Exception {
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there.
        // Connecting to it fails, and open returns -1.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        SmbUtils.isUseHttpProxy = false;
        assertEquals(-1, SmbUtils.open(URL.replace("4445", String.valueOf(port))));
    }
}
