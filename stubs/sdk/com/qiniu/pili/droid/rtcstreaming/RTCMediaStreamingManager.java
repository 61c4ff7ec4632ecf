// Stand-in for the video-call SDK (not served): a process-wide room table joins the users who start
// a conference in the same room; each is told of the others joining and leaving. Callbacks come on
// the main thread, and a joining user's remote window is shown. Capture, mute and camera calls are
// accepted; switchRenderView swaps the two surfaces; no media flows.
package com.qiniu.pili.droid.rtcstreaming;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.CameraStreamingSetting;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingSessionListener;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;
import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RTCMediaStreamingManager {
    private static final Map<String, List<RTCMediaStreamingManager>> ROOMS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final List<RTCVideoWindow> remoteWindows = new ArrayList<>();
    private RTCUserEventListener userEventListener;
    private RTCRemoteWindowEventListener remoteWindowEventListener;
    private String userId;
    private String roomName;

    /**
     * The views and codec type are not kept, so nothing is drawn, while the SDK renders the camera
     * into the given surface.
     */
    public RTCMediaStreamingManager(Context context, AspectFrameLayout layout, GLSurfaceView preview, AVCodecType type) {
    }

    public static void init(Context context) {
    }

    public static void deinit() {
    }

    /**
     * The listener is dropped, so this stub never reports a state such as READY. The SDK calls it
     * as the conference changes.
     */
    public void setConferenceStateListener(RTCConferenceStateChangedListener listener) {
    }

    public void setRemoteWindowEventListener(RTCRemoteWindowEventListener listener) {
        remoteWindowEventListener = listener;
    }

    public void setUserEventListener(RTCUserEventListener listener) {
        userEventListener = listener;
    }

    public void setDebugLoggingEnabled(boolean enabled) {
    }

    public void setAudioLevelCallback(RTCAudioLevelCallback callback) {
    }

    public void setAudioLevelMonitorEnabled(boolean enabled) {
    }

    public void setConferenceOptions(RTCConferenceOptions options) {
    }

    public void addRemoteWindow(RTCVideoWindow window) {
        remoteWindows.add(window);
    }

    public void setStreamStatusCallback(StreamStatusCallback callback) {
    }

    public void setStreamingStateListener(StreamingStateChangedListener listener) {
    }

    public void setStreamingSessionListener(StreamingSessionListener listener) {
    }

    /**
     * This call and startCapture, switchCamera and the streaming calls return true without opening
     * a camera or network, unlike the SDK.
     */
    public boolean prepare(CameraStreamingSetting setting, Object microphoneSetting, Object watermarkSetting,
                           StreamingProfile profile) {
        return true;
    }

    public boolean startCapture() {
        return true;
    }

    public void stopCapture() {
    }

    public void mute(boolean mute) {
    }

    public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
        return true;
    }

    /** The two surfaces trade places: each goes into the other's frame with the other's layout. */
    public void switchRenderView(GLSurfaceView from, GLSurfaceView to) {
        ViewGroup fromFrame = (ViewGroup) from.getParent();
        ViewGroup toFrame = (ViewGroup) to.getParent();
        int fromIndex = fromFrame.indexOfChild(from);
        int toIndex = toFrame.indexOfChild(to);
        ViewGroup.LayoutParams fromParams = from.getLayoutParams();
        ViewGroup.LayoutParams toParams = to.getLayoutParams();
        fromFrame.removeView(from);
        toFrame.removeView(to);
        fromFrame.addView(to, fromIndex, fromParams);
        toFrame.addView(from, toIndex, toParams);
    }

    public boolean startStreaming() {
        return true;
    }

    public boolean stopStreaming() {
        return true;
    }

    /**
     * Only a null or empty token fails here, with code -1. The SDK checks the token with its
     * server, while this stub joins users only through ROOMS in this process.
     */
    public void startConference(final String user, final String room, String token,
                                final RTCStartConferenceCallback callback) {
        if (token == null || token.isEmpty()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStartConferenceFailed(-1);
                }
            });
            return;
        }
        final List<RTCMediaStreamingManager> others;
        synchronized (ROOMS) {
            List<RTCMediaStreamingManager> members = ROOMS.get(room);
            if (members == null) {
                members = new ArrayList<>();
                ROOMS.put(room, members);
            }
            others = new ArrayList<>(members);
            members.add(this);
            userId = user;
            roomName = room;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStartConferenceSuccess();
                for (RTCMediaStreamingManager other : others) {
                    other.announceJoin(user);
                    announceJoin(other.userId);
                }
            }
        });
    }

    private void announceJoin(String user) {
        if (!remoteWindows.isEmpty()) {
            remoteWindows.get(0).getRootView().setVisibility(View.VISIBLE);
            if (remoteWindowEventListener != null) {
                remoteWindowEventListener.onRemoteWindowAttached(remoteWindows.get(0), user);
            }
        }
        if (userEventListener != null) {
            userEventListener.onUserJoinConference(user);
        }
    }

    public void stopConference() {
        final String user;
        final List<RTCMediaStreamingManager> others;
        synchronized (ROOMS) {
            List<RTCMediaStreamingManager> members = roomName == null ? null : ROOMS.get(roomName);
            if (members == null || !members.remove(this)) {
                return;
            }
            if (members.isEmpty()) {
                ROOMS.remove(roomName);
            }
            others = new ArrayList<>(members);
            user = userId;
            roomName = null;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                for (RTCMediaStreamingManager other : others) {
                    if (other.remoteWindowEventListener != null && !other.remoteWindows.isEmpty()) {
                        other.remoteWindowEventListener.onRemoteWindowDetached(other.remoteWindows.get(0), user);
                    }
                    if (other.userEventListener != null) {
                        other.userEventListener.onUserLeaveConference(user);
                    }
                }
            }
        });
    }

    public void destroy() {
        stopConference();
    }
}
