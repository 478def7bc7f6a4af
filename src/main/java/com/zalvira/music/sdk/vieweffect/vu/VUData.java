package com.zalvira.music.sdk.vieweffect.vu;

import java.util.ArrayDeque;

/**
 * One peak-level frame of the decoded stream: the window [pts - delta, pts] in ms and the left and
 * right peaks (0..240 full scale). Frames are pooled: recycle() hands one back.
 */
public class VUData {
    private static final ArrayDeque<VUData> sPool = new ArrayDeque<>();
    public long pts;
    public long delta;
    public int ldata;
    public int rdata;

    public static VUData obtain(long pts, long delta, int ldata, int rdata) {
        VUData data;
        synchronized (sPool) {
            data = sPool.poll();
        }
        if (data == null) {
            data = new VUData();
        }
        data.pts = pts;
        data.delta = delta;
        data.ldata = ldata;
        data.rdata = rdata;
        return data;
    }

    public void recycle() {
        synchronized (sPool) {
            if (sPool.size() < 32) {
                sPool.push(this);
            }
        }
    }
}
