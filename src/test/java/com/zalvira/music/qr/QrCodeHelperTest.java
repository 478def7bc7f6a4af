package com.zalvira.music.qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String analyze(Bitmap bitmap) throws Exception {
        File file = folder.newFile();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(file.toPath(), png.toByteArray());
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
        String content = Constant.QR_SCHEMA_V1_MSEB + "{\"name\":\"Bass \u4f4e\u97f3\"}";
        assertEquals(content, analyze(QrCodeHelper.createQrCode(content, 400, 400, logo)));
    }

    @Test
    public void imageWithoutCodeFails() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(analyze(blank));
    }
}
