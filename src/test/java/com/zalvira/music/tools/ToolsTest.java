/*
 * Checks three helpers: the network check, which returns false and shows the network_unavailable
 * toast when there is no active network, the file extension helper, and array parsing in the JSON
 * util.
 */
package com.zalvira.music.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.zalvira.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void offlineScreenWarnsTheUser() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is how the shadow ConnectivityManager reports being offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(NetStatus.networkStatusOK(context));
        assertEquals(context.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void extensionAndJsonRules() {
        assertEquals("m3u8", Util.getExtension("/sdcard/Music/a.b/list.m3u8"));
        // The dot in the directory a.b does not count, so README gives an empty string.
        assertEquals("", Util.getExtension("/sdcard/Music/a.b/README"));
        // JSON that is an object rather than an array gives null, not an empty list.
        assertNull(AliJsonUtil.getArrayList("{\"not\":\"an array\"}", String.class));
        assertEquals(2, AliJsonUtil.getArrayList("[{\"id\":1},{\"id\":2}]", Object.class).size());
    }
}
