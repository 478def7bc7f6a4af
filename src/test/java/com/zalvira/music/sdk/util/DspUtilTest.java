package com.zalvira.music.sdk.util;

import static org.junit.Assert.assertEquals;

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
        for (int code = 0; code < qualifiers.length; code++) {
            RuntimeEnvironment.setQualifiers(qualifiers[code]);
            assertEquals(qualifiers[code], code, DspUtil.getInstance().getLangusgecode(context));
        }
    }
}
