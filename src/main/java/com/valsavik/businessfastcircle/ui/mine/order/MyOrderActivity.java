/*
 * Shows a user's orders as swipeable tabs, one MyOrderFragment per order category, for either the
 * buyer or the seller side. open() passes the starting tab and the side as intent extras. initData
 * reads them, picks the category array, builds tabs and fragments together so that tab i and page
 * i share index i, and decides whether the top-bar operate text shows. Clicking that text opens
 * RefundASOrderActivity with the same side value, and the back area finishes the screen. initData
 * needs the views found by initView, since it changes mOperateTV and fills mOrderTL and mOrderVP.
 */
package com.valsavik.businessfastcircle.ui.mine.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpFragmentAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOrderActivity extends BaseActivity {

    /**
     * Page index selected first, read from the current_item extra; without the extra it is 0, the
     * first tab.
     */
    private int mCurrentItem; // 当前选择项面
    /**
     * Side read from the order_belong extra and compared with ORDER_BELONG_BUYER and
     * ORDER_BELONG_SELLER; without the extra it is 0, which matches neither.
     */
    private int mOrderBelong;  // 订单归属

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    private TabLayout mOrderTL;
    private ViewPager mOrderVP;
    private VpFragmentAdapter mOrderAdapter;
    /**
     * Pages in tab order, filled by whichever tab builder initData calls and then handed to the
     * adapter.
     */
    private List<Fragment> mFragmentList = new ArrayList<>();
    private String[] categoryArray;// 标题

    @Override
    protected int getContentViewId() {
        return R.layout.activity_my_order;
    }

    /**
     * 订单归属买家
     */
    public static final int ORDER_BELONG_BUYER = 1;
    /**
     * 订单归属卖家
     */
    public static final int ORDER_BELONG_SELLER = 2;

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_top_bar_title);
        mTitleTV.setText(getString(R.string.my_order));
        mOperateTV = byId(R.id.tv_layout_top_bar_operate);
        mOperateTV.setText(getString(R.string.refund_sale));

        mOrderTL = byId(R.id.tl_activity_my_order);
        mOrderVP = byId(R.id.vp_activity_my_order);
    }

    @Override
    public void initData() {
        mCurrentItem = getIntent().getIntExtra("current_item", 0);
        mOrderBelong = getIntent().getIntExtra("order_belong", 0);
        // The seller gets the tabs of order_category_seller, any other value those of order_category.
        if (mOrderBelong == ORDER_BELONG_SELLER) {
            initSellerTabData();
        } else {
            initTabData();
        }
        // Only the buyer hides the refund entry. The seller and the default 0 both see it, so a
        // missing extra gives buyer tabs with the operate text visible.
        if (mOrderBelong == ORDER_BELONG_BUYER) {
            mOperateTV.setVisibility(View.GONE);
        } else {
            mOperateTV.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_top_bar_operate:
                // The refund list is opened for the same side this screen was opened with.
                RefundASOrderActivity.open(mActivity, mOrderBelong);
                break;
        }
    }

    /**
     * 买家 初始化订单分类数据
     */
    private void initTabData() {
        //1.添加Tab选项卡
        //标题
        categoryArray = getResources().getStringArray(R.array.order_category);

        // Tab i and fragment i are made in the same pass, and the fragment gets i as its
        // order_status, so a category's position in the string array is the status its page uses;
        // for example, the third entry gives order_status 2.
        for (int i = 0; i < categoryArray.length; i++) {
            TabLayout.Tab tab = mOrderTL.newTab();
            tab.setText(categoryArray[i]);
            mOrderTL.addTab(tab);
            MyOrderFragment myOrderFragment = new MyOrderFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("order_status", i);
            bundle.putInt("order_belong", mOrderBelong);
            myOrderFragment.setArguments(bundle);

            mFragmentList.add(myOrderFragment);

        }

        //2.给ViewPager设置适配器
        mOrderAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // The adapter serves mFragmentList, so page count and order follow the tabs built above.
        mOrderVP.setAdapter(mOrderAdapter);

        //3.将ViewPager和TabLayout绑定在一起
        mOrderTL.setupWithViewPager(mOrderVP);

        //此时tab里的字变成了里面的fragment所带的
        mOrderVP.setCurrentItem(mCurrentItem);

        // 修改标题
        for (int i = 0; i < categoryArray.length; i++) {
            // setupWithViewPager rebuilds the tabs from the adapter and replaces the texts set in
            // the first loop; this pass writes each category title back onto tab i.
            TabLayout.Tab tab = mOrderTL.getTabAt(i);
            tab.setText(categoryArray[i]);
        }
    }

    /**
     * 卖家 初始化订单分类数据
     */
    private void initSellerTabData() {
        //1.添加Tab选项卡
        //标题
        categoryArray = getResources().getStringArray(R.array.order_category_seller);

        for (int i = 0; i < categoryArray.length; i++) {
            TabLayout.Tab tab = mOrderTL.newTab();
            tab.setText(categoryArray[i]);
            mOrderTL.addTab(tab);
            MyOrderFragment myOrderFragment = new MyOrderFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("order_status", i);
            bundle.putInt("order_belong", mOrderBelong);
            myOrderFragment.setArguments(bundle);

            mFragmentList.add(myOrderFragment);
        }

        //2.给ViewPager设置适配器
        mOrderAdapter = new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mOrderVP.setAdapter(mOrderAdapter);

        //3.将ViewPager和TabLayout绑定在一起
        mOrderTL.setupWithViewPager(mOrderVP);
        // Scrollable mode lets each tab take its own width and scroll sideways instead of sharing
        // the bar width equally; only the seller list sets it.
        mOrderTL.setTabMode(TabLayout.MODE_SCROLLABLE);

        //此时tab里的字变成了里面的fragment所带的
        mOrderVP.setCurrentItem(mCurrentItem);

        // 修改标题
        for (int i = 0; i < categoryArray.length; i++) {
            TabLayout.Tab tab = mOrderTL.getTabAt(i);
            tab.setText(categoryArray[i]);
        }
    }


    /**
     * currentItem and orderBelong become the current_item and order_belong extras that initData
     * reads.
     */
    public static void open(Activity activity, int currentItem, int orderBelong) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        intent.putExtra("current_item", currentItem);
        intent.putExtra("order_belong", orderBelong);
        activity.startActivity(intent);
    }
}
