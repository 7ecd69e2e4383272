package com.valsavik.businessfastcircle.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.vp.VpFragmentAdapter;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.global.constant.MainConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.service.DynamicMsgSocketService;
import com.valsavik.businessfastcircle.ui.fragment.AlbumFragment;
import com.valsavik.businessfastcircle.ui.message.RecentContactsFragment;
import com.valsavik.businessfastcircle.ui.search.SearchActivity;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.TabContainer;
import com.valsavik.businessfastcircle.widget.TabItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the four tabs of MainConstant over a pager of their fragments. It also owns
 * the Weibo share handler that the detail screens share through, and hears its results.
 */
public class MainActivity extends BaseActivity implements WbShareCallback {

    public static WbShareHandler mShareHandler;

    private static final String EXTRA_TAB = "tab";

    private ViewPager mViewPager;
    private TabContainer mTabContainer;
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Opens the main screen on the tab with the given index of MainConstant.MAIN_TITLE.
     */
    public static void open(Activity activity, int tab) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra(EXTRA_TAB, tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        mViewPager = byId(R.id.vp_activity_main);
        mTabContainer = byId(R.id.tc_activity_main);
    }

    @Override
    public void initData() {
        mShareHandler = new WbShareHandler(this);
        mShareHandler.registerApp();
        // new-moment and friend-request counts are pushed to the signed-in user over the socket
        if (AccountManager.sUserBean != null && AccountManager.sUserBean.getId() != null) {
            DynamicMsgSocketService.start(mActivity, RequestManager.mSocketUrl + AccountManager.sUserBean.getId(), "");
        }

        // 首页: the album grid in its main mode
        AlbumFragment albumFragment = new AlbumFragment();
        Bundle albumArguments = new Bundle();
        albumArguments.putString("Type", "main");
        albumFragment.setArguments(albumArguments);
        mFragmentList.add(albumFragment);
        // 商家中心: its address-book icon shows 通讯录 over the tabs; Back returns
        BusinessCenterFragment businessCenterFragment = new BusinessCenterFragment();
        businessCenterFragment.setOnAddressBookClikListener(new BusinessCenterFragment.OnAddressBookClikListener() {
            @Override
            public void onAddressBookClick() {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).addToBackStack(null).commit();
            }
        });
        mFragmentList.add(businessCenterFragment);
        mFragmentList.add(new BFriendCircleFragment());
        mFragmentList.add(new MineFragment());
        // the conversation list: a fifth tab whose item shows the unread count (TabItem.setChatMsg)
        mFragmentList.add(new RecentContactsFragment());
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mViewPager.setAdapter(new VpFragmentAdapter(getSupportFragmentManager(), mFragmentList));

        List<TabItem> tabItemList = new ArrayList<>();
        for (int i = 0; i < MainConstant.MAIN_TITLE.length; i++) {
            TabItem tabItem = new TabItem();
            tabItem.setTitle(MainConstant.MAIN_TITLE[i]);
            tabItem.setNormalIconId(MainConstant.MAIN_NORMAL_ICON[i]);
            tabItem.setSelectedIconId(MainConstant.MAIN_SELECTED_ICON[i]);
            tabItemList.add(tabItem);
        }
        TabItem msgTabItem = new TabItem();
        msgTabItem.setTitle(getString(R.string.recent_contacts_title));
        msgTabItem.setNormalIconId(R.drawable.tab_message_normal);
        msgTabItem.setSelectedIconId(R.drawable.tab_message_selected);
        msgTabItem.setChatMsg(true);
        tabItemList.add(msgTabItem);
        mTabContainer.setTabItemList(tabItemList);
        selectTab(getIntent().getIntExtra(EXTRA_TAB, 0));
    }

    @Override
    public void initEvent() {
        mTabContainer.setOnTabItemClickListener(new TabContainer.OnTabItemClickListener() {
            @Override
            public void onTabItemClick(TabItem tabItem, int position) {
                mViewPager.setCurrentItem(position, false);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        selectTab(intent.getIntExtra(EXTRA_TAB, 0));
    }

    /**
     * The search of every kind (articles, shops, e-albums, VR, moments, friends): the left icon of
     * 首页's top bar (fragment_album) calls it.
     */
    public void openSearch(View view) {
        startActivity(new Intent(mActivity, SearchActivity.class));
    }

    private void selectTab(int tab) {
        mTabContainer.setSelectItem(tab);
        mViewPager.setCurrentItem(tab, false);
    }

    @Override
    public void onWbShareSuccess() {
        ToastUtil.showShort(mActivity, getString(R.string.prompt_share_success));
    }

    @Override
    public void onWbShareCancel() {
        ToastUtil.showShort(mActivity, getString(R.string.prompt_cancel_share));
    }

    @Override
    public void onWbShareFail() {
        ToastUtil.showShort(mActivity, getString(R.string.prompt_share_fail));
    }
}
