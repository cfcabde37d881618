// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.util;

public class EMLog {
    public static boolean debugMode = true;
}
