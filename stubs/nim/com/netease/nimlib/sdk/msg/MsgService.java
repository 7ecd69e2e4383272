// Stand-in for the NetEase IM SDK: the message store. Each account has its own view (its copies of
// the messages it sent and received, and its recent-contact list); sending puts a copy into each
// receiver's view, which that account sees once the process signs in as it.
package com.netease.nimlib.sdk.msg;

import android.text.TextUtils;

import com.netease.nimlib.impl.CallFuture;
import com.netease.nimlib.impl.MessageImpl;
import com.netease.nimlib.impl.Nim;
import com.netease.nimlib.impl.RecentContactImpl;
import com.netease.nimlib.impl.TeamData;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MsgService {

    /** a message may be revoked this long after it was sent */
    private static final long REVOKE_LIMIT = 2 * 60 * 1000L;

    /** account → its messages, oldest first */
    private final Map<String, List<MessageImpl>> mMessages = new HashMap<>();
    /** account → conversation key → recent contact */
    private final Map<String, Map<String, RecentContactImpl>> mRecents = new HashMap<>();
    /** account → revocations it has not been told of yet */
    private final Map<String, List<MessageImpl>> mPendingRevokes = new HashMap<>();
    private final Set<String> mCancelledUploads = new HashSet<>();
    private long mLastTime;

    MsgService() {
        // revocations made while an account was signed out reach it at its next sign-in
        Nim.ONLINE_STATUS.register(new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode status) {
                if (status == StatusCode.LOGINED) {
                    tellPendingRevokes();
                }
            }
        }, true);
    }

    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        MessageImpl.sParser = parser;
    }

    // ---------------------------------------------------------------- sending

    /** Stores the message as sending, then uploads its file, delivers it and reports success. */
    public synchronized InvocationFuture<Void> sendMessage(IMMessage msg, boolean resend) {
        final CallFuture<Void> future = new CallFuture<>();
        final String me = Nim.sAccount;
        final MessageImpl message = (MessageImpl) msg;
        if (me == null) {
            message.status = MsgStatusEnum.fail;
            future.fail(1000);
            return future;
        }
        message.fromAccount = me;
        message.direct = MsgDirectionEnum.Out;
        message.status = MsgStatusEnum.sending;
        if (!resend || message.time == 0) {
            message.time = nextTime();
        }
        if (message.attachment instanceof FileAttachment) {
            message.attachStatus = AttachStatusEnum.transferring;
        }
        mCancelledUploads.remove(message.uuid);
        final MessageImpl record = message.copy(false);
        store(me, record);
        updateRecent(me, record, false);
        Nim.post(new Runnable() {
            @Override
            public void run() {
                finishSend(me, message, record, future);
            }
        });
        return future;
    }

    private synchronized void finishSend(String me, MessageImpl message, MessageImpl record, CallFuture<Void> future) {
        int code = 200;
        if (mCancelledUploads.remove(record.uuid)) {
            code = 400;
        } else if (record.attachment instanceof FileAttachment && !upload(record)) {
            code = 404;
        } else {
            code = deliver(me, record);
        }
        if (record.attachment instanceof FileAttachment) {
            record.attachStatus = code == 200 ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
            message.attachStatus = record.attachStatus;
            ((FileAttachment) message.attachment).setUrl(((FileAttachment) record.attachment).getUrl());
        }
        record.status = code == 200 ? MsgStatusEnum.success : MsgStatusEnum.fail;
        message.status = record.status;
        RecentContactImpl recent = updateRecent(me, record, false);
        if (me.equals(Nim.sAccount)) {
            MsgServiceObserve.MSG_STATUS.fire(record.copy(false));
            fireRecent(recent);
        }
        if (code == 200) {
            future.succeed(null);
        } else {
            future.fail(code);
        }
    }

    /** "Uploads" the file: copies it into the stand-in's server folder, whose file URI becomes its url. */
    private boolean upload(MessageImpl record) {
        FileAttachment attachment = (FileAttachment) record.attachment;
        if (!TextUtils.isEmpty(attachment.getUrl())) {
            return true;
        }
        String path = attachment.getPath();
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        File target = new File(Nim.dir("server"), record.uuid + "_" + new File(path).getName());
        if (!copy(new File(path), target, record)) {
            return false;
        }
        attachment.setUrl(target.toURI().toString());
        return true;
    }

    /** Puts the receivers' copies into their views; 200, or the refusal code. */
    private int deliver(String me, MessageImpl record) {
        List<String> receivers = new ArrayList<>();
        if (record.sessionType == SessionTypeEnum.Team) {
            if (!TeamData.TEAMS.containsKey(record.sessionId)) {
                return 803;
            }
            if (!TeamData.isMember(record.sessionId, me)) {
                return 802;
            }
            receivers.addAll(TeamData.memberAccounts(record.sessionId));
        } else if (record.sessionType == SessionTypeEnum.P2P) {
            if (FriendService.isBlacklisted(record.sessionId, me)) {
                return 7101;
            }
            receivers.add(record.sessionId);
        }
        receivers.remove(me);
        for (String receiver : receivers) {
            MessageImpl copy = record.copy(true);
            copy.direct = MsgDirectionEnum.In;
            copy.status = MsgStatusEnum.unread;
            copy.attachStatus = AttachStatusEnum.def;
            copy.localExtension = null;
            if (record.sessionType == SessionTypeEnum.P2P) {
                copy.sessionId = me;
            }
            store(receiver, copy);
            RecentContactImpl recent = updateRecent(receiver, copy, true);
            if (receiver.equals(Nim.sAccount)) {
                List<IMMessage> received = new ArrayList<>();
                received.add(copy.copy(false));
                MsgServiceObserve.RECEIVE.fire(received);
                fireRecent(recent);
            }
        }
        return 200;
    }

    public synchronized void cancelUploadAttachment(IMMessage message) {
        MessageImpl record = find(Nim.sAccount, message.getUuid());
        if (record != null && record.status == MsgStatusEnum.sending) {
            mCancelledUploads.add(record.uuid);
        }
    }

    /** Tells account the message from it has been read, with every earlier one of the conversation. */
    public synchronized InvocationFuture<Void> sendMessageReceipt(String account, IMMessage message) {
        String me = Nim.sAccount;
        if (me == null) {
            return CallFuture.failure(1000);
        }
        for (MessageImpl sent : list(account)) {
            if (sent.sessionType == SessionTypeEnum.P2P && me.equals(sent.sessionId)
                    && sent.direct == MsgDirectionEnum.Out && sent.time <= message.getTime()) {
                sent.remoteRead = true;
            }
        }
        return CallFuture.success(null);
    }

    /** Withdraws a message the signed-in account sent from every view; 508 once the time limit has passed. */
    public synchronized InvocationFuture<Void> revokeMessageEx(IMMessage message, String notify, Map<String, Object> payload) {
        String me = Nim.sAccount;
        MessageImpl record = find(me, message.getUuid());
        if (record == null || record.direct != MsgDirectionEnum.Out) {
            return CallFuture.failure(404);
        }
        if (System.currentTimeMillis() - record.time > REVOKE_LIMIT) {
            return CallFuture.failure(508);
        }
        for (Map.Entry<String, List<MessageImpl>> view : mMessages.entrySet()) {
            MessageImpl copy = find(view.getKey(), record.uuid);
            if (copy != null && !view.getKey().equals(me)) {
                view.getValue().remove(copy);
                List<MessageImpl> pending = mPendingRevokes.get(view.getKey());
                if (pending == null) {
                    pending = new ArrayList<>();
                    mPendingRevokes.put(view.getKey(), pending);
                }
                pending.add(copy);
                refreshRecentAfterRemoval(view.getKey(), copy);
            }
        }
        removeRecord(me, record);
        return CallFuture.success(null);
    }

    private synchronized void tellPendingRevokes() {
        List<MessageImpl> pending = mPendingRevokes.remove(Nim.sAccount);
        if (pending != null) {
            for (MessageImpl message : pending) {
                MsgServiceObserve.REVOKE.fire(new RevokeMsgNotification(message, RevokeMsgNotification.TYPE_OFFLINE));
            }
        }
    }

    /** Speech recognition is a host the stand-in cannot reach: the request always fails. */
    public InvocationFuture<String> transVoiceToTextEnableForce(String url, String path, long duration, String sceneKey,
                                                                 boolean force) {
        return CallFuture.failure(415);
    }

    // ---------------------------------------------------------------- changing stored messages

    /** Saves the message's status, attachment and local extension into the signed-in account's view. */
    public synchronized void updateIMMessageStatus(IMMessage message) {
        MessageImpl record = find(Nim.sAccount, message.getUuid());
        if (record == null) {
            return;
        }
        record.status = message.getStatus();
        record.attachment = MessageImpl.copyAttachment(message.getAttachment(), record.msgType, false);
        record.localExtension = message.getLocalExtension() == null ? null : new HashMap<>(message.getLocalExtension());
        RecentContactImpl recent = recents(Nim.sAccount).get(key(record.sessionId, record.sessionType));
        if (recent != null && record.uuid.equals(recent.recentMessageId)) {
            recent.setMessage(record);
        }
    }

    /**
     * Stores a message made on this device (e.g. a tip) into the signed-in account's view, at the given time,
     * without sending it; notify: also tell the recent-contact observers.
     */
    public synchronized void saveMessageToLocalEx(IMMessage msg, boolean notify, long time) {
        if (Nim.sAccount == null) {
            return;
        }
        MessageImpl record = ((MessageImpl) msg).copy(false);
        record.time = time;
        ((MessageImpl) msg).time = time;
        store(Nim.sAccount, record);
        RecentContactImpl recent = updateRecent(Nim.sAccount, record, false);
        if (notify) {
            fireRecent(recent);
        }
    }

    public synchronized void deleteChattingHistory(IMMessage message) {
        MessageImpl record = find(Nim.sAccount, message.getUuid());
        if (record != null) {
            removeRecord(Nim.sAccount, record);
        }
    }

    /** Deletes the conversation's messages; its recent contact stays. */
    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        List<MessageImpl> all = list(Nim.sAccount);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (inSession(all.get(i), account, sessionType)) {
                all.remove(i);
            }
        }
    }

    private void removeRecord(String owner, MessageImpl record) {
        list(owner).remove(record);
        RecentContactImpl recent = refreshRecentAfterRemoval(owner, record);
        if (recent != null && owner.equals(Nim.sAccount)) {
            fireRecent(recent);
        }
    }

    /** After a removal, the conversation's recent contact shows its latest remaining message. */
    private RecentContactImpl refreshRecentAfterRemoval(String owner, MessageImpl removed) {
        RecentContactImpl recent = recents(owner).get(key(removed.sessionId, removed.sessionType));
        if (recent == null || !removed.uuid.equals(recent.recentMessageId)) {
            return null;
        }
        MessageImpl latest = null;
        for (MessageImpl message : list(owner)) {
            if (inSession(message, removed.sessionId, removed.sessionType)) {
                latest = message;
            }
        }
        if (latest != null) {
            recent.setMessage(latest);
        } else {
            recent.recentMessageId = null;
            recent.content = null;
            recent.attachment = null;
            recent.msgType = MsgTypeEnum.undef;
        }
        if (removed.direct == MsgDirectionEnum.In && removed.status == MsgStatusEnum.unread && recent.unreadCount > 0) {
            recent.unreadCount--;
        }
        return recent;
    }

    // ---------------------------------------------------------------- attachments

    /** Copies the attachment's file from its url to getPathForSave, reporting progress and status. */
    public synchronized AbortableFuture<Void> downloadAttachment(IMMessage message, boolean thumb) {
        final CallFuture<Void> future = new CallFuture<>();
        final String me = Nim.sAccount;
        final MessageImpl record = find(me, message.getUuid());
        if (record == null || !(record.attachment instanceof FileAttachment)) {
            future.fail(404);
            return future;
        }
        record.attachStatus = AttachStatusEnum.transferring;
        MsgServiceObserve.MSG_STATUS.fire(record.copy(false));
        future.setOnAbort(new Runnable() {
            @Override
            public void run() {
                synchronized (MsgService.this) {
                    record.attachStatus = AttachStatusEnum.def;
                }
            }
        });
        Nim.post(new Runnable() {
            @Override
            public void run() {
                synchronized (MsgService.this) {
                    if (future.isDone()) {
                        return;
                    }
                    FileAttachment attachment = (FileAttachment) record.attachment;
                    boolean ok = false;
                    try {
                        File source = new File(URI.create(attachment.getUrl()));
                        File target = new File(attachment.getPathForSave());
                        ok = source.isFile() && copy(source, target, record);
                        if (ok) {
                            attachment.setPath(target.getAbsolutePath());
                        }
                    } catch (RuntimeException e) {
                        ok = false;
                    }
                    record.attachStatus = ok ? AttachStatusEnum.transferred : AttachStatusEnum.fail;
                    if (me.equals(Nim.sAccount)) {
                        MsgServiceObserve.MSG_STATUS.fire(record.copy(false));
                    }
                    if (ok) {
                        future.succeed(null);
                    } else {
                        future.fail(404);
                    }
                }
            }
        });
        return future;
    }

    private boolean copy(File source, File target, MessageImpl record) {
        long total = source.length();
        long done = 0;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                done += n;
            }
        } catch (IOException e) {
            return false;
        }
        if (Nim.sAccount != null) {
            MsgServiceObserve.ATTACHMENT_PROGRESS.fire(new AttachmentProgress(record.uuid, done, total));
        }
        return true;
    }

    // ---------------------------------------------------------------- queries

    /**
     * Up to limit messages of the anchor's conversation older (QUERY_OLD) or newer (QUERY_NEW)
     * than the anchor, oldest first. An anchor at time 0 stands for "now" when reading older ones.
     */
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                          int limit, boolean asc) {
        List<MessageImpl> session = session(anchor.getSessionId(), anchor.getSessionType());
        List<IMMessage> result = new ArrayList<>();
        if (direction == QueryDirectionEnum.QUERY_OLD) {
            for (int i = session.size() - 1; i >= 0 && result.size() < limit; i--) {
                MessageImpl message = session.get(i);
                if (isBefore(message, anchor)) {
                    result.add(0, message.copy(false));
                }
            }
        } else {
            for (MessageImpl message : session) {
                if (result.size() >= limit) {
                    break;
                }
                if (message.time > anchor.getTime() && !message.uuid.equals(anchor.getUuid())) {
                    result.add(message.copy(false));
                }
            }
        }
        if (!asc) {
            Collections.reverse(result);
        }
        return CallFuture.success(result);
    }

    /** Up to limit messages older than the anchor, newest first, as the server's history gives them. */
    public synchronized InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        List<MessageImpl> session = session(anchor.getSessionId(), anchor.getSessionType());
        List<IMMessage> result = new ArrayList<>();
        for (int i = session.size() - 1; i >= 0 && result.size() < limit; i--) {
            if (isBefore(session.get(i), anchor)) {
                result.add(session.get(i).copy(false));
            }
        }
        return CallFuture.success(result);
    }

    /** Up to limit messages of one type older than the anchor, oldest first. */
    public synchronized InvocationFuture<List<IMMessage>> queryMessageListByType(MsgTypeEnum type, IMMessage anchor, int limit) {
        List<MessageImpl> session = session(anchor.getSessionId(), anchor.getSessionType());
        List<IMMessage> result = new ArrayList<>();
        for (int i = session.size() - 1; i >= 0 && result.size() < limit; i--) {
            MessageImpl message = session.get(i);
            if (message.msgType == type && isBefore(message, anchor)) {
                result.add(0, message.copy(false));
            }
        }
        return CallFuture.success(result);
    }

    /**
     * Up to limit messages of the anchor's conversation older than it, newest first, whose text
     * holds keyword or which came from one of fromAccounts.
     */
    public synchronized InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts,
                                                                            IMMessage anchor, int limit) {
        List<MessageImpl> session = session(anchor.getSessionId(), anchor.getSessionType());
        List<IMMessage> result = new ArrayList<>();
        for (int i = session.size() - 1; i >= 0 && result.size() < limit; i--) {
            MessageImpl message = session.get(i);
            if (isBefore(message, anchor) && (matches(message, keyword)
                    || (fromAccounts != null && fromAccounts.contains(message.fromAccount)))) {
                result.add(message.copy(false));
            }
        }
        return CallFuture.success(result);
    }

    /** One record per conversation with messages holding keyword: its newest hit and the number of hits. */
    public synchronized List<MsgIndexRecord> searchAllSessionBlock(String keyword, int limit) {
        Map<String, MessageImpl> newest = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        List<MessageImpl> all = list(Nim.sAccount);
        for (int i = all.size() - 1; i >= 0; i--) {
            MessageImpl message = all.get(i);
            if (!matches(message, keyword)) {
                continue;
            }
            String key = key(message.sessionId, message.sessionType);
            if (!newest.containsKey(key)) {
                newest.put(key, message);
            }
            Integer count = counts.get(key);
            counts.put(key, count == null ? 1 : count + 1);
        }
        List<MsgIndexRecord> records = new ArrayList<>();
        for (Map.Entry<String, MessageImpl> entry : newest.entrySet()) {
            if (records.size() >= limit) {
                break;
            }
            records.add(new MsgIndexRecord(entry.getValue().copy(false), keyword, counts.get(entry.getKey())));
        }
        return records;
    }

    /** The next limit hits of keyword in one conversation, older than anchor's message, newest first. */
    public synchronized List<MsgIndexRecord> searchSessionNextPageBlock(String keyword, SessionTypeEnum sessionType,
                                                                     String sessionId, MsgIndexRecord anchor, int limit) {
        IMMessage from = anchor == null ? null : anchor.getMessage();
        List<MessageImpl> session = session(sessionId, sessionType);
        List<MsgIndexRecord> records = new ArrayList<>();
        for (int i = session.size() - 1; i >= 0 && records.size() < limit; i--) {
            MessageImpl message = session.get(i);
            if (matches(message, keyword) && (from == null || isBefore(message, from))) {
                records.add(new MsgIndexRecord(message.copy(false), keyword));
            }
        }
        return records;
    }

    private static boolean matches(MessageImpl message, String keyword) {
        return message.msgType == MsgTypeEnum.text && message.content != null && !TextUtils.isEmpty(keyword)
                && message.content.toLowerCase().contains(keyword.toLowerCase());
    }

    private static boolean isBefore(MessageImpl message, IMMessage anchor) {
        return (anchor.getTime() == 0 || message.time < anchor.getTime()) && !message.uuid.equals(anchor.getUuid());
    }

    // ---------------------------------------------------------------- recent contacts

    /** The signed-in account's conversations, newest first. */
    public synchronized InvocationFuture<List<RecentContact>> queryRecentContacts() {
        List<RecentContact> result = new ArrayList<>();
        for (RecentContactImpl recent : recents(Nim.sAccount).values()) {
            result.add(recent.copy());
        }
        Collections.sort(result, new Comparator<RecentContact>() {
            @Override
            public int compare(RecentContact a, RecentContact b) {
                return Long.compare(b.getTime(), a.getTime());
            }
        });
        return CallFuture.success(result);
    }

    public synchronized RecentContact queryRecentContact(String contactId, SessionTypeEnum sessionType) {
        RecentContactImpl recent = recents(Nim.sAccount).get(key(contactId, sessionType));
        return recent == null ? null : recent.copy();
    }

    public synchronized RecentContact createEmptyRecentContact(String contactId, SessionTypeEnum sessionType, long tag,
                                                               long time, boolean saveToDB) {
        RecentContactImpl recent = new RecentContactImpl(contactId, sessionType);
        recent.tag = tag;
        recent.time = time;
        if (saveToDB && Nim.sAccount != null) {
            recents(Nim.sAccount).put(key(contactId, sessionType), recent);
        }
        return recent.copy();
    }

    /** Saves the contact's tag, extension and message status. */
    public synchronized void updateRecent(RecentContact contact) {
        RecentContactImpl recent = recents(Nim.sAccount).get(key(contact.getContactId(), contact.getSessionType()));
        if (recent != null) {
            recent.tag = contact.getTag();
            recent.extension = contact.getExtension() == null ? null : new HashMap<>(contact.getExtension());
            recent.msgStatus = contact.getMsgStatus();
        }
    }

    public synchronized void updateRecentAndNotify(RecentContact contact) {
        updateRecent(contact);
        RecentContactImpl recent = recents(Nim.sAccount).get(key(contact.getContactId(), contact.getSessionType()));
        if (recent != null) {
            fireRecent(recent);
        }
    }

    public synchronized void deleteRecentContact(RecentContact contact) {
        recents(Nim.sAccount).remove(key(contact.getContactId(), contact.getSessionType()));
    }

    /** Marks the conversation's received messages read. */
    public synchronized void clearUnreadCount(String contactId, SessionTypeEnum sessionType) {
        for (MessageImpl message : session(contactId, sessionType)) {
            if (message.direct == MsgDirectionEnum.In && message.status == MsgStatusEnum.unread) {
                message.status = MsgStatusEnum.read;
            }
        }
        RecentContactImpl recent = recents(Nim.sAccount).get(key(contactId, sessionType));
        if (recent != null && recent.unreadCount > 0) {
            recent.unreadCount = 0;
            fireRecent(recent);
        }
    }

    private RecentContactImpl updateRecent(String owner, MessageImpl message, boolean unread) {
        String key = key(message.sessionId, message.sessionType);
        RecentContactImpl recent = recents(owner).get(key);
        if (recent == null) {
            recent = new RecentContactImpl(message.sessionId, message.sessionType);
            recents(owner).put(key, recent);
        }
        recent.setMessage(message);
        if (unread) {
            recent.unreadCount++;
        }
        return recent;
    }

    private void fireRecent(RecentContactImpl recent) {
        List<RecentContact> changed = new ArrayList<>();
        changed.add(recent.copy());
        MsgServiceObserve.RECENT_CONTACT.fire(changed);
    }

    // ---------------------------------------------------------------- team read receipts

    /** Reports, for the signed-in account's team messages among these, how many members have read them. */
    public synchronized void refreshTeamMessageReceipt(List<IMMessage> messages) {
        List<TeamMessageReceipt> receipts = new ArrayList<>();
        for (IMMessage message : messages) {
            if (message.getSessionType() != SessionTypeEnum.Team || message.getDirect() != MsgDirectionEnum.Out) {
                continue;
            }
            int read = 0;
            int unread = 0;
            for (String member : TeamData.memberAccounts(message.getSessionId())) {
                MessageImpl copy = member.equals(Nim.sAccount) ? null : find(member, message.getUuid());
                if (copy != null) {
                    if (copy.status == MsgStatusEnum.read) {
                        read++;
                    } else {
                        unread++;
                    }
                }
            }
            receipts.add(new TeamMessageReceipt(message.getUuid(), read, unread));
        }
        if (!receipts.isEmpty()) {
            MsgServiceObserve.TEAM_RECEIPT.fire(receipts);
        }
    }

    // ---------------------------------------------------------------- storage

    private long nextTime() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    private List<MessageImpl> list(String owner) {
        if (owner == null) {
            return new ArrayList<>();
        }
        List<MessageImpl> list = mMessages.get(owner);
        if (list == null) {
            list = new ArrayList<>();
            mMessages.put(owner, list);
        }
        return list;
    }

    private Map<String, RecentContactImpl> recents(String owner) {
        if (owner == null) {
            return new HashMap<>();
        }
        Map<String, RecentContactImpl> map = mRecents.get(owner);
        if (map == null) {
            map = new HashMap<>();
            mRecents.put(owner, map);
        }
        return map;
    }

    /** Adds or replaces (by uuid) a message in owner's view, keeping time order. */
    private void store(String owner, MessageImpl message) {
        List<MessageImpl> list = list(owner);
        MessageImpl old = find(owner, message.uuid);
        if (old != null) {
            list.remove(old);
        }
        int i = list.size();
        while (i > 0 && list.get(i - 1).time > message.time) {
            i--;
        }
        list.add(i, message);
    }

    private MessageImpl find(String owner, String uuid) {
        for (MessageImpl message : list(owner)) {
            if (message.uuid.equals(uuid)) {
                return message;
            }
        }
        return null;
    }

    private List<MessageImpl> session(String sessionId, SessionTypeEnum sessionType) {
        List<MessageImpl> result = new ArrayList<>();
        for (MessageImpl message : list(Nim.sAccount)) {
            if (inSession(message, sessionId, sessionType)) {
                result.add(message);
            }
        }
        return result;
    }

    private static boolean inSession(MessageImpl message, String sessionId, SessionTypeEnum sessionType) {
        return message.sessionType == sessionType && message.sessionId != null && message.sessionId.equals(sessionId);
    }

    private static String key(String contactId, SessionTypeEnum sessionType) {
        return sessionType + "/" + contactId;
    }
}
