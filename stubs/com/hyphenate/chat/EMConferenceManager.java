// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.media.EMCallSurfaceView;

public class EMConferenceManager {
    public enum EMConferenceType {
        SmallCommunication(10), LargeCommunication(11), LiveStream(12);

        public final int code;

        EMConferenceType(int code) {
            this.code = code;
        }
    }

    public enum EMConferenceRole {
        Audience(1), Talker(3), Admin(7);

        public final int code;

        EMConferenceRole(int code) {
            this.code = code;
        }
    }

    public void addConferenceListener(EMConferenceListener listener) {
    }

    public void removeConferenceListener(EMConferenceListener listener) {
    }

    public void createAndJoinConference(EMConferenceType type, String password, boolean record, boolean merge, EMValueCallBack<EMConference> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void setLocalSurfaceView(EMCallSurfaceView view) {
    }

    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void unpublish(String streamId, EMValueCallBack<String> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void subscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callback) {
        callback.onError(EMError.GENERAL_ERROR, "conferences are not served yet");
    }

    public void switchCamera() {
    }

    public void openVoiceTransfer() {
    }

    public void closeVoiceTransfer() {
    }

    public void openVideoTransfer() {
    }

    public void closeVideoTransfer() {
    }

    public void updateVideoMaxKbps(int maxKbps) {
    }

    /** Logout leaves the conference the user is in. */
    void leaveOnLogout() {
    }
}
