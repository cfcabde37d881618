// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

/**
 * Stores a conference stream's settings in package-private fields through plain setters, with no
 * checks on values; video defaults to 480 by 640.
 */
public class EMStreamParam {
    String name;
    String extension;
    boolean useBackCamera;
    int maxVideoKbps;
    int minVideoKbps;
    int maxAudioKbps;
    EMConferenceStream.StreamType streamType = EMConferenceStream.StreamType.NORMAL;
    boolean videoOff;
    boolean audioOff;
    int videoWidth = 480;
    int videoHeight = 640;

    public void setName(String name) {
        this.name = name;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setUseBackCamera(boolean value) {
        useBackCamera = value;
    }

    public void setMaxVideoKbps(int value) {
        maxVideoKbps = value;
    }

    public void setMinVideoKbps(int value) {
        minVideoKbps = value;
    }

    public void setMaxAudioKbps(int value) {
        maxAudioKbps = value;
    }

    public void setStreamType(EMConferenceStream.StreamType type) {
        streamType = type;
    }

    public void setVideoOff(boolean value) {
        videoOff = value;
    }

    public void setAudioOff(boolean value) {
        audioOff = value;
    }

    public void setVideoWidth(int value) {
        videoWidth = value;
    }

    public void setVideoHeight(int value) {
        videoHeight = value;
    }
}
