/*
 * Generic BaseAdapter base that pairs one data list with one layout id. getView gets a BaseHolder,
 * reusing convertView where possible, and passes it with the item at that position to the
 * subclass's convert. The subclass fills that holder with data and listeners.
 */
package com.valsavik.businessfastcircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    // 1,上下文
    private Context mContext;
    // 2,数据源集合
    private List<T> mTList;
    // 3,布局文件id
    private int mLayoutId;

    public CommonAdapter(Context mContext, List<T> mTList,int mLayoutId) {
        super();
        this.mContext = mContext;
        this.mTList = mTList;
        this.mLayoutId = mLayoutId;
    }

    @Override
    public int getCount() {
        // The list must not be null, because size is called on it directly.
        return mTList.size();
    }

    @Override
    public T getItem(int position) {
        return mTList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when notifyData swaps in
        // another list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 通过BaseHolder获取ViewHolder 对象的封装
        BaseHolder holder = BaseHolder.getInstance(mContext,convertView,parent,mLayoutId);

        // 设置数据和事件
        convert(position,holder,getItem(position));
        // 3,返回view对象
        return holder.getConvertView();
    }

    /**
     * Replaces the list reference without copying, then refreshes the view, so later edits to the
     * passed list show through the adapter.
     */
    public void notifyData(List<T> mTList) {
        this.mTList=mTList;
        this.notifyDataSetChanged();
    }

    /**
     *  4,设置数据和事件
     * @param holder 这是公共的holder 里面什么数据和事件都没有，需要我们实现监听方法 绑定数据和设置事件储存
     * @param position
     * @param item 当前位置的数据
     */
    public abstract void convert(int position, BaseHolder holder, T item);
}
