package com.valsavik.businessfastcircle.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valsavik.businessfastcircle.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

/**
 * 聊天头像: a round avatar for an IM account, a team or an address, with the default avatar
 * while loading and when there is none.
 */
public class MsgHeadImageView extends RoundedImageView {

    /**
     * Edge in pixels of the avatar thumbnails asked from the picture store.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = 120;

    public MsgHeadImageView(Context context) {
        this(context, null);
    }

    public MsgHeadImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgHeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOval(true);
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * 加载用户头像 by IM account, from the user info the IM SDK holds for it.
     */
    public void loadBuddyAvatar(String account) {
        UserInfo userInfo = NIMClient.getService(UserService.class).getUserInfo(account);
        String avatar = userInfo == null ? null : userInfo.getAvatar();
        load(makeAvatarThumbNosUrl(avatar, DEFAULT_AVATAR_THUMB_SIZE), R.drawable.nim_avatar_default);
    }

    /**
     * 加载头像地址
     */
    public void loadAvatar(String url) {
        load(makeAvatarThumbNosUrl(url, DEFAULT_AVATAR_THUMB_SIZE), R.drawable.nim_avatar_default);
    }

    /**
     * 加载群头像; a team without an icon shows the default group avatar.
     */
    public void loadTeamIconByTeam(Team team) {
        load(team == null ? null : makeAvatarThumbNosUrl(team.getIcon(), DEFAULT_AVATAR_THUMB_SIZE), R.drawable.nim_avatar_group);
    }

    /**
     * 系统通知头像
     */
    public void loadTeamIconByTeam() {
        Glide.with(getContext()).clear(this);
        setImageResource(R.drawable.ic_system_avatar);
    }

    private void load(String url, int defaultResId) {
        Glide.with(getContext())
                .load(url)
                .apply(new RequestOptions().placeholder(defaultResId).error(defaultResId).fallback(defaultResId))
                .into(this);
    }

    /**
     * Address of a square thumbnail of an avatar kept in the picture store; an empty address or a
     * local path is returned as it is.
     */
    public static String makeAvatarThumbNosUrl(String url, int thumbSize) {
        if (TextUtils.isEmpty(url) || thumbSize <= 0 || !url.startsWith("http")) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + "imageView&thumbnail=" + thumbSize + "x" + thumbSize;
    }
}
