/*
 * Lets the user pick one contact group for the friend whose id arrives in the launching intent,
 * and sends that choice to the server. initData restores any choice saved earlier in shared
 * preferences and fetches the group list. showGroupListData then marks the restored group and
 * builds a single-select tag layout that ends with an add tag. The chosen group lives in
 * categoryBean, which the tag click listener, the confirm button, back handling and the save
 * prompt all share. An UpdateGroupStateEvent reloads the list, which works because initData
 * registers with EventBus and onDestroy unregisters.
 */
package com.valsavik.businessfastcircle.ui.message.group;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.CategoryBean;
import com.valsavik.businessfastcircle.event.UpdateGroupStateEvent;
import com.valsavik.businessfastcircle.event.UpdateUserInfoEvent;
import com.valsavik.businessfastcircle.global.constant.Constant;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.SPUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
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
 * Description 联系人分组设置
 */
public class GroupSetActivity extends BaseActivity {

    private static final String TAG = "GroupSetActivity";
    /**
     * Intent extra key that open writes and initData reads, so both sides must keep using this
     * constant.
     */
    private static final String EXTRA_FRIEND_ID = "friend_id";

    /**
     * 返回
     */
    private LinearLayout mBackLL;
    /**
     * 标题
     */
    private TextView mTitleTV;
    /**
     * 确定
     */
    private TextView mOperateTV;
    /**
     * 分组列表
     */
    private TagFlowLayout mGroupTFL;
    /**
     * 分组列表数据
     */
    private List<CategoryBean> mGroupList = new ArrayList<>();

    /**
     * A new adapter is built on each showGroupListData call, so a reload replaces the previous
     * adapter and its selection.
     */
    private TagAdapter<CategoryBean> mGroupAdapter;

    /**
     * Created in showTipPopupWindow whenever no window is showing; the button listeners dismiss it
     * through this field.
     */
    private PopupWindow mTipPopupWindow;

    /**
     * Sent as friendIds in updateUserGroup; it is null if the intent carried no such extra.
     */
    private String mFriendId;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_group_set;
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);

        mTitleTV.setText(R.string.group_set);
        mOperateTV.setVisibility(View.VISIBLE);
        mOperateTV.setText(R.string.confirm);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue9));
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorWhite));

        mGroupTFL = (TagFlowLayout) byId(R.id.tfl_activity_group_set_tag);
    }

    @Override
    public void initData() {
        // This registration is paired with the unregister in onDestroy; without it the
        // UpdateGroupStateEvent subscriber never runs.
        EventBus.getDefault().register(mActivity);

        mFriendId = getIntent().getStringExtra(EXTRA_FRIEND_ID);
        // Restores the group stored as JSON by the prompt's save button. A non-null result makes
        // back ask to save and lets confirm send it, and showGroupListData preselects the tag with
        // the same id.
        categoryBean = JSON.parseObject((String) SPUtil.get(Constant.mGroupSetSelect, ""), CategoryBean.class);
        getGroupList();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
    }

    /**
     * Back with a chosen group asks whether to keep it instead of leaving. Confirm refuses to send
     * without a chosen group, so updateUserGroup can rely on categoryBean being non-null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                if (categoryBean != null) {
                    showTipPopupWindow();
                } else {
                    finish();
                }
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                if (categoryBean != null) {
                    updateUserGroup();
                } else {
                    ToastUtil.showShort(mActivity, R.string.please_select_group_class);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取分组列表
     */
    private void getGroupList() {
        Map<String, String> params = new HashMap<>();
        // Both values come from the logged-in user held by AccountManager. This request runs at
        // startup and again on every UpdateGroupStateEvent.
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getMyUserGroup(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Code 0 means success. Any other code shows the server's info text and leaves
                    // the displayed tags unchanged.
                    if (code == 0) {
                        // Clearing first makes a reload replace the entries instead of appending
                        // to them.
                        mGroupList.clear();
                        JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("userGroupList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemJsonObject = jsonArray.getJSONObject(i);
                            CategoryBean positionBean = new CategoryBean();
                            // The server's content field becomes the name. A missing key throws
                            // JSONException, so the catch shows an error and showGroupListData is
                            // not called.
                            positionBean.setId(itemJsonObject.getString("id"));
                            positionBean.setName(itemJsonObject.getString("content"));
                            positionBean.setType(itemJsonObject.getInt("type"));
                            mGroupList.add(positionBean);
                        }
                        // Appends a blank entry with no name, which getView and the click listener
                        // treat as the add tag, so it always sits last. For example, three server
                        // groups give four entries, and position 3 is the add tag.
                        mGroupList.add(new CategoryBean());
                        showGroupListData();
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
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                // Chooses between the no-network message and the generic server error.
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                    return;
                }
                ToastUtil.showShort(mActivity, getString(R.string.server_error));
            }
        });
    }

    /**
     * The currently chosen group, or null when none is chosen. It is set from preferences in
     * initData and replaced by tag taps. Back handling, confirm and the save button all read it.
     */
    private CategoryBean categoryBean;

    /**
     * 显示分组列表数据
     */
    private void showGroupListData() {
        // The restored bean is a separate object from the freshly parsed entries, so the match is
        // by id.
        if (categoryBean != null) {
            for (int i = 0; i < mGroupList.size(); i++) {
                if (categoryBean.getId().equals(mGroupList.get(i).getId())) {
                    mGroupList.get(i).setSelect(true);
                }
            }
        }
        mGroupAdapter = new TagAdapter<CategoryBean>(mGroupList) {
            @Override
            public View getView(FlowLayout parent, int position, CategoryBean categoryBean) {
                View view = mInflater.inflate(R.layout.item_group, null);
                FrameLayout itemLL = (FrameLayout) view.findViewById(R.id.fl_item_group);
                TextView itemNameTV = (TextView) view.findViewById(R.id.tv_item_group);
                ImageView itemAddIV = (ImageView) view.findViewById(R.id.iv_item_group);
                // The background and text color selectors follow the checked state that
                // TagFlowLayout sets on the tag.
                itemLL.setBackgroundResource(R.drawable.selector_gray_blue_tag);
                itemNameTV.setTextColor(ContextCompat.getColorStateList(mActivity, R.color.selector_text_blue_black));
                if (!TextUtils.isEmpty(categoryBean.getName())) {
                    itemNameTV.setText(categoryBean.getName());
                } else {
                    itemNameTV.setVisibility(View.GONE);
                    itemAddIV.setVisibility(View.VISIBLE);
                }
                // Leaves touch handling to the TagFlowLayout, which toggles selection and calls
                // the tag click listener.
                view.setClickable(false);
                return view;
            }

        };
        // Single selection: tapping another tag replaces the previous one.
        mGroupTFL.setMaxSelectCount(1);
        mGroupTFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // An empty name marks the add tag. Tapping it clears categoryBean, so opening the
                // add screen never counts as choosing a group.
                if (TextUtils.isEmpty(mGroupList.get(position).getName())) {
                    GroupAddActivity.open(mActivity);
                    categoryBean = null;
                } else if (mGroupTFL.getSelectedList().contains(position)) {
                    // The layout has already updated its selection when this listener runs, so a
                    // position in the selected list means this tap selected the tag.
                    categoryBean = mGroupList.get(position);
                } else {
                    // Otherwise the tap unselected the chosen tag, so no group is chosen.
                    categoryBean = null;
                }
                return false;
            }
        });
        // The adapter is set before the preselection below, so the restored group shows as checked
        // on the tags just created.
        mGroupTFL.setAdapter(mGroupAdapter);
        for (int i = 0; i < mGroupList.size(); i++) {
            if (mGroupList.get(i).isSelect()) {
                mGroupAdapter.setSelectedList(i);
            }
        }
    }

    /**
     * 更新分组
     */
    private void updateUserGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("userId", AccountManager.sUserBean.getId());
        params.put("loginToken", AccountManager.sUserBean.getLoginToken());
        params.put("friendIds", mFriendId);
        // categoryBean is non-null here because onClick checks it before calling. The int type is
        // sent as its decimal text.
        params.put("groupId", categoryBean.getId());
        params.put("groupType", categoryBean.getType() + "");
        params.put("type", "1");
        LogUtil.e(TAG, params.toString());

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .batchUpdUserFriend(RequestManager.encryptParams(params)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String response) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // On success, UpdateUserInfoEvent notifies other subscribers before the screen
                    // closes. On failure the screen stays open, so the user can retry.
                    if (code == 0) {
                        ToastUtil.showShort(mActivity, R.string.set_group_success);
                        EventBus.getDefault().post(new UpdateUserInfoEvent());
                        finish();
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
            public void onError(Throwable t) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, t.getMessage());
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                    return;
                }
                ToastUtil.showShort(mActivity, getString(R.string.server_error));
            }
        });
    }

    /**
     * 显示提示窗口
     */
    private void showTipPopupWindow() {
        // Calling this while the prompt is showing only dismisses it.
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
            return;
        } else {
            // The first button means do not save and the second means save. Both dismiss the
            // prompt and finish the activity.
            final View view = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView operateTwoTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView operateThreeTV = (TextView) view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            operateTwoTV.setText(R.string.save_not);
            operateThreeTV.setText(R.string.save);
            operateThreeTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            promptTV.setText(R.string.save_edit_remind);
            operateTwoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping the stored choice means the next open starts with no group
                    // selected.
                    if (SPUtil.contains(Constant.mGroupSetSelect)) {
                        SPUtil.remove(Constant.mGroupSetSelect);
                    }
                    mTipPopupWindow.dismiss();
                    finish();
                }
            });
            operateThreeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the current choice as JSON so that initData restores it on the next
                    // open.
                    SPUtil.put(Constant.mGroupSetSelect, JSON.toJSONString(categoryBean));
                    mTipPopupWindow.dismiss();
                    finish();
                }
            });
            // A full-screen window centered over the activity.
            mTipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Starts this screen with the friend id it will update; initData reads it back under the same
     * key.
     */
    public static void open(Activity activity, String friendId) {
        Intent intent = new Intent(activity, GroupSetActivity.class);
        intent.putExtra(EXTRA_FRIEND_ID, friendId);
        activity.startActivity(intent);
    }

    /**
     * Refetches the group list on the main thread because the reload rebuilds views. The tag
     * selection is then rebuilt from the current categoryBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void UpdateGroupStateEvent(UpdateGroupStateEvent event) {
        getGroupList();
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back button in onClick: a pending choice brings up the save prompt
        // instead of leaving.
        if (categoryBean != null) {
            showTipPopupWindow();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the same object that initData registered, so no further events reach the
        // finished activity.
        EventBus.getDefault().unregister(mActivity);
    }
}
