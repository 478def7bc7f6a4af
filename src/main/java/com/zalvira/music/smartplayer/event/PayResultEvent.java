package com.zalvira.music.smartplayer.event;

/** The outcome of a payment, posted sticky by the pay flow. */
public class PayResultEvent {

    private final boolean sonyPlus;
    private final boolean paySuccess;

    public PayResultEvent(boolean sonyPlus, boolean paySuccess) {
        this.sonyPlus = sonyPlus;
        this.paySuccess = paySuccess;
    }

    /** True for a payment of a Sony product (membership or download mall). */
    public boolean isSonyPlus() {
        return sonyPlus;
    }

    public boolean paySuccess() {
        return paySuccess;
    }
}
