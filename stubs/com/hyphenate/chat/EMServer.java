// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The chat service's server, in memory and in this process; its state lasts as long as the
 * process. The managers call these methods for the user logged in on this device, and anyone
 * driving the stand-in (a test) calls the same ones to act as a remote user. An event for the user
 * logged in here runs at once; one for anyone else waits, in order, until that user's next login.
 */
public class EMServer {
    private static final EMServer INSTANCE = new EMServer();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> pushTokens = new HashMap<>();
    private final Map<String, List<Runnable>> waiting = new HashMap<>();
    private final Map<String, Set<String>> contacts = new HashMap<>();
    private final Map<String, Set<String>> requests = new HashMap<>();
    private final Map<String, Sent> sent = new HashMap<>();
    private final Map<String, List<EMMessage>> history = new HashMap<>();
    final Map<String, EMGroup> groups = new LinkedHashMap<>();
    final Map<String, EMChatRoom> rooms = new HashMap<>();

    /** A message as the server keeps it: the sender's own copy and who received it. */
    private static class Sent {
        final String sender;
        final EMMessage original;
        final List<String> recipients;

        Sent(String sender, EMMessage original, List<String> recipients) {
            this.sender = sender;
            this.original = original;
            this.recipients = recipients;
        }
    }

    public static EMServer get() {
        return INSTANCE;
    }

    // ---- accounts and delivery

    public synchronized void createAccount(String username, String password) throws HyphenateException {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new HyphenateException(EMError.INVALID_PARAM, "username and password must not be empty");
        }
        if (passwords.containsKey(username)) {
            throw new HyphenateException(EMError.USER_ALREADY_EXIST, "user already exists: " + username);
        }
        passwords.put(username, password);
    }

    synchronized void checkPassword(String username, String password) throws HyphenateException {
        if (!passwords.containsKey(username)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + username);
        }
        if (!passwords.get(username).equals(password)) {
            throw new HyphenateException(EMError.USER_AUTHENTICATION_FAILED, "wrong password for " + username);
        }
    }

    synchronized void checkUser(String username) throws HyphenateException {
        if (username == null || !passwords.containsKey(username)) {
            throw new HyphenateException(EMError.USER_NOT_FOUND, "user not found: " + username);
        }
    }

    synchronized void setPushToken(String username, String appId, String token) {
        pushTokens.put(username, appId + ":" + token);
    }

    /** The push token the user sent last, as "appId:token", or null. */
    public synchronized String pushToken(String username) {
        return pushTokens.get(username);
    }

    /** Runs the event now when the user is logged in here, else keeps it for their next login. */
    public synchronized void deliver(String username, Runnable event) {
        // An event for the user logged in here runs on the caller's thread, before deliver returns
        // and while this server's lock is held. The chat SDK calls its listeners off the main
        // thread, not inline in the call that caused the event.
        if (username.equals(EMClient.getInstance().currentUser)) {
            event.run();
        } else {
            waiting.computeIfAbsent(username, k -> new ArrayList<>()).add(event);
        }
    }

    synchronized void flush(String username) {
        List<Runnable> events = waiting.remove(username);
        if (events != null) {
            for (Runnable event : events) {
                event.run();
            }
        }
    }

    /** Disconnects the user logged in here, as when the account is removed or used elsewhere. */
    public synchronized void disconnect(int code) {
        if (EMClient.getInstance().currentUser != null) {
            EMClient.getInstance().disconnect(code);
        }
    }

    // ---- contacts

    public synchronized void addContact(String me, String username, String reason) throws HyphenateException {
        checkUser(me);
        checkUser(username);
        if (me.equals(username) || contactsOf(me).contains(username)) {
            throw new HyphenateException(EMError.CONTACT_ADD_FAILED, "cannot add " + username);
        }
        requests.computeIfAbsent(username, k -> new LinkedHashSet<>()).add(me);
        deliver(username, () -> EMClient.getInstance().contactManager().invited(me, reason));
    }

    public synchronized void acceptInvitation(String me, String asker) throws HyphenateException {
        takeRequest(me, asker);
        contactsOf(me).add(asker);
        contactsOf(asker).add(me);
        EMContactManager device = EMClient.getInstance().contactManager();
        deliver(me, () -> device.event(l -> l.onContactAdded(asker)));
        deliver(asker, () -> device.event(l -> l.onContactAdded(me)));
        deliver(asker, () -> device.event(l -> l.onFriendRequestAccepted(me)));
    }

    public synchronized void declineInvitation(String me, String asker) throws HyphenateException {
        takeRequest(me, asker);
        deliver(asker, () -> EMClient.getInstance().contactManager().event(l -> l.onFriendRequestDeclined(me)));
    }

    private void takeRequest(String me, String asker) throws HyphenateException {
        Set<String> pending = requests.get(me);
        if (pending == null || !pending.remove(asker)) {
            throw new HyphenateException(EMError.CONTACT_NOT_FOUND, "no friend request from " + asker);
        }
    }

    public synchronized void deleteContact(String me, String username) throws HyphenateException {
        if (!contactsOf(me).remove(username)) {
            throw new HyphenateException(EMError.CONTACT_NOT_FOUND, username + " is not a contact");
        }
        contactsOf(username).remove(me);
        deliver(username, () -> EMClient.getInstance().contactManager().event(l -> l.onContactDeleted(me)));
    }

    public synchronized List<String> contacts(String me) {
        return new ArrayList<>(contactsOf(me));
    }

    private Set<String> contactsOf(String username) {
        return contacts.computeIfAbsent(username, k -> new LinkedHashSet<>());
    }

    // ---- messages

    /**
     * Sends the message as the given user: checks it, copies its files, keeps it in the sender's
     * conversation and the history, answers its callback, then delivers a copy to each receiver.
     */
    public synchronized void send(String me, EMMessage message) {
        List<String> recipients;
        try {
            checkUser(me);
            recipients = recipients(me, message);
            if (message.body instanceof EMFileMessageBody) {
                upload((EMFileMessageBody) message.body);
            }
        } catch (HyphenateException e) {
            message.status = EMMessage.Status.FAIL;
            if (message.callback != null) {
                message.callback.onError(e.getErrorCode(), e.getMessage());
            }
            return;
        }
        message.msgTime = System.currentTimeMillis();
        message.status = EMMessage.Status.SUCCESS;
        sent.put(message.msgId, new Sent(me, message, recipients));
        EMChatManager device = EMClient.getInstance().chatManager();
        if (message.type != EMMessage.Type.CMD) {
            history.computeIfAbsent(historyKey(me, message.to, message.chatType), k -> new ArrayList<>()).add(message);
            device.keep(me, message);
        }
        if (message.callback != null) {
            message.callback.onSuccess();
        }
        for (String username : recipients) {
            EMMessage copy = message.received();
            deliver(username, () -> {
                device.receive(copy);
                message.delivered = true;
                deliver(me, () -> device.event(l -> l.onMessageDelivered(list(message))));
            });
        }
    }

    private List<String> recipients(String me, EMMessage message) throws HyphenateException {
        List<String> recipients = new ArrayList<>();
        if (message.chatType == EMMessage.ChatType.Chat) {
            checkUser(message.to);
            recipients.add(message.to);
        } else if (message.chatType == EMMessage.ChatType.GroupChat) {
            EMGroup group = groups.get(message.to);
            if (group == null || !group.members.contains(me)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, "not a member of group " + message.to);
            }
            if (group.isMuted(me)) {
                throw new HyphenateException(EMError.USER_MUTED, me + " is muted in group " + message.to);
            }
            recipients.addAll(group.members);
        } else {
            EMChatRoom room = rooms.get(message.to);
            if (room == null || !room.members.contains(me)) {
                throw new HyphenateException(EMError.CHATROOM_NOT_JOINED, "not in chat room " + message.to);
            }
            recipients.addAll(room.members);
        }
        if (message.chatType != EMMessage.ChatType.Chat) {
            recipients.remove(me);
        }
        return recipients;
    }

    private static String historyKey(String me, String to, EMMessage.ChatType type) {
        if (type != EMMessage.ChatType.Chat) {
            return to;
        }
        return me.compareTo(to) < 0 ? me + "|" + to : to + "|" + me;
    }

    /** Copies the body's files into the server's store and gives them remote paths and secrets. */
    private void upload(EMFileMessageBody body) throws HyphenateException {
        if (body.localUrl == null || !new File(body.localUrl).isFile()) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, "file not found: " + body.localUrl);
        }
        body.remoteUrl = store(body.localUrl);
        body.secret = UUID.randomUUID().toString();
        String thumb = body.thumbLocal();
        if (thumb != null && new File(thumb).isFile()) {
            body.thumbnailUrl = store(thumb);
            body.thumbnailSecret = UUID.randomUUID().toString();
        }
    }

    /**
     * The remote URL this returns is an absolute path in this device's cache folder, under a fresh
     * random folder so that equal file names never clash. The chat service gives a URL on its own
     * servers instead.
     */
    private String store(String path) throws HyphenateException {
        File dir = new File(EMClient.getInstance().context.getCacheDir(), "server/" + UUID.randomUUID());
        File target = new File(dir, new File(path).getName());
        try {
            dir.mkdirs();
            Files.copy(new File(path).toPath(), target.toPath());
        } catch (IOException e) {
            throw new HyphenateException(EMError.FILE_NOT_FOUND, e.toString());
        }
        return target.getAbsolutePath();
    }

    /** Marks a received message read for its sender. */
    public synchronized void ackRead(String me, String messageId) throws HyphenateException {
        Sent s = sent.get(messageId);
        if (s == null || !s.recipients.contains(me)) {
            throw new HyphenateException(EMError.MESSAGE_INVALID, "no received message " + messageId);
        }
        s.original.acked = true;
        deliver(s.sender, () -> EMClient.getInstance().chatManager().event(l -> l.onMessageRead(list(s.original))));
    }

    /** Takes one's own sent message back on both sides. */
    public synchronized void recall(String me, String messageId) throws HyphenateException {
        Sent s = sent.get(messageId);
        if (s == null || !s.sender.equals(me)) {
            throw new HyphenateException(EMError.MESSAGE_RECALL_FAILED, "cannot recall " + messageId);
        }
        sent.remove(messageId);
        for (List<EMMessage> messages : history.values()) {
            messages.remove(s.original);
        }
        EMChatManager device = EMClient.getInstance().chatManager();
        device.remove(me, messageId);
        for (String username : s.recipients) {
            deliver(username, () -> {
                EMMessage copy = device.remove(username, messageId);
                device.event(l -> l.onMessageRecalled(list(copy == null ? s.original : copy)));
            });
        }
    }

    /** A page of the history, newest first, before startMsgId; the cursor is "" at the end. */
    public synchronized EMCursorResult<EMMessage> history(String me, String id, EMMessage.ChatType type, int pageSize, String startMsgId) {
        List<EMMessage> all = history.getOrDefault(historyKey(me, id, type), new ArrayList<>());
        int end = all.size();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).msgId.equals(startMsgId)) {
                end = i;
            }
        }
        int start = Math.max(0, end - pageSize);
        List<EMMessage> page = new ArrayList<>();
        for (int i = end - 1; i >= start; i--) {
            EMMessage m = all.get(i);
            page.add(me.equals(sent.get(m.msgId).sender) ? m : m.received());
        }
        return new EMCursorResult<>(page, start == 0 ? "" : page.get(page.size() - 1).msgId);
    }

    static List<EMMessage> list(EMMessage message) {
        List<EMMessage> list = new ArrayList<>();
        list.add(message);
        return list;
    }
}
