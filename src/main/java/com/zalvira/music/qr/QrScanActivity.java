/*
 * Scans QR codes from the camera preview. onCreate asks for camera permission if it is missing,
 * and once granted the activity recreates itself so the surface is built. Creating the surface
 * opens the camera and starts preview callbacks, and destroying it releases the camera. Each frame
 * is decoded through QrCodeHelper.decode. The first result, a denied permission or a camera error
 * all go through finishScan, which informs QrCodeHelper and sets the activity result.
 */
package com.zalvira.music.qr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * The camera scanner QrCodeHelper.startScan opens: it decodes preview frames until one holds a QR
 * code and returns that text (RESULT_OK, extra RESULT_CONTENT); without a camera it is cancelled.
 */
public class QrScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String RESULT_CONTENT = "qr_content";

    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            // Nothing is shown until the permission answer arrives.
            return;
        }
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Restarting runs onCreate again, which now passes the permission check and builds the
            // preview.
            recreate();
        } else {
            finishScan(null, new SecurityException("camera permission denied"));
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            finishScan(null, e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // The callback is cleared before release, so no further frames are delivered to this
            // activity.
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The crop area is the whole preview frame, with no horizontal reversal.
        String content = QrCodeHelper.decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        // isFinishing keeps a frame that decodes after the first result from reporting a second
        // time.
        if (content != null && !isFinishing()) {
            finishScan(content, null);
        }
    }

    private void finishScan(String content, Exception err) {
        QrCodeHelper.onScanned(content, err);
        if (content != null) {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_CONTENT, content));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
