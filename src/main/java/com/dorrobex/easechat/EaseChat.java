/*
 * Bridges a web page's script calls to the Hyphenate chat SDK. Each public jsmethod_ reads its
 * arguments from a UZModuleContext, calls EMClient, and answers through that same context, most
 * often as JSON with a status flag. Setup goes through init, which builds EMOptions from the
 * easeChat feature values, initialises the client once and registers the message, conversation and
 * group listeners; the constructor already calls it, so later calls normally return at once. The
 * contexts saved by the add...Listener methods are shared state: SDK events are turned into JSON
 * by msg2Json and the small reply helpers and pushed to whichever context is stored at that
 * moment. Messaging, contacts, groups, chat rooms, one-to-one calls and conferences all follow
 * this path, and the call and conference parts also place EMCallSurfaceView views into the current
 * window.
 */
package com.dorrobex.easechat;

import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMConversationListener;
import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMGroupInfo;
import com.hyphenate.chat.EMGroupManager;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMMucSharedFile;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;
import com.hyphenate.util.EMLog;
import com.superrtc.sdk.VideoView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CallModule, and uses fields and helpers it inherits and does not declare, such as
 * localSurface, remoteSurface, streamS, streamView, the call listener contexts,
 * conferenceListener, listener, makeRealPath and the window insert and remove helpers.
 */
public class EaseChat extends CallModule{

    /**
     * Saved by addConnectionListener. ConnectionListener sends it "connected" and "disconnected"
     * states through connCallBack, which passes false as the last argument, so the context stays
     * usable for every later state.
     */
    private UZModuleContext mConnectCallBack;
    /**
     * Saved by addAccountListener. It receives an eventType only for the two disconnect codes that
     * ConnectionListener checks, so an ordinary network drop never reaches it.
     */
    private UZModuleContext mAccountCallBack;

    /**
     * Event contexts set and cleared by add and removeMessageListener by name. mMsgListener and
     * mConvListener read these fields each time an event fires, so replacing or clearing one
     * redirects or silences later events without touching the SDK registration.
     */
    private UZModuleContext mReceiveCallBack;
    private UZModuleContext mCmdReceiveCallBack;
    private UZModuleContext mReadCallBack;
    private UZModuleContext mDeliverCallBack;
    private UZModuleContext mMsgChangeCallBack;
    private UZModuleContext mMsgAttachmentChangeCallBack;
    private UZModuleContext mConversationListDidUpdateCallBack;
    /**
     * Set by addGroupListener. Every handler in setGlobalListeners checks it for null before
     * building its JSON, so group events that arrive before registration are dropped rather than
     * queued.
     */
    private UZModuleContext mGroupListener;


    /**
     * Guards init so that EMClient.init and the listener registration happen once per instance. It
     * is set only after EMClient.init has returned.
     */
    private boolean mIsInit = false;
    /**
     * One instance serves both addConnectionListener and addAccountListener; it fans each
     * connection event out to mConnectCallBack and mAccountCallBack.
     */
    private ConnectionListener mConnectionListener = new ConnectionListener();
    /**
     * Registered with the chat manager once, in setEaseUIProviders. Each callback hands the SDK
     * list to the matching context field through msgListCallBack, which does nothing while that
     * field is null.
     */
    private EMMessageListener mMsgListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> list) {
            msgListCallBack(mReceiveCallBack, list);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> list) {
            msgListCallBack(mCmdReceiveCallBack, list);
        }

        @Override
        public void onMessageRead(List<EMMessage> list) {
            msgListCallBack(mReadCallBack, list);
        }

        @Override
        public void onMessageDelivered(List<EMMessage> list) {
            msgListCallBack(mDeliverCallBack, list);
        }

        @Override
        public void onMessageRecalled(List<EMMessage> list) {
            Log.e("EaseChat", "recall");
        }

        @Override
        public void onMessageChanged(EMMessage emMessage, Object o) {
            // onMessageChanged delivers a single message, so it is wrapped in a one-element list
            // to reuse the same messages-array reply as the other events; the second argument is
            // not used.
            List<EMMessage> list=new ArrayList<>();
            list.add(emMessage);
            msgListCallBack(mMsgChangeCallBack, list);
        }
    };



    /**
     * Conversation-list updates carry no data, so convCallBack gets null; org.json drops a null
     * value, and the page receives an empty object.
     */
    private EMConversationListener mConvListener = new EMConversationListener() {
        @Override
        public void onCoversationUpdate() {
                convCallBack(mConversationListDidUpdateCallBack, null);
        }
    };

    /**
     * init runs first here, so the client is set up and the chat listeners exist before any
     * jsmethod_ call; the two setters after it are inherited and handle call events.
     */
    public EaseChat(UZWebView webView) {
        super(webView);
        init();
        setReciveCallListener();
        setCallStateListener();
    }

    //注册
    public void jsmethod_easeRegister(UZModuleContext uzModuleContext) {
        init();
        final String username = uzModuleContext.optString("username");
        final String password = uzModuleContext.optString("password");
        // createAccount is a blocking call, so it runs on a new thread and the reply is posted
        // from that thread. A HyphenateException becomes an error reply with the SDK's error code
        // and message.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().createAccount(username, password);//同步方法
                    callBack(uzModuleContext, true, 0, null);
                } catch (HyphenateException e) {
                    callBack(uzModuleContext, false, e.getErrorCode(), e.getMessage());
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //登录
    public void jsmethod_login(UZModuleContext uzModuleContext) {
        init();
        String username = uzModuleContext.optString("username");
        String password = uzModuleContext.optString("password");
        // The result reaches the page only through the SDK callback; nothing is answered on the
        // calling thread.
        EMClient.getInstance().login(username, password, new EMCallBack() {

            @Override
            public void onSuccess() {
                // Groups and conversations are loaded before the success reply, so a page that
                // lists conversations in its success handler finds them already loaded.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                callBack(uzModuleContext, true, 0, null);
            }

            @Override
            public void onError(int i, String s) {
                callBack(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * No init and no reply: the token and app id are passed straight to the SDK and the context is
     * never answered.
     */
    public void jsmethod_sendHMSPushTokenToServer(UZModuleContext uzModuleContext) {
        String HMSToken = uzModuleContext.optString("token");
        String appid = uzModuleContext.optString("appid");
        // Note the argument order: app id first, then token, the reverse of the order in which
        // they are read above.
        EMClient.getInstance().sendHMSPushTokenToServer(appid ,HMSToken);
    }

    //退出
    public void jsmethod_logout(UZModuleContext uzModuleContext) {
        init();
        // The result reaches the page only through the SDK callback, through callBack, so success
        // and failure both end the exchange.
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                callBack(uzModuleContext, true, 0, null);
            }

            @Override
            public void onError(int code, String message) {
                callBack(uzModuleContext, false, code, message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    //连接监听
    public void jsmethod_addConnectionListener(UZModuleContext uzModuleContext) {
        init();
        // Only the last context passed is kept; a second call replaces it, and the same
        // mConnectionListener object is handed to the SDK again.
        mConnectCallBack = uzModuleContext;
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    //账号监听
    public void jsmethod_addAccountListener(UZModuleContext uzModuleContext) {
        init();
        // Shares mConnectionListener with addConnectionListener; only the USER_REMOVED and
        // USER_LOGIN_ANOTHER_DEVICE disconnects produce events for this context.
        mAccountCallBack = uzModuleContext;
        EMClient.getInstance().addConnectionListener(mConnectionListener);
    }

    public void jsmethod_createGroup(UZModuleContext uzModuleContext) {
        init();
        // Group creation blocks, so it runs on its own thread; all arguments are read inside that
        // thread, and the reply is posted from it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String subject = uzModuleContext.optString("name");
                String desc = uzModuleContext.optString("description");
                String message = uzModuleContext.optString("message");
                // userCount defaults to 200 and style to "openJoin". Both are echoed back
                // unchanged in the reply's options object; they are not read back from the created
                // group.
                int memCount = uzModuleContext.optInt("userCount", 200);
                String style = uzModuleContext.optString("style", "openJoin");
                boolean isInviteNeedConfirm = uzModuleContext.optBoolean("IsInviteNeedConfirm", false);
                EMGroupOptions options=new EMGroupOptions();
                options.maxUsers=memCount;
                // PublicOpenJoin is the fallback: "openJoin" and any unrecognised style keep it,
                // while "ownerInvite", "memberCanInvite" and "public" replace it. For example,
                // style "public" gives PublicJoinNeedApproval, and "Public" with a capital letter
                // stays PublicOpenJoin.
                options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicOpenJoin;
                options.inviteNeedConfirm = isInviteNeedConfirm;
                if (style != null) {
                    if (style.equals("ownerInvite")) {
                        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite;
                    } else if (style.equals("memberCanInvite")) {
                        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePrivateMemberCanInvite;
                    } else if (style.equals("public")) {
                        options.style = EMGroupManager.EMGroupStyle.EMGroupStylePublicJoinNeedApproval;
                    }
                }
                /**创建群组**/
                JSONArray members = uzModuleContext.optJSONArray("invitees");
                // Stays null when invitees is absent or empty, so createGroup then receives null
                // rather than a zero-length array.
                String memberArr[] = null;
                if (members != null) {
                    int num = members.length();
                    if (num > 0) {
                        memberArr = new String[num];
                        for (int i = 0; i < num; i++) {
                            memberArr[i] = members.optString(i);
                        }
                    }
                }
                try {
                    EMGroup group;
                        group = EMClient.getInstance().groupManager().createGroup(subject, desc, memberArr, message, options);//同步方法
                        // A null group returned without an exception still answers status false,
                        // with code -1 and no msg key.
                        if (group != null) {
                            groupInfoCallBack(uzModuleContext, group, 0, null, true, style, memCount);
                        } else {
                            groupInfoCallBack(uzModuleContext, null, -1, null, false, style, memCount);
                        }
                } catch (HyphenateException e) {
                    groupInfoCallBack(uzModuleContext, null, e.getErrorCode(), e.getMessage(), false, style,memCount);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void jsmethod_getGroupInfo(UZModuleContext uzModuleContext) {
        init();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getGroupFromServer blocks, hence the worker thread. null and 0 are passed for
                // style and maxusercount, and org.json drops the null, so the reply's options
                // object holds only maxUserCount 0.
                String ID = uzModuleContext.optString("id");
                EMGroup group;
                try {
                    group = EMClient.getInstance().groupManager().getGroupFromServer(ID);//同步方法
                    if (group != null) {
                        groupInfoCallBack(uzModuleContext, group, 0, null, true, null, 0);
                    } else {
                        groupInfoCallBack(uzModuleContext, null, -1, null, false, null, 0);
                    }
                } catch (HyphenateException e) {
                    groupInfoCallBack(uzModuleContext, null, e.getErrorCode(), e.getMessage(), false, null, 0);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void jsmethod_addContact(UZModuleContext uzModuleContext) {
        init();
        String username = uzModuleContext.optString("name");
        String message = uzModuleContext.optString("message");
        try {
            // Runs on the calling thread. On success the reply echoes the name; on failure it
            // carries the SDK code and message. contCallBack passes true as the last argument,
            // unlike the listener replies that pass false.
            EMClient.getInstance().contactManager().addContact(username, message);
            contCallBack(uzModuleContext, username, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(uzModuleContext, username, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    public void jsmethod_approveFriendRequest(UZModuleContext uzModuleContext) {
        init();
        String username = uzModuleContext.optString("name");
        try {
            // Same reply shape as addContact; name is the user whose friend request is accepted.
            EMClient.getInstance().contactManager().acceptInvitation(username);
            contCallBack(uzModuleContext, username, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(uzModuleContext, username, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    public void jsmethod_declineFriendRequest(UZModuleContext uzModuleContext) {
        init();
        String username = uzModuleContext.optString("name");
        try {
            // Same reply shape as addContact; name is the user whose friend request is refused.
            EMClient.getInstance().contactManager().declineInvitation(username);
            contCallBack(uzModuleContext, username, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(uzModuleContext, username, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    public void jsmethod_deleteContact(UZModuleContext uzModuleContext) {
        init();
        String username = uzModuleContext.optString("name");
        try {
            // Same reply shape as addContact; the exception, if any, carries the SDK code into the
            // error reply.
            EMClient.getInstance().contactManager().deleteContact(username);//同步方法
            contCallBack(uzModuleContext, username, true, 0, null);
        } catch (HyphenateException e) {
            contCallBack(uzModuleContext, username, false, e.getErrorCode(), e.getMessage());
            e.printStackTrace();
        }
    }

    public void jsmethod_addContactListener(final UZModuleContext uzModuleContext) {
        // Each contact event is sent to this one context with a state name and the username. The
        // context is captured by the anonymous listener, not stored in a field, so a later call
        // hands the SDK a new listener bound to the newer context.
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactAdded(String username) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", "friendshipDidAddByUser");
                    json.put("username", username);
                    uzModuleContext.success(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onContactDeleted(String username) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", "friendshipDidRemoveByUser");
                    json.put("username", username);
                    uzModuleContext.success(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onContactInvited(String username, String reason) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", "friendRequestDidReceiveFromUser");
                    json.put("username", username);
                    // Only the invitation event carries a message, the reason text the requester
                    // gave.
                    json.put("message", reason);
                    uzModuleContext.success(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFriendRequestAccepted(String username) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", "friendRequestDidApproveByUser");
                    json.put("username", username);
                    uzModuleContext.success(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFriendRequestDeclined(String username) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("state", "friendRequestDidDeclineByUser");
                    json.put("username", username);
                    uzModuleContext.success(json, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void jsmethod_setAutoAcceptFriendInvitation(UZModuleContext context) {
        // Defaults to true when the key is absent. init sets this option to false, and this call
        // changes it on the client's options afterwards. No reply is sent.
        boolean autoAcceptFriendInvitation = context.optBoolean("isAutoAcceptFriendInvitation", true);
        EMClient.getInstance().getOptions().setAcceptInvitationAlways(autoAcceptFriendInvitation);
    }

    public void jsmethod_getContacts(final UZModuleContext uzModuleContext) {
        init();
        // On failure the SDK code and message are dropped: getContCallBack sends only status
        // false.
        EMClient.getInstance().contactManager().aysncGetAllContactsFromServer(new EMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> strings) {
                getContCallBack(uzModuleContext, strings, true);
            }

            @Override
            public void onError(int i, String s) {
                getContCallBack(uzModuleContext, null, false);
            }
        });
    }

    public void jsmethod_deleteConversation(UZModuleContext uzModuleContext) {
        init();
        String conversationId = uzModuleContext.optString("conversationId");
        boolean isDeleteMessages = uzModuleContext.optBoolean("isDeleteMessages", true);
        // res is the SDK's boolean result. On false the error reply has code 0 and no msg key,
        // because put with a null msg removes the key.
        boolean res = EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
        callBack(uzModuleContext, res, 0, null);
    }

    public void jsmethod_deleteConversations(UZModuleContext uzModuleContext) {
        init();
        JSONArray conversationIds = uzModuleContext.optJSONArray("conversationIds");
        boolean isDeleteMessages = uzModuleContext.optBoolean("isDeleteMessages", true);
        // Each id is deleted in turn and the per-id results are ignored; one success reply follows
        // the loop. A missing or empty conversationIds array sends no reply at all.
        if (conversationIds != null) {
            int iCount = conversationIds.length();
            if (iCount > 0) {
                for (int i = 0; i < iCount; i++) {
                    String conversationId = conversationIds.optString(i);
                    EMClient.getInstance().chatManager().deleteConversation(conversationId, isDeleteMessages);
                }
                callBack(uzModuleContext, true, 0, null);
            }
        }
    }

    //获取会话信息
    public void jsmethod_getConversation(UZModuleContext uzModuleContext) {
        // Any exception in this block, including a JSONException from msg2Json, is caught, and the
        // call then ends without a reply.
        try {
            init();
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            boolean create = uzModuleContext.optBoolean("ifCreate", true);
            EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
            // Type strings are matched exactly: "chat", "chatRoom", and "groupChat" or "GroupChat"
            // for a group. Anything else falls back to Chat. ifCreate defaults to true, so a
            // conversation that does not exist yet is created.
            if (typeS.equals("chat")) {
                type = EMConversation.EMConversationType.Chat;
            } else if (typeS.equals("chatRoom")) {
                type = EMConversation.EMConversationType.ChatRoom;
            } else if (typeS.equals("GroupChat") || typeS.equals("groupChat")) {
                type = EMConversation.EMConversationType.GroupChat;
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type, create);
            JSONObject json = new JSONObject();
            JSONObject ret = new JSONObject();
            if (conversation != null) {
                json.put("status", true);
                ret.put("conversationId", conversation.conversationId());
                ret.put("unreadMessagesCount", conversation.getUnreadMsgCount());
                ret.put("ext", conversation.getExtField());
                // type here is the enum value itself, not the lower-case strings that msg2Json and
                // getAllConversations send.
                ret.put("type", type);
                // If getLastMessage returns null, msg2Json gives an empty object, so latestMessage
                // is {}.
                ret.put("latestMessage", msg2Json(conversation.getLastMessage()));
                json.put("conversation", ret);
            } else {
                json.put("status", false);
            }
            uzModuleContext.success(json, false);
        } catch (Exception ex) {
        }
    }

    //撤回消息
    public void jsmethod_recallMessage(UZModuleContext uzModuleContext) {
        // Both outcomes answer through error(): status carries the result, and errObject stays
        // empty on success.
        JSONObject jsonObject = new JSONObject();
        JSONObject errObject = new JSONObject();
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            EMAMessage.EMAChatType type = EMAMessage.EMAChatType.SINGLE;
            if (typeS.equals("chat")) {
                type = EMAMessage.EMAChatType.SINGLE;
            } else if (typeS.equals("chatRoom")) {
                type = EMAMessage.EMAChatType.CHATROOM;
            } else if (typeS.equals("groupChat")) {
                type = EMAMessage.EMAChatType.GROUP;
            }
            String msgId = uzModuleContext.optString("messageId");
            // An unknown message id makes getMessage return null, which leads to status false with
            // code -1 and msg "error".
            EMMessage msg = EMClient.getInstance().chatManager().getMessage(msgId);

            if (msg == null) {
                    jsonObject.put("status", false);
                    errObject.put("code", -1);
                    errObject.put("msg", "error");
                    uzModuleContext.error(jsonObject, errObject, false);
            } else {
                // recallMessage may throw; the catch below then answers status false with code -1,
                // and the exception text is only printed.
                EMClient.getInstance().chatManager().recallMessage(msg);
                jsonObject.put("status", true);
                uzModuleContext.error(jsonObject, errObject, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                jsonObject.put("status", false);
                errObject.put("code", -1);
                errObject.put("msg", "error");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            uzModuleContext.error(jsonObject, errObject, false);
        }
    }

    //添加会话额外信息
    public void jsmethod_setConversationExt(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            JSONObject ext = uzModuleContext.optJSONObject("ext");
            EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
            if (typeS.equals("chat")) {
                type = EMConversation.EMConversationType.Chat;
            } else if (typeS.equals("chatRoom")) {
                type = EMConversation.EMConversationType.ChatRoom;
            } else if (typeS.equals("groupChat")) {
                type = EMConversation.EMConversationType.GroupChat;
            }
            // true creates the conversation if it does not exist yet, so ext can be set before any
            // message has been exchanged. Without an ext object nothing is set or created, and the
            // reply is status false.
            EMConversation conversation = ext == null ? null : EMClient.getInstance().chatManager().getConversation(conversationId, type, true);
            JSONObject json = new JSONObject();
            if (conversation != null) {
                // ext is stored as its JSON text; for example {"pin":1} is stored as that string,
                // and getConversation and getAllConversations later return it as ext.
                conversation.setExtField(ext.toString());
                json.put("status", true);
            } else {
                json.put("status", false);
            }
            uzModuleContext.success(json, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取具体会话信息
    public void jsmethod_getConversationsById(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
            // Same exact-match rule as getConversation, including both group spellings.
            if (typeS.equals("chat")) {
                type = EMConversation.EMConversationType.Chat;
            } else if (typeS.equals("chatRoom")) {
                type = EMConversation.EMConversationType.ChatRoom;
            } else if (typeS.equals("GroupChat") || typeS.equals("groupChat")) {
                type = EMConversation.EMConversationType.GroupChat;
            }
            // The two-argument lookup is used here, unlike the create flag passed in
            // getConversation; a null result is handled just below.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type);
            JSONObject json = new JSONObject();
            JSONArray arrayM = new JSONArray();
            // No local conversation means no messages.
            List<EMMessage> messages = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    // Every message goes through msg2Json, so each entry has the same shape as the
                    // listener events and send replies.
                    arrayM.put(msg2Json(messages.get(i)));
                }
                json.put("messages", arrayM);
                uzModuleContext.success(json, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_loadMessageFromDB(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            String messageId = uzModuleContext.optString("startMsgId");
            // pagesize defaults to 10, and startMsgId is handed to loadMoreMsgFromDB as given, an
            // empty string included.
            int num = uzModuleContext.optInt("pagesize", 10);
            EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
            // Same exact-match rule as getConversation, including both group spellings.
            if (typeS.equals("chat")) {
                type = EMConversation.EMConversationType.Chat;
            } else if (typeS.equals("chatRoom")) {
                type = EMConversation.EMConversationType.ChatRoom;
            } else if (typeS.equals("GroupChat") || typeS.equals("groupChat")) {
                type = EMConversation.EMConversationType.GroupChat;
            }
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type);
            JSONObject json = new JSONObject();
            JSONArray arrayM = new JSONArray();
            List<EMMessage> messages = conversation == null ? new ArrayList<EMMessage>() : conversation.loadMoreMsgFromDB(messageId, num);
            if (messages != null) {
                for (int i = 0; i < messages.size(); i++) {
                    arrayM.put(msg2Json(messages.get(i)));
                }
                json.put("messages", arrayM);
                uzModuleContext.success(json, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取所有会话
    public void jsmethod_getAllConversations(UZModuleContext uzModuleContext) {
        init();
        // Every conversation the chat manager returns is listed; a null or empty map gives an
        // empty conversations array, which is still sent.
        Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
        JSONArray json = new JSONArray();
        if (conversations != null && conversations.size() > 0) {
            Iterator iter = conversations.keySet().iterator(); //遍历所有会话
            while (iter.hasNext()) {
                JSONObject jb = new JSONObject();
                // The object is added to the array before it is filled, so a JSONException midway
                // leaves that entry partly filled rather than missing.
                json.put(jb);
                EMConversation conv = conversations.get(iter.next());
                // Any type other than the three known ones is reported as "chat".
                String type = "chat";
                try {
                    jb.put("conversationId", conv.conversationId());
                    jb.put("unreadMessagesCount", conv.getUnreadMsgCount());
                    jb.put("ext", conv.getExtField());
                    if (conv.getType() == EMConversation.EMConversationType.Chat) {
                        type = "chat";
                    } else if (conv.getType() == EMConversation.EMConversationType.ChatRoom) {
                        type = "chatRoom";
                    } else if (conv.getType() == EMConversation.EMConversationType.GroupChat) {
                        type = "groupChat";
                    }
                    jb.put("type", type);
                    jb.put("latestMessage", msg2Json(conv.getLastMessage()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // convsCallBack passes true as the last argument, so this is a one-time answer.
        convsCallBack(uzModuleContext, json);
    }

    //发送消息接口
    public void jsmethod_sendText(final UZModuleContext uzModuleContext) {
        init();

        String conversationId = uzModuleContext.optString("conversationId");
        String text = uzModuleContext.optString("text");
        String messageType = uzModuleContext.optString("chatType", "chat");
        // from defaults to the logged-in user and to defaults to conversationId; giving either
        // explicitly replaces the value the factory set.
        String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = uzModuleContext.optString("to", conversationId);
        String ext = uzModuleContext.optString("ext");


        final EMMessage message = EMMessage.createTxtSendMessage(text, conversationId);
        message.setFrom(from);
        message.setTo(to);
        // setMsgExt runs before sendMessage so the attributes are on the message when it is sent.
        setMsgExt(message, ext);
        // chatType is matched exactly; any other string leaves the chat type the factory set.
        if (TextUtils.equals(messageType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(messageType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(messageType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // The status callback is attached before sendMessage so it is in place when the SDK
        // reports. Both outcomes answer through callMsg, which passes false as the last argument
        // and so keeps the context usable.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    // msg2Json runs at callback time, so the reply shows the message as it stands
                    // after the SDK reported the result.
                    callMsg(uzModuleContext, msg2Json(message),  true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                callMsg(uzModuleContext, null, false, code, error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });

        EMClient.getInstance().chatManager().sendMessage(message);

    }
    public void jsmethod_sendImage(final UZModuleContext uzModuleContext) {
        init();
        String conversationId = uzModuleContext.optString("conversationId");
        String imageFile = uzModuleContext.optString("path");
        String messageType = uzModuleContext.optString("chatType", "chat");
        String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = uzModuleContext.optString("to", conversationId);
        String ext = uzModuleContext.optString("ext");
        // The path goes through makeRealPath before it reaches the SDK, and the resolved path is
        // printed to standard output.
        imageFile=makeRealPath(imageFile);
        System.out.println(imageFile);
        final EMMessage message = EMMessage.createImageSendMessage(imageFile, true, conversationId);
        message.setFrom(from);
        message.setTo(to);
        setMsgExt(message, ext);
        if (TextUtils.equals(messageType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(messageType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(messageType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // Same status-callback pattern as sendText; the reply is sent through callMsg.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                callMsg(uzModuleContext, null, false, code, error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);

    }
    public void jsmethod_sendLocation(final UZModuleContext uzModuleContext) {
        init();
        String conversationId = uzModuleContext.optString("conversationId");
        String address = uzModuleContext.optString("address");
        double longitude = uzModuleContext.optDouble("longitude");
        double latitude = uzModuleContext.optDouble("latitude");
        String messageType = uzModuleContext.optString("chatType", "chat");
        String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = uzModuleContext.optString("to", conversationId);
        String ext = uzModuleContext.optString("ext");

        // The factory takes latitude before longitude, the reverse of the order in which they are
        // read above.
        final EMMessage message = EMMessage.createLocationSendMessage(latitude, longitude, address, conversationId);
        message.setFrom(from);
        message.setTo(to);
        setMsgExt(message, ext);
        if (TextUtils.equals(messageType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(messageType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(messageType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                callMsg(uzModuleContext, null, false, code, error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);

    }

    public void jsmethod_sendVoice(final UZModuleContext uzModuleContext) {
            init();
            String conversationId = uzModuleContext.optString("conversationId");
            String voiceFile = uzModuleContext.optString("path");
            String messageType = uzModuleContext.optString("chatType", "chat");
            String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
            String to = uzModuleContext.optString("to", conversationId);
            String ext = uzModuleContext.optString("ext");
            // length is handed to createVoiceSendMessage together with the path that makeRealPath
            // resolved.
            int length = uzModuleContext.optInt("length");
            voiceFile=makeRealPath(voiceFile);
            final EMMessage message = EMMessage.createVoiceSendMessage(voiceFile, length, conversationId);
            message.setFrom(from);
            message.setTo(to);
            setMsgExt(message, ext);
            if (TextUtils.equals(messageType, "chat")) {
                message.setChatType(EMMessage.ChatType.Chat);
            } else if (TextUtils.equals(messageType, "groupChat")) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            } else if (TextUtils.equals(messageType, "chatRoom")) {
                message.setChatType(EMMessage.ChatType.ChatRoom);
            }
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String error) {
                    callMsg(uzModuleContext, null, false, code, error);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
            // Voice sends two replies on the same context. The first is sent here, through
            // success(), as soon as sendMessage returns, and carries the message as it stands at
            // that moment. It keeps the callback, so the second, from the status callback, still
            // reaches the page.
            try {
                JSONObject ret = new JSONObject();
                ret.put("status", true);
                ret.put("message", msg2Json(message));
                uzModuleContext.success(ret, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    public void jsmethod_sendVideo(final UZModuleContext uzModuleContext) {
        init();
            String conversationId = uzModuleContext.optString("conversationId");
            String videoFile = uzModuleContext.optString("path");
            String messageType = uzModuleContext.optString("chatType", "chat");
            String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
            String to = uzModuleContext.optString("to", conversationId);
            String ext = uzModuleContext.optString("ext");
            String thumbPath = uzModuleContext.optString("thumbPath");
            int length = uzModuleContext.optInt("length");
            videoFile=makeRealPath(videoFile);
            // Both the video path and the thumbnail path go through makeRealPath;
            // createVideoSendMessage takes them with length before the recipient.
            thumbPath=makeRealPath(thumbPath);
            final EMMessage message = EMMessage.createVideoSendMessage(videoFile,thumbPath, length, conversationId);
            message.setFrom(from);
            message.setTo(to);
            setMsgExt(message, ext);
            if (TextUtils.equals(messageType, "chat")) {
                message.setChatType(EMMessage.ChatType.Chat);
            } else if (TextUtils.equals(messageType, "groupChat")) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            } else if (TextUtils.equals(messageType, "chatRoom")) {
                message.setChatType(EMMessage.ChatType.ChatRoom);
            }
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String error) {
                    callMsg(uzModuleContext, null, false, code, error);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);



        }

    public void jsmethod_sendFile(final UZModuleContext uzModuleContext) {
        init();
            String conversationId = uzModuleContext.optString("conversationId");
            String file = uzModuleContext.optString("path");
            String messageType = uzModuleContext.optString("chatType", "chat");
            String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
            String to = uzModuleContext.optString("to", conversationId);
            String ext = uzModuleContext.optString("ext");
            file=makeRealPath(file);
            // Only the resolved path and the recipient go into the factory; the remaining file
            // fields are left to the SDK.
            final EMMessage message = EMMessage.createFileSendMessage(file, conversationId);
            message.setFrom(from);
            message.setTo(to);
            setMsgExt(message, ext);
            if (TextUtils.equals(messageType, "chat")) {
                message.setChatType(EMMessage.ChatType.Chat);
            } else if (TextUtils.equals(messageType, "groupChat")) {
                message.setChatType(EMMessage.ChatType.GroupChat);
            } else if (TextUtils.equals(messageType, "chatRoom")) {
                message.setChatType(EMMessage.ChatType.ChatRoom);
            }
            message.setMessageStatusCallback(new EMCallBack() {
                @Override
                public void onSuccess() {
                    try {
                        callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(int code, String error) {
                    callMsg(uzModuleContext, null, false, code, error);
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
            EMClient.getInstance().chatManager().sendMessage(message);
        }

    /**
     * Builds the status-callback reply for every send method: status plus either the message JSON
     * or code and msg, always through error() with false as the last argument. For example, a
     * failed send with code 500 gives {status:false} and {code:500, msg:...}, while success gives
     * {status:true, message:{...}} and an empty error object.
     */
    private void callMsg(UZModuleContext uzModuleContext, JSONObject msg, boolean status, int code, String msgs) {
        try {
            JSONObject ret = new JSONObject();
            JSONObject err = new JSONObject();
            ret.put("status", status);
            if (status) {
                ret.put("message", msg);
            } else {
                err.put("code", code);
                err.put("msg", msgs);
            }

            uzModuleContext.error(ret, err, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //处理自定义扩展字段
    private void setMsgExt(EMMessage message, String ext) {
        // Each top-level key becomes a string attribute: ext {"n":5,"tag":"a"} sets n to "5" and
        // tag to "a", because optString turns every value into text, nested objects included. An
        // empty ext does nothing; invalid JSON is printed and sets nothing, since parsing fails
        // before the loop starts.
        try {
            if (!TextUtils.isEmpty(ext)) {
                JSONObject json2 = new JSONObject(ext);
                Iterator<String> it = json2.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    message.setAttribute(key, json2.optString(key));

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void jsmethod_sendCmd(final UZModuleContext uzModuleContext) {
        init();
        String conversationId = uzModuleContext.optString("conversationId");
        String action = uzModuleContext.optString("action");
        String messageType = uzModuleContext.optString("chatType", "chat");
        String from = uzModuleContext.optString("from", EMClient.getInstance().getCurrentUser());
        String to = uzModuleContext.optString("to", conversationId);
        String ext = uzModuleContext.optString("ext");
        // A CMD message is built by hand: the body is added after creation, and conversationId is
        // used only as the default for to.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);
        message.addBody(cmdBody);
        message.setFrom(from);
        message.setTo(to);
        setMsgExt(message, ext);
        if (TextUtils.equals(messageType, "chat")) {
            message.setChatType(EMMessage.ChatType.Chat);
        } else if (TextUtils.equals(messageType, "groupChat")) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (TextUtils.equals(messageType, "chatRoom")) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        // Same status-callback pattern as the other send methods; the reply comes only through
        // callMsg.
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                try {
                    callMsg(uzModuleContext, msg2Json(message), true, 0, "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String error) {
                callMsg(uzModuleContext, null, false, code, error);
            }

            @Override
            public void onProgress(int progress, String status) {

            }
        });
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    //设置消息已读回执
    public void jsmethod_sendMessageReadAck(UZModuleContext uzModuleContext) {
        init();
        String conversationId = uzModuleContext.optString("conversationId");
        String messageId = uzModuleContext.optString("messageId");
        try {
            // The read ack is keyed by conversation id and message id. On success msgCallBack gets
            // null, and org.json drops a null value, so the reply is only {status:true}.
            EMClient.getInstance().chatManager().ackMessageRead(conversationId, messageId);
            // On failure msgCallBackFail reports status false through success(), without the SDK
            // code.
            msgCallBack(uzModuleContext, null);
        } catch (HyphenateException e) {
            msgCallBackFail(uzModuleContext);
            e.printStackTrace();
        }
    }

    //添加消息接收监听事件
    public void jsmethod_addMessageListener(UZModuleContext uzModuleContext) {
        init();
        // name defaults to "receive", and an unknown name stores nothing. Each name keeps one
        // context, so registering the same name again replaces the earlier one.
        String type = uzModuleContext.optString("name", "receive");
        if (type.equals("receive")) {
            mReceiveCallBack = uzModuleContext;
        } else if (type.equals("cmdReceive")) {
            mCmdReceiveCallBack = uzModuleContext;
        } else if (type.equals("read")) {
            mReadCallBack = uzModuleContext;
        } else if (type.equals("deliver")) {
            mDeliverCallBack = uzModuleContext;
        } else if (type.equals("msgChange")) {
            mMsgChangeCallBack = uzModuleContext;
        } else if (type.equals("msgAttachmentChange")) {
            mMsgAttachmentChangeCallBack = uzModuleContext;
        } else if (type.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = uzModuleContext;
        }
    }

    //移除消息接收监听事件
    public void jsmethod_removeMessageListener(UZModuleContext uzModuleContext) {
        String type = uzModuleContext.optString("name", "receive");
        // Clearing a field is enough: msgListCallBack and convCallBack skip null contexts, and the
        // SDK listeners stay registered. The context passed here gets no reply.
        if (type.equals("receive")) {
            mReceiveCallBack = null;
        } else if (type.equals("cmdReceive")) {
            mCmdReceiveCallBack = null;
        } else if (type.equals("read")) {
            mReadCallBack = null;
        } else if (type.equals("deliver")) {
            mDeliverCallBack = null;
        } else if (type.equals("msgChange")) {
            mMsgChangeCallBack = null;
        } else if (type.equals("msgAttachmentChange")) {
            mMsgAttachmentChangeCallBack = null;
        } else if (type.equals("conversationListDidUpdate")) {
            mConversationListDidUpdateCallBack = null;
        }
    }

    public void jsmethod_loadMessageWithId(UZModuleContext uzModuleContext) {
        init();
        String typeS = uzModuleContext.optString("type", "chat");
        String conversationId = uzModuleContext.optString("conversationId");
        String messageId = uzModuleContext.optString("messageId");
        // Unlike getConversation, only "groupChat" maps to a group here; "GroupChat" and any other
        // value fall back to Chat.
        EMConversation.EMConversationType type = EMConversation.EMConversationType.Chat;
        if (typeS.equals("chatRoom")) {
            type = EMConversation.EMConversationType.ChatRoom;
        } else if (typeS.equals("groupChat")) {
            type = EMConversation.EMConversationType.GroupChat;
        }
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(conversationId, type);
        // No local conversation answers like an unknown message id: an empty message.
        EMMessage message = conversation == null ? null : conversation.getMessage(messageId, false);
        try {
            // msgCallBack always reports status true, even when message is null and the message
            // object is empty.
            msgCallBack(uzModuleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 下载缩略图
    public void jsmethod_downloadMessageThumbnail(UZModuleContext uzModuleContext) {
        init();
        String messageId = uzModuleContext.optString("messageId");
        // The reply is built right after downloadThumbnail returns, from the message's state at
        // that moment.
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        EMClient.getInstance().chatManager().downloadThumbnail(message);
        try {
            msgCallBack(uzModuleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //下载附件
    public void jsmethod_downloadMessageAttachments(UZModuleContext uzModuleContext) {
        init();
        String messageId = uzModuleContext.optString("messageId");
        // As with the thumbnail, the reply is built right after downloadAttachment returns and
        // shows the message's state at that moment.
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        EMClient.getInstance().chatManager().downloadAttachment(message);
        try {
            msgCallBack(uzModuleContext, msg2Json(message));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void jsmethod_markMessageAsRead(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String type = uzModuleContext.optString("type");
            String messageId = uzModuleContext.optString("messageId");
            // A missing messageId or conversationId returns at once, with no reply at all.
            if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(conversationId)) {
                return;
            }
            EMConversation conversation = null;
            // Only the exact strings "chat", "groupChat" and "chatRoom" select a conversation. Any
            // other type, or no local conversation, leaves conversation null: an error reply.
            if (TextUtils.equals("chat", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat);
            } else if (TextUtils.equals("groupChat", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat);
            } else if (TextUtils.equals("chatRoom", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.ChatRoom);
            }
            if (conversation == null) {
                MouleUtil.error(uzModuleContext, "no conversation " + conversationId);
                return;
            }
            conversation.markMessageAsRead(messageId);

            JSONObject jsonObject = new JSONObject();
            JSONObject errObject = new JSONObject();
            jsonObject.put("status", true);
            // Success is status true sent through error() with an empty error object.
            uzModuleContext.error(jsonObject, errObject, false);
        } catch (Exception ex) {
        }
    }

    public void jsmethod_markAllMessagesAsRead(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String type = uzModuleContext.optString("type");
            // Only conversationId is required here; an empty one returns at once without a reply.
            if (TextUtils.isEmpty(conversationId)) {
                return;
            }
            EMConversation conversation = null;
            // Same type rule as markMessageAsRead: an unmatched type gives an error reply.
            if (TextUtils.equals("chat", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat);
            } else if (TextUtils.equals("groupChat", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.GroupChat);
            } else if (TextUtils.equals("chatRoom", type)) {
                conversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.ChatRoom);
            }
            if (conversation == null) {
                MouleUtil.error(uzModuleContext, "no conversation " + conversationId);
                return;
            }
            conversation.markAllMessagesAsRead();

            JSONObject jsonObject = new JSONObject();
            JSONObject errObject = new JSONObject();
            jsonObject.put("status", true);
            uzModuleContext.error(jsonObject, errObject, false);
        } catch (Exception ex) {
        }

    }

    //添加成员
    public void jsmethod_addMembersToGroup(final UZModuleContext uzModuleContext) {
        // No init here. names must be present, since its length sizes the array; each entry is
        // added as given.
        String groupId = uzModuleContext.optString("groupId");
        JSONArray members = uzModuleContext.optJSONArray("names");
        String memberArr[] = new String[members.length()];
        for (int i = 0; i < members.length(); i++) {
            memberArr[i] = members.optString(i);
        }
        EMClient.getInstance().groupManager().asyncAddUsersToGroup(groupId, memberArr, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    //设置群组成员禁言
    public void jsmethod_muteMembers(final UZModuleContext uzModuleContext) {
        JSONArray members = uzModuleContext.optJSONArray("muteMembers");
        long milliseconds = uzModuleContext.optInt("muteMilliseconds");
        String groupId=uzModuleContext.optString("groupId");
        // A missing muteMembers becomes an empty list, which is still sent to the SDK.
        if (members==null){
            members=new JSONArray();
        }
        List<String> members_list = new ArrayList<String>();
        for (int i = 0; i < members.length(); i++) {
            members_list.add(members.optString(i));
        }
        // muteMilliseconds is read with optInt and reaches the SDK as the mute duration in
        // milliseconds.
        EMClient.getInstance().groupManager().aysncMuteGroupMembers(groupId, members_list, milliseconds, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup emGroup) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", true);
                    errObject.put("code", 0);
                    errObject.put("msg", "OK");
                    // Success also fills the error object, with code 0 and msg "OK", unlike
                    // callback_group, which leaves it empty on success.
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", false);
                    errObject.put("code", i);
                    errObject.put("msg", s);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //解除群组禁言
    public void jsmethod_unmuteMembers(final UZModuleContext uzModuleContext) {
        // Reads the same muteMembers key as muteMembers; no duration is needed to lift the mute.
        JSONArray members = uzModuleContext.optJSONArray("muteMembers");
        String groupId=uzModuleContext.optString("groupId");
        if (members==null){
            members=new JSONArray();
        }
        List<String> members_list = new ArrayList<String>();
        for (int i = 0; i < members.length(); i++) {
            members_list.add(members.optString(i));
        }
        EMClient.getInstance().groupManager().asyncUnMuteGroupMembers(groupId, members_list, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup emGroup) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", true);
                    errObject.put("code", 0);
                    errObject.put("msg", "OK");
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", false);
                    errObject.put("code", i);
                    errObject.put("msg", s);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void jsmethod_fetchHistoryMessagesFromServer(UZModuleContext uzModuleContext) {
        try {
            String conversationId = uzModuleContext.optString("conversationId");
            String typeS = uzModuleContext.optString("type", "chat");
            String startMsgId=uzModuleContext.optString("startMsgId");
            int pagesize=uzModuleContext.optInt("pagesize",10);
            // Maps "chat", "groupChat" and "chatRoom" exactly; anything else, including
            // "GroupChat", becomes Chat.
            EMConversation.EMConversationType type=(TextUtils.equals(typeS, "chat") ? EMConversation.EMConversationType.Chat : (TextUtils.equals(typeS, "groupChat") ? EMConversation.EMConversationType.GroupChat : (TextUtils.equals(typeS, "chatRoom") ? EMConversation.EMConversationType.ChatRoom: EMConversation.EMConversationType.Chat)));
            // fetchHistoryMessages runs on the calling thread. A HyphenateException or
            // JSONException is printed, and no reply is sent.
            EMCursorResult<EMMessage> result=EMClient.getInstance().chatManager().fetchHistoryMessages(conversationId, type,pagesize,startMsgId);
            if (result!=null){
                JSONObject ret=new JSONObject();
                // The cursor is always sent; messages is omitted when the page is empty, so a
                // missing key means no messages came back.
                ret.put("cursor",result.getCursor());
                List<EMMessage> list= result.getData();
                if (list!=null&&list.size()>0){
                    JSONArray jsonArray=new JSONArray();
                    for (int i=0;i<list.size();i++){
                        EMMessage message=list.get(i);
                        jsonArray.put(msg2Json(message));
                    }
                    ret.put("messages",jsonArray);
                }
                uzModuleContext.success(ret, false);
            }
        } catch (HyphenateException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared reply for group operations: status, plus code and msg only on failure, always through
     * error() with false as the last argument. For example, onError(601, "x") gives {status:false}
     * and {code:601, msg:"x"}, while success gives {status:true} and {}.
     */
    private void callback_group(UZModuleContext uzModuleContext, boolean status, int code, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject errObject = new JSONObject();
            jsonObject.put("status", status);
            if (!status) {
                errObject.put("code", code);
                errObject.put("msg", msg);
            }
            uzModuleContext.error(jsonObject, errObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void jsmethod_inviteUser(final UZModuleContext uzModuleContext) {
        // names is required; every entry is invited with the one message text.
        final String groupId = uzModuleContext.optString("groupId");
        JSONArray members = uzModuleContext.optJSONArray("names");
        final String message = uzModuleContext.optString("message");
        String memberArr[] = new String[members.length()];
        for (int i = 0; i < members.length(); i++) {
            memberArr[i] = members.optString(i);
        }
        EMClient.getInstance().groupManager().asyncInviteUser(groupId, memberArr, message, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_removeMembersFromGroup(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        JSONArray members = uzModuleContext.optJSONArray("names");
        // Every entry of names is removed; an empty array gives "" as its one entry. The reply
        // comes once: after the last removal, or at the first failure.
        int count = Math.max(members.length(), 1);
        // Example with three names: left starts at 3, and successes take it to 2, 1 and 0, so the
        // third success sends the reply. If a call fails after one success, getAndSet(-1) sees 2
        // and sends the error; later callbacks see -1 or less and stay silent.
        final AtomicInteger left = new AtomicInteger(count);
        for (int m = 0; m < count; m++) {
            String member = members.optString(m);
            EMClient.getInstance().groupManager().asyncRemoveUserFromGroup(groupId, member, new EMCallBack() {
                @Override
                public void onSuccess() {
                    if (left.decrementAndGet() == 0) {
                        callback_group(uzModuleContext, true, 0, "");
                    }
                }

                @Override
                public void onError(int i, String s) {
                    // getAndSet(-1) lets the first error win and marks the batch done, so later
                    // successes decrement below zero and never reach zero again.
                    if (left.getAndSet(-1) > 0) {
                        callback_group(uzModuleContext, false, i, s);
                    }
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });
        }
    }

    public void jsmethod_changeGroupSubject(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String groupName = uzModuleContext.optString("groupName");
        // Renames the group through the SDK's async call; the reply comes from its callback
        // through callback_group.
        EMClient.getInstance().groupManager().asyncChangeGroupName(groupId, groupName, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_changeGroupDescription(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String description = uzModuleContext.optString("description");
        // This runs on its own thread and replies from it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EMClient.getInstance().groupManager().changeGroupDescription(groupId, description);
                    callback_group(uzModuleContext, true, 0, "");
                } catch (HyphenateException e) {
                    e.printStackTrace();
                    callback_group(uzModuleContext, false, e.getErrorCode(), e.getMessage());
                }
            }
        });
        thread.start();
    }

    public void jsmethod_leaveGroup(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        // Leaves the group through the async SDK call; the reply comes through callback_group.
        EMClient.getInstance().groupManager().asyncLeaveGroup(groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_joinPublicGroup(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        // Joins the group directly through the async SDK call; the reply comes through
        // callback_group.
        EMClient.getInstance().groupManager().asyncJoinGroup(groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_requestToJoinPublicGroup(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String applyMessage = uzModuleContext.optString("aMessage");
        // Sends a join application; aMessage is the applicant's text, and the reply comes through
        // callback_group.
        EMClient.getInstance().groupManager().asyncApplyJoinToGroup(groupId, applyMessage, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_approveJoinGroupRequest(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String username = uzModuleContext.optString("username");
        // The SDK takes username before groupId here, the reverse of the order
        // acceptInvitationFromGroup uses.
        EMClient.getInstance().groupManager().asyncAcceptApplication(username, groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_declineJoinGroupRequest(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String username = uzModuleContext.optString("username");
        final String reason = uzModuleContext.optString("reason");
        // Same argument order as approveJoinGroupRequest, with the reason last.
        EMClient.getInstance().groupManager().asyncDeclineApplication(username, groupId, reason, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }


    public void jsmethod_acceptInvitationFromGroup(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String userName = uzModuleContext.optString("username");
        // groupId comes first here, then the username; the group the SDK returns is not sent to
        // the page.
        EMClient.getInstance().groupManager().asyncAcceptInvitation(groupId, userName, new EMValueCallBack<EMGroup>() {
            @Override
            public void onSuccess(EMGroup emGroup) {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }
        });
    }

    public void jsmethod_declineGroupInvitation(final UZModuleContext uzModuleContext) {
        final String groupId = uzModuleContext.optString("groupId");
        final String username = uzModuleContext.optString("username");
        final String reason = uzModuleContext.optString("reason");
        // groupId first, then username and reason; the reply comes through callback_group.
        EMClient.getInstance().groupManager().asyncDeclineInvitation(groupId, username, reason , new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    public void jsmethod_setAutoAcceptGroupInvitation(UZModuleContext uzModuleContext) {
        try {
            boolean autoAcceptGroupInvitation = uzModuleContext.optBoolean("isAutoAcceptGroupInvitation", true);
            // Changes the client's options after init; the reply is status true through success()
            // with false as the last argument.
            EMClient.getInstance().getOptions().setAutoAcceptGroupInvitation(autoAcceptGroupInvitation);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", true);
            uzModuleContext.success(jsonObject, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void jsmethod_getGroupsListFromServer(UZModuleContext uzModuleContext) {
        int pageNum = uzModuleContext.optInt("pageNum", 1);
        // pageNum defaults to 1 and pageSize to -1; both are passed to the SDK unchanged.
        int pageSize = uzModuleContext.optInt("pageSize", -1);
        EMClient.getInstance().groupManager().asyncGetJoinedGroupsFromServer(pageNum, pageSize, new EMValueCallBack<List<EMGroup>>() {
            @Override
            public void onSuccess(List<EMGroup> emGroups) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", true);
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < emGroups.size(); i++) {
                        EMGroup emGroup = emGroups.get(i);
                        JSONObject groupJson = new JSONObject();
                        groupJson.put("groupId", emGroup.getGroupId());
                        groupJson.put("subject", emGroup.getGroupName());
                        groupJson.put("description", emGroup.getDescription());
                        groupJson.put("memberCount", emGroup.getMemberCount());
                        groupJson.put("owner", emGroup.getOwner());
                        groupJson.put("isPublic", emGroup.isPublic());
                        // isBlocked is the group's message-block flag, the same one
                        // groupInfoCallBack sends.
                        groupJson.put("isBlocked", emGroup.isMsgBlocked());
                        array.put(groupJson);
                    }
                    jsonObject.put("groups", array);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", false);
                    // The failure reply has only the code; the SDK's message text is not sent.
                    errObject.put("code", i);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (Exception ex) {
                }
            }
        });
    }

    public void jsmethod_getAllPublicGroups(UZModuleContext uzModuleContext) {
        // pageNum is read as a string and passed as the SDK's cursor argument, "0" when absent;
        // pageSize is -1 when absent. The reply returns the SDK's next cursor next to the groups.
        String pageNum = uzModuleContext.optString("pageNum", "0");
        int pageSize = uzModuleContext.optInt("pageSize", -1);
        EMClient.getInstance().groupManager().asyncGetPublicGroupsFromServer(pageSize, pageNum, new EMValueCallBack<EMCursorResult<EMGroupInfo>>() {
            @Override
            public void onSuccess(EMCursorResult<EMGroupInfo> cursorResult) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", true);
                    jsonObject.put("cursor",cursorResult.getCursor());
                    JSONArray array = new JSONArray();
                    List<EMGroupInfo> emGroups=cursorResult.getData();
                    for (int i = 0; i < emGroups.size(); i++) {
                        EMGroupInfo emGroup = emGroups.get(i);
                        JSONObject groupJson = new JSONObject();
                        groupJson.put("groupId", emGroup.getGroupId());
                        groupJson.put("subject", emGroup.getGroupName());
                        // Only the id and name are sent for public groups, the two EMGroupInfo
                        // fields read here.
                        array.put(groupJson);
                    }
                    jsonObject.put("groups", array);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int i, String s) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    JSONObject errObject = new JSONObject();
                    jsonObject.put("status", false);
                    errObject.put("code", i);
                    uzModuleContext.error(jsonObject, errObject, false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void jsmethod_addGroupListener(final UZModuleContext uzModuleContext) {
            // Only stores the context; the group change listener was registered once in init and
            // reads this field on each event.
            this.mGroupListener = uzModuleContext;
    }

    public void jsmethod_destroyGroup(final UZModuleContext uzModuleContext) {
        // Reads the id key, not groupId as most group calls here do.
        final String groupId = uzModuleContext.optString("id");
        EMClient.getInstance().groupManager().asyncDestroyGroup(groupId, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback_group(uzModuleContext, true, 0, "");
            }

            @Override
            public void onError(int i, String s) {
                callback_group(uzModuleContext, false, i, s);
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    private void init() {
        // The constructor's call sets mIsInit, so the calls from jsmethod_ bodies normally return
        // here at once.
        if (!mIsInit) {
            EMLog.debugMode = false;
            // All settings come from the easeChat feature's values; an empty value leaves the
            // EMOptions default in place.
            String isEnableDNS=getFeatureValue("easeChat", "enableDnsConfig");
            String chatPort=getFeatureValue("easeChat", "chatPort");
            String chatServer=getFeatureValue("easeChat", "chatServer");
            String restServer=getFeatureValue("easeChat", "restServer");
            String dnsURL=getFeatureValue("easeChat", "dnsURL");
            String miAppId=getFeatureValue("easeChat", "miAppId");
            String miAppKey=getFeatureValue("easeChat","miAppKey");
            EMOptions options=new EMOptions();
            if (!TextUtils.isEmpty(miAppId) && !TextUtils.isEmpty(miAppKey)) {
                options.setMipushConfig(miAppId, miAppKey);
            }
            if (!TextUtils.isEmpty(isEnableDNS)) {
                // Boolean.valueOf is true only for "true" in any letter case; "yes" or "1" disable
                // the DNS config.
                options.enableDNSConfig(Boolean.valueOf(isEnableDNS));
            }
            if (!TextUtils.isEmpty(chatPort)){
                // A non-numeric chatPort throws NumberFormatException here, before mIsInit is set.
                options.setImPort(Integer.parseInt(chatPort));
            }
            if (!TextUtils.isEmpty(chatServer)){
                options.setIMServer(chatServer);
            }
            if (!TextUtils.isEmpty(restServer)){
                options.setRestServer(restServer);
            }
            if (!TextUtils.isEmpty(dnsURL)){
                options.setDnsUrl(dnsURL);
            }
            // Friend invitations are not auto-accepted at start, and read and delivery acks are
            // requested, which matches the read and deliver contexts that mMsgListener serves.
            options.setAcceptInvitationAlways(false);
            options.setRequireAck(true);
            options.setRequireDeliveryAck(true);
            EMClient.getInstance().init(context(), options);
            // mIsInit is set right after EMClient.init and before the listeners are added, so the
            // listeners are registered once per instance.
            mIsInit = true;
            setEaseUIProviders();
            setGlobalListeners();
        }
    }

    /**
     * Adds mMsgListener and mConvListener to the chat manager; it is called only from init, so
     * each is added once.
     */
    private void setEaseUIProviders() {
        EMClient.getInstance().chatManager().addMessageListener(mMsgListener);
        EMClient.getInstance().chatManager().addConversationListener(mConvListener);
    }

    private void setGlobalListeners() {
        // Registers one anonymous group listener that turns SDK group events into state-tagged
        // JSON for mGroupListener. Some handlers post to runOnUiThread, others reply from the
        // thread the SDK calls them on, and several events have empty bodies and send nothing.
        EMClient.getInstance().groupManager().addGroupChangeListener(new EMGroupChangeListener() {

            @Override
            public void onInvitationReceived(final String groupId, String groupName, String inviter, String reason) {
               try {
                    // Each handler checks mGroupListener itself, so an event before
                    // addGroupListener is dropped; groupName is not used.
                    if (mGroupListener != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("state", "groupInvitationDidReceive");
                        // groupName is not sent.
                        jsonObject.put("user", inviter);
                        jsonObject.put("groupId", groupId);
                        jsonObject.put("receiveReason", reason);
                        mGroupListener.success(jsonObject, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestToJoinReceived(final String groupId, String groupName, final String applyer, final String reason) {
                // This handler and several below move to the UI thread before reading
                // mGroupListener and replying.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                // groupName is not sent.
                                jsonObject.put("state", "joinGroupReceive");
                                jsonObject.put("user", applyer);
                                jsonObject.put("groupId", groupId);
                                jsonObject.put("receiveReason", reason);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onRequestToJoinAccepted(final String groupId, String groupName, String accepter) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                // Only the group id is sent; the group name and accepter are not.
                                jsonObject.put("state", "joinGroupApprove");
                                jsonObject.put("groupId", groupId);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onRequestToJoinDeclined(final String groupId, String groupName, final String decliner, final String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                // Only the group id is sent; decliner and reason are captured but
                                // not passed on.
                                jsonObject.put("state", "joinGroupDecline");
                                jsonObject.put("groupId", groupId);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }


            @Override
            public void onInvitationAccepted(final String groupId, final String invitee, String reason) {
                try {
                    if (mGroupListener != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("state", "groupInvitationDidAccept");
                        // reason is not sent.
                        jsonObject.put("user", invitee);
                        jsonObject.put("groupId", groupId);
                        mGroupListener.success(jsonObject, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInvitationDeclined(final String groupId, final String invitee, final String reason) {
                try {
                    if (mGroupListener != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("state", "groupInvitationDidDecline");
                        jsonObject.put("user", invitee);
                        jsonObject.put("groupId", groupId);
                        jsonObject.put("receiveReason", reason);
                        mGroupListener.success(jsonObject, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Removal from a group, group destruction, admin, announcement, shared-file and owner
            // changes have empty handlers, so the page is not told of them.
            @Override
            public void onUserRemoved(String groupId, String groupName) {

            }

            @Override
            public void onGroupDestroyed(String groupId, String groupName) {
            }

            @Override
            public void onAutoAcceptInvitationFromGroup(final String groupId, final String inviter, final String inviteMessage) {
                try {
                    if (mGroupListener != null) {
                        JSONObject jsonObject = new JSONObject();
                        // didJoinGroup carries the inviter as user and the invitation text as
                        // receiveReason.
                        jsonObject.put("state", "didJoinGroup");
                        jsonObject.put("user", inviter);
                        jsonObject.put("groupId", groupId);
                        jsonObject.put("receiveReason", inviteMessage);
                        mGroupListener.success(jsonObject, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onMuteListAdded(final String groupId, final List<String> mutes, final long muteExpire) {
                // muteExpire is not sent; the muted names are copied one by one into muteMembers,
                // and any exception is swallowed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("state", "muteMember");
                                jsonObject.put("groupId", groupId);
                                JSONArray array=new JSONArray();
                                for (int i=0;i< mutes.size();i++){
                                    array.put(mutes.get(i));
                                }
                                jsonObject.put("muteMembers", array);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void onMuteListRemoved(final String groupId, final List<String> mutes) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {

                                JSONObject jsonObject = new JSONObject();
                                // The removed names go under unmuteMembers, unlike the muteMembers
                                // key of the add event.
                                jsonObject.put("state", "unmuteMember");
                                jsonObject.put("groupId", groupId);
                                JSONArray array=new JSONArray();
                                for (int i=0;i< mutes.size();i++){
                                    array.put(mutes.get(i));
                                }
                                jsonObject.put("unmuteMembers", array);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }

            @Override
            public void onAdminAdded(final String groupId, final String administrator) {


            }

            @Override
            public void onAdminRemoved(final String groupId, final String administrator) {

            }



            @Override
            public void onMemberJoined(final String groupId, final String member) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                // userJoin and userLeave both carry the member as user and the
                                // group id.
                                jsonObject.put("state", "userJoin");
                                jsonObject.put("user", member);
                                jsonObject.put("groupId", groupId);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onMemberExited(final String groupId, final String member) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mGroupListener != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("state", "userLeave");
                                jsonObject.put("user", member);
                                jsonObject.put("groupId", groupId);
                                mGroupListener.success(jsonObject, false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }

            @Override
            public void onAnnouncementChanged(String groupId, String announcement) {

            }

            @Override
            public void onSharedFileAdded(String groupId, EMMucSharedFile sharedFile) {

            }

            @Override
            public void onSharedFileDeleted(String groupId, String fileId) {

            }

            @Override
            public void onOwnerChanged(String groupId, String newOwner, String oldOwner) {

            }
        });
    }


    /**
     * Shared by both connection jsmethods; each event goes to whichever contexts are set, since
     * connCallBack and accountCallBack skip null ones.
     */
    private class ConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            connCallBack(mConnectCallBack, "connected");
        }

        @Override
        public void onDisconnected(int error) {
            // Every disconnect first reports "disconnected"; only the two account codes also raise
            // an account event. For example, USER_LOGIN_ANOTHER_DEVICE sends
            // {eventType:"otherLogin"}.
            connCallBack(mConnectCallBack, "disconnected");
            if (error == EMError.USER_REMOVED) {
                accountCallBack(mAccountCallBack, "remove");
            } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                accountCallBack(mAccountCallBack, "otherLogin");
            }
        }
    }

    /**
     * One-shot reply used by register, login, logout and the conversation deletes: success() on
     * status true, error() with code and msg otherwise, both with true as the last argument. A
     * null msg is dropped from the error object.
     */
    private void callBack(UZModuleContext uzModuleContext, boolean status, int err, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                uzModuleContext.success(ret, true);
            } else {
                error.put("code", err);
                error.put("msg", msg);
                uzModuleContext.error(ret, error, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always status true; a null msg removes the message key rather than sending null.
     */
    private void msgCallBack(UZModuleContext uzModuleContext, JSONObject msg) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            ret.put("message", msg);
            uzModuleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure is reported through success() with only status false; no code or message goes along.
     */
    private void msgCallBackFail(UZModuleContext uzModuleContext) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", false);
            uzModuleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the array under conversations and answers once, with true as the last argument.
     */
    private void convsCallBack(UZModuleContext uzModuleContext, JSONArray conversations) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversations", conversations);
            uzModuleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a null context, which listener replies need; with a null conversation the reply is an
     * empty object.
     */
    private void convCallBack(UZModuleContext uzModuleContext, JSONObject conversations) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("conversation", conversations);
            if (uzModuleContext != null) {
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The name is included only on success; the error object carries code and msg on failure.
     */
    private void contCallBack(UZModuleContext uzModuleContext, String name, boolean status, int err, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject error = new JSONObject();

        try {
            ret.put("status", status);
            if (status) {
                ret.put("name", name);
                uzModuleContext.success(ret, true);
            } else {
                error.put("code", err);
                error.put("msg", msg);
                uzModuleContext.error(ret, error, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * status false sends only the status; status true always includes list, which is empty when
     * the SDK gave null or no contacts.
     */
    private void getContCallBack(UZModuleContext uzModuleContext, List<String> list, boolean status) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONArray contacts = new JSONArray();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        contacts.put(list.get(i));
                    }
                }
                ret.put("list", contacts);
            }

            uzModuleContext.success(ret, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Sends {state:...} without ending the context; a null context drops the event.
     */
    private void connCallBack(UZModuleContext uzModuleContext, String state) {

        JSONObject ret = new JSONObject();
        try {
            ret.put("state", state);
            if (uzModuleContext != null) {
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends {eventType:...} without ending the context; a null context drops the event.
     */
    private void accountCallBack(UZModuleContext uzModuleContext, String eventType) {

        JSONObject ret = new JSONObject();
        try {
            ret.put("eventType", eventType);
            if (uzModuleContext != null) {
                uzModuleContext.success(ret, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group reply from the EMGroup plus the caller's style and maxusercount; members
     * and blackList appear only when they are non-empty.
     */
    private void groupInfoCallBack(UZModuleContext uzModuleContext, EMGroup group, int err, String msg, boolean status, String style, int maxusercount) {
        JSONObject ret = new JSONObject();
        JSONObject error = new JSONObject();
        try {
            ret.put("status", status);
            if (status) {
                JSONObject obj = new JSONObject();
                obj.put("groupId", group.getGroupId());
                obj.put("subject", group.groupSubject());
                obj.put("description", group.getDescription());
                obj.put("memberCount", group.getMemberCount());
                obj.put("owner", group.getOwner());
                obj.put("isPublic", group.isPublic());
                obj.put("isBlocked", group.isMsgBlocked());

                JSONObject options = new JSONObject();
                options.put("style", style);
                options.put("maxUserCount", maxusercount);
                obj.put("options", options);

                List<String> members = group.getMembers();
                if (members != null && members.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < members.size(); i++) {
                        array.put(members.get(i));
                    }
                    obj.put("members", array);
                }

                try {
                    // getBlockedUsers is a second SDK call made while the reply is built; if it
                    // throws, the reply still goes out without blackList. It runs on the caller's
                    // thread, which for both callers here is a worker thread.
                    List<String> blacks = EMClient.getInstance().groupManager().getBlockedUsers(group.getGroupId());
                    if (blacks != null && blacks.size() > 0) {
                        JSONArray array2 = new JSONArray();
                        for (int i = 0; i < blacks.size(); i++) {
                            array2.put(blacks.get(i));
                        }
                        obj.put("blackList", array2);
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }

                ret.put("group", obj);
                uzModuleContext.success(ret, true);
            } else {
                error.put("code", err);
                error.put("msg", msg);
                uzModuleContext.error(ret, error, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null context drops the event; otherwise the SDK list becomes a messages array, so two
     * received messages give {messages:[{...},{...}]}.
     */
    private void msgListCallBack(UZModuleContext uzModuleContext, List<EMMessage> messages) {
        if (uzModuleContext != null) {
            JSONObject data = new JSONObject();
            try {
                data.put("messages", msgs2Json(messages));
                uzModuleContext.success(data, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A message whose conversion throws is skipped after printing, so the array can be shorter
     * than the list; a null or empty list gives [].
     */
    private JSONArray msgs2Json(List<EMMessage> messages) {
        JSONArray arr = new JSONArray();
        if (messages != null && messages.size() > 0) {
            for (int i = 0; i < messages.size(); i++) {
                EMMessage msg = messages.get(i);
                try {
                    arr.put(msg2Json(msg));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return arr;
    }


    /**
     * Serialises one message for every reply and event. A null message gives an empty object.
     * Common fields come first, then ext, then a body whose keys depend on the message type.
     */
    private JSONObject msg2Json(EMMessage message) throws JSONException {
        JSONObject jb = new JSONObject();
        if (message != null) {
            jb.put("messageId", message.getMsgId());
            jb.put("conversationId", message.conversationId());
            // Any direction other than SEND is reported as "receive".
            jb.put("direction", message.direct() == EMMessage.Direct.SEND ? "send" : "receive");
            jb.put("from", message.getFrom());
            jb.put("to", message.getTo());
            jb.put("timestamp", message.getMsgTime());
            jb.put("localTime", message.localTime());
            jb.put("chatType", type(message.getChatType()));
            EMMessage.Status status = message.status();
            // The four statuses map to "successed", "pending", "delivering" and "failed"; any
            // other value leaves status out.
            if (status == EMMessage.Status.SUCCESS) {
                jb.put("status", "successed");
            } else if (status == EMMessage.Status.CREATE) {
                jb.put("status", "pending");
            } else if (status == EMMessage.Status.INPROGRESS) {
                jb.put("status", "delivering");
            } else if (status == EMMessage.Status.FAIL) {
                jb.put("status", "failed");
            }
            // isRead is the inverse of isUnread.
            jb.put("isReadAcked", message.isAcked());
            jb.put("isDeliverAcked", message.isDelivered());
            jb.put("isRead", !message.isUnread());

            //ext
            Map<String,Object> map=message.ext();
            // ext values are copied as the SDK stores them, so attributes set by setMsgExt come
            // back as strings.
            JSONObject exts=new JSONObject();
            if (map!=null&&map.size()>0){
                Set<String> keys= map.keySet();
                for (String key:keys){
                    exts.put(key,map.get(key));
                }
            }
            jb.put("ext",exts);

            JSONObject body = new JSONObject();
            // body is attached before it is filled; jb holds that same object, so the puts below
            // still appear in the result.
            jb.put("body", body);
            EMMessage.Type t = message.getType();

            // The body is cast per type, so getType must agree with the body class; types not
            // listed here get a body with no type key.
            if (t == EMMessage.Type.CMD) {
                body.put("type", "cmd");
                EMCmdMessageBody cmd = (EMCmdMessageBody) message.getBody();
                body.put("action", cmd.action());
            } else if (t == EMMessage.Type.FILE) {
                body.put("type", "file");

                EMFileMessageBody file = (EMFileMessageBody) message.getBody();
                body.put("displayName", file.displayName());
                body.put("localPath", file.getLocalUrl());
                body.put("remotePath", file.getRemoteUrl());
                body.put("secretKey", file.getSecret());
                // Download statuses use the same words as the message status where the cases
                // match.
                EMFileMessageBody.EMDownloadStatus status2 = file.downloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }
            } else if (t == EMMessage.Type.IMAGE) {
                body.put("type", "image");
                EMImageMessageBody image = (EMImageMessageBody) message.getBody();
                body.put("displayName", image.displayName());
                body.put("localPath", image.getLocalUrl());
                body.put("remotePath", image.getRemoteUrl());
                body.put("secretKey", image.getSecret());
                EMFileMessageBody.EMDownloadStatus status2 = image.downloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }

                // Images report a second status for the thumbnail; the same local variable is
                // reused for it.
                status2 = image.thumbnailDownloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("thumbnailDownloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("thumbnailDownloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("thumbnailDownloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("thumbnailDownloadStatus", "pending");
                }
                // size is attached before width and height are put into it.
                JSONObject size = new JSONObject();
                body.put("size", size);
                size.put("width", image.getWidth());
                size.put("height", image.getHeight());
                body.put("thumbnailRemotePath", image.getThumbnailUrl());
                body.put("thumbnailSecretKey", image.getThumbnailSecret());
                body.put("thumbnailLocalPath", image.thumbnailLocalPath());


            } else if (t == EMMessage.Type.LOCATION) {
                body.put("type", "location");
                EMLocationMessageBody location = (EMLocationMessageBody) message.getBody();
                body.put("address", location.getAddress());
                body.put("latitude", location.getLatitude());
                body.put("longitude", location.getLongitude());
            } else if (t == EMMessage.Type.TXT) {
                body.put("type", "text");
                EMTextMessageBody text = (EMTextMessageBody) message.getBody();
                body.put("text", text.getMessage());
            } else if (t == EMMessage.Type.VIDEO) {
                body.put("type", "video");
                EMVideoMessageBody video = (EMVideoMessageBody) message.getBody();
                // Video duration comes from getDuration and the file size from getVideoFileLength.
                body.put("duration", video.getDuration());
                body.put("fileLength", video.getVideoFileLength());
                body.put("displayName", video.displayName());
                body.put("localPath", video.getLocalUrl());
                body.put("remotePath", video.getRemoteUrl());
                body.put("secretKey", video.getSecret());
                EMFileMessageBody.EMDownloadStatus status2 = video.downloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }

                status2 = video.thumbnailDownloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("thumbnailDownloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("thumbnailDownloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("thumbnailDownloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("thumbnailDownloadStatus", "pending");
                }

                body.put("thumbnailRemotePath", video.getThumbnailUrl());
                body.put("thumbnailSecretKey", video.getThumbnailSecret());
                body.put("thumbnailLocalPath", video.getLocalThumb());
            } else if (t == EMMessage.Type.VOICE) {
                body.put("type", "voice");
                EMVoiceMessageBody voice = (EMVoiceMessageBody) message.getBody();
                // Voice length is sent under duration; voice bodies have no thumbnail fields.
                body.put("duration", voice.getLength());
                body.put("displayName", voice.displayName());
                body.put("localPath", voice.getLocalUrl());
                body.put("remotePath", voice.getRemoteUrl());
                body.put("secretKey", voice.getSecret());

                EMFileMessageBody.EMDownloadStatus status2 = voice.downloadStatus();
                if (status2 == EMFileMessageBody.EMDownloadStatus.DOWNLOADING) {
                    body.put("downloadStatus", "downloading");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                    body.put("downloadStatus", "successed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.FAILED) {
                    body.put("downloadStatus", "failed");
                } else if (status2 == EMFileMessageBody.EMDownloadStatus.PENDING) {
                    body.put("downloadStatus", "pending");
                }

            }
        }
        return jb;
    }

    /**
     * A null or unknown chat type becomes "chat".
     */
    private String type(EMMessage.ChatType type) {
        String res = "chat";
        if (type == EMMessage.ChatType.Chat) {
            res = "chat";
        } else if (type == EMMessage.ChatType.GroupChat) {
            res = "groupChat";
        } else if (type == EMMessage.ChatType.ChatRoom) {
            res = "chatRoom";
        }
        return res;
    }

    public void jsmethod_setVideoView(UZModuleContext moduleContext) {
        JSONObject local = moduleContext.optJSONObject("local");
        JSONObject remote = moduleContext.optJSONObject("remote");
        boolean localTop = moduleContext.optBoolean("localTop", true);
        // Both local and remote are required; either one missing gives an error, and no view
        // changes.
        if (local == null) {
            MouleUtil.error(moduleContext, "need local parameter");
            return;
        }
        if (remote == null) {
            MouleUtil.error(moduleContext, "need remote parameter");
            return;
        }

        // local
        {
            JSONObject rect = local.optJSONObject("rect");
            // Without a rect the view is 320 by 240 at 0,0 and fixed; inside a rect each missing
            // key takes the same default, so {w:160} gives 160 by 240 at 0,0.
            int x = 0;
            int y = 0;
            int w = 320;
            int h = 240;
            if (rect != null) {
                x = rect.optInt("x", 0);
                y = rect.optInt("y", 0);
                w = rect.optInt("w", 320);
                h = rect.optInt("h", 240);
            }
            String fixedOn = rect != null ? rect.optString("fixedOn") : "";
            // fixed is true when rect is absent or when rect has no fixed key.
            boolean fixed = rect == null || rect.optBoolean("fixed", true);
            // An earlier local view is removed from the window first, so repeated calls do not
            // stack views.
            if (localSurface != null) {
                removeViewFromCurWindow(localSurface);
                localSurface = null;
            }
            localSurface = new EMCallSurfaceView(context());
            // localTop puts the local surface in the media-overlay layer so it draws above the
            // remote surface; when localTop is false the remote surface gets that flag instead.
            if (localTop){
                localSurface.setZOrderMediaOverlay(true);
            }
            localSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            insertViewToCurWindow(localSurface, params, fixedOn, fixed);
        }
        // remote
        {
            JSONObject rect = remote.optJSONObject("rect");
            int x = 0;
            int y = 0;
            int w = 320;
            int h = 240;
            if (rect != null) {
                x = rect.optInt("x", 0);
                y = rect.optInt("y", 0);
                w = rect.optInt("w", 320);
                h = rect.optInt("h", 240);
            }
            String fixedOn = rect != null ? rect.optString("fixedOn") : "";
            boolean fixed = rect == null || rect.optBoolean("fixed", true);
            if (remoteSurface != null) {
                removeViewFromCurWindow(remoteSurface);
                remoteSurface = null;
            }
            remoteSurface = new EMCallSurfaceView(context());
            if (!localTop) {
                remoteSurface.setZOrderMediaOverlay(true);
            }
            remoteSurface.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.leftMargin = x;
            params.topMargin = y;
            insertViewToCurWindow(remoteSurface, params, fixedOn, fixed);
        }
        // Both surfaces are handed to the call manager together, after both have been placed in
        // the window.
        EMClient.getInstance().callManager().setSurfaceView(localSurface, remoteSurface);


    }

    public void jsmethod_setCallOptions(UZModuleContext moduleContext) {
        // Every option is applied on every call, so an omitted key is reset to its default here
        // rather than keeping an earlier setting.
        boolean isSendPush=moduleContext.optBoolean("isSendPushIfOffline",false);
        String offlineText=moduleContext.optString("offlineMessageText","You have incoming call..");
        int videoResolution=moduleContext.optInt("videoResolution",0);
        int maxVideoKbps = moduleContext.optInt("maxVideoKbps",0);
        int minVideoKbps=moduleContext.optInt("minVideoKbps",0);
        int maxVideoFrameRate=moduleContext.optInt("maxVideoFrameRate",30);
        int maxAudioKbps = moduleContext.optInt("maxAudioKbps",32);

        EMClient.getInstance().callManager().getCallOptions().setIsSendPushIfOffline(isSendPush);
        EMClient.getInstance().callManager().getCallOptions().setMaxVideoFrameRate(maxVideoFrameRate);
        EMClient.getInstance().callManager().getCallOptions().setMaxVideoKbps(maxVideoKbps);
        EMClient.getInstance().callManager().getCallOptions().setMinVideoKbps(minVideoKbps);
        EMClient.getInstance().callManager().getCallOptions().setMaxAudioKbps(maxAudioKbps);
        // videoResolution 0, the default, and 2 both set 640 by 480; 1 sets 352 by 288 and 3 sets
        // 1280 by 720. Other values leave the resolution as it was.
        switch (videoResolution){
            case 0:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(640, 480);
                break;
            case 1:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(352, 288);
                break;
            case 2:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(640, 480);
                break;
            case 3:
                EMClient.getInstance().callManager().getCallOptions().setVideoResolution(1280, 720);
                break;
        }
    }

    public void jsmethod_startCall(UZModuleContext moduleContext) {
        String username = moduleContext.optString("conversationId");
        // type "video" places a video call; any other value, including the default "voice", places
        // a voice call. conversationId names the callee.
        String type = moduleContext.optString("type", "voice");
        boolean isRecord=moduleContext.optBoolean("isRecord",false);
        boolean isMerge=moduleContext.optBoolean("isMerge",false);
        String ext=moduleContext.optString("ext");
        if (TextUtils.equals("video", type)) {
            try {
                EMClient.getInstance().callManager().makeVideoCall(username,ext,isRecord,isMerge);
                // Success means the call was placed; a service that is not ready gives an error
                // with the exception's message.
                MouleUtil.succes(moduleContext);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
                MouleUtil.error(moduleContext,e.getMessage());
            }
        } else {
            try {
                EMClient.getInstance().callManager().makeVoiceCall(username,ext,isRecord,isMerge);
                MouleUtil.succes(moduleContext);
            } catch (EMServiceNotReadyException e) {
                e.printStackTrace();
                MouleUtil.error(moduleContext,e.getMessage());
            }
        }
    }

    public void jsmethod_removeLocalVideoView(UZModuleContext moduleContext) {
        // The field is cleared even when no view was shown; the context gets no reply.
        if (localSurface != null) {
            removeViewFromCurWindow(localSurface);
        }
        localSurface = null;
    }

    public void jsmethod_removeRemoteVideoView(UZModuleContext moduleContext) {
        if (remoteSurface != null) {
            removeViewFromCurWindow(remoteSurface);
        }
        remoteSurface = null;
    }

    public void jsmethod_answerIncomingCall(UZModuleContext moduleContext) {
        try {
            // Without an active call answerCall throws EMNoActiveCallException, and the page gets
            // its message as the error.
            EMClient.getInstance().callManager().answerCall();
            MouleUtil.succes(moduleContext);
        } catch (EMNoActiveCallException e) {
            e.printStackTrace();
            MouleUtil.error(moduleContext,e.getMessage());
        }
    }

    public void jsmethod_endCall(UZModuleContext moduleContext) {
        int reason = moduleContext.optInt("reason", 0);
        // reason 2 rejects the call; any other value, including the default 0, ends it.
        if (reason == 2) {
            try {
                EMClient.getInstance().callManager().rejectCall();
                MouleUtil.succes(moduleContext);
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
                MouleUtil.error(moduleContext,e.getMessage());
            }
        } else {
            try {
                EMClient.getInstance().callManager().endCall();
                MouleUtil.succes(moduleContext);
            } catch (EMNoActiveCallException e) {
                e.printStackTrace();
                MouleUtil.error(moduleContext,e.getMessage());
            }
        }
    }

    public void jsmethod_switchCameraPosition(UZModuleContext moduleContext) {
        // Switches the call camera; no reply is sent.
        EMClient.getInstance().callManager().switchCamera();
    }

    public void jsmethod_pauseVoice(UZModuleContext moduleContext) {
        try {
            // Only failures answer; a successful pause sends no reply, and the same holds for the
            // three methods below.
            EMClient.getInstance().callManager().pauseVoiceTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(moduleContext,e.getMessage());
        }
    }

    public void jsmethod_resumeVoice(UZModuleContext moduleContext) {
        try {
            EMClient.getInstance().callManager().resumeVoiceTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(moduleContext,e.getMessage());
        }
    }

    public void jsmethod_pauseVideo(UZModuleContext moduleContext) {
        try {
            EMClient.getInstance().callManager().pauseVideoTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(moduleContext,e.getMessage());
        }
    }

    public void jsmethod_resumeVideo(UZModuleContext moduleContext) {
        try {
            EMClient.getInstance().callManager().resumeVideoTransfer();
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(moduleContext,e.getMessage());
        }
    }
    public void jsmethod_setSpeakerEnabled(UZModuleContext moduleContext) {
        // Defaults to off when the key is absent; openSpeakerOn and closeSpeakerOn are inherited.
        // No reply is sent.
        if (moduleContext.optBoolean("speakerEnabled",false)) {
            openSpeakerOn();
        } else {
            closeSpeakerOn();
        }
    }

    public void jsmethod_addCallListener(UZModuleContext moduleContext) {
        String target = moduleContext.optString("target");
        // Each target stores the context in the matching inherited field, and unknown targets are
        // ignored. The strings are matched exactly, including "callDidEnde" and "netWorkNormal".
        switch (target) {
            case "callDidReceive":
                receiveListener = moduleContext;
                break;
            case "callDidConnect":
                connectedListener = moduleContext;
                break;
            case "callDidAccept":
                acceptListener = moduleContext;
                break;
            case "callDidEnde":
                callEndListener = moduleContext;
                break;
            case "callNetworkDidChange":
                networkChangeListener = moduleContext;
                break;
            case "netWorkNormal":
                networkNormalListener = moduleContext;
                break;
            case "callConnecting":
                connectingListener = moduleContext;
                break;
        }
    }

    public void jsmethod_removeCallListener(UZModuleContext moduleContext) {
        String target = moduleContext.optString("target");
        // Clears the same fields; matching events then have no context to reach, and this context
        // gets no reply.
        switch (target) {
            case "callDidReceive":
                receiveListener = null;
                break;
            case "callDidConnect":
                connectedListener = null;
                break;
            case "callDidAccept":
                acceptListener = null;
                break;
            case "callDidEnde":
                callEndListener = null;
                break;
            case "callNetworkDidChange":
                networkChangeListener = null;
                break;
            case "netWorkNormal":
                networkNormalListener = null;
                break;
            case "callConnecting":
                connectingListener = null;
                break;
        }
    }
    public void jsmethod_starConferenceCall(UZModuleContext uzModuleContext){
        //会议模式，10：小班课，11：大班课，12：互动直播
        int confType = uzModuleContext.optInt("type",10);
        //会议密码
        final String password = uzModuleContext.optString("password","123");
        //会议属性是否开启录制
        boolean isRecord = uzModuleContext.optBoolean("isRecord",false);
        boolean isMerge = uzModuleContext.optBoolean("isMerge",false);
        // Types other than 10, 11 and 12 keep SmallCommunication.
        EMConferenceManager.EMConferenceType conferenceType=
                EMConferenceManager.EMConferenceType.SmallCommunication;
        switch (confType){
            case 10:
                conferenceType= EMConferenceManager.EMConferenceType.SmallCommunication;
                break;
            case 11:
                conferenceType=EMConferenceManager.EMConferenceType.LargeCommunication;
                break;
            case 12:
                conferenceType=EMConferenceManager.EMConferenceType.LiveStream;
        }
        // Creates and joins in one call; on success the conference goes to the inherited
        // conferenceCallback with this context.
        EMClient.getInstance().conferenceManager().createAndJoinConference(
                conferenceType, password, isRecord,
                isMerge,new EMValueCallBack<EMConference>() {
                    @Override
                    public void onSuccess(EMConference value) {
                        conferenceCallback(value,uzModuleContext);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        MouleUtil.error(uzModuleContext,error,errorMsg);
                    }
                });
    }
    public void jsmethod_joinConference(UZModuleContext uzModuleContext){
        // password falls back to the same default as starConferenceCall when absent; confId
        // selects the conference.
        final String password = uzModuleContext.optString("password","123");
        String confId = uzModuleContext.optString("confId");
        EMClient.getInstance().conferenceManager().joinConference(confId, password, new EMValueCallBack<EMConference>() {
            @Override
            public void onSuccess(EMConference value) {
                conferenceCallback(value,uzModuleContext);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext, error, errorMsg);
            }
        });
    }

    /**
     * The one local preview used for publishing; publishConference replaces it, and
     * unpublishConference removes it on success.
     */
    private EMCallSurfaceView conferenceLocalView;


    public void jsmethod_publishConference(final UZModuleContext uzModuleContext){
        String streamName = uzModuleContext.optString("streamName");  //音视频流名
        boolean enableVideo = uzModuleContext.optBoolean("enableVideo"); //是否开启视频
        boolean isMute =uzModuleContext.optBoolean("isMute") ;   //是否静音
        String ext = uzModuleContext.optString("ext");     //扩展信息
        int maxVideoKbps = uzModuleContext.optInt("maxVideoKbps",0); //最大视频码率
        int minVideoKbps = uzModuleContext.optInt("minVideoKbps",0); //最小视频码率
        int maxAudioKbps = uzModuleContext.optInt("maxAudioKbps",32);//最大音频码率
        int videoResolution = uzModuleContext.optInt("videoResolution",0); //视频分辨率
        boolean isBackCamera = uzModuleContext.optBoolean("isBackCamera",false); //是否后置摄像头

        // bg defaults to "#000000" and scaleMode to 1, which gives aspect fill in addSurfaceView.
        String bg = uzModuleContext.optString("bg", "#000000");
        int scaleMode = uzModuleContext.optInt("scaleMode", 1);
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        int x = 0;
        int y = 0;
        // A missing rect, or a missing w or h, makes the view fill its parent.
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (rect != null) {
            x = rect.optInt("x", 0);
            y = rect.optInt("y", 0);
            w = rect.optInt("w", RelativeLayout.LayoutParams.MATCH_PARENT);
            h = rect.optInt("h", RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // fixedOn and fixed are read from the top level here, not from rect as in setVideoView.
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed");

        // The old preview leaves the window before the new one is made, and conferenceLocalView is
        // reassigned right after.
        if (conferenceLocalView != null) {
            removeViewFromCurWindow(conferenceLocalView);
        }
        conferenceLocalView = new EMCallSurfaceView(context());
        addSurfaceView(conferenceLocalView, bg, scaleMode, x, y, w, h, fixedOn, fixed);
        // The surface is set on the conference manager before publish, so it is in place when the
        // local stream starts.
        EMClient.getInstance().conferenceManager().setLocalSurfaceView(conferenceLocalView);
        final EMStreamParam param = new EMStreamParam();
        param.setName(streamName);
        param.setExtension(ext);
        param.setUseBackCamera(isBackCamera);
        param.setMaxVideoKbps(maxVideoKbps);
        param.setMinVideoKbps(minVideoKbps);
        param.setMaxAudioKbps(maxAudioKbps);
        param.setStreamType(EMConferenceStream.StreamType.NORMAL);
        // enableVideo false turns video off and isMute true turns audio off in the stream
        // parameters.
        param.setVideoOff(!enableVideo);
        param.setAudioOff(isMute);
        // videoResolution 0, the default, and any value other than 1 to 3 leave the width and
        // height unset.
        switch (videoResolution){
            case 1:
                param.setVideoHeight(352);
                param.setVideoWidth(288);
                break;
            case 2:
                param.setVideoHeight(640);
                param.setVideoWidth(480);
                break;
            case 3:
                param.setVideoHeight(1280);
                param.setVideoWidth(720);
                break;
        }
        EMClient.getInstance().conferenceManager().publish(param, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                // The reply carries the new stream id under streamId.
                HashMap<String, Object> result = new HashMap<>();
                result.put("streamId",value);
                MouleUtil.succes(uzModuleContext, result,true);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext, error, errorMsg);
            }
        });
    }

    /**
     * Places a conference surface at x,y with size w by h and sets its scale mode; a null view is
     * ignored.
     */
    private void addSurfaceView(EMCallSurfaceView surfaceView, String bg,
                                int scaleMode, int x, int y, int w, int h,
                                String fixedOn, boolean fixed) {
        if (surfaceView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;
        // The fixedOn variant is used only when fixedOn is non-empty and fixed is false; otherwise
        // the two-argument insert is used.
        if (TextUtils.isEmpty(fixedOn) || fixed) {
            insertViewToCurWindow(surfaceView, params);
        } else {
            insertViewToCurWindow(surfaceView, params, fixedOn, fixed);
        }
        // scaleMode 1 gives aspect fill; every other value, 0 for example, gives aspect fit.
        if (scaleMode == 1) {
            surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        } else {
            surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);
        }
    }

    public void jsmethod_subscribeConference(final UZModuleContext uzModuleContext){
        JSONObject rect = uzModuleContext.optJSONObject("rect");
        int x = 0;
        int y = 0;
        int w = RelativeLayout.LayoutParams.MATCH_PARENT;
        int h = RelativeLayout.LayoutParams.MATCH_PARENT;
        if (rect != null) {
            x = rect.optInt("x", 0);
            y = rect.optInt("y", 0);
            w = rect.optInt("w", RelativeLayout.LayoutParams.MATCH_PARENT);
            h = rect.optInt("h", RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        String streamId = uzModuleContext.optString("streamId");
        String fixedOn = uzModuleContext.optString("fixedOn");
        boolean fixed = uzModuleContext.optBoolean("fixed");
        int scaleMode = uzModuleContext.optInt("scaleMode", 1);
        // streamS, keyed by stream id, must already hold the stream; an unknown id answers with an
        // error, and no view is made.
        EMConferenceStream stream = streamS.get(streamId);
        if (stream == null) {
            MouleUtil.error(uzModuleContext, "no this stream");
            return;
        }
        final EMCallSurfaceView surfaceView =new EMCallSurfaceView(context());
        if (scaleMode == 1) {
            surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFill);
        } else {
            surfaceView.setScaleMode(VideoView.EMCallViewScaleMode.EMCallViewScaleModeAspectFit);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        params.leftMargin = x;
        params.topMargin = y;

        // Unlike addSurfaceView, this always uses the fixedOn variant, even when fixedOn is empty.
        insertViewToCurWindow(surfaceView, params, fixedOn, fixed);
        // The view is recorded under the stream id before subscribing, so unsubscribeConference
        // can find and remove it.
        streamView.put(streamId,surfaceView);
        EMClient.getInstance().conferenceManager().subscribe(stream,surfaceView, new EMValueCallBack<String>() {
            @Override
            public void onSuccess(String value) {
                 MouleUtil.succes(uzModuleContext);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext,error,errorMsg);
            }
        });
    }
    public void jsmethod_leaveConference(final UZModuleContext uzModuleContext){
        String confId = uzModuleContext.optString("confId");
        try {
            // exitConference runs on the calling thread and may throw; the success reply follows
            // it directly.
            EMClient.getInstance().conferenceManager().exitConference(confId);
            MouleUtil.succes(uzModuleContext);
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext,e.getMessage());
        }
    }

    public void jsmethod_destroyConference(final UZModuleContext uzModuleContext){
        String confId = uzModuleContext.optString("confId");
        try {
            EMClient.getInstance().conferenceManager().destroyConference(confId);
            MouleUtil.succes(uzModuleContext);
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext,e.getMessage());
        }
    }

    public void jsmethod_unsubscribeConference(final UZModuleContext uzModuleContext){
        final String streamId = uzModuleContext.optString("streamId");
        EMConferenceStream stream = streamS.get(streamId);
        // An unknown streamId sends no reply.
        if(stream != null){
            EMClient.getInstance().conferenceManager().unsubscribe(stream, new EMValueCallBack<String>() {
                @Override
                public void onSuccess(String value) {
                    // On success the stream and its view are forgotten and the view leaves the
                    // window; on failure both stay.
                    streamS.remove(streamId);
                    EMCallSurfaceView surfaceView = streamView.get(streamId);
                    if (surfaceView!=null){
                        removeViewFromCurWindow(surfaceView);
                        streamView.remove(streamId);
                    }
                    MouleUtil.succes(uzModuleContext);
                }
                @Override
                public void onError(int error, String errorMsg) {
                    MouleUtil.error(uzModuleContext, error, errorMsg);
                }
            });
        }
    }
    public void jsmethod_unpublishConference(final UZModuleContext uzModuleContext){
        final String streamId = uzModuleContext.optString("streamId");
        EMClient.getInstance().conferenceManager().unpublish(streamId,
                new EMValueCallBack<String>() {
                    @Override
                    public void onSuccess(String value) {
                        // Only the local preview is removed; the stream id is not tracked in this
                        // class.
                        if (conferenceLocalView != null) {
                            removeViewFromCurWindow(conferenceLocalView);
                            conferenceLocalView = null;
                        }
                        MouleUtil.succes(uzModuleContext);
                    }

                    @Override
                    public void onError(int error, String errorMsg) {
                        MouleUtil.error(uzModuleContext, error, errorMsg);
                    }
                });
    }
    public void jsmethod_updateConferenceWithSwitchCamera(final UZModuleContext uzModuleContext){
        EMClient.getInstance().conferenceManager().switchCamera();
    }

    public void jsmethod_updateConferenceWithVolume(final UZModuleContext uzModuleContext){
        // isMute defaults to true, so a call without it closes voice transfer. No reply either
        // way.
        boolean isMute = uzModuleContext.optBoolean("isMute", true);
        if (isMute) {
            EMClient.getInstance().conferenceManager().closeVoiceTransfer();
        } else {
            EMClient.getInstance().conferenceManager().openVoiceTransfer();
        }
    }
    public void jsmethod_updateConferenceWithVideo(final UZModuleContext uzModuleContext){
        // enableVideo true opens video transfer; false or absent closes it. No reply is sent.
        boolean enableVideo = uzModuleContext.optBoolean("enableVideo");
        if (enableVideo) {
            EMClient.getInstance().conferenceManager().openVideoTransfer();
        } else {
            EMClient.getInstance().conferenceManager().closeVideoTransfer();
        }
    }
    public void jsmethod_updateConferenceMaxVideoKbps(final UZModuleContext uzModuleContext){
        // Applies the new cap and answers success at once.
        int maxVideoKbps=uzModuleContext.optInt("maxVideoKbps");
        EMClient.getInstance().conferenceManager().updateVideoMaxKbps(maxVideoKbps);
        MouleUtil.succes(uzModuleContext);
    }

    public void jsmethod_addConferenceListener(final UZModuleContext uzModuleContext){
        // Stores the context in the inherited conferenceListener field and registers the inherited
        // listener object with the conference manager.
        conferenceListener = uzModuleContext;
        EMClient.getInstance().conferenceManager().addConferenceListener(listener);
    }

    public void jsmethod_removeConferenceListener(UZModuleContext moduleContext){
        // The field is cleared before the listener is removed; the context gets no reply.
        conferenceListener = null;
        EMClient.getInstance().conferenceManager().removeConferenceListener(listener);
    }

    public void jsmethod_joinChatroom(final UZModuleContext uzModuleContext){
        String conversationId = uzModuleContext.optString("conversationId");
        // The chat room id is read from conversationId; the reply comes from the SDK callback.
        EMClient.getInstance().chatroomManager().joinChatRoom(conversationId, new EMValueCallBack<EMChatRoom>() {
            @Override
            public void onSuccess(EMChatRoom value) {
                MouleUtil.succes(uzModuleContext);
            }

            @Override
            public void onError(int error, String errorMsg) {
                MouleUtil.error(uzModuleContext,error,errorMsg);
            }
        });
    }

    public void jsmethod_leaveChatroom(final UZModuleContext uzModuleContext){
        String conversationId = uzModuleContext.optString("conversationId");
        // Answers success right after leaveChatRoom returns, without a result from the SDK.
        EMClient.getInstance().chatroomManager().leaveChatRoom(conversationId);
        MouleUtil.succes(uzModuleContext);
    }

    public void jsmethod_destroyChatroom(final UZModuleContext uzModuleContext){
        String conversationId = uzModuleContext.optString("conversationId");
        try {
            // destroyChatRoom may throw; the exception's message goes into the error reply.
            EMClient.getInstance().chatroomManager().destroyChatRoom(conversationId);
            MouleUtil.succes(uzModuleContext);
        } catch (HyphenateException e) {
            e.printStackTrace();
            MouleUtil.error(uzModuleContext,e.getMessage());
        }
    }
}
