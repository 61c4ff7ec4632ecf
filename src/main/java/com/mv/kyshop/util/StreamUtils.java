/*
 * Static shortcut that builds a NetUtil for the context and reports whether an active network is
 * connected.
 */
package com.mv.kyshop.util;

import android.content.Context;

public class StreamUtils {

    public static boolean isNetworkAvailable(Context context) {
        return new NetUtil(context).isNetworkConnected();
    }
}
