// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL}

    /** Why a call was DISCONNECTED: hung up by either side, or rejected by the callee. */
    enum CallError {ERROR_NONE, REJECTED}

    void onCallStateChanged(CallState callState, CallError error);
}
