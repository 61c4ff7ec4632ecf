/*
 * Derives a device identifier from Build fields and the package name, so it repeats as long as
 * those values do.
 */
package com.mv.kyshop.util;

import android.content.Context;
import android.os.Build;

import java.util.UUID;

public class AppUtils {
    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /**
     * 由设备硬件信息生成的伪唯一ID，同一设备上每次相同
     */
    public String getPesudoUniqueID() {
        // Each digit is one Build string's length mod 10 (e.g. BRAND "google" adds 6), giving "35"
        // plus 12 digits.
        String devIDShort = "35" + Build.BOARD.length() % 10 + Build.BRAND.length() % 10
                + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10
                + Build.HOST.length() % 10 + Build.ID.length() % 10
                + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10
                + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10
                + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        String serial = Build.FINGERPRINT + context.getPackageName();
        return new UUID(devIDShort.hashCode(), serial.hashCode()).toString();
    }
}
