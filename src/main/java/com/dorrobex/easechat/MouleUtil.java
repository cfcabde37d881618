/*
 * Builds the module's reply objects and hands them to UZModuleContext. succes puts status true
 * plus the map's entries into one object. error puts status false into the first object and code
 * and msg into a second. Errors always close the call. The one-argument succes closes it as well,
 * while the three-argument form leaves that choice to the caller.
 */
package com.dorrobex.easechat;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies in the module's own shape: status true or false in the first object, code and msg in
 * the error object.
 */
public class MouleUtil {

    public static void succes(UZModuleContext context) {
        succes(context, new HashMap<String, Object>(), true);
    }

    /** The map's entries go beside status. */
    public static void succes(UZModuleContext context, HashMap<String, Object> result, boolean delete) {
        JSONObject ret = new JSONObject();
        try {
            ret.put("status", true);
            for (Map.Entry<String, Object> entry : result.entrySet()) {
                ret.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException while filling the object is only printed, so the page still receives
        // whatever had been put before it.
        context.success(ret, delete);
    }

    public static void error(UZModuleContext context, String msg) {
        // When no code is given, the page sees -1.
        error(context, -1, msg);
    }

    public static void error(UZModuleContext context, int code, String msg) {
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try {
            ret.put("status", false);
            err.put("code", code);
            err.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        context.error(ret, err, true);
    }
}
