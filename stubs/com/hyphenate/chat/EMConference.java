// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConference {
    String conferenceId;
    EMConferenceManager.EMConferenceType type;
    EMConferenceManager.EMConferenceRole role;
    final List<String> admins = new ArrayList<>();
    final List<String> speakers = new ArrayList<>();
    int memberNum;
    boolean record;

    public String getConferenceId() {
        return conferenceId;
    }

    public EMConferenceManager.EMConferenceType getConferenceType() {
        return type;
    }

    public EMConferenceManager.EMConferenceRole getConferenceRole() {
        return role;
    }

    public List<String> getAdmins() {
        return admins;
    }

    public List<String> getSpeakers() {
        return speakers;
    }

    public int getMemberNum() {
        return memberNum;
    }

    public boolean isRecordOnServer() {
        return record;
    }
}
