// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
