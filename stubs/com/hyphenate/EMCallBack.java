// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
