/*
 * Base Activity for runtime permission requests. It asks only for the permissions not yet granted,
 * and calls the overridable permissionSuccess hook once all are held, either at once or after the
 * system dialog returns.
 */
package com.mv.kyshop.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态申请权限的基类：全部授权后回调permissionSuccess
 */
public class MPermissionsActivity extends Activity {
    public static final int REQUEST_CODE_PERMISSION = 0x0099;

    public void requestPermission(String[] permissions, int requestCode) {
        List<String> needed = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needed.add(permission);
            }
        }
        // When every permission is already granted, no dialog appears and permissionSuccess runs
        // synchronously with the caller's request code.
        if (needed.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denial returns without any callback, while an empty grantResults array passes the
        // loop and still reaches permissionSuccess.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        permissionSuccess(requestCode);
    }

    /**
     * Does nothing by default; subclasses override it and branch on requestCode.
     */
    public void permissionSuccess(int requestCode) {
    }
}
