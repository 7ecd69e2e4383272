/*
 * Runs a global message search screen. Each edit to the search field shows or hides the result
 * list and sends the text to a ContactDataAdapter, whose provider is built for item type 4
 * (message records) and whose rows are grouped by SearchGroupStrategy. Tapping a result opens
 * GlobalSearchDetailActivity when the record covers more than one matching message, or else opens
 * the P2P or team chat with that message. initData reads the list view found in initView, and
 * initEvent reads the adapter built in initData, so those three must run in that order.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.contact.CMsgHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.OSUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.model.ContactGroupStrategy;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.common.util.string.StringUtil;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

public class GlobalMsgSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private LinearLayout mBackLL;
    private EditText mSearchET;
    private ListView mSearchLV;

    /**
     * Built in initData, then read by both the text watcher and onItemClick.
     */
    private ContactDataAdapter mSearchAdapter;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_global_msg_search;
    }

    @Override
    protected void beforeSetContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        // From API 23 the light-status-bar flag draws the status bar icons dark so they stay
        // visible on the white bar; setSystemUiVisibility replaces any flags already set on the
        // decor view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            //设置状态栏文本颜色改为深色
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //设置状态栏颜色
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        // MIUI and Flyme get their own light-mode calls, while other ROMs below API 23 keep light
        // icons on the white bar.
        if (OSUtil.getRomType() == OSUtil.ROM_TYPE.MIUI) {
            StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
        } else if (OSUtil.getRomType() == OSUtil.ROM_TYPE.FLYME) {
            StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
        }
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_activity_global_msg_search_back);
        mSearchET = (EditText) byId(R.id.et_activity_global_msg_search);
        mSearchLV = (ListView) byId(R.id.lv_activity_global_msg_search_result);
    }

    @Override
    public void initData() {
        SearchGroupStrategy searchGroupStrategy = new SearchGroupStrategy();

        // 4: message items
        ContactDataProvider contactDataProvider = new ContactDataProvider(4);
        mSearchAdapter = new ContactDataAdapter(this, searchGroupStrategy, contactDataProvider);
        // Type -1 rows (group labels) use LabelHolder and type 4 rows use CMsgHolder, and the 4
        // must match the type the provider was built with.
        mSearchAdapter.addViewHolder(-1, LabelHolder.class);
        mSearchAdapter.addViewHolder(4, CMsgHolder.class);

        mSearchLV.setAdapter(mSearchAdapter);
        mSearchLV.setOnItemClickListener(this);

        // The list stays hidden until the user types something.
        mSearchLV.setVisibility(View.GONE);
    }

    @Override
    public void initEvent() {
        mSearchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the list, but the query below still runs with the empty string
                // so the adapter's content follows the field.
                if (StringUtil.isEmpty(s.toString())) {
                    mSearchLV.setVisibility(View.GONE);
                } else {
                    mSearchLV.setVisibility(View.VISIBLE);
                }
                mSearchAdapter.query(s.toString());
            }
        });
        // The activity is the click listener, and onClick acts only on the back container's id.
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_activity_global_msg_search_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain ListView without header views is used here, so the click position indexes the
        // adapter directly.
        AbsContactItem item = (AbsContactItem) mSearchAdapter.getItem(position);
        switch (item.getItemType()) {
            case 4:
                // getCount is the number of matching messages in the record's session: above 1
                // opens the detail list for that session, otherwise the record's single message
                // opens its chat.
                MsgIndexRecord record = ((MsgItem) item).getRecord();
                // 消息搜索页
                if (record.getCount() > 1) {
                    GlobalSearchDetailActivity.open(GlobalMsgSearchActivity.this, record);
                } else { // 直接打开消息聊天界面
                    // Session types other than P2P and Team match neither branch, so the tap does
                    // nothing.
                    IMMessage message = record.getMessage();
                    SessionTypeEnum sessionType = message.getSessionType();
                    String account = message.getSessionId();
                    if (sessionType == SessionTypeEnum.P2P) {
                        CP2PMessageActivity.start(mActivity, account, new DefaultP2PSessionCustomization(), message);
                    } else if (sessionType == SessionTypeEnum.Team) {
                        CTeamMessageActivity.start(mActivity, account, new DefaultTeamSessionCustomization(), mActivity.getClass(), message);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps item types to named groups: type 1 to FRIEND, 2 to TEAM and 4 to MSG, with any other
     * type returning null from belongs. The constructor registers each key with a sort index and a
     * display title, and "?" takes index 0 with an empty title. Because the provider here yields
     * type 4 items, search results are placed under the MSG group, titled 聊天记录, at index 3.
     */
    private static class SearchGroupStrategy extends ContactGroupStrategy {
        public static final String GROUP_FRIEND = "FRIEND";
        public static final String GROUP_TEAM = "TEAM";
        public static final String GROUP_MSG = "MSG";

        SearchGroupStrategy() {
            add("?", 0, "");
            add(GROUP_TEAM, 1, "群组");
            add(GROUP_FRIEND, 2, "好友");
            add(GROUP_MSG, 3, "聊天记录");
        }

        @Override
        public String belongs(AbsContactItem item) {
            switch (item.getItemType()) {
                case 1:
                    return GROUP_FRIEND;
                case 4:
                    return GROUP_MSG;
                case 2:
                    return GROUP_TEAM;
            }

            return null;
        }
    }
}
