/*
 * Drives a video call between two MainWebViewActivity instances in one process: the caller's page
 * bridge opens CapStreamingActivity, the callee's opens CapStreaming2Activity, and each test
 * presses their accept, refuse or hang-up controls. call() has to run before ring() in every test,
 * because the calling screen, the call message service and the ringing service are all checked
 * inside call(). Both sides agree only through the server's call state for message m1, which
 * callState() reads. The two controllers kept in fields let a test move each screen through its
 * lifecycle after the screens are built.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mv.kyshop.activity.CapStreaming2Activity;
import com.mv.kyshop.activity.CapStreamingActivity;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.service.MusicService;
import com.mv.kyshop.service.PushSmsService;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.RequestUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The caller's and the callee's screens joined through the call SDK stand-in. */
public class CallTest extends AppTest {
    private MainWebViewActivity caller;
    private MainWebViewActivity callee;
    /**
     * Set by call() and ring() respectively; they stay null until then, so background() and the
     * explicit destroy steps need those calls first.
     */
    private ActivityController<CapStreamingActivity> callingScreen;
    private ActivityController<CapStreaming2Activity> answeringScreen;

    /**
     * JUnit runs AppTest's startServer before this, so the server address is already set when the
     * main screens open; the account is stored first so both screens open as the same logged-in
     * user.
     */
    @Before
    public void open() {
        storeAccount("1001", "alice", "alice-pass", "pk-alice-3f9a");
        addCameras();
        caller = openMain();
        callee = openMain();
    }

    /**
     * Built from the running server's address, so the avatar follows whatever port start(0)
     * picked.
     */
    private String avatar() {
        return server.address() + "/files/avatar.png";
    }

    /**
     * Discards started intents until one names the given class; intents with no component compare
     * as "" and are passed over. There is no end other than a match: running out of intents ends
     * the test with an exception.
     */
    private Intent screen(MainWebViewActivity main, Class<?> type) {
        Intent next;
        do {
            next = shadowOf(main).getNextStartedActivity();
        } while (!type.getName().equals(next.getComponent() == null ? "" : next.getComponent().getClassName()));
        return next;
    }

    /** The next service started of the given kind, passing over the others. */
    private Intent started(Class<?> type) {
        // Services passed over are consumed, so callers must ask in start order: call() asks for
        // PushSmsService before MusicService, which only works if the ringing service starts after
        // the message service.
        Intent service;
        do {
            service = shadowOf(caller.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(type.getName()));
        return service;
    }

    /** The call message service that the bridge calls start, as the system runs it. */
    private void runCallService() {
        // Robolectric only records startService, so the service is built here with msgID m1 and
        // given one start command (flags 0, start id 1) to run its body.
        Robolectric.buildService(PushSmsService.class, new Intent(app, PushSmsService.class).putExtra("msgID", "m1"))
                .create().startCommand(0, 1);
    }

    private CapStreamingActivity call() throws Exception {
        // The bridge call makes the caller's activity start the calling screen, the message
        // service with the same msgID and the ringing service; the screen is then built from the
        // recorded intent.
        bridge(caller, "callVideoChatInviterAction", "{\"msgID\":\"m1\",\"targetName\":\"bob\",\"targetAvatar\":\"" + avatar() + "\"}");
        callingScreen = Robolectric.buildActivity(CapStreamingActivity.class, screen(caller, CapStreamingActivity.class)).setup();
        CapStreamingActivity screen = callingScreen.get();
        assertEquals("m1", started(PushSmsService.class).getStringExtra("msgID"));
        started(MusicService.class);
        assertEquals("bob", ((TextView) screen.findViewById(R.id.other_name)).getText().toString());
        return screen;
    }

    private CapStreaming2Activity ring() throws Exception {
        // The callee's payload carries the room name, user id and room token it needs to join,
        // unlike the caller's first message.
        bridge(callee, "callVideoChatInviterReceiver", "{\"msgID\":\"m1\",\"targetName\":\"alice\",\"targetAvatar\":\"" + avatar()
                + "\",\"roomName\":\"room-1\",\"userID\":\"bob\",\"roomToken\":\"token-bob\"}");
        answeringScreen = Robolectric.buildActivity(CapStreaming2Activity.class, screen(callee, CapStreaming2Activity.class)).setup();
        return answeringScreen.get();
    }

    private String callState() {
        // Raw JSON text from the server; the tests match substrings: state 1 after a hang-up, 2
        // after a refusal, 5 after the caller cancels.
        return RequestUtil.getJsonDataByServer(ConfigUtil.getFaceTimeState("m1"));
    }

    @Test
    public void callerRingsJoinsWhenTheCalleeAcceptsTalksAndHangsUp() throws Exception {
        // The active network is removed but kept so it can be restored; the offline attempt is
        // checked only by its toast.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        bridge(caller, "callVideoChatInviterAction", "{\"msgID\":\"m1\",\"targetName\":\"bob\",\"targetAvatar\":\"" + avatar() + "\"}");
        assertEquals("当前未连接网络,请联网重试！", ShadowToast.getTextOfLatestToast());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        CapStreamingActivity calling = call();
        // Gives the caller its own room details; idling five seconds of main-looper time lets
        // delayed work run before the callee rings.
        bridge(caller, "callVideoChatInviterMsg", "{\"roomName\":\"room-1\",\"userID\":\"alice\",\"roomToken\":\"token-alice\",\"msgID\":\"m1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CapStreaming2Activity answering = ring();
        // Before the callee accepts, the caller is not yet in the talking state, has no accept
        // control and the remote window stays invisible.
        TextView status = calling.findViewById(R.id.show_text_status);
        assertFalse("正在通话中...".equals(status.getText().toString()));
        assertEquals(View.GONE, calling.findViewById(R.id.accept_layout).getVisibility());
        FrameLayout other = calling.findViewById(R.id.RemoteWindowA);
        assertEquals(View.INVISIBLE, other.getVisibility());

        answering.findViewById(R.id.accept_layout2).performClick();
        // Accepting on the callee's side switches the caller's status text; the ringing
        // MusicService is the next service the calling screen stops.
        Ui.waitFor(() -> "正在通话中...".equals(status.getText().toString()));
        assertEquals("通话中...", ((TextView) answering.findViewById(R.id.show_text_status2)).getText().toString());
        assertEquals(MusicService.class.getName(), shadowOf(calling).getNextStoppedService().getComponent().getClassName());
        TextView seconds = calling.findViewById(R.id.capture_timer);
        // The timer leaving "00" shows the call clock is running.
        Ui.waitFor(() -> !seconds.getText().toString().equals("00"));

        assertEquals(View.VISIBLE, other.getVisibility());
        // Each click on the remote window swaps the local preview and the remote surface between
        // the two containers; the second click swaps them back.
        other.performClick();
        assertEquals(R.id.cameraPreview_surfaceView, other.getChildAt(0).getId());
        assertEquals(R.id.RemoteGLSurfaceViewA, ((ViewGroup) calling.findViewById(R.id.cameraPreview_afl)).getChildAt(0).getId());
        other.performClick();
        assertEquals(R.id.RemoteGLSurfaceViewA, other.getChildAt(0).getId());

        View mute = calling.findViewById(R.id.MuteCheckBox);
        mute.performClick();
        // Mute is shown only through the button's background drawable, toggling between the muted
        // and the open microphone icons.
        assertEquals(R.drawable.ic_mic_muted, shadowOf(mute.getBackground()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_mic, shadowOf(mute.getBackground()).getCreatedFromResId());

        // Hanging up finishes the caller at once, the callee follows asynchronously, and the
        // server records state 1.
        calling.findViewById(R.id.unaccept_layout).performClick();
        assertTrue(calling.isFinishing());
        Ui.waitFor(answering::isFinishing);
        Ui.waitFor(() -> callState().contains("\"state\":\"1\""));
    }

    /** The screen goes to the background and comes back, as with the home key. */
    private static void background(ActivityController<?> screen) {
        // Simulates the home key and return; idling runs whatever the lifecycle callbacks posted.
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCallGoesOnInTheBackgroundAndEndsQuietlyWhenTheCalleeLeaves() throws Exception {
        CapStreamingActivity calling = call();
        bridge(caller, "callVideoChatInviterMsg", "{\"roomName\":\"room-1\",\"userID\":\"alice\",\"roomToken\":\"token-alice\",\"msgID\":\"m1\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CapStreaming2Activity answering = ring();
        answering.findViewById(R.id.accept_layout2).performClick();
        TextView status = calling.findViewById(R.id.show_text_status);
        Ui.waitFor(() -> "正在通话中...".equals(status.getText().toString()));

        // Neither screen may end the call just because it was backgrounded.
        background(callingScreen);
        background(answeringScreen);
        assertFalse(calling.isFinishing());
        assertFalse(answering.isFinishing());

        // The callee leaving finishes the caller too; after both are destroyed, the short sleep
        // lets any request still in flight reach the server, which must not show the cancel state
        // 5, and neither screen's receiver may still be registered.
        answering.finish();
        answeringScreen.pause().stop().destroy();
        Ui.waitFor(calling::isFinishing);
        callingScreen.pause().stop().destroy();
        Thread.sleep(300);
        assertFalse(callState().contains("\"state\":\"5\""));
        for (ShadowApplication.Wrapper receiver : shadowOf(caller.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof CapStreamingActivity.MyReceiver);
            assertFalse(receiver.getBroadcastReceiver() instanceof CapStreaming2Activity.MyReceiver2);
        }
    }

    @Test
    public void aRefusalClosesBothScreens() throws Exception {
        CapStreamingActivity calling = call();
        // The message service runs before the callee rings here, the opposite order to the cancel
        // test.
        runCallService();
        CapStreaming2Activity answering = ring();
        // The refusal finishes the callee at once, the server records state 2, and after three
        // seconds of looper time the caller finishes with the refusal toast.
        answering.findViewById(R.id.unaccept_layout2).performClick();
        assertTrue(answering.isFinishing());
        Ui.waitFor(() -> callState().contains("\"state\":\"2\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Ui.waitFor(calling::isFinishing);
        assertEquals("对方已拒绝", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCancelByTheCallerClosesTheCalleesScreen() throws Exception {
        CapStreamingActivity calling = call();
        CapStreaming2Activity answering = ring();
        runCallService();
        // A hang-up before the callee answers counts as a cancel: the server records state 5 and
        // the ringing screen closes.
        calling.findViewById(R.id.unaccept_layout).performClick();
        Ui.waitFor(() -> callState().contains("\"state\":\"5\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Ui.waitFor(answering::isFinishing);
    }
}
