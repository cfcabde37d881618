// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public class EMCallOptions {
    boolean sendPushIfOffline;
    int maxVideoFrameRate;
    int maxVideoKbps;
    int minVideoKbps;
    int maxAudioKbps;
    int videoWidth;
    int videoHeight;

    public void setIsSendPushIfOffline(boolean value) {
        sendPushIfOffline = value;
    }

    public void setMaxVideoFrameRate(int value) {
        maxVideoFrameRate = value;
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

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getMaxVideoKbps() {
        return maxVideoKbps;
    }

    public int getMaxAudioKbps() {
        return maxAudioKbps;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
