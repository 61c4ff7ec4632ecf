package com.mv.kyshop.photopicker;

import android.os.Bundle;

import com.mv.kyshop.util.ActivityManager;
import com.mv.kyshop.util.MPermissionsActivity;

/**
 * 拍照页面的基类：权限申请同MPermissionsActivity，页面记入ActivityManager以便一次关闭
 */
public class PhotoPickerBaseActivity extends MPermissionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getAppManager().addToList(this);
    }
}
