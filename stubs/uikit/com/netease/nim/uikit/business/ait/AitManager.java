// Stand-in for the NetEase IM UI kit: puts "@name " mentions into a chat's input box.
package com.netease.nim.uikit.business.ait;

import android.text.Editable;
import android.widget.EditText;

public class AitManager {
    private final EditText mEditText;

    public AitManager(EditText editText) {
        mEditText = editText;
    }

    /**
     * @param type                 被@的是成员还是机器人
     * @param start                插入位置
     * @param needInsertAitInText  为 false 时输入框里已有"@"，只补上名字
     */
    public void insertAitMemberInner(String account, String name, int type, int start, boolean needInsertAitInText) {
        Editable text = mEditText.getText();
        int at = Math.max(0, Math.min(start, text.length()));
        String mention = (needInsertAitInText ? "@" : "") + name + " ";
        text.insert(at, mention);
        mEditText.setSelection(at + mention.length());
    }
}
