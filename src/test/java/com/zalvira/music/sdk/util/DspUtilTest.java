/*
 * Checks how DspUtil maps the app locale to a language code, and checks the static lists the DSP
 * engine fills through the single DspUtil instance.
 */
package com.zalvira.music.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.List;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DspUtilTest {
    /** The plug-ins' language code: US English, simplified and traditional Chinese, Japanese, else 4. */
    @Test
    public void languageCodeFollowsTheAppLocale() {
        Context context = RuntimeEnvironment.getApplication();
        String[] qualifiers = {"en-rUS", "zh-rCN", "zh-rHK", "ja-rJP", "en-rGB"};
        // The loop index is the expected code: en-rUS gives 0, zh-rCN 1, zh-rHK 2, ja-rJP 3, and
        // en-rGB matches none and gives the fallback 4.
        for (int code = 0; code < qualifiers.length; code++) {
            RuntimeEnvironment.setQualifiers(qualifiers[code]);
            // The qualifier is the assertion message, so a failure names the locale.
            assertEquals(qualifiers[code], code, DspUtil.getInstance().getLangusgecode(context));
        }
    }

    /** The engine reports loaded plug-ins and the chain's active ones; clearing the chain keeps the loaded list, duplicates included. */
    @Test
    public void pluginListsKeepWhatTheEngineReports() {
        DspUtil dsp = DspUtil.getInstance();
        assertSame(dsp, DspUtil.getInstance());
        // The name is added twice: list keeps duplicates, as the later assertion shows.
        DspUtil.addList("reverb.so");
        DspUtil.addList("reverb.so");
        DspUtil.addShowNameList("Reverb");
        // getActivatedDsp adds the name to activatedDsp, as the next assertion shows.
        DspUtil.getActivatedDsp("reverb.so");
        assertEquals(List.of("reverb.so"), dsp.activatedDsp);
        // Only activatedDsp is emptied; list and showNameList stay as they were.
        DspUtil.cleanActivatedDspList();
        assertEquals(List.of(), dsp.activatedDsp);
        assertEquals(List.of("reverb.so", "reverb.so"), dsp.list);
        assertEquals(List.of("Reverb"), dsp.showNameList);
        Context context = RuntimeEnvironment.getApplication();
        // The save file sits under the app's files directory, in Plugins.
        assertEquals(context.getFilesDir() + "/Plugins/dspManager.dm", DspUtil.getSavePath(context));
    }
}
