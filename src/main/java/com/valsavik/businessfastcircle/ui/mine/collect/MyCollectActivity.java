/*
 * Shows the user's saved items as six swipeable pages, with a tab strip on top and a search button
 * that opens a search screen scoped to the current page. The static open method puts a starting
 * page index into the launch intent, and initData reads it back after the pages are built. The
 * field mPosition holds the current page index. It is updated by the page-change listener and by
 * tab clicks, and onClick reads it to pick the search type. Pages and tab titles share one index
 * space: fragment list order must match the order of the collect_tab string array.
 */
package com.valsavik.businessfastcircle.ui.mine.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpFragmentAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.ui.search.SearchResultActivity;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.widget.CustomTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class MyCollectActivity extends BaseActivity {
    private static final String TAG="MyCollectActivity";
    private LinearLayout mBackLL;
    private ImageView mSearchIV;

    private MagicIndicator mTypeTitleMI;
    private ViewPager mGroupProductVP;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private VpFragmentAdapter mVpFragmentAdapter;

    /**
     * Index of the page currently shown, from 0 to 5. It defaults to 0 until initData reads the
     * launch extra.
     */
    private int mPosition;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_collect;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_top_bar_back);
        mSearchIV = (ImageView) byId(R.id.iv_layout_top_bar_operate);
        mTypeTitleMI = (MagicIndicator) byId(R.id.mi_activity_my_collect);
        mGroupProductVP = (ViewPager) byId(R.id.vp_activity_my_collect);
    }

    @Override
    public void initData() {
        // A missing "position" extra falls back to the first page.
        mPosition = getIntent().getIntExtra("position",0);
        // The adapter and page listener must be attached before the next line, otherwise
        // setCurrentItem has no pages to move to.
        showTypeData();
        mGroupProductVP.setCurrentItem(mPosition);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mSearchIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back area closes the screen, and the search icon opens a search scoped to the
        // current page.
        switch (v.getId()) {
            case R.id.iv_layout_top_bar_operate:
                // Indexes follow the fragment order in showTypeData, so 3 is the message page. It
                // has no case here, and onPageSelected hides the icon there.
                switch (mPosition) {
                    case 0:
                        SearchResultActivity.open(mActivity,SearchResultActivity.TYPE_COLLECT_PRODUCT);
                        break;
                    case 1:
                        SearchResultActivity.open(mActivity,SearchResultActivity.TYPE_COLLECT_SHOP);
                        break;
                    case 2:
                        SearchResultActivity.open(mActivity,SearchResultActivity.TYPE_COLLECT_ARTICLE);
                        break;
                    case 4:
                        SearchResultActivity.open(mActivity,SearchResultActivity.TYPE_COLLECT_OTHER);
                        break;
                    case 5:
                        SearchResultActivity.open(mActivity,SearchResultActivity.TYPE_COLLECT_VR);
                        break;
                }
                break;
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            default:break;
        }
    }

    private void showTypeData() {
        final String[] tabArray = getResources().getStringArray(R.array.collect_tab);

        // One Bundle instance is handed to all six fragments, so each gets the same
        // "collect_article" entry with an empty value.
        Bundle bundle = new Bundle();
        bundle.putString("collect_article","");

        // The order of the adds below fixes each page's index: product 0, shop 1, article 2,
        // message 3, other 4, VR 5.
        CollectProductFragment collectProductFragment = new CollectProductFragment();
        collectProductFragment.setArguments(bundle);
        mFragmentList.add(collectProductFragment);

        CollectShopFragment collectShopFragment = new CollectShopFragment();
        collectShopFragment.setArguments(bundle);
        mFragmentList.add(collectShopFragment);

        CollectArticleFragment collectArticleFragment = new CollectArticleFragment();
        collectArticleFragment.setArguments(bundle);
        mFragmentList.add(collectArticleFragment);

        CollectMsgFragment collectMsgFragment = new CollectMsgFragment();
        collectMsgFragment.setArguments(bundle);
        mFragmentList.add(collectMsgFragment);

        CollectOtherFragment otherFragment = new CollectOtherFragment();
        otherFragment.setArguments(bundle);
        mFragmentList.add(otherFragment);

        CollectVRFragment vrFragment = new CollectVRFragment();
        vrFragment.setArguments(bundle);
        mFragmentList.add(vrFragment);

        mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(),mFragmentList);
        mGroupProductVP.setAdapter(mVpFragmentAdapter);

        CommonNavigator commonNavigator = new CommonNavigator(mActivity);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // The number of tabs comes from the string array, not from mFragmentList.
                return tabArray == null ? 0 : tabArray.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new CustomTransitionPagerTitleView(context);
                simplePagerTitleView.setPadding(0, 0, 0, 0);
                // Each title gets a third of the screen width. For example, a 1080 px wide screen
                // gives titles 360 px wide.
                simplePagerTitleView.setWidth(DisplayUtil.getScreenWidth(mActivity) / 3);
                simplePagerTitleView.setText(tabArray[index]);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(mActivity,R.color.colorFontGray6));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(mActivity,R.color.colorBlue));
                // This cast always succeeds because the view was created as a
                // CustomTransitionPagerTitleView two lines above.
                CustomTransitionPagerTitleView titleView = (CustomTransitionPagerTitleView)simplePagerTitleView;
                titleView.setNormalTextSize(16f);
                titleView.setSelectTextSize(16);

                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mPosition is set here as well as in the page listener, so the search
                        // button sees the new page at once.
                        mPosition = index;
                        // Passing false jumps straight to the page without the swipe animation.
                        mGroupProductVP.setCurrentItem(index,false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator pagerIndicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 30 dp width set below, not at the
                // title's width.
                pagerIndicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                pagerIndicator.setLineHeight(UIUtil.dip2px(context, 2));
                pagerIndicator.setLineWidth(UIUtil.dip2px(context, 30));
                pagerIndicator.setColors(ContextCompat.getColor(mActivity,R.color.colorBlue));
                return pagerIndicator;
            }
        });
        mTypeTitleMI.setNavigator(commonNavigator);
        // This listener forwards every ViewPager event to the MagicIndicator, so the underline and
        // title colours follow swipes.
        mGroupProductVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mTypeTitleMI.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // During a drag, position is the page on the left edge of the view, so mPosition
                // can briefly name the page being left.
                mPosition = position;
            }

            @Override
            public void onPageSelected(int position) {
                mTypeTitleMI.onPageSelected(position);
                // This is registered before initData calls setCurrentItem, so a start on another
                // page also passes through here.
                mPosition = position;
                //消息收藏页没有搜索
                if (position == 3) {
                    mSearchIV.setVisibility(View.GONE);
                } else {
                    mSearchIV.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                mTypeTitleMI.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Launch helper. The position should be 0 to 5, matching the page order in showTypeData; it
     * lands in the extra that initData reads.
     */
    public static void open(Activity activity,int position){
        Intent intent = new Intent(activity,MyCollectActivity.class);
        intent.putExtra("position",position);
        activity.startActivity(intent);
    }
}
