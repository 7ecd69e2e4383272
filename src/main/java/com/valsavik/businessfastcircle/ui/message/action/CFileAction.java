/*
 * Lets the user pick a file in FileBrowserActivity and sends it as a file message named after the
 * file. When no path comes back, a toast is shown instead.
 */
package com.valsavik.businessfastcircle.ui.message.action;

import android.content.Intent;
import android.text.TextUtils;

import com.valsavik.businessfastcircle.R;
import com.valsavik.businessfastcircle.ui.message.file.browser.FileBrowserActivity;
import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;

import java.io.File;

public class CFileAction extends BaseAction {

    public static final int REQUEST_CODE_FILE = 11;

    public CFileAction() {
        super(R.drawable.icon_msg_file, R.string.chat_file);
    }

    @Override
    public void onClick() {
        chooseFile();
    }

    private void chooseFile() {
        FileBrowserActivity.startActivityForResult(getActivity(), makeRequestCode(REQUEST_CODE_FILE));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not consulted; a returned intent carrying the file request code is
        // enough to go on.
        if(requestCode == REQUEST_CODE_FILE && data != null) {
            String path = data.getStringExtra("EXTRA_DATA_PATH");
            // An empty or absent path, such as a result without the EXTRA_DATA_PATH extra, leads
            // to the toast rather than a send.
            if(!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // The last path segment becomes the shown name, e.g. "report.pdf" for
                // "/sdcard/Download/report.pdf".
                sendMessage(MessageBuilder.createFileMessage(getAccount(), getSessionType(), file, file.getName()));
            } else
                ToastUtil.showShort(getActivity(), R.string.file_dismiss_again);
        }
    }
}
