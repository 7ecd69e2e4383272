package com.valsavik.businessfastcircle.adapter.recycler.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The holder RecyclerCommonAdapter passes to convert: child lookups plus the setters the item
 * bindings use.
 */
public class ViewHolder extends RecyclerBaseHolder {

    public ViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * 整个条目的View
     */
    public View getConvertView() {
        return itemView;
    }

    public void setText(int viewId, CharSequence text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * 显示或隐藏(GONE)子控件
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }
}
