/*
 * Drives the EaseChat group and chat-room calls through a Page harness under Robolectric, passing
 * each call as a method name plus a JSON string and checking the JSON replies. An EMGroupServer
 * acts for users who are not logged in. Before each test, an addGroupListener reply stream is kept
 * in events, and states() flattens and drains it, so each assertion sees only the events since the
 * last drain. A proxy listener on the SDK group manager is added once per JVM and logs raw SDK
 * callbacks into SDK, which the last test clears and compares. The tests also expect events raised
 * while a user is logged out to reach that user at their next login.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hyphenate.EMError;
import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroupManager.EMGroupStyle;
import com.hyphenate.chat.EMGroupOptions;
import com.hyphenate.chat.EMGroupServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 14 to 20: groups and chat rooms through EaseChat, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
    /** Every SDK group event as "user method groupId", for the events EaseChat does not forward. */
    private static final List<String> SDK = new CopyOnWriteArrayList<>();
    /**
     * Static because JUnit makes a new instance for each test, so this flag keeps listen() from
     * adding the proxy listener more than once.
     */
    private static boolean recording;

    private final Page page = new Page();
    private final EMGroupServer server = EMGroupServer.get();
    private Page.Replies events;

    @Before
    public void listen() throws Exception {
        if (!recording) {
            recording = true;
            // The proxy answers every method of EMGroupChangeListener with the same handler. It
            // records the current user, the callback name and the first argument, which the
            // expected strings in the last test treat as the group id.
            EMClient.getInstance().groupManager().addGroupChangeListener((EMGroupChangeListener) Proxy.newProxyInstance(
                    EMGroupChangeListener.class.getClassLoader(), new Class<?>[]{EMGroupChangeListener.class},
                    (proxy, method, args) -> {
                        SDK.add(EMClient.getInstance().getCurrentUser() + " " + method.getName() + " " + args[0]);
                        return null;
                    }));
        }
        // A fresh reply stream for each test, filled as group events arrive for whoever is logged
        // in.
        events = page.call("addGroupListener", "{}");
    }

    @After
    public void logout() throws Exception {
        page.logout();
    }

    /**
     * Takes alternating key/value pairs and turns String[] values into JSON arrays, leaving other
     * values as they are. For example, ("groupId", id, "names", new String[]{"b"}) becomes
     * {"groupId":id,"names":["b"]}. An odd number of arguments throws on the missing value.
     */
    private Page.Replies call(String method, Object... kv) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            json.put((String) kv[i], kv[i + 1] instanceof String[] ? new JSONArray(Arrays.asList((String[]) kv[i + 1])) : kv[i + 1]);
        }
        return page.call(method, json.toString());
    }

    /**
     * Reads only the final reply, and throws if it has no status field.
     */
    private static boolean ok(Page.Replies replies) throws Exception {
        return replies.last().getBoolean("status");
    }

    /**
     * Expects the final reply to carry an err object, so it is only used on calls that should
     * fail.
     */
    private static int code(Page.Replies replies) throws Exception {
        return replies.last().getJSONObject("err").getInt("code");
    }

    /** The group listener's events so far, as "state user groupId", then forgets them. */
    private List<String> states() {
        List<String> out = new ArrayList<>();
        for (JSONObject e : events) {
            // Missing fields become empty strings, and the replace closes the double space they
            // leave. For example, state "muteMember" with no user gives "muteMember id" rather
            // than "muteMember  id".
            out.add((e.optString("state") + " " + e.optString("user") + " " + e.optString("groupId")).replace("  ", " "));
        }
        // Draining here makes each later states() call return only newer events.
        events.clear();
        return out;
    }

    private String create(String style, boolean confirm, String... invitees) throws Exception {
        Page.Replies r = call("createGroup", "name", "G", "description", "d", "style", style,
                "IsInviteNeedConfirm", confirm, "invitees", invitees, "message", "hi");
        JSONObject group = r.last().getJSONObject("group");
        // With no userCount given, the reply is expected to hold the style unchanged and a
        // maxUserCount of 200. The comparison is on the exact JSON text, so key order matters.
        assertEquals("{\"style\":\"" + style + "\",\"maxUserCount\":200}", group.getJSONObject("options").toString());
        return group.getString("groupId");
    }

    /** A group made by a remote owner. */
    private String remoteGroup(String owner, EMGroupStyle style, boolean confirm, String... invitees) throws Exception {
        EMGroupOptions options = new EMGroupOptions();
        options.style = style;
        options.inviteNeedConfirm = confirm;
        // The group is made on the server directly, so the page's user takes part only through the
        // events and replies that follow.
        return server.createGroup(owner, "R", "r", invitees, "hi", options).getGroupId();
    }

    private List<String> members(String id) throws Exception {
        // Membership is read from the server as whoever is logged in, which checks the server's
        // result rather than the page's.
        return server.group(EMClient.getInstance().getCurrentUser(), id).getMembers();
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        return Arrays.asList(items);
    }

    @Test
    public void job14CreateAndRead() throws Exception {
        page.register("g14a", "g14b", "g14c");
        page.login("g14a");
        // The last two styles are public, and the paging checks below depend on this order.
        String[] styles = {"ownerInvite", "memberCanInvite", "public", "openJoin"};
        List<String> ids = new ArrayList<>();
        for (String style : styles) {
            ids.add(create(style, false, "g14b", "g14c"));
        }
        JSONObject info = call("getGroupInfo", "id", ids.get(2)).last().getJSONObject("group");
        assertEquals("g14a", info.getString("owner"));
        assertTrue(info.getBoolean("isPublic"));
        assertEquals("[\"g14a\",\"g14b\",\"g14c\"]", info.getJSONArray("members").toString());
        // All four created groups are returned by default.
        assertEquals(4, call("getGroupsListFromServer").last().getJSONArray("groups").length());
        // Page 2 with size 3 covers items 4 to 6, so only the fourth group, ids.get(3), can come
        // back. This relies on groups listed in creation order.
        JSONArray page2 = call("getGroupsListFromServer", "pageNum", 2, "pageSize", 3).last().getJSONArray("groups");
        assertEquals(ids.get(3), page2.getJSONObject(0).getString("groupId"));
        List<String> publicIds = new ArrayList<>();
        // Cursor paging starts at "0" and fetches one group per page until the reply's cursor is
        // empty. Each page is assumed non-empty, or getJSONObject(0) throws.
        String cursor = "0";
        do {
            JSONObject r = call("getAllPublicGroups", "pageNum", cursor, "pageSize", 1).last();
            publicIds.add(r.getJSONArray("groups").getJSONObject(0).getString("groupId"));
            cursor = r.getString("cursor");
        } while (!cursor.isEmpty());
        assertTrue(publicIds.containsAll(ids.subList(2, 4)));
        assertFalse(publicIds.contains(ids.get(0)) || publicIds.contains(ids.get(1)));
        // userCount is the maximum size, the owner included.
        Page.Replies full = call("createGroup", "name", "F", "userCount", 2, "invitees", new String[]{"g14b", "g14c"});
        // The owner plus two invitees is 3, which exceeds a userCount of 2.
        assertEquals(EMError.GROUP_MEMBERS_FULL, full.last().getJSONObject("err").getInt("code"));
    }

    @Test
    public void job15Manage() throws Exception {
        page.register("g15a", "g15b", "g15c", "g15d");
        page.login("g15a");
        String id = create("ownerInvite", false, "g15b", "g15d");
        // After this add the members are a, b, d and c. Removing b and d leaves a and c, as
        // checked below.
        assertTrue(ok(call("addMembersToGroup", "groupId", id, "names", new String[]{"g15c"})));
        assertTrue(ok(call("removeMembersFromGroup", "groupId", id, "names", new String[]{"g15b", "g15d"})));
        assertTrue(ok(call("changeGroupSubject", "groupId", id, "groupName", "New")));
        // The status of this call is not checked; the getGroupInfo read below verifies it.
        call("changeGroupDescription", "groupId", id, "description", "about");
        JSONObject info = call("getGroupInfo", "id", id).last().getJSONObject("group");
        assertEquals("New", info.getString("subject"));
        assertEquals("about", info.getString("description"));
        assertEquals("[\"g15a\",\"g15c\"]", info.getJSONArray("members").toString());
        assertTrue(ok(call("destroyGroup", "id", id)));
        // After destruction, reading the group fails rather than returning stale data.
        assertEquals(EMError.GROUP_INVALID_ID, code(call("getGroupInfo", "id", id)));
    }

    @Test
    public void job16Invitations() throws Exception {
        page.register("g16a", "g16b", "g16c");
        page.login("g16a");
        // Made with confirmation required and no invitees, so inviteUser below creates pending
        // invitations instead of members.
        String id = create("ownerInvite", true);
        assertTrue(ok(call("inviteUser", "groupId", id, "names", new String[]{"g16b", "g16c"}, "message", "come")));
        // The setting appears client-wide. It is turned off here as g16a, yet it decides how
        // g16b's pending invitation arrives at the next login, as the invitations test further
        // down shows.
        assertTrue(ok(call("setAutoAcceptGroupInvitation", "isAutoAcceptGroupInvitation", false)));
        page.login("g16b");
        // The invite message comes through as receiveReason. It is read before states() drains the
        // stream.
        assertEquals("come", events.last().getString("receiveReason"));
        assertEquals(list("groupInvitationDidReceive g16a " + id), states());
        assertTrue(ok(call("acceptInvitationFromGroup", "groupId", id, "username", "g16a")));
        page.login("g16c");
        // Drains g16c's own invitation event so the next check sees only g16a's events.
        states();
        assertTrue(ok(call("declineGroupInvitation", "groupId", id, "username", "g16a", "reason", "no")));
        page.login("g16a");
        // Events queued while g16a was logged out arrive at login in order: the accept, the
        // resulting join, then the decline.
        assertEquals(list("groupInvitationDidAccept g16b " + id, "userJoin g16b " + id,
                "groupInvitationDidDecline g16c " + id), states());
        assertEquals(list("g16a", "g16b"), members(id));
    }

    /**
     * Owners and applicants see different events for join and leave, for the open style and the
     * approval style.
     */
    @Test
    public void job17Joining() throws Exception {
        page.register("g17a", "g17b", "g17c");
        String open = remoteGroup("g17a", EMGroupStyle.EMGroupStylePublicOpenJoin, false);
        String approval = remoteGroup("g17a", EMGroupStyle.EMGroupStylePublicJoinNeedApproval, false);
        page.login("g17b");
        assertTrue(ok(call("joinPublicGroup", "groupId", open)));
        assertTrue(ok(call("leaveGroup", "groupId", open)));
        assertTrue(ok(call("requestToJoinPublicGroup", "groupId", approval, "aMessage", "me")));
        page.login("g17c");
        assertTrue(ok(call("requestToJoinPublicGroup", "groupId", approval, "aMessage", "me too")));
        page.login("g17a");
        // The owner receives the queued open-group join and leave, and one request per applicant,
        // in the order they happened.
        assertEquals(list("userJoin g17b " + open, "userLeave g17b " + open, "joinGroupReceive g17b " + approval,
                "joinGroupReceive g17c " + approval), states());
        assertTrue(ok(call("approveJoinGroupRequest", "groupId", approval, "username", "g17b")));
        assertTrue(ok(call("declineJoinGroupRequest", "groupId", approval, "username", "g17c", "reason", "no")));
        // Approval emits a userJoin to the owner, but the decline emits nothing for the owner.
        assertEquals(list("userJoin g17b " + approval), states());
        assertEquals(list("g17a", "g17b"), members(approval));
        page.login("g17b");
        // The applicant's outcome event has no user field, so the string has only two parts.
        assertEquals(list("joinGroupApprove " + approval), states());
        page.login("g17c");
        assertEquals(list("joinGroupDecline " + approval), states());
    }

    @Test
    public void job18Mute() throws Exception {
        page.register("g18a", "g18b");
        page.login("g18a");
        String id = create("memberCanInvite", false, "g18b");
        assertTrue(ok(call("muteMembers", "groupId", id, "muteMembers", new String[]{"g18b"}, "muteMilliseconds", 60_000)));
        page.login("g18b");
        // The muted member learns of the mute at login, with the muted names as an array.
        assertEquals("[\"g18b\"]", events.last().getJSONArray("muteMembers").toString());
        assertEquals(EMError.USER_MUTED, code(call("sendText", "conversationId", id, "text", "x", "chatType", "groupChat")));
        page.login("g18a");
        assertTrue(ok(call("unmuteMembers", "groupId", id, "muteMembers", new String[]{"g18b"})));
        page.login("g18b");
        assertEquals("unmuteMember", events.last().getString("state"));
        assertTrue(ok(call("sendText", "conversationId", id, "text", "x", "chatType", "groupChat")));
        // A mute also ends at its expiry, given in milliseconds.
        page.login("g18a");
        // A 1000 ms mute. The 1100 ms sleep below outlasts it by 100 ms, so the third send is
        // expected to pass.
        assertTrue(ok(call("muteMembers", "groupId", id, "muteMembers", new String[]{"g18b"}, "muteMilliseconds", 1000)));
        page.login("g18b");
        assertFalse(ok(call("sendText", "conversationId", id, "text", "y", "chatType", "groupChat")));
        Thread.sleep(1100);
        assertTrue(ok(call("sendText", "conversationId", id, "text", "z", "chatType", "groupChat")));
    }

    @Test
    public void job19GroupEventsArriveAtOnceOrAfterLogin() throws Exception {
        page.register("g19a", "g19b");
        page.login("g19a");
        String id = create("openJoin", false);
        // The server acts as g19b while g19a is logged in, so these events arrive at once.
        server.join("g19b", id);
        server.leave("g19b", id);
        assertEquals(list("userJoin g19b " + id, "userLeave g19b " + id), states());
        page.logout();
        server.join("g19b", id);
        server.mute("g19a", id, list("g19b"), 60_000);
        // Nothing reaches the stream while nobody is logged in.
        assertTrue(states().isEmpty());
        page.login("g19a");
        // The queued events are delivered at login. muteMember carries no user, so its string has
        // two parts.
        assertEquals(list("userJoin g19b " + id, "muteMember " + id), states());
        page.login("g19b");
        assertEquals(list("muteMember " + id), states());
    }

    @Test
    public void job20ChatRooms() throws Exception {
        page.register("g20a", "g20b");
        page.login("g20a");
        assertTrue(ok(call("joinChatroom", "conversationId", "g20room")));
        server.joinRoom("g20b", "g20room");
        assertTrue(ok(call("sendText", "conversationId", "g20room", "text", "hi", "chatType", "chatRoom")));
        // Registered as g20a before switching users. Its stream then receives g20a's room message
        // when g20b logs in.
        Page.Replies received = call("addMessageListener", "name", "receive");
        page.login("g20b");
        JSONObject message = received.last().getJSONArray("messages").getJSONObject(0);
        assertEquals("g20a", message.getString("from"));
        assertEquals("g20room", message.getString("conversationId"));
        // g20b cannot destroy the room, although leaving it works.
        assertFalse(ok(call("destroyChatroom", "conversationId", "g20room")));
        assertTrue(ok(call("leaveChatroom", "conversationId", "g20room")));
        // After leaving, sending to the room is rejected as not joined.
        assertEquals(EMError.CHATROOM_NOT_JOINED, code(call("sendText", "conversationId", "g20room", "text", "x", "chatType", "chatRoom")));
        page.login("g20a");
        // The owner's logout left the room; the owner still destroys it, once.
        assertTrue(ok(call("destroyChatroom", "conversationId", "g20room")));
        // A second destroy fails because the room no longer exists.
        assertFalse(ok(call("destroyChatroom", "conversationId", "g20room")));
    }

    @Test
    public void onlyTheOwnerManagesAndMembersInviteOnlyWhereAllowed() throws Exception {
        page.register("g21a", "g21b", "g21c");
        String owned = remoteGroup("g21a", EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, false, "g21b");
        String open = remoteGroup("g21a", EMGroupStyle.EMGroupStylePrivateMemberCanInvite, false, "g21b");
        page.login("g21b");
        // The same one-name array is reused for every call that adds or invites g21c.
        String[] c = {"g21c"};
        // All seven calls are made in order as g21b, a plain member of the owner-invite group, and
        // each must be denied.
        for (Page.Replies r : list(call("addMembersToGroup", "groupId", owned, "names", c),
                call("removeMembersFromGroup", "groupId", owned, "names", new String[]{"g21a"}),
                call("changeGroupSubject", "groupId", owned, "groupName", "X"),
                call("muteMembers", "groupId", owned, "muteMembers", new String[]{"g21a"}, "muteMilliseconds", 9),
                call("unmuteMembers", "groupId", owned, "muteMembers", new String[]{"g21a"}),
                call("inviteUser", "groupId", owned, "names", c),
                call("destroyGroup", "id", owned))) {
            assertEquals(EMError.GROUP_PERMISSION_DENIED, code(r));
        }
        // The result is ignored. The next line shows the description still "r", as set in
        // remoteGroup.
        call("changeGroupDescription", "groupId", owned, "description", "X");
        assertEquals("r", call("getGroupInfo", "id", owned).last().getJSONObject("group").getString("description"));
        // In the member-can-invite group a member's invite works, and without confirmation g21c
        // joins at once.
        assertTrue(ok(call("inviteUser", "groupId", open, "names", c)));
        assertEquals(list("g21a", "g21b", "g21c"), members(open));
        page.logout();
        // Once logged out, calls fail with the not-logged-in code before any group rule is
        // checked.
        assertEquals(EMError.USER_NOT_LOGIN, code(call("createGroup", "name", "N")));
        assertEquals(EMError.USER_NOT_LOGIN, code(call("joinPublicGroup", "groupId", open)));
    }

    @Test
    public void openJoinAgainstApprovalAndTheOwnerCannotLeave() throws Exception {
        page.register("g22a", "g22b");
        String open = remoteGroup("g22a", EMGroupStyle.EMGroupStylePublicOpenJoin, false);
        String approval = remoteGroup("g22a", EMGroupStyle.EMGroupStylePublicJoinNeedApproval, false);
        String closed = remoteGroup("g22a", EMGroupStyle.EMGroupStylePrivateMemberCanInvite, false);
        page.login("g22b");
        // joinPublicGroup works only on the open-join group, and requestToJoinPublicGroup only on
        // the approval group; every other pairing is denied.
        assertEquals(EMError.GROUP_PERMISSION_DENIED, code(call("joinPublicGroup", "groupId", approval)));
        assertEquals(EMError.GROUP_PERMISSION_DENIED, code(call("joinPublicGroup", "groupId", closed)));
        assertEquals(EMError.GROUP_PERMISSION_DENIED, code(call("requestToJoinPublicGroup", "groupId", open)));
        assertEquals(EMError.GROUP_PERMISSION_DENIED, code(call("requestToJoinPublicGroup", "groupId", closed)));
        assertTrue(ok(call("joinPublicGroup", "groupId", open)));
        // Joining a group you are already in is an error, not a no-op.
        assertEquals(EMError.GROUP_ALREADY_JOINED, code(call("joinPublicGroup", "groupId", open)));
        assertEquals(EMError.GROUP_NOT_JOINED, code(call("leaveGroup", "groupId", approval)));
        page.login("g22a");
        // g22b never sent a request, so there is none to approve.
        assertEquals(EMError.GROUP_REQUEST_NOT_FOUND, code(call("approveJoinGroupRequest", "groupId", approval, "username", "g22b")));
        // The owner is refused leaving, and the member list stays the same.
        assertEquals(EMError.GROUP_PERMISSION_DENIED, code(call("leaveGroup", "groupId", open)));
        assertEquals(list("g22a", "g22b"), members(open));
    }

    @Test
    public void invitationsAreAutoAcceptedOrShownAndJoinAtOnceWithoutConfirmation() throws Exception {
        page.register("g23a", "g23b", "g23c", "g23d");
        String id = remoteGroup("g23a", EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, true, "g23b", "g23c");
        page.login("g23b");
        // With auto-accept at its default, g23b's pending invitation becomes a join at login.
        assertEquals(list("didJoinGroup g23a " + id), states());
        assertTrue(ok(call("setAutoAcceptGroupInvitation", "isAutoAcceptGroupInvitation", false)));
        page.login("g23c");
        // With auto-accept now off, g23c sees the invitation instead and stays outside the group.
        assertEquals(list("groupInvitationDidReceive g23a " + id), states());
        assertEquals(list("g23a", "g23b"), members(id));
        // The invitation came from g23a, so accepting one from g23b finds nothing.
        assertEquals(EMError.GROUP_REQUEST_NOT_FOUND, code(call("acceptInvitationFromGroup", "groupId", id, "username", "g23b")));
        page.login("g23a");
        assertEquals(list("groupInvitationDidAccept g23b " + id, "userJoin g23b " + id), states());
        // Without confirmation, the invitee is added during creation and only the owner gets an
        // event.
        String direct = create("ownerInvite", false, "g23d");
        assertEquals(list("userJoin g23d " + direct), states());
        page.login("g23d");
        assertTrue(states().isEmpty());
    }

    @Test
    public void eachEventGoesToTheUsersItConcerns() throws Exception {
        page.register("g24a", "g24b", "g24c");
        String id = remoteGroup("g24a", EMGroupStyle.EMGroupStylePrivateOnlyOwnerInvite, false, "g24b", "g24c");
        server.mute("g24a", id, list("g24b"), 60_000);
        server.removeUser("g24a", id, "g24c");
        server.destroy("g24a", id);
        // Drops callbacks logged by earlier tests, so SDK holds only what these three logins
        // deliver.
        SDK.clear();
        for (String user : list("g24a", "g24b", "g24c")) {
            page.login(user);
        }
        // Expected raw SDK callbacks, grouped by user in login order. The owner gets no destroy
        // callback, and g24c, removed before the destroy, gets none either.
        assertEquals(list(
                "g24a onMemberJoined " + id, "g24a onMemberJoined " + id, "g24a onMuteListAdded " + id,
                "g24b onMemberJoined " + id, "g24b onMuteListAdded " + id, "g24b onGroupDestroyed " + id,
                "g24c onMuteListAdded " + id, "g24c onUserRemoved " + id), SDK);
    }
}
