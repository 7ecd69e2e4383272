/*
 * Shows red packet records as a pager with one RedPacketsRecordFragment for each entry of
 * MainConstant.RED_PACKETS_RECORD_TITLE, and a MagicIndicator tab strip above it. initData builds
 * the fragments, each told its index through a "type" argument, and then the tab strip, whose
 * titles change color and scale with the selected page. ViewPagerHelper keeps the tabs and the
 * pager in step, and the back bar finishes the activity.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpFragmentAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.global.constant.MainConstant;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.widget.ScaleTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class RedPacketsRecordActivity extends BaseActivity implements View.OnClickListener {
  private static final String TAG = "RedPacketsRecordActivity";

  private MagicIndicator mTopTitleMI;
  private ViewPager mPopularVP;
  /**
   * Filled once by initRedPacketsTabData and then handed to the adapter as its page list.
   */
  private List<Fragment> mFragmentList = new ArrayList<>();
  /**
   * Only read once, to open on the first tab.
   */
  private int mCurrentPosition = 0;
  private VpFragmentAdapter mVpFragmentAdapter;
  private LinearLayout mBackLL;

  @Override protected int getContentViewId() {
    return R.layout.activity_red_packets_record;
  }

  @Override public void initView() {
    mBackLL = byId(R.id.ll_activity_red_packets_record_back);
    mTopTitleMI = byId(R.id.mi_activity_red_packets_record);
    mPopularVP = byId(R.id.vp_activity_red_packets_record_page);
  }

  @Override public void initData() {
    initRedPacketsTabData();
  }

  @Override public void initEvent() {
    mBackLL.setOnClickListener(this);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.ll_activity_red_packets_record_back:
        finish();
        break;
      default:
        break;
    }
  }

  private void initRedPacketsTabData() {
    // Fragment i gets "type" i, the same index as title i, so each tab shows its own fragment.
    for (int i = 0; i < MainConstant.RED_PACKETS_RECORD_TITLE.length; i++) {
      RedPacketsRecordFragment fragment = new RedPacketsRecordFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("type", i);
      fragment.setArguments(bundle);
      mFragmentList.add(fragment);
    }
    mVpFragmentAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
    mPopularVP.setAdapter(mVpFragmentAdapter);
    // Keeps up to two pages on each side of the current one alive; with three titles, no page is
    // recreated when swiping.
    mPopularVP.setOffscreenPageLimit(2);

    final CommonNavigator commonNavigator = new CommonNavigator(mActivity);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override public int getCount() {
        // The tab count follows the same title array as the fragment loop, so tabs and pages stay
        // one to one.
        return MainConstant.RED_PACKETS_RECORD_TITLE == null ? 0
            : MainConstant.RED_PACKETS_RECORD_TITLE.length;
      }

      @Override public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView simplePagerTitleView =
            new ScaleTransitionPagerTitleView(context);
        simplePagerTitleView.setText(MainConstant.RED_PACKETS_RECORD_TITLE[index]);
        simplePagerTitleView.setNormalColor(
            ContextCompat.getColor(mActivity, R.color.colorYellow4));
        simplePagerTitleView.setSelectedColor(
            ContextCompat.getColor(mActivity, R.color.colorYellow3));
        simplePagerTitleView.setTextSize(18);
        simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            // Passing false jumps straight to the page without the smooth-scroll animation.
            mPopularVP.setCurrentItem(index, false);
          }
        });
        return simplePagerTitleView;
      }

      @Override public IPagerIndicator getIndicator(Context context) {
        // Returning null draws no indicator under the tabs, so only the title colors and scaling
        // mark the selection.
        return null;
      }
    });
    mTopTitleMI.setNavigator(commonNavigator);
    LinearLayout titleContainer = commonNavigator.getTitleContainer(); // must after setNavigator
    // Dividers appear only between titles, with a 45 dp padding converted to pixels for the screen
    // density.
    titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
    titleContainer.setDividerPadding((int) DisplayUtil.dpToPx(mActivity, 45));
    // Forwards the pager's scroll and selection changes to the indicator so the selected title
    // follows swipes.
    ViewPagerHelper.bind(mTopTitleMI, mPopularVP);
    mPopularVP.setCurrentItem(mCurrentPosition, false);
  }

  /**
   * Starts this screen; it needs no extras because the tabs come from the constant title array.
   */
  public static void open(Activity activity) {
    activity.startActivity(new Intent(activity, RedPacketsRecordActivity.class));
  }
}
