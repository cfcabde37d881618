// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat.adapter.message;

public class EMAMessage {
    public enum EMAChatType {SINGLE, GROUP, CHATROOM}
}
