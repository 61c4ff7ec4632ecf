package com.mv.kyshop.photopicker;

import com.mv.kyshop.util.MPermissionsActivity;

/**
 * 拍照页面的权限基类，与MPermissionsActivity相同
 */
public class PhotoPickerBaseActivity extends MPermissionsActivity {
}
