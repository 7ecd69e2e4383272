package com.valsavik.businessfastcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * ListView row holder for CommonAdapter: inflates the row on first use and is kept in the row's
 * tag, so a recycled row gives back its holder.
 */
public class BaseHolder {

    private View mConvertView;

    private BaseHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static BaseHolder getInstance(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new BaseHolder(context, parent, layoutId);
        }
        return (BaseHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }
}
