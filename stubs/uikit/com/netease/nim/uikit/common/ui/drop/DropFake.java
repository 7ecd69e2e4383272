// Stand-in for the NetEase IM UI kit: the unread-count badge, a number in a red dot.
package com.netease.nim.uikit.common.ui.drop;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class DropFake extends TextView {

    public DropFake(Context context) {
        this(context, null);
    }

    public DropFake(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF3B30);
        setBackground(dot);
        setTextColor(0xFFFFFFFF);
        setGravity(Gravity.CENTER);
        setSingleLine();
    }
}
