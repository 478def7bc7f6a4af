package com.zalvira.music.sdk.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * USB-DAC manager: keeps the attached device the player renders to and tells the player, by the
 * broadcast SMART_USB_PREPARED (extra usb_device_type, an ActiveDeviceInfo type), when it is ready.
 */
public class SmartUsb {
    public static final String ACTION_SMART_USB_PREPARED = "com.zalvira.music.sdk.SMART_USB_PREPARED";
    private static SmartUsb sInstance;
    private final Context mContext;
    private ActiveDeviceInfo mActiveDevice;

    private SmartUsb(Context context) {
        mContext = context;
    }

    public static synchronized void Initialization(Context context) {
        if (sInstance == null) {
            sInstance = new SmartUsb(context.getApplicationContext());
        }
    }

    public static SmartUsb get() {
        return sInstance;
    }

    /** After an unlock the device may have been reset: announce it again. */
    public void screenOn() {
        if (mActiveDevice != null) {
            sendPrepared(mActiveDevice.type());
        }
    }

    /** "vid_pid" of the active device, "" when there is none; settings are kept per device. */
    public String getUsbVidPid() {
        return mActiveDevice == null ? "" : mActiveDevice.vid + "_" + mActiveDevice.pid;
    }

    /** Whether the device is one only this player drives (a bulk "SA render" device). */
    public boolean isUSbOnlyForHiby() {
        return mActiveDevice != null && mActiveDevice.type() == ActiveDeviceInfo.USB_DEVICE_SA_RENDER;
    }

    public void usbDisconnected() {
        mActiveDevice = null;
    }

    public void srConnected(UsbDevice device) {
        connected(device, ActiveDeviceInfo.USB_DEVICE_SA_RENDER);
    }

    public void uacConnected(UsbDevice device) {
        connected(device, ActiveDeviceInfo.USB_DEVICE_UAC);
    }

    private void connected(UsbDevice device, int type) {
        mActiveDevice = new ActiveDeviceInfo(device) {
            @Override
            public int type() {
                return type;
            }
        };
        mActiveDevice.setReady(true);
        sendPrepared(type);
    }

    private void sendPrepared(int type) {
        Intent intent = new Intent(ACTION_SMART_USB_PREPARED);
        intent.putExtra("usb_device_type", type);
        mContext.sendBroadcast(intent);
    }

    /** The attached device this app may open, or null. */
    public UsbDevice getAccessUsbDevice() {
        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (manager.hasPermission(device)) {
                return device;
            }
        }
        return null;
    }
}
