// Stand-in for the video-call SDK (not served): the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

import android.opengl.GLSurfaceView;
import android.view.View;

public class RTCVideoWindow {
    private final View rootView;
    private final GLSurfaceView glSurfaceView;

    public RTCVideoWindow(View rootView, GLSurfaceView glSurfaceView) {
        this.rootView = rootView;
        this.glSurfaceView = glSurfaceView;
    }

    public void setAbsolutetMixOverlayRect(int x, int y, int width, int height) {
    }

    public GLSurfaceView getGLSurfaceView() {
        return glSurfaceView;
    }

    View getRootView() {
        return rootView;
    }
}
