package com.zalvira.music.standin;

import com.zalvira.music.plugin.atrender.NewSaRender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the native player side of NewSaRender (not rebuilt here): it hands out the PCM
 * blocks queued in {@link #PCM} when polled, drops them on stop and clear, and gives the render
 * thread a lock to sleep on. native_audioCreate answers {@link #createResult}.
 */
@Implements(NewSaRender.class)
public class ShadowNewSaRender {
    /** PCM the native player has ready for the render. */
    public static final ConcurrentLinkedQueue<byte[]> PCM = new ConcurrentLinkedQueue<>();
    /** What native_audioCreate returns: 0 when the native side is set up. */
    public static volatile int createResult;
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition woken = lock.newCondition();

    @Implementation
    protected int native_audioCreate(int sampleRate, int channels, int sampleFormat) {
        return createResult;
    }

    @Implementation
    protected void native_lock() {
        lock.lock();
    }

    @Implementation
    protected void native_unlock() {
        lock.unlock();
    }

    /** Sleeps until notified, or briefly, since new PCM does not notify. */
    @Implementation
    protected void native_wait() throws InterruptedException {
        woken.await(10, TimeUnit.MILLISECONDS);
    }

    @Implementation
    protected void native_notify() {
        woken.signal();
    }

    @Implementation
    protected void native_clearBuffer() {
        PCM.clear();
    }

    @Implementation
    protected void native_audioStop() {
        PCM.clear();
    }

    @Implementation
    protected static int poll(ByteBuffer buffer, int bytes) {
        byte[] block = PCM.poll();
        if (block == null) {
            return 0;
        }
        buffer.clear();
        buffer.put(block, 0, Math.min(bytes, block.length));
        return buffer.position();
    }
}
