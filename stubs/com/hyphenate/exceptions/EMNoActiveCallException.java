// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.exceptions;

public class EMNoActiveCallException extends HyphenateException {
    public EMNoActiveCallException(int errorCode, String message) {
        super(errorCode, message);
    }
}
