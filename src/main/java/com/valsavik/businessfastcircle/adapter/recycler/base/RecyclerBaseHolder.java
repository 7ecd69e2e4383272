package com.valsavik.businessfastcircle.adapter.recycler.base;

import android.view.View;

import com.valsavik.businessfastcircle.adapter.recycler.RecyclerViewHolder;

/**
 * Holder with id lookups and click binding for one child view.
 */
public class RecyclerBaseHolder extends RecyclerViewHolder {

    public RecyclerBaseHolder(View itemView) {
        super(itemView);
    }

    public <V extends View> V getViewById(int viewId) {
        return getView(viewId);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
