// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;

public class EMChatRoomManager {
    /** Joins the room; an id that no room has yet makes one, owned by the joiner. */
    public void joinChatRoom(String roomId, EMValueCallBack<EMChatRoom> callback) {
        EMChatRoom room;
        try {
            room = EMGroupServer.get().joinRoom(EMClient.getInstance().me(), roomId);
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess(room);
    }

    public void leaveChatRoom(String roomId) {
        String me = EMClient.getInstance().currentUser;
        if (me != null) {
            EMGroupServer.get().leaveRoom(me, roomId);
        }
    }

    public void destroyChatRoom(String roomId) throws HyphenateException {
        EMGroupServer.get().destroyRoom(EMClient.getInstance().me(), roomId);
    }

    /** Logout leaves every room the user joined. */
    void leaveAll() {
        String me = EMClient.getInstance().currentUser;
        if (me != null) {
            EMGroupServer.get().leaveAllRooms(me);
        }
    }
}
