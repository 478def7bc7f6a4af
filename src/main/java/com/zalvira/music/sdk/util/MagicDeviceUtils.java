/*
 * Forwards connection changes to the MediaPlayer singleton: a connect marks magic render available
 * and a disconnect marks it unavailable, each logged at debug level.
 */
package com.zalvira.music.sdk.util;

import com.zalvira.music.sdk.MediaPlayer;

import org.apache.log4j.Logger;

public class MagicDeviceUtils {
    private static final Logger logger = Logger.getLogger(MagicDeviceUtils.class);

    public static void onConnected() {
        logger.debug("MagicDevice onConnected");
        MediaPlayer.getInstance().magicRenderAvail();
    }

    public static void onDisconnected() {
        logger.debug("MagicDevice onDisconnected");
        MediaPlayer.getInstance().magicRenderUnavail();
    }
}
