/*
 * A NestedScrollView that reports each scroll position change to one optional listener, after the
 * base class has handled it.
 */
package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class ListenerNestedScrollView extends NestedScrollView {
    public ListenerNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public ListenerNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenerNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * At most one listener is kept; setting a new one replaces the old one, and null turns
     * reporting off.
     */
    private OnScrollChangerListener mOnScrollChangerListener;
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        super.onScrollChanged(l, t, oldl, oldt);

        if (mOnScrollChangerListener != null){

            // Receives the new and previous horizontal and vertical scroll offsets exactly as the
            // base view passed them.
            mOnScrollChangerListener.onScrollChanged(l,t,oldl,oldt);
        }
    }

    public OnScrollChangerListener getOnScrollChangerListener() {
        return mOnScrollChangerListener;
    }

    public void setOnScrollChangerListener(OnScrollChangerListener onScrollChangerListener) {
        mOnScrollChangerListener = onScrollChangerListener;
    }

    public interface OnScrollChangerListener{

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
