// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public interface EMCallStateChangeListener {
    enum CallState {CONNECTING, CONNECTED, ACCEPTED, DISCONNECTED, NETWORK_UNSTABLE, NETWORK_NORMAL}

    enum CallError {ERROR_NONE, REJECTED, ERROR_BUSY, ERROR_UNAVAILABLE, ERROR_NORESPONSE, ERROR_TRANSPORT}

    void onCallStateChanged(CallState callState, CallError error);
}
