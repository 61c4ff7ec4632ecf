/*
 * Runs CameraActivity's screen as the face unlock flow, and sends both the close button and Back
 * through backToLock instead of CameraActivity's own handling.
 */
package com.mv.kyshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mv.kyshop.R;
import com.mv.kyshop.util.ConfigUtil;
import com.mv.kyshop.util.PreferenceUtils;

/**
 * 人脸解锁：CameraActivity的人脸登录流程（type 1）
 */
public class FaceOpenLockActivity extends CameraActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Written into the Intent before super.onCreate, so the Intent already carries type "1"
        // when CameraActivity's onCreate runs, replacing any type the caller sent.
        getIntent().putExtra("type", "1");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_camera) {
            backToLock();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        backToLock();
    }

    /**
     * 未识别人脸就离开时不解锁，也不改人脸登录状态：回到图形或密码解锁
     */
    private void backToLock() {
        // A missing setting counts as "0", so unless the gesture flag is stored as "1" the
        // password page opens.
        if (PreferenceUtils.getPrefString(this, ConfigUtil.HANDAUTHSTATE, "0").equals("1")) {
            startActivity(new Intent(this, GestureOpenLockActivity.class));
        } else {
            startActivity(new Intent(this, PassOpenLockActivity.class));
        }
        finish();
    }
}
