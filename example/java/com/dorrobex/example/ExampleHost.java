package com.dorrobex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrobex.easechat.MyApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays the app engine's part for the modules: starts the app with example/config.xml, opens one
 * page and runs a calls file (system property "calls"), one `module.method {json}` a line.
 * Every reply is printed on one line with the call it answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private static final Map<String, String> MODULES = Map.of(
            "easeChat", "com.dorrobex.easechat.EaseChat",
            "apiDemo", "com.landato.moduleapi.ApiDemo");

    private final Map<String, UZModule> modules = new HashMap<>();
    private UZWebView page;

    @Test
    public void run() throws Exception {
        AppInfo appInfo = AppInfo.fromConfig(new File("example/config.xml"));
        new MyApplication().onApplicationCreate(RuntimeEnvironment.getApplication(), appInfo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity, appInfo, new File("example").getAbsolutePath());
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/chat.calls")).toPath())) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
                call(line);
                settle(before);
            }
        }
    }

    private void call(final String line) {
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        int dot = name.indexOf('.');
        try {
            if (dot < 0) {
                throw new IllegalArgumentException("expected module.method");
            }
            JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            UZModule module = module(name.substring(0, dot));
            UZModuleContext context = new UZModuleContext(params, (success, ret, err, keep) ->
                    System.out.println(line + " -> " + (success ? "success " + ret : "error " + ret + " err " + err)));
            module.getClass().getMethod("jsmethod_" + name.substring(dot + 1), UZModuleContext.class)
                    .invoke(module, context);
        } catch (InvocationTargetException e) {
            System.out.println(line + " -> threw " + e.getCause());
        } catch (Exception e) {
            System.out.println(line + " -> cannot call: " + e);
        }
    }

    /** Makes each module the first time a line names it, as the engine does. */
    private UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            if (!MODULES.containsKey(name)) {
                throw new IllegalArgumentException("no module " + name);
            }
            module = (UZModule) Class.forName(MODULES.get(name))
                    .getConstructor(UZWebView.class).newInstance(page);
            modules.put(name, module);
        }
        return module;
    }

    /** Runs the main looper and waits for threads started since the call, until all is quiet. */
    private void settle(Set<Thread> before) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.isAlive()) {
                    t.join(50);
                    Thread.State s = t.getState();
                    busy |= s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED;
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }
}
