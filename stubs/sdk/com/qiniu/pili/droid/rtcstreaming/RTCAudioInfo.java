// Stand-in for the video-call SDK (not served): the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public class RTCAudioInfo {
    private final String userId;
    private final int level;

    public RTCAudioInfo(String userId, int level) {
        this.userId = userId;
        this.level = level;
    }

    @Override
    public String toString() {
        return "RTCAudioInfo{userId=" + userId + ", level=" + level + "}";
    }
}
