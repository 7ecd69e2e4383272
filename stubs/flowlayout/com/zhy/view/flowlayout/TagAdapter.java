// Stand-in for FlowLayout (com.zhy.view.flowlayout): supplies the data and the view of each tag of a
// TagFlowLayout.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private final Set<Integer> mCheckedPosSet = new HashSet<>();
    private TagFlowLayout mOnDataChangedListener;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    void setOnDataChangedListener(TagFlowLayout listener) {
        mOnDataChangedListener = listener;
    }

    Set<Integer> getPreCheckedList() {
        return mCheckedPosSet;
    }

    public void setSelectedList(int... poses) {
        mCheckedPosSet.clear();
        for (int pos : poses) {
            mCheckedPosSet.add(pos);
        }
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.setAdapter(this);
        }
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
