// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate;

/** Error codes of the stand-in; the two the project names plus the stand-in's own. */
public class EMError {
    public static final int INVALID_PARAM = 2;
    public static final int USER_NOT_LOGIN = 201;
    public static final int USER_AUTHENTICATION_FAILED = 202;
    public static final int USER_ALREADY_EXIST = 203;
    public static final int USER_NOT_FOUND = 204;
    public static final int USER_ALREADY_LOGIN = 200;
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;
    public static final int USER_REMOVED = 207;
    public static final int USER_LOGOUT = 208;
    public static final int FILE_NOT_FOUND = 401;
    public static final int MESSAGE_INVALID = 500;
    public static final int MESSAGE_RECALL_FAILED = 510;
    public static final int GROUP_INVALID_ID = 600;
    public static final int GROUP_ALREADY_JOINED = 601;
    public static final int GROUP_NOT_JOINED = 602;
    public static final int GROUP_PERMISSION_DENIED = 603;
    public static final int GROUP_MEMBERS_FULL = 604;
    public static final int USER_MUTED = 605;
    public static final int GROUP_REQUEST_NOT_FOUND = 606;
    public static final int CHATROOM_INVALID_ID = 700;
    public static final int CHATROOM_NOT_JOINED = 702;
    public static final int CHATROOM_PERMISSION_DENIED = 703;
    public static final int CALL_INVALID_ID = 800;
    public static final int CALL_BUSY = 802;
    public static final int CONTACT_ADD_FAILED = 220;
    public static final int CONTACT_NOT_FOUND = 221;
    public static final int CONFERENCE_INVALID_ID = 820;
    public static final int CONFERENCE_WRONG_PASSWORD = 821;
    public static final int CONFERENCE_NOT_JOINED = 822;
    public static final int CONFERENCE_ALREADY_JOINED = 823;
    public static final int CONFERENCE_PERMISSION_DENIED = 824;
    public static final int CONFERENCE_STREAM_NOT_FOUND = 825;
    public static final int CONFERENCE_DESTROYED = 826;
}
