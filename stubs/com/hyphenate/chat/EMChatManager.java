// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Messages and conversations; conversations are kept per user on this device. */
public class EMChatManager {
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<EMConversationListener> conversationListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();

    public void addMessageListener(EMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void addConversationListener(EMConversationListener listener) {
        conversationListeners.add(listener);
    }

    void event(Consumer<EMMessageListener> event) {
        for (EMMessageListener listener : messageListeners) {
            event.accept(listener);
        }
    }

    private void conversationsUpdated() {
        for (EMConversationListener listener : conversationListeners) {
            listener.onCoversationUpdate();
        }
    }

    /** Conversations are in memory already. */
    public void loadAllConversations() {
    }

    private synchronized Map<String, EMConversation> of(String username) {
        return conversations.computeIfAbsent(username, k -> new LinkedHashMap<>());
    }

    private static EMConversation.EMConversationType typeOf(EMMessage.ChatType type) {
        return EMConversation.EMConversationType.values()[type.ordinal()];
    }

    private EMConversation conversation(String username, String id, EMConversation.EMConversationType type) {
        Map<String, EMConversation> map = of(username);
        EMConversation conversation;
        synchronized (this) {
            conversation = map.get(id);
            if (conversation != null) {
                return conversation;
            }
            conversation = new EMConversation(id, type);
            map.put(id, conversation);
        }
        if (username.equals(EMClient.getInstance().currentUser)) {
            conversationsUpdated();
        }
        return conversation;
    }

    /** Keeps a sent message in its sender's conversation. */
    void keep(String username, EMMessage message) {
        EMConversation conversation = conversation(username, message.conversationId(), typeOf(message.chatType));
        synchronized (conversation) {
            conversation.messages.add(message);
        }
    }

    /** A copy from the server reaches the user logged in here. */
    void receive(EMMessage message) {
        if (message.type != EMMessage.Type.CMD) {
            keep(EMClient.getInstance().currentUser, message);
            event(l -> l.onMessageReceived(EMServer.list(message)));
        } else {
            event(l -> l.onCmdMessageReceived(EMServer.list(message)));
        }
    }

    /** Takes a message out of the user's conversations; returns it, or null. */
    EMMessage remove(String username, String messageId) {
        for (EMConversation conversation : of(username).values()) {
            synchronized (conversation) {
                EMMessage message = conversation.getMessage(messageId, false);
                if (message != null) {
                    conversation.messages.remove(message);
                    return message;
                }
            }
        }
        return null;
    }

    public void sendMessage(EMMessage message) {
        String me = EMClient.getInstance().currentUser;
        if (me == null) {
            message.status = EMMessage.Status.FAIL;
            if (message.callback != null) {
                message.callback.onError(EMError.USER_NOT_LOGIN, "nobody is logged in");
            }
            return;
        }
        message.status = EMMessage.Status.INPROGRESS;
        EMServer.get().send(me, message);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = EMClient.getInstance().currentUser;
        if (me == null) {
            return null;
        }
        if (createIfNotExists) {
            return conversation(me, id, type);
        }
        return getConversation(id, type);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type) {
        String me = EMClient.getInstance().currentUser;
        return me == null ? null : of(me).get(id);
    }

    public Map<String, EMConversation> getAllConversations() {
        String me = EMClient.getInstance().currentUser;
        return me == null ? new HashMap<>() : new LinkedHashMap<>(of(me));
    }

    /**
     * The deleteMessages flag is ignored in this stub, so the conversation and its messages go
     * together, unlike the SDK, where this flag chooses whether the conversation's local messages
     * are deleted too.
     */
    public boolean deleteConversation(String id, boolean deleteMessages) {
        String me = EMClient.getInstance().currentUser;
        if (me == null || of(me).remove(id) == null) {
            return false;
        }
        conversationsUpdated();
        return true;
    }

    /** A message of the logged-in user's conversations, by id. */
    public EMMessage getMessage(String messageId) {
        String me = EMClient.getInstance().currentUser;
        if (me != null) {
            for (EMConversation conversation : of(me).values()) {
                EMMessage message = conversation.getMessage(messageId, false);
                if (message != null) {
                    return message;
                }
            }
        }
        return null;
    }

    public void recallMessage(EMMessage message) throws HyphenateException {
        EMServer.get().recall(EMClient.getInstance().me(), message.msgId);
    }

    /** Acknowledges that a received message of the conversation "to" was read. */
    public void ackMessageRead(String to, String messageId) throws HyphenateException {
        String me = EMClient.getInstance().me();
        EMConversation conversation = of(me).get(to);
        EMMessage message = conversation == null ? null : conversation.getMessage(messageId, false);
        if (message == null || message.direct != EMMessage.Direct.RECEIVE) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "no received message " + messageId + " from " + to);
        }
        EMServer.get().ackRead(me, messageId);
        message.acked = true;
    }

    public EMCursorResult<EMMessage> fetchHistoryMessages(String id, EMConversation.EMConversationType type, int pageSize, String startMsgId) throws HyphenateException {
        return EMServer.get().history(EMClient.getInstance().me(), id, EMMessage.ChatType.values()[type.ordinal()], pageSize, startMsgId);
    }

    public void downloadAttachment(EMMessage message) {
        if (message != null && message.body instanceof EMFileMessageBody) {
            EMFileMessageBody body = (EMFileMessageBody) message.body;
            String local = download(body.remoteUrl, body.displayName);
            body.downloadStatus = status(local);
            if (local != null) {
                body.localUrl = local;
            }
            event(l -> l.onMessageChanged(message, body));
        }
    }

    /** Images and videos have a thumbnail to download. */
    public void downloadThumbnail(EMMessage message) {
        if (message != null && (message.body instanceof EMImageMessageBody || message.body instanceof EMVideoMessageBody)) {
            EMFileMessageBody body = (EMFileMessageBody) message.body;
            String local = download(body.thumbnailUrl, "thumb_" + body.displayName);
            body.thumbnailDownloadStatus = status(local);
            if (local != null) {
                body.setThumbLocal(local);
            }
            event(l -> l.onMessageChanged(message, body));
        }
    }

    private static EMFileMessageBody.EMDownloadStatus status(String local) {
        return local == null ? EMFileMessageBody.EMDownloadStatus.FAILED : EMFileMessageBody.EMDownloadStatus.SUCCESSED;
    }

    /** Copies a file of the server's store to this device; null when it cannot. */
    private String download(String remote, String name) {
        // In this stub the remote URL must be a file path on this device and is copied from there,
        // whereas the SDK downloads the attachment over the network.
        if (remote == null || !new File(remote).isFile()) {
            return null;
        }
        File target = new File(EMClient.getInstance().context.getFilesDir(), "chat/" + EMClient.getInstance().currentUser + "/" + name);
        try {
            target.getParentFile().mkdirs();
            Files.copy(new File(remote).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return null;
        }
        return target.getAbsolutePath();
    }
}
