/*
 * Horizontal tab bar built from a list of TabItem objects. setTabItemList rebuilds one inflated
 * child view per item, and clicks or setSelectItem move the highlight. Two parallel lists share an
 * index, one holding the item data and one the inflated views, and updateSelectTab walks both to
 * swap each tab's icon and title color. One tab is highlighted at a time, tracked by mSelectItem.
 */
package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;

import java.util.ArrayList;
import java.util.List;

public class TabContainer extends LinearLayout {

    /**
     * Held by reference from setTabItemList, so its indices must stay aligned with mTabViewList.
     */
    private List<TabItem> mTabItemList = new ArrayList<>();
    private List<View> mTabViewList = new ArrayList<>();
    /**
     * -1 means no tab is selected, so the guard in updateSelectTab never skips the first selection
     * after a rebuild.
     */
    private int mSelectItem = -1;

    private Context mContext;
    private LayoutInflater mInflater;

    private OnTabItemClickListener mOnTabItemClickListener;


    public TabContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    public TabContainer(Context context) {
        this(context, null);
    }

    public TabContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 设置数据
     *
     * @param tabItemList
     */
    public void setTabItemList(List<TabItem> tabItemList) {
        mTabItemList = tabItemList;
        refreshData();
    }

    private void refreshData() {
        // The tabs of an earlier list are removed and the selection unset, so the new first tab
        // is highlighted.
        removeAllViews();
        mTabViewList.clear();
        mSelectItem = -1;
        for (int i = 0; i < mTabItemList.size(); i++) {
            TabItem item = mTabItemList.get(i);
            addTabView(item, i);
        }
        // With an empty list no tab is highlighted and mSelectItem stays -1.
        if (mTabItemList.size() > 0) {
            updateSelectTab(0);
        }
    }

    private void addTabView(final TabItem tabItem, final int position) {
        View view = null;
        // Both layouts must contain iv_item_tab_icon and tv_item_tab_title, since addTypeView and
        // updateSelectTab look them up by ID.
        if (tabItem.isChatMsg()) {
            view = mInflater.inflate(R.layout.item_msg_tab, null);
        } else {
            view = mInflater.inflate(R.layout.item_tab, null);
        }
        addTypeView(view, tabItem, position);
    }

    /**
     * 添加指定类型View
     *
     * @param view
     * @param tabItem
     * @param position
     */
    private void addTypeView(View view, final TabItem tabItem, final int position) {
        ImageView mIvItemTabIcon = (ImageView) view.findViewById(R.id.iv_item_tab_icon);
        TextView mTvItemTabTitle = (TextView) view.findViewById(R.id.tv_item_tab_title);
        // Every tab starts with its normal icon; refreshData then highlights tab 0.
        mIvItemTabIcon.setImageResource(tabItem.getNormalIconId());
        mTvItemTabTitle.setText(tabItem.getTitle());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the highlight moves, so it still sees the previous
                // selection.
                if (mOnTabItemClickListener != null)
                    mOnTabItemClickListener.onTabItemClick(tabItem, position);
                updateSelectTab(position);
            }
        });
        mTabViewList.add(view);

        // 参数设置
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(params);
        addView(view);
    }

    /**
     * 更新选中的tab页
     *
     * @param select 选中的tab索引
     */
    private void updateSelectTab(int select) {
        // Selecting the already selected tab does nothing, so repeated clicks do not redraw.
        if (mSelectItem != select) {
            mSelectItem = select;
            for (int i = 0; i < mTabViewList.size(); i++) {
                View item = mTabViewList.get(i);
                ImageView mIvItemTabIcon = (ImageView) item.findViewById(R.id.iv_item_tab_icon);
                TextView mTvItemTabTitle = (TextView) item.findViewById(R.id.tv_item_tab_title);
                // E.g. with select 2, tab 2 gets its selected icon and colorBlue while every other
                // tab resets to its normal icon and colorFontDark4.
                if (i == mSelectItem) {
                    mIvItemTabIcon.setImageResource(mTabItemList.get(i).getSelectedIconId());
                    mTvItemTabTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorBlue));
                } else {
                    mIvItemTabIcon.setImageResource(mTabItemList.get(i).getNormalIconId());
                    mTvItemTabTitle.setTextColor(ContextCompat.getColor(mContext, R.color.colorFontDark4));
                }
            }
        }
    }

    public void setSelectItem(int item) {
        // Out-of-range indices are ignored silently, and the click listener is not called for this
        // programmatic selection.
        if (item >= 0 && item < mTabItemList.size()) {
            updateSelectTab(item);
        }
    }

    /**
     * 利用索引获取指定Tab 根据传递的索引
     *
     * @param index Tab 的索引
     * @return 传递索引指的 view ,没有Tab 返回 null
     */
    public View getTabView(int index) {
        // Returns null instead of throwing for an index outside the built tabs.
        return index >= 0 && index < mTabViewList.size() ? mTabViewList.get(index) : null;
    }

    public void setOnTabItemClickListener(OnTabItemClickListener onTabItemClickListener) {
        mOnTabItemClickListener = onTabItemClickListener;
    }

    public interface OnTabItemClickListener {
        void onTabItemClick(TabItem tabItem, int position);
    }
}
