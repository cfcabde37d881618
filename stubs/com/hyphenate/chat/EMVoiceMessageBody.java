// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

public class EMVoiceMessageBody extends EMFileMessageBody {
    int length;

    public EMVoiceMessageBody(String localPath, int length) {
        super(localPath);
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    EMMessageBody copy() {
        EMVoiceMessageBody body = (EMVoiceMessageBody) super.copy();
        body.length = length;
        return body;
    }

    EMFileMessageBody blank() {
        return new EMVoiceMessageBody(null, 0);
    }
}
