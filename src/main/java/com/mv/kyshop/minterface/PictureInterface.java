/*
 * Keeps the four frame drawable ids in playback order as an interface constant, which is
 * implicitly public static final.
 */
package com.mv.kyshop.minterface;

import com.mv.kyshop.R;

/**
 * 找到红包时逐帧播放的图片
 */
public interface PictureInterface {
    int[] srcId = {R.drawable.redbag_1, R.drawable.redbag_2, R.drawable.redbag_3, R.drawable.redbag_4};
}
