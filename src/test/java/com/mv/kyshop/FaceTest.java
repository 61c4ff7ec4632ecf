/*
 * Exercises face enrolment and face login in CameraActivity, the face unlock FaceOpenLockActivity
 * and the password lock PassOpenLockActivity against the test server. Each test stores one
 * account, adds cameras and opens a main screen whose page bridge starts the flows. camera()
 * builds a camera screen and raises its preview surface, and shoot() then sets the picture
 * PhotoCamera returns and presses the shutter; the surface has to come first because PhotoCamera
 * refuses to take a picture without a running preview. Outcomes are read from toasts, finishing
 * screens, started intents, page JavaScript loads and the server's faceAuthState. The intent extra
 * type selects the flow: "2" enrols, "1" logs in.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mv.kyshop.activity.CameraActivity;
import com.mv.kyshop.activity.FaceOpenLockActivity;
import com.mv.kyshop.activity.GestureOpenLockActivity;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.PassOpenLockActivity;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.util.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Face enrolment, face login, the password lock and the face unlock. */
public class FaceTest extends AppTest {
    /**
     * Target of the bridge calls and the WebView whose recorded loads show the page callbacks.
     */
    private MainWebViewActivity main;

    @Before
    public void logIn() {
        // The id, power key and name here are the same ones serverFaceState() queries.
        storeAccount("1002", "bob", "bob-pass", "pk-bob-77c1");
        addCameras();
        main = openMain();
    }

    private String serverFaceState() {
        // Any reply without faceAuthState 1, an error reply included, reads as "0".
        return RequestUtil.getJsonDataByServer(ConfigUtil.getAllAuthState("1002", "pk-bob-77c1", "bob"))
                .contains("\"faceAuthState\":\"1\"") ? "1" : "0";
    }

    /** Opens the camera screen, lets its preview appear and takes a photo. */
    private static <T extends CameraActivity> T shoot(T camera, byte[] picture) {
        // The picture is static, so it stays set for later shots until replaced; it must be set
        // before the click because the camera hands it to the JPEG callback during takePicture.
        PhotoCamera.picture = picture;
        camera.findViewById(R.id.face_login_bt).performClick();
        return camera;
    }

    private static <T extends CameraActivity> T camera(Class<T> type, Intent intent) {
        T camera = Robolectric.buildActivity(type, intent).setup().get();
        // Fires surfaceCreated and a 480x800 surfaceChanged on each holder callback, which is what
        // starts the preview that PhotoCamera requires.
        showSurface(camera.findViewById(R.id.my_SurfaceView));
        return camera;
    }

    private Intent cameraIntent(String type) {
        // The pid and username match the stored account, so server results land on the account
        // serverFaceState() reads.
        return new Intent(app, CameraActivity.class).putExtra("type", type).putExtra("pid", "1002").putExtra("username", "bob");
    }

    private void enroll(byte[] face) {
        // Type "2" is enrolment; waiting for the server as well as the finish guarantees later
        // tests start with the face stored.
        CameraActivity camera = shoot(camera(CameraActivity.class, cameraIntent("2")), face);
        Ui.waitFor(camera::isFinishing);
        Ui.waitFor(() -> serverFaceState().equals("1"));
    }

    @Test
    public void switchingFaceLoginOnEnrolsAPhotoWithAFaceAndCancelTurnsItOff() throws Exception {
        // Message "1" means face info already exists, so only a toast appears; message "0" asks
        // first with a dialog.
        bridge(main, "faceLoginSwitchAction", "{\"flag\":\"1\",\"message\":\"1\"}");
        assertEquals("您已录入人脸信息", ShadowToast.getTextOfLatestToast());

        bridge(main, "faceLoginSwitchAction", "{\"flag\":\"1\",\"message\":\"0\"}");
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("尚未拥有人脸信息,现在拍照,此照片的信息将作为该账号人脸登录的依据！", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        // Intents without a component, such as permission requests, are skipped to reach the
        // camera screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("2", intent.getStringExtra("type"));
        CameraActivity camera = camera(CameraActivity.class, intent);

        // Flat-colour photos hold no face; after two of them the no-face toast is showing and the
        // screen stays open.
        shoot(camera, photo(0, false));
        shoot(camera, photo(0, false));
        Ui.waitFor(() -> "未识别到人脸...请重试".equals(ShadowToast.getTextOfLatestToast()));
        shoot(camera, photo(0, true));
        Ui.waitFor(camera::isFinishing);
        assertEquals("成功设置人脸解锁", ShadowToast.getTextOfLatestToast());
        Ui.waitFor(() -> serverFaceState().equals("1"));

        PreferenceUtils.setPrefString(app, ConfigUtil.FACEAUTHSTATE, "1");
        // With the local face state at "1" the dialog warns that a new photo overwrites the old
        // one; the negative button turns face login off on the server, back to "0".
        bridge(main, "faceLoginSwitchAction", "{\"flag\":\"1\",\"message\":\"0\"}");
        ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("检测到您已经录入人脸,在进行录入将会覆盖上一次人脸信息！", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.waitFor(() -> true);
        Ui.waitFor(() -> serverFaceState().equals("0"));
    }

    /** The server comes back with what it held. */
    private void restartServer() throws Exception {
        // The same server object keeps its data; start(0) may pick a different port, so the
        // address setting is written again.
        server.start(0);
        System.setProperty(ConfigUtil.SERVER_SETTING, server.address());
    }

    /** Stops the server once the photo's first reply has reached the screen, so the request it leads to fails. */
    private void stopServerAtTheNextStep() throws Exception {
        // Polls every 5 ms until the main looper has pending work, meaning the photo's first reply
        // has been posted, then stops the server so the follow-up request fails; if nothing is
        // ever posted this loop never ends.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            Thread.sleep(5);
        }
        server.stop();
    }

    @Test
    public void aFailedRequestLetsTheUserShootAgainOrEndsTheEnrolment() throws Exception {
        String again = "未检测到人脸,请重试...";
        CameraActivity enrolment = camera(CameraActivity.class, cameraIntent("2"));
        // With the server down, an enrolment shot shows the retry toast and the screen stays; a
        // failure at the second step instead ends the enrolment.
        server.stop();
        shoot(enrolment, photo(0, true));
        Ui.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()));
        restartServer();
        shoot(enrolment, photo(0, true));
        stopServerAtTheNextStep();
        Ui.waitFor(enrolment::isFinishing);

        restartServer();
        enroll(photo(0, true));
        CameraActivity login = camera(CameraActivity.class, cameraIntent("1"));
        // Login differs: a failure at either step only shows the retry toast, and a third shot
        // with the server up finishes the screen.
        server.stop();
        shoot(login, photo(0, true));
        Ui.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()));
        restartServer();
        shoot(login, photo(0, true));
        stopServerAtTheNextStep();
        Ui.waitFor(() -> again.equals(ShadowToast.getTextOfLatestToast()));
        restartServer();
        shoot(login, photo(0, true));
        Ui.waitFor(login::isFinishing);
    }

    @Test
    public void faceLoginUnlocksTheEnrolledFaceOnlyAndClosingTurnsItOff() throws Exception {
        enroll(photo(0, true));
        bridge(main, "faceAuthLoginAction");
        Intent intent = shadowOf(main).getNextStartedActivity();
        while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(CameraActivity.class.getName())) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("1", intent.getStringExtra("type"));
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        CameraActivity camera = screen.get();
        showSurface(camera.findViewById(R.id.my_SurfaceView));
        List<String> pageCalls = loads(webView(main));

        // Seed 9 draws a larger face and mouth than the enrolled seed 0, so the server reports a
        // mismatch and the screen stays open.
        shoot(camera, photo(9, true));
        Ui.waitFor(() -> "人脸不匹配".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(camera.isFinishing());
        // A touch down and up at (160, 240) on the screen before the matching shot.
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 240, 0));
        camera.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 160, 240, 0));
        shoot(camera, photo(0, true));
        Ui.waitFor(camera::isFinishing);
        screen.pause().stop();
        // Drains every screen already started; after three minutes of looper time no further
        // screen may appear, while the page has received the account callback carrying the stored
        // credentials.
        while (nextScreen(camera) != null) {
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertNull(nextScreen(camera));
        assertTrue(pageCalls.contains("javascript:_getAccountMessageCallJs('{\"PassportName\":\"bob\",\"pkey\":\"pk-bob-77c1\","
                + "\"Password\":\"bob-pass\",\"pid\":\"1002\"}')"));

        CameraActivity again = camera(CameraActivity.class, cameraIntent("1"));
        // Closing the login camera finishes it and turns face login off on the server.
        again.findViewById(R.id.close_camera).performClick();
        assertTrue(again.isFinishing());
        Ui.waitFor(() -> serverFaceState().equals("0"));
    }

    @Test
    public void faceButtonsOfBothLocksOpenTheFaceUnlockWhichTakesTheEnrolledFaceOrLeadsBack() throws Exception {
        enroll(photo(3, true));
        // With the local face state at "1", the face buttons of both the gesture and the password
        // lock open the face unlock.
        PreferenceUtils.setPrefString(app, ConfigUtil.FACEAUTHSTATE, "1");
        GestureOpenLockActivity gesture = Robolectric.buildActivity(GestureOpenLockActivity.class).setup().get();
        gesture.findViewById(R.id.face_login).performClick();
        assertEquals(FaceOpenLockActivity.class.getName(), nextScreen(gesture));
        PassOpenLockActivity password = Robolectric.buildActivity(PassOpenLockActivity.class).setup().get();
        // The password lock sets PSWAUTHSTATE to "1" only after it has opened, so the wait comes
        // before pressing its face button.
        Ui.waitFor(() -> PreferenceUtils.getPrefString(app, ConfigUtil.PSWAUTHSTATE, "").equals("1"));
        password.findViewById(R.id.face_login_pass).performClick();
        assertEquals(FaceOpenLockActivity.class.getName(), nextScreen(password));

        FaceOpenLockActivity face = camera(FaceOpenLockActivity.class, new Intent(app, FaceOpenLockActivity.class));
        shoot(face, photo(3, true));
        Ui.waitFor(face::isFinishing);
        PreferenceUtils.setPrefString(app, ConfigUtil.HANDAUTHSTATE, "1");
        FaceOpenLockActivity closed = camera(FaceOpenLockActivity.class, new Intent(app, FaceOpenLockActivity.class));
        // With HANDAUTHSTATE "1" closing the face unlock leads to the gesture lock; with "0" the
        // back key leads to the password lock.
        closed.findViewById(R.id.close_camera).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(GestureOpenLockActivity.class.getName(), nextScreen(closed));
        PreferenceUtils.setPrefString(app, ConfigUtil.HANDAUTHSTATE, "0");
        FaceOpenLockActivity backed = camera(FaceOpenLockActivity.class, new Intent(app, FaceOpenLockActivity.class));
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backed.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(backed.isFinishing());
        assertEquals(PassOpenLockActivity.class.getName(), nextScreen(backed));
        Thread.sleep(300);
        Ui.waitFor(() -> true);
        // Leaving the face unlock, unlike closing the login camera, keeps face login on at the
        // server.
        assertEquals("1", serverFaceState());
    }

    @Test
    public void passwordLockChecksThePasswordWithTheServer() {
        PreferenceUtils.setPrefString(app, ConfigUtil.HANDAUTHSTATE, "0");
        PassOpenLockActivity lock = Robolectric.buildActivity(PassOpenLockActivity.class).setup().get();
        // The lock is opened with HANDAUTHSTATE "0" and the test waits until it stores "1".
        Ui.waitFor(() -> PreferenceUtils.getPrefString(app, ConfigUtil.HANDAUTHSTATE, "").equals("1"));
        EditText password = lock.findViewById(R.id.edit_pass);

        // Blank input is rejected on the spot, so that toast needs no wait; a wrong password is
        // rejected by the server and keeps the lock open; surrounding spaces are ignored, so "
        // bob-pass " unlocks.
        password.setText("  ");
        lock.findViewById(R.id.btn_pw).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        lock.findViewById(R.id.btn_pw).performClick();
        Ui.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lock.isFinishing());
        password.setText(" bob-pass ");
        lock.findViewById(R.id.btn_pw).performClick();
        Ui.waitFor(lock::isFinishing);
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());

        // A power key the server rejects leads to the popup telling the user they are logged out,
        // not to a password error.
        PreferenceUtils.setPrefString(app, ConfigUtil.POWERKEY, "expired");
        PassOpenLockActivity relogin = Robolectric.buildActivity(PassOpenLockActivity.class).setup().get();
        ((EditText) relogin.findViewById(R.id.edit_pass)).setText("bob-pass");
        relogin.findViewById(R.id.btn_pw).performClick();
        Ui.waitFor(() -> shadowOf(lock.getApplication()).getLatestPopupWindow() != null);
        assertEquals("检测到您已掉线，是否返回登录页重新登录", ((TextView) shadowOf(lock.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.tips_pwd)).getText().toString());
    }

    @Test
    public void forgottenPasswordResetsThePageAndTheOtherButtonsFollowTheirStates() {
        // With FORGETPWD set, the reset button and its confirmation finish the lock, clear the
        // flag and make the reset callback the page's last load.
        PreferenceUtils.setPrefBoolean(app, ConfigUtil.FORGETPWD, true);
        PassOpenLockActivity lock = Robolectric.buildActivity(PassOpenLockActivity.class).setup().get();
        Ui.waitFor(() -> PreferenceUtils.getPrefString(app, ConfigUtil.HANDAUTHSTATE, "").equals("1"));
        lock.findViewById(R.id.gesture_pass_pass).performClick();
        assertEquals(GestureOpenLockActivity.class.getName(), nextScreen(lock));
        // Without a face state the face button only shows the not-enabled tips popup.
        lock.findViewById(R.id.face_login_pass).performClick();
        PopupWindow tips = shadowOf(lock.getApplication()).getLatestPopupWindow();
        assertEquals("您尚未开启人脸解锁,请前往个人中心设置",
                ((TextView) tips.getContentView().findViewById(R.id.pupub_tips)).getText().toString());

        lock.findViewById(R.id.rest_pw).performClick();
        shadowOf(lock.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_sure_remark).performClick();
        assertTrue(lock.isFinishing());
        assertFalse(PreferenceUtils.getPrefBoolean(app, ConfigUtil.FORGETPWD, true));
        List<String> pageCalls = loads(webView(main));
        assertEquals("javascript:_resetPswCallJs()", pageCalls.get(pageCalls.size() - 1));

        PassOpenLockActivity again = Robolectric.buildActivity(PassOpenLockActivity.class).setup().get();
        // The first back press is handled and returns true; the second is run through
        // NoExit.status, which must report 0.
        assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(0, NoExit.status(() -> again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }
}
