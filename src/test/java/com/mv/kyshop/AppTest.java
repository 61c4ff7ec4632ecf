package com.mv.kyshop;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;

import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Runs each test against its own server stand-in, seeded from stubs/server/seed.txt. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RecordingWebView.class, AppTest.PhotoCamera.class, AppTest.Microphone.class,
        AppTest.PlaceNames.class, AppTest.Speaker.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected StubServer server;
    protected Context app;

    /** Keeps every address a WebView is asked to load, the page's JavaScript calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            loads.add(url);
            super.loadUrl(url, headers);
        }
    }

    /**
     * A camera that hands the picture a test gives it to the picture callback, as a device would:
     * it takes one only while the preview runs, and stops the preview.
     */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        public static byte[] picture = new byte[0];
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (!isPreviewing()) {
                throw new RuntimeException("takePicture failed");
            }
            stopPreview();
            super.takePicture(shutter, raw, null);
            jpeg.onPictureTaken(picture, camera);
        }
    }

    /** A recorder that writes the sound it hears to its output file, as a device's does. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try {
                Files.write(new File(getOutputPath()).toPath(), new byte[]{(byte) 0xff, (byte) 0xfb, 0x50, 0x00, 1, 2, 3});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The device's geocoder: it names every position with the address a test gives it, and counts the asks. */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        public static Address address;
        public static int asked;

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            asked++;
            return address == null ? new ArrayList<>() : Collections.singletonList(address);
        }
    }

    /** The device's speaker: counts the sounds played. */
    @Implements(Ringtone.class)
    public static class Speaker {
        public static int played;

        @Implementation
        protected void play() {
            played++;
        }
    }

    /** A JPEG photo: a face is any picture with detail, no face is one flat colour. */
    protected static byte[] photo(int seed, boolean face) {
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        if (face) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.rgb(230, 190, 150));
            canvas.drawCircle(60, 80, 40 + seed, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(45, 70, 5, paint);
            canvas.drawCircle(75, 70, 5, paint);
            canvas.drawRect(45, 100, 75, 104 + seed, paint);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Gives the device a front and a back camera. */
    protected static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** The preview surface appears, as it does on a device once the screen shows. */
    protected static void showSurface(SurfaceView view) {
        SurfaceHolder holder = view.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 800);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = new StubServer(new File("stubs/server/seed.txt")).start(0);
        System.setProperty(ConfigUtil.SERVER_SETTING, server.address());
        app = RuntimeEnvironment.getApplication();
        // the page state MainWebViewActivity keeps in static fields starts afresh for each test
        setStatic(MainWebViewActivity.class, "nowUrl", "");
        setStatic(MainWebViewActivity.class, "isForeground", false);
        setStatic(MainWebViewActivity.class, "isFlag", 1);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Stores a logged-in account as sendAliasAction does. */
    protected void storeAccount(String id, String name, String password, String powerKey) {
        PreferenceUtils.setPrefString(app, ConfigUtil.PASSPORTID, id);
        PreferenceUtils.setPrefString(app, ConfigUtil.PASSPORTNAME, name);
        PreferenceUtils.setPrefString(app, ConfigUtil.PASSPORTNAME1, name);
        PreferenceUtils.setPrefString(app, ConfigUtil.PASSWORD, password);
        PreferenceUtils.setPrefString(app, ConfigUtil.POWERKEY, powerKey);
    }

    protected MainWebViewActivity openMain() {
        return Robolectric.buildActivity(MainWebViewActivity.class).setup().get();
    }

    protected static WebView webView(MainWebViewActivity main) {
        return main.findViewById(R.id.webview_im);
    }

    protected static List<String> loads(WebView webView) {
        return ((RecordingWebView) Shadow.extract(webView)).loads;
    }

    /** The next screen an activity opened, passing over the system's permission requests. */
    protected static String nextScreen(android.app.Activity activity) {
        android.content.Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Calls a method of the page bridge messageHandlers as the page does. */
    protected static Object bridge(MainWebViewActivity main, String method, Object... args) throws Exception {
        Object js = shadowOf(webView(main)).getJavascriptInterface("messageHandlers");
        for (Method m : js.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(js, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
