// Stand-in for the NetEase IM UI kit: the row a fetch/load adapter shows where older or newer
// messages are being loaded: a spinner while loading, a retry hint after a failure, a note at the end.
package com.netease.nim.uikit.common.ui.recyclerview.loadmore;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MsgListFetchLoadMoreView {
    /** 可加载，条目出现时开始加载 */
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    public View createView(ViewGroup parent) {
        Context context = parent.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setTextColor(0xFF999999);
        root.addView(text);
        return root;
    }

    public void convert(View view, int status) {
        LinearLayout root = (LinearLayout) view;
        View progress = root.getChildAt(0);
        TextView text = (TextView) root.getChildAt(1);
        boolean loading = status == STATUS_DEFAULT || status == STATUS_LOADING;
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        text.setVisibility(loading ? View.GONE : View.VISIBLE);
        text.setText(status == STATUS_FAIL ? "加载失败，点击重试" : "没有更多消息了");
    }
}
