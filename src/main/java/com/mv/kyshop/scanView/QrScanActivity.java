/*
 * Opens the camera once the preview surface exists, and feeds every preview frame to
 * onPreviewFrame, which tries to read a QR code from it with ZXing. The first hit sets found,
 * opens ScanerActivity with the text in the data extra, and finishes. releaseCamera runs from both
 * surfaceDestroyed and onDestroy, and does nothing the second time because it sets camera to null.
 */
package com.mv.kyshop.scanView;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mv.kyshop.R;
import com.mv.kyshop.activity.ScanerActivity;

/**
 * 二维码扫描：解码相机预览帧，识别到内容后打开ScanerActivity
 */
public class QrScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private boolean found;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scan);
        SurfaceView preview = (SurfaceView) findViewById(R.id.qr_preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() opens the first back-facing camera and returns null if there is none;
            // any failure in this block closes the screen.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // Only the on-screen preview turns; frames passed to onPreviewFrame keep the sensor's
            // orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // found stops frames that still arrive after a hit from starting ScanerActivity again.
        if (found || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        try {
            // The default preview format, NV21, starts with the width*height luminance bytes,
            // which this reads uncropped and unmirrored; a 1280x720 frame uses its first 921600
            // bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
            found = true;
            Intent intent = new Intent(this, ScanerActivity.class);
            intent.putExtra("data", result.getText());
            startActivity(intent);
            finish();
        } catch (Exception e) {
            // 本帧没有二维码，继续扫描
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
