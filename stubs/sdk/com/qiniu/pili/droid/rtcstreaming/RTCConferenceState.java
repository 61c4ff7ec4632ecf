// Stand-in for the video-call SDK (not served): the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public enum RTCConferenceState {
    READY, CONNECT_FAIL, VIDEO_PUBLISH_FAILED, AUDIO_PUBLISH_FAILED, USER_JOINED_AGAIN, USER_KICKOUT_BY_HOST,
    OPEN_CAMERA_FAIL, AUDIO_RECORDING_FAIL
}
