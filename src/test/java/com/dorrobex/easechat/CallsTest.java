/*
 * Drives the call and conference methods of EaseChat through Page, while EMCallServer.get() acts
 * for users c1b and c1c. Before each test the three users are registered and c1a is logged in.
 * listen adds a listener whose Page.Replies keeps filling as events arrive, and the small helpers
 * read the last reply's status, err.msg, session or end reason. Most server actions reach the
 * listeners at once, but incoming-call broadcasts go through the main looper, so those tests call
 * idle before reading. endAll logs each user in once and then logs out, so the next test starts
 * with nobody logged in.
 */
package com.dorrobex.easechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallOptions;
import com.hyphenate.chat.EMCallServer;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConferenceManager.EMConferenceType;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMStreamParam;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 21-29: calls and conferences through EaseChat; the test acts as the remote users. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {
    /**
     * Three users: the page logs in as A, and the server speaks for B and C.
     */
    private static final String A = "c1a", B = "c1b", C = "c1c";
    private final EMCallServer server = EMCallServer.get();
    private Page p;

    @Before
    public void logInA() throws Exception {
        p = new Page();
        // register must run before login, because logging in needs an existing account.
        p.register(A, B, C);
        p.login(A);
    }

    /** Logging each user in and out ends their calls and takes them out of conferences. */
    @After
    public void endAll() throws Exception {
        // Each user is logged in once so that what the user has open can be closed. The final
        // logout leaves nobody logged in.
        for (String user : new String[]{A, B, C}) {
            p.login(user);
        }
        p.logout();
    }

    private Page.Replies call(String method, String json) throws Exception {
        // Tests write JSON with single quotes, and every ' becomes " before the call, so a value
        // cannot contain a quote of its own.
        return p.call(method, json.replace('\'', '"'));
    }

    private Page.Replies listen(String target) throws Exception {
        // The returned Replies keeps filling whenever that event fires, so tests keep it and read
        // it after acting. removeCallListener with the same target stops it, as job25 checks.
        return call("addCallListener", "{'target':'" + target + "'}");
    }

    private static String err(Page.Replies replies) throws Exception {
        // A failure carries its text in err.msg beside status false, the shape that
        // MouleUtil.error builds.
        return replies.last().getJSONObject("err").getString("msg");
    }

    private static boolean ok(Page.Replies replies) throws Exception {
        return replies.last().getBoolean("status");
    }

    private static JSONObject session(Page.Replies replies) throws Exception {
        return replies.last().getJSONObject("session");
    }

    private static String ended(Page.Replies replies) throws Exception {
        // A call-end event carries its reason in error.msg: ERROR_NONE for a hang-up and REJECTED
        // for a refusal.
        return replies.last().getJSONObject("error").getString("msg");
    }

    private static void idle() {
        // Runs queued main-looper work, which is where incoming-call broadcasts are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int surfaces() {
        // Counts only EMCallSurfaceView children of the first view under the activity's content
        // view, so other views there do not count.
        ViewGroup window = (ViewGroup) ((ViewGroup) p.activity.findViewById(android.R.id.content)).getChildAt(0);
        int n = 0;
        for (int i = 0; i < window.getChildCount(); i++) {
            n += window.getChildAt(i) instanceof EMCallSurfaceView ? 1 : 0;
        }
        return n;
    }

    private String startConference(int type) throws Exception {
        // Starts a conference with password pw1 and returns the confId from the reply's conference
        // object. The type is the module's number, 10 to 12 in these tests.
        return call("starConferenceCall", "{'type':" + type + ",'password':'pw1'}").last()
                .getJSONObject("conference").getString("confId");
    }

    private static EMStreamParam param(String name) {
        EMStreamParam param = new EMStreamParam();
        param.setName(name);
        return param;
    }

    private JSONObject event(Page.Replies events, String type, String key) throws Exception {
        // The last event's eventType is checked first, so a wrong event fails with a clear message
        // before its payload is read.
        JSONObject last = events.last();
        assertEquals(type, last.getString("eventType"));
        return last.getJSONObject(key);
    }

    // ---- jobs

    @Test
    public void job21PlaceAndEndCalls() throws Exception {
        // The asserts below require videoResolution 3 to give 1280 by 720, and maxAudioKbps to
        // stay at 32 because it is not passed.
        call("setCallOptions", "{'isSendPushIfOffline':true,'maxVideoKbps':800,'videoResolution':3}");
        EMCallOptions options = EMClient.getInstance().callManager().getCallOptions();
        assertEquals(800, options.getMaxVideoKbps());
        assertEquals(32, options.getMaxAudioKbps());
        assertEquals(1280, options.getVideoWidth());
        assertEquals(720, options.getVideoHeight());
        // The listeners are added before startCall so that the connecting event is caught.
        Page.Replies connecting = listen("callConnecting"), end = listen("callDidEnde");

        assertTrue(ok(call("startCall", "{'conversationId':'c1b','ext':'hi'}")));
        JSONObject s = session(connecting);
        assertEquals(A, s.get("localName"));
        assertEquals(B, s.get("remoteName"));
        assertEquals(0, s.getInt("type"));
        assertEquals("hi", s.get("ext"));
        // The page's callId must match the session the server holds for B, which shows both sides
        // see the same call.
        assertEquals(server.session(B).getCallId(), s.get("callId"));
        assertTrue(ok(call("endCall", "{}")));
        assertEquals("ERROR_NONE", ended(end));
        // endCall must clear both the server's session for B and the local current session.
        assertNull(server.session(B));
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());

        // 'video' becomes session type 1; the default voice call is 0.
        call("startCall", "{'conversationId':'c1b','type':'video','isRecord':true}");
        s = session(connecting);
        assertEquals(1, s.getInt("type"));
        assertTrue(s.getBoolean("willRecord"));
        assertFalse(s.getString("serverVideoId").isEmpty());
        // reason 0 ends the call rather than rejecting it, and the end listener fires for the
        // second time.
        assertTrue(ok(call("endCall", "{'reason':0}")));
        assertEquals(2, end.size());
        // With no call left, endCall replies with an error instead of success.
        assertEquals("no call in progress", err(call("endCall", "{}")));
    }

    @Test
    public void job22ReceiveAndAnswer() throws Exception {
        Page.Replies receive = listen("callDidReceive"), connect = listen("callDidConnect"),
                accept = listen("callDidAccept"), end = listen("callDidEnde");
        server.call(B, A, EMCallSession.Type.VIDEO, "x", false);
        assertTrue(receive.isEmpty()); // the broadcast is on the main looper
        idle();
        JSONObject s = session(receive);
        assertEquals(B, s.get("remoteName"));
        assertEquals(A, s.get("localName"));
        assertEquals(1, s.getInt("type"));
        // Answering fires connect and accept once each, with the same callId as the receive event.
        assertTrue(ok(call("answerIncomingCall", "{}")));
        assertEquals(1, connect.size());
        assertEquals(1, accept.size());
        assertEquals(s.get("callId"), session(accept).get("callId"));
        // B hanging up reaches A's end listener with ERROR_NONE and clears A's current session.
        server.end(B);
        assertEquals("ERROR_NONE", ended(end));
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());
    }

    @Test
    public void job23InCall() throws Exception {
        call("startCall", "{'conversationId':'c1b','type':'video'}");
        EMCallSession s = EMClient.getInstance().callManager().getCurrentCallSession();
        // pauseVoice sends no reply at all while a call is on, so its effect is read back from the
        // session.
        assertTrue(call("pauseVoice", "{}").isEmpty());
        assertTrue(s.isVoicePaused());
        call("resumeVoice", "{}");
        assertFalse(s.isVoicePaused());
        call("pauseVideo", "{}");
        assertTrue(s.isVideoPaused());
        call("resumeVideo", "{}");
        assertFalse(s.isVideoPaused());
        assertTrue(call("switchCameraPosition", "{}").isEmpty());
        // The speaker switch is checked on the activity's AudioManager, so the module must act on
        // that same system service.
        AudioManager audio = (AudioManager) p.activity.getSystemService(Context.AUDIO_SERVICE);
        call("setSpeakerEnabled", "{'speakerEnabled':true}");
        assertTrue(audio.isSpeakerphoneOn());
        call("setSpeakerEnabled", "{'speakerEnabled':false}");
        assertFalse(audio.isSpeakerphoneOn());
        call("endCall", "{}");
        // After endCall, each pause or resume fails with the same no-call message.
        for (String method : new String[]{"pauseVoice", "resumeVoice", "pauseVideo", "resumeVideo"}) {
            assertEquals("no call in progress", err(call(method, "{}")));
        }
    }

    @Test
    public void job24VideoViews() throws Exception {
        // Both local and remote are required. The error names the missing one, and no view is
        // added.
        assertEquals("need remote parameter", err(call("setVideoView", "{'local':{}}")));
        assertEquals("need local parameter", err(call("setVideoView", "{'remote':{}}")));
        assertEquals(0, surfaces());
        String views = "{'local':{'rect':{'x':10,'y':10,'w':90,'h':120}},'remote':{}}";
        // A successful setVideoView sends no reply.
        assertTrue(call("setVideoView", views).isEmpty());
        // A second call with the same views must not add more views; the count stays at one
        // surface each.
        call("setVideoView", views);
        assertEquals(2, surfaces());
        // Each remove takes away only its own surface.
        call("removeLocalVideoView", "{}");
        assertEquals(1, surfaces());
        call("removeRemoteVideoView", "{}");
        assertEquals(0, surfaces());
    }

    @Test
    public void job25CallEvents() throws Exception {
        // Index 5, callDidEnde, is removed before the only end happens, so it must count zero;
        // every other target must fire exactly once.
        String[] targets = {"callConnecting", "callNetworkDidChange", "netWorkNormal", "callDidConnect",
                "callDidAccept", "callDidEnde", "callDidReceive"};
        Page.Replies[] got = new Page.Replies[targets.length];
        for (int i = 0; i < targets.length; i++) {
            got[i] = listen(targets[i]);
        }
        call("startCall", "{'conversationId':'c1b'}");
        // Each network change fires one event, and together they must give one
        // callNetworkDidChange and one netWorkNormal.
        server.networkChanged(A, false);
        server.networkChanged(A, true);
        server.answer(B);
        call("removeCallListener", "{'target':'callDidEnde'}");
        server.end(B);
        // This incoming call fires callDidReceive once after idle. The later call, placed after
        // the listener is removed, must not fire it.
        server.call(B, A, EMCallSession.Type.VOICE, null, false);
        idle();
        call("removeCallListener", "{'target':'callDidReceive'}");
        // Ending the received call frees A, so B can call again.
        call("endCall", "{}");
        server.call(B, A, EMCallSession.Type.VOICE, null, false);
        idle();
        for (int i = 0; i < targets.length; i++) {
            assertEquals(targets[i], i == 5 ? 0 : 1, got[i].size());
        }
    }

    @Test
    public void job26CreateJoinLeaveDestroy() throws Exception {
        // Types 10, 11 and 12 each make A the admin, with role 7, and the only member.
        for (int type : new int[]{10, 11, 12}) {
            JSONObject c = call("starConferenceCall", "{'type':" + type + ",'isRecord':true}").last().getJSONObject("conference");
            assertEquals(type, c.getInt("type"));
            assertEquals(7, c.getInt("role"));
            assertEquals("[c1a]", c.getString("adminIds"));
            assertEquals(1, c.getInt("memberCount"));
            assertTrue(c.getBoolean("willRecord"));
            assertTrue(ok(call("destroyConference", "{'confId':'" + c.getString("confId") + "'}")));
            // After the destroy the id is invalid, so B's join fails with CONFERENCE_INVALID_ID.
            assertEquals(EMError.CONFERENCE_INVALID_ID, assertThrows(HyphenateException.class,
                    () -> server.join(B, c.getString("confId"), "123")).getErrorCode());
        }
        // B creates this conference with pw2, so A joins it as a member who is not the admin.
        String id = server.createConference(B, EMConferenceType.LargeCommunication, "pw2", false, false).getConferenceId();
        JSONObject c = call("joinConference", "{'confId':'" + id + "','password':'pw2'}").last().getJSONObject("conference");
        // Joining another user's conference gives role 3, and A is listed after B among the
        // speakers.
        assertEquals(3, c.getInt("role"));
        assertEquals(2, c.getInt("memberCount"));
        assertEquals("[c1b]", c.getString("adminIds"));
        assertEquals("[c1b, c1a]", c.getString("speakerIds"));
        // Only the admin may destroy a conference, so A's attempt fails with a message stating
        // that rule.
        assertTrue(err(call("destroyConference", "{'confId':'" + id + "'}")).contains("only the admin"));
        assertTrue(ok(call("leaveConference", "{'confId':'" + id + "'}")));
        assertEquals(2, server.join(C, id, "pw2").getMemberNum()); // c1b and c1c
    }

    @Test
    public void job27StreamsAndARemoteMembersStreamSubscribed() throws Exception {
        // B's stream is published and C has joined before A listens and joins, so A learns of both
        // during joinConference itself.
        String id = server.createConference(B, EMConferenceType.SmallCommunication, "pw2", false, false).getConferenceId();
        String theirs = server.publish(B, param("b-cam"));
        server.join(C, id, "pw2");
        Page.Replies events = call("addConferenceListener", "{}");
        call("joinConference", "{'confId':'" + id + "','password':'pw2'}");
        assertEquals(3, events.size()); // told of c1b, c1c and c1b's stream
        assertEquals(B, events.get(0).getJSONObject("member").get("memberName"));
        assertEquals(C, events.get(1).getJSONObject("member").get("memberName"));
        assertEquals("b-cam", event(events, "addStream", "stream").get("streamName"));

        // Subscribing fires an event carrying the stream id and adds one surface; unsubscribing
        // removes that surface.
        assertTrue(ok(call("subscribeConference", "{'streamId':'" + theirs + "'}")));
        assertEquals(theirs, events.last().get("streamId"));
        assertEquals(1, surfaces());
        assertTrue(ok(call("unsubscribeConference", "{'streamId':'" + theirs + "'}")));
        assertEquals(0, surfaces());

        // publishConference replies with the new streamId and adds a local surface.
        String mine = call("publishConference", "{'streamName':'a-cam','enableVideo':true}").last().getString("streamId");
        JSONObject setup = events.get(events.size() - 2); // then speakerDidChange
        assertEquals("streamStartTransmitting", setup.get("eventType"));
        assertEquals(mine, setup.get("streamId"));
        assertEquals(1, surfaces());
        // Index 1 on the server is A's stream, because B's stream was published first.
        EMConferenceStream s = server.streams(id).get(1);
        assertEquals("a-cam", s.getStreamName());
        assertEquals(A, s.getUsername());
        assertFalse(s.isVideoOff());
        assertTrue(ok(call("unpublishConference", "{'streamId':'" + mine + "'}")));
        assertEquals(0, surfaces());
        // Unpublishing leaves only B's stream on the server.
        assertEquals(1, server.streams(id).size());
    }

    @Test
    public void job28InConference() throws Exception {
        String id = startConference(10);
        call("publishConference", "{'streamName':'cam','enableVideo':true}");
        // Without isMute the call mutes, so the server sees audio off; isMute false turns audio
        // back on.
        call("updateConferenceWithVolume", "{}");
        assertTrue(server.streams(id).get(0).isAudioOff());
        call("updateConferenceWithVolume", "{'isMute':false}");
        assertFalse(server.streams(id).get(0).isAudioOff());
        // enableVideo false and true switch the server-side video flag of A's stream, which is at
        // index 0 as the only stream.
        call("updateConferenceWithVideo", "{'enableVideo':false}");
        assertTrue(server.streams(id).get(0).isVideoOff());
        call("updateConferenceWithVideo", "{'enableVideo':true}");
        assertFalse(server.streams(id).get(0).isVideoOff());
        // Switching the camera in a conference sends no reply.
        assertTrue(call("updateConferenceWithSwitchCamera", "{}").isEmpty());
        assertTrue(ok(call("updateConferenceMaxVideoKbps", "{'maxVideoKbps':600}")));
    }

    @Test
    public void job29ConferenceEvents() throws Exception {
        String id = startConference(10);
        Page.Replies events = call("addConferenceListener", "{}");
        // Each server step adds events in order. Publishing a voiced stream changes the speakers,
        // and turning voice off changes them again.
        server.join(B, id, "pw1");
        String s = server.publish(B, param("b-cam"));
        server.video(B, false);
        server.voice(B, false);
        server.unpublish(B, s);
        server.exit(B, id);
        StringBuilder types = new StringBuilder();
        for (JSONObject e : events) {
            types.append(e.getString("eventType")).append(' ');
        }
        assertEquals("memberDidJoin addStream speakerDidChange streamDidUpdate streamDidUpdate speakerDidChange "
                + "removeStream memberDidLeave ", types.toString());
        assertEquals(B, events.get(0).getJSONObject("member").get("memberName"));
        assertEquals(s, events.get(1).getJSONObject("stream").get("streamId"));
        // Index 3 is the video-off update and index 4 is the voice-off update.
        assertFalse(events.get(3).getJSONObject("stream").getBoolean("enableVideo"));
        assertFalse(events.get(4).getJSONObject("stream").getBoolean("enableVoice"));
        assertEquals(s, events.get(6).getJSONObject("stream").get("streamId"));
        assertEquals(B, event(events, "memberDidLeave", "member").get("memberName"));
        // After the listener is removed, C's join must not add a ninth event.
        call("removeConferenceListener", "{}");
        server.join(C, id, "pw1");
        assertEquals(8, events.size());
    }

    @Test
    public void speakersFollowVoicedStreamsAndInvitesReachTheInvitee() throws Exception {
        String id = startConference(10);
        Page.Replies events = call("addConferenceListener", "{}");
        String mine = call("publishConference", "{'streamName':'cam','enableVideo':true}").last().getString("streamId");
        // Index 1 is the speakerDidChange that follows A's own publish, listing only A's voiced
        // stream.
        assertEquals("[" + mine + "]", events.get(1).get("streamIds"));
        server.join(B, id, "pw1");
        String theirs = server.publish(B, param("b-cam"));
        assertEquals("[" + mine + ", " + theirs + "]", events.last().get("streamIds"));
        // Muting A drops A's stream from the speakers and leaves B's.
        call("updateConferenceWithVolume", "{'isMute':true}");
        assertEquals("[" + theirs + "]", events.last().get("streamIds"));
        // n is the count before B's video update. The final size adds that update to the three
        // events of B's exit.
        int n = events.size();
        server.video(B, false); // the voiced streams stay the same
        assertEquals("streamDidUpdate", events.last().get("eventType"));
        server.exit(B, id);
        assertEquals("[]", events.last().get("streamIds"));
        assertEquals(n + 4, events.size()); // streamDidUpdate, removeStream, memberDidLeave, speakerDidChange

        server.join(B, id, "pw1");
        // An invite to a user who is logged in arrives at once, with the conference's id, its
        // password and the ext.
        server.invite(B, id, A, "now");
        JSONObject invited = event(events, "receiveInvite", "invited");
        assertEquals(id, invited.get("confId"));
        assertEquals("pw1", invited.get("password"));
        assertEquals("now", invited.get("ext"));
        server.invite(B, id, C, "later");
        p.login(C); // waits for the invitee's login
        assertEquals("later", event(events, "receiveInvite", "invited").get("ext"));
        // Only members may invite, so C, not in the conference, gets CONFERENCE_NOT_JOINED. An
        // unknown invitee gives USER_NOT_FOUND.
        assertEquals(EMError.CONFERENCE_NOT_JOINED, assertThrows(HyphenateException.class,
                () -> server.invite(C, id, A, "")).getErrorCode());
        assertEquals(EMError.USER_NOT_FOUND, assertThrows(HyphenateException.class,
                () -> server.invite(B, id, "c1zz", "")).getErrorCode());
    }

    // ---- branches

    @Test
    public void startCallFailsLoggedOutBusyOrToUnknown() throws Exception {
        p.logout();
        // With nobody logged in, startCall fails before any check on the callee.
        assertEquals("nobody is logged in", err(call("startCall", "{'conversationId':'c1b'}")));
        p.login(A);
        assertEquals("user not found: c1zz", err(call("startCall", "{'conversationId':'c1zz'}")));
        // Unknown names and one's own name are refused, each with its own message.
        assertEquals("cannot call oneself", err(call("startCall", "{'conversationId':'c1a'}")));
        assertTrue(ok(call("startCall", "{'conversationId':'c1b'}")));
        // While A's call is on, a second call from A is refused, and B, who is in that call,
        // answers C's call with CALL_BUSY.
        assertEquals("c1a is in a call", err(call("startCall", "{'conversationId':'c1c','type':'video'}")));
        assertEquals(EMError.CALL_BUSY, assertThrows(HyphenateException.class,
                () -> server.call(C, B, EMCallSession.Type.VOICE, null, false)).getErrorCode());
        p.logout(); // ends the call
        assertNull(server.session(B));
    }

    @Test
    public void answerAndEndWithNoCall() throws Exception {
        assertEquals("no incoming call to answer", err(call("answerIncomingCall", "{}")));
        assertEquals("no call in progress", err(call("endCall", "{}")));
        // reason 2 means reject, so with no call the error names the missing incoming call rather
        // than a call in progress.
        assertEquals("no incoming call to reject", err(call("endCall", "{'reason':2}")));
        call("startCall", "{'conversationId':'c1b'}"); // an outgoing call is neither answered nor rejected here
        assertEquals("no incoming call to answer", err(call("answerIncomingCall", "{}")));
        assertEquals("no incoming call to reject", err(call("endCall", "{'reason':2}")));
    }

    @Test
    public void endCallReasonTwoRejectsTheRestEnd() throws Exception {
        Page.Replies end = listen("callDidEnde");
        // Only reason 2 rejects B's incoming call; 0, 1 and 3 all end it normally. Either way the
        // server drops B's session.
        for (int reason : new int[]{2, 0, 1, 3}) {
            server.call(B, A, EMCallSession.Type.VOICE, null, false);
            assertTrue(ok(call("endCall", "{'reason':" + reason + "}")));
            assertEquals(reason == 2 ? "REJECTED" : "ERROR_NONE", ended(end));
            assertNull(server.session(B));
        }
    }

    @Test
    public void remoteCallerHangsUpAndRemoteCalleeAnswersOrRejects() throws Exception {
        Page.Replies accept = listen("callDidAccept"), end = listen("callDidEnde");
        server.call(B, A, EMCallSession.Type.VOICE, null, false);
        // B hangs up before A answers, and A sees a normal end.
        server.end(B);
        assertEquals("ERROR_NONE", ended(end));
        assertNull(EMClient.getInstance().callManager().getCurrentCallSession());

        call("startCall", "{'conversationId':'c1b'}");
        server.answer(B);
        assertEquals(B, session(accept).get("remoteName"));
        call("endCall", "{}");
        assertNull(server.session(B));

        call("startCall", "{'conversationId':'c1b'}");
        // B's rejection ends A's call with REJECTED, the third end event in this test, after the
        // early hang-up and the answered call's endCall.
        server.reject(B);
        assertEquals("REJECTED", ended(end));
        assertEquals(3, end.size());
    }

    @Test
    public void conferenceErrors() throws Exception {
        String id = server.createConference(B, EMConferenceType.SmallCommunication, "pw2", false, false).getConferenceId();
        // A failed join carries the server's error code in err.code.
        Page.Replies r = call("joinConference", "{'confId':'" + id + "','password':'bad'}");
        assertEquals(EMError.CONFERENCE_WRONG_PASSWORD, r.last().getJSONObject("err").getInt("code"));
        r = call("joinConference", "{'confId':'nope','password':'pw2'}");
        assertEquals(EMError.CONFERENCE_INVALID_ID, r.last().getJSONObject("err").getInt("code"));
        assertEquals(A + " is not in conference " + id, err(call("leaveConference", "{'confId':'" + id + "'}")));
        call("joinConference", "{'confId':'" + id + "','password':'pw2'}");
        // An unknown stream id fails and adds no surface.
        assertEquals("no this stream", err(call("subscribeConference", "{'streamId':'nope'}")));
        assertEquals(0, surfaces());
        // A is still in B's conference, so starting another one fails with
        // CONFERENCE_ALREADY_JOINED.
        r = call("starConferenceCall", "{}");
        assertEquals(EMError.CONFERENCE_ALREADY_JOINED, r.last().getJSONObject("err").getInt("code"));
    }

    @Test
    public void conferenceDestroyedUnderAMember() throws Exception {
        String id = server.createConference(B, EMConferenceType.SmallCommunication, "pw2", false, false).getConferenceId();
        Page.Replies events = call("addConferenceListener", "{}");
        call("joinConference", "{'confId':'" + id + "','password':'pw2'}");
        // B destroying the conference reaches A as memberDidLeave, with an error object holding
        // CONFERENCE_DESTROYED.
        server.destroy(B, id);
        JSONObject error = event(events, "memberDidLeave", "error");
        assertEquals(EMError.CONFERENCE_DESTROYED, error.getInt("code"));
        // The conference no longer exists, so leaving it fails with a message starting "no
        // conference".
        assertTrue(err(call("leaveConference", "{'confId':'" + id + "'}")).startsWith("no conference"));
        String mine = startConference(11); // no longer in one
        server.join(B, mine, "pw1");
        p.logout(); // leaves the conference
        // A is already out after logout, so the server refuses A's exit with
        // CONFERENCE_NOT_JOINED.
        assertEquals(EMError.CONFERENCE_NOT_JOINED, assertThrows(HyphenateException.class,
                () -> server.exit(A, mine)).getErrorCode());
    }
}
