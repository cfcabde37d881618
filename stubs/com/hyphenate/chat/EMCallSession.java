// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

/** One side's view of a call: each of the two users has their own session with the same id. */
public class EMCallSession {
    public enum Type {VOICE, VIDEO}

    String callId;
    String localName;
    String remoteName;
    Type type;
    String ext;
    boolean record;
    String serverRecordId;
    boolean incoming;
    boolean accepted;
    boolean voicePaused;
    boolean videoPaused;

    public String getCallId() {
        return callId;
    }

    public String getLocalName() {
        return localName;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public Type getType() {
        return type;
    }

    public String getExt() {
        return ext;
    }

    public boolean isRecordOnServer() {
        return record;
    }

    public String getServerRecordId() {
        return serverRecordId;
    }

    public boolean isVoicePaused() {
        return voicePaused;
    }

    public boolean isVideoPaused() {
        return videoPaused;
    }
}
