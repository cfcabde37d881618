// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatRoomManager {
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        callback.onError(EMError.GENERAL_ERROR, "chat rooms are not served yet");
    }

    public void leaveChatRoom(String roomId) {
    }

    public void destroyChatRoom(String roomId) throws HyphenateException {
        throw new HyphenateException(EMError.GENERAL_ERROR, "chat rooms are not served yet");
    }

    /** Logout leaves every room the user joined. */
    void leaveAll() {
    }
}
