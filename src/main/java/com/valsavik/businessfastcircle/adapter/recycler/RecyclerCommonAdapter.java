package com.valsavik.businessfastcircle.adapter.recycler;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valsavik.businessfastcircle.adapter.recycler.base.RecyclerBaseHolder;
import com.valsavik.businessfastcircle.adapter.recycler.base.ViewHolder;

import java.util.List;

/**
 * 通用的RecyclerView适配器: every item is inflated from one layout and bound by a hook that
 * subclasses override. Most subclasses override convert(ViewHolder, T, int); the album preview
 * pages override onBindData or convert(RecyclerBaseHolder, T) instead, so no hook is abstract.
 * The holder passed to every hook is the same ViewHolder, which is also a RecyclerBaseHolder and
 * a RecyclerViewHolder. The list is the caller's own: changes to it show after
 * notifyDataSetChanged.
 */
public abstract class RecyclerCommonAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    private LayoutInflater mInflater;
    private int mLayoutId;
    private List<T> mDataList;
    /**
     * 加载状态, only kept for the subclass that passes it.
     */
    protected int mLoadStatus;

    public RecyclerCommonAdapter(Context context, int layoutId, List<T> dataList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        mDataList = dataList;
    }

    public RecyclerCommonAdapter(Context context, int layoutId, List<T> dataList, int loadStatus) {
        this(context, layoutId, dataList);
        mLoadStatus = loadStatus;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(mLayoutId, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        T item = getDataBean(position, mDataList.get(position));
        convert(holder, item, position);
        convert(holder, item);
        onBindData(position, holder, item);
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, mDataList.get(position));
    }

    /**
     * 绑定数据和事件
     */
    protected void convert(ViewHolder holder, T item, int position) {
    }

    protected void convert(RecyclerBaseHolder holder, T item) {
    }

    protected void onBindData(int position, RecyclerViewHolder holder, T item) {
    }

    protected int getItemViewType(int position, T item) {
        return 0;
    }

    /**
     * The item handed to the bind hooks for this position; the list's own item by default.
     */
    protected T getDataBean(int position, T item) {
        return item;
    }
}
