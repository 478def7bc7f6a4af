/*
 * Describes a remote device by type, address and name, and converts it to and from JSON. toString
 * writes those three fields as a JSON object that toAddress reads back, and equals, hashCode and
 * uuid build on the same three fields. A Bluetooth device is resolved from the address on first
 * request and cached. The cached device and the bound-list flag are not written to JSON and take
 * no part in equality; Java serialization also leaves the device out.
 */
package com.zalvira.music.smartlink.source;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Address  implements Serializable {

    /**
     * JSON keys shared by toString and toAddress, so the two stay able to read each other's
     * output.
     */
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String ADDRESS = "address";
    private String  mAddr;
    private int     mType = 0;
    private String  mName;
    /**
     * Cache for getBluetoothDevice; null until first resolved or set, and again after
     * deserialization.
     */
    private BluetoothDevice mBT;
    private boolean mIsBoundListDevice;

    public Address() {

    }

    public Address(int type, String addr, String name) {
        super();
        mType = type;
        mAddr = addr;
        mName = name;
    }
    /**
     * Keys are read in the order type, address, name, and a missing or mistyped key stops the
     * reading there. For example, JSON holding only a type gives a bean with that type and a null
     * address and name. Input that is not valid JSON gives the default bean with type 0 and null
     * strings. The method never returns null.
     */
    public static Address toAddress(String jsonStr){
        Address addressBean = new Address();
        try {
            JSONObject object = new JSONObject(jsonStr);
            addressBean.setType(object.getInt(TYPE));
            addressBean.setAddress(object.getString(ADDRESS));
            addressBean.setName(object.getString(NAME));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return addressBean;
    }

    /**
     * The cached device and the bound-list flag are ignored, so two entries for the same device
     * compare equal whatever their cached state.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Address))
            return false;
        Address otherBean = (Address) o;
        return otherBean.getType() == mType && java.util.Objects.equals(otherBean.getAddress(), mAddr) && java.util.Objects.equals(otherBean.getName(), mName);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mType, mAddr, mName);
    }

    public String getAddress() {
        return mAddr;
    }

    /**
     * On first call, the device is resolved through the default adapter and kept for later calls.
     * With no adapter, the result is null and nothing is cached, so a later call tries again.
     */
    public BluetoothDevice getBluetoothDevice() {
        if ( null == mBT ) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if ( null == adapter )
                return null;

            mBT = adapter.getRemoteDevice(mAddr);
        }

        return mBT;
    }

    public String getName() {
        return mName;
    }

    public int getType() {
        return mType;
    }

    public boolean ismIsBoundListDevice() {
        return mIsBoundListDevice;
    }

    public void setAddress(String addr) {
        mAddr = addr;
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        mBT = device;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setmIsBoundListDevice(boolean mIsBoundListDevice) {
        this.mIsBoundListDevice = mIsBoundListDevice;
    }

    @Override
    public String toString(){
        JSONObject object = new JSONObject();
        try {
            object.put(TYPE, mType);
            object.put(NAME, mName);
            object.put(ADDRESS, mAddr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Combines type and address only, so entries with different names share a key; type 1 and
     * address "X" give "1@X".
     */
    public String uuid() {
        return "" + mType + "@" + mAddr;
    }

    /**
     * The device is cleared so that default serialization writes only the plain fields. The
     * finally block restores it even when writing fails. A deserialized copy has no device, and
     * getBluetoothDevice resolves it again when asked.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        BluetoothDevice cached = mBT;
        mBT = null;
        try {
            out.defaultWriteObject();
        } finally {
            mBT = cached;
        }
    }
}
