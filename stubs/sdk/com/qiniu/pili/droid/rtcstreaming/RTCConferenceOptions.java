// Stand-in for the video-call SDK (not served): the members this app calls.
package com.qiniu.pili.droid.rtcstreaming;

public class RTCConferenceOptions {
    public enum VIDEO_ENCODING_SIZE_RATIO { RATIO_4_3, RATIO_16_9 }

    // heights of the encoding size levels
    private static final int[] HEIGHTS = {240, 368, 480, 720};
    private VIDEO_ENCODING_SIZE_RATIO ratio = VIDEO_ENCODING_SIZE_RATIO.RATIO_16_9;
    private int level;

    public void setVideoEncodingSizeRatio(VIDEO_ENCODING_SIZE_RATIO ratio) {
        this.ratio = ratio;
    }

    public void setVideoEncodingSizeLevel(int level) {
        this.level = level;
    }

    /**
     * Bitrate, frame rate and codec settings are dropped in this stub, while the SDK applies them
     * when it encodes.
     */
    public void setVideoBitrateRange(int min, int max) {
    }

    public void setVideoEncodingFps(int fps) {
    }

    public void setHWCodecEnabled(boolean enabled) {
    }

    public int getVideoEncodingHeight() {
        return HEIGHTS[level];
    }

    public int getVideoEncodingWidth() {
        return ratio == VIDEO_ENCODING_SIZE_RATIO.RATIO_4_3 ? HEIGHTS[level] * 4 / 3 : HEIGHTS[level] * 16 / 9;
    }
}
