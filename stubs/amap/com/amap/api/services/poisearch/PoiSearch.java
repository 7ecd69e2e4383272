// Stand-in for the AMap search SDK (com.amap.api.services.poisearch): a POI search. AMap's servers can't be had,
// so it searches the places in the class path file com/amap/api/amap_places.json (src/main/resources).
// A place matches when any "|"-separated part of the keyword (none: every place) is in its title, type or
// address; and, if given, any part of the category is in its type; and, if the query has a city and
// setCityLimit(true), it is in that city (name, or its start, or city code), while without the limit that
// city's places only come first. With a SearchBound only places within its radius count, nearest first. The answer is one
// page (pageNum 0 and 1 are both the first) and reaches OnPoiSearchListener.onPoiSearched on the main thread
// with code 1000, or 1900 with no places if the data file can't be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private static final String TAG = "PoiSearch";
    private static final String DATA_FILE = "/com/amap/api/amap_places.json";
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNKNOWN_ERROR = 1900;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String mQueryString;
        private final String mCategory;
        private final String mCity;
        private int mPageSize = 20;
        private int mPageNum = 1;
        private boolean mCityLimit;

        /**
         * @param query keyword(s), "|"-separated
         * @param ctgr  place type(s), "|"-separated; "" for any
         * @param city  city name or city code; "" for the whole country
         */
        public Query(String query, String ctgr, String city) {
            mQueryString = query != null ? query : "";
            mCategory = ctgr != null ? ctgr : "";
            mCity = city != null ? city : "";
        }

        private Query(Query other) {
            this(other.mQueryString, other.mCategory, other.mCity);
            mPageSize = other.mPageSize;
            mPageNum = other.mPageNum;
            mCityLimit = other.mCityLimit;
        }

        public String getQueryString() {
            return mQueryString;
        }

        public void setPageSize(int pageSize) {
            mPageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            mPageNum = pageNum;
        }

        public void setCityLimit(boolean cityLimit) {
            mCityLimit = cityLimit;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query q = (Query) o;
            return mQueryString.equals(q.mQueryString) && mCategory.equals(q.mCategory) && mCity.equals(q.mCity)
                    && mPageSize == q.mPageSize && mPageNum == q.mPageNum && mCityLimit == q.mCityLimit;
        }

        @Override
        public int hashCode() {
            int h = mQueryString.hashCode();
            h = 31 * h + mCategory.hashCode();
            h = 31 * h + mCity.hashCode();
            h = 31 * h + mPageSize;
            h = 31 * h + mPageNum;
            return 31 * h + (mCityLimit ? 1 : 0);
        }
    }

    public static class SearchBound {
        private final LatLonPoint mCenter;
        private final int mRadiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            mCenter = center;
            mRadiusInMeters = radiusInMeters;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Query mQuery;
    private SearchBound mBound;
    private OnPoiSearchListener mListener;

    public PoiSearch(Context context, Query query) {
        mQuery = query;
    }

    public void setBound(SearchBound bound) {
        mBound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        mListener = listener;
    }

    /** Searches with the query as it is now (later changes to it don't touch this search). */
    public void searchPOIAsyn() {
        final Query query = new Query(mQuery);
        final SearchBound bound = mBound;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<PoiItem> pois;
                int code = CODE_SUCCESS;
                try {
                    pois = search(query, bound);
                } catch (IOException | JSONException e) {
                    Log.e(TAG, "can't read " + DATA_FILE, e);
                    pois = new ArrayList<>();
                    code = CODE_UNKNOWN_ERROR;
                }
                if (mListener != null) {
                    mListener.onPoiSearched(new PoiResult(query, pois), code);
                }
            }
        });
    }

    private static ArrayList<PoiItem> search(Query query, final SearchBound bound) throws IOException, JSONException {
        String[] keywords = query.mQueryString.split("\\|");
        String[] categories = query.mCategory.split("\\|");
        List<PoiItem> found = new ArrayList<>();
        List<PoiItem> otherCities = new ArrayList<>();
        for (PoiItem item : loadPlaces()) {
            if (!matchesAny(keywords, item.getTitle(), item.getTypeDes(), item.getSnippet())
                    || !matchesAny(categories, item.getTypeDes())) {
                continue;
            }
            if (bound != null && distance(bound.mCenter, item.getLatLonPoint()) > bound.mRadiusInMeters) {
                continue;
            }
            if (query.mCity.length() == 0 || inCity(item, query.mCity)) {
                found.add(item);
            } else if (!query.mCityLimit) {
                otherCities.add(item);
            }
        }
        found.addAll(otherCities);
        if (bound != null) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.mCenter, a.getLatLonPoint()), distance(bound.mCenter, b.getLatLonPoint()));
                }
            });
        }
        int pageSize = Math.max(query.mPageSize, 1);
        int from = (Math.max(query.mPageNum, 1) - 1) * pageSize;
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + pageSize; i++) {
            page.add(found.get(i));
        }
        return page;
    }

    /** True if no part is given, or one of the non-empty parts is in one of the texts. */
    private static boolean matchesAny(String[] parts, String... texts) {
        boolean any = false;
        for (String part : parts) {
            if (part.length() == 0) {
                continue;
            }
            any = true;
            for (String text : texts) {
                if (text != null && text.contains(part)) {
                    return true;
                }
            }
        }
        return !any;
    }

    private static boolean inCity(PoiItem item, String city) {
        return city.equals(item.getCityCode()) || (item.getCityName() != null && item.getCityName().startsWith(city));
    }

    /** Great-circle distance in meters. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    private static List<PoiItem> loadPlaces() throws IOException, JSONException {
        InputStream in = PoiSearch.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            throw new IOException(DATA_FILE + " is not on the class path");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        JSONArray array = new JSONObject(out.toString("UTF-8")).getJSONArray("pois");
        List<PoiItem> places = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            PoiItem item = new PoiItem(o.getString("id"), new LatLonPoint(o.getDouble("latitude"), o.getDouble("longitude")),
                    o.getString("title"), o.optString("snippet"));
            item.setTypeDes(o.optString("type"));
            item.setProvinceName(o.optString("province"));
            item.setCityName(o.optString("city"));
            item.setCityCode(o.optString("cityCode"));
            item.setAdName(o.optString("district"));
            places.add(item);
        }
        return places;
    }
}
