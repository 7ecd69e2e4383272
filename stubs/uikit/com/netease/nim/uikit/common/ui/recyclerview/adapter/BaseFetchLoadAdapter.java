// Stand-in for the NetEase IM UI kit: a quick adapter that can fetch older items (a row before the
// data) and load newer ones (a row after it). When such a row comes into view its listener is asked
// for more; the caller answers with fetchMoreComplete/End/Failed or loadMoreComplete/End/Fail.
package com.netease.nim.uikit.common.ui.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.loadmore.MsgListFetchLoadMoreView;

import java.util.List;

public abstract class BaseFetchLoadAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    private static final int TYPE_FETCH = -0x1001;
    private static final int TYPE_LOAD = -0x1002;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface RequestFetchMoreListener {
        void onFetchMoreRequested();
    }

    private MsgListFetchLoadMoreView mFetchMoreView = new MsgListFetchLoadMoreView();
    private MsgListFetchLoadMoreView mLoadMoreView = new MsgListFetchLoadMoreView();
    private RequestFetchMoreListener mFetchListener;
    private RequestLoadMoreListener mLoadListener;
    private boolean mFetchEnable;
    private boolean mLoadEnable;
    private int mFetchStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
    private int mLoadStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;

    public BaseFetchLoadAdapter(RecyclerView recyclerView, List<T> data) {
        super(recyclerView, data);
    }

    public void setFetchMoreView(MsgListFetchLoadMoreView view) {
        mFetchMoreView = view;
    }

    public void setLoadMoreView(MsgListFetchLoadMoreView view) {
        mLoadMoreView = view;
    }

    public void setOnFetchMoreListener(RequestFetchMoreListener listener) {
        mFetchListener = listener;
        mFetchEnable = true;
        mFetchStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener) {
        mLoadListener = listener;
        mLoadEnable = true;
        mLoadStatus = MsgListFetchLoadMoreView.STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderLayoutCount() {
        return mFetchListener != null && mFetchEnable ? 1 : 0;
    }

    @Override
    protected int getFooterLayoutCount() {
        return mLoadListener != null && mLoadEnable ? 1 : 0;
    }

    /** 较早的数据已加到最前，还可以再取 */
    public void fetchMoreComplete(List<T> data) {
        setFetchStatus(MsgListFetchLoadMoreView.STATUS_DEFAULT);
        prependData(data);
    }

    /**
     * 较早的数据已取完
     *
     * @param gone true 时不再显示加载行
     */
    public void fetchMoreEnd(List<T> data, boolean gone) {
        if (gone && getHeaderLayoutCount() > 0) {
            mFetchEnable = false;
            notifyItemRemoved(0);
        } else {
            setFetchStatus(MsgListFetchLoadMoreView.STATUS_END);
        }
        prependData(data);
    }

    public void fetchMoreFailed() {
        setFetchStatus(MsgListFetchLoadMoreView.STATUS_FAIL);
    }

    /** 较新的数据已加到末尾，还可以再加载 */
    public void loadMoreComplete(List<T> data) {
        appendData(data);
        setLoadStatus(MsgListFetchLoadMoreView.STATUS_DEFAULT);
    }

    /**
     * 较新的数据已加载完
     *
     * @param gone true 时不再显示加载行
     */
    public void loadMoreEnd(List<T> data, boolean gone) {
        appendData(data);
        if (gone && getFooterLayoutCount() > 0) {
            mLoadEnable = false;
            notifyItemRemoved(getHeaderLayoutCount() + mData.size());
        } else {
            setLoadStatus(MsgListFetchLoadMoreView.STATUS_END);
        }
    }

    public void loadMoreFail() {
        setLoadStatus(MsgListFetchLoadMoreView.STATUS_FAIL);
    }

    private void setFetchStatus(int status) {
        mFetchStatus = status;
        if (getHeaderLayoutCount() > 0) {
            notifyItemChanged(0);
        }
    }

    private void setLoadStatus(int status) {
        mLoadStatus = status;
        if (getFooterLayoutCount() > 0) {
            notifyItemChanged(getHeaderLayoutCount() + mData.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderLayoutCount()) {
            return TYPE_FETCH;
        }
        if (position >= getHeaderLayoutCount() + mData.size()) {
            return TYPE_LOAD;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        int type = getItemViewType(position);
        if (type == TYPE_FETCH || type == TYPE_LOAD) {
            return type;
        }
        return super.getItemId(position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FETCH) {
            return (K) new BaseViewHolder(mFetchMoreView.createView(parent));
        }
        if (viewType == TYPE_LOAD) {
            return (K) new BaseViewHolder(mLoadMoreView.createView(parent));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type == TYPE_FETCH) {
            mFetchMoreView.convert(holder.itemView, mFetchStatus);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFetchStatus == MsgListFetchLoadMoreView.STATUS_FAIL) {
                        setFetchStatus(MsgListFetchLoadMoreView.STATUS_DEFAULT);
                    }
                }
            });
            // 列表为空时首屏由调用方自己加载，不在这里请求
            if (mFetchStatus == MsgListFetchLoadMoreView.STATUS_DEFAULT && !mData.isEmpty()) {
                mFetchStatus = MsgListFetchLoadMoreView.STATUS_LOADING;
                postRequest(true);
            }
        } else if (type == TYPE_LOAD) {
            mLoadMoreView.convert(holder.itemView, mLoadStatus);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadStatus == MsgListFetchLoadMoreView.STATUS_FAIL) {
                        setLoadStatus(MsgListFetchLoadMoreView.STATUS_DEFAULT);
                    }
                }
            });
            if (mLoadStatus == MsgListFetchLoadMoreView.STATUS_DEFAULT && !mData.isEmpty()) {
                mLoadStatus = MsgListFetchLoadMoreView.STATUS_LOADING;
                postRequest(false);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /** 绑定发生在布局过程中，请求放到布局之后，以便回调里可以改数据 */
    private void postRequest(final boolean fetch) {
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (fetch && mFetchListener != null && mFetchStatus == MsgListFetchLoadMoreView.STATUS_LOADING) {
                    mFetchListener.onFetchMoreRequested();
                } else if (!fetch && mLoadListener != null && mLoadStatus == MsgListFetchLoadMoreView.STATUS_LOADING) {
                    mLoadListener.onLoadMoreRequested();
                }
            }
        });
    }
}
