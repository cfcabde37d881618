// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

/** A chat room as the server keeps it: its owner is its first joiner. */
public class EMChatRoom {
    final String id;
    final String owner;
    final Set<String> members = new LinkedHashSet<>();

    EMChatRoom(String id, String owner) {
        this.id = id;
        this.owner = owner;
    }
}
