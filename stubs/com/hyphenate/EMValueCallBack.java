// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate;

public interface EMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
