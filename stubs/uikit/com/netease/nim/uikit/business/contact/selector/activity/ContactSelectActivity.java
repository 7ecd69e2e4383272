// Stand-in for the NetEase IM UI kit: picks contacts (the accounts of one-to-one conversations) or
// the signed-in account's teams, and returns their ids as "select_member_list".
package com.netease.nim.uikit.business.contact.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ToastHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSelectActivity extends UI {
    private static final String EXTRA_OPTION = "EXTRA_OPTION";
    private static final String RESULT_DATA = "select_member_list";

    public enum ContactSelectType {
        BUDDY,
        TEAM
    }

    public static class Option implements Serializable {
        public String title;
        public ContactSelectType type = ContactSelectType.BUDDY;
        /** 可多选 */
        public boolean multi = true;
        /** 多选时最多选几个 */
        public int maxSelectNum = Integer.MAX_VALUE;
    }

    private Option mOption;
    private ListView mListView;
    private final List<String> mIds = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();

    public static void startActivityForResult(Activity activity, Option option, int requestCode) {
        Intent intent = new Intent(activity, ContactSelectActivity.class);
        intent.putExtra(EXTRA_OPTION, option);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOption = (Option) getIntent().getSerializableExtra(EXTRA_OPTION);
        if (mOption == null) {
            mOption = new Option();
        }
        setTitle(TextUtils.isEmpty(mOption.title) ? "选择" : mOption.title);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mListView = new ListView(this);
        mListView.setChoiceMode(mOption.multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (mOption.multi) {
            Button confirm = new Button(this);
            confirm.setText("确定");
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirm();
                }
            });
            root.addView(confirm);
        } else {
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    confirm();
                }
            });
        }
        setContentView(root);
        loadCandidates();
    }

    private void loadCandidates() {
        if (mOption.type == ContactSelectType.TEAM) {
            for (Team team : NIMClient.getService(TeamService.class).queryTeamListBlock()) {
                mIds.add(team.getId());
                mNames.add(TextUtils.isEmpty(team.getName()) ? team.getId() : team.getName());
            }
            showCandidates();
            return;
        }
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onResult(int code, List<RecentContact> recents, Throwable exception) {
                if (recents != null) {
                    for (RecentContact recent : recents) {
                        if (recent.getSessionType() == SessionTypeEnum.P2P) {
                            mIds.add(recent.getContactId());
                            mNames.add(UserInfoHelper.getUserName(recent.getContactId()));
                        }
                    }
                }
                showCandidates();
            }
        });
    }

    private void showCandidates() {
        if (isDestroyedCompatible()) {
            return;
        }
        int layout = mOption.multi ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice;
        mListView.setAdapter(new ArrayAdapter<>(this, layout, mNames));
    }

    private void confirm() {
        ArrayList<String> selected = new ArrayList<>();
        SparseBooleanArray checked = mListView.getCheckedItemPositions();
        for (int i = 0; i < mIds.size(); i++) {
            if (checked != null && checked.get(i)) {
                selected.add(mIds.get(i));
            }
        }
        if (selected.isEmpty()) {
            ToastHelper.showToast(this, "请选择");
            return;
        }
        if (selected.size() > mOption.maxSelectNum) {
            ToastHelper.showToast(this, "最多只能选择" + mOption.maxSelectNum + "个");
            return;
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(RESULT_DATA, selected);
        setResult(RESULT_OK, data);
        finish();
    }
}
