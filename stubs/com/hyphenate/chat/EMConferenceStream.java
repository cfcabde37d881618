// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public class EMConferenceStream {
    public enum StreamType {NORMAL, DESKTOP}

    String streamId;
    String streamName;
    String memberName;
    String username;
    boolean videoOff;
    boolean audioOff;
    String extension;
    StreamType streamType = StreamType.NORMAL;

    public String getStreamId() {
        return streamId;
    }

    public String getStreamName() {
        return streamName;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getUsername() {
        return username;
    }

    public boolean isVideoOff() {
        return videoOff;
    }

    public boolean isAudioOff() {
        return audioOff;
    }

    public String getExtension() {
        return extension;
    }

    public StreamType getStreamType() {
        return streamType;
    }

    /** What a member is handed in an event: a copy, so later changes do not reach it. */
    EMConferenceStream copy() {
        EMConferenceStream s = new EMConferenceStream();
        s.streamId = streamId;
        s.streamName = streamName;
        s.memberName = memberName;
        s.username = username;
        s.videoOff = videoOff;
        s.audioOff = audioOff;
        s.extension = extension;
        s.streamType = streamType;
        return s;
    }
}
