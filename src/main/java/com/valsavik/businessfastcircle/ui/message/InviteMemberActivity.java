/*
 * Lets the user pick members of a team and returns their account ids to the calling activity
 * through the result intent. initData reads the team id and calls fetchMember, which loads the
 * team asynchronously into mAllMemberList without the signed-in user. applyFilter then copies the
 * members that match the search text into mMemberList, which the adapter shows. Tapping a row
 * toggles its id in mSelectList and rebuilds the strip of selected avatars at the top. The operate
 * button returns the ids only when at least one is selected; both back paths return RESULT_OK with
 * no ids.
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
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.SimpleCallback;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.team.model.TeamMember;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberActivity extends BaseActivity {

    private static final String TAG = "InviteMemberActivity";

    private static final String EXTRA_TEAM_ID = "team_id";

    /**
     * Key for the ArrayList<String> of selected account ids; callers read it with
     * getStringArrayListExtra in onActivityResult.
     */
    public static final String RESULT_DATA = "select_id_list";

    private LinearLayout mBackLL;
    private TextView mTitleTV;
    private TextView mOperateTV;

    private EditText mSearchET;
    private LinearLayout mSearchLL;

    private LinearLayout mSelectTopLL;
    private RecyclerView mMemberRecyclerView;

    /**
     * Selected account ids in the order they were tapped; it drives both the row check marks and
     * the avatar strip, and the cast at the operate button works because it is created as an
     * ArrayList.
     */
    private List<String> mSelectList = new ArrayList<>();

    private RecyclerCommonAdapter<UserBean> mMemberCommonAdapter;

    private String mTeamId;

    /**
     * Filtered subset shown on screen; the adapter keeps this exact instance, so it is only ever
     * cleared and refilled.
     */
    private List<UserBean> mMemberList = new ArrayList<>();

    /**
     * Every fetched team member except the signed-in user; each filter pass reads from this list
     * and never changes it.
     */
    private List<UserBean> mAllMemberList = new ArrayList<>();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_invite_member;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns RESULT_OK with an empty intent, so callers must check for the RESULT_DATA
            // extra rather than rely on the result code.
            case R.id.ll_layout_msg_top_bar_back:
                Intent intent1 = new Intent();
                setResult(Activity.RESULT_OK, intent1);
                finish();
                break;

            case R.id.tv_layout_msg_top_bar_operate:
                // With nothing selected the button does nothing and the screen stays open.
                if (mSelectList.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra(RESULT_DATA, (ArrayList<String>) mSelectList);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;

            case R.id.ll_activity_invite_member_search:
                // Tapping the search row makes the edit text focusable and clickable so it can
                // take input.
                mSearchET.setFocusable(true);
                mSearchET.setClickable(true);
                mSearchET.setFocusableInTouchMode(true);
                break;
        }
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = (TextView) byId(R.id.tv_layout_msg_top_bar_title);
        mTitleTV.setText(R.string.select_member);
        mOperateTV = (TextView) byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGreen1));
        mOperateTV.setText(R.string.complete);
        mOperateTV.setVisibility(View.VISIBLE);

        mSearchET = (EditText) byId(R.id.et_activity_invite_member_search);
        mSearchLL = (LinearLayout) byId(R.id.ll_activity_invite_member_search);

        mSelectTopLL = (LinearLayout) byId(R.id.ll_activity_invite_member_top);
        mMemberRecyclerView = (RecyclerView) byId(R.id.rv_activity_invite_member_list);
    }

    @Override
    public void initData() {
        mTeamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        fetchMember();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mSearchLL.setOnClickListener(this);

        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Filtering runs on the full team list held in mAllMemberList. Clearing the text
                // refetches the whole list.
                String s = editable.toString().trim();
                if (TextUtils.isEmpty(s)) {
                    applyFilter(s);
                    fetchMember();
                } else {
                    applyFilter(s);
                }
            }
        });
    }

    private void applyFilter(String s) {
        // Keep only the members whose nickname contains the search text
        mMemberList.clear();
        for (UserBean userBean : mAllMemberList) {
            // The match is case-sensitive, and an empty search text matches every member because
            // any string contains the empty string; for example "" keeps all rows and "An" keeps
            // only nicknames that contain "An" with that exact case.
            if (userBean.getNickname().equals(s) || userBean.getNickname().contains(s)) {
                mMemberList.add(userBean);
            }
        }
        showMemberRecyclerView();
    }

    private void fetchMember() {
        // The full list is rebuilt when the asynchronous fetch returns. The adapter holds this same
        // instance, so it is refilled in place and never reassigned.
        NimUIKit.getTeamProvider().fetchTeamMemberList(mTeamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result, int code) {
                // On failure or an empty result, both lists and the screen keep their earlier
                // contents.
                if (success && result != null && !result.isEmpty()) {
                    LogUtil.e(TAG, "fetchMember-size=" + result.size());
                    mAllMemberList.clear();
                    for (TeamMember teamMember : result) {
                        UserBean userBean = new UserBean();
                        userBean.setId(teamMember.getAccount());
                        String nick = UserInfoHelper.getUserDisplayName(teamMember.getAccount());
                        userBean.setNickname(nick);
                        // The signed-in user is left out of the list, which relies on
                        // AccountManager.sUserBean being set.
                        if (!teamMember.getAccount().equals(AccountManager.sUserBean.getId())) {
                            mAllMemberList.add(userBean);
                        }
                    }
                    // The search text is applied again so that text typed before the fetch
                    // returned still narrows the new list.
                    applyFilter(mSearchET.getText().toString().trim());
                }
            }
        });
    }


    private void showMemberRecyclerView() {
        // The adapter is created on the first filter pass; later passes only notify it, because
        // mMemberList is changed in place.
        if (mMemberCommonAdapter == null) {
            mMemberCommonAdapter = new RecyclerCommonAdapter<UserBean>(mActivity, R.layout.item_select_member, mMemberList) {
                @Override
                protected void convert(ViewHolder holder, UserBean userBean, int position) {
                    ((MsgHeadImageView) holder.getView(R.id.miv_item_select_member_avatar)).loadBuddyAvatar(userBean.getId());
                    holder.setText(R.id.tv_item_select_member_nickname, userBean.getNickname());
                    ImageView mSelectIV = (ImageView) holder.getView(R.id.iv_item_select_member_selected);
                    // Rows are recycled, so both branches set the icon to clear any state left by
                    // the previous binding.
                    mSelectIV.setImageResource(R.drawable.select_normal);
                    if (inSelectedList(userBean.getId())) {
                        mSelectIV.setImageResource(R.drawable.selected);
                    } else {
                        mSelectIV.setImageResource(R.drawable.select_normal);
                    }

                    // A tap toggles the id in mSelectList, flips the row bean's add flag, then
                    // redraws the list and rebuilds the avatar strip; position is the row's index
                    // in mMemberList when it was bound.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String contactSelectId = userBean.getId();
                            if (inSelectedList(contactSelectId)) {
                                removeFromSelectedList(contactSelectId);
                            } else {
                                mSelectList.add(contactSelectId);
                            }
                            mMemberList.get(position).setAdd(!userBean.isAdd());
                            mMemberCommonAdapter.notifyDataSetChanged();
                            showSelectRecyclerView();
                        }
                    });
                }
            };
            mMemberRecyclerView.setAdapter(mMemberCommonAdapter);
            mMemberRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        } else {
            mMemberCommonAdapter.notifyDataSetChanged();
        }
    }

    private void showSelectRecyclerView() {
        // The strip is rebuilt from scratch on each toggle, with one avatar per selected id in
        // selection order.
        mSelectTopLL.removeAllViews();
        for (int i = 0; i < mSelectList.size(); i++) {
            View itemArray = mInflater.inflate(R.layout.item_member_avatar, null);
            MsgHeadImageView mSelectMIV = (MsgHeadImageView) itemArray.findViewById(R.id.mhiv_item_member_avatar);
            // This cast requires the avatar's parent in item_member_avatar to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSelectMIV.getLayoutParams();
            // Each avatar is sized to 45dp by 45dp with a 10dp right margin, converted to pixels
            // for the current screen density.
            layoutParams.width = (int) DisplayUtil.dpToPx(mActivity, 45);
            layoutParams.height = (int) DisplayUtil.dpToPx(mActivity, 45);
            layoutParams.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 10), 0);
            mSelectMIV.setLayoutParams(layoutParams);
            mSelectMIV.loadBuddyAvatar(mSelectList.get(i));
            mSelectTopLL.addView(itemArray);
        }
    }


    /**
     * Linear scan that returns true if any selected id equals accountId.
     */
    private boolean inSelectedList(String accountId) {
        boolean inList = false;
        for (String selectId : mSelectList) {
            if (selectId.equals(accountId)) {
                inList = true;
            }
        }
        return inList;
    }

    /**
     * Removes the first matching id; the break right after remove ends the for-each before its
     * iterator sees the change, which would otherwise throw ConcurrentModificationException.
     */
    private void removeFromSelectedList(String accountId) {
        for (String selectId : mSelectList) {
            if (selectId.equals(accountId)) {
                mSelectList.remove(selectId);
                break;
            }
        }
    }

    /**
     * Starts the picker for a result; the caller gets the selection in onActivityResult under the
     * given requestCode.
     */
    public static void open(Activity activity, String teamId, int requestCode) {
        Intent intent = new Intent(activity, InviteMemberActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // Hardware back behaves like the top bar back button: RESULT_OK with no selection.
        Intent intent2 = new Intent();
        setResult(Activity.RESULT_OK, intent2);
        finish();
    }

}
