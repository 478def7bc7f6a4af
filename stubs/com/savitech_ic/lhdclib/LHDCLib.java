package com.savitech_ic.lhdclib;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Savitech LHDC Bluetooth library (not served by any registry): a machine with
 * no LHDC headset. Sessions and streams never open, so no event is ever sent; it keeps the
 * volume it is sent.
 */
public class LHDCLib {
    public enum Events {DeviceInfoUpdated, VolumeUpdated, RequestData, StatusChanged, ButtonNotify}

    public enum Keys {BTDevice, VolumeValue, DataSize, StreamState, ButtonCode}

    public enum LHDCStatus {Disconnected, Connected, SessionOpened, StreamStarted}

    public interface LHDCLibEventNotify {
        void StreamEventNotify(Events events, Bundle bundle);
    }

    private static LHDCLib sLib;
    /** The volume (0..100) last sent to the headset. */
    private int mVolume = -1;

    public static void init(Context context) {
        sLib = new LHDCLib();
    }

    public static LHDCLib sharedLib() {
        return sLib;
    }

    public void setEventCallback(LHDCLibEventNotify callback) {
    }

    public void removeEventCallback(LHDCLibEventNotify callback) {
    }

    public void openSession(String packageName) {
    }

    public void closeSession() {
    }

    public void startStream(LHDCConf conf) {
    }

    public void stopStream() {
    }

    public void queryDeviceInfo() {
    }

    public void getVolume() {
    }

    public void setVolume(int volume) {
        mVolume = volume;
    }

    public void writeStream(byte[] data, int length) {
    }
}
