// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    private interface Action<T> {
        T run(EMGroupServer server, String me) throws HyphenateException;
    }

    /** Acts as the user logged in here; fails when nobody is. */
    private static <T> T act(Action<T> action) throws HyphenateException {
        return action.run(EMGroupServer.get(), EMClient.getInstance().me());
    }

    /** An action with no value. */
    private interface Step {
        void run(EMGroupServer server, String me) throws HyphenateException;
    }

    /**
     * Runs the step and calls back on the caller's thread before returning, where the SDK runs its
     * async group methods on a worker thread.
     */
    private static void answer(EMCallBack callback, Step step) {
        try {
            step.run(EMGroupServer.get(), EMClient.getInstance().me());
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess();
    }

    private static <T> void answer(EMValueCallBack<T> callback, Action<T> action) {
        T value;
        try {
            value = act(action);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess(value);
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    void event(Consumer<EMGroupChangeListener> event) {
        for (EMGroupChangeListener listener : listeners) {
            event.accept(listener);
        }
    }

    /** An invitation reaches this device: accepted by itself when the options say so. */
    void invited(String groupId, String groupName, String inviter, String reason) {
        if (EMClient.getInstance().getOptions().isAutoAcceptGroupInvitation()) {
            try {
                EMGroupServer.get().acceptInvitation(EMClient.getInstance().currentUser, groupId, inviter);
                event(l -> l.onAutoAcceptInvitationFromGroup(groupId, inviter, reason));
            } catch (HyphenateException e) {
                // the group is gone or full, or the invitation was answered: nothing to accept
            }
            return;
        }
        event(l -> l.onInvitationReceived(groupId, groupName, inviter, reason));
    }

    /** Groups are in memory already. */
    public void loadAllGroups() {
    }

    public EMGroup createGroup(String subject, String desc, String[] members, String reason, EMGroupOptions options) throws HyphenateException {
        return act((server, me) -> server.createGroup(me, subject, desc, members, reason, options));
    }

    /**
     * Returns the very group object the in-memory server keeps, so later server changes show in
     * it, and no network fetch happens.
     */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        return act((server, me) -> server.group(me, groupId));
    }

    public List<String> getBlockedUsers(String groupId) throws HyphenateException {
        return act((server, me) -> server.blockedUsers(me, groupId));
    }

    public void asyncAddUsersToGroup(String groupId, String[] members, EMCallBack callback) {
        answer(callback, (server, me) -> server.addUsers(me, groupId, members));
    }

    public void aysncMuteGroupMembers(String groupId, List<String> members, long duration, EMValueCallBack<EMGroup> callback) {
        answer(callback, (server, me) -> server.mute(me, groupId, members, duration));
    }

    public void asyncUnMuteGroupMembers(String groupId, List<String> members, EMValueCallBack<EMGroup> callback) {
        answer(callback, (server, me) -> server.unmute(me, groupId, members));
    }

    public void asyncInviteUser(String groupId, String[] members, String reason, EMCallBack callback) {
        answer(callback, (server, me) -> server.invite(me, groupId, members, reason));
    }

    public void asyncRemoveUserFromGroup(String groupId, String username, EMCallBack callback) {
        answer(callback, (server, me) -> server.removeUser(me, groupId, username));
    }

    public void asyncChangeGroupName(String groupId, String name, EMCallBack callback) {
        answer(callback, (server, me) -> server.rename(me, groupId, name));
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        act((server, me) -> {
            server.describe(me, groupId, description);
            return null;
        });
    }

    public void asyncLeaveGroup(String groupId, EMCallBack callback) {
        answer(callback, (server, me) -> server.leave(me, groupId));
    }

    public void asyncJoinGroup(String groupId, EMCallBack callback) {
        answer(callback, (server, me) -> server.join(me, groupId));
    }

    public void asyncApplyJoinToGroup(String groupId, String reason, EMCallBack callback) {
        answer(callback, (server, me) -> server.apply(me, groupId, reason));
    }

    public void asyncAcceptApplication(String username, String groupId, EMCallBack callback) {
        answer(callback, (server, me) -> server.acceptApplication(me, username, groupId));
    }

    public void asyncDeclineApplication(String username, String groupId, String reason, EMCallBack callback) {
        answer(callback, (server, me) -> server.declineApplication(me, username, groupId, reason));
    }

    public void asyncAcceptInvitation(String groupId, String inviter, EMValueCallBack<EMGroup> callback) {
        answer(callback, (server, me) -> server.acceptInvitation(me, groupId, inviter));
    }

    public void asyncDeclineInvitation(String groupId, String inviter, String reason, EMCallBack callback) {
        answer(callback, (server, me) -> server.declineInvitation(me, groupId, inviter, reason));
    }

    public void asyncGetJoinedGroupsFromServer(int pageNum, int pageSize, EMValueCallBack<List<EMGroup>> callback) {
        answer(callback, (server, me) -> server.joinedGroups(me, pageNum, pageSize));
    }

    public void asyncGetPublicGroupsFromServer(int pageSize, String cursor, EMValueCallBack<EMCursorResult<EMGroupInfo>> callback) {
        answer(callback, (server, me) -> server.publicGroups(me, pageSize, cursor));
    }

    public void asyncDestroyGroup(String groupId, EMCallBack callback) {
        answer(callback, (server, me) -> server.destroy(me, groupId));
    }
}
