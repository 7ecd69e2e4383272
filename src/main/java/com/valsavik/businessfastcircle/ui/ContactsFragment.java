/*
 * Shows the contacts tab as one RecyclerView list: fixed function entries first, then recommended
 * business friends, then all friends sorted and grouped by the first pinyin letter of their
 * nickname. contactData rebuilds the function entries and a fresh adapter, and if a user is signed
 * in it starts two requests: one fills the system groups used by function entries 2 to 5, and the
 * other appends the friends. mPinyinContactList mirrors the sorted tail of mContactsList, so the
 * side bar can turn a letter into a list position. Visibility changes and EventBus events rebuild
 * the list or update the new-friend count on the first entry, and the count is kept in SPUtil so
 * it survives a rebuild.
 */
package com.valsavik.businessfastcircle.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.ContactsAdapter;
import com.valsavik.businessfastcircle.base.BaseFragment;
import com.valsavik.businessfastcircle.bean.AbsContactItemBean;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.bean.ContactFriendItemBean;
import com.valsavik.businessfastcircle.bean.FunContactItem;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.event.UpdateAddFriendNumEvent;
import com.valsavik.businessfastcircle.event.UpdateFriendStateEvent;
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.global.constant.ContactConstant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.account.LoginActivity;
import com.valsavik.businessfastcircle.ui.business.BusinessHomepageActivity;
import com.valsavik.businessfastcircle.ui.contacts.GroupDetailActivity;
import com.valsavik.businessfastcircle.ui.contacts.GroupFriendActivity;
import com.valsavik.businessfastcircle.ui.contacts.NewBusinessActivity;
import com.valsavik.businessfastcircle.ui.message.AddBusinessFriendActivity;
import com.valsavik.businessfastcircle.ui.message.SearchContentActivity;
import com.valsavik.businessfastcircle.ui.message.SelectChatTeamActivity;
import com.valsavik.businessfastcircle.ui.message.SelectMemberActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.PinyinUtils;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.SideBar;
import com.valsavik.businessfastcircle.widget.TopSmoothScroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录 tab
 */
public class ContactsFragment extends BaseFragment {
    private static final String TAG = "ContactsFragment";
    private ImageView mMenuIV;
    private TextView mSearchTV;
    private RecyclerView mContactsRV;
    /**
     * Holds the function items in index order, then recommended friends, then the letter-sorted
     * friends, and is what the adapter and the click handler index into.
     */
    private List<AbsContactItemBean> mContactsList = new ArrayList<>();
    /**
     * The same sorted friend objects as the tail of mContactsList. The side bar offset sum depends
     * on the two lists staying in step.
     */
    private List<ContactFriendItemBean> mPinyinContactList = new ArrayList<>();
    private ContactsAdapter mContactsAdapter;
    /**
     * System groups in server order, only up to the first non-system one. Function item n (2 to 5)
     * reads index n-2.
     */
    private List<CategoryBean> mGroupList = new ArrayList<>();
    private PopupWindow mMenuPopupWindow;
    private RelativeLayout mTopRL;
    private SideBar mSideBar;
    /**
     * One scroller is made in initData and reused for every side bar jump.
     */
    private TopSmoothScroller mScroller;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_contacts;
    }

    @Override
    public void initView() {
        mTopRL = (RelativeLayout) byId(R.id.rl_fragment_contacts_top);//标题栏
        // The cast requires the title bar's parent to be a LinearLayout. The top margin equal to
        // the status bar height pushes the bar below the status bar.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTopRL.getLayoutParams();
        params.setMargins(0, StatusBarUtil.getStatusBarHeight(mActivity), 0, 0);
        mContactsRV = (RecyclerView) byId(R.id.rv_fragment_contacts);
        mSearchTV = (TextView) byId(R.id.tv_fragment_contacts_search);
        mMenuIV = (ImageView) byId(R.id.iv_fragment_contacts_menu);
        mSideBar = (SideBar) byId(R.id.sb_fragment_contacts);

    }

    @Override
    public void initData() {
        // The matching unregister is in onDestroy, so the subscriber methods below receive events
        // for the life of the fragment.
        EventBus.getDefault().register(this);
        mScroller = new TopSmoothScroller(mActivity);
        contactData();
    }

    /**
     * Callers may clear the list first, but this clear alone resets it. A new adapter and listener
     * are built each time, so an old adapter never keeps showing stale items.
     */
    private void contactData() {
        mContactsList.clear();
        for (int i = 0; i < ContactConstant.FUN_NAME.length; i++) {
            // FUN_ICON must be at least as long as FUN_NAME, because both are read with the same
            // index. The index i is stored as the item's own id.
            FunContactItem item = new FunContactItem(ContactConstant.FUN_ICON[i], i, ContactConstant.FUN_NAME[i]);
            mContactsList.add(item);
        }
        mContactsAdapter = new ContactsAdapter(mActivity, mContactsList);
        mContactsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The position indexes mContactsList directly, so the switch below treats list
                // positions 0 to 6 as the function entries. Any function item past 6 matches no
                // case and does nothing.
                AbsContactItemBean contactItemBean = mContactsList.get(position);
                if (contactItemBean.getItemType() == AbsContactItemBean.ItemType.TYPE_FUN) {
                    switch (position) {
                        case 0:
                            //新的商友
                            if(AccountManager.sUserBean!=null){
                                NewBusinessActivity.open(mActivity);
                            }else {
                                startActivity(new Intent(mActivity, LoginActivity.class));
                            }
                            break;
                        case 1:
                            //群聊
                            if(AccountManager.sUserBean!=null){
                                SelectChatTeamActivity.open(mActivity,"contact");
                            }else {
                                startActivity(new Intent(mActivity, LoginActivity.class));
                            }

                            break;
                        case 2:
                            // Cases 2 to 5 open the system group at index position-2. Whether that
                            // group loaded is checked inside selectGroupIntent.
                            selectGroupIntent(2);
                            break;
                        case 3:
                            selectGroupIntent(3);
                            break;
                        case 4:
                            selectGroupIntent(4);
                            break;
                        case 5:
                            selectGroupIntent(5);
                            break;
                        case 6:
                            //群组
                            if(AccountManager.sUserBean!=null){
                                startActivity(new Intent(mActivity,GroupFriendActivity.class));
                            }else {
                                startActivity(new Intent(mActivity, LoginActivity.class));
                            }
                            break;
                    }
                } else {
                    // Both recommended and regular friends take this branch, since every
                    // non-function item is a ContactFriendItemBean.
                    ContactFriendItemBean friendItemBean = (ContactFriendItemBean) contactItemBean;
                    BusinessHomepageActivity.open(mActivity, friendItemBean.getUserBean().getId());
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mContactsRV.setLayoutManager(new LinearLayoutManager(mActivity));
        mContactsRV.setAdapter(mContactsAdapter);
        // Signed out, the list stays at the function items only and no request is sent.
        if(AccountManager.sUserBean!=null){
            getGroupList();
            getContactFriendData();
        }
    }

    @Override
    public void initEvent() {
        mSearchTV.setOnClickListener(new View.OnClickListener() {//搜索
            @Override
            public void onClick(View v) {
               if(AccountManager.sUserBean==null){
                   startActivity(new Intent(mActivity,LoginActivity.class));
               }else {
                   //通讯录搜索
                   SearchContentActivity.open(mActivity,"other");
               }
            }
        });
        mMenuIV.setOnClickListener(new View.OnClickListener() {//更多
            @Override
            public void onClick(View v) {
                showMenuPopupWindow();
            }
        });

        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnChooseLetterChangedListener() {

            @Override
            public void onChooseLetter(String letter) {
                // The side bar letter is matched against uppercased sort letters, and '#' is
                // looked up like any other letter.
                int newListLetterPosition=getPositionForSection (mPinyinContactList,letter.charAt(0));

                if (newListLetterPosition != -1) {
                    //字母分组在整个列表中的位置 = 前置项数量 + 分组下标
                    newListLetterPosition=mContactsList.size()-mPinyinContactList.size()+newListLetterPosition;
                    mScroller.setTargetPosition(newListLetterPosition);
                    // The scroll is skipped when the letter has no friends, since the lookup then
                    // returns -1.
                    mContactsRV.getLayoutManager().startSmoothScroll(mScroller);
                }
                LogUtil.e(TAG,"SideBar="+newListLetterPosition+","+letter);
            }

            @Override
            public void onNoChooseLetter() {

            }
        });
    }

    /**
     * Linear scan that returns the first index whose uppercased sort letter starts with the given
     * character, or -1. In a list sorted by sort letter that index is where the group starts.
     * Every item must already carry a non-empty sort letter, because charAt(0) is read from it.
     */
    public static int getPositionForSection (List<ContactFriendItemBean> list, int sectionIndex) {
        for (int i = 0; i < list.size(); i++) {
            String l = list.get(i).getSortLetter().toUpperCase();
            char firstChar = l.charAt(0);
            if (firstChar == sectionIndex) {//不区分大小写
                return i;
            }
        }
        return -1;
    }


    /**
     * 获取推荐商友列表和所有好友列表
     */
    private void getContactFriendData() {
        // Both requests send the signed-in user's id and login token, passed through
        // RequestManager.encryptParams before enqueueing.
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, "userId=" + map.get("userId"));
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyAllFriend(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {

                    @Override
                    public void onSuccess(String tag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, tag);
                        // An answer that comes after the user has left the screen is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(tag);
                            String info = jsonObject.getString("info");
                            // A non-zero code shows the server's info text and leaves both lists
                            // as they were.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // Both lists are cleared here, mContactsList down to the function
                                // items that contactData put in place, so an earlier answer's
                                // friends go, and friends are appended after them.
                                mPinyinContactList.clear();
                                mContactsList.subList(ContactConstant.FUN_NAME.length, mContactsList.size()).clear();
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray starFriendArray = dataObject.getJSONArray("starFriendList");//推荐商友列表
                                for (int i = 0; i < starFriendArray.length(); i++) {
                                    JSONObject friendObject = starFriendArray.getJSONObject(i);
                                    UserBean u = new UserBean();
                                    u.setId(friendObject.getString("id"));
                                    u.setNickname(friendObject.getString("name"));
                                    u.setAvatar(friendObject.getString("headPic"));
                                    u.setLevel(friendObject.getInt("typeLevel"));
                                    u.setUserType(friendObject.getString("type"));
                                    // Only the first recommended friend is flagged through
                                    // setAdd(true).
                                    if(i==0){
                                        u.setAdd(true);
                                    }
                                    // Recommended friends keep server order and get no sort
                                    // letter, since only the all-friends part is sorted.
                                    ContactFriendItemBean contactFriend = new ContactFriendItemBean(u, AbsContactItemBean.ItemType.TYPE_START_FRIEND);
                                    mContactsList.add(contactFriend);//推荐好友列表
                                }
                                JSONArray allFriendArray = dataObject.getJSONArray("allFriendList");//所有好友列表
                                // Friends are built in a separate list so the sort and the
                                // letter-header flags finish before anything is added to the shown
                                // lists.
                                List<ContactFriendItemBean> newPinyinList = new ArrayList<>();
                                for (int i = 0; i < allFriendArray.length(); i++) {
                                    JSONObject friendObject = allFriendArray.getJSONObject(i);
                                    UserBean u = new UserBean();
                                    u.setId(friendObject.getString("id"));
                                    u.setNickname(friendObject.getString("name"));
                                    u.setAvatar(friendObject.getString("headPic"));
                                    u.setLevel(friendObject.getInt("typeLevel"));
                                    u.setUserType(friendObject.getString("type"));
                                    ContactFriendItemBean contactFriend = new ContactFriendItemBean(u, AbsContactItemBean.ItemType.TYPE_FRIEND);

                                    /*********这里是将好友列表按照组员名字顺序进行字母隔开分组排序功能使用Collections排序出重复字母，再建立一个新list放处理后*********/
                                    //汉字转换成拼音
                                    String pinyin = PinyinUtils.getPingYin(u.getNickname());
                                    String sortString = "";
                                    if (!TextUtils.isEmpty(pinyin)) {
                                        // Only the first pinyin character is kept, uppercased. An
                                        // empty or null result leaves sortString empty, which then
                                        // fails the [A-Z] test.
                                        sortString = pinyin.substring(0, 1).toUpperCase();
                                    }

                                    // 正则表达式，判断首字母是否是英文字母
                                    if (sortString.matches("[A-Z]")) {
                                        contactFriend.setSortLetter(sortString.toUpperCase());
                                    } else {
                                        contactFriend.setSortLetter("#");
                                    }
                                    newPinyinList.add(contactFriend);
                                }
                                // Collections.sort is stable, so friends with the same letter keep
                                // server order. String comparison puts "#" (code 35) before "A"
                                // (code 65), so the # group comes first.
                                Collections.sort(newPinyinList, new Comparator<AbsContactItemBean>() {
                                    @Override
                                    public int compare(AbsContactItemBean lhs, AbsContactItemBean rhs) {
                                        return lhs.getSortLetter().compareTo(rhs.getSortLetter());
                                    }
                                });
                                // Each friend gets the header flag only if it is the first of its
                                // letter group. Example: sorted letters #, A, A, B give true,
                                // true, false, true.
                                for (int i = 0; i < newPinyinList.size(); i++) {
                                    int position = getPositionForSection (newPinyinList, newPinyinList.get(i).getSortLetter().charAt(0));
                                    if (i == position) {
                                        newPinyinList.get(i).setShowLetter(true);//显示排隔
                                    } else {
                                        newPinyinList.get(i).setShowLetter(false);//不显示排隔
                                    }
                                }
                                 // Both lists get the same objects, keeping the side bar offset in
                                 // step with what is shown.
                                 mPinyinContactList.addAll(newPinyinList);
                                 mContactsList.addAll(newPinyinList);
                                 mContactsAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The progress dialog is hidden before the isAdded check, so it closes
                        // even when the rest is skipped.
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!isAdded()) {
                            return;
                        }
                        // The toast tells a missing connection apart from a server failure.
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        }else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }



    /**
     * 获取我所有用户组
     */
    private void getGroupList() {
        Map<String, String> map = new HashMap<>();
        map.put("userId", AccountManager.sUserBean.getId());
        map.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, "userId=" + map.get("userId"));
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyUserGroup(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    @Override
                    public void onSuccess(String tag) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, tag);
                        // An answer that comes after the user has left the screen is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(tag);
                            String info = jsonObject.getString("info");
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // The old groups are dropped only once a successful answer
                                // arrives, so a failed request keeps the previous ones.
                                mGroupList.clear();
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                JSONArray userGroupArray = dataObject.getJSONArray("userGroupList");
                                for (int i = 0; i < userGroupArray.length(); i++) {
                                    JSONObject groupObject = userGroupArray.getJSONObject(i);
                                    CategoryBean categoryBean = new CategoryBean();
                                    categoryBean.setId(groupObject.getString("id"));
                                    categoryBean.setName(groupObject.getString("content"));
                                    //遇到非系统分组即停止
                                    int type = groupObject.getInt("type");
                                    // The loop stops at the first non-system group, so system
                                    // groups must come first in the server array. Since nothing
                                    // before the break is skipped, each group's position in
                                    // mGroupList equals its array index i.
                                    if (type != 0) {
                                        break;
                                    }
                                    categoryBean.setType(groupObject.getInt("type"));
                                    mGroupList.add(categoryBean);
                                    // The adapter is told about each group by its array index, and
                                    // the list is redrawn after every group.
                                    mContactsAdapter.updateGroupDate(i, categoryBean);
                                    mContactsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                ToastUtil.showShort(mActivity, info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG, e.getMessage());
                            ToastUtil.showShort(mActivity, getString(R.string.data_exception));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG, e.getMessage());
                        if (!isAdded()) {
                            return;
                        }
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                        } else {
                            ToastUtil.showShort(mActivity, getString(R.string.server_error));
                        }
                    }
                });
    }

    /**
     * @param index 功能项下标，分组下标为 index-2
     */
    private void selectGroupIntent(int index) {
        LogUtil.e(TAG, mGroupList.size() + "大小" + "+" + index);
        // Example: with 3 groups loaded, index 4 opens mGroupList[2], while index 5 needs a fourth
        // group and shows the toast. That also covers a request still pending or failed, when the
        // list is empty.
        if (mGroupList.size() > index-2) {
            CategoryBean bean = mGroupList.get(index-2);
            // The screen title comes from the function name at the same index, not from the
            // group's server name.
            GroupDetailActivity.open(mActivity, bean.getId(), bean.getType(), ContactConstant.FUN_NAME[index]);
        } else {
            ToastUtil.showShort(mActivity, "未获取到该系统分组!");
        }
    }

    /**
     * 显示或关闭更多菜单
     */
    private void showMenuPopupWindow() {
        // A second tap on the menu icon closes an open menu. Otherwise the window and its
        // listeners are built again.
        if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
            mMenuPopupWindow.dismiss();
        } else {
            View contentView = mInflater.inflate(R.layout.popwindow_msg_menu, null);
            TextView addFriendTV = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_add_friend);
            TextView groupChatTV = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_group_chat);
            TextView scanTV = (TextView) contentView.findViewById(R.id.tv_popwindow_msg_menu_scan);
            addFriendTV.setOnClickListener(new View.OnClickListener() {  //添加朋友点击事件
                @Override
                public void onClick(View v) {
                    // Each menu entry sends a signed-out user to LoginActivity, then closes the
                    // menu in either case.
                    if(AccountManager.sUserBean==null){
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }else {
                        AddBusinessFriendActivity.open(mActivity);
                    }
                    mMenuPopupWindow.dismiss();
                }
            });
            groupChatTV.setOnClickListener(new View.OnClickListener() {  //群聊点击事件
                @Override
                public void onClick(View v) {
                    if(AccountManager.sUserBean==null){
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }else {
                        SelectMemberActivity.open(mActivity, SelectMemberActivity.TYPE_SELECT_GROUP_MSG_MEMBER);
                    }
                    mMenuPopupWindow.dismiss();
                }
            });
            scanTV.setOnClickListener(new View.OnClickListener() {  //扫一扫点击事件
                @Override
                public void onClick(View v) {
                    if(AccountManager.sUserBean==null){
                        startActivity(new Intent(mActivity, LoginActivity.class));
                    }else {
                        startActivity(new Intent(mActivity, ScanActivity.class));
                    }
                    mMenuPopupWindow.dismiss();
                }
            });
            //新建窗口
            mMenuPopupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Returning false lets the touch go on to the entry views, so a tap both closes the
            // window and still reaches their click listeners.
            contentView.setOnTouchListener(new View.OnTouchListener() {  //触摸内容时关闭窗口
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mMenuPopupWindow.dismiss();
                    return false;
                }
            });
            // A focusable, outside-touchable window with a background set closes on taps outside
            // it and on back.
            mMenuPopupWindow.setFocusable(true);
            mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mMenuPopupWindow.setOutsideTouchable(true);
            int[] locations = new int[2];
            mMenuIV.getLocationInWindow(locations); //获取在当前窗口中的位置
            contentView.measure(0, 0);
            // With NO_GRAVITY the coordinates are measured from the window's top-left corner. The
            // menu opens 10dp right of the icon's left edge, directly under the title bar.
            mMenuPopupWindow.showAtLocation(mMenuIV, Gravity.NO_GRAVITY,
                    locations[0] + (int) DisplayUtil.dpToPx(mActivity, 10), mTopRL.getHeight());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtil.e(TAG, "刷新" + isVisibleToUser);
        if (isVisibleToUser) {//界面显示时
            // An empty list means initData has not yet built it, so calls made before that are
            // skipped.
            if(mContactsList.size()>0){
                mContactsList.clear();
                // Rebuilding also sends both requests again when signed in, so friends and groups
                // are fresh each time the tab is shown.
                contactData();
                int addFriendNum = (int) SPUtil.get("friend_add_num", 0);
                // contactData makes new function items whose count is unset, so the saved count is
                // put back on entry 0, the new-friend entry.
                mContactsList.get(0).setNum(addFriendNum);//恢复保存的计数
                mContactsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateFriendStateEvent(UpdateFriendStateEvent event) {//删除好友或成为好友后刷新
        // Friend or group changes elsewhere rebuild the list and fetch again. Unlike
        // setUserVisibleHint, the saved new-friend count is not put back here.
        mContactsList.clear();
        contactData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateGroupStateEvent(UpdateGroupStateEvent event) {//删除群组或成为群友后刷新
        mContactsList.clear();
        contactData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateAddFriendNumEvent(UpdateAddFriendNumEvent event) {//添加好友更新计数
        // Socket-sourced count updates change neither the list nor the saved count.
        if (event.isSocket()) {//忽略socket请求

        } else {
            // Only events arriving after the list is built set the count. The count is saved
            // either way only then, so setUserVisibleHint can restore it after a rebuild.
            if (mContactsList.size() > 0) {
                int num = event.getUnReadNum();
                mContactsList.get(0).setNum(num);//计数
                mContactsAdapter.notifyDataSetChanged();
                SPUtil.put("friend_add_num", event.getUnReadNum());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events from reaching the fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
