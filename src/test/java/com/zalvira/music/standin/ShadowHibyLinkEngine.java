package com.zalvira.music.standin;

import com.zalvira.music.smartlink.server.JNIManager;
import com.zalvira.music.smartlink.source.BriefMetaInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the HiByLink protocol engine (libhibylinkServer, not rebuilt): it starts and stops,
 * and keeps what the Java side pushes to the client, in order ("state 1", "meta Two", ...).
 */
@Implements(JNIManager.class)
public class ShadowHibyLinkEngine {
    public static final List<String> pushes = new CopyOnWriteArrayList<>();

    @Implementation
    protected static int native_init(int type) {
        pushes.add("init");
        return 0;
    }

    @Implementation
    protected static void native_close() {
        pushes.add("close");
    }

    @Implementation
    protected static void native_get_new_ip() {
        pushes.add("new ip");
    }

    @Implementation
    protected static int native_notify_media_progress(int progress) {
        pushes.add("progress " + progress);
        return 0;
    }

    @Implementation
    protected static int native_notify_media_play_state(int state) {
        pushes.add("state " + state);
        return 0;
    }

    @Implementation
    protected static int native_notify_media_play_mode(int mode) {
        pushes.add("mode " + mode);
        return 0;
    }

    @Implementation
    protected static int native_notify_media_vol(int volume) {
        pushes.add("vol " + volume);
        return 0;
    }

    @Implementation
    protected static int native_notify_media_meta(BriefMetaInfo info) {
        pushes.add("meta " + info.getSongName());
        return 0;
    }

    @Implementation
    protected static int native_notify_play_uuid(String uuid) {
        pushes.add("uuid " + uuid);
        return 0;
    }

    @Implementation
    protected static int native_notify_play_list_name(String name) {
        pushes.add("list " + name);
        return 0;
    }

    @Implementation
    protected static int native_notify_media_cover(byte[] cover, int length) {
        pushes.add("cover " + length);
        return 0;
    }
}
