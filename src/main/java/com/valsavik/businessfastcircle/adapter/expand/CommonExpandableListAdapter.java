package com.valsavik.businessfastcircle.adapter.expand;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * 通用的ExpandableListView适配器: groups of type G, each with its list of children of type C.
 * Every group row and every child row is inflated from one layout; subclasses bind them in
 * getGroupView / getChildView through the row's ViewHolder. The lists are the caller's own.
 */
public abstract class CommonExpandableListAdapter<C, G> extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;
    private int mChildLayoutId;
    private int mGroupLayoutId;
    private List<List<C>> mChildList;
    private List<G> mGroupList;

    public CommonExpandableListAdapter(Context context, int childLayoutId, int groupLayoutId,
                                       List<List<C>> childList, List<G> groupList) {
        mInflater = LayoutInflater.from(context);
        mChildLayoutId = childLayoutId;
        mGroupLayoutId = groupLayoutId;
        mChildList = childList;
        mGroupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (mChildList == null || groupPosition >= mChildList.size() || mChildList.get(groupPosition) == null) {
            return 0;
        }
        return mChildList.get(groupPosition).size();
    }

    @Override
    public G getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mInflater, convertView, parent, mGroupLayoutId);
        getGroupView(holder, groupPosition, isExpanded, getGroup(groupPosition));
        return holder.mConvertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mInflater, convertView, parent, mChildLayoutId);
        getChildView(holder, groupPosition, childPosition, isLastChild, getChild(groupPosition, childPosition));
        return holder.mConvertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 绑定分组数据
     */
    protected abstract void getGroupView(ViewHolder holder, int groupPosition, boolean isExpanded, G data);

    /**
     * 绑定子项数据
     */
    protected abstract void getChildView(ViewHolder holder, int groupPosition, int childPosition, boolean isLastChild, C data);

    /**
     * Holds one row's view (kept in its tag) and the child views found in it.
     */
    public static class ViewHolder {

        private View mConvertView;
        private int mLayoutId;
        private SparseArray<View> mViews = new SparseArray<>();

        private ViewHolder(View convertView, int layoutId) {
            mConvertView = convertView;
            mLayoutId = layoutId;
            convertView.setTag(this);
        }

        /**
         * Reuses the row's holder when the recycled row came from the same layout (group and
         * child rows share the list's recycler), else inflates a new row.
         */
        static ViewHolder get(LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId) {
            if (convertView != null && convertView.getTag() instanceof ViewHolder
                    && ((ViewHolder) convertView.getTag()).mLayoutId == layoutId) {
                return (ViewHolder) convertView.getTag();
            }
            return new ViewHolder(inflater.inflate(layoutId, parent, false), layoutId);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (V) view;
        }
    }
}
