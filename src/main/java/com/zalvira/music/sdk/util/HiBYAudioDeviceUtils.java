/*
 * Logs each received event code at debug level and pauses the MediaPlayer singleton, whatever the
 * code's value.
 */
package com.zalvira.music.sdk.util;

import com.zalvira.music.sdk.MediaPlayer;

import org.apache.log4j.Logger;

public class HiBYAudioDeviceUtils {
    private static final Logger logger = Logger.getLogger(HiBYAudioDeviceUtils.class);

    public static void onEvent(int event) {
        logger.debug("onEvent " + event);
        MediaPlayer.getInstance().pause();
    }
}
