package com.zalvira.music.smartlink.hl;

import com.zalvira.music.smartlink.source.Address;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HiByLink discovery beacon: the server's Address in its JSON form (type, address, name).
 */
public class SmartHL {

    /**
     * Returns the server Address the beacon announces, or null when the bytes are not a beacon.
     */
    public static Address checkAddress(byte[] datagram) {
        try {
            JSONObject object = new JSONObject(new String(datagram, StandardCharsets.UTF_8));
            return new Address(object.getInt("type"), object.getString("address"), object.getString("name"));
        } catch (JSONException e) {
            return null;
        }
    }
}
