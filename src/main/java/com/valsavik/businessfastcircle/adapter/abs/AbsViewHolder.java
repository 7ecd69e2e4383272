/*
 * Wraps one inflated row view and caches its child views by id, so repeated lookups skip
 * findViewById; setText returns the holder so calls can be chained.
 */
package com.valsavik.businessfastcircle.adapter.abs;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

public class AbsViewHolder {

    private View mItemView;
    private SparseArray<View> mItemViewArray;

    public AbsViewHolder(View itemView) {
        mItemView = itemView;
        mItemViewArray = new SparseArray<>();
        // The holder is stored as the view's tag, so code that has only the view can get this
        // holder back.
        mItemView.setTag(this);
    }

    public <V extends View> V getChildView(int id) {
        View view = mItemViewArray.get(id);
        // A null lookup result is cached as null too, so for such an id the search repeats on each
        // call.
        if (view == null) {
            view = mItemView.findViewById(id);
            mItemViewArray.put(id, view);
        }
        return (V) view;
    }

    public View getItemView() {
        return mItemView;
    }

    public AbsViewHolder setText(int viewId, String value) {
        TextView view = getChildView(viewId);
        view.setText(value);
        return this;
    }

}
