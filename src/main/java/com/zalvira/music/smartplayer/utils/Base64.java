/*
 * Wraps the basic codec of java.util.Base64; decode throws IllegalArgumentException on text that
 * isn't valid Base64.
 */
package com.zalvira.music.smartplayer.utils;

/** Standard Base64 (RFC 4648, with padding). */
public class Base64 {

    public static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
