/*
 * Checks two static Util helpers. The click guard flags a click that follows the last one too
 * closely, and the charset check for playlist files names UTF-8 or GBK from a file's bytes.
 */
package com.zalvira.music.smartplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The guard is static: an earlier test's click may lie ahead of this test's new clock. */
    @Before
    public void noClickYet() {
        // The field is set by name through reflection, so renaming it in Util breaks this test
        // only when it runs.
        ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
    }

    @Test
    public void secondClickWithinHalfASecondIsExtra() {
        assertFalse(Util.checkExtraClick());
        SystemClock.sleep(100);
        // A click 100 ms after the first counts as extra; one a further 500 ms later does not.
        assertTrue(Util.checkExtraClick());
        SystemClock.sleep(500);
        assertFalse(Util.checkExtraClick());
    }

    @Test
    public void playlistCharsetIsUtf8OrGbk() throws Exception {
        // The same Chinese text is written once in each encoding, and the helper is given only the
        // file path.
        assertEquals("UTF-8", Util.converfile(write("utf8.m3u", "歌曲.flac", "UTF-8")));
        assertEquals("GBK", Util.converfile(write("gbk.m3u", "歌曲.flac", "GBK")));
    }

    private String write(String name, String text, String charset) throws Exception {
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(Charset.forName(charset)));
        }
        return file.getPath();
    }
}
