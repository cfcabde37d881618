/*
 * Passes Hyphenate call and conference events to script callbacks, which are held as
 * UZModuleContext fields. Those fields must be set before the events arrive, because an event
 * whose context is null is dropped. setCallStateListener registers a broadcast receiver for
 * incoming calls, and setReciveCallListener adds a call state listener. Both paths end in
 * listenerCallback, which wraps the current call session as JSON. The listener field sends
 * conference member, stream and invite events to conferenceListener, each tagged with an
 * eventType, and keeps streamS in step with streams as they are added, updated and removed.
 */
package com.dorrobex.easechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.chat.EMCallSession;
import com.hyphenate.chat.EMCallStateChangeListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConference;
import com.hyphenate.chat.EMConferenceManager;
import com.hyphenate.chat.EMConferenceMember;
import com.hyphenate.chat.EMConferenceStream;
import com.hyphenate.chat.EMStreamStatistics;
import com.hyphenate.media.EMCallSurfaceView;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseMoule extends UZModule {
    protected AudioManager audioManager;

    /**
     * Each context receives one kind of call event. When a context is null, the payload for that
     * event is still built and then thrown away.
     */
    protected UZModuleContext receiveListener;
    protected UZModuleContext connectingListener;
    protected UZModuleContext connectedListener;
    protected UZModuleContext acceptListener;
    protected UZModuleContext callEndListener;
    protected UZModuleContext networkChangeListener;
    protected UZModuleContext networkNormalListener;

    /**
     * Tracks the conference's live streams by stream id. onStreamAdded fills it, and the removal
     * and update callbacks change it.
     */
    protected HashMap<String, EMConferenceStream> streamS = new HashMap<String, EMConferenceStream>();
    protected HashMap<String, EMCallSurfaceView> streamView = new HashMap<String, EMCallSurfaceView>();

    /**
     * The single target for every event sent by listener. While it is null, each conference event
     * is dropped without error.
     */
    protected UZModuleContext conferenceListener = null;

    public BaseMoule(UZWebView webView) {
        super(webView);
        // Fetched once here so that openSpeakerOn and closeSpeakerOn work on the same
        // AudioManager.
        audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
    }

    protected void setCallStateListener() {
        // The call manager supplies the broadcast action for incoming calls. Each call of this
        // method registers one more receiver, so calling it twice delivers every incoming call to
        // receiveListener twice.
        IntentFilter callFilter = new IntentFilter(EMClient.getInstance().callManager().getIncomingCallBroadcastAction());
        CallReceiver callReceiver = new CallReceiver();
        context().registerReceiver(callReceiver, callFilter);
    }

    protected void setReciveCallListener() {
        // Each call adds another listener to the call manager, so calling it again repeats every
        // state callback.
        EMClient.getInstance().callManager().addCallStateChangeListener(new EMCallStateChangeListener() {
            @Override
            public void onCallStateChanged(CallState callState, CallError fail) {
                // States not listed here are ignored. Only DISCONNECTED passes the error, so that
                // the end callback can report the reason.
                switch (callState) {
                    case CONNECTING: // 正在连接对方
                        listenerCallback(connectingListener, null);
                        break;
                    case CONNECTED: // 双方已经建立连接
                        listenerCallback(connectedListener, null);
                        break;
                    case ACCEPTED: // 电话接通成功
                        listenerCallback(acceptListener, null);
                        break;
                    case DISCONNECTED: // 电话断了
                        listenerCallback(callEndListener, fail);
                        break;
                    case NETWORK_UNSTABLE:
                        listenerCallback(networkChangeListener, null);
                        break;
                    case NETWORK_NORMAL:
                        listenerCallback(networkNormalListener, null);
                        break;
                }
            }
        });

    }


    private class CallReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver reports only through receiveListener. The script gets the call details
            // from the current session, which listenerCallback reads, not from these extras.
            String from = intent.getStringExtra("from");
            String type = intent.getStringExtra("type");
            listenerCallback(receiveListener, null);
        }
    }


    protected void openSpeakerOn() {
        try {
            // The speakerphone is switched on only if it is off. The mode is then set to
            // in-communication, the audio mode for voice over IP calls.
            if (!audioManager.isSpeakerphoneOn())
                audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void closeSpeakerOn() {
        try {
            // Unlike openSpeakerOn, this checks for a null manager. The mode is left at
            // in-communication, so only the speaker routing changes.
            if (audioManager != null) {
                if (audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(false);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a result with a session object and, when fail is non-null, an error object. If no
     * call is active, session is an empty JSON object, so the key is present in both cases.
     */
    private void listenerCallback(UZModuleContext context, EMCallStateChangeListener.CallError fail) {
        HashMap<String, Object> result = new HashMap<>();

        EMCallSession session = EMClient.getInstance().callManager().getCurrentCallSession();

        JSONObject sessionJson = new JSONObject();

        if (session != null) {
            try {
                sessionJson.put("callId", session.getCallId());
                sessionJson.put("localName", session.getLocalName());
                // For example, a video call gives type 1, while a voice call or any other type
                // gives 0.
                if (session.getType() == EMCallSession.Type.VIDEO) {
                    sessionJson.put("type", 1);
                } else {
                    sessionJson.put("type", 0);
                }
                sessionJson.put("remoteName", session.getRemoteName());
                sessionJson.put("serverVideoId", session.getServerRecordId());
                sessionJson.put("willRecord", session.isRecordOnServer());
                sessionJson.put("ext", session.getExt());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        result.put("session", sessionJson);

        // error.msg holds the CallError's toString text.
        if (fail != null) {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("msg", fail.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            result.put("error", errorJson);
        }

        // When the context is null, the result built above is discarded.
        if (context != null) {
            MouleUtil.succes(context, result, false);
        }
    }


    /**
     * Sends a one-off snapshot of the conference. The context is passed straight to
     * MouleUtil.succes without a null check, and the last flag is true, unlike the flag used by
     * the event callbacks.
     */
    protected void conferenceCallback(EMConference conference, UZModuleContext context) {
        JSONObject confJson = new JSONObject();
        try {
            confJson.put("confId", conference.getConferenceId());
            confJson.put("type", conference.getConferenceType().code);
            confJson.put("role", conference.getConferenceRole().code);
            confJson.put("adminIds", conference.getAdmins());
            confJson.put("speakerIds", conference.getSpeakers());
            confJson.put("memberCount", conference.getMemberNum());
            confJson.put("willRecord", conference.isRecordOnServer());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HashMap<String, Object> result = new HashMap<>();
        result.put("conference", confJson);
        MouleUtil.succes(context, result, true);
    }


    /**
     * Every handled event reaches conferenceListener as a map with an eventType key. The handlers
     * with empty bodies forward nothing.
     */
    EMConferenceListener listener = new EMConferenceListener() {

        @Override
        public void onMemberJoined(EMConferenceMember member) {
            JSONObject memberJson = new JSONObject();
            try {
                memberJson.put("memberId", member.memberId);
                memberJson.put("memberName", member.memberName);
                memberJson.put("ext", member.extension);
                callback("memberDidJoin", "member", memberJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onMemberExited(EMConferenceMember member) {
            JSONObject memberJson = new JSONObject();
            try {
                memberJson.put("memberId", member.memberId);
                memberJson.put("memberName", member.memberName);
                memberJson.put("ext", member.extension);
                callback("memberDidLeave", "member", memberJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onStreamAdded(EMConferenceStream stream) {
            // put replaces any earlier stream that has the same id.
            streamS.put(stream.getStreamId(), stream);
            streamCallback("addStream", stream);
        }

        private void streamCallback(String type, EMConferenceStream stream) {
            JSONObject streamJson = new JSONObject();
            try {
                streamJson.put("streamId", stream.getStreamId());
                streamJson.put("streamName", stream.getStreamName());
                streamJson.put("memberName", stream.getMemberName());
                streamJson.put("userName", stream.getUsername());
                // The SDK reports whether video and audio are off, so both flags are negated to
                // give enable values for the script.
                streamJson.put("enableVideo", !stream.isVideoOff());
                streamJson.put("enableVoice", !stream.isAudioOff());
                streamJson.put("ext", stream.getExtension());

                // A NORMAL stream maps to type 0, and every other stream type maps to 1.
                if (stream.getStreamType() == EMConferenceStream.StreamType.NORMAL) {
                    streamJson.put("type", 0);
                } else {
                    streamJson.put("type", 1);
                }
                callback(type, "stream", streamJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStreamRemoved(EMConferenceStream stream) {
            // The removal is reported to the script even for a stream that was never tracked.
            if (streamS.get(stream.getStreamId()) != null) {
                streamS.remove(stream.getStreamId());
            }
            streamCallback("removeStream", stream);
        }

        @Override
        public void onStreamUpdate(EMConferenceStream stream) {
            // Only a stream that is already tracked is replaced. An update for an unknown id is
            // reported but is not added to streamS.
            if (streamS.get(stream.getStreamId()) != null) {
                streamS.remove(stream.getStreamId());
                streamS.put(stream.getStreamId(), stream);
            }
            streamCallback("streamDidUpdate", stream);
        }

        @Override
        public void onPassiveLeave(int error, String message) {
            JSONObject errorJson = new JSONObject();
            try {
                errorJson.put("code", error);
                errorJson.put("msg", message);
                // This uses the same eventType as onMemberExited. The payload key, error here
                // instead of member, tells a forced leave apart from a normal exit.
                callback("memberDidLeave", "error", errorJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onConferenceState(ConferenceState state) {

        }

        @Override
        public void onStreamSetup(String streamId) {
            if (conferenceListener != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("eventType", "streamStartTransmitting");
                result.put("streamId", streamId);
                MouleUtil.succes(conferenceListener, result, false);
            }
        }

        @Override
        public void onSpeakers(List<String> list) {
            if (conferenceListener != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("eventType", "speakerDidChange");
                // Sent as the list's toString text, not as a JSON array.
                result.put("streamIds", list.toString());
                MouleUtil.succes(conferenceListener, result, false);
            }
        }

        @Override
        public void onReceiveInvite(String confId, String password, String extension) {
            JSONObject inviteJson = new JSONObject();
            try {
                inviteJson.put("confId", confId);
                inviteJson.put("password", password);
                inviteJson.put("ext", extension);
                callback("receiveInvite", "invited", inviteJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRoleChanged(EMConferenceManager.EMConferenceRole role) {

        }

        // Wraps the JSON under key next to eventType. When json is null, only eventType is sent.
        private void callback(String type, String key, JSONObject json) {
            if (conferenceListener != null) {
                HashMap<String, Object> result = new HashMap<>();
                result.put("eventType", type);
                if (json != null) {
                    result.put(key, json);
                }
                MouleUtil.succes(conferenceListener, result, false);
            }
        }

        @Override
        public void onStreamStatistics(EMStreamStatistics statistics) {

        }
    };


}
