// Stand-in for the identity-check SDK's flow starter (com.authreal.api). No camera or checking
// service here: it keeps what it is given, and each flow answers its listener once, at once, with
// JSON text naming the flow and holding those values.
package com.authreal.api;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AuthBuilder {
    private final JSONObject mValues = new JSONObject();
    private final OnResultListener mListener;

    public AuthBuilder(String orderId, String authKey, String notifyUrl, OnResultListener listener) {
        mListener = listener;
        set("orderId", orderId);
        set("authKey", authKey);
        set("notifyUrl", notifyUrl);
    }

    public AuthBuilder(String orderId, String authKey, String sign, String signTime, String notifyUrl,
                       OnResultListener listener) {
        this(orderId, authKey, notifyUrl, listener);
        set("sign", sign);
        set("signTime", signTime);
    }

    public void setLiveSafeMode(int mode) {
        set("liveSafeMode", mode);
    }

    public void setOCRClarityLevel(int level) {
        set("ocrClarityLevel", level);
    }

    public void setIDCard(String idName, String idNumber) {
        set("idName", idName);
        set("idNumber", idNumber);
    }

    public void isOpenVibrate(boolean on) {
        set("openVibrate", on);
    }

    public void isOpenLocalAlbum(boolean on) {
        set("openLocalAlbum", on);
    }

    public void isOpenFlashlight(boolean on) {
        set("openFlashlight", on);
    }

    public void isOpenLivenessVoice(boolean on) {
        set("openLivenessVoice", on);
    }

    public void canEditIDNumber(boolean on) {
        set("canEditIDNumber", on);
    }

    public void isManualOCR(boolean on) {
        set("manualOCR", on);
    }

    public void isSupportManualBank(boolean on) {
        set("manualBank", on);
    }

    public void isSupportManualDrive(boolean on) {
        set("manualDrive", on);
    }

    public void isSupportManualVehicle(boolean on) {
        set("manualVehicle", on);
    }

    public void setSingleDriveFront(boolean on) {
        set("singleDriveFront", on);
    }

    public void setSingleVehicleFront(boolean on) {
        set("singleVehicleFront", on);
    }

    /**
     * The activity goes unused in this stub, and the listener hears back on the caller's thread
     * before this method returns. The SDK opens its own screens from the activity and answers once
     * the user has finished them.
     */
    public void faceAuth(Activity activity) {
        answer("faceAuth");
    }

    public void faceAuthSimple(Activity activity) {
        answer("faceAuthSimple");
    }

    public void faceIdentify(Activity activity, VideoParameter parameter) {
        set("linkOrderId", parameter.linkOrderId);
        set("hasPhoto", parameter.customerBitmap64 != null && !parameter.customerBitmap64.isEmpty());
        answer("faceIdentify");
    }

    public void idSingleRecognize(Activity activity) {
        answer("idSingleRecognize");
    }

    public void bankCardOCR(Activity activity) {
        answer("bankCardOCR");
    }

    public void driveLicenceOCR(Activity activity) {
        answer("driveLicenceOCR");
    }

    public void vehicleLicenceOCR(Activity activity) {
        answer("vehicleLicenceOCR");
    }

    private void set(String key, Object value) {
        try {
            mValues.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void answer(String flow) {
        JSONObject result = new JSONObject();
        try {
            result.put("flow", flow);
            for (Iterator<String> keys = mValues.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, mValues.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mListener.onResult(result.toString());
    }
}
