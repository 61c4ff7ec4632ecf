/*
 * Feeds synthetic camera preview frames to the QR scanner screen opened from the main screen's
 * bridge, and checks that a readable code closes the scanner and starts ScanerActivity with the
 * decoded text. frame builds the NV21 bytes, camera reads the scanner's private camera field
 * through reflection, and scan runs the full path from a blank frame through a QR frame to the
 * built result screen. The test then checks how an address is loaded and how plain text is shown.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.ScanerActivity;
import com.mv.kyshop.scanView.QrScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

/** A QR code in the camera preview opens ScanerActivity. */
public class QrScanTest extends AppTest {

    /** An NV21 preview frame of the given size showing the text as a QR code, or nothing. */
    private static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 needs width times height luma bytes plus half that again for the interleaved
        // chroma; a 640x480 preview needs 460800 bytes.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // Every byte starts at a light 200, so a frame without text is a plain grey field with
        // nothing to decode.
        Arrays.fill(yuv, (byte) 200);
        if (text != null) {
            // The code is square and leaves a 10-pixel margin on the short side; 640x480 gives a
            // 460-pixel code.
            int side = Math.min(size.width, size.height) - 20;
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // Only luma bytes are written: dark modules become 10, light ones 200, offset
                    // by 10 pixels in both directions. The chroma plane stays at 200.
                    yuv[(y + 10) * size.width + x + 10] = (byte) (code.get(x, y) ? 10 : 200);
                }
            }
        }
        return yuv;
    }

    /**
     * The bridge call starts the scanner; started intents without a component are skipped until
     * the scanner's own intent appears.
     */
    private QrScanActivity scanner(MainWebViewActivity main) throws Exception {
        bridge(main, "callQrcodeScanAction", "{}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class, intent).setup().get();
        showSurface(scan.findViewById(R.id.qr_preview));
        return scan;
    }

    private static Camera camera(QrScanActivity scan) throws Exception {
        // The scanner keeps its camera in a private field, read here so that preview callbacks can
        // be invoked on it.
        Field field = QrScanActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scan);
    }

    private ScanerActivity scan(String text) throws Exception {
        addCameras();
        QrScanActivity scan = scanner(openMain());
        Camera camera = camera(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A blank frame leaves the scanner open; the following QR frame must close it and start a
        // screen carrying the text under data.
        shadowOf(camera).invokePreviewCallback(frame(size, null));
        assertFalse(scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(size, text));
        assertTrue(scan.isFinishing());
        Intent result = shadowOf(scan).getNextStartedActivity();
        assertEquals(text, result.getStringExtra("data"));
        return Robolectric.buildActivity(ScanerActivity.class, result).setup().get();
    }

    @Test
    public void aScannedAddressIsLoadedAndOtherTextShown() throws Exception {
        ScanerActivity page = scan("https://shop.example/item/7");
        WebView web = page.findViewById(R.id.scaner_webview);
        // An address is loaded as a URL, with mixed content never allowed.
        assertEquals("https://shop.example/item/7", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());

        ScanerActivity text = scan("满100减20");
        // Text that is not an address is loaded as data; the payload decodes with MIME Base64 back
        // to the scanned text as UTF-8.
        String shown = shadowOf((WebView) text.findViewById(R.id.scaner_webview)).getLastLoadData().data;
        assertEquals("满100减20", new String(Base64.getMimeDecoder().decode(shown), StandardCharsets.UTF_8));

        QrScanActivity leaving = scanner(openMain());
        // Back on the scanner itself closes it.
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());
    }
}
