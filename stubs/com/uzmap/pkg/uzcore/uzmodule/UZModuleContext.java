// Stand-in for the app engine's call context (com.uzmap): one script call's parameters and the
// way back to the page. The host makes it from the call's JSON and a Receiver of the replies.
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** Gets every reply, in order; delete says whether this reply closes the call. */
    public interface Receiver {
        void reply(boolean success, JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject mParams;
    private final Receiver mReceiver;

    public UZModuleContext(JSONObject params, Receiver receiver) {
        mParams = params;
        mReceiver = receiver;
    }

    public synchronized String optString(String key) {
        return mParams.optString(key);
    }

    public synchronized String optString(String key, String fallback) {
        return mParams.optString(key, fallback);
    }

    public synchronized int optInt(String key) {
        return mParams.optInt(key);
    }

    public synchronized int optInt(String key, int fallback) {
        return mParams.optInt(key, fallback);
    }

    public synchronized boolean optBoolean(String key) {
        return mParams.optBoolean(key);
    }

    public synchronized boolean optBoolean(String key, boolean fallback) {
        return mParams.optBoolean(key, fallback);
    }

    public synchronized double optDouble(String key) {
        return mParams.optDouble(key);
    }

    public synchronized JSONObject optJSONObject(String key) {
        return mParams.optJSONObject(key);
    }

    public synchronized JSONArray optJSONArray(String key) {
        return mParams.optJSONArray(key);
    }

    public synchronized void success(JSONObject ret, boolean delete) {
        mReceiver.reply(true, ret, null, delete);
    }

    public synchronized void error(JSONObject ret, JSONObject err, boolean delete) {
        mReceiver.reply(false, ret, err, delete);
    }
}
