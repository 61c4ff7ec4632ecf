package com.mv.kyshop.photopicker;

import com.mv.kyshop.util.MPermissionsActivity;

/**
 * 拍照页面的基类：权限申请同MPermissionsActivity
 */
public class PhotoPickerBaseActivity extends MPermissionsActivity {
}
