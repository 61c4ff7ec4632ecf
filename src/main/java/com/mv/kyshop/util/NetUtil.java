/*
 * Checks device state through system services: whether an active network is connected, and whether
 * GPS or network location is enabled.
 */
package com.mv.kyshop.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    private final Context context;

    public NetUtil(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no active network, because getActiveNetworkInfo yields null in
     * that case.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // GPS或网络定位是否打开
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if at least one provider is on; e.g. with GPS off but network location on, it still
        // returns true.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
