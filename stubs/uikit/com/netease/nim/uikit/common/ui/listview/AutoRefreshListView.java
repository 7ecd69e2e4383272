// Stand-in for the NetEase IM UI kit: a ListView that asks its listener for more rows when the user
// reaches its end, until the listener calls onRefreshComplete.
package com.netease.nim.uikit.common.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class AutoRefreshListView extends ListView {

    public enum Mode {
        /** 滑到底部时加载 */
        END
    }

    public interface OnRefreshListener {
        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    private Mode mMode;
    private OnRefreshListener mRefreshListener;
    private boolean mRefreshing;

    public AutoRefreshListView(Context context) {
        this(context, null);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mMode == Mode.END && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    refreshFromEnd();
                }
            }
        });
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** 一次加载结束，可以再次加载 */
    public void onRefreshComplete() {
        mRefreshing = false;
    }

    private void refreshFromEnd() {
        if (mRefreshing || mRefreshListener == null) {
            return;
        }
        mRefreshing = true;
        // 滚动回调发生在布局过程中，加载放到布局之后
        post(new Runnable() {
            @Override
            public void run() {
                mRefreshListener.onRefreshFromEnd();
            }
        });
    }
}
