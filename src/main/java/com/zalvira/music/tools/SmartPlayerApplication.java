/*
 * Application object for the process. On creation it stores itself for the static accessors, sets
 * up the image loader and records every activity from create to destroy in a static list. It then
 * creates the player, starts the music service and, when a stored flag is on, starts the native
 * server. popAllToMainActivity uses that list to finish every screen except Main3Activity.
 */
package com.zalvira.music.tools;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvira.music.Activity.Main3Activity;
import com.zalvira.music.service.HiByMusicService;
import com.zalvira.music.smartplayer.SmartPlayer;
import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartplayer.utils.ShareprefenceTool;

import java.util.ArrayList;
import java.util.List;

public class SmartPlayerApplication extends Application {

    private static SmartPlayerApplication instance;
    /**
     * Holds activities in creation order, added in onActivityCreated and removed in
     * onActivityDestroyed.
     */
    private static final List<Activity> activities = new ArrayList<>();

    public static SmartPlayerApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        // Works only after onCreate has set instance; called earlier, it throws a
        // NullPointerException.
        return instance.getApplicationContext();
    }

    /** Finishes every open screen but the main window. */
    public static void popAllToMainActivity() {
        // Loops over a copy, so a removal from the list during the loop cannot cause a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof Main3Activity)) {
                activity.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code below that reaches getAppContext, such as ThemeManager, already works
        // during start-up.
        instance = this;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        SmartPlayer.getInstance();
        startService(new Intent(this, HiByMusicService.class));
        // The native server starts only when the stored flag HL_SERVER_START is true. When the
        // flag is absent it reads as false.
        if (ShareprefenceTool.getInstance().getBooleanShareprefence("HL_SERVER_START", this, false)) {
            JNIManager.getInstance().init(this);
        }
    }
}
