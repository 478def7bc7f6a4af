/*
 * Checks that SMB files on a local Samba share are streamed over HTTP through the SDK's proxy,
 * both whole and by byte range. Each test turns an smb URL, with connection properties in
 * brackets, into a proxy URL with SmbUtils. It then requests that URL with HttpURLConnection,
 * optionally adding a Range header. Both files hold the same seeded random bytes, written into the
 * share once before the tests, so every response body can be compared byte for byte.
 */
package com.zalvira.music.sdk.net.http.server.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvira.music.sdk.net.smb.SmbUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Needs the Samba server of build/samba.sh: share "music" on 127.0.0.1:4445 is SHARE_DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class FileServerTest {
    private static final String SHARE_DIR = "/tmp/zalvira-samba/music";
    /**
     * No Domain for the jcifs plugins: with one, jcifs looks the domain up on the network for DFS.
     */
    private static final String PROPERTIES = "[UserName=zalvira;Password=zalvira-test;Port=4445";
    /**
     * 300 × 1024 = 307,200 bytes, the total that appears in every Content-Range header below.
     */
    private static final byte[] CONTENT = new byte[300 * 1024];

    @BeforeClass
    public static void putSongs() throws IOException {
        // Seed 7 makes the content the same on every run.
        new Random(7).nextBytes(CONTENT);
        Files.write(Paths.get(SHARE_DIR, "song.flac"), CONTENT);
        Files.write(Paths.get(SHARE_DIR, "disc.iso"), CONTENT);
    }

    private static HttpURLConnection get(String smbUrl, String range) throws IOException {
        // The assert message is the proxy URL, so a failed check shows what SmbUtils built.
        String proxyUrl = SmbUtils.getHttpProxyUrl(smbUrl);
        assertTrue(proxyUrl, SmbUtils.isSmbProxyUrl(proxyUrl));
        HttpURLConnection connection = (HttpURLConnection) new URL(proxyUrl).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] body(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void playsSmbFileWholeAndByRange() throws IOException {
        // PROPERTIES opens the bracket and this URL closes it, so the properties sit between the
        // host and the path.
        String url = "smb://127.0.0.1" + PROPERTIES + "]/music/song.flac";
        HttpURLConnection whole = get(url, null);
        assertEquals(200, whole.getResponseCode());
        assertEquals(String.valueOf(CONTENT.length), whole.getHeaderField("Content-Length"));
        assertArrayEquals(CONTENT, body(whole));

        // The range 100000–199999 is inclusive, which is 100,000 bytes; copyOfRange's end of
        // 200000 is exclusive.
        HttpURLConnection part = get(url, "bytes=100000-199999");
        assertEquals(206, part.getResponseCode());
        assertEquals("bytes 100000-199999/307200", part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(CONTENT, 100000, 200000), body(part));

        // A suffix range of 10 asks for the last ten bytes: 307200 − 10 = 307190 through 307199.
        HttpURLConnection tail = get(url, "bytes=-10");
        assertEquals("bytes 307190-307199/307200", tail.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(CONTENT, 307190, 307200), body(tail));
    }

    @Test
    public void servesIsoUnderItsOwnPrefix() throws IOException {
        // Here the properties follow the path and add a Domain, and substring(1) drops PROPERTIES'
        // opening bracket. The .iso file is expected under the ISO prefix path, from byte 7 to the
        // end.
        HttpURLConnection iso = get("smb://127.0.0.1/music/disc.iso[Domain=WORKGROUP;" + PROPERTIES.substring(1) + "]", "bytes=7-");
        assertTrue(iso.getURL().getPath().equals(FileServer.getProxyIsoPrefix()));
        assertEquals(206, iso.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(CONTENT, 7, CONTENT.length), body(iso));
    }

    @Test
    public void refusesMissingFileAndUnsatisfiableRange() throws IOException {
        assertEquals(404, get("smb://127.0.0.1" + PROPERTIES + "]/music/none.flac", null).getResponseCode());
        HttpURLConnection beyond = get("smb://127.0.0.1" + PROPERTIES + "]/music/song.flac", "bytes=400000-");
        assertEquals(416, beyond.getResponseCode());
        assertEquals("bytes */307200", beyond.getHeaderField("Content-Range"));
    }

    @Test
    public void jcifsAndJcifsNgPluginsServeRanges() throws IOException {
        // The same range request goes through each jcifs plugin, chosen by the PluginType
        // property. Bytes 5–1004 are 1000 bytes.
        for (String type : new String[]{"type_smb_plugin_jcifs_ng", "type_smb_plugin_jcifs"}) {
            HttpURLConnection part = get("smb://127.0.0.1" + PROPERTIES + ";PluginType=" + type + "]/music/song.flac", "bytes=5-1004");
            assertEquals(type, 206, part.getResponseCode());
            assertArrayEquals(type, Arrays.copyOfRange(CONTENT, 5, 1005), body(part));
        }
    }
}
