package com.zalvira.music.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes with zxing: the camera scanner (QrScanActivity), creating a code bitmap and reading the
 * code in an image file.
 */
public class QrCodeHelper {

    public interface DecodeCallback {
        void onDecoded(String albumPath, String content);

        void onDecodeFailed(String albumPath, Exception err);
    }

    /** Largest side an image is read at; bigger photos are sampled down before decoding. */
    private static final int MAX_DECODE_SIDE = 1024;

    private static DecodeCallback decodeCallback;

    public static void setOnDecodeCallback(DecodeCallback callback) {
        decodeCallback = callback;
    }

    /**
     * Opens the camera scanner. Its text comes back to the activity's onActivityResult under
     * requestCode (extra QrScanActivity.RESULT_CONTENT) and to the DecodeCallback.
     */
    public static void startScan(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, QrScanActivity.class), requestCode);
    }

    /** Reports a scan to the DecodeCallback: a null content is a failure. The camera has no image path. */
    static void onScanned(String content, Exception err) {
        if (decodeCallback == null) {
            return;
        }
        if (content != null) {
            decodeCallback.onDecoded(null, content);
        } else {
            decodeCallback.onDecodeFailed(null, err);
        }
    }

    /**
     * Black modules on white, error correction H so that a logo (a fifth of the width, centred)
     * still leaves the code readable. Returns null if the content does not fit in a QR code.
     */
    public static Bitmap createQrCode(String content, int widthPix, int heightPix, Bitmap logoBm) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[widthPix * heightPix];
        for (int y = 0; y < heightPix; y++) {
            for (int x = 0; x < widthPix; x++) {
                pixels[y * widthPix + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
        if (logoBm != null) {
            int side = Math.min(widthPix, heightPix) / 5;
            int left = (widthPix - side) / 2;
            int top = (heightPix - side) / 2;
            new Canvas(bitmap).drawBitmap(logoBm, null, new Rect(left, top, left + side, top + side), null);
        }
        return bitmap;
    }

    /** Reads the QR code in the image file; the callback gets the image and the text, or a failure. */
    public static void analyzeImage(String imagePath, AnalyzeCallback callback) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(imagePath, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decodeFile(imagePath, options);
        String content = null;
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            content = decode(new RGBLuminanceSource(width, height, pixels));
        }
        if (content != null) {
            callback.onAnalyzeSuccess(bitmap, content);
        } else {
            callback.onAnalyzeFailed();
        }
    }

    private static Bitmap decodeFile(String imagePath, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(imagePath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** The text of the QR code in the source, or null when none is found. */
    static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
