package com.zalvira.music.smartlink.tools;

import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Reads the service UUIDs of a Bluetooth LE advertisement record, as the platform's hidden
 * ScanRecord.parseFromBytes does.
 */
public class ScanRecordUtil {
    private static final int DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL = 0x02;
    private static final int DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE = 0x07;
    private static final long BASE_UUID_LSB = 0x800000805F9B34FBL;
    private static final long BASE_UUID_MSB_LOW = 0x1000L;

    private final List<ParcelUuid> mServiceUuids;

    private ScanRecordUtil(List<ParcelUuid> serviceUuids) {
        mServiceUuids = serviceUuids;
    }

    /** Null when the record lists no service UUID. */
    public List<ParcelUuid> getServiceUuids() {
        return mServiceUuids;
    }

    /**
     * Walks the advertisement's [length, type, data] structures and collects the 16-, 32- and
     * 128-bit service UUID lists (types 0x02 to 0x07, little-endian). A truncated record keeps
     * what was read before the cut.
     */
    public static ScanRecordUtil parseFromBytes(byte[] scanRecord) {
        List<ParcelUuid> uuids = new ArrayList<>();
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index++] & 0xFF;
            if (length == 0 || index + length > scanRecord.length) {
                break;
            }
            int type = scanRecord[index] & 0xFF;
            if (type >= DATA_TYPE_SERVICE_UUIDS_16_BIT_PARTIAL && type <= DATA_TYPE_SERVICE_UUIDS_128_BIT_COMPLETE) {
                // Types 0x02/0x03 hold 2-byte UUIDs, 0x04/0x05 4-byte, 0x06/0x07 16-byte.
                int uuidLength = type <= 0x03 ? 2 : type <= 0x05 ? 4 : 16;
                for (int offset = index + 1; offset + uuidLength <= index + length; offset += uuidLength) {
                    uuids.add(new ParcelUuid(toUuid(scanRecord, offset, uuidLength)));
                }
            }
            index += length;
        }
        return new ScanRecordUtil(uuids.isEmpty() ? null : uuids);
    }

    private static UUID toUuid(byte[] bytes, int offset, int length) {
        long low = 0;
        long high = 0;
        for (int i = length - 1; i >= 0; i--) {
            long value = bytes[offset + i] & 0xFF;
            if (length == 16 && i < 8) {
                low = (low << 8) | value;
            } else {
                high = (high << 8) | value;
            }
        }
        if (length < 16) {
            // Short UUIDs sit in the Bluetooth base UUID 0000xxxx-0000-1000-8000-00805F9B34FB.
            return new UUID((high << 32) | BASE_UUID_MSB_LOW, BASE_UUID_LSB);
        }
        return new UUID(high, low);
    }
}
