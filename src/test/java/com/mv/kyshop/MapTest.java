/*
 * Drives the map features through the main screen's page bridge. A navigation call opens the map
 * screen centred on a marked destination, a nearby-building query answers the page through a
 * JavaScript callback, and the GPS check shows a toast when location is off. Results are read from
 * started intents, the web view's loaded URLs, the rendered map and the toast shadow.
 */
package com.mv.kyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.mv.kyshop.activity.MainWebViewActivity;
import com.mv.kyshop.gaodemap.GPSActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The map, the nearby buildings and the GPS check. */
public class MapTest extends AppTest {

    @Test
    public void navigationShowsTheDestinationOnTheMap() throws Exception {
        MainWebViewActivity main = openMain();
        bridge(main, "callNavigationAction", "{\"longitude\":\"114.30\",\"latitude\":\"30.59\"}");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Started intents without a component are skipped until the explicit intent for the map
        // screen comes up.
        while (intent.getComponent() == null) {
            intent = shadowOf(main).getNextStartedActivity();
        }
        GPSActivity map = Robolectric.buildActivity(GPSActivity.class, intent).setup().get();
        MapView mapView = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
        List<Marker> markers = mapView.getMap().getMapScreenMarkers();
        assertEquals(1, markers.size());
        // The page sends longitude before latitude, while LatLng takes latitude first, so 30.59
        // and 114.30 swap places here.
        assertEquals(new LatLng(30.59, 114.30), markers.get(0).getPosition());
        // the marker's pin stands above its point, on the blank ground the map has offline
        Point at = mapView.getMap().getProjection().toScreenLocation(markers.get(0).getPosition());
        // The map view is drawn into an ARGB bitmap of its own size so that single pixels can be
        // read back.
        Bitmap shot = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(shot));
        assertNotEquals(shot.getPixel(at.x, at.y + 20), shot.getPixel(at.x, at.y - 24));
        // The camera is also centred on the destination, to within 1e-4 degrees.
        LatLng target = mapView.getMap().getCameraPosition().target;
        assertEquals(30.59, target.latitude, 1e-4);
        assertEquals(114.30, target.longitude, 1e-4);
    }

    @Test
    public void nearbyBuildingsAreThoseWithin500MetresNearestFirst() throws Exception {
        MainWebViewActivity main = openMain();
        // Every URL the main web view loads is collected, so the test can wait for the JavaScript
        // callback.
        List<String> loads = loads(webView(main));
        bridge(main, "getNearbyBuilding", "{\"lng\":114.3000,\"lat\":30.5500}");
        // Both named buildings lie within 500 metres of the point and are listed nearest first.
        Ui.waitFor(() -> loads.contains("javascript:_getNearbyBuildingListCallJs('{\"message\":[\"楚河汉街\",\"武汉图书馆\"]}')"));

        // A point far from every building yields an empty message.
        bridge(main, "getNearbyBuilding", "{\"lng\":100.0,\"lat\":20.0}");
        String none = "javascript:_getNearbyBuildingListCallJs('{\"message\":[]}')";
        Ui.waitFor(() -> loads.contains(none));
        // With the server stopped, the near point also yields an empty message, so the empty
        // callback appears a second time; the count of 2 includes the one from the far point.
        server.stop();
        bridge(main, "getNearbyBuilding", "{\"lng\":114.3000,\"lat\":30.5500}");
        Ui.waitFor(() -> loads.stream().filter(none::equals).count() == 2);
    }

    @Test
    public void gpsCheckToastsOnlyWhenNoLocationIsOn() throws Exception {
        MainWebViewActivity main = openMain();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, the check shows the GPS toast.
        bridge(main, "callCanLocation");
        assertEquals("检测到您未开启GPS定位,请打开后重试！", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // One enabled provider is enough and adds no toast; the nonzero check makes sure the
        // comparison is not between two zeros.
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        bridge(main, "callCanLocation");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNotEquals(0, toasts);
    }
}
