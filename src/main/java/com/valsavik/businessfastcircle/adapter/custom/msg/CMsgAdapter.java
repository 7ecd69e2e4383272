package com.valsavik.businessfastcircle.adapter.custom.msg;

import android.support.v7.widget.RecyclerView;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.ui.recyclerview.holder.BaseViewHolder;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.valsavik.businessfastcircle.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天消息列表的适配器：每条消息由 CMsgViewHolderFactory 选出的气泡显示，
 * 记着哪些消息上方显示时间（与上一条相隔超过 5 分钟）、附件的传输进度和已被对方读过的最后一条消息。
 */
public class CMsgAdapter extends BaseMultiItemFetchLoadAdapter<IMMessage, BaseViewHolder> implements CMsgViewHolderBase.EventSource {

    private static final long SHOW_TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * 消息列表对气泡操作的处理
     */
    public interface ViewHolderEventListener extends CMsgViewHolderBase.EventListener {
    }

    private final Map<Class<? extends CMsgViewHolderBase>, Integer> mHolder2ViewType = new HashMap<>();
    private final Set<String> mTimedItems = new HashSet<>();
    private final Map<String, Float> mProgresses = new HashMap<>();
    private ViewHolderEventListener mEventListener;
    private IMMessage mLastShowTimeItem;
    private String mMessageId;

    public CMsgAdapter(RecyclerView recyclerView, List<IMMessage> data, Container container) {
        super(recyclerView, data);
        int viewType = 0;
        for (Class<? extends CMsgViewHolderBase> holder : CMsgViewHolderFactory.getAllViewHolders()) {
            viewType++;
            addItemType(viewType, R.layout.nim_message_item, holder);
            mHolder2ViewType.put(holder, viewType);
        }
    }

    @Override
    protected int getViewType(IMMessage message) {
        return mHolder2ViewType.get(CMsgViewHolderFactory.getViewHolderByType(message));
    }

    @Override
    protected String getItemKey(IMMessage item) {
        return item.getUuid();
    }

    public void setEventListener(ViewHolderEventListener eventListener) {
        mEventListener = eventListener;
    }

    @Override
    public ViewHolderEventListener getEventListener() {
        return mEventListener;
    }

    public void deleteItem(IMMessage message, boolean isRelocateTime) {
        if (message == null) {
            return;
        }
        int index = 0;
        for (IMMessage item : getData()) {
            if (item.isTheSame(message)) {
                break;
            }
            ++index;
        }
        if (index < getData().size()) {
            remove(index);
            if (isRelocateTime) {
                relocateShowTimeItemAfterDelete(message, index);
            }
        }
    }

    /** 这条消息上方是否显示时间 */
    public boolean needShowTime(IMMessage message) {
        return mTimedItems.contains(message.getUuid());
    }

    /**
     * 重算 items 中哪些消息显示时间
     *
     * @param fromStart true：items 是从头开始的整个列表
     * @param update    true：记下最后一个显示时间的消息，供之后追加的消息比较
     */
    public void updateShowTimeItem(List<IMMessage> items, boolean fromStart, boolean update) {
        IMMessage anchor = fromStart ? null : mLastShowTimeItem;
        for (IMMessage message : items) {
            if (setShowTimeFlag(message, anchor)) {
                anchor = message;
            }
        }
        if (update) {
            mLastShowTimeItem = anchor;
        }
    }

    private boolean setShowTimeFlag(IMMessage message, IMMessage anchor) {
        boolean show = anchor == null || message.getTime() - anchor.getTime() >= SHOW_TIME_INTERVAL
                || mTimedItems.contains(message.getUuid()) && message.isTheSame(anchor);
        if (show) {
            mTimedItems.add(message.getUuid());
        } else {
            mTimedItems.remove(message.getUuid());
        }
        return show;
    }

    private void relocateShowTimeItemAfterDelete(IMMessage messageItem, int index) {
        // 删掉的消息显示时间时，把时间移给下一条
        if (needShowTime(messageItem)) {
            mTimedItems.remove(messageItem.getUuid());
            if (getData().size() > 0) {
                IMMessage next = index == getData().size() ? getData().get(index - 1) : getData().get(index);
                mTimedItems.add(next.getUuid());
                if (mLastShowTimeItem != null && mLastShowTimeItem.isTheSame(messageItem)) {
                    mLastShowTimeItem = next;
                }
                notifyDataItemChanged(getData().indexOf(next));
            } else {
                mLastShowTimeItem = null;
            }
        }
    }

    /** 附件传输的进度（0~1），气泡刷新时可读 */
    public void putProgress(IMMessage message, float progress) {
        mProgresses.put(message.getUuid(), progress);
    }

    /** 对方已读的最后一条消息 */
    public void setUuid(String messageId) {
        mMessageId = messageId;
    }

    /** 显示“已读”的消息 */
    public boolean isReadMark(IMMessage message) {
        return message.getUuid().equals(mMessageId);
    }
}
