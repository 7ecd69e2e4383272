/*
 * Shows a team's members, minus the current user, in a list grouped by the first pinyin letter of
 * each name, and runs in one of two modes chosen by the intent's type extra. In the common mode
 * the top-bar button switches the list into a selection state, and a later tap removes the
 * selected members through TeamService. In any other mode, tapping a row opens a confirm popup and
 * then transfers team ownership to that member. fetchMember fills mTeamMembers with every member
 * and mMemberList with the shown rows; the search box filters mMemberList in place.
 * showMemberRecycleView is the single refresh point, building the adapter on first use and
 * notifying it on later calls.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.PinyinSortBaseAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.PinyinSortBean;
import com.valsavik.businessfastcircle.event.UpdateTeamInfoEvent;
import com.valsavik.businessfastcircle.event.UpdateTeamMemberEvent;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.PinyinUtils;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.PinyinSortTitleDecoration;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 群组成员管理页面
 */
public class TeamMemberManagerActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Intent key for the mode string; open writes it and initData reads it, and its value is
     * compared against COMMON everywhere.
     */
    private static final String EXTRA_TYPE = "type";

    /**
     * Intent key for the team id that every SDK and TeamHelper call in this screen is scoped to.
     */
    public static final String EXTRA_TEAM_ID = "team_id";
    private static final String TAG = "TeamMemberManagerActivity";
    /**
     * Set once in initData and dereferenced with equals in many places, so the type extra must be
     * present.
     */
    private String mType;

    private LinearLayout mBackLL;
    private TextView mTitleTV, mOperateTV;
    private RecyclerView mMemberRV;
    private PinyinSortBaseAdapter<PinyinSortBean> mMemberAdapter;
    /**
     * Starts false and is only ever set to true, by the first tap on the operate button; it then
     * stays on for the life of the screen.
     */
    private boolean mManagerStatus = false;
    /**
     * Rows shown by the adapter; every refill clears and adds to this same instance rather than
     * reassigning it, so notifyDataSetChanged reflects the changes.
     */
    private List<PinyinSortBean> mMemberList = new ArrayList<>();
    private String mTeamId;
    /**
     * Selected rows; membership is tested by account id through inSelectedList, not by object
     * identity, so a rebuilt row for the same account still counts as selected.
     */
    private List<PinyinSortBean> mSelectMemberList = new ArrayList<>();    ///需要删除的群成员
    private PopupWindow mTipPopupWindow;
    /**
     * Row tapped in owner-selection mode; it must be set before showTipPopupWindow or
     * exchangeTeamCreator read it.
     */
    private PinyinSortBean mSelectBean;
    private EditText mMemberET;
    public static final String COMMON = "common";   ///普通
    public static final String TEAM_CREATOR = "team_creator";  ///选择新群主
    /**
     * Full fetched member list, including the current user; queryMember searches this list rather
     * than the shown rows.
     */
    private List<TeamMember> mTeamMembers = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_team_member_manager;
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);
        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setText(getString(R.string.manage));
        // Resource id 0 clears any background, leaving the button as plain blue text.
        mOperateTV.setBackgroundResource(0);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mMemberRV = byId(R.id.rv_activity_team_member_manager);
        mMemberET = byId(R.id.et_activity_team_member_manager_search);
    }

    @Override
    public void initData() {
        mType = getIntent().getStringExtra(EXTRA_TYPE);
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        // Any type other than COMMON falls into the owner-selection branch, which hides the
        // operate button, so removal is unreachable there.
        if (mType.equals(COMMON)) {
            mTitleTV.setText(getString(R.string.team_member_set));
            mOperateTV.setVisibility(View.VISIBLE);
        } else {
            mTitleTV.setText(getString(R.string.select_new_team_owner));
            mOperateTV.setVisibility(View.GONE);
            mMemberET.setHint(R.string.search);
        }
        // Asynchronous; the list stays empty until the SDK callback fills it.
        fetchMember();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mMemberET.setOnEditorActionListener(this);
        mMemberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A keyword that is empty after trimming restores the full list by fetching again
                // instead of filtering.
                String keyword = editable.toString().trim();
                if (!TextUtils.isEmpty(keyword)) {
                    List<PinyinSortBean> list = new ArrayList<>();
                    // The shown rows are copied before clearing, because the loop reads from the
                    // copy while refilling mMemberList. The filter therefore starts from what is
                    // currently shown rather than from mTeamMembers.
                    list.addAll(mMemberList);
                    mMemberList.clear();
                    for (PinyinSortBean memberBean : list) {
                        // Matching here uses UserInfoHelper's user display name, while the sort
                        // letter below comes from the team display name, so the two may differ for
                        // one member.
                        if (UserInfoHelper.getUserDisplayName(((TeamMember) memberBean.getValue()).getAccount()).equals(keyword) ||
                                UserInfoHelper.getUserDisplayName(((TeamMember) memberBean.getValue()).getAccount()).contains(keyword)) {
                            PinyinSortBean sortBean = new PinyinSortBean<>();
                            sortBean.setValue(((TeamMember) memberBean.getValue()));
                            // The sort letter is the uppercased first pinyin character, e.g. a
                            // name giving "zhang..." yields "Z". A digit or symbol first
                            // character, or an empty pinyin string, fails the [A-Z] test and
                            // becomes "#".
                            String firstPinyin = PinyinUtils.getPingYin(
                                    TeamHelper.getTeamMemberDisplayName(mTeamId, ((TeamMember) memberBean.getValue()).getAccount()));
                            String first = "";
                            if (!TextUtils.isEmpty(firstPinyin)) {
                                first = firstPinyin.substring(0, 1).toUpperCase();
                            }
                            if (first.matches("[A-Z]")) {
                                sortBean.setSortLetters(first.toUpperCase());
                            } else {
                                sortBean.setSortLetters("#");
                            }
                            mMemberList.add(sortBean);
                        }
                    }

                    showMemberRecycleView();
                } else {
                    fetchMember();
                }
            }
        });
    }

    /**
     * Refreshes the list and, in selection state, the delete-button count. Every change to
     * mMemberList, mSelectMemberList or mManagerStatus is followed by a call here.
     */
    private void showMemberRecycleView() {
        if (mManagerStatus) {
            // Shows the selection count in the button label, e.g. after picking three rows the
            // label is formatted with 3.
            mOperateTV.setText(getString(R.string.format_delete, mSelectMemberList.size()));
        }
        // The adapter, layout manager and title decoration are set up only on the first call.
        // Later calls just notify, which keeps the group-title decoration from being added twice.
        if (mMemberAdapter == null) {
            mMemberAdapter = new PinyinSortBaseAdapter<PinyinSortBean>(mActivity, R.layout.item_select_member, mMemberList) {
                @Override
                protected void convert(ViewHolder holder, final PinyinSortBean pinyinSortBean, int position) {
                    ((MsgHeadImageView) holder.getView(R.id.miv_item_select_member_avatar)).loadBuddyAvatar(((TeamMember)pinyinSortBean.getValue()).getAccount());
                    holder.setText(R.id.tv_item_select_member_nickname,
                            TeamHelper.getDisplayNameWithoutMe(mTeamId, ((TeamMember) pinyinSortBean.getValue()).getAccount()));
                    ImageView mSelectedIV = holder.getView(R.id.iv_item_select_member_selected);
                    // The check icon is handled only in common mode; in owner-selection mode its
                    // visibility is left as the item layout sets it.
                    if (mType.equals(COMMON)) {
                        if (!mManagerStatus) {
                            mSelectedIV.setVisibility(View.GONE);
                        } else {
                            mSelectedIV.setVisibility(View.VISIBLE);
                            if (inSelectedList(pinyinSortBean)) {
                                mSelectedIV.setImageResource(R.drawable.selected);
                            } else {
                                mSelectedIV.setImageResource(R.drawable.select_normal);
                            }
                        }
                    }
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mType.equals(COMMON)) {
                                showMemberRecycleView();
                            }
                        }
                    });
                    // A tap in selection state toggles the row by account and redraws so both the
                    // icon and the count update. In owner-selection mode it records the row and
                    // asks for confirmation.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mType.equals(COMMON)) {
                                // In common mode before manage is pressed, a tap does nothing.
                                if (mManagerStatus) {
                                    if (inSelectedList(pinyinSortBean)) {
                                        removeFromSelectedList(pinyinSortBean);
                                    } else {
                                        mSelectMemberList.add(pinyinSortBean);
                                    }
                                    showMemberRecycleView();
                                }
                            } else {
                                mSelectBean = pinyinSortBean;
                                showTipPopupWindow();
                            }
                        }
                    });
                }
            };
            mMemberRV.setLayoutManager(new LinearLayoutManager(mActivity));
            PinyinSortTitleDecoration.TitleAttributes titleAttributes = new PinyinSortTitleDecoration.TitleAttributes(mActivity);
            titleAttributes.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray6));
            titleAttributes.setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray));
            titleAttributes.setTextSize(16);
            titleAttributes.setItemHeight(24);
            titleAttributes.setTextPadding(15);
            //设置分组标题栏属性
            PinyinSortTitleDecoration groupPinyinTitle = new PinyinSortTitleDecoration(titleAttributes);
            mMemberRV.addItemDecoration(groupPinyinTitle);
            mMemberRV.setAdapter(mMemberAdapter);
        } else {
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Linear scan comparing account ids, so the cost grows with the selection size.
     */
    private boolean inSelectedList(PinyinSortBean sortBean) {
        for (PinyinSortBean member : mSelectMemberList) {
            if (((TeamMember)member.getValue()).getAccount().equals(((TeamMember)sortBean.getValue()).getAccount())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first row with a matching account; the break right after remove is what keeps
     * the for-each iterator from being advanced over a modified list.
     */
    private void removeFromSelectedList(PinyinSortBean sortBean) {
        for (PinyinSortBean member : mSelectMemberList) {
            if (((TeamMember)member.getValue()).getAccount().equals(((TeamMember)sortBean.getValue()).getAccount())) {
                mSelectMemberList.remove(member);
                break;
            }
        }
    }

    /**
     * Loads the team's members through the UIKit provider. A failed call or an empty or null
     * result leaves both lists and the view untouched.
     */
    private void fetchMember() {
        NimUIKit.getTeamProvider().fetchTeamMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                if (success) {
                    if (result != null && !result.isEmpty()) {
                        LogUtil.e(TAG, "fetchMember：" + result.size());
                        if (mType.equals(COMMON)) {
                            // The count in the title uses result.size(), so it includes the
                            // current user even though that user is left out of the rows.
                            mTitleTV.setText("(" + getString(R.string.team_member_set) + result.size() + ")");
                        }
                        // Both lists are cleared before refilling, so repeated fetches (e.g. after
                        // clearing the search box) do not duplicate rows.
                        mMemberList.clear();
                        mTeamMembers.clear();
                        mTeamMembers.addAll(result);
                        for (TeamMember member : result) {
                            // The current user is skipped, so AccountManager.sUserBean must
                            // already be set when this callback runs.
                            if (!member.getAccount().equals(AccountManager.sUserBean.getId())) {
                                PinyinSortBean sortBean = new PinyinSortBean<>();
                                sortBean.setValue(member);
                                String firstPinyin = PinyinUtils.getPingYin(
                                        TeamHelper.getTeamMemberDisplayName(mTeamId, member.getAccount()));
                                String first = "";
                                if (!TextUtils.isEmpty(firstPinyin)) {
                                    first = firstPinyin.substring(0, 1).toUpperCase();
                                }
                                if (first.matches("[A-Z]")) {
                                    sortBean.setSortLetters(first.toUpperCase());
                                } else {
                                    sortBean.setSortLetters("#");
                                }
                                mMemberList.add(sortBean);
                            }
                        }

                        showMemberRecycleView();
                    }
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                // The first tap only enters selection state and relabels the button; later taps
                // remove members, and do nothing while no row is selected.
                if (mManagerStatus) {
                    if (mSelectMemberList.size() > 0) {
                        removeMembers();
                    }
                } else {
                    mManagerStatus = true;
                    mOperateTV.setText(getString(R.string.delete));
                    showMemberRecycleView();
                }
                break;
        }
    }


    /**
     * Sends the selected account ids in one SDK request; members is final so the success callback
     * can use it to prune mTeamMembers.
     */
    private void removeMembers() {
        final List<String> members = new ArrayList<>();
        for (PinyinSortBean sortBean : mSelectMemberList) {
            members.add(((TeamMember)sortBean.getValue()).getAccount());
        }

        NIMClient.getService(TeamService.class).removeMembers(mTeamId, members).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                ToastHelper.showToast(mActivity, R.string.remove_member_success);

                // Indexed removal with i-- after each remove, so the element that shifts into slot
                // i is checked too. For example, with rows A,B,C where A and B are selected,
                // removing A at i=0 moves B to index 0, and i-- makes the next pass look at it.
                for (int i = 0; i < mMemberList.size(); i++) {
                    PinyinSortBean sortBean = mMemberList.get(i);
                    if (inSelectedList(sortBean)) {
                        mMemberList.remove(i);
                        i--;
                    }
                }
                // The same backward step keeps the full list in sync, so a later queryMember does
                // not bring removed members back.
                for (int i = 0; i < mTeamMembers.size(); i++) {
                    if (members.contains(mTeamMembers.get(i).getAccount())) {
                        mTeamMembers.remove(i);
                        i--;
                    }
                }
                // Selection is cleared only after both lists are pruned, because the loop above
                // relies on inSelectedList. Clearing it also resets the count shown in the button
                // to zero.
                mSelectMemberList.clear();
                showMemberRecycleView();

                // Posted after the local update so other screens listening on EventBus can reload
                // their member data.
                EventBus.getDefault().post(new UpdateTeamMemberEvent());
            }

            @Override
            public void onFailed(int code) {
                // On failure the selection and both lists stay as they were, so the user can retry
                // with the same choice.
                ToastHelper.showToast(mActivity, R.string.remove_member_failed);
            }

            @Override
            public void onException(Throwable exception) {
                ToastHelper.showToast(mActivity, R.string.remove_member_failed);
            }
        });
    }

    /**
     * Toggles the confirm popup: if it is showing it is dismissed, otherwise a new one is inflated
     * for the member held in mSelectBean.
     */
    private void showTipPopupWindow() {
        if (mTipPopupWindow != null && mTipPopupWindow.isShowing()) {
            mTipPopupWindow.dismiss();
        } else {
            View view = mInflater.inflate(R.layout.popwindow_prompt_operate_two, null);
            TextView promptTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_prompt);
            TextView mOperateOneTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_one);
            TextView mOperateTwoTV = view.findViewById(R.id.tv_popwindow_prompt_operate_two_operate_two);
            mOperateOneTV.setText(R.string.cancel);
            mOperateTwoTV.setText(R.string.confirm);
            mOperateTwoTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
            promptTV.setText(getString(R.string.exchange_user_team_creator, TeamHelper.getDisplayNameWithoutMe(
                    mTeamId, ((TeamMember) mSelectBean.getValue()).getAccount())));
            mOperateOneTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTipPopupWindow.dismiss();
                }
            });

            mOperateTwoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exchangeTeamCreator();
                }
            });

            // Full-screen popup centred over the list; its own cancel and confirm buttons are the
            // way out of it.
            mTipPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTipPopupWindow.showAtLocation(mMemberRV, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * Transfers ownership to mSelectBean's account. On success it dismisses the popup, posts
     * UpdateTeamInfoEvent and closes this screen; on failure the popup stays open.
     */
    private void exchangeTeamCreator() {
        NIMClient.getService(TeamService.class).transferTeam(mTeamId, ((TeamMember) mSelectBean.getValue()).getAccount(), false).
                setCallback(new RequestCallback<List<TeamMember>>() {
                    @Override
                    public void onSuccess(List<TeamMember> members) {
                        mTipPopupWindow.dismiss();
                        ToastHelper.showToast(mActivity, R.string.update_success);
                        UpdateTeamInfoEvent event = new UpdateTeamInfoEvent();
                        EventBus.getDefault().post(event);
                        finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        // The code 802 gets its own no-permission message; every other failure
                        // code is formatted into the generic update-failed text.
                        if (code == 802) {
                            ToastHelper.showToast(mActivity, R.string.no_permission);
                        } else {
                            ToastHelper.showToast(mActivity, String.format(getString(R.string.update_failed), code));
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // The exception's own message is shown directly in a short toast.
                        ToastUtil.showShort(mActivity, exception.getMessage());
                    }
                });
    }

    /**
     * Entry point; type should be COMMON or TEAM_CREATOR, and any value other than COMMON opens
     * the owner-selection mode.
     */
    public static void open(Activity activity, String teamId, String type) {
        Intent intent = new Intent(activity, TeamMemberManagerActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Search run from the keyboard action. It rebuilds the rows from mTeamMembers, matching a
     * substring of the team display name or an exact account id, and skips the current user. An
     * empty keyword leaves the list unchanged.
     */
    private void queryMember() {
        String keyword = mMemberET.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            mMemberList.clear();
            for (TeamMember teamMember : mTeamMembers) {
                if (TeamHelper.getTeamMemberDisplayName(mTeamId, teamMember.getAccount()).contains(keyword) ||
                        TeamHelper.getTeamMemberDisplayName(mTeamId, teamMember.getAccount()).equals(keyword) ||
                        teamMember.getAccount().equals(keyword)) {
                    if (!teamMember.getAccount().equals(AccountManager.sUserBean.getId())) {
                        PinyinSortBean sortBean = new PinyinSortBean<>();
                        sortBean.setValue(teamMember);
                        String firstPinyin = PinyinUtils.getPingYin(
                                TeamHelper.getTeamMemberDisplayName(mTeamId, teamMember.getAccount()));
                        String first = "";
                        if (!TextUtils.isEmpty(firstPinyin)) {
                            first = firstPinyin.substring(0, 1).toUpperCase();
                        }
                        if (first.matches("[A-Z]")) {
                            sortBean.setSortLetters(first.toUpperCase());
                        } else {
                            sortBean.setSortLetters("#");
                        }
                        mMemberList.add(sortBean);
                    }
                }
            }
            showMemberRecycleView();
        }
    }

    /**
     * Only IME_ACTION_DONE runs the search, but true is returned for every action, so the event is
     * always consumed here.
     */
    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        switch (i) {
            case EditorInfo.IME_ACTION_DONE:
                queryMember();
                break;
        }
        return true;
    }
}
