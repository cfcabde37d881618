// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public class EMConferenceMember {
    public String memberId;
    public String memberName;
    public String extension;
}
