package com.valsavik.businessfastcircle.adapter.custom.msg;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息气泡的选择：文字、图片、视频有默认的气泡，
 * 其余附件的气泡由 SessionHelper 按附件类注册（子类附件沿用父类的气泡，图片、视频除外），提示消息用 registerTipMsgViewHolder 注册的气泡。
 * 没有对应气泡的消息按文字显示其内容。
 */
public class CMsgViewHolderFactory {

    private static final Map<Class<? extends MsgAttachment>, Class<? extends CMsgViewHolderBase>> sViewHolders = new HashMap<>();
    private static Class<? extends CMsgViewHolderBase> sTipMsgViewHolder;

    public static void register(Class<? extends MsgAttachment> attach, Class<? extends CMsgViewHolderBase> viewHolder) {
        sViewHolders.put(attach, viewHolder);
    }

    public static void registerTipMsgViewHolder(Class<? extends CMsgViewHolderBase> viewHolder) {
        sTipMsgViewHolder = viewHolder;
    }

    public static Class<? extends CMsgViewHolderBase> getViewHolderByType(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.tip && sTipMsgViewHolder != null) {
            return sTipMsgViewHolder;
        }
        if (message.getMsgType() == MsgTypeEnum.text) {
            return CMsgViewHolderText.class;
        }
        if (message.getMsgType() == MsgTypeEnum.image) {
            return CMsgViewHolderPicture.class;
        }
        if (message.getMsgType() == MsgTypeEnum.video) {
            return CMsgViewHolderVideo.class;
        }
        if (message.getAttachment() != null) {
            Class<?> clazz = message.getAttachment().getClass();
            while (clazz != null && clazz != Object.class) {
                Class<? extends CMsgViewHolderBase> holder = sViewHolders.get(clazz);
                if (holder != null) {
                    return holder;
                }
                clazz = clazz.getSuperclass();
            }
        }
        return CMsgViewHolderText.class;
    }

    /** 所有可能用到的气泡，适配器为每种注册一个条目类型 */
    public static List<Class<? extends CMsgViewHolderBase>> getAllViewHolders() {
        List<Class<? extends CMsgViewHolderBase>> list = new ArrayList<>();
        list.add(CMsgViewHolderText.class);
        list.add(CMsgViewHolderPicture.class);
        list.add(CMsgViewHolderVideo.class);
        for (Class<? extends CMsgViewHolderBase> holder : sViewHolders.values()) {
            if (!list.contains(holder)) {
                list.add(holder);
            }
        }
        if (sTipMsgViewHolder != null && !list.contains(sTipMsgViewHolder)) {
            list.add(sTipMsgViewHolder);
        }
        return list;
    }
}
