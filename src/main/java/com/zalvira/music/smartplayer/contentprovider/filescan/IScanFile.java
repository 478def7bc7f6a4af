package com.zalvira.music.smartplayer.contentprovider.filescan;

/** Control of the library scan; each call answers its listener before it returns. */
public interface IScanFile {
    void get_scan_state(ScanStateListener listener);

    void checkScanEnable(boolean all, ScanEnableListener listener, boolean notify);

    void scan_start(ScanStartListener listener);

    void scan_cancel(ScanCancelListener listener);

    interface ScanStateListener {
        /** state 0 is idle, 1 scanning; count of total files read so far. */
        void onScanState(String fileName, int state, boolean error, boolean queued, int count, int total);

        void TimeOut();
    }

    interface ScanEnableListener {
        void onDisable();

        void onEnable();

        void onTimeOut();
    }

    interface ScanStartListener {
        void onStartReady();

        void onStartFail();

        void onTimeOut();
    }

    interface ScanCancelListener {
        void onCancelComplete();

        void onCancelFail();

        void onTimeout();
    }
}
