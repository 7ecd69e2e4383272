// Stand-in for the NetEase IM UI kit: a dialog listing actions under an optional title; tapping one
// closes the dialog and runs it.
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomAlertDialog extends Dialog {

    public interface onSeparateItemClickListener {
        void onClick();
    }

    private final LinearLayout mRoot;
    private final TextView mTitleTV;

    public CustomAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(0xFFFFFFFF);
        mTitleTV = makeRow(context);
        mTitleTV.setTextColor(0xFF999999);
        mTitleTV.setVisibility(View.GONE);
        mRoot.addView(mTitleTV);
        setContentView(mRoot);
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitleTV.setText(title);
        mTitleTV.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void addItem(CharSequence itemTitle, final onSeparateItemClickListener listener) {
        TextView item = makeRow(getContext());
        item.setTextColor(0xFF333333);
        item.setText(itemTitle);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        mRoot.addView(item);
    }

    private static TextView makeRow(Context context) {
        TextView row = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return row;
    }
}
