// Stand-in for the AMap location SDK (not served): from start until destroyed, it reads the device
// position from Android's LocationManager and, when the option asks for it, the address and place
// names from Geocoder, and hands them to the listener every interval (once for a once-location option).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

public class AMapLocationClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER};
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = currentLocation();
            if (listener != null) {
                listener.onLocationChanged(location);
            }
            if (option.onceLocation) {
                started = false;
            } else {
                handler.postDelayed(this, option.interval);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void onDestroy() {
        started = false;
        handler.removeCallbacks(locate);
    }

    /**
     * The position is the newest last-known fix from Android's three providers, and the address
     * comes from Android's Geocoder, unlike the SDK, which does its own positioning and address
     * lookup. When no provider has a fix, or permission is refused, the result is
     * ERROR_CODE_FAILURE_LOCATION.
     */
    private AMapLocation currentLocation() {
        Location last = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : PROVIDERS) {
                Location candidate = manager.getLastKnownLocation(provider);
                if (candidate != null && (last == null || candidate.getTime() > last.getTime())) {
                    last = candidate;
                }
            }
        } catch (SecurityException e) {
            last = null;
        }
        if (last == null) {
            AMapLocation failed = new AMapLocation(LocationManager.PASSIVE_PROVIDER);
            failed.errorCode = AMapLocation.ERROR_CODE_FAILURE_LOCATION;
            failed.errorInfo = "no position from the device";
            return failed;
        }
        AMapLocation location = new AMapLocation(last);
        if (option.needAddress) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.CHINA)
                        .getFromLocation(last.getLatitude(), last.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address a = addresses.get(0);
                    location.address = a.getMaxAddressLineIndex() >= 0 ? text(a.getAddressLine(0)) : "";
                    location.country = text(a.getCountryName());
                    location.province = text(a.getAdminArea());
                    location.city = text(a.getLocality());
                    location.district = text(a.getSubLocality());
                    location.street = text(a.getThoroughfare());
                    location.streetNum = text(a.getSubThoroughfare());
                    location.adCode = text(a.getPostalCode());
                    location.poiName = text(a.getFeatureName());
                    location.aoiName = a.getPremises() != null ? a.getPremises() : location.poiName;
                }
            } catch (Exception e) {
                location.errorInfo = "no address: " + e.getMessage();
            }
        }
        return location;
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
