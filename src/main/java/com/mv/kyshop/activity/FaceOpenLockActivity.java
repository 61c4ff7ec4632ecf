package com.mv.kyshop.activity;

import android.os.Bundle;

/**
 * 人脸解锁：CameraActivity的人脸登录流程（type 1）
 */
public class FaceOpenLockActivity extends CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("type", "1");
        super.onCreate(savedInstanceState);
    }
}
