/*
 * Describes one row kind: whether it handles a view type, which layout it inflates, and how it
 * binds data.
 */
package com.valsavik.businessfastcircle.adapter.abs;

public interface AbsItemViewDelegate<T> {
    // 多种item类型的时候，判断的条件
    boolean isMatched(int itemViewType);

    // 绑定数据
    void convert(AbsViewHolder viewHolder, int position, T data);

    // 获取绑定布局的id
    int getItemViewLayoutId();

}
