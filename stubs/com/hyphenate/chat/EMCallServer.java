// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMCallStateChangeListener.CallError;
import com.hyphenate.chat.EMCallStateChangeListener.CallState;
import com.hyphenate.chat.EMConferenceManager.EMConferenceRole;
import com.hyphenate.chat.EMConferenceManager.EMConferenceType;
import com.hyphenate.exceptions.EMNoActiveCallException;
import com.hyphenate.exceptions.EMServiceNotReadyException;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The server's calls and conferences, under the server's lock. The managers call these methods
 * for the user logged in here; a test calls the same ones to act as a remote user. Their events
 * reach only the user logged in here at that moment (an invitation waits like a message): a remote
 * user's side is just this state.
 */
public class EMCallServer {
    private static final EMCallServer INSTANCE = new EMCallServer();

    private final EMServer server = EMServer.get();
    /** Each user in a call, with their side of it. */
    private final Map<String, EMCallSession> calls = new HashMap<>();
    private final Map<String, Conference> conferences = new HashMap<>();
    /** Each user in a conference, with that conference. */
    private final Map<String, Conference> joined = new HashMap<>();
    private int callsMade;
    private int conferencesMade;
    private int streamsMade;

    private static class Conference {
        final String id;
        final EMConferenceType type;
        final String password;
        final boolean record;
        final boolean merge;
        final String admin;
        final Map<String, EMConferenceMember> members = new LinkedHashMap<>();
        final Map<String, EMConferenceRole> roles = new HashMap<>();
        final Map<String, EMConferenceStream> streams = new LinkedHashMap<>();

        Conference(String id, EMConferenceType type, String password, boolean record, boolean merge, String admin) {
            this.id = id;
            this.type = type;
            this.password = password;
            this.record = record;
            this.merge = merge;
            this.admin = admin;
        }
    }

    public static EMCallServer get() {
        return INSTANCE;
    }

    private static boolean here(String user) {
        return user != null && user.equals(EMClient.getInstance().currentUser);
    }

    // ---- calls

    /** The user's side of their call, or null. */
    public EMCallSession session(String user) {
        synchronized (server) {
            return calls.get(user);
        }
    }

    /** Calls the user: the caller gets CONNECTING, the callee the incoming-call broadcast. */
    public EMCallSession call(String me, String to, EMCallSession.Type type, String ext, boolean record) throws EMServiceNotReadyException {
        synchronized (server) {
            if (me == null) {
                throw new EMServiceNotReadyException(EMError.USER_NOT_LOGIN, "nobody is logged in");
            }
            try {
                server.checkUser(me);
                server.checkUser(to);
            } catch (HyphenateException e) {
                throw new EMServiceNotReadyException(e.getErrorCode(), e.getMessage());
            }
            if (me.equals(to)) {
                throw new EMServiceNotReadyException(EMError.INVALID_PARAM, "cannot call oneself");
            }
            for (String user : new String[]{me, to}) {
                if (calls.containsKey(user)) {
                    throw new EMServiceNotReadyException(EMError.CALL_BUSY, user + " is in a call");
                }
            }
            String id = "call" + ++callsMade;
            EMCallSession mine = side(id, me, to, type, ext, record, false);
            calls.put(to, side(id, to, me, type, ext, record, true));
            calls.put(me, mine);
            // Listeners hear CONNECTING before this method returns, on the caller's thread and
            // under the server lock, whereas the SDK reports call states later from its own
            // threads.
            if (here(me)) {
                EMClient.getInstance().callManager().changed(CallState.CONNECTING, null);
            }
            Context context = EMClient.getInstance().context;
            if (here(to) && context != null) {
                context.sendBroadcast(new Intent(EMClient.getInstance().callManager().getIncomingCallBroadcastAction())
                        .putExtra("from", me)
                        .putExtra("type", type == EMCallSession.Type.VIDEO ? "video" : "voice"));
            }
            return mine;
        }
    }

    private static EMCallSession side(String id, String local, String remote, EMCallSession.Type type, String ext, boolean record, boolean incoming) {
        EMCallSession s = new EMCallSession();
        s.callId = id;
        s.localName = local;
        s.remoteName = remote;
        s.type = type;
        s.ext = ext;
        s.record = record;
        s.serverRecordId = record ? "record-" + id : null;
        s.incoming = incoming;
        return s;
    }

    /** The callee answers: both sides get CONNECTED then ACCEPTED. */
    public void answer(String me) throws EMNoActiveCallException {
        synchronized (server) {
            EMCallSession s = ringing(me, "answer");
            s.accepted = true;
            calls.get(s.remoteName).accepted = true;
            for (String user : new String[]{s.remoteName, me}) {
                if (here(user)) {
                    EMClient.getInstance().callManager().changed(CallState.CONNECTED, null);
                    EMClient.getInstance().callManager().changed(CallState.ACCEPTED, null);
                }
            }
        }
    }

    /** The callee rejects the call before answering it: DISCONNECTED, REJECTED. */
    public void reject(String me) throws EMNoActiveCallException {
        synchronized (server) {
            hangUp(ringing(me, "reject"), CallError.REJECTED);
        }
    }

    /** Either side hangs up: DISCONNECTED, ERROR_NONE. */
    public void end(String me) throws EMNoActiveCallException {
        synchronized (server) {
            EMCallSession s = calls.get(me);
            if (s == null) {
                throw new EMNoActiveCallException(EMError.CALL_INVALID_ID, "no call in progress");
            }
            hangUp(s, CallError.ERROR_NONE);
        }
    }

    /** The network of the user's call turns unstable or normal again. */
    public void networkChanged(String user, boolean normal) {
        synchronized (server) {
            if (calls.containsKey(user) && here(user)) {
                EMClient.getInstance().callManager().changed(normal ? CallState.NETWORK_NORMAL : CallState.NETWORK_UNSTABLE, null);
            }
        }
    }

    private EMCallSession ringing(String me, String what) throws EMNoActiveCallException {
        EMCallSession s = calls.get(me);
        if (s == null || !s.incoming || s.accepted) {
            throw new EMNoActiveCallException(EMError.CALL_INVALID_ID, "no incoming call to " + what);
        }
        return s;
    }

    private void hangUp(EMCallSession s, CallError why) {
        calls.remove(s.localName);
        calls.remove(s.remoteName);
        for (String user : new String[]{s.localName, s.remoteName}) {
            if (here(user)) {
                EMClient.getInstance().callManager().changed(CallState.DISCONNECTED, why);
            }
        }
    }

    // ---- conferences

    /** Makes a conference with the creator as its admin, and joins it. */
    public EMConference createConference(String me, EMConferenceType type, String password, boolean record, boolean merge) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            notInOne(me);
            Conference c = new Conference("conf" + ++conferencesMade, type, password, record, merge, me);
            conferences.put(c.id, c);
            return enter(me, c);
        }
    }

    /** Joins with the password: the joiner hears of each member and stream already there. */
    public EMConference join(String me, String confId, String password) throws HyphenateException {
        synchronized (server) {
            server.checkUser(me);
            notInOne(me);
            Conference c = conference(confId);
            if (!Objects.equals(c.password, password)) {
                throw new HyphenateException(EMError.CONFERENCE_WRONG_PASSWORD, "wrong password for conference " + confId);
            }
            return enter(me, c);
        }
    }

    private EMConference enter(String me, Conference c) {
        EMConferenceMember m = new EMConferenceMember();
        m.memberId = c.id + ":" + me;
        m.memberName = me;
        for (EMConferenceMember other : new ArrayList<>(c.members.values())) {
            event(me, l -> l.onMemberJoined(other));
        }
        for (EMConferenceStream s : new ArrayList<>(c.streams.values())) {
            event(me, l -> l.onStreamAdded(s.copy()));
        }
        others(c, me, l -> l.onMemberJoined(m));
        c.members.put(me, m);
        c.roles.put(me, me.equals(c.admin) ? EMConferenceRole.Admin
                : c.type == EMConferenceType.LiveStream ? EMConferenceRole.Audience : EMConferenceRole.Talker);
        joined.put(me, c);
        EMConference conf = new EMConference();
        conf.conferenceId = c.id;
        conf.type = c.type;
        conf.role = c.roles.get(me);
        conf.admins.add(c.admin);
        for (String user : c.members.keySet()) {
            if (c.roles.get(user) != EMConferenceRole.Audience) {
                conf.speakers.add(user);
            }
        }
        conf.memberNum = c.members.size();
        conf.record = c.record;
        return conf;
    }

    /** Publishes a stream of the user's: its id, onStreamSetup, and onStreamAdded to the others. */
    public String publish(String me, EMStreamParam param) throws HyphenateException {
        synchronized (server) {
            Conference c = in(me);
            if (c.roles.get(me) == EMConferenceRole.Audience) {
                throw new HyphenateException(EMError.CONFERENCE_PERMISSION_DENIED, "the audience cannot publish");
            }
            List<String> before = voiced(c);
            EMConferenceStream s = new EMConferenceStream();
            s.streamId = "stream" + ++streamsMade;
            s.streamName = param.name;
            s.memberName = me;
            s.username = me;
            s.videoOff = param.videoOff;
            s.audioOff = param.audioOff;
            s.extension = param.extension;
            s.streamType = param.streamType;
            c.streams.put(s.streamId, s);
            event(me, l -> l.onStreamSetup(s.streamId));
            others(c, me, l -> l.onStreamAdded(s.copy()));
            speakers(c, before);
            return s.streamId;
        }
    }

    /** Takes one's own stream off: onStreamRemoved to the others. */
    public void unpublish(String me, String streamId) throws HyphenateException {
        synchronized (server) {
            Conference c = in(me);
            EMConferenceStream s = stream(c, streamId);
            if (!me.equals(s.username)) {
                throw new HyphenateException(EMError.CONFERENCE_STREAM_NOT_FOUND, "stream " + streamId + " is not " + me + "'s");
            }
            List<String> before = voiced(c);
            c.streams.remove(streamId);
            others(c, me, l -> l.onStreamRemoved(s.copy()));
            speakers(c, before);
        }
    }

    public void subscribe(String me, String streamId) throws HyphenateException {
        synchronized (server) {
            stream(in(me), streamId);
            event(me, l -> l.onStreamSetup(streamId));
        }
    }

    public void unsubscribe(String me, String streamId) throws HyphenateException {
        synchronized (server) {
            stream(in(me), streamId);
        }
    }

    /** Turns voice on or off in the user's streams: onStreamUpdate to the others. */
    public void voice(String me, boolean on) throws HyphenateException {
        update(me, true, on);
    }

    /** Turns video on or off in the user's streams: onStreamUpdate to the others. */
    public void video(String me, boolean on) throws HyphenateException {
        update(me, false, on);
    }

    private void update(String me, boolean voice, boolean on) throws HyphenateException {
        synchronized (server) {
            Conference c = in(me);
            List<String> before = voiced(c);
            for (EMConferenceStream s : new ArrayList<>(c.streams.values())) {
                if (me.equals(s.username)) {
                    if (voice) {
                        s.audioOff = !on;
                    } else {
                        s.videoOff = !on;
                    }
                    others(c, me, l -> l.onStreamUpdate(s.copy()));
                }
            }
            speakers(c, before);
        }
    }

    /** Leaves the conference: its streams go (onStreamRemoved), then onMemberExited to the others. */
    public void exit(String me, String confId) throws HyphenateException {
        synchronized (server) {
            leave(me, member(me, conference(confId)));
        }
    }

    /** A member invites a user: onReceiveInvite(confId, password, ext) waits like a message. */
    public void invite(String me, String confId, String user, String ext) throws HyphenateException {
        synchronized (server) {
            Conference c = member(me, conference(confId));
            server.checkUser(user);
            server.deliver(user, () -> EMClient.getInstance().conferenceManager()
                    .event(l -> l.onReceiveInvite(c.id, c.password, ext)));
        }
    }

    /** The admin ends the conference: every other member gets onPassiveLeave. */
    public void destroy(String me, String confId) throws HyphenateException {
        synchronized (server) {
            Conference c = conference(confId);
            if (!c.admin.equals(me)) {
                throw new HyphenateException(EMError.CONFERENCE_PERMISSION_DENIED, "only the admin destroys conference " + confId);
            }
            conferences.remove(confId);
            for (String user : new ArrayList<>(c.members.keySet())) {
                joined.remove(user);
                if (here(user)) {
                    EMClient.getInstance().conferenceManager().left();
                }
                if (!user.equals(me)) {
                    event(user, l -> l.onPassiveLeave(EMError.CONFERENCE_DESTROYED, "conference " + confId + " was destroyed"));
                }
            }
        }
    }

    /** The streams published in the conference, as its members see them. */
    public List<EMConferenceStream> streams(String confId) throws HyphenateException {
        synchronized (server) {
            List<EMConferenceStream> list = new ArrayList<>();
            for (EMConferenceStream s : conference(confId).streams.values()) {
                list.add(s.copy());
            }
            return list;
        }
    }

    /** Leaves whatever conference the user is in (logout). */
    void leaveAny(String me) {
        synchronized (server) {
            Conference c = joined.get(me);
            if (c != null) {
                leave(me, c);
            }
        }
    }

    private void leave(String me, Conference c) {
        List<String> before = voiced(c);
        for (EMConferenceStream s : new ArrayList<>(c.streams.values())) {
            if (me.equals(s.username)) {
                c.streams.remove(s.streamId);
                others(c, me, l -> l.onStreamRemoved(s.copy()));
            }
        }
        EMConferenceMember m = c.members.remove(me);
        c.roles.remove(me);
        joined.remove(me);
        if (here(me)) {
            EMClient.getInstance().conferenceManager().left();
        }
        others(c, me, l -> l.onMemberExited(m));
        speakers(c, before);
    }

    /** The ids of the conference's streams whose voice is on. */
    private static List<String> voiced(Conference c) {
        List<String> ids = new ArrayList<>();
        for (EMConferenceStream s : c.streams.values()) {
            if (!s.audioOff) {
                ids.add(s.streamId);
            }
        }
        return ids;
    }

    /** onSpeakers to every member when the streams whose voice is on are no longer those before. */
    private static void speakers(Conference c, List<String> before) {
        List<String> now = voiced(c);
        if (!now.equals(before)) {
            for (String user : new ArrayList<>(c.members.keySet())) {
                event(user, l -> l.onSpeakers(new ArrayList<>(now)));
            }
        }
    }

    private void notInOne(String me) throws HyphenateException {
        if (joined.containsKey(me)) {
            throw new HyphenateException(EMError.CONFERENCE_ALREADY_JOINED, me + " is already in conference " + joined.get(me).id);
        }
    }

    private Conference conference(String confId) throws HyphenateException {
        Conference c = conferences.get(confId);
        if (c == null) {
            throw new HyphenateException(EMError.CONFERENCE_INVALID_ID, "no conference " + confId);
        }
        return c;
    }

    private static Conference member(String me, Conference c) throws HyphenateException {
        if (!c.members.containsKey(me)) {
            throw new HyphenateException(EMError.CONFERENCE_NOT_JOINED, me + " is not in conference " + c.id);
        }
        return c;
    }

    private Conference in(String me) throws HyphenateException {
        Conference c = joined.get(me);
        if (c == null) {
            throw new HyphenateException(EMError.CONFERENCE_NOT_JOINED, me + " is not in a conference");
        }
        return c;
    }

    private static EMConferenceStream stream(Conference c, String streamId) throws HyphenateException {
        EMConferenceStream s = c.streams.get(streamId);
        if (s == null) {
            throw new HyphenateException(EMError.CONFERENCE_STREAM_NOT_FOUND, "no stream " + streamId + " in conference " + c.id);
        }
        return s;
    }

    private static void event(String user, Consumer<EMConferenceListener> event) {
        if (here(user)) {
            EMClient.getInstance().conferenceManager().event(event);
        }
    }

    private static void others(Conference c, String me, Consumer<EMConferenceListener> event) {
        for (String user : new ArrayList<>(c.members.keySet())) {
            if (!user.equals(me)) {
                event(user, event);
            }
        }
    }
}
