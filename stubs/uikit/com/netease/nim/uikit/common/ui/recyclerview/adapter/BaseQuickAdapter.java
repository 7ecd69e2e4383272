// Stand-in for the NetEase IM UI kit: the base of the kit's RecyclerView adapters. It holds the data
// list it was given (shared with the caller), creates for each item type the layout and the
// RecyclerViewHolder registered with addItemType, and lets subclasses put extra rows (such as
// "load earlier") before and after the data.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> implements IRecyclerView {
    protected final RecyclerView mRecyclerView;
    protected List<T> mData;

    private final SparseIntArray mLayouts = new SparseIntArray();
    private final SparseArray<Class<? extends RecyclerViewHolder>> mHolderClasses = new SparseArray<>();
    private final Map<BaseViewHolder, RecyclerViewHolder> mItemHolders = new WeakHashMap<>();
    private boolean mScrolling;

    public BaseQuickAdapter(RecyclerView recyclerView, List<T> data) {
        mRecyclerView = recyclerView;
        mData = data;
        setHasStableIds(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                mScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    /**
     * 注册一种条目：布局和显示它的 holder 类（holder 需有一个以适配器为参数的构造方法）
     */
    protected void addItemType(int type, int layoutResId, Class<? extends RecyclerViewHolder> holderClass) {
        mLayouts.put(type, layoutResId);
        mHolderClasses.put(type, holderClass);
    }

    /** 数据条目的类型，须是 addItemType 注册过的 */
    protected abstract int getViewType(T item);

    /** 数据条目的唯一键 */
    protected abstract String getItemKey(T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    @Override
    public int getHeaderLayoutCount() {
        return 0;
    }

    /** 数据之后的非数据条目个数 */
    protected int getFooterLayoutCount() {
        return 0;
    }

    /** 最后一条数据在列表中的位置 */
    public int getBottomDataPosition() {
        return getHeaderLayoutCount() + mData.size() - 1;
    }

    public void appendData(T item) {
        mData.add(item);
        notifyItemInserted(getHeaderLayoutCount() + mData.size() - 1);
    }

    public void appendData(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int start = getHeaderLayoutCount() + mData.size();
        mData.addAll(items);
        notifyItemRangeInserted(start, items.size());
    }

    /** 在数据最前面插入 */
    protected void prependData(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        mData.addAll(0, items);
        notifyItemRangeInserted(getHeaderLayoutCount(), items.size());
    }

    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * @param position 数据下标
     */
    public void remove(int position) {
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyItemRemoved(getHeaderLayoutCount() + position);
    }

    /**
     * @param position 数据下标
     */
    public void notifyDataItemChanged(int position) {
        notifyItemChanged(getHeaderLayoutCount() + position);
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + mData.size() + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(mData.get(position - getHeaderLayoutCount()));
    }

    /** 以条目的键为稳定 id，数据增删后条目视图跟着各自的数据走 */
    @Override
    public long getItemId(int position) {
        return getItemKey(mData.get(position - getHeaderLayoutCount())).hashCode();
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayouts.get(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        mItemHolders.put(holder, createItemHolder(mHolderClasses.get(viewType)));
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(K holder, int position) {
        RecyclerViewHolder itemHolder = mItemHolders.get(holder);
        int index = position - getHeaderLayoutCount();
        itemHolder.convert(holder, mData.get(index), index, mScrolling);
    }

    private RecyclerViewHolder createItemHolder(Class<? extends RecyclerViewHolder> holderClass) {
        for (Constructor<?> constructor : holderClass.getDeclaredConstructors()) {
            Class<?>[] params = constructor.getParameterTypes();
            if (params.length == 1 && params[0].isInstance(this)) {
                try {
                    constructor.setAccessible(true);
                    return (RecyclerViewHolder) constructor.newInstance(this);
                } catch (Exception e) {
                    throw new IllegalStateException("cannot create " + holderClass.getName(), e);
                }
            }
        }
        throw new IllegalStateException(holderClass.getName() + " has no constructor taking " + getClass().getName());
    }
}
