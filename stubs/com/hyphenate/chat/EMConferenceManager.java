// Stand-in for the chat SDK (com.hyphenate): a small in-memory replacement, see STAND-INS.md.
package com.hyphenate.chat;

import com.hyphenate.EMConferenceListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.media.EMCallSurfaceView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** This device's conferences: they live on {@link EMCallServer}; views, camera and rate are kept here. */
public class EMConferenceManager {
    public enum EMConferenceType {
        SmallCommunication(10), LargeCommunication(11), LiveStream(12);

        public final int code;

        EMConferenceType(int code) {
            this.code = code;
        }
    }

    public enum EMConferenceRole {
        Audience(1), Talker(3), Admin(7);

        public final int code;

        EMConferenceRole(int code) {
            this.code = code;
        }
    }

    /** A server call made as the user logged in here. */
    private interface Act<T> {
        T run(String me) throws HyphenateException;
    }

    private interface Step {
        void run(String me) throws HyphenateException;
    }

    private final List<EMConferenceListener> listeners = new CopyOnWriteArrayList<>();
    private EMCallSurfaceView localView;
    private final Map<String, EMCallSurfaceView> remoteViews = new HashMap<>();
    private boolean backCamera;
    private int maxVideoKbps;

    public void addConferenceListener(EMConferenceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeConferenceListener(EMConferenceListener listener) {
        listeners.remove(listener);
    }

    void event(Consumer<EMConferenceListener> event) {
        for (EMConferenceListener listener : listeners) {
            event.accept(listener);
        }
    }

    /**
     * Runs the call and answers the callback on the caller's thread before returning, where the
     * SDK's conference calls complete asynchronously.
     */
    private static <T> void answer(Act<T> act, EMValueCallBack<T> callback) {
        T value;
        try {
            value = act.run(EMClient.getInstance().me());
        } catch (HyphenateException e) {
            callback.onError(e.getErrorCode(), e.getMessage());
            return;
        }
        callback.onSuccess(value);
    }

    public void createAndJoinConference(EMConferenceType type, String password, boolean record, boolean merge, EMValueCallBack<EMConference> callback) {
        answer(me -> EMCallServer.get().createConference(me, type, password, record, merge), callback);
    }

    public void joinConference(String confId, String password, EMValueCallBack<EMConference> callback) {
        answer(me -> EMCallServer.get().join(me, confId, password), callback);
    }

    public void exitConference(String confId) throws HyphenateException {
        EMCallServer.get().exit(EMClient.getInstance().me(), confId);
    }

    public void destroyConference(String confId) throws HyphenateException {
        EMCallServer.get().destroy(EMClient.getInstance().me(), confId);
    }

    public void setLocalSurfaceView(EMCallSurfaceView view) {
        localView = view;
    }

    public void publish(EMStreamParam param, EMValueCallBack<String> callback) {
        answer(me -> EMCallServer.get().publish(me, param), callback);
    }

    public void unpublish(String streamId, EMValueCallBack<String> callback) {
        answer(me -> {
            EMCallServer.get().unpublish(me, streamId);
            return streamId;
        }, callback);
    }

    public void subscribe(EMConferenceStream stream, EMCallSurfaceView view, EMValueCallBack<String> callback) {
        answer(me -> {
            EMCallServer.get().subscribe(me, stream.getStreamId());
            // The view is only remembered here, and nothing is rendered into it as the SDK does
            // with a subscribed stream.
            remoteViews.put(stream.getStreamId(), view);
            return stream.getStreamId();
        }, callback);
    }

    public void unsubscribe(EMConferenceStream stream, EMValueCallBack<String> callback) {
        answer(me -> {
            EMCallServer.get().unsubscribe(me, stream.getStreamId());
            remoteViews.remove(stream.getStreamId());
            return stream.getStreamId();
        }, callback);
    }

    public void switchCamera() {
        // Only flips a flag, where the SDK switches the capturing camera between front and back.
        backCamera = !backCamera;
    }

    public void openVoiceTransfer() {
        quietly(me -> EMCallServer.get().voice(me, true));
    }

    public void closeVoiceTransfer() {
        quietly(me -> EMCallServer.get().voice(me, false));
    }

    public void openVideoTransfer() {
        quietly(me -> EMCallServer.get().video(me, true));
    }

    public void closeVideoTransfer() {
        quietly(me -> EMCallServer.get().video(me, false));
    }

    /** These calls have no way to answer: outside a conference they do nothing. */
    private static void quietly(Step step) {
        try {
            step.run(EMClient.getInstance().me());
        } catch (HyphenateException e) {
            // nobody logged in or not in a conference: nothing to change
        }
    }

    public void updateVideoMaxKbps(int maxKbps) {
        // The limit is only stored, and nothing applies it to published video as the SDK does.
        maxVideoKbps = maxKbps;
    }

    /** The user logged in here is out of their conference: its views go. */
    void left() {
        localView = null;
        remoteViews.clear();
    }

    /** Logout leaves the conference the user is in. */
    void leaveOnLogout() {
        EMCallServer.get().leaveAny(EMClient.getInstance().currentUser);
    }
}
