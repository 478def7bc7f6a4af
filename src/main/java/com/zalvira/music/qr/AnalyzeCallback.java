package com.zalvira.music.qr;

import android.graphics.Bitmap;

/**
 * Result of QrCodeHelper.analyzeImage: the decoded image and the QR text, or a failure.
 */
public interface AnalyzeCallback {
    void onAnalyzeSuccess(Bitmap bitmap, String content);

    void onAnalyzeFailed();
}
