package com.zalvira.music.smartlink.util;

/**
 * Dotted form of an IPv4 address that native code passes as an int in network byte order read
 * on a little-endian machine: the lowest byte is the first number.
 */
public class IPutil {

	public static String intToIp_reverse(int ip) {
		return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
	}
}
