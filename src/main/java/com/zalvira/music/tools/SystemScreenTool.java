/*
 * Keeps at most one keyguard lock. disableKeyGuard creates and disables one only when none is
 * held, and reenableKeyguard restores the keyguard and drops it. Repeated calls on either side
 * therefore do nothing more, and both methods lock on the single instance.
 */
package com.zalvira.music.tools;

import android.app.KeyguardManager;
import android.content.Context;

/** Lifts the keyguard while the lock-screen player is wanted (devices before Android 8). */
public class SystemScreenTool {
    private static final SystemScreenTool sInstance = new SystemScreenTool();
    private KeyguardManager.KeyguardLock mLock;

    public static SystemScreenTool getInstance() {
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void disableKeyGuard() {
        if (mLock == null) {
            KeyguardManager keyguard = (KeyguardManager) SmartPlayerApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
            mLock = keyguard.newKeyguardLock("ZalviraMusic");
            mLock.disableKeyguard();
        }
    }

    @SuppressWarnings("deprecation")
    public synchronized void reenableKeyguard() {
        if (mLock != null) {
            mLock.reenableKeyguard();
            // Clearing the lock lets a later disableKeyGuard create a fresh one.
            mLock = null;
        }
    }
}
