// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This device: at most one user is logged in on it at a time, and it keeps its listeners across
 * logins. Every other user is remote and acts through {@link EMServer}.
 */
public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    Context context;
    private EMOptions options = new EMOptions();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private final EMChatManager chatManager = new EMChatManager();
    private final EMContactManager contactManager = new EMContactManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private final EMChatRoomManager chatroomManager = new EMChatRoomManager();
    private final EMCallManager callManager = new EMCallManager();
    private final EMConferenceManager conferenceManager = new EMConferenceManager();
    volatile String currentUser;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        this.context = context;
        this.options = options;
    }

    public EMOptions getOptions() {
        return options;
    }

    public void createAccount(String username, String password) throws HyphenateException {
        EMServer.get().createAccount(username, password);
    }

    /**
     * This stub checks the password and calls back on the caller's thread before returning,
     * whereas the SDK logs in asynchronously and calls back from its own thread.
     */
    public void login(String username, String password, EMCallBack callback) {
        EMServer server = EMServer.get();
        synchronized (server) {
            try {
                if (currentUser != null) {
                    throw new HyphenateException(EMError.USER_ALREADY_LOGIN, "a user is already logged in: " + currentUser);
                }
                server.checkPassword(username, password);
            } catch (HyphenateException e) {
                callback.onError(e.getErrorCode(), e.getMessage());
                return;
            }
            currentUser = username;
            callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            server.flush(username);
        }
    }

    /**
     * The unbindToken flag is ignored in this stub, while the SDK unbinds the device's push token
     * when it is true.
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        synchronized (EMServer.get()) {
            if (currentUser == null) {
                callback.onError(EMError.USER_NOT_LOGIN, "nobody is logged in");
                return;
            }
            callManager.endOnLogout();
            chatroomManager.leaveAll();
            conferenceManager.leaveOnLogout();
            disconnect(EMError.USER_LOGOUT);
            callback.onSuccess();
        }
    }

    /** The user logged in here is gone, by logout or because the server disconnected them. */
    void disconnect(int code) {
        currentUser = null;
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(code);
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void sendHMSPushTokenToServer(String appId, String token) {
        if (currentUser != null) {
            EMServer.get().setPushToken(currentUser, appId, token);
        }
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMContactManager contactManager() {
        return contactManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public EMChatRoomManager chatroomManager() {
        return chatroomManager;
    }

    public EMCallManager callManager() {
        return callManager;
    }

    public EMConferenceManager conferenceManager() {
        return conferenceManager;
    }

    /** The logged-in user, or the error that acting with nobody logged in gives. */
    String me() throws HyphenateException {
        String user = currentUser;
        if (user == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "nobody is logged in");
        }
        return user;
    }
}
