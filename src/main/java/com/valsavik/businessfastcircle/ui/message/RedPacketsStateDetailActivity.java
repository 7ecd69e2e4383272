/*
 * Shows the result screen for one red packet in a chat. open() puts the packet id, a boolean flag
 * and the chat message into an intent; initData reads them back and asks the server for that
 * packet's record, and the reply decides which header, reminder text, amount and record list are
 * shown. The intent flag selects one of two switch trees, and inside each the server's status (0,
 * 1 or 2) and the packet type (0 one-to-one, 1 group, per the field comment) pick the layout.
 * initTopHeight sizes the header to 250, 350 or 450 dp and is called again whenever a branch
 * changes isReceived or isP2PReceived. Parsed sub-records fill mRecordList, which
 * showRecordRecycleView binds; for one-to-one messages the row binder reads the static message and
 * parsed fields instead of the row bean.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.RedPacketsRecordBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.mine.wallet.MyWalletActivity;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.ArcView;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseActivity hooks getContentViewId, initView, initData and initEvent. initData
 * needs initView to have run first, because it calls initTopHeight, which reads the layout params
 * of views found there.
 */
public class RedPacketsStateDetailActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "RedPacketsStateDetailActivity";
    /**
     * Extra keys shared by open() and initData; each is written once in open() and read once in
     * initData, so a renamed key must change on both sides.
     */
    private static final String RED_PACKETS_ID = "packets_id";
    private static final String RECEIVE_STATE = "receive_state";
    private static final String RED_PACKETS_MSG = "red_packets_msg";
    /**
     * Shared with the row binder and the sender "received" branch. initData sets it from the
     * message open() puts in the intent, so a screen the system recreates after the process died
     * has it again; launching this activity any other way leaves it null.
     */
    public static IMMessage mRedPacketsMsg;
    /**
     * initTopHeight casts this frame's layout params to LinearLayout.LayoutParams, so in the
     * layout file the frame must sit inside a LinearLayout or that cast throws.
     */
    private FrameLayout mRootFL;
    private ArcView mBgAV;
    private LinearLayout mBackLL;
    private LinearLayout mRecordLL;
    private LinearLayout mMoneyLL;
    private TextView mReceivedMoneyTV;
    private LinearLayout mReceivedTopLL;
    private TextView mReceiveExplainTV;
    private MsgHeadImageView mSenderAvatarMIV;
    private TextView mSenderTV;
    private ImageView mRedPacketLuckIV;
    private LinearLayout mRemindLL;
    private TextView mRemindTV;
    private LinearLayout mSpaceLL;
    private TextView mReceiveDetailTV;
    private TextView mReceiveDetail2TV;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecordRV;

    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;
    private int mDataStatus = STATUS_REFRESH;
    private int mPage = 1;

    private boolean isReceived;//是否已领取
    //是否可以跳转钱包
    private boolean isJumpWallet1;
    /**
     * isJumpWallet1 guards clicks on mReceiveDetailTV and is set only in group cases of the tree
     * taken when the intent flag is false; isJumpWallet2 guards mReceiveDetail2TV and is set only
     * in status 1 of the other tree; neither is reset to false.
     */
    private boolean isJumpWallet2;
    private String mPacketsId;
    /**
     * Appended to once for each parsed sub-record and never cleared in this class; the adapter
     * holds this same list instance.
     */
    private List<RedPacketsRecordBean> mRecordList = new ArrayList<>();
    private RecyclerCommonAdapter<RedPacketsRecordBean> mRecordAdapter;
    private int mRedPacketType;//0单聊 1群聊
    /**
     * teamCount and teamRedCount are both read from the record's "count" field, and comparing
     * teamHadCount with teamCount tells whether every share of a group packet is taken; e.g. count
     * 5 with haveRecieveCount 5 selects the "empty got" reminder.
     */
    private int teamCount = 0;
    private String mGotNumMin;//最快手气，最小红包时间
    private String mTeamGotValue;//自己领取了多少
    private String mReceiveTime;//单聊自己领取的时间
    private String mValue;//单聊多少金额
    /**
     * Read from haveRecieveValue and haveRecieveCount only when the packet type is 1; for type 0
     * they stay null and 0.
     */
    private String teamHadValue;
    private int teamHadCount;
    private int teamRedCount;
    /**
     * Set only in status 1 of the receiver tree for a non-group packet; once true, initTopHeight
     * uses 450 dp whatever its argument and isReceived say.
     */
    private boolean isP2PReceived = false;

    /**
     * This screen uses the activity_red_packets_receive layout, and every view id found in
     * initView must exist in it.
     */
    @Override
    protected int getContentViewId() {
        return R.layout.activity_red_packets_receive;
    }

    @Override
    public void initView() {
        mRootFL = (FrameLayout) byId(R.id.av_activity_red_packet_receive_root);
        mBgAV = (ArcView) byId(R.id.av_activity_red_packet_receive_bg);
        mBackLL = (LinearLayout) byId(R.id.ll_activity_red_packets_back);
        mRecordLL = (LinearLayout) byId(R.id.ll_activity_red_packets_record);
        mMoneyLL =  (LinearLayout) byId(R.id.ll_activity_red_packets_receive_money);
        mReceivedMoneyTV = (TextView) byId(R.id.tv_activity_red_packets_receive_money);
        mReceivedTopLL = (LinearLayout) byId(R.id.ll_activity_red_packets_receive);
        mReceiveExplainTV = (TextView) byId(R.id.tv_activity_red_packets_receive_not_explain);
        mSenderAvatarMIV = (MsgHeadImageView) byId(R.id.miv_activity_red_packets_receive_sender_avatar);
        mSenderTV = (TextView) byId(R.id.tv_activity_red_packets_receive_sender);
        mRedPacketLuckIV = (ImageView) byId(R.id.iv_activity_red_packets_receive_style);
        mRemindLL = (LinearLayout) byId(R.id.ll_activity_red_packets_receive_remind);
        mRemindTV = (TextView) byId(R.id.tv_activity_red_packets_receive_not_remind);
        mSpaceLL = (LinearLayout) byId(R.id.ll_activity_red_packets_receive_detail);
        mReceiveDetailTV = (TextView) byId(R.id.tv_activity_red_packets_receive_detail);
        mReceiveDetail2TV = (TextView) byId(R.id.tv_activity_red_packets_receive_detail2);
        mRefreshLayout = (SmartRefreshLayout) byId(R.id.trl_activity_red_packets_receive);
        // With refresh and load-more both off, the list only ever shows what the single request
        // from initData returned.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRecordRV = (RecyclerView) byId(R.id.rv_activity_red_packets_receive);
    }

    @Override
    public void initData() {
        // Defaults to false when the extra is missing, so a launch without it takes the first
        // switch tree in the callback.
        isReceived = getIntent().getBooleanExtra(RECEIVE_STATE,false);
        mPacketsId = getIntent().getStringExtra(RED_PACKETS_ID);
        // If the extra is absent, getSerializableExtra returns null and this overwrites the static
        // with null.
        mRedPacketsMsg = (IMMessage) getIntent().getSerializableExtra(RED_PACKETS_MSG);
        // Sizes the header before any reply arrives, from the intent flag alone: 350 dp when it is
        // true, 250 dp when false; the callback may resize it again.
        initTopHeight(false);
        // The only request this screen makes; every later view change happens in its callback.
        getRedPacketsReceiveStatus();
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
        mRecordLL.setOnClickListener(this);
        mReceiveDetailTV.setOnClickListener(this);
        mReceiveDetail2TV.setOnClickListener(this);
    }

    /**
     * Back finishes the screen and the record row opens RedPacketsRecordActivity with no extras;
     * each detail link opens the wallet only when its own flag was set by the callback, otherwise
     * the click does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_activity_red_packets_back:
                finish();
                break;
            case R.id.ll_activity_red_packets_record:
                startActivity(new Intent(mActivity,RedPacketsRecordActivity.class));
                break;
            case R.id.tv_activity_red_packets_receive_detail://立即领取钱/立即提现
                if( isJumpWallet1){
                    //跳转到钱包页面
                    startActivity(new Intent(mActivity,MyWalletActivity.class));
                }
                break;
            case R.id.tv_activity_red_packets_receive_detail2://立即领取钱/立即提现
                if( isJumpWallet2){
                    //跳转到钱包页面
                    startActivity(new Intent(mActivity,MyWalletActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Picks the header height in dp by checking in order: 350 when isReceived and not isExpired,
     * otherwise 250, then 450 replaces either when isP2PReceived is true. Example: sender status 2
     * calls this with true and gets 250; if the user owns a group share, the branch sets
     * isReceived and calls with false, giving 350. The same height goes to the root frame, the top
     * container and the arc background so the three stay the same size.
     */
    private void initTopHeight(boolean isExpired) {
        // The root frame's params object is edited in place; only the top container and arc
        // background are passed back through setLayoutParams below.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRootFL.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) mReceivedTopLL.getLayoutParams();
        layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) mBgAV.getLayoutParams();
        layoutParams3.width = ViewGroup.LayoutParams.MATCH_PARENT;
        LogUtil.e(TAG,"测试高度="+isReceived+","+isExpired);
        if(isReceived && !isExpired){
            layoutParams.height = (int) DisplayUtil.dpToPx(mActivity,350);
            layoutParams2.height = (int) DisplayUtil.dpToPx(mActivity,350);
            layoutParams3.height = (int) DisplayUtil.dpToPx(mActivity,350);
        }else {
            layoutParams.height = (int) DisplayUtil.dpToPx(mActivity,250);
            layoutParams2.height = (int) DisplayUtil.dpToPx(mActivity,250);
            layoutParams3.height = (int) DisplayUtil.dpToPx(mActivity,250);
        }
        if (isP2PReceived) {
            layoutParams.height = (int) DisplayUtil.dpToPx(mActivity,450);
            layoutParams2.height = (int) DisplayUtil.dpToPx(mActivity,450);
            layoutParams3.height = (int) DisplayUtil.dpToPx(mActivity,450);
        }
        // setLayoutParams makes the view lay itself out again with the new height.
        mReceivedTopLL.setLayoutParams(layoutParams2);
        mBgAV.setLayoutParams(layoutParams3);
    }

    /**
     * Sends userId, the packet id as uuid and the login token, passed through
     * RequestManager.encryptParams, to getRedByUuid. AccountManager.sUserBean must be set, because
     * both ids are read from it without a null check.
     */
    private void getRedPacketsReceiveStatus() {
        Map<String,String> map = new HashMap<>();
        map.put("userId",AccountManager.sUserBean.getId());
        map.put("uuid",mPacketsId);
        map.put("loginToken",AccountManager.sUserBean.getLoginToken());
        LogUtil.e(TAG,map.toString());
        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class)
                .getRedByUuid(RequestManager.encryptParams(map))
                .enqueue(new RetrofitCallBack() {
                    // Runs when the server replies: parses the record, fills mRecordList, then
                    // sets the views for the matching tree and status.
                    @Override
                    public void onSuccess(String json) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG,json);
                        // Returns before touching any view when the activity is already finishing,
                        // so a late reply does not update a closing screen.
                        if (isFinishing()) {
                            return;
                        }
                        // getString, getInt and getJSONObject each throw JSONException when a key
                        // is missing or has the wrong type, so any such field jumps to the catch;
                        // views already changed before the throw keep their new state.
                        try {
                            JSONObject resp = new JSONObject(json);
                            String info = resp.getString("info");
                            int code  = resp.getInt("code");
                            // Only code 0 is parsed; any other code shows the server's info text
                            // as a toast and leaves the screen as initData set it.
                            if (code == 0) {
                                JSONObject object = resp.getJSONObject("data");
                                JSONObject objectRecord = object.getJSONObject("redRecord");
                                // isRecieve is kept in isFinished and only logged; the branches
                                // switch on status, kept in isReceive, with the meanings noted
                                // beside it.
                                int isFinished = objectRecord.getInt("isRecieve");
                                int isReceive = objectRecord.getInt("status");//0未领取1已领取2已过期
                                mRedPacketType = objectRecord.getInt("type");
                                // Only type 1 reads count, diff, haveRecieveCount,
                                // haveRecieveValue and style; for type 0 teamCount stays 0 and
                                // mGotNumMin stays null.
                                if (mRedPacketType == 1) {
                                    teamCount = objectRecord.getInt("count");
                                    mGotNumMin = objectRecord.getString("diff");
                                    teamRedCount = objectRecord.getInt("count");
                                    teamHadCount = objectRecord.getInt("haveRecieveCount");
                                    teamHadValue = objectRecord.getString("haveRecieveValue");
                                    int style = objectRecord.getInt("style");
                                    // Style 0 makes the luck icon visible; no branch hides it, so
                                    // otherwise its visibility is whatever the layout sets.
                                    if (style == 0) {
                                        mRedPacketLuckIV.setVisibility(View.VISIBLE);
                                    }
                                }
                                // Read for both types; the one-to-one row binder shows these two
                                // values instead of the row bean's own time and amount.
                                mReceiveTime = objectRecord.getString("recieveTime");
                                mValue = objectRecord.getString("value");
                                LogUtil.e(TAG,"isFinished:"+isFinished+",isReceived："+isReceive);
                                // Each sub-record becomes one row bean. The one whose userId
                                // equals the logged-in user's id sets mTeamGotValue to its amount,
                                // so the field stays null when the user has no share. Example:
                                // userIds "12" and "34" with current user "34" set mTeamGotValue
                                // to the second record's value; if two records matched, the later
                                // one would win.
                                JSONArray jsonArray = objectRecord.getJSONArray("redRecordSubList");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject recorJsonObject = jsonArray.getJSONObject(i);
                                    RedPacketsRecordBean redPacketsRecordBean = new RedPacketsRecordBean();
                                    redPacketsRecordBean.setId(recorJsonObject.getString("id"));
                                    redPacketsRecordBean.setAvatar(recorJsonObject.getString("headPic"));
                                    redPacketsRecordBean.setNickname(recorJsonObject.getString("name"));
                                    redPacketsRecordBean.setMoney(recorJsonObject.getString("value"));
                                    redPacketsRecordBean.setCreateTime(recorJsonObject.getString("createTime"));
                                    redPacketsRecordBean.setPostId(recorJsonObject.getString("userId"));
                                    if (redPacketsRecordBean.getPostId().equals(AccountManager.sUserBean.getId())) {
                                        mTeamGotValue = redPacketsRecordBean.getMoney();
                                    }
                                    mRecordList.add(redPacketsRecordBean);
                                }

                                // The intent flag chooses the tree, not the server; the comment
                                // beside this test calls the false side the non-receiver. An
                                // unknown status falls to default, and only the sender lines after
                                // the switch run.
                                if (isReceived == false) {//不是接收方
                                    switch (isReceive){
                                        case 0://未领取
                                            mRemindLL.setVisibility(View.VISIBLE);
                                            // A one-to-one packet still waiting hides the list and
                                            // shows its value in red_package_money_wait.
                                            if (mRedPacketType == 0) {
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                                mRefreshLayout.setVisibility(View.GONE);
                                                mRemindTV.setText(getString(R.string.red_package_money_wait,objectRecord.getString("value")));
                                            } else {
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                // TextUtils.isEmpty already returns true for null
                                                // and "", so this passes only when the user owns a
                                                // share. isReceived must become true before
                                                // initTopHeight(false) is called, because that flag
                                                // is what raises the header from 250 to 350 dp.
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    isReceived = true;
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                mReceiveDetailTV.setText(R.string.prompt_receive_money_operate);
                                                isJumpWallet1 = true;
                                                // Example: count 3 with haveRecieveCount 3 hides the
                                                // space row and shows red_packets_remind_empty_got
                                                // with count, value and diff; 2 of 3 taken shows
                                                // format_receive_detail with "2", "3" and the taken
                                                // total.
                                                if (teamHadCount == teamCount) {
                                                    mSpaceLL.setVisibility(View.GONE);
                                                    mRemindTV.setText(getString(R.string.red_packets_remind_empty_got, teamCount, mValue, mGotNumMin));
                                                } else {
                                                    mRemindTV.setText(getString(R.string.format_receive_detail, teamHadCount + "", teamRedCount + "",teamHadValue));
                                                }
                                                // mRecordList was fully filled above, before any
                                                // branch ran, so the first bind already has every
                                                // row.
                                                showRecordRecycleView();
                                            }
                                            // Runs for both types in status 0, including
                                            // one-to-one, where mReceiveDetailTV was hidden but
                                            // mReceiveDetail2TV was not.
                                            mReceiveDetail2TV.setText(R.string.red_packets_remind_refund);
                                            LogUtil.e(TAG,"状态不是接收方，未领取=");
                                            break;
                                        case 1://已领取
                                            mRefreshLayout.setVisibility(View.VISIBLE);
                                            mRemindLL.setVisibility(View.VISIBLE);
                                            mRemindTV.setText(getString(R.string.red_package_money_got, objectRecord.getString("value")));
                                            // This needs mRedPacketsMsg, which initData takes
                                            // from the intent open() built.
                                            if (RedPacketsStateDetailActivity.mRedPacketsMsg.getSessionType() == SessionTypeEnum.P2P) {
                                                // Adds a blank bean so the adapter draws exactly one
                                                // row; for a one-to-one message the binder fills
                                                // that row from the chat partner, mReceiveTime and
                                                // mValue, not from the bean.
                                                mRecordList.add(new RedPacketsRecordBean());
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                            } else {
                                                // The same own-share test as status 0; here it also
                                                // shows mReceiveDetailTV and enables its wallet
                                                // jump.
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    isReceived = true;
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                    mReceiveDetailTV.setVisibility(View.VISIBLE);
                                                    mReceiveDetailTV.setText(R.string.prompt_receive_money_operate);
                                                    isJumpWallet1 = true;
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                // The same full-or-partial choice as status 0,
                                                // except that only the partial case puts the refund
                                                // text on mReceiveDetail2TV.
                                                if (teamHadCount == teamCount) {
                                                    mSpaceLL.setVisibility(View.GONE);
                                                    mRemindTV.setText(getString(R.string.red_packets_remind_empty_got, teamCount, mValue, mGotNumMin));
                                                } else {
                                                    mReceiveDetail2TV.setText(R.string.red_packets_remind_refund);
                                                    mRemindTV.setText(getString(R.string.format_receive_detail, teamHadCount + "", teamRedCount + "",teamHadValue));
                                                }
                                            }
                                            showRecordRecycleView();
                                            LogUtil.e(TAG,"状态不是接收方，已领取=");
                                            break;
                                        case 2://已过期
                                            // An expired packet starts at 250 dp; for a group
                                            // packet where the user owns a share, the test below
                                            // sets isReceived and raises it to 350.
                                            initTopHeight(true);
                                            mRemindLL.setVisibility(View.VISIBLE);
                                            if (mRedPacketType == 0) {
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                                mRefreshLayout.setVisibility(View.GONE);
                                                mRemindTV.setText(getString(R.string.red_packets_time_out,objectRecord.getString("value")));
                                            } else {
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    isReceived = true;
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                mMoneyLL.setVisibility(View.VISIBLE);
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                // red_packets_time_out_team takes taken count, total
                                                // count, taken value and packet value, in that
                                                // order.
                                                mRemindTV.setText(getString(R.string.red_packets_time_out_team, teamHadCount,teamRedCount,teamHadValue,mValue));
                                                showRecordRecycleView();
                                            }
                                            // Set for both types; for type 0 this view was just
                                            // hidden, so the text is only visible for group
                                            // packets.
                                            mReceiveDetailTV.setText(R.string.red_packets_remind_time_out);
                                            LogUtil.e(TAG,"状态不是接收方，已过期=");
                                            break;
                                        default:
                                            break;
                                    }
                                }else {
                                    // In this tree isReceived is already true, so each
                                    // initTopHeight(false) call here gives 350 dp without changing
                                    // the flag.
                                    switch (isReceive){
                                        case 0://未领取
                                            // Only group packets change views here; for one-to-one
                                            // only mReceiveDetailTV is hidden.
                                            if (mRedPacketType == 1) {
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                }
                                                // This text is set first, and the count test below
                                                // may replace it, so what finally shows depends on
                                                // teamHadCount and teamCount.
                                                mRemindTV.setText(getString(R.string.red_packets_remind_empty_got, teamCount, mValue, mGotNumMin));
                                                showRecordRecycleView();
                                                if (teamHadCount == teamCount) {
                                                    mRemindTV.setText(getString(R.string.red_packets_remind_empty_got, teamCount, mValue, mGotNumMin));
                                                }else{
                                                    mSpaceLL.setVisibility(View.VISIBLE);
                                                    mReceiveDetail2TV.setText(R.string.red_packets_remind_refund);
                                                    mRemindTV.setText(getString(R.string.format_receive_detail, teamHadCount + "", teamRedCount + "",teamHadValue));
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                            }else {
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                            }
                                            LogUtil.e(TAG,"状态接收方，未领取=");
                                            break;
                                        // Shows the packet's value and enables the wallet jump on
                                        // mReceiveDetail2TV; for a group packet where the user
                                        // owns a share, the amount is then replaced by
                                        // mTeamGotValue.
                                        case 1://已领取
                                            mMoneyLL.setVisibility(View.VISIBLE);
                                            mReceiveDetailTV.setText(R.string.prompt_receive_money_operate);
                                            mReceiveDetail2TV.setText(R.string.prompt_receive_money_operate);
                                            isJumpWallet2 = true;
                                            mReceivedMoneyTV.setText(objectRecord.getString("value"));
                                            if (mRedPacketType == 1) {
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                if (teamHadCount == teamCount) {
                                                    mRemindTV.setText(getString(R.string.red_packets_remind_empty_got, teamCount, mValue, mGotNumMin));
                                                }else {
                                                    mSpaceLL.setVisibility(View.VISIBLE);
                                                    mReceiveDetail2TV.setText(R.string.red_packets_remind_refund);
                                                    mRemindTV.setText(getString(R.string.format_receive_detail, teamHadCount + "", teamRedCount + "",teamHadValue));
                                                }
                                                showRecordRecycleView();
                                            }else{
                                                // isP2PReceived must be set before initTopHeight so
                                                // the header becomes 450 dp; the reminder box and
                                                // list are hidden, and the reminder text is still
                                                // set while its container is gone.
                                                isP2PReceived = true;
                                                initTopHeight(false);
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                mRemindLL.setVisibility(View.GONE);
                                                mRefreshLayout.setVisibility(View.GONE);
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                                mRemindTV.setText(getString(R.string.red_package_money_got, objectRecord.getString("value")));
                                            }
                                            LogUtil.e(TAG,"状态接收方，已领取=");
                                            break;
                                        case 2://已过期
                                            // A type 0 packet keeps 250 dp here; a group packet
                                            // where the user owns a share goes to 350, since
                                            // isReceived is already true in this tree.
                                            initTopHeight(true);
                                            mRemindLL.setVisibility(View.VISIBLE);
                                            if (mRedPacketType == 0) {
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                mReceiveDetail2TV.setText(R.string.red_packets_remind_refund);
                                                mReceiveDetailTV.setVisibility(View.GONE);
                                                mRefreshLayout.setVisibility(View.GONE);
                                                mRemindTV.setText(getString(R.string.red_packets_time_out,objectRecord.getString("value")));
                                            } else {
                                                if (!TextUtils.isEmpty(mTeamGotValue) && !mTeamGotValue.equals("")) {
                                                    initTopHeight(false);
                                                    mMoneyLL.setVisibility(View.VISIBLE);
                                                    mReceivedMoneyTV.setText(mTeamGotValue);
                                                }
                                                mRefreshLayout.setVisibility(View.VISIBLE);
                                                mSpaceLL.setVisibility(View.VISIBLE);
                                                showRecordRecycleView();
                                                mRemindTV.setText(getString(R.string.red_packets_time_out_team, teamHadCount,teamRedCount,teamHadValue,mValue));
                                            }
                                            mReceiveDetailTV.setText(R.string.red_packets_remind_time_out);
                                            LogUtil.e(TAG,"状态接收方，已过期=");
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // Runs for every status once code is 0: loads the sender avatar
                                // with Glide, fills the sender name into format_user_red_packets
                                // and shows the remark.
                                Glide.with((Activity) mActivity).load(objectRecord.getString("fromUserHeadPic")).into(mSenderAvatarMIV);
                                mSenderTV.setText(getString(R.string.format_user_red_packets,objectRecord.getString("fromUserName")));
                                mReceiveExplainTV.setText(objectRecord.getString("remark"));
                            } else {
                                ToastUtil.showShort(mActivity,info);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(TAG,e.getMessage());
                            ToastUtil.showShort(mActivity,R.string.data_exception);
                        }
                    }

                    // The toast is chosen by connectivity at the time of failure:
                    // network_unconnected when offline, server_error otherwise.
                    @Override
                    public void onError(Throwable t) {
                        DialogUtil.hideProgress();
                        LogUtil.e(TAG,t.getMessage());
                        if (!NetworkUtil.isConnected()) {
                            ToastUtil.showShort(mActivity,R.string.network_unconnected);
                        } else {
                            ToastUtil.showShort(mActivity, R.string.server_error);
                        }
                    }
                });
    }

    /**
     * Creates the adapter and layout manager on the first call only; later calls just notify the
     * existing adapter, which reads the same mRecordList instance, so new rows show without
     * binding again.
     */
    private void showRecordRecycleView() {
        if (mRecordAdapter == null) {
            mRecordAdapter = new RecyclerCommonAdapter<RedPacketsRecordBean>(mActivity,R.layout.item_red_packet_record,mRecordList) {
                @Override
                protected void convert(ViewHolder holder, RedPacketsRecordBean recordBean, int position) {
                    RoundedImageView avatarIV = (RoundedImageView) holder.getView(R.id.riv_item_red_packet_record_avatar);
                    // Set visible on every bind because RecyclerView reuses row holders.
                    avatarIV.setVisibility(View.VISIBLE);
                    // The static message's session type, not the row, decides the content. For
                    // P2P, every row shows the chat partner looked up by session id, with
                    // mReceiveTime and mValue formatted through format_business_money; other
                    // sessions use the bean's own avatar, nickname, time and money.
                    if (RedPacketsStateDetailActivity.mRedPacketsMsg.getSessionType() == SessionTypeEnum.P2P) {
                        Glide.with((Activity) mActivity).load(UserInfoHelper.loadBuddyAvatar(RedPacketsStateDetailActivity.mRedPacketsMsg.getSessionId())).into(avatarIV);
                        holder.setText(R.id.tv_item_red_packet_record_nickname, UserInfoHelper.getUserName(RedPacketsStateDetailActivity.mRedPacketsMsg.getSessionId()));
                        holder.setText(R.id.tv_item_red_packet_record_create_time,mReceiveTime);
                        holder.setText(R.id.tv_item_red_packet_record_money,getString(R.string.format_business_money,mValue));
                    }else {
                        Glide.with((Activity) mActivity).load(recordBean.getAvatar()).into(avatarIV);
                        holder.setText(R.id.tv_item_red_packet_record_nickname, recordBean.getNickname());
                        holder.setText(R.id.tv_item_red_packet_record_create_time,recordBean.getCreateTime());
                        holder.setText(R.id.tv_item_red_packet_record_money,getString(R.string.format_business_money,recordBean.getMoney()));
                    }
                }
            };
            // A vertical LinearLayoutManager is attached once, together with the adapter.
            mRecordRV.setLayoutManager(new LinearLayoutManager(mActivity));
            mRecordRV.setAdapter(mRecordAdapter);
        }else {
            mRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * @param context
     * @param packetsId
     * @param isReceived true-已领取，false-未领取
     */
    public static void open(Context context,String packetsId, boolean isReceived,IMMessage message) {
        // isReceived goes into RECEIVE_STATE and later picks the switch tree in the reply
        // callback; packetsId becomes the uuid of the request.
        Intent intent = new Intent(context,RedPacketsStateDetailActivity.class);
        // The message also goes into the intent, where initData reads it, because a screen the
        // system recreates after the process died no longer has the static set here.
        RedPacketsStateDetailActivity.mRedPacketsMsg = message;
        intent.putExtra(RED_PACKETS_ID,packetsId);
        intent.putExtra(RED_PACKETS_MSG,message);
        intent.putExtra(RECEIVE_STATE,isReceived);
        context.startActivity(intent);
    }
}
