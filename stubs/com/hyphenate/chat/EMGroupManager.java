// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {
    public enum EMGroupStyle {
        EMGroupStylePrivateOnlyOwnerInvite,
        EMGroupStylePrivateMemberCanInvite,
        EMGroupStylePublicJoinNeedApproval,
        EMGroupStylePublicOpenJoin
    }

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<>();

    private static HyphenateException todo() {
        return new HyphenateException(EMError.GENERAL_ERROR, "groups are not served yet");
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    public void loadAllGroups() {
    }

    public EMGroup createGroup(String subject, String desc, String[] members, String reason, EMGroupOptions options) throws HyphenateException {
        throw todo();
    }

    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        throw todo();
    }

    public List<String> getBlockedUsers(String groupId) throws HyphenateException {
        throw todo();
    }

    public void asyncAddUsersToGroup(String groupId, String[] members, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void aysncMuteGroupMembers(String groupId, List<String> members, long duration, EMValueCallBack<EMGroup> callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncUnMuteGroupMembers(String groupId, List<String> members, EMValueCallBack<EMGroup> callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncInviteUser(String groupId, String[] members, String reason, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncRemoveUserFromGroup(String groupId, String username, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncChangeGroupName(String groupId, String name, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void changeGroupDescription(String groupId, String description) throws HyphenateException {
        throw todo();
    }

    public void asyncLeaveGroup(String groupId, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncJoinGroup(String groupId, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncApplyJoinToGroup(String groupId, String reason, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncAcceptApplication(String username, String groupId, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncDeclineApplication(String username, String groupId, String reason, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncAcceptInvitation(String groupId, String inviter, EMValueCallBack<EMGroup> callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncDeclineInvitation(String groupId, String inviter, String reason, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncGetJoinedGroupsFromServer(int pageNum, int pageSize, EMValueCallBack<List<EMGroup>> callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncGetPublicGroupsFromServer(int pageSize, String cursor, EMValueCallBack<EMCursorResult<EMGroupInfo>> callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }

    public void asyncDestroyGroup(String groupId, EMCallBack callback) {
        callback.onError(EMError.GENERAL_ERROR, todo().getMessage());
    }
}
