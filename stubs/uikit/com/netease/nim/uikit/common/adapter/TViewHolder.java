// Stand-in for the NetEase IM UI kit: the base of the holders a TAdapterDelegate names for list rows.
// The list adapter creates one per row view (no-argument constructor), inflates getResId() into it,
// calls inflate() once to find the views, and refresh(item) for each item shown.
package com.netease.nim.uikit.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class TViewHolder {
    protected Context context;
    protected View view;

    /** 行布局 */
    protected abstract int getResId();

    /** 找出行布局里的控件 */
    protected abstract void inflate();

    /** 显示一项数据 */
    protected abstract void refresh(Object item);

    /** 为 parent 建出行视图，视图的 tag 即本 holder */
    public View getView(Context context, ViewGroup parent) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(getResId(), parent, false);
        view.setTag(this);
        inflate();
        return view;
    }

    public void bind(Object item) {
        refresh(item);
    }

    protected <T extends View> T findView(int id) {
        return view.findViewById(id);
    }
}
