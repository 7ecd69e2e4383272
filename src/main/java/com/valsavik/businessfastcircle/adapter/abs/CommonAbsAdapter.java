/*
 * Adapts a list to a single row layout: the constructor registers one delegate that returns the
 * given layout id and matches every view type. Binding is passed on to the subclass's convert.
 */
package com.valsavik.businessfastcircle.adapter.abs;

import java.util.List;

/**
 * 通用的adapter
 * @param <T>
 */
public abstract class CommonAbsAdapter<T> extends AbsAdapter<T> {
    public CommonAbsAdapter(List<T> datas, final int itemViewLayoutID) {
        super(datas);
        putDelegateWithEnd(new AbsItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return itemViewLayoutID;
            }

            @Override
            public boolean isMatched(int itemViewType) {
                // Returning true for any type makes this delegate handle each row.
                return true;
            }

            //交给子类实现的抽象方法绑定数据
            @Override
            public void convert(AbsViewHolder viewHolder, int position, T data) {
                CommonAbsAdapter.this.convert(viewHolder, position, data);
            }
        });
    }

    public abstract void convert(AbsViewHolder viewHolder, int position, T data);
}
