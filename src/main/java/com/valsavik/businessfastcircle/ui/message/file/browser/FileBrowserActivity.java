/*
 * Lets the user walk external storage one directory at a time and return the path of a chosen
 * file. Browsing starts at the storage root, and each tap on a directory rebuilds the same list in
 * place. A readable file ends the screen and puts its path in the result intent under
 * EXTRA_DATA_PATH. The activity is also its own adapter delegate, with one view holder type for
 * every row.
 */
package com.valsavik.businessfastcircle.ui.message.file.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.base.BaseActivity;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.adapter.TAdapterDelegate;
import com.netease.nim.uikit.common.adapter.TViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择界面
 */

public class FileBrowserActivity extends BaseActivity implements TAdapterDelegate {
    private static final String TAG = "FileBrowserActivity";
    /**
     * Read once when the class loads. It is both the starting directory and the only path compared
     * to decide whether the two navigation rows are added.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();
    public static final String EXTRA_DATA_PATH = "EXTRA_DATA_PATH";
    private LinearLayout mBackLL;//返回按钮
    private TextView mTitleTV;//标题标签
    private ListView mFileRecyclerView;
    /**
     * Backs the list rows. It is cleared and refilled on each directory change and a new adapter
     * is built from it, so a tapped position indexes the entry shown.
     */
    private List<FileBrowserAdapter.FileManagerItem> mFileListItems = new ArrayList<>();
    private ArrayList<String> names = null;
    private ArrayList<String> paths = null;

    /**
     * Callers read the picked path from EXTRA_DATA_PATH in onActivityResult under the requestCode
     * they pass. Leaving through the back bar finishes without setting a result, so the caller
     * gets a cancel.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, FileBrowserActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void initView() {
        mBackLL = byId(R.id.ll_activity_file_browser_back);
        mTitleTV = byId(R.id.tv_activity_file_browser_title);
        mTitleTV.setText(R.string.select_file);
        mFileRecyclerView = byId(R.id.rv_activity_file_browser_list);
    }

    @Override
    public void initData() {
        // This relies on initView having already set the list view, because showFileDir uses it at
        // once.
        showFileDir(ROOT_PATH);
    }

    @Override
    public void initEvent() {
        mBackLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void showFileDir(String path) {
        names = new ArrayList<String>();
        paths = new ArrayList<String>();
        File file = new File(path);
        // listFiles returns null for a non-directory or an unreadable one. That leaves only the
        // navigation rows, or an empty list at the root.
        File[] files = file.listFiles();
        // 非根目录时，先加入回到根目录和上一级目录的条目
        if (!ROOT_PATH.equals(path)) {
            names.add("@1");
            paths.add(ROOT_PATH);
            names.add("@2");
            paths.add(file.getParent());
        }

        if (files != null) {
            for (File currentFile : files) {
                names.add(currentFile.getName());
                paths.add(currentFile.getPath());
            }
        }
        mFileListItems.clear();
        for (int i = 0; i < names.size(); i++) {
            mFileListItems.add(new FileBrowserAdapter.FileManagerItem(names.get(i), paths.get(i)));
        }

        mFileRecyclerView.setItemsCanFocus(true);
        mFileRecyclerView.setAdapter(new FileBrowserAdapter(this, mFileListItems, this));
        mFileRecyclerView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String currentPath = mFileListItems.get(position).getPath();
                File file = new File(currentPath);
                // A missing or unreadable entry only shows a toast, and the current listing stays.
                if (file.exists() && file.canRead()) {
                    if (file.isDirectory()) {
                        showFileDir(currentPath);
                    } else {
                        selectFile(currentPath);
                    }
                } else {
                    ToastHelper.showToast(FileBrowserActivity.this, R.string.no_permission);
                }
            }
        });
    }

    private void selectFile(String filePath) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA_PATH, filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_file_browser;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public Class<? extends TViewHolder> viewHolderAtPosition(int position) {
        return FileBrowserViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
