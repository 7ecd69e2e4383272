package com.valsavik.businessfastcircle.ui.message.file.browser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.util.List;

/**
 * 文件选择列表的适配器：每行由 delegate 指定的 TViewHolder 显示
 */
public class FileBrowserAdapter extends BaseAdapter {

    /**
     * 一行：名字（"@1" 回到根目录，"@2" 上一级）和路径
     */
    public static class FileManagerItem {
        private final String mName;
        private final String mPath;

        public FileManagerItem(String name, String path) {
            mName = name;
            mPath = path;
        }

        public String getName() {
            return mName;
        }

        public String getPath() {
            return mPath;
        }
    }

    private final Context mContext;
    private final List<FileManagerItem> mItems;
    private final TAdapterDelegate mDelegate;

    public FileBrowserAdapter(Context context, List<FileManagerItem> items, TAdapterDelegate delegate) {
        mContext = context;
        mItems = items;
        mDelegate = delegate;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.enabled(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            try {
                TViewHolder holder = mDelegate.viewHolderAtPosition(position).newInstance();
                view = holder.getView(mContext, parent);
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        ((TViewHolder) view.getTag()).bind(mItems.get(position));
        return view;
    }
}
