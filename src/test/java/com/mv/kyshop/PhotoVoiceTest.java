/*
 * Covers the media paths from the page into the app: album selection, avatar pick and crop, camera
 * capture, and voice recording each end with a javascript: call to the page method named in the
 * bridge JSON. The before step registers MediaRows as the media store, so the device photos the
 * tests insert can be found by the app. Requests the app starts are answered by handing results
 * back to the main screen, and pageCall waits for the matching URL in the web view.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.photopicker.LocalAlbumActivity;
import com.mv.kyshop.voice.AudioRecordButton;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Photos from the album, the avatar, the camera, and voice messages reach the page. */
public class PhotoVoiceTest extends AppTest {
    /**
     * Account fields spliced into the JSON of each bridge call.
     */
    private static final String ACCOUNT = "\"PassportID\":\"1001\",\"PassportName\":\"alice\",\"PowerKey\":\"pk-alice-3f9a\"";
    private MainWebViewActivity main;

    @Before
    public void open() {
        // MediaRows is registered under the media store authority, so media store inserts and
        // queries made through the content resolver reach it.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        main = openMain();
    }

    /** A photo on the device, listed in the media store. */
    private Uri devicePhoto(String name, int seed) throws Exception {
        // The file is written to the app's external files directory, and its absolute path becomes
        // the DATA column of the new row.
        File file = new File(app.getExternalFilesDir(null), name);
        Files.write(file.toPath(), photo(seed, true));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Skips started intents that have neither a component nor an action, and returns the first one
     * that has either.
     */
    private Intent nextRequest() {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null && next.getAction() == null);
        return next;
    }

    private String pageCall(String method) {
        List<String> loads = loads(webView(main));
        // Waits until the web view has loaded a javascript: URL calling the named method, then
        // returns the first such URL.
        Ui.waitFor(() -> loads.stream().anyMatch(l -> l.startsWith("javascript:" + method + "(")));
        return loads.stream().filter(l -> l.startsWith("javascript:" + method + "(")).findFirst().get();
    }

    @Test
    public void albumPhotosAreShrunkUploadedAndTheirPathsGoToThePage() throws Exception {
        devicePhoto("a.jpg", 1);
        devicePhoto("b.jpg", 2);
        devicePhoto("c.jpg", 3);
        bridge(main, "callPhotoAlbumAction", "{\"method\":\"onPhotos\"," + ACCOUNT + ",\"Avatar\":\"0\",\"maxSelectCount\":\"2\","
                + "\"backGroundDrawable\":\"0\",\"type\":\"chat\"}");
        Intent album = nextRequest();
        assertEquals(LocalAlbumActivity.class.getName(), album.getComponent().getClassName());
        LocalAlbumActivity picker = Robolectric.buildActivity(LocalAlbumActivity.class, album).setup().get();
        ListView list = picker.findViewById(R.id.album_list);
        // Clicking items 0 and 2 selects two photos; the third click is refused with the
        // two-picture limit toast.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(1);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.album_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed back to the main screen as the answer to the album
        // request.
        shadowOf(main).receiveResult(album, Activity.RESULT_OK, null);
        String call = pageCall("onPhotos");
        // The message holds two upload URLs on the local server, with slashes written as \/
        // because the JSON escapes them.
        assertTrue(call, call.matches("javascript:onPhotos\\('\\{\"message\":\\[\"http:\\\\/\\\\/127\\.0\\.0\\.1:\\d+\\\\/files\\\\/[^\"]+\\.jpg\","
                + "\"http:\\\\/\\\\/127\\.0\\.0\\.1:\\d+\\\\/files\\\\/[^\"]+\\.jpg\"]}'\\)"));
        // The first URL runs from the first http to just past the first .jpg; unescaping its
        // slashes gives an address that can be fetched.
        String first = call.substring(call.indexOf("http"), call.indexOf(".jpg") + 4).replace("\\/", "/");
        byte[] uploaded = new java.net.URL(first).openStream().readAllBytes();
        Bitmap shrunk = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // The uploaded file decodes to an image 120 pixels wide.
        assertEquals(120, shrunk.getWidth());
    }

    @Test
    public void avatarGoesThroughThePickerAndTheCrop() throws Exception {
        Uri picked = devicePhoto("me.jpg", 4);
        bridge(main, "callPhotoAlbumAction", "{\"method\":\"onAvatar\"," + ACCOUNT + ",\"Avatar\":\"1\",\"maxSelectCount\":\"1\","
                + "\"backGroundDrawable\":\"0\",\"type\":\"mine\"}");
        Intent pick = nextRequest();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answering the pick with the device photo's URI leads to a crop request for that same
        // URI.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextRequest();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picked, crop.getData());
        Bitmap cropped = BitmapFactory.decodeByteArray(photo(4, true), 0, photo(4, true).length);
        // The crop answer carries the bitmap under the data extra, and its upload path then
        // reaches the page.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        assertTrue(pageCall("onAvatar").contains("\\/files\\/"));
    }

    @Test
    public void cameraPhotoIsUploadedAndItsPathGoesToThePage() throws Exception {
        bridge(main, "callTakePhotoAction", "{\"method\":\"onShot\"," + ACCOUNT + ",\"Avatar\":\"0\"}");
        Intent capture = nextRequest();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes the photo where the media store row says
        android.database.Cursor row = app.getContentResolver().query(output, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        Files.write(new File(row.getString(0)).toPath(), photo(5, true));
        row.close();
        // The capture result carries no data, so the app has to read the photo from the output it
        // chose; the page receives a .jpg path.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(pageCall("onShot").matches("javascript:onShot\\('\\{\"message\":\\[\"[^\"]+\\.jpg\"]}'\\)"));
    }

    @Test
    public void recordBarFollowsTheStatusAndARecordingReachesThePageWithItsLength() throws Exception {
        // The opened status shows the record bar; idling lets the UI change posted by the bridge
        // run first.
        bridge(main, "callRecordBtnStateAction", "{\"status\":\"opened\",\"method\":\"onVoice\"," + ACCOUNT + "}");
        shadowOf(Looper.getMainLooper()).idle();
        View bar = main.findViewById(R.id.voice_layout);
        assertEquals(View.VISIBLE, bar.getVisibility());

        AudioRecordButton button = main.findViewById(R.id.voice_btn);
        // A down and an up 200 ms apart, at 1000 and 1200, are rejected as too short.
        button.dispatchTouchEvent(MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(1000, 1200, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());

        // A 1500 ms press, from 2000 to 3500, yields an mp3 path and a length of 1.5 seconds in
        // the page call.
        button.dispatchTouchEvent(MotionEvent.obtain(2000, 2000, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(2000, 3500, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(pageCall("onVoice").matches("javascript:onVoice\\('\\{\"message\":\\[\"[^\"]+\\.mp3\"],\"timeLong\":1\\.5}'\\)"));

        // The closed status hides the bar again, setting it to GONE.
        bridge(main, "callRecordBtnStateAction", "{\"status\":\"closed\",\"method\":\"onVoice\"," + ACCOUNT + "}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, bar.getVisibility());
    }
}
