// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** This device's calls: the call itself lives on {@link EMCallServer}; options, surfaces and camera are kept here. */
public class EMCallManager {
    private final EMCallOptions options = new EMCallOptions();
    private final List<EMCallStateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallSurfaceView localSurface;
    private EMCallSurfaceView remoteSurface;
    private boolean backCamera;

    public String getIncomingCallBroadcastAction() {
        return "com.hyphenate.action.incomingcall";
    }

    public void addCallStateChangeListener(EMCallStateChangeListener listener) {
        listeners.add(listener);
    }

    void changed(EMCallStateChangeListener.CallState state, EMCallStateChangeListener.CallError error) {
        for (EMCallStateChangeListener listener : listeners) {
            listener.onCallStateChanged(state, error);
        }
    }

    /** The call of the user logged in here, or null. */
    public EMCallSession getCurrentCallSession() {
        return EMCallServer.get().session(EMClient.getInstance().currentUser);
    }

    public EMCallOptions getCallOptions() {
        return options;
    }

    /**
     * Only keeps the two views and draws nothing on them, whereas the SDK shows the local and
     * remote video there.
     */
    public void setSurfaceView(EMCallSurfaceView local, EMCallSurfaceView remote) {
        localSurface = local;
        remoteSurface = remote;
    }

    public void makeVoiceCall(String username, String ext, boolean record, boolean merge) throws EMServiceNotReadyException {
        EMCallServer.get().call(EMClient.getInstance().currentUser, username, EMCallSession.Type.VOICE, ext, record);
    }

    public void makeVideoCall(String username, String ext, boolean record, boolean merge) throws EMServiceNotReadyException {
        EMCallServer.get().call(EMClient.getInstance().currentUser, username, EMCallSession.Type.VIDEO, ext, record);
    }

    public void answerCall() throws EMNoActiveCallException {
        EMCallServer.get().answer(EMClient.getInstance().currentUser);
    }

    public void rejectCall() throws EMNoActiveCallException {
        EMCallServer.get().reject(EMClient.getInstance().currentUser);
    }

    public void endCall() throws EMNoActiveCallException {
        EMCallServer.get().end(EMClient.getInstance().currentUser);
    }

    /**
     * Only flips a flag and uses no camera, unlike the SDK, which switches between the device's
     * front and back cameras.
     */
    public void switchCamera() {
        backCamera = !backCamera;
    }

    public void pauseVoiceTransfer() throws HyphenateException {
        inCall().voicePaused = true;
    }

    public void resumeVoiceTransfer() throws HyphenateException {
        inCall().voicePaused = false;
    }

    public void pauseVideoTransfer() throws HyphenateException {
        inCall().videoPaused = true;
    }

    public void resumeVideoTransfer() throws HyphenateException {
        inCall().videoPaused = false;
    }

    private EMCallSession inCall() throws HyphenateException {
        EMCallSession session = getCurrentCallSession();
        if (session == null) {
            throw new HyphenateException(EMError.CALL_INVALID_ID, "no call in progress");
        }
        return session;
    }

    /** Logout ends a call in progress. */
    void endOnLogout() {
        try {
            endCall();
        } catch (EMNoActiveCallException e) {
            // no call: nothing to end
        }
    }
}
