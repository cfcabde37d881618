// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    /** Ids count up from 1 in each process, so a run's ids can be named ahead. */
    private static final AtomicLong IDS = new AtomicLong();

    final Type type;
    String msgId;
    String from;
    String to;
    long msgTime = System.currentTimeMillis();
    long localTime = msgTime;
    ChatType chatType = ChatType.Chat;
    Direct direct = Direct.SEND;
    Status status = Status.CREATE;
    boolean acked;
    boolean delivered;
    boolean unread;
    EMMessageBody body;
    Map<String, Object> ext = new LinkedHashMap<>();
    EMCallBack callback;

    EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type);
        message.msgId = String.valueOf(IDS.incrementAndGet());
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    private static EMMessage create(Type type, EMMessageBody body, String to) {
        EMMessage message = createSendMessage(type);
        message.body = body;
        message.to = to;
        return message;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return create(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * The sendOriginalImage argument is ignored in this stub, so the body always points at the
     * file given. In the real chat SDK, false lets it send a compressed copy of a large image
     * instead of the original.
     */
    public static EMMessage createImageSendMessage(String path, boolean sendOriginalImage, String to) {
        return create(Type.IMAGE, new EMImageMessageBody(path), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return create(Type.LOCATION, new EMLocationMessageBody(address, latitude, longitude), to);
    }

    public static EMMessage createVoiceSendMessage(String path, int length, String to) {
        return create(Type.VOICE, new EMVoiceMessageBody(path, length), to);
    }

    public static EMMessage createVideoSendMessage(String path, String thumbPath, int length, String to) {
        return create(Type.VIDEO, new EMVideoMessageBody(path, thumbPath, length), to);
    }

    public static EMMessage createFileSendMessage(String path, String to) {
        return create(Type.FILE, new EMFileMessageBody(path), to);
    }

    /** The copy that the server hands to a receiver. */
    EMMessage received() {
        EMMessage copy = new EMMessage(type);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.chatType = chatType;
        copy.direct = Direct.RECEIVE;
        copy.status = Status.SUCCESS;
        copy.unread = true;
        copy.body = body.copy();
        copy.ext = new LinkedHashMap<>(ext);
        return copy;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    /** The other side of a one-to-one chat, or the group or room. */
    public String conversationId() {
        if (chatType != ChatType.Chat) {
            return to;
        }
        return direct == Direct.SEND ? to : from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public long localTime() {
        return localTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public Status status() {
        return status;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean isDelivered() {
        return delivered;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setAttribute(String key, String value) {
        ext.put(key, value);
    }

    public Map<String, Object> ext() {
        return ext;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }
}
