// Stand-in for the AMap search SDK (not served): asks the app's server stand-in (the address in
// the setting kyshop.server) for the places within the bound's radius of its centre, nearest first,
// a page at a time, and answers the listener on the main thread (with no result when the search fails).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILURE = 1800;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private final String keyword;
        private int pageSize = 20;
        private int pageNum = 1;

        /**
         * Category and city are dropped in this stub, while the SDK's query keeps them to narrow
         * the search.
         */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PoiItem> pois = new ArrayList<>();
                int code = CODE_SUCCESS;
                try {
                    // Without a bound, reading bound.center throws inside the try, so this stub
                    // reports CODE_FAILURE with a null result. The SDK instead searches by keyword
                    // and city.
                    String url = System.getProperty("kyshop.server", "http://127.0.0.1:8686")
                            + "/poi/around?lat=" + bound.center.getLatitude() + "&lng=" + bound.center.getLongitude()
                            + "&radius=" + bound.radius + "&page=" + query.pageNum + "&pageSize=" + query.pageSize
                            + "&keywords=" + URLEncoder.encode(query.keyword, "UTF-8");
                    JSONArray array = new JSONObject(get(url)).getJSONArray("pois");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject poi = array.getJSONObject(i);
                        pois.add(new PoiItem(poi.getString("id"),
                                new LatLonPoint(poi.getDouble("lat"), poi.getDouble("lng")),
                                poi.getString("name"), poi.optString("distance")));
                    }
                } catch (Exception e) {
                    code = CODE_FAILURE;
                }
                final int errorCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(errorCode == CODE_SUCCESS ? new PoiResult(pois) : null, errorCode);
                    }
                });
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
