/*
 * Covers the red envelope camera screen opened by the main screen's callARScanAction bridge call.
 * The before step fixes the device: instant animations, cameras, a last known GPS location and a
 * place name. open starts the camera screen in hide or find mode and keeps its controller in
 * screen. shoot sets the picture PhotoCamera will return and presses the main button. The tests
 * follow the upload, the found and already-claimed replies, the failure path with the server
 * stopped, and the retake and back buttons.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mv.kyshop.activity.CustomCameraActivity;
import com.mv.kyshop.activity.MainWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

/** Hiding a red envelope and finding one. */
public class RedEnvelopeTest extends AppTest {
    private static final String ACCOUNT = "\"PassportID\":\"1001\",\"PassportName\":\"alice\",\"PowerKey\":\"pk-alice-3f9a\"";
    private MainWebViewActivity main;
    private ActivityController<CustomCameraActivity> screen;

    @Before
    public void device() {
        // the bezel swings run at the device's animator speed; here they finish at once
        android.animation.ValueAnimator.setDurationScale(0);
        // Gives a /sdcard directory on the test machine.
        new File("/sdcard").mkdirs();
        addCameras();
        // A fresh GPS fix in Wuhan, with its time set to now, becomes the last known location.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5929);
        here.setLongitude(114.3056);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        Address address = new Address(Locale.CHINA);
        address.setFeatureName("黄鹤楼");
        address.setLocality("武汉市");
        // PlaceNames answers with this address; its feature name is what the camera screen shows
        // as the location name.
        PlaceNames.address = address;
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        main = openMain();
    }

    private CustomCameraActivity open(String method, String status) throws Exception {
        // Every call names the same envelope, rb-1, so a second find in one test targets an
        // envelope that was already found.
        bridge(main, "callARScanAction", "{\"method\":\"" + method + "\"," + ACCOUNT + ",\"redBagID\":\"rb-1\",\"status\":\"" + status + "\"}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        // The controller is kept so a test can take the screen through pause, stop and destroy.
        screen = Robolectric.buildActivity(CustomCameraActivity.class, intent).setup();
        CustomCameraActivity camera = screen.get();
        showSurface(camera.findViewById(R.id.svPreview));
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private static void shoot(CustomCameraActivity camera, int seed) {
        // PhotoCamera.picture is set before the press, so the shot returns this photo.
        PhotoCamera.picture = photo(seed, true);
        camera.findViewById(R.id.btBegin).performClick();
    }

    @Test
    public void hiddenEnvelopePhotoIsUploadedAndItsPathGoesToThePage() throws Exception {
        CustomCameraActivity camera = open("onHidden", "XYARScanStatusHideHongbao");
        assertEquals("藏红包", ((TextView) camera.findViewById(R.id.text_label)).getText().toString());
        assertEquals("藏在这里", ((TextView) camera.findViewById(R.id.btBegin)).getText().toString());
        assertEquals("黄鹤楼", ((TextView) camera.findViewById(R.id.location_name)).getText().toString());

        ImageView light = camera.findViewById(R.id.iv_light);
        // Each press swaps the light button's drawable, first to one mipmap and then back to the
        // other.
        light.performClick();
        assertEquals(R.mipmap.shandian, shadowOf(light.getDrawable()).getCreatedFromResId());
        light.performClick();
        assertEquals(R.mipmap.glittering, shadowOf(light.getDrawable()).getCreatedFromResId());

        shoot(camera, 1);
        // The screen reports the upload with result code 666 and the uploaded URL, slashes
        // escaped, under nPath.
        Ui.waitFor(() -> shadowOf(camera).getResultCode() == 666);
        Intent result = shadowOf(camera).getResultIntent();
        assertTrue(result.getStringExtra("nPath").matches("http:\\\\/\\\\/127\\.0\\.0\\.1:\\d+\\\\/files\\\\/[^/]+\\.jpg"));
        // The screen closes only after two more seconds of looper time, and the main screen stays
        // open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(camera.isFinishing());
        assertFalse(main.isFinishing());
        // Handing the result to the main screen makes it call the page method with that path as
        // its last load.
        shadowOf(main).receiveResult(new Intent(main, CustomCameraActivity.class), 666, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onHidden('{\"message\":[\"" + result.getStringExtra("nPath") + "\"]}')",
                loads(webView(main)).get(loads(webView(main)).size() - 1));

        // With the server stopped, hiding fails with a toast and the screen still closes after two
        // seconds.
        server.stop();
        CustomCameraActivity failed = open("onHidden", "XYARScanStatusHideHongbao");
        shoot(failed, 1);
        Ui.waitFor(() -> "藏宝失败！".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(failed.isFinishing());
    }

    @Test
    public void envelopeIsFoundOnceWhereItWasHidden() throws Exception {
        CustomCameraActivity camera = open("onFound", "XYARScanStatusFindHongbao");
        assertEquals("扫描这里", ((TextView) camera.findViewById(R.id.btBegin)).getText().toString());
        shoot(camera, 2);
        Ui.waitFor(() -> "恭喜您找到红包".equals(ShadowToast.getTextOfLatestToast()));
        // A successful find shows the frame animation, and the screen closes three seconds later.
        assertEquals(View.VISIBLE, camera.findViewById(R.id.frame_animation).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(camera.isFinishing());

        CustomCameraActivity again = open("onFound", "XYARScanStatusFindHongbao");
        // Finding rb-1 a second time is answered with an already-claimed toast and closes the
        // screen.
        shoot(again, 3);
        Ui.waitFor(() -> "红包已被领取".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isFinishing());
    }

    @Test
    public void retakeRestartsThePreviewAndBackClosesTheCameraOnlyWhichStopsLocating() throws Exception {
        CustomCameraActivity camera = open("onHidden", "XYARScanStatusHideHongbao");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.iv_ok).getVisibility());
        // The main button is disabled by hand so the retake button's re-enabling of it can be
        // seen; retake also hides itself.
        camera.findViewById(R.id.btBegin).setEnabled(false);
        camera.findViewById(R.id.iv_no).performClick();
        assertTrue(camera.findViewById(R.id.btBegin).isEnabled());
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.iv_no).getVisibility());
        // Back closes only the camera screen, not the main screen.
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        assertFalse(main.isFinishing());
        screen.pause().stop().destroy();
        // After destroy, ten seconds of looper time bring no new place lookups, showing that
        // locating has stopped.
        int asked = PlaceNames.asked;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(asked, PlaceNames.asked);
    }
}
