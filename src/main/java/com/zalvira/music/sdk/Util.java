/*
 * Static helpers for the SDK: copying an asset or a file to a destination path, reporting 64-bit
 * ABI support and the device's Android ID, taking a path's extension, and testing the build's
 * product flavour. Both copy methods feed an open stream into one shared helper, which creates
 * missing parent directories, and they report any IOException as false instead of throwing.
 */
package com.zalvira.music.sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and asset copying, ABI and device id, and the product-flavour checks of the SDK.
 */
public final class Util {
    private Util() {
    }

    public static boolean is64Bit() {
        // True when the device lists at least one supported 64-bit ABI.
        return Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }

    /**
     * The asset stream is closed by try-with-resources; a missing asset or a failed write both
     * come back as false.
     */
    public static boolean copyFileByAssest(Context context, String assetPath, String destPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            return copy(in, new File(destPath));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(String src, String dst, boolean overwrite) {
        File source = new File(src);
        File dest = new File(dst);
        // The source must be a regular file, and an existing destination is left alone unless
        // overwrite is set.
        if (!source.isFile() || (dest.exists() && !overwrite)) {
            return false;
        }
        try (InputStream in = new FileInputStream(source)) {
            return copy(in, dest);
        } catch (IOException e) {
            return false;
        }
    }

    public static void copyAsset(Context context, File dest) {
        // The asset is looked up under the destination's file name, and the copy result is
        // discarded.
        copyFileByAssest(context, dest.getName(), dest.getAbsolutePath());
    }

    private static boolean copy(InputStream in, File dest) throws IOException {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream truncates an existing destination before the new bytes are written.
        try (OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read stops returning bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        // Reached only when every write succeeded; an IOException propagates to the caller, which
        // turns it into false.
        return true;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The extension after the last dot, without the dot; "" when there is none. */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // Only a dot after the last slash counts: "/music/a.flac" gives "flac", while
        // "/my.dir/file" gives "" because its dot (3) comes before the slash (7).
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /** True for builds made into a device product rather than the "app" flavour. */
    public static boolean checkAppProduct() {
        // Any flavour other than "app" counts as a product build.
        return !"app".equals(BuildConfig.FLAVOR_product);
    }

    public static boolean checkAppiSProductSdkYigerui() {
        // Matches "yigerui" in any letter case.
        return "yigerui".equalsIgnoreCase(BuildConfig.FLAVOR_product);
    }
}
