/*
 * Exercises the gesture lock from start to finish on real views: the main screen's bridge opens
 * the setting screen, where a gesture is drawn and then confirmed, and the unlock screen checks a
 * drawing against the server when online and against the stored key when offline. Every test draws
 * through draw, which sends one finger stroke to a GestureLockViewGroup and then idles the main
 * looper so tips, toasts and screen changes can be asserted straight away. Other tests cover the
 * lockout after repeated failures, the fallback buttons, two presses of back to leave, and the
 * inactivity timer on the main screen.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mv.kyshop.activity.FaceOpenLockActivity;
import com.mv.kyshop.activity.GestureOpenLockActivity;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.activity.PassOpenLockActivity;
import com.mv.kyshop.activity.SettingGestureLockActivity;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;
import com.mv.kyshop.view.GestureLockViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Setting a gesture, unlocking with it, the inactivity lock. */
public class GestureTest extends AppTest {

    /** Draws a gesture through the given dots with a finger on the real view. */
    static void draw(GestureLockViewGroup group, int... ids) {
        // Every event in one stroke shares this down time, and each later event is stamped one
        // millisecond after the one before, so the view receives a single continuous gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ids.length; i++) {
            // The ids are those of the dot views inside the group; each touch lands on the centre
            // of a dot's layout box, in the group's own coordinates.
            View dot = group.findViewById(ids[i]);
            float x = (dot.getLeft() + dot.getRight()) / 2f;
            float y = (dot.getTop() + dot.getBottom()) / 2f;
            group.dispatchTouchEvent(MotionEvent.obtain(down, down + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            // The finger lifts on the last dot one millisecond after its move; with a single id, a
            // down is followed directly by an up.
            if (i == ids.length - 1) {
                group.dispatchTouchEvent(MotionEvent.obtain(down, down + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Idling the main looper runs whatever the view posted in response, such as tips, toasts
        // or a finish, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bridgeOpensTheSettingScreenWhichStoresATwiceDrawnGesture() throws Exception {
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        MainWebViewActivity main = openMain();
        // The page's bridge call starts the setting screen; the screen is then built from that
        // started intent, so it gets whatever extras the main screen supplied.
        bridge(main, "callSetUpHandPswAction");
        Intent setting = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingGestureLockActivity.class.getName(), setting.getComponent().getClassName());
        SettingGestureLockActivity screen = Robolectric.buildActivity(SettingGestureLockActivity.class, setting).setup().get();
        GestureLockViewGroup first = screen.findViewById(R.id.id_gestureLockViewGroup);
        GestureLockViewGroup second = screen.findViewById(R.id.id_gestureLockViewGroup1);

        // A three-dot stroke is rejected with a tip on the first pad, while four dots move the
        // flow on to the second pad for confirmation.
        draw(first, 1, 2, 3);
        assertEquals("至少连接四个点", tip(screen, R.id.top_lock_tips));
        draw(first, 1, 2, 3, 6);
        assertEquals(View.VISIBLE, second.getVisibility());
        // A confirmation that differs from the first drawing, 1,2,3,6, returns the user to the
        // first pad.
        draw(second, 1, 2, 5, 6);
        assertEquals("与上一次绘制不一致,重新绘制", tip(screen, R.id.top_lock_tips));
        assertEquals(View.VISIBLE, first.getVisibility());

        draw(first, 1, 2, 3, 6);
        draw(second, 1, 2, 3, 6);
        Ui.waitFor(screen::isFinishing);
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        // The stored key is the dot ids joined by commas, in the order they were drawn.
        assertEquals("1,2,3,6", PreferenceUtils.getPrefString(app, ConfigUtil.KEY, ""));
        // the server now holds the gesture: the unlock screen takes it
        PreferenceUtils.setPrefString(app, ConfigUtil.KEY, "9,8,7,4");
        GestureOpenLockActivity lock = Robolectric.buildActivity(GestureOpenLockActivity.class).setup().get();
        draw(lock.findViewById(R.id.id_gestureLockViewGroup_open), 1, 2, 3, 6);
        Ui.waitFor(lock::isFinishing);
        assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unlockAsksTheServerOnlineAndTheStoredKeyOffline() {
        storeAccount("1002", "bob", "bob-pass", "pk-bob-77c1");
        openMain();
        GestureOpenLockActivity lock = Robolectric.buildActivity(GestureOpenLockActivity.class).setup().get();
        GestureLockViewGroup group = lock.findViewById(R.id.id_gestureLockViewGroup_open);
        // While online, 1,4,7,8 is checked and rejected with an error toast, and the screen stays
        // open.
        draw(group, 1, 4, 7, 8);
        Ui.waitFor(() -> "手势密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(lock.isFinishing());

        // With the stored power key replaced, the correct gesture brings up the dropped-session
        // popup asking the user to log in again, instead of unlocking.
        PreferenceUtils.setPrefString(app, ConfigUtil.POWERKEY, "expired");
        draw(group, 1, 2, 3, 6);
        Ui.waitFor(() -> shadowOf(lock.getApplication()).getLatestPopupWindow() != null);
        PopupWindow relogin = shadowOf(lock.getApplication()).getLatestPopupWindow();
        assertEquals("检测到您已掉线，是否返回登录页重新登录",
                ((TextView) relogin.getContentView().findViewById(R.id.tips_pwd)).getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the new screen compares the drawing with the stored KEY: 2,5,8,7
        // leaves it open, and 2,5,8,9, which equals the key, closes it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PreferenceUtils.setPrefString(app, ConfigUtil.KEY, "2,5,8,9");
        GestureOpenLockActivity offline = Robolectric.buildActivity(GestureOpenLockActivity.class).setup().get();
        GestureLockViewGroup offlineGroup = offline.findViewById(R.id.id_gestureLockViewGroup_open);
        draw(offlineGroup, 2, 5, 8, 7);
        assertFalse(offline.isFinishing());
        draw(offlineGroup, 2, 5, 8, 9);
        assertTrue(offline.isFinishing());
    }

    @Test
    public void fiveWrongGesturesLockThePadForAMinute() throws Exception {
        storeAccount("1002", "bob", "bob-pass", "pk-bob-77c1");
        openMain();
        ActivityController<GestureOpenLockActivity> screen = Robolectric.buildActivity(GestureOpenLockActivity.class).setup();
        GestureOpenLockActivity lock = screen.get();
        GestureLockViewGroup group = lock.findViewById(R.id.id_gestureLockViewGroup_open);
        // Five rejected gestures in a row start a countdown whose tip ends with a retry-in-seconds
        // text.
        for (int i = 0; i < 5; i++) {
            draw(group, 1, 4, 7, 8);
        }
        Ui.waitFor(() -> tip(lock, R.id.botto_lock_tips).endsWith("秒后重试"));
        // A correct gesture during the countdown must not unlock; the pause gives any reply to it
        // time to arrive before the screen is checked.
        draw(group, 1, 2, 3, 6);
        Thread.sleep(300);
        Ui.waitFor(() -> true);
        assertFalse(lock.isFinishing());
        // Takes the lock screen through pause, stop and destroy while its countdown is still
        // running.
        screen.pause().stop().destroy();
    }

    @Test
    public void lockButtonsOpenOnlyEnabledScreensAndTwoBacksLeave() {
        GestureOpenLockActivity lock = Robolectric.buildActivity(GestureOpenLockActivity.class).setup().get();
        // With neither password nor face unlock switched on, the password button only shows a
        // toast, the face button only shows a popup, and no screen is started.
        lock.findViewById(R.id.pass_login).performClick();
        assertEquals("您暂未开启密码解锁！", ShadowToast.getTextOfLatestToast());
        lock.findViewById(R.id.face_login).performClick();
        assertEquals("您尚未开启人脸解锁,请前往个人中心设置", ((TextView) shadowOf(lock.getApplication())
                .getLatestPopupWindow().getContentView().findViewById(R.id.pupub_tips)).getText().toString());
        assertNull(nextScreen(lock));

        // Once both states are "1", each button starts its own unlock screen.
        PreferenceUtils.setPrefString(app, ConfigUtil.PSWAUTHSTATE, "1");
        PreferenceUtils.setPrefString(app, ConfigUtil.FACEAUTHSTATE, "1");
        lock.findViewById(R.id.face_login).performClick();
        assertEquals(FaceOpenLockActivity.class.getName(), nextScreen(lock));
        lock.findViewById(R.id.pass_login).performClick();
        assertEquals(PassOpenLockActivity.class.getName(), nextScreen(lock));

        // The first back press is consumed and shows a press-again toast; the second leaves
        // through System.exit, which NoExit catches and reports as status 0.
        assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再次点击退出程序", ShadowToast.getTextOfLatestToast());
        assertEquals(0, NoExit.status(() -> lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void threeMinutesWithoutATouchLockTheShop() {
        storeAccount("1002", "bob", "bob-pass", "pk-bob-77c1");
        // The inactivity lock only applies while the hand state is "1".
        PreferenceUtils.setPrefString(app, ConfigUtil.HANDAUTHSTATE, "1");
        MainWebViewActivity main = openMain();
        long now = SystemClock.uptimeMillis();
        // Timeline: an up, 2 quiet minutes, a down, then 2 more minutes gives 4 minutes in all,
        // but no gap ever reaches three, so no screen starts. A final up followed by 3 quiet
        // minutes starts the gesture lock. Both down and up count as activity.
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(nextScreen(main));
        main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(GestureOpenLockActivity.class.getName(), nextScreen(main));

        // With gesture unlock off and the forgot-password flag set, opening the main screen sends
        // the user to the password unlock screen instead.
        PreferenceUtils.setPrefString(app, ConfigUtil.HANDAUTHSTATE, "0");
        PreferenceUtils.setPrefBoolean(app, ConfigUtil.FORGETPWD, true);
        assertEquals(PassOpenLockActivity.class.getName(), nextScreen(openMain()));
    }
}
