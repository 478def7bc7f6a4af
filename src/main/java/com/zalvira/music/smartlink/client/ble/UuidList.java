package com.zalvira.music.smartlink.client.ble;

import java.util.UUID;

/**
 * UUIDs of the HiByLink Bluetooth LE link.
 */
public class UuidList {
    /** GATT service the server advertises; discovery keeps only devices that list it. */
    public static final UUID BLE_SERVICE = UUID.fromString("5543967c-c599-4998-996d-4b99a61c128b");
}
