package com.valsavik.businessfastcircle.ui.message;

import android.app.Activity;

import com.valsavik.businessfastcircle.util.ToastUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.model.Team;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 创建群聊：以创建者和所选成员的名字作群名，在 IM 中建一个高级群，成功后交给监听者。
 */
public class TeamCreateHelper {

    public static void createAdvancedTeam(final Activity activity, List<String> memberAccounts, final CreateTeamListener listener) {
        StringBuilder name = new StringBuilder(UserInfoHelper.getUserName(NimUIKit.getAccount()));
        for (int i = 0; i < memberAccounts.size() && i < 3; i++) {
            name.append("、").append(UserInfoHelper.getUserName(memberAccounts.get(i)));
        }
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, name.toString());

        NIMClient.getService(TeamService.class).createTeam(fields, memberAccounts).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (listener != null) {
                    listener.onCreateSuccess(team);
                }
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showShort(activity, "创建群聊失败：code:" + code);
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showShort(activity, "创建群聊失败");
            }
        });
    }

    public interface CreateTeamListener {

        void onCreateSuccess(Team team);
    }
}
