package com.zalvira.music.smartlink.server;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The Wi-Fi side of the server: its address on the Wi-Fi or hotspot interface.
 */
public class WifiServer {
    private static final WifiServer instance = new WifiServer();

    public static WifiServer getInstance() {
        return instance;
    }

    /** The IPv4 address of the first Wi-Fi or hotspot interface that is up, or "" when none is. */
    public static String getAllWifiIp() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                if (networkInterface.isUp() && (name.startsWith("wlan") || name.startsWith("ap") || name.startsWith("swlan"))) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        if (address instanceof Inet4Address) {
                            return address.getHostAddress();
                        }
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "";
    }
}
