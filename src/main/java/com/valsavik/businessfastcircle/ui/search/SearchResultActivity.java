/*
 * Hosts one search or collection-search list, chosen by the integer extra "search_type", and
 * passes it the keyword typed in the top bar. initData reads the type and adds the matching
 * BaseSearchFragment subclass to the container, and some of these fragments also receive
 * arguments. The back icon, the search text and the keyboard's search action then act on that
 * stored fragment. Both search triggers trim the text and call updateKeyword only when something
 * is left; otherwise they show a prompt toast. The static open methods build the intent that
 * carries the type and, for product search, a shop id.
 */
package com.valsavik.businessfastcircle.ui.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.ui.fragment.AlbumFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectArticleFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectOtherFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectProductFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectShopFragment;
import com.valsavik.businessfastcircle.ui.mine.collect.CollectVRFragment;
import com.valsavik.businessfastcircle.util.ToastUtil;

public class SearchResultActivity extends BaseActivity {

    private static final String TAG = "SearchResultActivity";

    /**
     * Values for the "search_type" extra. Each case in addSearchFragment maps one value to a
     * fragment class, for example TYPE_COLLECT_SHOP (6) to CollectShopFragment.
     */
    public static final int TYPE_ARTICLE = 1;
    public static final int TYPE_SHOP = 2;
    public static final int TYPE_PRODUCT = 3;
    public static final int TYPE_EALBUM = 4;
    public static final int TYPE_COLLECT_ARTICLE = 5;
    public static final int TYPE_COLLECT_SHOP = 6;
    public static final int TYPE_COLLECT_PRODUCT = 7;
    public static final int TYPE_COLLECT_OTHER = 8;
    public static final int TYPE_BFRIEND = 9;
    public static final int TYPE_BUSINESS = 10;
    public static final int TYPE_COLLECT_VR = 11;
    public static final int TYPE_VR = 12;
    public static final int TYPE_ALBUM = 15;

    private ImageView mBackIV;
    private EditText mSearchET;
    private TextView mSearchTV;

    /**
     * Read once in initData, and 0 when the extra is absent.
     */
    private int mSearchType;

    /**
     * The single fragment added by addSearchFragment. Both search triggers forward the keyword to
     * it, so it must be assigned before the user can search.
     */
    private BaseSearchFragment mSearchFragment;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_result;
    }

    @Override
    public void initView() {
        mBackIV = byId(R.id.iv_activity_search_result_back);
        mSearchET = byId(R.id.et_activity_search_result_search);
        mSearchTV = byId(R.id.tv_activity_search_result_search);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        mSearchType = intent.getIntExtra("search_type", 0);
        addSearchFragment();
    }

    @Override
    public void initEvent() {
        mBackIV.setOnClickListener(this);
        mSearchTV.setOnClickListener(this);
        // The keyboard's search key runs the same check as the search text click in onClick. For
        // example, "  shoe " is sent as "shoe", while "   " only shows the prompt.
        mSearchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        String keyword = mSearchET.getText().toString().trim();
                        if (!TextUtils.isEmpty(keyword)) {
                            mSearchFragment.updateKeyword(keyword);
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.prompt_input_search_keyword));
                        }
                        break;
                }
                // Returning false does not mark the editor action as consumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_activity_search_result_search:
                String keyword = mSearchET.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    mSearchFragment.updateKeyword(keyword);
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.prompt_input_search_keyword));
                }
                break;
            // The back icon closes this screen without touching the fragment.
            case R.id.iv_activity_search_result_back:
                finish();
                break;
        }
    }

    /**
     * Callers must pass one of the TYPE_ constants handled below, because mSearchFragment is
     * assigned only inside these cases and is then added to the container unconditionally.
     */
    private void addSearchFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        switch (mSearchType) {
            // Album search tells AlbumFragment that it is in search mode through the "Type"
            // argument.
            case TYPE_ALBUM:
                mSearchFragment = new AlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putString("Type", "search");
                mSearchFragment.setArguments(bundle);
                break;
            case TYPE_ARTICLE:
                mSearchFragment = new SearchArticleFragment();
                break;
            case TYPE_SHOP:
                mSearchFragment = new SearchShopFragment();
                break;
            // Product search forwards the shop id received by the three-argument open.
            // getStringExtra yields null when the two-argument open was used.
            case TYPE_PRODUCT:
                mSearchFragment = new SearchProductFragment();
                Bundle pBundle = new Bundle();
                pBundle.putString("shop_id", getIntent().getStringExtra("shop_id"));
                mSearchFragment.setArguments(pBundle);
                break;
            case TYPE_EALBUM:
                mSearchFragment = new SearchEAlbumFragment();
                break;
            // Every collection variant gets the same "collect_article" = "collect" argument.
            case TYPE_COLLECT_ARTICLE:
                mSearchFragment = new CollectArticleFragment();
                Bundle articleBundle = new Bundle();
                articleBundle.putString("collect_article", "collect");
                mSearchFragment.setArguments(articleBundle);
                break;
            case TYPE_COLLECT_SHOP:
                mSearchFragment = new CollectShopFragment();
                Bundle shopBundle = new Bundle();
                shopBundle.putString("collect_article", "collect");
                mSearchFragment.setArguments(shopBundle);
                break;
            case TYPE_COLLECT_PRODUCT:
                mSearchFragment = new CollectProductFragment();
                Bundle productBundle = new Bundle();
                productBundle.putString("collect_article", "collect");
                mSearchFragment.setArguments(productBundle);
                break;
            case TYPE_COLLECT_OTHER:
                mSearchFragment = new CollectOtherFragment();
                Bundle otherBundle = new Bundle();
                otherBundle.putString("collect_article", "collect");
                mSearchFragment.setArguments(otherBundle);
                break;
            case TYPE_BFRIEND:
                mSearchFragment = new SearchBFriendFragment();
                break;
            case TYPE_BUSINESS:
                mSearchFragment = new SearchBusinessFragment();
                break;
            case TYPE_COLLECT_VR:
                mSearchFragment = new CollectVRFragment();
                Bundle vRBundle = new Bundle();
                vRBundle.putString("collect_article", "collect");
                mSearchFragment.setArguments(vRBundle);
                break;
            case TYPE_VR:
                mSearchFragment = new SearchVRFragment();
                break;
        }

        // The fragment is added into the container rather than replacing anything, and commit
        // schedules the transaction.
        tx.add(R.id.fl_activity_search_result_container, mSearchFragment);
        tx.commit();
    }

    /**
     * Starts the screen for a search type that needs no extra data.
     */
    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("search_type", type);
        activity.startActivity(intent);
    }

    /**
     * Variant for TYPE_PRODUCT, whose branch in addSearchFragment reads "shop_id" from the intent.
     */
    public static void open(Activity activity, int type, String shopId) {
        Intent intent = new Intent(activity, SearchResultActivity.class);
        intent.putExtra("search_type", type);
        intent.putExtra("shop_id", shopId);
        activity.startActivity(intent);
    }
}
