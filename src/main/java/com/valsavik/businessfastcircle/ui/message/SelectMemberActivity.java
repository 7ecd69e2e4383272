/*
 * Runs a contact-picking screen whose behaviour is chosen by the int passed under EXTRA_TYPE. The
 * purposes are starting a private or group chat, inviting or removing members, picking reminder or
 * share recipients, sending or returning a user card, and forwarding. initData reads the type and
 * extras, then fills the list. Most types fetch the friend list from the server in getData. The
 * two delete types build it locally from passed ids in getRemoveUserData. Rows are bucketed by the
 * first pinyin letter, sorted and shown through a lazily built adapter. Typing in either search
 * field fills a second list, and closing the keyboard restores the full one. Row taps update
 * mSelectMemberList or mSelectMember and the avatar strip, and the top-bar button then returns a
 * result, creates a team or opens a chat. mMemberList backs both adapters, so every loader and
 * search rewrites the same list instance.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.PinyinSortBaseAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.RecyclerCommonAdapter;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.bean.PinyinSortBean;
import com.valsavik.businessfastcircle.bean.UserBean;
import com.valsavik.businessfastcircle.manager.AccountManager;
import com.valsavik.businessfastcircle.manager.RequestManager;
import com.valsavik.businessfastcircle.net.RetrofitCallBack;
import com.valsavik.businessfastcircle.net.RetrofitRequestInterface;
import com.valsavik.businessfastcircle.ui.message.extension.UserCardAttachment;
import com.valsavik.businessfastcircle.util.DialogUtil;
import com.valsavik.businessfastcircle.util.DisplayUtil;
import com.valsavik.businessfastcircle.util.LogUtil;
import com.valsavik.businessfastcircle.util.NetworkUtil;
import com.valsavik.businessfastcircle.util.PinyinUtils;
import com.valsavik.businessfastcircle.util.StyleUtil;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.valsavik.businessfastcircle.widget.MsgHeadImageView;
import com.valsavik.businessfastcircle.widget.PinyinSortTitleDecoration;
import com.valsavik.businessfastcircle.widget.SideBar;
import com.valsavik.businessfastcircle.widget.TopSmoothScroller;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectMemberActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SelectMemberActivity";

    /**
     * Intent key for an ArrayList of user ids. Invite and card types drop these ids from server
     * results, the delete types keep only these ids, and getRemoveUserData builds the whole list
     * from them.
     */
    private static final String EXTRA_NOT_SHOW_MEMBER_LIST = "not_show_member_list";
    /**
     * Intent key for the Parcelable UserBean whose card is sent; initData reads it only for
     * TYPE_SELECT_MEMBER_INVITE_CARD, so mBeInviteBean stays null for every other type.
     */
    private static final String BE_INVITE_USER = "be_invite";
    /**
     * Result key under which the top-bar button returns an ArrayList of selected user ids, for the
     * invite, delete and default branches of onClick.
     */
    public static final String EXTRA_SELECT_MEMBER_LIST = "select_member_list";
    public static final String EXTRA_SELECT_MEMBER_BEAN_LIST = "select_member_bean_list";
    /**
     * Result key carrying the tapped UserBean as a Serializable when a row is tapped in
     * TYPE_SELECT_MEMBER_GOT_CARD or TYPE_SELECT_FORWARD_MSG; the screen finishes right after.
     */
    public static final String EXTRA_SELECT_USER = "select_user";
    /**
     * Intent key for the mode integer; initData falls back to TYPE_SELECT_PRIVATE_MSG_MEMBER when
     * it is absent.
     */
    public static final String EXTRA_TYPE = "type";

    public static final int TYPE_SELECT_GROUP_MSG = 9;

    /**
     * 创建群聊时，选择成员
     */
    public static final int TYPE_SELECT_GROUP_MSG_MEMBER = 1;

    /**
     * 发起私聊时，选择成员
     */
    public static final int TYPE_SELECT_PRIVATE_MSG_MEMBER = 0;

    /**
     * 邀请群成员时，选择成员
     */
    public static final int TYPE_INVITE_MEMBER_IN_TEAM = 2;
    /**
     * Takes the same branches as TYPE_INVITE_MEMBER_IN_TEAM in every switch here: same title, same
     * exclusion of passed ids and the same multi-select toggling.
     */
    public static final int TYPE_INVITE_MEMBER_IN_GROUP = 7;

    /**
     * 删除群成员时，选择成员
     */
    public static final int TYPE_MEMBER_DELETE_TEAM = 3;
    /**
     * Shares its branches with TYPE_MEMBER_DELETE_TEAM except for the title; both build their rows
     * from the passed id list instead of calling the friend endpoint.
     */
    public static final int TYPE_MEMBER_DELETE_GROUP = 8;

    /**
     * 联系好友
     */
    public static final int TYPE_SELECT_MEMBER_FRIEND = 4;

    /**
     * 发送名片时，选择接收成员
     */
    public static final int TYPE_SELECT_MEMBER_INVITE_CARD = 5;

    /**
     * 选择用户并返回
     */
    public static final int TYPE_SELECT_MEMBER_GOT_CARD = 6;

    /**
     * 选择提醒谁看的成员
     */
    public static final int TYPE_SELECT_BCIRCLE_REMIND_USER = 10;

    /**
     * 选择转发用户
     */
    public static final int TYPE_SELECT_FORWARD_MSG = 11;

    /**
     * 选择分享到用户
     */
    public static final int TYPE_SELECT_SHARE_USER = 12;

    /**
     * Tells a finished request which SmartRefreshLayout call to make: finishRefresh for
     * STATUS_REFRESH, finishLoadMore for STATUS_LOAD; set by the pull listeners just before they
     * reload.
     */
    private static final int STATUS_REFRESH = 1;
    private static final int STATUS_LOAD = 2;

    /**
     * 标题栏
     */
    private LinearLayout mBackLL;
    private TextView mTitleTV;

    /**
     * Top-bar action button whose label shows the selection count; onClick also compares its text
     * with the cancel string, so the label doubles as state.
     */
    private TextView mOperateTV;
    private View mTopViewLine;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Root view whose global layout listener is used to detect the soft keyboard closing.
     */
    private LinearLayout mRootLL;

    /**
     * 成员相关
     */
    private EditText mSearchET;
    private RecyclerView mMemberRV;
    /**
     * Adapter for the search overlay; showSearchRecycleView replaces it with a new instance on
     * every search result, always backed by mMemberList.
     */
    private RecyclerCommonAdapter<PinyinSortBean> mCommonAdapter;
    /**
     * Main list adapter, created once in showMemberRecycleView and afterwards only notified, so it
     * keeps its reference to the mMemberList instance.
     */
    private PinyinSortBaseAdapter<PinyinSortBean> mMemberAdapter;
    private View mEmptyView;
    private View mSearchEmpty;
    /**
     * Letter index whose choices scroll mMemberRV to the first row of that letter bucket.
     */
    private SideBar mSideBar;

    /**
     * Row that opens SelectChatTeamActivity; initData makes it visible only for
     * TYPE_SELECT_GROUP_MSG_MEMBER.
     */
    private LinearLayout mSelectTeamLL;
    /**
     * Holds the selected-avatar strip and the second search field; updateSelectMember shows it in
     * place of mSearchET once at least one member is selected.
     */
    private ScrollView mSelectMemberLL;
    private EditText mSelectSearchET;
    private LinearLayout mTopSelectLL;
    /**
     * Overlay containing mSearchMemberRV and its empty view; the search watchers show it and
     * hideCommentLayout1/2 hide it.
     */
    private LinearLayout mSearchContentLL;
    private RecyclerView mSearchMemberRV;

    /**
     * 加载状态、页码
     */
    private int mDataStatus = STATUS_REFRESH;
    /**
     * Page counter reset to 1 on pull-to-refresh and incremented on load-more.
     */
    private int mPage = 1;

    /**
     * Single selection used only by TYPE_SELECT_PRIVATE_MSG_MEMBER; tapping the same user again
     * clears it back to null.
     */
    private PinyinSortBean mSelectMember;
    /**
     * Shared backing list of both adapters. getData, getRemoveUserData, checkMemberAddType,
     * getSearchFriend, searchTeamGroupMember and the keyboard listener clear and refill it in
     * place, never reassigning it.
     */
    private List<PinyinSortBean> mMemberList = new ArrayList<>();
    /**
     * Last sorted list loaded by getData, getRemoveUserData or getSearchFriend; sidebar positions
     * are looked up in it and searchTeamGroupMember filters from it.
     */
    private List<PinyinSortBean> mPinyinContactList = new ArrayList<>();

    /**
     * 群成员列表，收起软键盘时用于恢复列表
     */
    private List<PinyinSortBean> mTeamGroupMemberList = new ArrayList<>();

    /**
     * 传入的默认选择中的人，忽略重复选择
     */
    private List<UserBean> mInitSelectUserList = new ArrayList<>();

    public int mType = TYPE_SELECT_PRIVATE_MSG_MEMBER;
    /**
     * Multi-selection; membership is tested by UserBean id, not by object identity, so two beans
     * for the same user count as one.
     */
    private List<PinyinSortBean> mSelectMemberList = new ArrayList<>();

    private UserBean mBeInviteBean;

    /**
     * Replaced in initData by the intent's id list; only the open overloads taking
     * notShowMemberList put that extra.
     */
    private List<String> mNotShowMemberList = new ArrayList<>();

    /**
     * Reused smooth scroller; its target position is reset before each sidebar jump.
     */
    private TopSmoothScroller mScroller;

    /**
     * Keyboard detection state: mScreenHeight holds the first visible-frame bottom, and -1 in the
     * two height fields means no measurement has been taken yet.
     */
    private int mScreenHeight = 0;
    private int mKeyboardOldHeight = -1;
    private int mKeyboardNowHeight = -1;

    /**
     * Binds all views. initData and initEvent dereference these fields, so binding must come
     * first. The operate button loses its background, gets blue text and starts visible; some
     * types hide it again in initData.
     */
    @Override
    public void initView() {
        mRootLL = byId(R.id.ll_activity_select_member_root);

        mBackLL = byId(R.id.ll_layout_msg_top_bar_back);
        mTitleTV = byId(R.id.tv_layout_msg_top_bar_title);

        mOperateTV = byId(R.id.tv_layout_msg_top_bar_operate);
        mOperateTV.setBackgroundResource(0);
        mOperateTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
        mOperateTV.setVisibility(View.VISIBLE);

        mRefreshLayout = byId(R.id.srl_activity_select_member);
        StyleUtil.setSmartRefreshStyle(mActivity, mRefreshLayout);

        mMemberRV = byId(R.id.rv_activity_select_member);
        mSearchET = byId(R.id.et_activity_select_member_search);

        mSelectTeamLL = byId(R.id.ll_activity_select_member_team);
        mSelectMemberLL = byId(R.id.sv_activity_select_member_top);
        mSelectSearchET = byId(R.id.et_activity_select_member_top);
        mTopSelectLL = byId(R.id.ll_activity_select_member_list);
        mEmptyView = byId(R.id.view_layout_no_data);

        mSideBar = byId(R.id.sb_activity_select_sidebar);
        mTopViewLine = byId(R.id.view_activity_top_line);
        mSearchContentLL = byId(R.id.ll_activity_select_member_search);
        mSearchMemberRV = byId(R.id.rv_activity_select_member_search);
        mSearchEmpty = byId(R.id.view_activity_select_member_search);
    }

    /**
     * Configures the screen for mType and starts the first load. The title, the operate label and
     * which extras are read all depend on the type.
     */
    @Override
    public void initData() {
        // Resize mode makes the window relayout when the keyboard opens or closes, so the global
        // layout listener in keyboardHideListener fires and can measure the new visible frame.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SELECT_PRIVATE_MSG_MEMBER);
        switch (mType) {
            case TYPE_SELECT_GROUP_MSG_MEMBER:
                mTitleTV.setText(getString(R.string.launch_group_chat));

                mSelectTeamLL.setVisibility(View.VISIBLE);
                // The selection list is still empty here, so the label starts at a count of zero;
                // for the reminder type getData may preselect users and updates the label
                // afterwards.
                mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));

                mSideBar.setVisibility(View.VISIBLE);
                break;
            case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                mTitleTV.setText(getString(R.string.launch_private_msg));
                break;
            case TYPE_INVITE_MEMBER_IN_TEAM:
            case TYPE_INVITE_MEMBER_IN_GROUP:
                mTitleTV.setText(getString(R.string.invite_memeber));

                mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                mOperateTV.setVisibility(View.VISIBLE);

                break;
            case TYPE_MEMBER_DELETE_GROUP:
                mTitleTV.setText(getString(R.string.delete_group_member));

                mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                break;
            case TYPE_MEMBER_DELETE_TEAM:
                mTitleTV.setText(getString(R.string.delete_memeber));

                mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                mOperateTV.setVisibility(View.VISIBLE);
                break;
            case TYPE_SELECT_MEMBER_FRIEND:
                mTitleTV.setText(getString(R.string.contact_business_friend));
                mOperateTV.setVisibility(View.GONE);
                break;
            case TYPE_SELECT_MEMBER_INVITE_CARD:
                mTitleTV.setText(getString(R.string.send_car_member));
                mOperateTV.setVisibility(View.GONE);
                // Only the card-sending type needs the user whose card is sent; row taps in that
                // mode read mBeInviteBean's id, avatar, nickname and create time.
                mBeInviteBean = getIntent().getParcelableExtra(BE_INVITE_USER);
                break;
            case TYPE_SELECT_MEMBER_GOT_CARD:
                mTitleTV.setText(getString(R.string.send_car_member));
                mOperateTV.setVisibility(View.GONE);
                break;
            case TYPE_SELECT_BCIRCLE_REMIND_USER:
                mTitleTV.setText(getString(R.string.remind_who_see));

                mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                mOperateTV.setVisibility(View.VISIBLE);

                // Preselected users handed in by the open overload that takes an ArrayList of
                // UserBean; getData later marks matching rows as selected.
                mInitSelectUserList = (List<UserBean>) getIntent().getSerializableExtra("init_select_user_list");
                break;
            case TYPE_SELECT_FORWARD_MSG:
                mTitleTV.setText(getString(R.string.send_car_member));
                mOperateTV.setVisibility(View.GONE);
                break;
            case TYPE_SELECT_SHARE_USER:
                mTitleTV.setText(getString(R.string.share_to));
                mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                mOperateTV.setVisibility(View.VISIBLE);
                break;
        }

        // Overwrites the empty default list with the extra; getData and getSearchFriend filter
        // against it and getRemoveUserData builds its rows from it.
        mNotShowMemberList = getIntent().getStringArrayListExtra(EXTRA_NOT_SHOW_MEMBER_LIST);

        mScroller = new TopSmoothScroller(mActivity);

        // Delete modes skip the network and build rows from the passed ids; passing true also
        // records them in mTeamGroupMemberList so the full list can be restored after a search.
        if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
            getRemoveUserData(true);
        } else {
            getData();
        }
    }

    /**
     * Wires pull-to-refresh, load-more, both search fields, the sidebar, keyboard detection and
     * the click targets; every reload branches the same way, local ids for the delete types and
     * the server otherwise.
     */
    @Override
    public void initEvent() {
        // Marks the next response as a refresh so the right finish call stops the spinner, then
        // reloads from scratch.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                mDataStatus = STATUS_REFRESH;
                mPage = 1;
                if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                    getRemoveUserData(false);
                } else {
                    getData();
                }
            }
        });

        // Marks the response as a load-more and advances the page counter before reloading.
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                mDataStatus = STATUS_LOAD;
                mPage++;
                if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                    getRemoveUserData(false);
                } else {
                    getData();
                }
            }
        });

        // On a non-empty trimmed query, delete types filter locally and other types query the
        // server, and the overlay and blue underline are shown. An empty query reloads the full
        // list; the overlay stays until the keyboard closes.
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchTxt = editable.toString().trim();
                if (!TextUtils.isEmpty(searchTxt)) {
                    if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                        searchTeamGroupMember(searchTxt);
                    } else {
                        getSearchFriend(searchTxt);
                    }

                    mTopViewLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
                    mSearchContentLL.setVisibility(View.VISIBLE);
                } else {
                    if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                        getRemoveUserData(false);
                    } else {
                        getData();
                    }
                }
            }
        });

        // Same logic for the search field inside the selected-member strip, which replaces
        // mSearchET once anything is selected.
        mSelectSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String searchTxt = editable.toString().trim();
                if (!TextUtils.isEmpty(searchTxt)) {
                    if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                        searchTeamGroupMember(searchTxt);
                    } else {
                        getSearchFriend(searchTxt);
                    }

                    mTopViewLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorBlue));
                    mSearchContentLL.setVisibility(View.VISIBLE);
                } else {
                    if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                        getRemoveUserData(false);
                    } else {
                        getData();
                    }
                }
            }
        });

        // Jumps to the first row of the chosen letter. The offset adds rows that mMemberList holds
        // beyond mPinyinContactList. Example: 12 rows shown, 10 sorted, letter found at index 4
        // gives target 12 - 10 + 4 = 6; with equal sizes the target is just the index.
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnChooseLetterChangedListener() {
            @Override
            public void onChooseLetter(String s) {
                // The letter's char is widened to its code, e.g. 'B' as 66, matching the int
                // section parameter.
                int position = getPositionForSection(mPinyinContactList, s.charAt(0));
                if (position != -1) {
                    int desPos = mMemberList.size() - mPinyinContactList.size() + position;
                    mScroller.setTargetPosition(desPos);
                    mMemberRV.getLayoutManager().startSmoothScroll(mScroller);
                }
            }

            @Override
            public void onNoChooseLetter() {

            }
        });

        // Must be registered after the views exist, since it reads mRootLL and both search fields.
        keyboardHideListener();

        mBackLL.setOnClickListener(this);
        mOperateTV.setOnClickListener(this);
        mSelectTeamLL.setOnClickListener(this);
    }

    /**
     * Detects the keyboard closing by comparing the window's visible bottom with the first value
     * seen. Example: first layout with bottom 1920 stores 1920 and height 0. Opening the keyboard
     * at bottom 1100 gives height 820. Closing it gives 0 again, which differs from 820 and is at
     * most 0, so overlays are hidden and the full list is restored.
     */
    private void keyboardHideListener() {
        mRootLL.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();

                        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        // The first measurement is taken as the keyboard-closed screen height;
                        // every later height is measured against it.
                        if (mScreenHeight == 0) {
                            // 默认屏幕高度（机身屏幕高度）
                            mScreenHeight = r.bottom;
                        }

                        // 输入软件盘的高度
                        mKeyboardNowHeight = mScreenHeight - r.bottom;

                        // Needs a prior measurement and a change, so repeated layout passes at the
                        // same height do nothing.
                        if (mKeyboardOldHeight != -1 && mKeyboardNowHeight != mKeyboardOldHeight) {
                            // 软键盘已收起
                            if (mKeyboardNowHeight <= 0) {
                                hideCommentLayout1();
                                hideCommentLayout2();

                                if (mType == TYPE_MEMBER_DELETE_GROUP || mType == TYPE_MEMBER_DELETE_TEAM) {
                                    // The listener already runs on the UI thread, where
                                    // runOnUiThread executes its Runnable at once, so both nested
                                    // blocks run synchronously in order.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Throws away search results held in the shared list
                                            // and puts back the snapshot from
                                            // getRemoveUserData(true), then redraws through the
                                            // main adapter.
                                            mMemberList.clear();
                                            mMemberList.addAll(mTeamGroupMemberList);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showMemberRecycleView();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Non-delete types reload the friend list from the server to
                                    // replace search results.
                                    getData();
                                }
                            }
                        }

                        // Stored on every pass so the next layout compares against the latest
                        // height.
                        mKeyboardOldHeight = mKeyboardNowHeight;
                    }
                }
        );
    }

    /**
     * Hides the keyboard via mSearchET's window token, resets the underline colour and closes the
     * search overlay.
     */
    private void hideCommentLayout1() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchET.getWindowToken(), 0);

        mTopViewLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorLine));
        mSearchContentLL.setVisibility(View.GONE);
    }

    /**
     * Same as hideCommentLayout1 but uses the token of the field in the selected-member strip; the
     * listener calls both since either field may hold focus.
     */
    private void hideCommentLayout2() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSelectSearchET.getWindowToken(), 0);

        mTopViewLine.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorLine));
        mSearchContentLL.setVisibility(View.GONE);
    }

    /**
     * Sort 、sideBar 、 Letter 相关
     *
     * @param section 传进来的首字母ASCII码
     * @return 首字母下标
     */
    public static int getPositionForSection(List<PinyinSortBean> pinyinList, int section) {
        // Linear scan returning the first index whose sort letter, uppercased, starts with the
        // given character code, or -1 when none matches or the list is empty. Example: buckets [#,
        // A, A, B] with section 'A' return 1. Callers rely on sorted input so that index marks the
        // start of a bucket.
        for (int i = 0; i < pinyinList.size(); i++) {
            PinyinSortBean pinyinBean = pinyinList.get(i);
            String pinyin = pinyinBean.getSortLetters().toUpperCase();
            char firstChar = pinyin.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Handles the back row, the top-bar action button and the team entry row; all row taps are
     * handled inside the adapters instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
            case R.id.tv_layout_msg_top_bar_operate:
                // When the button text equals the cancel string, it closes the screen without a
                // result.
                if (mOperateTV.getText().toString().equals(getString(R.string.cancel))) {
                    finish();
                } else {
                    Intent intent;

                    switch (mType) {
                        // Collects the selected ids and asks TeamCreateHelper to create the team.
                        // On success saveCreateTeam registers the group with the server, and
                        // setTeamNickname then finishes the screen.
                        case TYPE_SELECT_GROUP_MSG_MEMBER:
                            List<String> userIdList = new ArrayList<>();
                            for (int i = 0; i < mSelectMemberList.size(); i++) {
                                UserBean userBean = (UserBean) mSelectMemberList.get(i).getValue();
                                userIdList.add(userBean.getId());
                            }

                            TeamCreateHelper.createAdvancedTeam(mActivity, userIdList, new TeamCreateHelper.CreateTeamListener() {
                                @Override
                                public void onCreateSuccess(Team team) {
                                    saveCreateTeam(team);
                                }
                            });

                            break;
                        // Opens a one-to-one chat with the single selected user without finishing
                        // this screen; with nothing selected it only shows a toast.
                        case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                            if (mSelectMember != null) {
                                CP2PMessageActivity.start(mActivity, ((UserBean) mSelectMember.getValue()).getId(), new DefaultP2PSessionCustomization(), null);
                            } else {
                                ToastUtil.showShort(mActivity, R.string.please_select_member);
                            }
                            break;
                        case TYPE_SELECT_MEMBER_FRIEND:
                            break;
                        // Returns the full UserBean objects under "select_user_list"; an empty
                        // selection still returns RESULT_OK with an empty list.
                        case TYPE_SELECT_BCIRCLE_REMIND_USER:
                            List<UserBean> userBeanList = new ArrayList<>();
                            for (int i = 0; i < mSelectMemberList.size(); i++) {
                                UserBean userBean = (UserBean) mSelectMemberList.get(i).getValue();
                                userBeanList.add(userBean);
                            }

                            intent = new Intent();
                            intent.putExtra("select_user_list", (ArrayList<UserBean>) userBeanList);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        // Same contract as the reminder branch: full beans under
                        // "select_user_list", returned even when empty.
                        case TYPE_SELECT_SHARE_USER:
                            List<UserBean> shareUserList = new ArrayList<>();
                            for (int i = 0; i < mSelectMemberList.size(); i++) {
                                UserBean userBean = (UserBean) mSelectMemberList.get(i).getValue();
                                shareUserList.add(userBean);
                            }

                            intent = new Intent();
                            intent.putExtra("select_user_list", (ArrayList<UserBean>) shareUserList);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                        // Invite, delete and any type without its own case return only user ids,
                        // and require at least one selected member; otherwise a toast is shown and
                        // the screen stays open.
                        case TYPE_INVITE_MEMBER_IN_TEAM:
                        case TYPE_MEMBER_DELETE_TEAM:
                        case TYPE_INVITE_MEMBER_IN_GROUP:
                        case TYPE_MEMBER_DELETE_GROUP:
                        default:
                            if (mSelectMemberList.size() > 0) {
                                List<String> list = new ArrayList<>();
                                for (int i = 0; i < mSelectMemberList.size(); i++) {
                                    UserBean userBean = (UserBean) mSelectMemberList.get(i).getValue();
                                    list.add(userBean.getId());
                                }

                                intent = new Intent();
                                intent.putStringArrayListExtra(EXTRA_SELECT_MEMBER_LIST, (ArrayList<String>) list);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                ToastUtil.showShort(mActivity, R.string.please_select_member);
                            }
                            break;
                    }
                }
                break;
            // Opens team selection with the "chat" argument; this screen stays underneath.
            case R.id.ll_activity_select_member_team:
                SelectChatTeamActivity.open(mActivity, "chat");
                break;
        }
    }

    /**
     * Toggles the empty view on mMemberList's size, then either builds the main adapter, layout
     * manager and header decoration, or only notifies the existing adapter because it already
     * reads the same list instance.
     */
    private void showMemberRecycleView() {
        if (mMemberList.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }

        if (mMemberAdapter == null) {
            // Row binding shared by all types: avatar via Glide, the remark when set or else the
            // nickname, then a type-specific check mark or action label.
            mMemberAdapter = new PinyinSortBaseAdapter<PinyinSortBean>(mActivity, R.layout.item_select_member, mMemberList) {
                @Override
                protected void convert(ViewHolder holder, PinyinSortBean s, int position) {
                    // Every loader stores a UserBean as the value, so this cast holds for all
                    // rows.
                    UserBean member = (UserBean) s.getValue();
                    MsgHeadImageView avatarMIV = holder.getView(R.id.miv_item_select_member_avatar);
                    Glide.with(mActivity).load(member.getAvatar()).into(avatarMIV);

                    ImageView selectedIV = holder.getView(R.id.iv_item_select_member_selected);
                    TextView addTV = holder.getView(R.id.tv_item_select_member_add);

                    String status = member.getStatus();
                    if (TextUtils.isEmpty(member.getRemark()) || member.getRemark().equals("")) {
                        holder.setText(R.id.tv_item_select_member_nickname, member.getNickname());
                    } else {
                        holder.setText(R.id.tv_item_select_member_nickname, member.getRemark());
                    }

                    // Multi-select types and anything unlisted show a check mark based on id
                    // membership in mSelectMemberList.
                    switch (mType) {
                        case TYPE_SELECT_GROUP_MSG_MEMBER:
                        case TYPE_INVITE_MEMBER_IN_TEAM:
                        case TYPE_MEMBER_DELETE_TEAM:
                        case TYPE_INVITE_MEMBER_IN_GROUP:
                        case TYPE_MEMBER_DELETE_GROUP:
                        case TYPE_SELECT_BCIRCLE_REMIND_USER:
                        case TYPE_SELECT_SHARE_USER:
                        case TYPE_SELECT_MEMBER_GOT_CARD:
                        case TYPE_SELECT_FORWARD_MSG:
                        default:
                            if (inSelectedList(s)) {
                                selectedIV.setImageResource(R.drawable.selected);
                            } else {
                                selectedIV.setImageResource(R.drawable.select_normal);
                            }
                            break;
                        // Private chat highlights only the row whose id equals mSelectMember's id.
                        case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                            if (mSelectMember != null && ((UserBean) mSelectMember.getValue()).getId().equals(((UserBean) s.getValue()).getId())) {
                                selectedIV.setImageResource(R.drawable.selected);
                            } else {
                                selectedIV.setImageResource(R.drawable.select_normal);
                            }
                            break;
                        // Friend mode swaps the check mark for an action label chosen by status:
                        // "0", "1" and "2" show already_send, had_add_friend and had_add_refuse in
                        // blue on white, and any other status shows send in white on green.
                        case TYPE_SELECT_MEMBER_FRIEND:
                            selectedIV.setVisibility(View.GONE);
                            addTV.setVisibility(View.VISIBLE);
                            if (status.equals("0")) {
                                addTV.setText(R.string.already_send);
                                addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                                addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                            } else if (status.equals("1")) {
                                addTV.setText(R.string.had_add_friend);
                                addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                                addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                            } else if (status.equals("2")) {
                                addTV.setText(R.string.had_add_refuse);
                                addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                                addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                            } else {
                                addTV.setText(R.string.send);
                                addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                                addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                            }
                            break;
                        case TYPE_SELECT_MEMBER_INVITE_CARD:
                            selectedIV.setVisibility(View.GONE);
                            break;
                    }

                    // Only status "3" leads anywhere: it opens FriendCheckAddActivity with "apply"
                    // and this row's user id.
                    addTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (status.equals("3")) {
                                // 去添加好友
                                FriendCheckAddActivity.open(mActivity, "apply", ((UserBean) s.getValue()).getId());
                            }
                        }
                    });

                    // Row tap behaviour by type. Multi-select types toggle membership and relabel
                    // the button, private chat toggles the single selection, and card and forward
                    // types send or return at once.
                    holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent;

                            switch (mType) {
                                case TYPE_SELECT_GROUP_MSG_MEMBER:
                                case TYPE_INVITE_MEMBER_IN_TEAM:
                                case TYPE_INVITE_MEMBER_IN_GROUP:
                                case TYPE_SELECT_SHARE_USER:
                                    if (inSelectedList(s)) {
                                        removeFromSelectedList(s);
                                    } else {
                                        mSelectMemberList.add(s);
                                    }
                                    if (mSelectMemberList.size() > 0) {
                                        mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                                    } else {
                                        mOperateTV.setText(getString(R.string.confirm));
                                    }
                                    break;
                                // Deselecting also drops the user from mInitSelectUserList;
                                // otherwise the next getData would find the id there and select
                                // the user again.
                                case TYPE_SELECT_BCIRCLE_REMIND_USER:
                                    if (inSelectedList(s)) {
                                        removeFromSelectedList(s);
                                        removeFromInitSelectedList(s);
                                    } else {
                                        mSelectMemberList.add(s);
                                    }
                                    if (mSelectMemberList.size() > 0) {
                                        mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                                    } else {
                                        mOperateTV.setText(getString(R.string.confirm));
                                    }
                                    break;
                                // Tapping the selected user clears the selection, tapping another
                                // replaces it; the label reads confirm in both cases.
                                case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                                    if (mSelectMember != null && ((UserBean) mSelectMember.getValue()).getId().equals(((UserBean) s.getValue()).getId())) {
                                        mSelectMember = null;
                                        mOperateTV.setText(getString(R.string.confirm));
                                    } else {
                                        mSelectMember = s;
                                        mOperateTV.setText(getString(R.string.confirm));
                                    }
                                    break;
                                // The delete label always shows the count, including zero, unlike
                                // the confirm label which drops the number at zero.
                                case TYPE_MEMBER_DELETE_GROUP:
                                    if (inSelectedList(s)) {
                                        removeFromSelectedList(s);
                                    } else {
                                        mSelectMemberList.add(s);
                                    }
                                    mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                                    break;
                                case TYPE_SELECT_MEMBER_FRIEND:
                                    break;
                                // Builds a card attachment from mBeInviteBean and sends it as a
                                // custom P2P message to the tapped user; sendMessage opens that
                                // chat on success.
                                case TYPE_SELECT_MEMBER_INVITE_CARD:
                                    // 发送自定义消息
                                    UserCardAttachment userCardAttachment = new UserCardAttachment();

                                    userCardAttachment.setId(mBeInviteBean.getId());
                                    userCardAttachment.setAvatar(mBeInviteBean.getAvatar());
                                    userCardAttachment.setNickname(mBeInviteBean.getNickname());
                                    userCardAttachment.setCreateTime(mBeInviteBean.getCreateTime());

                                    CustomMessageConfig config = new CustomMessageConfig();
                                    IMMessage message = MessageBuilder.createCustomMessage(((UserBean) s.getValue()).getId(), SessionTypeEnum.P2P, "名片消息", userCardAttachment, config);

                                    sendMessage(message, ((UserBean) s.getValue()).getId());
                                    break;
                                // Returns the tapped user at once and closes the screen.
                                case TYPE_SELECT_MEMBER_GOT_CARD:
                                    intent = new Intent();
                                    intent.putExtra(EXTRA_SELECT_USER, (Serializable) s.getValue());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                                case TYPE_MEMBER_DELETE_TEAM:
                                    if (inSelectedList(s)) {
                                        removeFromSelectedList(s);
                                    } else {
                                        mSelectMemberList.add(s);
                                    }
                                    mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                                    break;
                                case TYPE_SELECT_FORWARD_MSG:
                                    intent = new Intent();
                                    intent.putExtra(EXTRA_SELECT_USER, (Serializable) s.getValue());
                                    setResult(RESULT_OK, intent);
                                    finish();
                                    break;
                            }
                            // Runs for every type, redrawing check marks and rebuilding the avatar
                            // strip after the selection changed.
                            notifyDataSetChanged();
                            updateSelectMember();
                        }
                    });
                }
            };

            // Layout manager and header decoration are set only on first creation; adding the
            // decoration again would stack a second set of letter headers.
            mMemberRV.setLayoutManager(new LinearLayoutManager(mActivity));
            // If building or adding the header decoration throws ArrayIndexOutOfBoundsException,
            // it is logged and the list is still attached below without headers.
            try {
                PinyinSortTitleDecoration.TitleAttributes titleAttributes = new PinyinSortTitleDecoration.TitleAttributes(mActivity);
                titleAttributes.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorGray13))
                        .setTextColor(ContextCompat.getColor(mActivity, R.color.colorGray30))
                        .setTextSize(16)
                        .setItemHeight(24)
                        .setTextPadding(15);

                PinyinSortTitleDecoration decoration = new PinyinSortTitleDecoration(titleAttributes);

                mMemberRV.addItemDecoration(decoration);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }

            mMemberRV.setAdapter(mMemberAdapter);
        } else {
            mMemberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows search results. It toggles the search empty view and builds a new adapter over
     * mMemberList each call, which now holds only the matches. Row binding and taps mirror the
     * main adapter, plus a header row for flagged entries.
     */
    private void showSearchRecycleView() {
        if (mMemberList.size() > 0) {
            mSearchEmpty.setVisibility(View.GONE);
        } else {
            mSearchEmpty.setVisibility(View.VISIBLE);
        }

        mCommonAdapter = new RecyclerCommonAdapter<PinyinSortBean>(mActivity, R.layout.item_select_member, mMemberList) {
            @Override
            protected void convert(ViewHolder holder, PinyinSortBean s, int position) {
                UserBean member = (UserBean) s.getValue();
                LinearLayout topLL = holder.getView(R.id.ll_item_select_member_top);

                MsgHeadImageView avatarMIV = holder.getView(R.id.miv_item_select_member_avatar);
                Glide.with(mActivity).load(member.getAvatar()).into(avatarMIV);

                ImageView selectedIV = holder.getView(R.id.iv_item_select_member_selected);
                TextView addTV = holder.getView(R.id.tv_item_select_member_add);

                String status = member.getStatus();
                boolean isAdd = member.isAdd();

                // isAdd is set in getSearchFriend on the entry at raw response index 0, before
                // filtering and sorting, and drives the header row above that item.
                if (isAdd) {
                    topLL.setVisibility(View.VISIBLE);
                } else {
                    topLL.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(member.getRemark()) || member.getRemark().equals("")) {
                    holder.setText(R.id.tv_item_select_member_nickname, member.getNickname());
                } else {
                    holder.setText(R.id.tv_item_select_member_nickname, member.getRemark());
                }

                switch (mType) {
                    case TYPE_SELECT_GROUP_MSG_MEMBER:
                    case TYPE_INVITE_MEMBER_IN_TEAM:
                    case TYPE_MEMBER_DELETE_TEAM:
                    case TYPE_INVITE_MEMBER_IN_GROUP:
                    case TYPE_MEMBER_DELETE_GROUP:
                    case TYPE_SELECT_BCIRCLE_REMIND_USER:
                    case TYPE_SELECT_SHARE_USER:
                    case TYPE_SELECT_MEMBER_GOT_CARD:
                    case TYPE_SELECT_FORWARD_MSG:
                    default:
                        if (inSelectedList(s)) {
                            selectedIV.setImageResource(R.drawable.selected);
                        } else {
                            selectedIV.setImageResource(R.drawable.select_normal);
                        }
                        break;
                    case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                        if (mSelectMember != null && ((UserBean) mSelectMember.getValue()).getId().equals(((UserBean) s.getValue()).getId())) {
                            selectedIV.setImageResource(R.drawable.selected);
                        } else {
                            selectedIV.setImageResource(R.drawable.select_normal);
                        }
                        break;
                    case TYPE_SELECT_MEMBER_FRIEND:
                        selectedIV.setVisibility(View.GONE);
                        addTV.setVisibility(View.VISIBLE);
                        if (status.equals("0")) {
                            addTV.setText(R.string.already_send);
                            addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                            addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        } else if (status.equals("1")) {
                            addTV.setText(R.string.had_add_friend);
                            addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                            addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        } else if (status.equals("2")) {
                            addTV.setText(R.string.had_add_refuse);
                            addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorBlue8));
                            addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_white_corner_5));
                        } else {
                            addTV.setText(R.string.send);
                            addTV.setTextColor(ContextCompat.getColor(mActivity, R.color.colorWhite));
                            addTV.setBackground(ContextCompat.getDrawable(mActivity, R.drawable.shape_solid_green_corner_5));
                        }
                        break;
                    case TYPE_SELECT_MEMBER_INVITE_CARD:
                        selectedIV.setVisibility(View.GONE);
                        break;
                }

                addTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (status.equals("3")) {
                            // 去添加好友
                            FriendCheckAddActivity.open(mActivity, "apply", ((UserBean) s.getValue()).getId());
                        }
                    }
                });

                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;

                        switch (mType) {
                            case TYPE_SELECT_GROUP_MSG_MEMBER:
                            case TYPE_INVITE_MEMBER_IN_TEAM:
                            case TYPE_INVITE_MEMBER_IN_GROUP:
                            case TYPE_SELECT_SHARE_USER:
                                if (inSelectedList(s)) {
                                    removeFromSelectedList(s);
                                } else {
                                    mSelectMemberList.add(s);
                                }
                                if (mSelectMemberList.size() > 0) {
                                    mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                                } else {
                                    mOperateTV.setText(getString(R.string.confirm));
                                }
                                break;
                            case TYPE_SELECT_BCIRCLE_REMIND_USER:
                                if (inSelectedList(s)) {
                                    removeFromSelectedList(s);
                                    removeFromInitSelectedList(s);
                                } else {
                                    mSelectMemberList.add(s);
                                }
                                if (mSelectMemberList.size() > 0) {
                                    mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                                } else {
                                    mOperateTV.setText(getString(R.string.confirm));
                                }
                                break;
                            case TYPE_SELECT_PRIVATE_MSG_MEMBER:
                                if (mSelectMember != null && ((UserBean) mSelectMember.getValue()).getId().equals(((UserBean) s.getValue()).getId())) {
                                    mSelectMember = null;
                                    mOperateTV.setText(getString(R.string.confirm));
                                } else {
                                    mSelectMember = s;
                                    mOperateTV.setText(getString(R.string.confirm));
                                }
                                break;
                            case TYPE_MEMBER_DELETE_GROUP:
                                if (inSelectedList(s)) {
                                    removeFromSelectedList(s);
                                } else {
                                    mSelectMemberList.add(s);
                                }
                                mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                                break;
                            case TYPE_SELECT_MEMBER_FRIEND:
                                break;
                            case TYPE_SELECT_MEMBER_INVITE_CARD:
                                // 发送自定义消息
                                UserCardAttachment userCardAttachment = new UserCardAttachment();

                                userCardAttachment.setId(mBeInviteBean.getId());
                                userCardAttachment.setAvatar(mBeInviteBean.getAvatar());
                                userCardAttachment.setNickname(mBeInviteBean.getNickname());
                                userCardAttachment.setCreateTime(mBeInviteBean.getCreateTime());

                                CustomMessageConfig config = new CustomMessageConfig();
                                IMMessage message = MessageBuilder.createCustomMessage(((UserBean) s.getValue()).getId(), SessionTypeEnum.P2P, "名片消息", userCardAttachment, config);

                                sendMessage(message, ((UserBean) s.getValue()).getId());
                                break;
                            // Forwarding and card return share one branch here; both hand back the
                            // tapped user and finish.
                            case TYPE_SELECT_FORWARD_MSG:
                            case TYPE_SELECT_MEMBER_GOT_CARD:
                                intent = new Intent();
                                intent.putExtra(EXTRA_SELECT_USER, (Serializable) s.getValue());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            case TYPE_MEMBER_DELETE_TEAM:
                                if (inSelectedList(s)) {
                                    removeFromSelectedList(s);
                                } else {
                                    mSelectMemberList.add(s);
                                }
                                mOperateTV.setText(getString(R.string.delete_num, mSelectMemberList.size()));
                                break;
                        }
                        notifyDataSetChanged();
                        updateSelectMember();
                    }
                });
            }
        };

        // The adapter is replaced on every search, so the layout manager is set each time as well.
        mSearchMemberRV.setAdapter(mCommonAdapter);
        mSearchMemberRV.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    /**
     * Id match against the selection for a plain UserBean; getData uses it while preselecting
     * users handed in by the caller.
     */
    private boolean inSelectedList(UserBean targetUser) {
        boolean inSelectedList = false;
        for (PinyinSortBean pinyinSort : mSelectMemberList) {
            if (((UserBean) pinyinSort.getValue()).getId().equals(targetUser.getId())) {
                inSelectedList = true;
                break;
            }
        }
        return inSelectedList;
    }

    /**
     * Same id match for a list row; all toggling and check-mark logic goes through this overload.
     */
    private boolean inSelectedList(PinyinSortBean targetPinyin) {
        boolean inSelectedList = false;
        for (PinyinSortBean pinyinSort : mSelectMemberList) {
            if (((UserBean) pinyinSort.getValue()).getId().equals(((UserBean) targetPinyin.getValue()).getId())) {
                inSelectedList = true;
                break;
            }
        }
        return inSelectedList;
    }

    /**
     * Removes the first selected entry with the same id. The break right after remove is required:
     * continuing the for-each over a modified ArrayList throws ConcurrentModificationException.
     */
    private void removeFromSelectedList(PinyinSortBean targetPinyin) {
        for (PinyinSortBean pinyinSort : mSelectMemberList) {
            if (((UserBean) pinyinSort.getValue()).getId().equals(((UserBean) targetPinyin.getValue()).getId())) {
                mSelectMemberList.remove(pinyinSort);
                break;
            }
        }
    }

    /**
     * Same single removal for the caller's preselected users, with the same reason for breaking at
     * once.
     */
    private void removeFromInitSelectedList(PinyinSortBean targetPinyin) {
        for (UserBean user : mInitSelectUserList) {
            if (user.getId().equals(((UserBean) targetPinyin.getValue()).getId())) {
                mInitSelectUserList.remove(user);
                break;
            }
        }
    }

    /**
     * Swaps between the plain search field and the selected-member strip and redraws the strip's
     * avatars from mSelectMemberList in selection order.
     */
    private void updateSelectMember() {
        if (mSelectMemberList.size() > 0) {
            mSearchET.setVisibility(View.GONE);

            mSelectMemberLL.setVisibility(View.VISIBLE);

            // Copies an active query into the strip's field; setText fires that field's watcher,
            // so the search runs again there.
            String searchTxt = mSearchET.getText().toString();
            if (!TextUtils.isEmpty(searchTxt)) {
                mSelectSearchET.setText(searchTxt);
            }
        } else {
            mSelectMemberLL.setVisibility(View.GONE);

            mSearchET.setVisibility(View.VISIBLE);
        }

        // The strip is rebuilt from scratch on each call, one inflated item per selected member.
        mTopSelectLL.removeAllViews();

        for (int i = 0; i < mSelectMemberList.size(); i++) {
            PinyinSortBean pinyinSortBean = mSelectMemberList.get(i);

            View memberLayout = mInflater.inflate(R.layout.item_member_avatar, null);
            MsgHeadImageView avatarIV = memberLayout.findViewById(R.id.mhiv_item_member_avatar);

            // Casting to LinearLayout.LayoutParams requires the avatar's parent inside
            // item_member_avatar to be a LinearLayout; inflating with a null root keeps that inner
            // parent's params.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) avatarIV.getLayoutParams();
            // Each avatar is forced to 45dp square with a 10dp right margin, converted to pixels
            // for the current density.
            lp.width = (int) DisplayUtil.dpToPx(mActivity, 45);
            lp.height = (int) DisplayUtil.dpToPx(mActivity, 45);
            lp.setMargins(0, 0, (int) DisplayUtil.dpToPx(mActivity, 10), 0);

            avatarIV.setLayoutParams(lp);

            Glide.with(mActivity).load(((UserBean) pinyinSortBean.getValue()).getAvatar()).into(avatarIV);

            mTopSelectLL.addView(memberLayout);
        }
    }

    /**
     * 日志中隐去登录令牌
     */
    private static String toLogString(Map<String, String> bodyMap) {
        // Copies the map so the request body keeps the real token, then masks the token for
        // logging. Example: a map with userId 7 and token abc logs as a map string with
        // loginToken=***, in HashMap's unspecified order.
        Map<String, String> logMap = new HashMap<>(bodyMap);
        if (logMap.containsKey("loginToken")) {
            logMap.put("loginToken", "***");
        }
        return logMap.toString();
    }

    /**
     * 获取全部好友
     */
    private void getData() {
        // Fetches all friends for the logged-in account. The body carries the id and login token
        // from AccountManager.sUserBean and goes through RequestManager.encryptParams. The
        // response is filtered for the type, bucketed, sorted and shown, or handed to
        // checkMemberAddType.
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userId", AccountManager.sUserBean.getId());
        bodyMap.put("loginToken", AccountManager.sUserBean.getLoginToken());

        // Only the masked copy reaches the log.
        LogUtil.e(TAG, toLogString(bodyMap));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getMyAllFriend(RequestManager.encryptParams(bodyMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                // The spinner is closed before parsing, so a parse failure still ends the pull
                // gesture.
                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mRefreshLayout.finishLoadMore();
                        break;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    // Code 0 means success; any other code shows the server's info text as a
                    // toast.
                    if (code == 0) {
                        // 请求成功
                        if (mDataStatus == STATUS_REFRESH) {
                            mMemberList.clear();
                        }

                        // The list is emptied on every success, so each response fully replaces
                        // the rows; the sorted list is emptied with it.
                        mMemberList.clear();
                        mPinyinContactList.clear();

                        JSONObject responseData = jsonObject.getJSONObject("data");
                        JSONArray myFriendArray = responseData.getJSONArray("allFriendList");

                        List<PinyinSortBean> pinyinList = new ArrayList<>();
                        List<UserBean> contactList = new ArrayList<>();
                        for (int i = 0; i < myFriendArray.length(); i++) {
                            JSONObject user = myFriendArray.getJSONObject(i);

                            UserBean contact = new UserBean();

                            contact.setId(user.getString("id"));

                            // Invite and card types skip ids from the not-show list, and delete
                            // types keep only ids in it; other types keep every friend.
                            switch (mType) {
                                case TYPE_INVITE_MEMBER_IN_TEAM:
                                    if (inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_MEMBER_DELETE_TEAM:
                                    if (!inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_INVITE_MEMBER_IN_GROUP:
                                    if (inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_MEMBER_DELETE_GROUP:
                                    if (!inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_SELECT_MEMBER_INVITE_CARD:
                                    if (inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }
                                    break;
                                case TYPE_SELECT_MEMBER_GOT_CARD:
                                    if (inNotShowMemberList(contact.getId())) {
                                        continue;
                                    }
                                    break;
                            }

                            // The server's "name" is stored as remark and "nickName" as nickname;
                            // rows show the remark when it is non-empty.
                            contact.setRemark(user.getString("name"));
                            contact.setNickname(user.getString("nickName"));
                            contact.setAvatar(user.getString("headPic"));
                            contact.setPhone(user.getString("phone"));
                            contact.setCreateTime(user.getString("createTime"));

                            PinyinSortBean pinyinSort = new PinyinSortBean();
                            pinyinSort.setValue(contact);

                            // Bucket letter comes from the first pinyin character of the nickname,
                            // uppercased. An empty pinyin string, or a first character outside A
                            // to Z such as a digit, goes to the "#" bucket.
                            String pinyinStr = PinyinUtils.getPingYin(contact.getNickname());
                            String sortString = "";
                            if (!TextUtils.isEmpty(pinyinStr)) {
                                sortString = pinyinStr.substring(0, 1).toUpperCase();
                            }

                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                pinyinSort.setSortLetters(sortString.toUpperCase());
                            } else {
                                pinyinSort.setSortLetters("#");
                            }

                            contactList.add(contact);
                            pinyinList.add(pinyinSort);
                        }

                        // Plain string order puts "#" (code 35) before "A" (65); Collections.sort
                        // is stable, so users within a letter keep server order.
                        Collections.sort(pinyinList, new Comparator<PinyinSortBean>() {
                            @Override
                            public int compare(PinyinSortBean pinyin1, PinyinSortBean pinyin2) {
                                return pinyin1.getSortLetters().compareTo(pinyin2.getSortLetters());
                            }
                        });

                        // Flags the first row of each bucket so the decoration draws a header
                        // there. Example: buckets [#, A, A, B] give flags true, true, false, true.
                        for (int i = 0; i < pinyinList.size(); i++) {
                            if (i == getPositionForSection(pinyinList, pinyinList.get(i).getSortLetters().charAt(0))) {
                                pinyinList.get(i).setShowLetter(true);
                            } else {
                                pinyinList.get(i).setShowLetter(false);
                            }
                        }
                        mPinyinContactList.addAll(pinyinList);
                        mMemberList.addAll(pinyinList);

                        // Friend mode needs each contact's add status, so checkMemberAddType
                        // replaces the rows with a second response instead of showing these.
                        if (mType == TYPE_SELECT_MEMBER_FRIEND) {
                            checkMemberAddType(contactList);
                        } else {
                            // Marks as selected each loaded row whose id appears in the caller's
                            // preselected users, skipping ones already selected. Example:
                            // preselected ids 5 and 9 with only 5 among the friends leave one row
                            // selected.
                            if (mType == TYPE_SELECT_BCIRCLE_REMIND_USER) {
                                for (int i = 0; i < mMemberList.size(); i++) {
                                    UserBean pinyinUser = (UserBean) mMemberList.get(i).getValue();

                                    for (int j = 0; j < mInitSelectUserList.size(); j++) {
                                        UserBean user = mInitSelectUserList.get(j);

                                        if (pinyinUser.getId().equals(user.getId())) {
                                            if (!inSelectedList(user)) {
                                                mSelectMemberList.add(mMemberList.get(i));
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                            LogUtil.e(TAG, "mSelectMemberList：mInitSelectUserList" + mSelectMemberList.size() + "," + mInitSelectUserList.size());
                            // Redraws the list, rebuilds the avatar strip and sets the label
                            // count, which reflects any preselection made just above.
                            showMemberRecycleView();

                            updateSelectMember();

                            mOperateTV.setText(getString(R.string.confirm_num, mSelectMemberList.size()));
                        }
                    } else {
                        // 请求返回失败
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

                switch (mDataStatus) {
                    case STATUS_REFRESH:
                        mRefreshLayout.finishRefresh();
                        break;
                    case STATUS_LOAD:
                        mRefreshLayout.finishLoadMore();
                        break;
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
     * Builds delete-mode rows synchronously from the passed ids, taking display names and avatars
     * from UserInfoHelper. The spinner is closed first since no request runs. Passing true, as
     * initData does, also refreshes the snapshot used after a search.
     */
    private void getRemoveUserData(boolean isInitTeamGroupList) {
        switch (mDataStatus) {
            case STATUS_REFRESH:
                mRefreshLayout.finishRefresh();
                break;
            case STATUS_LOAD:
                mRefreshLayout.finishLoadMore();
                break;
        }

        mMemberList.clear();
        mPinyinContactList.clear();

        if (isInitTeamGroupList) {
            mTeamGroupMemberList.clear();
        }

        List<PinyinSortBean> pinyinList = new ArrayList<>();
        for (int i = 0; i < mNotShowMemberList.size(); i++) {
            String userId = mNotShowMemberList.get(i);

            UserBean contact = new UserBean();

            contact.setId(userId);
            // Names and avatars come from UserInfoHelper's user-info store, not from the server;
            // bucket letters are derived from that display name.
            contact.setNickname(UserInfoHelper.getUserDisplayName(userId));
            contact.setAvatar(UserInfoHelper.loadBuddyAvatar(userId));

            PinyinSortBean pinyinSort = new PinyinSortBean();
            pinyinSort.setValue(contact);

            String pinyinStr = PinyinUtils.getPingYin(contact.getNickname());
            String sortString = "";
            if (!TextUtils.isEmpty(pinyinStr)) {
                sortString = pinyinStr.substring(0, 1).toUpperCase();
            }

            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                pinyinSort.setSortLetters(sortString.toUpperCase());
            } else {
                pinyinSort.setSortLetters("#");
            }

            pinyinList.add(pinyinSort);
        }

        // Same ordering as getData: "#" first, then A to Z, stable within each letter.
        Collections.sort(pinyinList, new Comparator<PinyinSortBean>() {
            @Override
            public int compare(PinyinSortBean pinyin1, PinyinSortBean pinyin2) {
                return pinyin1.getSortLetters().compareTo(pinyin2.getSortLetters());
            }
        });

        for (int i = 0; i < pinyinList.size(); i++) {
            if (i == getPositionForSection(pinyinList, pinyinList.get(i).getSortLetters().charAt(0))) {
                pinyinList.get(i).setShowLetter(true);
            } else {
                pinyinList.get(i).setShowLetter(false);
            }
        }

        mPinyinContactList.addAll(pinyinList);
        mMemberList.addAll(pinyinList);

        // Only the initial build updates the snapshot, so refreshes keep the list first shown on
        // entry for restoring after a search.
        if (isInitTeamGroupList) {
            mTeamGroupMemberList.addAll(pinyinList);
        }

        showMemberRecycleView();
    }

    /**
     * Filters delete-mode rows locally. It copies the last full sorted list and keeps users whose
     * nickname or id contains the query, case-sensitively: "li" matches "Alice" but not "LI". Each
     * search starts from mPinyinContactList, not from previous results, so narrowing and widening
     * both work.
     */
    private void searchTeamGroupMember(String searchTxt) {
        List<PinyinSortBean> originPinyinList = new ArrayList<>();
        originPinyinList.addAll(mPinyinContactList);

        mMemberList.clear();

        for (int i = 0; i < originPinyinList.size(); i++) {
            PinyinSortBean originPinyin = originPinyinList.get(i);
            UserBean originUser = (UserBean) originPinyin.getValue();

            if (originUser.getNickname().equals(searchTxt) ||
                    originUser.getNickname().contains(searchTxt) ||
                    originUser.getId().equals(searchTxt) ||
                    originUser.getId().contains(searchTxt)
            ) {
                mMemberList.add(originPinyin);
            }
        }

        showSearchRecycleView();
    }

    /**
     * 获取添加好友状态
     */
    private void checkMemberAddType(List<UserBean> contactList) {
        // Sends each friend's phone and nickname as a JSON array string under "jsonString". The
        // response's "userTempList" rebuilds mMemberList with an add status per user.
        // mPinyinContactList keeps the friend list from getData.
        JSONArray jsonArray = new JSONArray();
        for (UserBean contact : contactList) {
            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("phone", contact.getPhone());
                jsonObject.put("name", contact.getNickname());

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userId", AccountManager.sUserBean.getId());
        bodyMap.put("loginToken", AccountManager.sUserBean.getLoginToken());
        bodyMap.put("jsonString", jsonArray.toString());

        LogUtil.e(TAG, toLogString(bodyMap));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getPhoneInfo(RequestManager.encryptParams(bodyMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        // 请求成功
                        mMemberList.clear();

                        JSONObject responseData = jsonObject.getJSONObject("data");

                        JSONArray userTempArray = responseData.getJSONArray("userTempList");
                        for (int i = 0; i < userTempArray.length(); i++) {
                            JSONObject userTempObj = userTempArray.getJSONObject(i);

                            UserBean member = new UserBean();
                            member.setId(userTempObj.getString("id"));
                            member.setNickname(userTempObj.getString("name"));
                            member.setAvatar(userTempObj.getString("headPic"));
                            member.setPhone(userTempObj.getString("phone"));
                            // Status decides the action label in friend mode and whether the label
                            // opens the add-friend screen.
                            member.setStatus(userTempObj.getString("status"));

                            PinyinSortBean<UserBean> pinyinSortFriend = new PinyinSortBean<>();
                            pinyinSortFriend.setValue(member);

                            String pinyinStr = PinyinUtils.getPingYin(member.getNickname());
                            String sortString = "";
                            if (!TextUtils.isEmpty(pinyinStr)) {
                                sortString = pinyinStr.substring(0, 1).toUpperCase();
                            }

                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                pinyinSortFriend.setSortLetters(sortString.toUpperCase());
                            } else {
                                pinyinSortFriend.setSortLetters("#");
                            }

                            // Entries keep server order here; no sort or header flags are applied,
                            // though each still gets a bucket letter.
                            mMemberList.add(pinyinSortFriend);
                        }

                        showMemberRecycleView();
                    } else {
                        // 请求返回失败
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Second step of group creation: registers the newly created team's id with the server for the
     * current user. Success chains to setTeamNickname; a failure shows a toast and leaves the
     * screen open.
     */
    private void saveCreateTeam(final Team team) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("groupId", team.getId());
        bodyMap.put("userId", AccountManager.sUserBean.getId());
        bodyMap.put("loginToken", AccountManager.sUserBean.getLoginToken());

        LogUtil.e(TAG, toLogString(bodyMap));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).saveGroup(RequestManager.encryptParams(bodyMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // 请求成功
                        setTeamNickname(team.getName(), team.getId());
                    } else {
                        // 请求返回失败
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Final step of group creation: sends the team's name as nickname for the group. The screen
     * finishes only when this call also returns code 0.
     */
    private void setTeamNickname(String nickname, String groupId) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("nickName", nickname);
        bodyMap.put("loginToken", AccountManager.sUserBean.getLoginToken());
        bodyMap.put("userId", AccountManager.sUserBean.getId());
        bodyMap.put("groupId", groupId);

        LogUtil.e(TAG, toLogString(bodyMap));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).setGroup(RequestManager.encryptParams(bodyMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // 请求成功
                        ToastUtil.showShort(mActivity, "创建群成功");

                        // Reached only after team creation, group registration and this call all
                        // succeed.
                        finish();
                    } else {
                        // 请求返回失败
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    /**
     * Sends the prepared custom message through MsgService. On success it opens the one-to-one
     * chat with the recipient, leaving this screen open. Failures show a toast with the error code
     * or exception message.
     */
    private void sendMessage(final IMMessage message, final String targetId) {
        NIMClient.getService(MsgService.class).sendMessage(message, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                CP2PMessageActivity.start(mActivity, targetId, new DefaultP2PSessionCustomization(), null);
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showShort(mActivity, "消息发送失败：code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showShort(mActivity, "消息发送失败：exception:" + exception.getMessage());
            }
        });
    }

    /**
     * Linear equality scan over the passed ids; filtering n friends therefore costs n times the
     * list length.
     */
    private boolean inNotShowMemberList(String targetUserId) {
        boolean inNotShowMemberList = false;
        for (String user : mNotShowMemberList) {
            if (user.equals(targetUserId)) {
                inNotShowMemberList = true;
                break;
            }
        }

        return inNotShowMemberList;
    }

    /**
     * Server search for the query under "content". It applies the same type filter and bucketing
     * as getData and replaces both mMemberList and mPinyinContactList, so sidebar jumps use search
     * results until the next full load. Results go to the search overlay.
     */
    private void getSearchFriend(String searchTxt) {
        Map<String, String> bodyMap = new HashMap<>();
        bodyMap.put("userId", AccountManager.sUserBean.getId());
        bodyMap.put("loginToken", AccountManager.sUserBean.getLoginToken());
        bodyMap.put("content", searchTxt);

        LogUtil.e(TAG, toLogString(bodyMap));

        RequestManager.mRetrofitManager.createRequest(RetrofitRequestInterface.class).getFriendBySearch(RequestManager.encryptParams(bodyMap)).enqueue(new RetrofitCallBack() {
            @Override
            public void onSuccess(String result) {
                DialogUtil.hideProgress();
                LogUtil.e(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String info = jsonObject.getString("info");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // 请求成功
                        mMemberList.clear();
                        mPinyinContactList.clear();

                        JSONObject responseData = jsonObject.getJSONObject("data");
                        JSONArray resultArray = responseData.getJSONArray("resultList");
                        List<PinyinSortBean> pinyinList = new ArrayList<>();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject user = resultArray.getJSONObject(i);

                            UserBean pinyinUser = new UserBean();

                            pinyinUser.setId(user.getString("id"));

                            switch (mType) {
                                case TYPE_INVITE_MEMBER_IN_TEAM:
                                    if (inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_MEMBER_DELETE_TEAM:
                                    if (!inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_INVITE_MEMBER_IN_GROUP:
                                    if (inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_MEMBER_DELETE_GROUP:
                                    if (!inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_SELECT_MEMBER_INVITE_CARD:
                                    if (inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                                case TYPE_SELECT_MEMBER_GOT_CARD:
                                    if (inNotShowMemberList(pinyinUser.getId())) {
                                        continue;
                                    }

                                    break;
                            }

                            pinyinUser.setRemark(user.getString("name"));
                            pinyinUser.setNickname(user.getString("nickName"));
                            pinyinUser.setAvatar(user.getString("headPic"));
                            pinyinUser.setPhone(user.getString("phone"));

                            // Index 0 is the raw position in the response, counted before any
                            // filtered entry is skipped.
                            if (i == 0) {
                                pinyinUser.setAdd(true);
                            }

                            PinyinSortBean pinyinSort = new PinyinSortBean();
                            pinyinSort.setValue(pinyinUser);

                            String pinyinStr = PinyinUtils.getPingYin(pinyinUser.getNickname());
                            String sortString = "";
                            if (!TextUtils.isEmpty(pinyinStr)) {
                                sortString = pinyinStr.substring(0, 1).toUpperCase();
                            }

                            // 正则表达式，判断首字母是否是英文字母
                            if (sortString.matches("[A-Z]")) {
                                pinyinSort.setSortLetters(sortString.toUpperCase());
                            } else {
                                pinyinSort.setSortLetters("#");
                            }

                            pinyinList.add(pinyinSort);
                        }

                        // Results are ordered like the main list: "#" first, then by letter,
                        // stable within a letter.
                        Collections.sort(pinyinList, new Comparator<PinyinSortBean>() {
                            @Override
                            public int compare(PinyinSortBean pinyin1, PinyinSortBean pinyin2) {
                                return pinyin1.getSortLetters().compareTo(pinyin2.getSortLetters());
                            }
                        });

                        for (int i = 0; i < pinyinList.size(); i++) {
                            if (i == getPositionForSection(pinyinList, pinyinList.get(i).getSortLetters().charAt(0))) {
                                pinyinList.get(i).setShowLetter(true);
                            } else {
                                pinyinList.get(i).setShowLetter(false);
                            }
                        }
                        mPinyinContactList.addAll(pinyinList);
                        mMemberList.addAll(pinyinList);

                        showSearchRecycleView();
                    } else {
                        // 请求返回失败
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
                if (!NetworkUtil.isConnected()) {
                    ToastUtil.showShort(mActivity, getString(R.string.network_unconnected));
                } else {
                    ToastUtil.showShort(mActivity, getString(R.string.server_error));
                }
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_member;
    }

    /**
     * Starts the screen without expecting a result; useful for types that open chats rather than
     * return data.
     */
    public static void open(Activity activity, int type) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivity(intent);
    }

    /**
     * Starts for a result with the ids that the type filters against, excluded for invite or card
     * types or kept for delete types.
     */
    public static void open(Activity activity, int type, int requestCode, List<String> notShowMemberList) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putStringArrayListExtra(EXTRA_NOT_SHOW_MEMBER_LIST, (ArrayList<String>) notShowMemberList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Also passes the user whose card is sent, cast to Parcelable; initData reads it back only for
     * TYPE_SELECT_MEMBER_INVITE_CARD.
     */
    public static void open(Activity activity, int type, int requestCode, List<String> notShowMemberList, UserBean beInviteBean) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putStringArrayListExtra(EXTRA_NOT_SHOW_MEMBER_LIST, (ArrayList<String>) notShowMemberList);
        intent.putExtra(BE_INVITE_USER, (Parcelable) beInviteBean);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes preselected users as a Serializable ArrayList under "init_select_user_list"; initData
     * reads it only for TYPE_SELECT_BCIRCLE_REMIND_USER.
     */
    public static void open(Activity activity, int type, int requestCode, ArrayList<UserBean> initSelectUserList) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra("init_select_user_list", initSelectUserList);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts for a result with no id list or preselection extras.
     */
    public static void open(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, SelectMemberActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

}
