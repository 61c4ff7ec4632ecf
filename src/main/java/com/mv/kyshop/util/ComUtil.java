/*
 * Checks installation by asking PackageManager for the package's info: an answer means installed,
 * and NameNotFoundException means not.
 */
package com.mv.kyshop.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ComUtil {

    // 是否安装了该包名的应用
    public static boolean isAvilible(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
