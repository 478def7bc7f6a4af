package com.zalvira.music.tools;

import android.app.KeyguardManager;
import android.content.Context;

/** Lets the player's lock screen show instead of the system keyguard (needs DISABLE_KEYGUARD). */
public class SystemScreenTool {
    private static SystemScreenTool instance;
    private final KeyguardManager.KeyguardLock keyguardLock;

    private SystemScreenTool() {
        KeyguardManager keyguardManager = (KeyguardManager) SmartPlayerApplication.getAppContext().getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = keyguardManager.newKeyguardLock("SystemScreenTool");
    }

    public static synchronized SystemScreenTool getInstance() {
        if (instance == null) {
            instance = new SystemScreenTool();
        }
        return instance;
    }

    public void disableKeyGuard() {
        keyguardLock.disableKeyguard();
    }

    public void reenableKeyguard() {
        keyguardLock.reenableKeyguard();
    }
}
