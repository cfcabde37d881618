// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

public class EMCallManager {
    private final EMCallOptions options = new EMCallOptions();
    private EMCallSession session;

    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
    }

    public EMCallSession getCurrentCallSession() {
        return session;
    }

    public EMCallOptions getCallOptions() {
        return options;
    }

    public void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView remote) {
    }

    public void makeVoiceCall(String username, String ext, boolean record, boolean merge) throws EMServiceNotReadyException {
        throw new EMServiceNotReadyException(EMError.GENERAL_ERROR, "calls are not served yet");
    }

    public void makeVideoCall(String username, String ext, boolean record, boolean merge) throws EMServiceNotReadyException {
        throw new EMServiceNotReadyException(EMError.GENERAL_ERROR, "calls are not served yet");
    }

    public void answerCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException(EMError.CALL_INVALID_ID, "no call");
    }

    public void rejectCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException(EMError.CALL_INVALID_ID, "no call");
    }

    public void endCall() throws EMNoActiveCallException {
        throw new EMNoActiveCallException(EMError.CALL_INVALID_ID, "no call");
    }

    public void switchCamera() {
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        throw new HyphenateException(EMError.CALL_INVALID_ID, "no call");
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        throw new HyphenateException(EMError.CALL_INVALID_ID, "no call");
    }

    public void pauseVideoTransfer() throws HyphenateException {
        throw new HyphenateException(EMError.CALL_INVALID_ID, "no call");
    }

    public void resumeVideoTransfer() throws HyphenateException {
        throw new HyphenateException(EMError.CALL_INVALID_ID, "no call");
    }

    /** Logout ends a call in progress. */
    void endOnLogout() {
    }
}
