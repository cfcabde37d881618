// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMContactListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.function.Consumer;

public class EMContactManager {
    private volatile EMContactListener listener;

    public void setContactListener(EMContactListener listener) {
        this.listener = listener;
    }

    void event(Consumer<EMContactListener> event) {
        EMContactListener l = listener;
        if (l != null) {
            event.accept(l);
        }
    }

    /** A friend request reaches this device: accepted by itself when the options say so. */
    void invited(String asker, String reason) {
        String me = EMClient.getInstance().currentUser;
        if (EMClient.getInstance().getOptions().getAcceptInvitationAlways()) {
            try {
                EMServer.get().acceptInvitation(me, asker);
                return;
            } catch (HyphenateException e) {
                // the request is gone: nothing to accept
            }
        }
        event(l -> l.onContactInvited(asker, reason));
    }

    public void addContact(String username, String reason) throws HyphenateException {
        EMServer.get().addContact(EMClient.getInstance().me(), username, reason);
    }

    public void acceptInvitation(String username) throws HyphenateException {
        EMServer.get().acceptInvitation(EMClient.getInstance().me(), username);
    }

    public void declineInvitation(String username) throws HyphenateException {
        EMServer.get().declineInvitation(EMClient.getInstance().me(), username);
    }

    public void deleteContact(String username) throws HyphenateException {
        EMServer.get().deleteContact(EMClient.getInstance().me(), username);
    }

    public void aysncGetAllContactsFromServer(EMValueCallBack<List<String>> callback) {
        // Answers on the caller's thread before returning, where the SDK fetches the contacts
        // asynchronously.
        try {
            callback.onSuccess(EMServer.get().contacts(EMClient.getInstance().me()));
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
        }
    }
}
