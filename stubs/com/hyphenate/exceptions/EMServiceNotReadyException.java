// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(int errorCode, String message) {
        super(errorCode, message);
    }
}
