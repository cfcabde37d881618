// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The server's groups and chat rooms. Each method acts as the user named first: the managers pass
 * the user logged in here, and anyone driving the stand-in may pass a remote user. Events go to
 * each user through {@link EMServer#deliver}.
 */
public class EMGroupServer {
    private static final EMGroupServer INSTANCE = new EMGroupServer();

    private final EMServer server = EMServer.get();
    private int lastId = 1000;

    public static EMGroupServer get() {
        return INSTANCE;
    }

    // ---- groups

    public EMGroup createGroup(String me, String subject, String desc, String[] invitees, String reason, EMGroupOptions options) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            List<String> users = new ArrayList<>();
            if (invitees != null) {
                for (String user : invitees) {
                    server.checkUser(user);
                    if (!user.equals(me) && !users.contains(user)) {
                        users.add(user);
                    }
                }
            }
            int joining = options.inviteNeedConfirm ? 1 : 1 + users.size();
            if (joining > options.maxUsers) {
                throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "more than " + options.maxUsers + " members");
            }
            EMGroup group = new EMGroup(String.valueOf(++lastId));
            group.name = subject;
            group.description = desc;
            group.owner = me;
            group.style = options.style;
            group.maxUsers = options.maxUsers;
            group.inviteNeedConfirm = options.inviteNeedConfirm;
            group.members.add(me);
            server.groups.put(group.id, group);
            for (String user : users) {
                invite(group, me, user, reason);
            }
            return group;
        }
    }

    public EMGroup group(String me, String groupId) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            EMGroup group = server.groups.get(groupId);
            if (group == null) {
                throw new HyphenateException(EMError.GROUP_INVALID_ID, "no group " + groupId);
            }
            return group;
        }
    }

    public List<String> blockedUsers(String me, String groupId) throws HyphenateException {
        synchronized (server) {
            return new ArrayList<>(member(me, groupId).blocked);
        }
    }

    public void addUsers(String me, String groupId, String[] users) throws HyphenateException {
        synchronized (server) {
            EMGroup group = owned(me, groupId);
            List<String> added = new ArrayList<>();
            for (String user : users) {
                server.checkUser(user);
                if (!group.members.contains(user) && !added.contains(user)) {
                    added.add(user);
                }
            }
            checkRoom(group, added.size());
            for (String user : added) {
                join(group, user);
            }
        }
    }

    public void invite(String me, String groupId, String[] users, String reason) throws HyphenateException {
        synchronized (server) {
            EMGroup group = member(me, groupId);
            if (!me.equals(group.owner) && group.style != EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner invites to " + groupId);
            }
            for (String user : users) {
                server.checkUser(user);
                if (group.members.contains(user)) {
                    throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, user + " is in group " + groupId);
                }
            }
            if (!group.inviteNeedConfirm) {
                checkRoom(group, users.length);
            }
            for (String user : users) {
                invite(group, me, user, reason);
            }
        }
    }

    /** Joins the invitee at once, or sends the invitation to their device to answer. */
    private void invite(EMGroup group, String inviter, String invitee, String reason) {
        if (!group.inviteNeedConfirm) {
            join(group, invitee);
            return;
        }
        group.invitations.put(invitee, inviter);
        server.deliver(invitee, () -> EMClient.getInstance().groupManager().invited(group.id, group.name, inviter, reason));
    }

    public EMGroup acceptInvitation(String me, String groupId, String inviter) throws HyphenateException {
        synchronized (server) {
            EMGroup group = invitation(me, groupId, inviter);
            checkRoom(group, 1);
            group.invitations.remove(me);
            server.deliver(inviter, () -> event(l -> l.onInvitationAccepted(groupId, me, "")));
            join(group, me);
            return group;
        }
    }

    public void declineInvitation(String me, String groupId, String inviter, String reason) throws HyphenateException {
        synchronized (server) {
            invitation(me, groupId, inviter).invitations.remove(me);
            server.deliver(inviter, () -> event(l -> l.onInvitationDeclined(groupId, me, reason)));
        }
    }

    private EMGroup invitation(String me, String groupId, String inviter) throws HyphenateException {
        EMGroup group = group(me, groupId);
        if (inviter == null || !inviter.equals(group.invitations.get(me))) {
            throw new HyphenateException(EMError.GROUP_REQUEST_NOT_FOUND, "no invitation from " + inviter + " to " + groupId);
        }
        return group;
    }

    public void join(String me, String groupId) throws HyphenateException {
        synchronized (server) {
            EMGroup group = joinable(me, groupId, EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin);
            checkRoom(group, 1);
            join(group, me);
        }
    }

    public void apply(String me, String groupId, String reason) throws HyphenateException {
        synchronized (server) {
            EMGroup group = joinable(me, groupId, EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval);
            group.applicants.add(me);
            server.deliver(group.owner, () -> event(l -> l.onRequestToJoinReceived(groupId, group.name, me, reason)));
        }
    }

    private EMGroup joinable(String me, String groupId, EMGroupManager.EMGroupStyle style) throws HyphenateException {
        EMGroup group = group(me, groupId);
        if (group.members.contains(me)) {
            throw new HyphenateException(EMError.GROUP_ALREADY_JOINED, me + " is in group " + groupId);
        }
        if (group.style != style) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "group " + groupId + " is not " + style);
        }
        return group;
    }

    public void acceptApplication(String me, String applicant, String groupId) throws HyphenateException {
        synchronized (server) {
            EMGroup group = application(me, applicant, groupId);
            checkRoom(group, 1);
            group.applicants.remove(applicant);
            server.deliver(applicant, () -> event(l -> l.onRequestToJoinAccepted(groupId, group.name, me)));
            join(group, applicant);
        }
    }

    public void declineApplication(String me, String applicant, String groupId, String reason) throws HyphenateException {
        synchronized (server) {
            EMGroup group = application(me, applicant, groupId);
            group.applicants.remove(applicant);
            server.deliver(applicant, () -> event(l -> l.onRequestToJoinDeclined(groupId, group.name, me, reason)));
        }
    }

    private EMGroup application(String me, String applicant, String groupId) throws HyphenateException {
        EMGroup group = owned(me, groupId);
        if (!group.applicants.contains(applicant)) {
            throw new HyphenateException(EMError.GROUP_REQUEST_NOT_FOUND, "no request from " + applicant + " to join " + groupId);
        }
        return group;
    }

    /** The user is in: every other member hears of it. */
    private void join(EMGroup group, String user) {
        group.members.add(user);
        group.invitations.remove(user);
        group.applicants.remove(user);
        for (String member : group.members) {
            if (!member.equals(user)) {
                server.deliver(member, () -> event(l -> l.onMemberJoined(group.id, user)));
            }
        }
    }

    public void leave(String me, String groupId) throws HyphenateException {
        synchronized (server) {
            EMGroup group = member(me, groupId);
            if (me.equals(group.owner)) {
                throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "the owner cannot leave " + groupId);
            }
            group.members.remove(me);
            group.mutes.remove(me);
            for (String member : group.members) {
                server.deliver(member, () -> event(l -> l.onMemberExited(groupId, me)));
            }
        }
    }

    public void removeUser(String me, String groupId, String user) throws HyphenateException {
        synchronized (server) {
            EMGroup group = owned(me, groupId);
            if (user.equals(me) || !group.members.remove(user)) {
                throw new HyphenateException(EMError.GROUP_NOT_JOINED, "cannot remove " + user + " from " + groupId);
            }
            group.mutes.remove(user);
            server.deliver(user, () -> event(l -> l.onUserRemoved(groupId, group.name)));
        }
    }

    public void rename(String me, String groupId, String name) throws HyphenateException {
        synchronized (server) {
            owned(me, groupId).name = name;
        }
    }

    public void describe(String me, String groupId, String description) throws HyphenateException {
        synchronized (server) {
            owned(me, groupId).description = description;
        }
    }

    /** Mutes the members for duration ms from now; every member hears of it. */
    public EMGroup mute(String me, String groupId, List<String> users, long duration) throws HyphenateException {
        synchronized (server) {
            EMGroup group = owned(me, groupId);
            for (String user : users) {
                if (!group.members.contains(user)) {
                    throw new HyphenateException(EMError.GROUP_NOT_JOINED, user + " is not in group " + groupId);
                }
            }
            long expiry = System.currentTimeMillis() + duration;
            List<String> muted = new ArrayList<>(users);
            for (String user : muted) {
                group.mutes.put(user, expiry);
            }
            for (String member : group.members) {
                server.deliver(member, () -> event(l -> l.onMuteListAdded(groupId, muted, expiry)));
            }
            return group;
        }
    }

    public EMGroup unmute(String me, String groupId, List<String> users) throws HyphenateException {
        synchronized (server) {
            EMGroup group = owned(me, groupId);
            List<String> unmuted = new ArrayList<>(users);
            for (String user : unmuted) {
                group.mutes.remove(user);
            }
            for (String member : group.members) {
                server.deliver(member, () -> event(l -> l.onMuteListRemoved(groupId, unmuted)));
            }
            return group;
        }
    }

    public void destroy(String me, String groupId) throws HyphenateException {
        synchronized (server) {
            EMGroup group = owned(me, groupId);
            server.groups.remove(groupId);
            for (String member : group.members) {
                if (!member.equals(me)) {
                    server.deliver(member, () -> event(l -> l.onGroupDestroyed(groupId, group.name)));
                }
            }
        }
    }

    /** The user's groups, page pageNum from 1; a pageSize of 0 or less gives all. */
    public List<EMGroup> joinedGroups(String me, int pageNum, int pageSize) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            List<EMGroup> joined = new ArrayList<>();
            for (EMGroup group : server.groups.values()) {
                if (group.members.contains(me)) {
                    joined.add(group);
                }
            }
            if (pageSize <= 0) {
                return joined;
            }
            int from = Math.min(joined.size(), Math.max(0, pageNum - 1) * pageSize);
            return new ArrayList<>(joined.subList(from, Math.min(joined.size(), from + pageSize)));
        }
    }

    /** Public groups from the cursor ("0", "" or null: the start); the next cursor is "" at the end. */
    public EMCursorResult<EMGroupInfo> publicGroups(String me, int pageSize, String cursor) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            List<EMGroupInfo> all = new ArrayList<>();
            for (EMGroup group : server.groups.values()) {
                if (group.isPublic()) {
                    all.add(new EMGroupInfo(group.id, group.name));
                }
            }
            int from;
            try {
                from = TextUtils.isEmpty(cursor) ? 0 : Integer.parseInt(cursor);
            } catch (NumberFormatException e) {
                throw new HyphenateException(EMError.INVALID_PARAM, "bad cursor " + cursor);
            }
            from = Math.max(0, Math.min(from, all.size()));
            int to = pageSize <= 0 ? all.size() : Math.min(all.size(), from + pageSize);
            return new EMCursorResult<>(new ArrayList<>(all.subList(from, to)), to == all.size() ? "" : String.valueOf(to));
        }
    }

    private EMGroup member(String me, String groupId) throws HyphenateException {
        EMGroup group = group(me, groupId);
        if (!group.members.contains(me)) {
            throw new HyphenateException(EMError.GROUP_NOT_JOINED, me + " is not in group " + groupId);
        }
        return group;
    }

    private EMGroup owned(String me, String groupId) throws HyphenateException {
        EMGroup group = group(me, groupId);
        if (!me.equals(group.owner)) {
            throw new HyphenateException(EMError.GROUP_PERMISSION_DENIED, "only the owner of " + groupId + " may do that");
        }
        return group;
    }

    private static void checkRoom(EMGroup group, int more) throws HyphenateException {
        if (group.members.size() + more > group.maxUsers) {
            throw new HyphenateException(EMError.GROUP_MEMBERS_FULL, "group " + group.id + " is full");
        }
    }

    private static void event(Consumer<EMGroupChangeListener> event) {
        EMClient.getInstance().groupManager().event(event);
    }

    // ---- chat rooms

    /** Joins the room, making it with its owner the joiner when no room has the id yet. */
    public EMChatRoom joinRoom(String me, String roomId) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            if (TextUtils.isEmpty(roomId)) {
                throw new HyphenateException(EMError.CHATROOM_INVALID_ID, "no chat room id");
            }
            // A missing room is created on join, where the real service fails to join a chat room
            // id that does not exist.
            EMChatRoom room = server.rooms.computeIfAbsent(roomId, id -> new EMChatRoom(id, me));
            room.members.add(me);
            return room;
        }
    }

    public void leaveRoom(String me, String roomId) {
        synchronized (server) {
            EMChatRoom room = server.rooms.get(roomId);
            if (room != null) {
                room.members.remove(me);
            }
        }
    }

    public void leaveAllRooms(String me) {
        synchronized (server) {
            for (EMChatRoom room : server.rooms.values()) {
                room.members.remove(me);
            }
        }
    }

    public void destroyRoom(String me, String roomId) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            EMChatRoom room = server.rooms.get(roomId);
            if (room == null) {
                throw new HyphenateException(EMError.CHATROOM_INVALID_ID, "no chat room " + roomId);
            }
            if (!me.equals(room.owner)) {
                throw new HyphenateException(EMError.CHATROOM_PERMISSION_DENIED, "only the owner destroys " + roomId);
            }
            server.rooms.remove(roomId);
        }
    }
}
