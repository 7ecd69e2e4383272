package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.valsavik.businessfastcircle.R;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nim.uikit.common.ui.recyclerview.holder.RecyclerViewHolder;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 聊天气泡的基类：item 布局为 R.layout.nim_message_item（头像、昵称、发送状态），
 * 子类的内容布局（getContentResId）放进其中的 message_item_content。
 * 收到的消息靠左、发出的靠右；isMiddleItem 的通知类消息居中且不显示头像。
 * 点击、长按交给列表的事件监听者（适配器实现 EventSource 时由它给出）。
 */
public abstract class CMsgViewHolderBase extends RecyclerViewHolder<BaseMultiItemFetchLoadAdapter, BaseViewHolder, IMMessage> {

    /**
     * 气泡上的操作，由消息列表处理
     */
    public interface EventListener {
        /** 发送失败的叹号被点击 */
        void onFailedBtnClick(IMMessage message);

        /** 长按气泡 */
        boolean onViewHolderLongClick(View clickView, View viewHolderView, IMMessage item);

        void onFooterClick(IMMessage message);

        /** 长按别人的头像 */
        void onAvatarOnLongClick(View clickView, View viewHolderView, IMMessage item);
    }

    /**
     * 消息适配器实现它，气泡由此找到事件监听者
     */
    public interface EventSource {
        EventListener getEventListener();
    }

    protected View view;
    protected Context context;
    protected IMMessage message;
    protected View.OnLongClickListener longClickListener;

    private ImageView mAvatarLeftIV;
    private ImageView mAvatarRightIV;
    private TextView mNicknameTV;
    private TextView mTimeTV;
    private TextView mReadTV;
    private View mProgressView;
    private View mAlertView;
    private LinearLayout mBodyLL;
    private FrameLayout mContentFL;
    private boolean mInflated;

    public CMsgViewHolderBase(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    /** 内容布局 */
    protected abstract int getContentResId();

    /** 找出内容布局里的控件，每个 item 视图只调用一次 */
    protected abstract void inflateContentView();

    /** 显示 message */
    protected abstract void bindContentView();

    /** 点击气泡 */
    protected void onItemClick() {
    }

    /** 收到的消息的气泡背景，0 表示内容自己画背景 */
    protected int leftBackground() {
        return R.drawable.uikit_msg_bubble_left;
    }

    /** 发出的消息的气泡背景，0 表示内容自己画背景 */
    protected int rightBackground() {
        return R.drawable.uikit_msg_bubble_right;
    }

    /** 居中显示的通知类消息 */
    protected boolean isMiddleItem() {
        return false;
    }

    /** 群聊里别人的消息显示昵称 */
    protected boolean shouldDisplayNick() {
        return message.getSessionType() == SessionTypeEnum.Team && isReceivedMessage() && !isMiddleItem();
    }

    protected boolean isReceivedMessage() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    protected View findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void convert(BaseViewHolder holder, IMMessage data, int position, boolean isScrolling) {
        view = holder.getConvertView();
        context = view.getContext();
        message = data;
        if (!mInflated) {
            inflate();
            mInflated = true;
        }
        bindFrame();
        bindContentView();
    }

    private void inflate() {
        mAvatarLeftIV = view.findViewById(R.id.message_item_portrait_left);
        mAvatarRightIV = view.findViewById(R.id.message_item_portrait_right);
        mNicknameTV = view.findViewById(R.id.message_item_nickname);
        mTimeTV = view.findViewById(R.id.message_item_time);
        mReadTV = view.findViewById(R.id.message_item_read);
        mProgressView = view.findViewById(R.id.message_item_progress);
        mAlertView = view.findViewById(R.id.message_item_alert);
        mBodyLL = view.findViewById(R.id.message_item_body);
        mContentFL = view.findViewById(R.id.message_item_content);
        LayoutInflater.from(context).inflate(getContentResId(), mContentFL, true);
        inflateContentView();

        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventListener listener = getEventListener();
                return listener != null && listener.onViewHolderLongClick(v, view, message);
            }
        };
        mContentFL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
        mContentFL.setOnLongClickListener(longClickListener);
        mAlertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventListener listener = getEventListener();
                if (listener != null) {
                    listener.onFailedBtnClick(message);
                }
            }
        });
        View.OnClickListener avatarClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionEventListener listener = NimUIKitImpl.getSessionListener();
                if (listener != null) {
                    listener.onAvatarClicked(context, message);
                }
            }
        };
        View.OnLongClickListener avatarLongClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                SessionEventListener sessionListener = NimUIKitImpl.getSessionListener();
                if (sessionListener != null) {
                    sessionListener.onAvatarLongClicked(context, message);
                }
                EventListener listener = getEventListener();
                if (listener != null) {
                    listener.onAvatarOnLongClick(v, view, message);
                }
                return true;
            }
        };
        mAvatarLeftIV.setOnClickListener(avatarClick);
        mAvatarLeftIV.setOnLongClickListener(avatarLongClick);
        mAvatarRightIV.setOnClickListener(avatarClick);
    }

    private void bindFrame() {
        boolean received = isReceivedMessage();
        boolean middle = isMiddleItem();
        mAvatarLeftIV.setVisibility(!middle && received ? View.VISIBLE : View.GONE);
        mAvatarRightIV.setVisibility(!middle && !received ? View.VISIBLE : View.GONE);
        if (!middle) {
            ImageView avatar = received ? mAvatarLeftIV : mAvatarRightIV;
            Glide.with(context).load(UserInfoHelper.loadBuddyAvatar(message.getFromAccount()))
                    .apply(RequestOptions.circleCropTransform()).into(avatar);
        }
        mBodyLL.setGravity(middle ? Gravity.CENTER_HORIZONTAL : (received ? Gravity.LEFT : Gravity.RIGHT));

        if (shouldDisplayNick()) {
            mNicknameTV.setVisibility(View.VISIBLE);
            mNicknameTV.setText(TeamHelper.getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount()));
        } else {
            mNicknameTV.setVisibility(View.GONE);
        }

        boolean showTime = getAdapter() instanceof CMsgAdapter && ((CMsgAdapter) getAdapter()).needShowTime(message);
        mTimeTV.setVisibility(showTime ? View.VISIBLE : View.GONE);
        if (showTime) {
            mTimeTV.setText(TimeUtil.getTimeShowString(message.getTime(), false));
        }
        boolean read = !received && getAdapter() instanceof CMsgAdapter && ((CMsgAdapter) getAdapter()).isReadMark(message);
        mReadTV.setVisibility(read ? View.VISIBLE : View.GONE);

        MsgStatusEnum status = message.getStatus();
        mProgressView.setVisibility(!received && status == MsgStatusEnum.sending ? View.VISIBLE : View.GONE);
        mAlertView.setVisibility(!received && status == MsgStatusEnum.fail ? View.VISIBLE : View.GONE);

        int background = middle ? 0 : (received ? leftBackground() : rightBackground());
        if (background == 0) {
            mContentFL.setBackground(null);
        } else {
            mContentFL.setBackgroundResource(background);
        }
    }

    private EventListener getEventListener() {
        return getAdapter() instanceof EventSource ? ((EventSource) getAdapter()).getEventListener() : null;
    }
}
