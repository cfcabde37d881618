// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** A copy for the other side of the server; file bodies start over, nothing downloaded. */
    abstract EMMessageBody copy();
}
