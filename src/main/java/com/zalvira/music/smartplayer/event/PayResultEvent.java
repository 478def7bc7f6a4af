package com.zalvira.music.smartplayer.event;

/** Posted when a purchase ends: whether it was the Sony membership, and whether it was paid. */
public class PayResultEvent {
    private final boolean mSonyPlus;
    private final boolean mPaySuccess;

    public PayResultEvent(boolean sonyPlus, boolean paySuccess) {
        mSonyPlus = sonyPlus;
        mPaySuccess = paySuccess;
    }

    public boolean isSonyPlus() {
        return mSonyPlus;
    }

    public boolean paySuccess() {
        return mPaySuccess;
    }
}
