package com.valsavik.businessfastcircle.ui.message.file.browser;

import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nim.uikit.common.adapter.TViewHolder;
import com.valsavik.businessfastcircle.R;

import java.io.File;

/**
 * 文件选择列表的一行：文件夹或文件的图标和名字
 */
public class FileBrowserViewHolder extends TViewHolder {

    private ImageView mIconIV;
    private TextView mNameTV;

    @Override
    protected int getResId() {
        return R.layout.item_file_browser;
    }

    @Override
    protected void inflate() {
        mIconIV = findView(R.id.iv_item_file_browser_icon);
        mNameTV = findView(R.id.tv_item_file_browser_name);
    }

    @Override
    protected void refresh(Object item) {
        FileBrowserAdapter.FileManagerItem fileItem = (FileBrowserAdapter.FileManagerItem) item;
        if ("@1".equals(fileItem.getName())) {
            mNameTV.setText(R.string.file_browser_root);
            mIconIV.setImageResource(R.drawable.icon_file_folder);
        } else if ("@2".equals(fileItem.getName())) {
            mNameTV.setText(R.string.file_browser_parent);
            mIconIV.setImageResource(R.drawable.icon_file_folder);
        } else {
            mNameTV.setText(fileItem.getName());
            mIconIV.setImageResource(new File(fileItem.getPath()).isDirectory() ? R.drawable.icon_file_folder : R.drawable.icon_msg_file);
        }
    }
}
