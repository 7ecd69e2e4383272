/*
 * Lists every message in one session that matches a query, and is reached through open(), which
 * packs the record's session type, session id, query and match count into the intent. initData
 * reads these back and sends a first TextQuery, whose extra holds the type, the id and an anchor
 * record. Each pull at the list end sends another query anchored at the last loaded record, until
 * the number of loaded items reaches the count. ContactDataProviderSearch appends every page to
 * the shared dataList, so the adapter always receives the whole list so far. Tapping a row opens
 * its P2P or team chat and passes the message along.
 */
package com.valsavik.businessfastcircle.ui.message;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.adapter.custom.contact.CMsgHolder;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.valsavik.businessfastcircle.util.OSUtil;
import com.valsavik.businessfastcircle.util.StatusBarUtil;
import com.netease.nim.uikit.business.contact.core.item.AbsContactItem;
import com.netease.nim.uikit.business.contact.core.item.MsgItem;
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter;
import com.netease.nim.uikit.business.contact.core.provider.ContactDataProvider;
import com.netease.nim.uikit.business.contact.core.provider.MsgDataProvider;
import com.netease.nim.uikit.business.contact.core.query.TextQuery;
import com.netease.nim.uikit.business.contact.core.viewholder.LabelHolder;
import com.netease.nim.uikit.common.ui.listview.AutoRefreshListView;
import com.netease.nim.uikit.impl.customization.DefaultP2PSessionCustomization;
import com.netease.nim.uikit.impl.customization.DefaultTeamSessionCustomization;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * These keys are written by open() and read back in initData, so the two must stay in step.
     */
    private static final String EXTRA_SESSION_ID = "EXTRA_SESSION_ID";
    private static final String EXTRA_SESSION_TYPE = "EXTRA_SESSION_TYPE";
    private static final String EXTRA_QUERY = "EXTRA_QUERY";
    private static final String EXTRA_RESULT_COUNT = "EXTRA_RESULT_COUNT";

    private LinearLayout mBackLL;
    private AutoRefreshListView mSearchLV;
    private ContactDataAdapter mSearchAdapter;
    /**
     * Holds every item loaded so far. The provider's constructor sets it and provide() appends to
     * it, so it is null only before the provider exists.
     */
    private List<AbsContactItem> dataList;
    private SessionTypeEnum sessionType;
    private String sessionId;
    private String query;
    /**
     * The total match count from the record; paging stops once dataList reaches it, and the intent
     * default of 0 disables paging.
     */
    private int resultCount;
    @Override
    protected int getContentViewId() {
        return R.layout.activity_global_search_detail;
    }

    @Override
    protected void beforeSetContentView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            //设置状态栏文本颜色改为深色
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            //设置状态栏颜色
            getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorWhite));
        }
        if (OSUtil.getRomType() == OSUtil.ROM_TYPE.MIUI) {
            StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
        } else if (OSUtil.getRomType() == OSUtil.ROM_TYPE.FLYME) {
            StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
        }
    }

    @Override
    public void initView() {
        mBackLL = (LinearLayout) byId(R.id.ll_layout_msg_top_bar_back);
        mSearchLV = (AutoRefreshListView) byId(R.id.lv_activity_global_search);
    }

    @Override
    public void initData() {
        // Rebuilds the enum from the int value stored by open(), and falls back to 0 when the
        // extra is missing.
        sessionType = SessionTypeEnum.typeOfValue(getIntent().getIntExtra(EXTRA_SESSION_TYPE, 0));
        sessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        query = getIntent().getStringExtra(EXTRA_QUERY);
        resultCount = getIntent().getIntExtra(EXTRA_RESULT_COUNT, 0);

        // 4: message items
        ContactDataProvider provide = new ContactDataProviderSearch(new ArrayList<AbsContactItem>(), 4);
        // A null group strategy means the rows are not grouped. onPostLoad ends the list's refresh
        // indicator after every load, both the first one and each page.
        mSearchAdapter = new ContactDataAdapter(this, null, provide) {
            @Override
            protected void onPostLoad(boolean empty, String query, boolean all) {
                super.onPostLoad(empty, query, all);
                mSearchLV.onRefreshComplete();
            }
        };
        mSearchAdapter.addViewHolder(-1, LabelHolder.class);
        mSearchAdapter.addViewHolder(4, CMsgHolder.class);
        // Mode END means only a pull at the bottom starts a refresh, which is why
        // onRefreshFromStart is empty.
        mSearchLV.setMode(AutoRefreshListView.Mode.END);
        mSearchLV.setAdapter(mSearchAdapter);
        mSearchLV.setOnItemClickListener(this);
        mSearchLV.setOnRefreshListener(new AutoRefreshListView.OnRefreshListener() {
            @Override
            public void onRefreshFromStart() {

            }

            @Override
            public void onRefreshFromEnd() {
                // If no list exists there is nothing to anchor on, so the refresh ends at once.
                if (dataList == null) {
                    mSearchLV.onRefreshComplete();
                    return;
                }

                // For example, with resultCount 25 and 20 items loaded, another query is anchored
                // at item 20's record; once the size reaches 25 the refresh just completes.
                if (dataList.size() < resultCount) {
                    TextQuery query = new TextQuery(GlobalSearchDetailActivity.this.query);
                    // The extra array order is session type, session id, then anchor record; the
                    // last loaded item is cast to MsgItem to take its record as the anchor.
                    query.extra = new Object[]{
                            GlobalSearchDetailActivity.this.sessionType,
                            GlobalSearchDetailActivity.this.sessionId,
                            ((MsgItem) dataList.get(dataList.size() - 1)).getRecord()
                    };
                    mSearchAdapter.query(query);
                } else {
                    mSearchLV.onRefreshComplete();
                }
            }
        });
        // The first query's anchor record carries no message, only the query text, unlike page
        // queries, which pass the last loaded record.
        TextQuery query = new TextQuery(this.query);
        query.extra = new Object[]{
                sessionType,
                sessionId,
                new MsgIndexRecord(null, this.query)
        };
        mSearchAdapter.query(query);
    }

    /**
     * An inner, non-static class, so that it can reach the activity's dataList.
     */
    private class ContactDataProviderSearch extends ContactDataProvider {

        public ContactDataProviderSearch(List<AbsContactItem> dataList, int... viewTypes) {
            super(viewTypes);
            // The activity keeps this same list object, so the size check in onRefreshFromEnd sees
            // everything provide() appends.
            GlobalSearchDetailActivity.this.dataList = dataList;
        }

        @Override
        public List<AbsContactItem> provide(TextQuery constraint) {
            // Appends and never clears, so each query adds a page, and returning the shared list
            // hands the adapter all loaded rows.
            GlobalSearchDetailActivity.this.dataList.addAll(MsgDataProvider.provide(constraint));
            return GlobalSearchDetailActivity.this.dataList;
        }
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_layout_msg_top_bar_back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views but adapter indices do not, so the header count is
        // subtracted before the lookup.
        AbsContactItem item = (AbsContactItem) mSearchAdapter.getItem(position - mSearchLV.getHeaderViewsCount());
        switch (item.getItemType()) {
            case 4:
                MsgIndexRecord record = ((MsgItem) item).getRecord();
                IMMessage message = record.getMessage();
                SessionTypeEnum sessionType = message.getSessionType();
                String account = message.getSessionId();
                // Session types other than P2P and Team open nothing.
                if (sessionType == SessionTypeEnum.P2P) {
                    CP2PMessageActivity.start(mActivity, account, new DefaultP2PSessionCustomization(), message);
                } else if (sessionType == SessionTypeEnum.Team) {
                    CTeamMessageActivity.start(mActivity, account, new DefaultTeamSessionCustomization(), mActivity.getClass(), message);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The record's session type must be non-null, since its value is read here; its count becomes
     * resultCount, which bounds paging in the new screen.
     */
    public static final void open(Context context,
                                  MsgIndexRecord record) {
        Intent intent = new Intent();
        intent.setClass(context, GlobalSearchDetailActivity.class);
        intent.putExtra(GlobalSearchDetailActivity.EXTRA_SESSION_TYPE, record.getSessionType().getValue());
        intent.putExtra(GlobalSearchDetailActivity.EXTRA_SESSION_ID, record.getSessionId());
        intent.putExtra(GlobalSearchDetailActivity.EXTRA_QUERY, record.getQuery());
        intent.putExtra(GlobalSearchDetailActivity.EXTRA_RESULT_COUNT, record.getCount());
        context.startActivity(intent);
    }
}
