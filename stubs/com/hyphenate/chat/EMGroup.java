// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A group as the server keeps it; members holds everyone in it, the owner first. */
public class EMGroup {
    final String id;
    String name;
    String description;
    String owner;
    final List<String> members = new ArrayList<>();
    final Map<String, Long> mutes = new LinkedHashMap<>();
    final List<String> blocked = new ArrayList<>();
    /** Invitations waiting for an answer: invitee to inviter. */
    final Map<String, String> invitations = new LinkedHashMap<>();
    /** Requests to join waiting for the owner's answer. */
    final Set<String> applicants = new LinkedHashSet<>();
    EMGroupManager.EMGroupStyle style;
    int maxUsers;
    boolean inviteNeedConfirm;

    EMGroup(String id) {
        this.id = id;
    }

    /** Muted until the expiry, in server time. */
    boolean isMuted(String username) {
        Long until = mutes.get(username);
        return until != null && until > System.currentTimeMillis();
    }

    public String getGroupId() {
        return id;
    }

    public String getGroupName() {
        return name;
    }

    public String groupSubject() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public int getMemberCount() {
        return members.size();
    }

    public List<String> getMembers() {
        return new ArrayList<>(members);
    }

    public boolean isPublic() {
        return style == EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin
                || style == EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
    }

    public boolean isMsgBlocked() {
        return false;
    }
}
