package com.dorrobex.easechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.hyphenate.chat.EMClient;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** One page with EaseChat on it, as the example host joins them; replies are kept per call. */
class Page {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final EaseChat chat = new EaseChat(new UZWebView(activity, new AppInfo(), activity.getFilesDir().getPath()));

    /** The replies to one call: ret objects, with the err object under "err" on error(). */
    static class Replies extends ArrayList<JSONObject> {
        /** Set by a reply that closed the call: the engine gives the page no later one. */
        boolean closed;

        JSONObject last() {
            return get(size() - 1);
        }
    }

    Replies call(String method, String json) throws Exception {
        Replies replies = new Replies();
        UZModuleContext context = new UZModuleContext(new JSONObject(json), (ok, ret, err, delete) -> {
            try {
                if (!replies.closed) {
                    replies.add(new JSONObject(ret.toString()).put("err", err));
                }
                replies.closed |= delete;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        EaseChat.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(chat, context);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t)) {
                t.join(5000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return replies;
    }

    /** Logs the user in here, after logging out whoever is. */
    Replies login(String user) throws Exception {
        logout();
        return call("login", "{\"username\":\"" + user + "\",\"password\":\"pw\"}");
    }

    void logout() throws Exception {
        if (EMClient.getInstance().getCurrentUser() != null) {
            call("logout", "{}");
        }
    }

    /** Registers each user with the password "pw". */
    void register(String... users) throws Exception {
        for (String user : users) {
            call("easeRegister", "{\"username\":\"" + user + "\",\"password\":\"pw\"}");
        }
    }
}
