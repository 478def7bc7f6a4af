/*
 * Wraps a UsbDevice with its vendor and product ids, a ready flag and an abstract type code.
 * Devices are identified by those ids plus bus and device numbers parsed from the device name
 * path. The numbers are parsed on first use and cached, and equals and hashCode use the same four
 * values, so instances can serve as map keys.
 */
package com.zalvira.music.sdk.usb;

import android.hardware.usb.UsbDevice;

import org.apache.commons.io.FilenameUtils;

public abstract class ActiveDeviceInfo {

    /**
     * Type codes that subclasses return from type().
     */
    public static final int USB_DEVICE_SA_RENDER = 2;
    public static final int USB_DEVICE_UAC = 1;
    private boolean mReady = false;
    public UsbDevice mDevice;

    public int pid;
    public int vid;

    /**
     * -1 means not parsed yet; a failed parse leaves -1, so the next call parses again.
     */
    private int busNum = -1;
    private int deviceNum = -1;

    public ActiveDeviceInfo(UsbDevice usbDevice) {
        mDevice = usbDevice;
        vid = usbDevice.getVendorId();
        pid = usbDevice.getProductId();
    }

    public UsbDevice device() {
        return mDevice;
    }

    /**
     * Compares vendor and product ids, then the bus and device numbers as returned by getBusNum
     * and getDeviceNum, which fill them on first use.
     */
    public boolean equals(Object other) {
        boolean flag = true;
        if (this != other) {
            if (other != null && getClass() == other.getClass()) {
                ActiveDeviceInfo deviceInfo = (ActiveDeviceInfo) other;
                if (this.vid != deviceInfo.vid) {
                    return false;
                }

                if (this.pid != deviceInfo.pid) {
                    return false;
                }

                if (getBusNum() != deviceInfo.getBusNum()) {
                    return false;
                } else {
                    if (getDeviceNum() != deviceInfo.getDeviceNum()) {
                        return false;
                    }

                    return flag;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public int getBusNum() {
        if (this.busNum == -1) {
            // For a name like /dev/bus/usb/001/004, the parent's base name "001" gives bus 1, and
            // getDeviceNum takes "004" to give device 4.
            String parentPath = FilenameUtils.getFullPathNoEndSeparator(this.mDevice.getDeviceName());

            try {
                this.busNum = Integer.parseInt(FilenameUtils.getBaseName(parentPath));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.busNum;
    }

    public int getDeviceNum() {
        if (this.deviceNum == -1) {
            try {
                this.deviceNum = Integer.parseInt(FilenameUtils.getBaseName(this.mDevice.getDeviceName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return this.deviceNum;
    }

    public int getPid() {
        return this.pid;
    }

    public int getVid() {
        return this.vid;
    }

    /**
     * Combines the same four values that equals compares, so equal objects get equal hashes.
     */
    public int hashCode() {
        int vendorId = this.vid;
        int productId = this.pid;
        return ((vendorId * 31 + productId) * 31 + getBusNum()) * 31 + getDeviceNum();
    }

    public boolean ready() {
        return this.mReady;
    }

    public void setReady(boolean ready) {
        this.mReady = ready;
    }

    public abstract int type();
}
