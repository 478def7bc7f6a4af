/*
 * Round-trips QR codes through QrCodeHelper. A code with a red logo is encoded, saved as PNG and
 * decoded back from its file path, and a blank white image must report failure. In the third test,
 * the scanner started by startScan decodes a code placed in a camera preview frame and returns it
 * as its result. Native graphics mode gives the bitmaps real pixels to encode and decode.
 */
package com.zalvira.music.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Saves the bitmap as a lossless PNG in a temp file and returns the content reported to the
     * callback, or null on failure. result[0] is read as soon as analyzeImage returns, so only a
     * callback made before then is seen.
     */
    private String analyze(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
        // The one-element array lets the anonymous callback store a value that the method can
        // return.
        String[] result = new String[1];
        QrCodeHelper.analyzeImage(file.getPath(), new AnalyzeCallback() {
            public void onAnalyzeSuccess(Bitmap image, String content) {
                result[0] = content;
            }

            public void onAnalyzeFailed() {
                result[0] = null;
            }
        });
        return result[0];
    }

    @Test
    public void codeWithLogoReadsBackFromImageFile() throws Exception {
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        // The content mixes the schema prefix, JSON and non-ASCII text, so its character encoding
        // must survive the round trip.
        String content = Constant.QR_SCHEMA_V1_MSEB + "{\"name\":\"Bass \u4f4e\u97f3\"}";
        assertEquals(content, analyze(QrCodeHelper.createQrCode(content, 400, 400, logo)));
    }

    @Test
    public void imageWithoutCodeFails() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(analyze(blank));
    }

    @Test
    public void cameraScannerReturnsTheCodeInAPreviewFrame() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        QrCodeHelper.startScan(caller, 7);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        // Camera permission is granted before the scanner activity is built and set up.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QrScanActivity scanner = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup().get();
        String[] decoded = new String[1];
        QrCodeHelper.setOnDecodeCallback(new QrCodeHelper.DecodeCallback() {
            public void onDecoded(String albumPath, String content) {
                decoded[0] = content;
            }

            public void onDecodeFailed(String albumPath, Exception err) {
            }
        });
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        String content = Constant.QR_SCHEMA_V1_EQ + "BFJvY2sAAAIAAAAA";
        // The code is drawn at the camera's preview size, so each bitmap pixel maps to exactly one
        // frame position.
        Bitmap code = QrCodeHelper.createQrCode(content, size.width, size.height, null);
        // The frame is YUV 4:2:0 sized: width times height luma bytes, then half as many chroma
        // bytes left at zero. For 640 x 480 that is 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Only the luma plane is filled, with the green channel of each code pixel used as its
            // brightness byte.
            frame[i] = (byte) Color.green(code.getPixel(i % size.width, i / size.width));
        }
        // The test calls the preview callback directly and expects the scanner to decode the
        // frame, call the registered callback, and finish with RESULT_OK and the content under
        // RESULT_CONTENT.
        scanner.onPreviewFrame(frame, camera);
        assertEquals(content, decoded[0]);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(content, shadowOf(scanner).getResultIntent().getStringExtra(QrScanActivity.RESULT_CONTENT));
    }
}
