package com.zalvira.music.sdk.util;

import java.nio.ByteBuffer;

/** Numbers from raw bytes. */
public class ByteUtil {

    /** The big-endian IEEE-754 float in the first four bytes. */
    public static float convertToFloat(byte[] bytes) {
        return ByteBuffer.wrap(bytes).getFloat();
    }
}
