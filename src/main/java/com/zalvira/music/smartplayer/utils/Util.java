package com.zalvira.music.smartplayer.utils;

import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;

import com.zalvira.music.smartplayer.model.ItemModel;
import com.zalvira.music.tools.SmartPlayerApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Product and feature gates of this build, the double-tap guard and small helpers. Not
 * tools.Util and not sdk.Util.
 */
public class Util {

    /** Value of {@link #setOnlineMusicSource} for the Sony Hi-Res store. */
    public static final String SONY_SOURCE = "sony";
    private static final String KEY_ONLINE_MUSIC_SOURCE = "online_music_source";
    /** A second click within this time counts as an extra click. */
    private static final long EXTRA_CLICK_MS = 500;
    private static long lastClickTime;

    /** True when the app runs on a television (D-pad focus mode). */
    public static boolean checkAppIsProductTV() {
        return uiModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** True when the app runs in a car head unit. */
    public static boolean checkAppIsProductCar() {
        return uiModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    private static int uiModeType() {
        UiModeManager manager = (UiModeManager) SmartPlayerApplication.getAppContext().getSystemService(Context.UI_MODE_SERVICE);
        return manager == null ? Configuration.UI_MODE_TYPE_NORMAL : manager.getCurrentModeType();
    }

    /** The builds of other products (Cayin, Pro home, car makers) are not this one. */
    public static boolean checkAppIsProductCAYIN() {
        return false;
    }

    public static boolean checkIsProHomeApp() {
        return false;
    }

    public static boolean checkIsHarmonyCar() {
        return false;
    }

    public static boolean checkIsXiaopengCar() {
        return false;
    }

    /** Features this build has. */
    public static boolean checkIsEnableMoveToPlayPositionFunction() {
        return true;
    }

    public static boolean checkIsOpenMmqFunction() {
        return true;
    }

    public static boolean checkIsEnableHeartbeatCheck() {
        return true;
    }

    /**
     * Double-tap guard: true when this call comes within {@link #EXTRA_CLICK_MS} of the last
     * accepted click, which the caller then ignores.
     */
    public static synchronized boolean checkExtraClick() {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < EXTRA_CLICK_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** The device's Bluetooth name, or null when there is no adapter or no permission. */
    public static String getCurrentBluetoothName() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return null;
        }
        try {
            return adapter.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static int dip2px(Context context, int dpValue) {
        return GetSize.dip2px(context, dpValue);
    }

    /**
     * Charset of a text file (playlist, cue sheet): its byte-order mark, else UTF-8 when every
     * byte decodes as UTF-8, else GBK.
     */
    public static String converfile(String path) {
        byte[] bytes;
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            bytes = out.toByteArray();
        } catch (IOException e) {
            return "UTF-8";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        try {
            StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }

    /** Whether a now-playing cover is fetched from the item's web address (online tracks). */
    public static boolean isLoadOnlineImage(ItemModel item) {
        return item.mImageUrl != null && item.mImageUrl.startsWith("http");
    }

    /** Remembers which online store the online tab opens. */
    public static void setOnlineMusicSource(Context context, String source) {
        ShareprefenceTool.getInstance().setStringSharedPreference(KEY_ONLINE_MUSIC_SOURCE, source, context);
    }
}
