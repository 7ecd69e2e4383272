package com.valsavik.businessfastcircle.adapter.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose rows are built by item delegates: each row goes to the first delegate
 * that matches the row's view type, which gives the layout and binds the data.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

    private List<T> mDatas;
    private List<AbsItemViewDelegate<T>> mDelegates = new ArrayList<>();

    public AbsAdapter(List<T> datas) {
        mDatas = datas;
    }

    /**
     * 在末尾添加一种条目类型
     */
    public void putDelegateWithEnd(AbsItemViewDelegate<T> delegate) {
        mDelegates.add(delegate);
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mDelegates.size());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AbsItemViewDelegate<T> delegate = findDelegate(getItemViewType(position));
        AbsViewHolder holder;
        if (convertView == null) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(delegate.getItemViewLayoutId(), parent, false);
            holder = new AbsViewHolder(itemView);
        } else {
            holder = (AbsViewHolder) convertView.getTag();
        }
        delegate.convert(holder, position, getItem(position));
        return holder.getItemView();
    }

    private AbsItemViewDelegate<T> findDelegate(int itemViewType) {
        for (AbsItemViewDelegate<T> delegate : mDelegates) {
            if (delegate.isMatched(itemViewType)) {
                return delegate;
            }
        }
        throw new IllegalStateException("no item delegate for view type " + itemViewType);
    }
}
