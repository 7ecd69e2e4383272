/*
 * Lets the user pick a nearby or searched point of interest and returns it to the caller as the
 * activity result. Once location permissions are granted, a one-shot fix stores the position and
 * city and starts a 1000 m keyword-less search around it. Typing in the keyword box clears the
 * list and starts a new search, bounded only when the box is empty. Pulling to load more asks the
 * same query for the next page. Async results are appended to mPoiItemList only if they still
 * match the current keyword, and shown through a single lazily created adapter.
 */
package com.valsavik.businessfastcircle.ui.friendcircle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.KeyboardUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectLocationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values for the EXTRA_SEARCH_SCOPE extra; searchPOI switches on them to build either an
     * unrestricted query or one limited to the located city.
     */
    public static final int SEARCH_SCOPE_ALL_COUNTRY = 0;
    public static final int SEARCH_SCOPE_CURRENT_COUNTRY = 1;
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult to tell this
     * request apart from others.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 100;

    private static final String TAG = "SelectLocationActivity";

    public static final String EXTRA_SEARCH_SCOPE = "search_scope";
    public static final String EXTRA_SELECT_POI = "select_poi";
    public static final String EXTRA_REQUEST_CODE = "request_code";

    private ImageView mCloseIV;
    private LinearLayout mSearchPromptLL;
    private LinearLayout mSearchLL;
    private ImageView mClearIV;
    private EditText mKeywordET;
    private LinearLayout mNotShowLL;
    private SmartRefreshLayout mSmartRefreshLayout;
    private RecyclerView mPoiRV;

    /**
     * Current keyword. searchPOI builds queries from it, onPoiSearched compares responses against
     * it, and convert highlights it. It starts empty, so the first search after the fix lists
     * nearby places without a keyword.
     */
    private String mPoiKeyWord = "";
    private RecyclerCommonAdapter<PoiItem> mPoiAdapter;
    private PoiSearch.Query mQuery;
    private PoiSearch mPoiSearch;
    private PoiSearch.OnPoiSearchListener mOnPoiSearchListener = new PoiSearch.OnPoiSearchListener() {

        @Override
        public void onPoiSearched(PoiResult poiResult, int i) {
            // A null result still ends the load-more spinner, so the list can be pulled again.
            if (poiResult == null) {
                mSmartRefreshLayout.finishLoadMore();
                return;
            }
            LogUtil.e(TAG, "onPoiSearched：" + poiResult.getPois().size() + "," + mPage);
            // Searches run asynchronously and may finish out of order, so a response for an older
            // keyword is dropped. For example, after typing "ca" then "caf", a late reply for "ca"
            // adds nothing.
            if (poiResult.getQuery().getQueryString().equals(mPoiKeyWord)) {
                mSmartRefreshLayout.finishLoadMore();
                // An empty page ends loading without touching the list or adapter.
                if (poiResult.getPois().size() > 0) {
                    mPoiItemList.addAll(poiResult.getPois());
                    showPoiRecycleView();
                }
            }

        }

        @Override
        public void onPoiItemSearched(PoiItem poiItem, int i) {

        }
    };

    private AMapLocationClient mLocationClient = null;
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // Only a successful fix updates position and city. A failed fix is only logged, so
                // no search starts.
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    LogUtil.e(TAG, "onLocationChanged：" + amapLocation);
                    mLatitude = amapLocation.getLatitude();
                    mLongitude = amapLocation.getLongitude();
                    // The city from getCity() is kept in mCityName and used as the search area
                    // when the scope is the current city.
                    mCityName = amapLocation.getCity();
                    String cityCode = amapLocation.getCityCode();
                    // The first search runs only after the fix, because the 1000 m bound and the
                    // city limit both need the stored position and city.
                    searchPOI(1000);
                } else {
                    LogUtil.e(TAG, "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };
    public AMapLocationClientOption mLocationOption = null;

    private double mLatitude;
    private double mLongitude;
    private String mCityName;

    /**
     * Accumulates every page for the current keyword; afterTextChanged clears it when the keyword
     * changes.
     */
    private List<PoiItem> mPoiItemList = new ArrayList<>();
    /**
     * One-based page number, reset to 1 for each new keyword and increased on each load-more.
     */
    private int mPage = 1;
    private int mSearchScope = SEARCH_SCOPE_ALL_COUNTRY;
    private int mRequestCode;
    private PoiItem mSelectPoi;

    /**
     * Starts the picker for a result; searchScope should be one of the SEARCH_SCOPE constants.
     */
    public static void open(Activity activity, int requestCode, int searchScope) {
        Intent intent = new Intent(activity, SelectLocationActivity.class);
        intent.putExtra(EXTRA_SEARCH_SCOPE, searchScope);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting through the fragment delivers the result to the fragment's onActivityResult instead
     * of the host activity's.
     */
    public static void open(Fragment fragment, int requestCode, int searchScope) {
        Intent intent = new Intent(fragment.getActivity(), SelectLocationActivity.class);
        intent.putExtra(EXTRA_SEARCH_SCOPE, searchScope);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_location;
    }

    @Override
    public void initView() {
        mCloseIV = byId(R.id.iv_activity_select_location_close);
        mSearchPromptLL = byId(R.id.ll_activity_select_location_search_prompt);
        mSearchLL = byId(R.id.ll_activity_select_location_search);
        mClearIV = byId(R.id.iv_activity_select_location_search_clear);
        mKeywordET = byId(R.id.et_activity_select_location_search);
        mNotShowLL = byId(R.id.ll_activity_select_location_not_show);
        mSmartRefreshLayout = byId(R.id.srl_activity_select_location);
        StyleUtil.setSmartRefreshStyle(mApp, mSmartRefreshLayout);
        // Only pull-up load-more is used; pull-down refresh is disabled.
        mSmartRefreshLayout.setEnableRefresh(false);
        mPoiRV = byId(R.id.rv_activity_select_location_poi);
    }

    @Override
    public void initData() {
        // A missing extra falls back to the nationwide scope.
        mSearchScope = getIntent().getIntExtra(EXTRA_SEARCH_SCOPE, SEARCH_SCOPE_ALL_COUNTRY);
        gaodeLocation();
    }

    @Override
    public void initEvent() {
        mCloseIV.setOnClickListener(this);
        mSearchPromptLL.setOnClickListener(this);
        mClearIV.setOnClickListener(this);
        mNotShowLL.setOnClickListener(this);
        mKeywordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit starts over: clear the list, refresh the adapter so stale rows vanish,
                // and go back to page 1 before searching.
                mPoiKeyWord = s.toString();
                mPoiItemList.clear();
                if (mPoiAdapter != null) {
                    mPoiAdapter.notifyDataSetChanged();
                }
                mPage = 1;
                // An empty box means nearby places within 1000 m of the fix; any keyword searches
                // with no radius bound.
                if (TextUtils.isEmpty(mPoiKeyWord)) {
                    searchPOI(1000);
                } else {
                    searchPOI(0);
                }
            }
        });
        mSmartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before loadPOI, which lowers it again if no search exists
                // yet.
                mPage++;
                loadPOI();

            }
        });
    }

    private void gaodeLocation() {
        // Below Android M, permissions are granted at install time, so location starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initGaoDeLocation();
        } else {
            // Each of the five permissions is checked in turn. The first missing one triggers a
            // request for all five at once and stops here; onRequestPermissionsResult starts
            // location once all are granted.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.READ_PHONE_STATE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
                return;
            }
            initGaoDeLocation();
        }
    }

    private void initGaoDeLocation() {
        mLocationClient = new AMapLocationClient(mApp);
        mLocationClient.setLocationListener(mLocationListener); // 设置定位监听
        mLocationOption = new AMapLocationClientOption(); // 设置定位参数
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy); // 设置定位模式为高精度模式
        // With a single fix, onLocationChanged fires once, so the initial nearby search runs once
        // per client start.
        mLocationOption.setOnceLocation(true);  // 设置只定位一次
        mLocationClient.setLocationOption(mLocationOption); // 给定位客户端对象设置定位参数
        mLocationClient.startLocation();
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // The order of this array sets the grantResults indexes 0 to 4 read in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(mActivity, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        }, LOCATION_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case LOCATION_PERMISSION_REQUEST_CODE:
                // Fewer than five results, as when the request is interrupted, counts as a denial.
                // Each index is then checked in request order, and a toast names the first
                // permission refused.
                if (grantResults.length < 5 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_location_permission));
                    return;
                }
                if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_location_permission));
                    return;
                }
                if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_write_permission));
                    return;
                }
                if (grantResults[3] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_permission));
                    return;
                }
                if (grantResults[4] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_open_read_phone_permission));
                    return;
                }
                // Reached only when all five are granted, matching the check in gaodeLocation.
                initGaoDeLocation();
                break;
        }

    }

    /**
     * 搜索POI
     *
     * @param scope 搜索半径（米），不大于0时不限制范围
     */
    private void searchPOI(int scope) {
        // Current-city scope restricts results to mCityName. Nationwide scope passes an empty area
        // and no city limit.
        switch (mSearchScope) {
            case SEARCH_SCOPE_ALL_COUNTRY:
                mQuery = new PoiSearch.Query(mPoiKeyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                mQuery.setCityLimit(false);
                break;
            case SEARCH_SCOPE_CURRENT_COUNTRY:
                mQuery = new PoiSearch.Query(mPoiKeyWord, "", mCityName);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
                mQuery.setCityLimit(true);
                break;
        }
        // Ten items per page, so page 3 holds results 21 to 30; loadPOI reuses this query and
        // changes only the page number.
        mQuery.setPageSize(10);// 设置每页最多返回多少条poiItem
        mQuery.setPageNum(mPage);// 设置查询页码
        mPoiSearch = new PoiSearch(mApp, mQuery);
        // A zero or negative scope leaves the search unbounded, which keyword searches use.
        if (scope > 0) {
            // 设置搜索区域为以当前位置为圆心，半径为scope米的范围
            mPoiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(mLatitude, mLongitude), scope));
        }
        mPoiSearch.setOnPoiSearchListener(mOnPoiSearchListener);// 设置数据返回的监听器
        mPoiSearch.searchPOIAsyn();

    }

    /**
     * 加载下一页
     */
    private void loadPOI() {
        // Without an earlier search there is nothing to page, so the increment from onLoadMore is
        // undone. For example, pulling before the fix arrives moves mPage 1 to 2 and back to 1.
        if (mQuery == null || mPoiSearch == null) {
            mPage--;
            mSmartRefreshLayout.finishLoadMore();
            return;
        }
        mQuery.setPageNum(mPage);
        mPoiSearch.searchPOIAsyn();
    }

    /**
     * 展示搜索的POI
     */
    private void showPoiRecycleView() {
        // The adapter is built once, over mPoiItemList, on the first non-empty page; later pages
        // only notify it of the change.
        if (mPoiAdapter == null) {
            mPoiAdapter = new RecyclerCommonAdapter<PoiItem>(mActivity, R.layout.item_poi,
                    mPoiItemList) {
                @Override
                protected void convert(ViewHolder holder, final PoiItem poiItem, int position) {
                    SpannableString spannableString = new SpannableString(poiItem.getTitle());
                    // 关键词按字面匹配，高亮标题中出现的关键词
                    Pattern pattern = Pattern.compile(Pattern.quote(mPoiKeyWord));
                    Matcher matcher = pattern.matcher(spannableString);
                    // Every occurrence gets its own blue span; with the keyword "Cafe" and title
                    // "Cafe Noir Cafe", characters 0 to 4 and 10 to 14 are colored.
                    while (matcher.find()) {
                        int start = matcher.start();
                        int end = matcher.end();
                        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity,
                                R.color.colorBlue)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    holder.setText(R.id.tv_item_poi_title, spannableString);
                    holder.setText(R.id.tv_item_poi_address, poiItem.getSnippet());
                    // A tap returns the bound PoiItem with RESULT_OK and closes the picker.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mSelectPoi = poiItem;
                            Intent intent = new Intent();
                            // The caller reads the chosen place from the "search_poi" extra.
                            intent.putExtra("search_poi", mSelectPoi);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            };
            mPoiRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mPoiRV.setAdapter(mPoiAdapter);
        } else {
            mPoiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The client exists only once permissions allowed initGaoDeLocation, hence the null check;
        // it is stopped and released before the activity is torn down.
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_activity_select_location_close:
                // Finishing without setResult gives the caller the default RESULT_CANCELED.
                finish();
                break;
            case R.id.ll_activity_select_location_search_prompt:
                // The prompt row is swapped for the real search box, and the keyboard opens on it.
                mSearchPromptLL.setVisibility(View.GONE);
                mSearchLL.setVisibility(View.VISIBLE);
                // 显示键盘
                KeyboardUtil.showSoftInput(mKeywordET);
                break;
            case R.id.iv_activity_select_location_search_clear:
                // Clearing the text triggers afterTextChanged, which goes back to the 1000 m
                // nearby search.
                mKeywordET.setText("");
                break;
            case R.id.ll_activity_select_location_not_show:
                // RESULT_OK with no "search_poi" extra lets the caller tell "show no location"
                // apart from a chosen place or a cancel.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }
}
