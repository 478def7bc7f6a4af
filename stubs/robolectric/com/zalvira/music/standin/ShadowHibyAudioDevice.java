package com.zalvira.music.standin;

import com.zalvira.music.sdk.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the maker's own player hardware (a device): MediaPlayer knows it by the system
 * library /system/lib/libsmartaudioservice.so, which no machine here has. A test that loads this
 * shadow (with MediaPlayer instrumented) says whether the player runs on such hardware.
 */
@Implements(MediaPlayer.class)
public class ShadowHibyAudioDevice {
    public static volatile boolean present;

    @Implementation
    protected static boolean isHibyAudioDevice() {
        return present;
    }
}
