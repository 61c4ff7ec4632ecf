/*
 * Divides by display density, rounding half up: 100 px at density 3.0 gives 33.
 */
package com.mv.kyshop.util;

import android.content.Context;

public class DisplayUtil {

    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
