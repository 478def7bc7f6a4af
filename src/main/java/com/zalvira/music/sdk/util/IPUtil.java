package com.zalvira.music.sdk.util;

public class IPUtil {

    /**
     * True for a dotted IPv4 address of a private range (10/8, 172.16/12, 192.168/16) or of
     * this machine (127/8). Anything else, names included, is false; no name is looked up.
     */
    public static boolean isInternalIp(String ip) {
        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return false;
        }
        try {
            int first = Integer.parseInt(parts[0]);
            int second = Integer.parseInt(parts[1]);
            return first == 10 || first == 127 || (first == 172 && second >= 16 && second <= 31)
                    || (first == 192 && second == 168);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
