// Stand-in for the video-call SDK (not served): the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public interface RTCRemoteWindowEventListener {
    void onRemoteWindowAttached(RTCVideoWindow window, String userId);
    void onRemoteWindowDetached(RTCVideoWindow window, String userId);
}
