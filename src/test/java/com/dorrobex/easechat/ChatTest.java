/*
 * Drives the account, contact, message and conversation methods of EaseChat through Page, and uses
 * EMServer.get() to act for users other than the one logged in. Each test registers names of its
 * own, and the @After logout leaves nobody logged in. A test takes its Page.Replies before acting
 * and reads it afterwards. It then switches users with page.login to see what the server kept for
 * the user coming in. File sends read fixtures under example/files.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Jobs 2 to 13: accounts, contacts, messages and conversations through EaseChat. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * An absolute path with a trailing slash, so a file name can be appended directly inside the
     * JSON.
     */
    private static final String FILES = new File("example/files").getAbsolutePath() + "/";
    private final Page page = new Page();

    @After
    public void logout() throws Exception {
        page.logout();
    }

    /** JSON with single quotes for double ones. */
    private static String q(String format, Object... args) {
        // Formatting happens before the swap, so a single quote inside an argument also becomes a
        // double quote.
        return String.format(format, args).replace('\'', '"');
    }

    private Page.Replies send(String method, String to, String more) throws Exception {
        // more goes inside the braces and must start with a comma; for example, ",'text':'hi'" to
        // snd2 gives {"conversationId":"snd2","text":"hi"}.
        return page.call(method, q("{'conversationId':'%s'%s}", to, more));
    }

    private static JSONObject message(Page.Replies replies) {
        // optJSONObject gives null when the last reply has no message, as with an error reply.
        return replies.last().optJSONObject("message");
    }

    /** A text that a remote user sends through the server. */
    private static EMMessage remoteText(String from, String to, String text) {
        // setFrom names the remote sender. The server then holds the text for the recipient, who
        // gets it at login, or at once if already logged in.
        EMMessage m = EMMessage.createTxtSendMessage(text, to);
        m.setFrom(from);
        EMServer.get().send(from, m);
        return m;
    }

    @Test
    public void registerRefusesTakenAndEmptyNames() throws Exception {
        // A second register with the same name fails with USER_ALREADY_EXIST and a non-empty
        // message, and an empty password also fails.
        assertTrue(page.call("easeRegister", q("{'username':'reg1','password':'pw'}")).last().getBoolean("status"));
        JSONObject taken = page.call("easeRegister", q("{'username':'reg1','password':'x'}")).last();
        assertFalse(taken.getBoolean("status"));
        assertEquals(EMError.USER_ALREADY_EXIST, taken.getJSONObject("err").getInt("code"));
        assertFalse(taken.getJSONObject("err").getString("msg").isEmpty());
        assertFalse(page.call("easeRegister", q("{'username':'reg2','password':''}")).last().getBoolean("status"));
    }

    @Test
    public void loginChecksUserPasswordAndWhoIsIn() throws Exception {
        page.register("log1", "log2");
        assertTrue(page.login("log1").last().getBoolean("status"));
        assertEquals("log1", EMClient.getInstance().getCurrentUser());
        // While log1 is logged in, a login for log2 fails. A second logout fails because nobody is
        // logged in.
        assertFalse(page.call("login", q("{'username':'log2','password':'pw'}")).last().getBoolean("status"));
        assertTrue(page.call("logout", "{}").last().getBoolean("status"));
        assertFalse(page.call("logout", "{}").last().getBoolean("status"));
        JSONObject wrong = page.call("login", q("{'username':'log1','password':'bad'}")).last();
        // A wrong password gives USER_AUTHENTICATION_FAILED, and an unknown user fails too.
        assertEquals(EMError.USER_AUTHENTICATION_FAILED, wrong.getJSONObject("err").getInt("code"));
        assertFalse(page.call("login", q("{'username':'nobody','password':'pw'}")).last().getBoolean("status"));
    }

    @Test
    public void connectionAndAccountEvents() throws Exception {
        page.register("con1");
        Page.Replies conn = page.call("addConnectionListener", "{}");
        Page.Replies account = page.call("addAccountListener", "{}");
        page.login("con1");
        // Each server disconnect sends disconnected to the connection listener. Each of these two
        // codes also adds one account event: remove for USER_REMOVED, otherLogin for a login on
        // another device.
        EMServer.get().disconnect(EMError.USER_REMOVED);
        page.login("con1");
        EMServer.get().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        page.login("con1");
        // The final logout adds the sixth state and adds nothing to the account listener.
        page.logout();
        assertEquals("[connected, disconnected, connected, disconnected, connected, disconnected]", states(conn, "state"));
        assertEquals("[remove, otherLogin]", states(account, "eventType"));
    }

    /**
     * Joins one key from every reply, in order; optString gives an empty entry when a reply lacks
     * the key.
     */
    private static String states(Page.Replies replies, String key) {
        StringBuilder out = new StringBuilder();
        for (JSONObject r : replies) {
            out.append(out.length() == 0 ? "" : ", ").append(r.optString(key));
        }
        return "[" + out + "]";
    }

    @Test
    public void pushTokenIsKeptForTheUser() throws Exception {
        page.register("push1");
        page.login("push1");
        page.call("sendHMSPushTokenToServer", q("{'appid':'app','token':'tok'}"));
        // The server keeps the appid and token joined by a colon for the user who is logged in.
        assertEquals("app:tok", EMServer.get().pushToken("push1"));
    }

    @Test
    public void friendRequestsReachTheOtherUser() throws Exception {
        page.register("fr1", "fr2", "fr3", "fr4");
        // The listener is added before any login and still collects events for whichever user logs
        // in later.
        Page.Replies events = page.call("addContactListener", "{}");
        page.login("fr1");
        assertTrue(page.call("addContact", q("{'name':'fr2','message':'hi'}")).last().getBoolean("status"));
        // Adding oneself or an unknown user fails.
        assertFalse(page.call("addContact", q("{'name':'fr1'}")).last().getBoolean("status"));
        assertFalse(page.call("addContact", q("{'name':'ghost'}")).last().getBoolean("status"));
        page.login("fr3");
        page.call("addContact", q("{'name':'fr2','message':'me too'}"));
        // Requests wait on the server until fr2 logs in, so none arrive while fr1 and fr3 are
        // logged in.
        assertEquals(0, events.size());
        page.login("fr2");
        assertEquals(q("{'state':'friendRequestDidReceiveFromUser','username':'fr1','message':'hi'}"), events.get(0).toString());
        assertEquals("fr3", events.get(1).getString("username"));
        // Approving fr1 gives fr2 a friendshipDidAddByUser event. Declining fr3 succeeds once and
        // fails the second time.
        page.call("approveFriendRequest", q("{'name':'fr1'}"));
        assertTrue(page.call("declineFriendRequest", q("{'name':'fr3'}")).last().getBoolean("status"));
        assertFalse(page.call("declineFriendRequest", q("{'name':'fr3'}")).last().getBoolean("status"));
        assertEquals(q("{'state':'friendshipDidAddByUser','username':'fr1'}"), events.get(2).toString());
        // With auto-accept on, fr4's request is accepted for fr2 without any approve call.
        page.call("setAutoAcceptFriendInvitation", "{}");
        page.login("fr4");
        page.call("addContact", q("{'name':'fr2'}"));
        page.login("fr2");
        assertEquals(q("{'state':'friendshipDidAddByUser','username':'fr4'}"), events.last().toString());
        // Auto-accept is turned off again directly on the client options, and the events are
        // cleared, so the checks below see only what fr1 and fr3 receive.
        EMClient.getInstance().getOptions().setAcceptInvitationAlways(false);
        events.clear();
        page.login("fr1");
        // At login, fr1 gets both the friendship and fr2's approval.
        assertEquals("[friendshipDidAddByUser, friendRequestDidApproveByUser]", states(events, "state"));
        page.login("fr3");
        assertEquals(q("{'state':'friendRequestDidDeclineByUser','username':'fr2'}"), events.last().toString());
    }

    @Test
    public void contactListAndDelete() throws Exception {
        page.register("ct1", "ct2", "ct3");
        // The friendships are made on the server before ct1 logs in, and the contact list comes
        // back as ct2 then ct3.
        EMServer.get().addContact("ct2", "ct1", "");
        EMServer.get().acceptInvitation("ct1", "ct2");
        EMServer.get().addContact("ct3", "ct1", "");
        EMServer.get().acceptInvitation("ct1", "ct3");
        Page.Replies events = page.call("addContactListener", "{}");
        page.login("ct1");
        assertEquals("[\"ct2\",\"ct3\"]", page.call("getContacts", "{}").last().getJSONArray("list").toString());
        assertTrue(page.call("deleteContact", q("{'name':'ct2'}")).last().getBoolean("status"));
        // Deleting a contact a second time fails. ct2 learns of the removal at login and is left
        // with no contacts.
        assertFalse(page.call("deleteContact", q("{'name':'ct2'}")).last().getBoolean("status"));
        assertEquals("[\"ct3\"]", page.call("getContacts", "{}").last().getJSONArray("list").toString());
        page.login("ct2");
        assertEquals(q("{'state':'friendshipDidRemoveByUser','username':'ct1'}"), events.last().toString());
        assertEquals(0, page.call("getContacts", "{}").last().getJSONArray("list").length());
    }

    @Test
    public void sendsEveryKindOfMessage() throws Exception {
        page.register("snd1", "snd2");
        page.login("snd1");
        String ext = ",'ext':{'k':'v','n':1}";
        JSONObject text = message(send("sendText", "snd2", ",'text':'hello'" + ext));
        // ext values come back as strings, so the number 1 turns into "1".
        assertEquals(q("{'k':'v','n':'1'}"), text.getJSONObject("ext").toString());
        assertEquals("successed", text.getString("status"));
        assertEquals("snd2", text.getString("to"));
        JSONObject image = message(send("sendImage", "snd2", ",'path':'" + FILES + "photo.png'")).getJSONObject("body");
        // The image size, 8 by 6, is read from the file, and the upload gives a remote path.
        assertEquals(q("{'width':8,'height':6}"), image.getJSONObject("size").toString());
        assertFalse(image.getString("remotePath").isEmpty());
        assertEquals("location", message(send("sendLocation", "snd2", ",'address':'A','latitude':1.5,'longitude':2.5")).getJSONObject("body").getString("type"));
        // sendVoice gives two replies, and message reads the last of them.
        Page.Replies voice = send("sendVoice", "snd2", ",'path':'" + FILES + "voice.wav','length':2");
        assertEquals(2, voice.size());
        // Neither voice reply closes the call, so the send's own result reaches the page too.
        assertFalse(voice.closed);
        assertEquals(2, message(voice).getJSONObject("body").getInt("duration"));
        JSONObject video = message(send("sendVideo", "snd2", ",'path':'" + FILES + "clip.mp4','thumbPath':'" + FILES + "thumb.png','length':3")).getJSONObject("body");
        // fileLength is the byte size of the clip.mp4 fixture.
        assertEquals(24, video.getInt("fileLength"));
        assertFalse(video.getString("thumbnailRemotePath").isEmpty());
        assertEquals("notes.txt", message(send("sendFile", "snd2", ",'path':'" + FILES + "notes.txt'")).getJSONObject("body").getString("displayName"));
        assertEquals("refresh", message(send("sendCmd", "snd2", ",'action':'refresh'")).getJSONObject("body").getString("action"));
        JSONObject missing = send("sendFile", "snd2", ",'path':'" + FILES + "none.txt'").last();
        // A path that does not exist fails with FILE_NOT_FOUND.
        assertEquals(EMError.FILE_NOT_FOUND, missing.getJSONObject("err").getInt("code"));
        // Unknown users, groups and chat rooms all fail, and so does any send after logout.
        assertFalse(send("sendText", "ghost", ",'text':'?'").last().getBoolean("status"));
        assertFalse(send("sendText", "nogroup", ",'text':'?','chatType':'groupChat'").last().getBoolean("status"));
        assertFalse(send("sendText", "noroom", ",'text':'?','chatType':'chatRoom'").last().getBoolean("status"));
        page.logout();
        assertFalse(send("sendText", "snd2", ",'text':'?'").last().getBoolean("status"));
    }

    @Test
    public void messagesWaitForTheirUserAndReachTheListeners() throws Exception {
        page.register("rcv1", "rcv2");
        page.login("rcv1");
        send("sendText", "rcv2", ",'text':'first'");
        send("sendCmd", "rcv2", ",'action':'sync'");
        // The listeners are added after rcv1's sends. They fire only when rcv2 logs in and
        // collects the waiting messages.
        Page.Replies received = page.call("addMessageListener", "{}");
        // The name picks the event: none for received messages, cmdReceive for commands, deliver
        // for delivery acks and conversationListDidUpdate for list changes.
        Page.Replies cmds = page.call("addMessageListener", q("{'name':'cmdReceive'}"));
        Page.Replies delivered = page.call("addMessageListener", q("{'name':'deliver'}"));
        Page.Replies updates = page.call("addMessageListener", q("{'name':'conversationListDidUpdate'}"));
        page.logout();
        assertEquals(0, received.size());
        page.login("rcv2");
        JSONObject in = received.last().getJSONArray("messages").getJSONObject(0);
        assertEquals("receive", in.getString("direction"));
        assertEquals("rcv1", in.getString("conversationId"));
        assertFalse(in.getBoolean("isRead"));
        assertEquals("sync", cmds.last().getJSONArray("messages").getJSONObject(0).getJSONObject("body").getString("action"));
        // Collecting the waiting messages at login updates the conversation list exactly once.
        assertEquals(1, updates.size());
        remoteText("rcv1", "rcv2", "second");
        assertEquals(2, received.size());
        // Without a name, removal stops the received-message listener, so the third text adds
        // nothing.
        page.call("removeMessageListener", "{}");
        remoteText("rcv1", "rcv2", "third");
        assertEquals(2, received.size());
        page.login("rcv1");
        // rcv1 learns at login that the first message was delivered.
        assertTrue(delivered.get(0).getJSONArray("messages").getJSONObject(0).getBoolean("isDeliverAcked"));
    }

    @Test
    public void readAcksAndRecall() throws Exception {
        page.register("rd1", "rd2");
        EMMessage first = remoteText("rd1", "rd2", "one");
        EMMessage second = remoteText("rd1", "rd2", "two");
        Page.Replies read = page.call("addMessageListener", q("{'name':'read'}"));
        page.login("rd2");
        // Both remote texts count as unread until they are marked.
        assertEquals(2, page.call("getConversation", q("{'conversationId':'rd1'}")).last().getJSONObject("conversation").getInt("unreadMessagesCount"));
        assertTrue(page.call("sendMessageReadAck", q("{'conversationId':'rd1','messageId':'%s'}", first.getMsgId())).last().getBoolean("status"));
        // A read ack for an unknown message id fails.
        assertFalse(page.call("sendMessageReadAck", q("{'conversationId':'rd1','messageId':'0'}")).last().getBoolean("status"));
        // Marking one message read lowers the unread count from 2 to 1, and marking all lowers it
        // to 0.
        page.call("markMessageAsRead", q("{'conversationId':'rd1','type':'chat','messageId':'%s'}", first.getMsgId()));
        assertEquals(1, page.call("getConversation", q("{'conversationId':'rd1'}")).last().getJSONObject("conversation").getInt("unreadMessagesCount"));
        page.call("markAllMessagesAsRead", q("{'conversationId':'rd1','type':'chat'}"));
        assertEquals(0, page.call("getConversation", q("{'conversationId':'rd1'}")).last().getJSONObject("conversation").getInt("unreadMessagesCount"));
        // A received message is not the user's own, so recalling it fails. An unknown id fails
        // with code -1.
        JSONObject notMine = page.call("recallMessage", q("{'messageId':'%s'}", second.getMsgId())).last();
        assertFalse(notMine.getBoolean("status"));
        assertEquals(-1, page.call("recallMessage", q("{'messageId':'0'}")).last().getJSONObject("err").getInt("code"));
        String mine = message(send("sendText", "rd1", ",'text':'oops'")).getString("messageId");
        // Recalling one's own message removes it, leaving the two received texts in the
        // conversation and nothing under that id.
        assertTrue(page.call("recallMessage", q("{'messageId':'%s'}", mine)).last().getBoolean("status"));
        assertEquals(2, page.call("getConversationsById", q("{'conversationId':'rd1'}")).last().getJSONArray("messages").length());
        // The read ack sent above marks the sender's message as acked.
        assertTrue(first.isAcked());
        page.login("rd1");
        assertEquals(first.getMsgId(), read.last().getJSONArray("messages").getJSONObject(0).getString("messageId"));
        assertEquals(null, EMClient.getInstance().chatManager().getMessage(mine));
    }

    @Test
    public void attachmentsDownloadToThisDevice() throws Exception {
        page.register("att1", "att2");
        page.login("att1");
        String image = message(send("sendImage", "att2", ",'path':'" + FILES + "photo.png'")).getString("messageId");
        String file = message(send("sendFile", "att2", ",'path':'" + FILES + "notes.txt'")).getString("messageId");
        String video = message(send("sendVideo", "att2", ",'path':'" + FILES + "clip.mp4','thumbPath':'" + FILES + "thumb.png'")).getString("messageId");
        Page.Replies changes = page.call("addMessageListener", q("{'name':'msgChange'}"));
        page.login("att2");
        // downloadMessageThumbnail fetches only the thumbnail, so the attachment itself stays
        // pending.
        JSONObject thumb = message(page.call("downloadMessageThumbnail", q("{'messageId':'%s'}", image))).getJSONObject("body");
        assertEquals("successed", thumb.getString("thumbnailDownloadStatus"));
        assertEquals("pending", thumb.getString("downloadStatus"));
        assertTrue(new File(thumb.getString("thumbnailLocalPath")).isFile());
        JSONObject notes = message(page.call("downloadMessageAttachments", q("{'messageId':'%s'}", file))).getJSONObject("body");
        assertEquals("successed", notes.getString("downloadStatus"));
        // The downloaded file has the 33 bytes of the notes.txt fixture.
        assertEquals(33, new File(notes.getString("localPath")).length());
        JSONObject clip = message(page.call("downloadMessageThumbnail", q("{'messageId':'%s'}", video))).getJSONObject("body");
        assertTrue(new File(clip.getString("thumbnailLocalPath")).isFile());
        // Each of the three downloads fires one msgChange event.
        assertEquals(3, changes.size());
    }

    @Test
    public void conversationsAreMadeChangedAndDeleted() throws Exception {
        page.register("cv1");
        page.login("cv1");
        Page.Replies updates = page.call("addMessageListener", q("{'name':'conversationListDidUpdate'}"));
        // With ifCreate false a missing conversation is not made; by default it is made.
        assertFalse(page.call("getConversation", q("{'conversationId':'x','ifCreate':false}")).last().getBoolean("status"));
        assertTrue(page.call("getConversation", q("{'conversationId':'x'}")).last().getBoolean("status"));
        page.call("setConversationExt", q("{'conversationId':'y','type':'groupChat','ext':{'top':1}}"));
        JSONArray all = page.call("getAllConversations", "{}").last().getJSONArray("conversations");
        // ext comes back as its JSON text, and latestMessage as an empty object.
        assertEquals(q("{'conversationId':'y','unreadMessagesCount':0,'ext':'{\\'top\\':1}','type':'groupChat','latestMessage':{}}"), all.getJSONObject(1).toString());
        assertTrue(page.call("deleteConversation", q("{'conversationId':'x'}")).last().getBoolean("status"));
        assertFalse(page.call("deleteConversation", q("{'conversationId':'x'}")).last().getBoolean("status"));
        // z does not exist, but deleting the list still removes y and leaves no conversations.
        page.call("deleteConversations", q("{'conversationIds':['y','z']}"));
        assertEquals(0, page.call("getAllConversations", "{}").last().getJSONArray("conversations").length());
        assertEquals(4, updates.size());
        // The group type as getAllConversations spells it; without ext nothing is set or made.
        assertEquals("GroupChat", page.call("getConversation", q("{'conversationId':'g','type':'groupChat'}")).last().getJSONObject("conversation").getString("type"));
        // setConversationExt without ext fails and makes nothing, so only g is counted.
        assertFalse(page.call("setConversationExt", q("{'conversationId':'h'}")).last().getBoolean("status"));
        assertEquals(1, page.call("getAllConversations", "{}").last().getJSONArray("conversations").length());
    }

    @Test
    public void historyPagesLocallyAndFromTheServer() throws Exception {
        page.register("his1", "his2");
        String[] ids = new String[5];
        for (int i = 0; i < 5; i++) {
            ids[i] = remoteText("his1", "his2", "m" + i).getMsgId();
        }
        page.login("his2");
        assertEquals(5, page.call("getConversationsById", q("{'conversationId':'his1'}")).last().getJSONArray("messages").length());
        // Paging runs backwards from startMsgId and leaves it out. From ids[3] with size 2 it
        // gives ids[1] then ids[2], oldest first.
        JSONArray local = page.call("loadMessageFromDB", q("{'conversationId':'his1','startMsgId':'%s','pagesize':2}", ids[3])).last().getJSONArray("messages");
        assertEquals(ids[1] + ids[2], local.getJSONObject(0).getString("messageId") + local.getJSONObject(1).getString("messageId"));
        assertEquals("m4", message(page.call("loadMessageWithId", q("{'conversationId':'his1','messageId':'%s'}", ids[4]))).getJSONObject("body").getString("text"));
        // No local conversation: no messages.
        assertEquals(0, page.call("getConversationsById", q("{'conversationId':'none'}")).last().getJSONArray("messages").length());
        assertEquals(0, page.call("loadMessageFromDB", q("{'conversationId':'none'}")).last().getJSONArray("messages").length());
        assertEquals(0, message(page.call("loadMessageWithId", q("{'conversationId':'none','messageId':'%s'}", ids[4]))).length());
        // The server pages newest first. Size 3 gives ids[4] first, and the cursor is ids[2], the
        // oldest message on that page. Starting from that cursor returns ids[1] and ids[0], and
        // the empty cursor marks the end.
        JSONObject first = page.call("fetchHistoryMessagesFromServer", q("{'conversationId':'his1','pagesize':3}")).last();
        assertEquals(ids[2], first.getString("cursor"));
        assertEquals(ids[4], first.getJSONArray("messages").getJSONObject(0).getString("messageId"));
        JSONObject second = page.call("fetchHistoryMessagesFromServer", q("{'conversationId':'his1','pagesize':3,'startMsgId':'%s'}", ids[2])).last();
        assertEquals("", second.getString("cursor"));
        assertEquals(2, second.getJSONArray("messages").length());
    }
}
