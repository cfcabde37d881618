/*
 * Drives the modules the way a page would, under Robolectric. run sets up the application from
 * example/config.xml, builds one activity and one UZWebView, and then reads the calls file line by
 * line. Each line that is not blank and does not start with # goes to call. Lines starting with
 * `server.` are sent to server, which uses reflection on com.hyphenate.chat. Any other line makes
 * its module through module on first use and invokes its jsmethod_ method with a UZModuleContext
 * whose callback prints each reply. After every line, settle runs the main looper and waits on
 * threads the call started, so replies from background work are printed before the next line runs.
 * The modules map lives for the whole file, so a module keeps its state from one line to the next.
 */
package com.dorrobex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dorrobex.easechat.MyApplication;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Plays the app engine's part for the modules: starts the app with example/config.xml, opens one
 * page and runs a calls file (system property "calls"), one `module.method {json}` a line, or
 * `server.CLASS.METHOD [args]` to act as a remote user through the chat stand-in's server.
 * Every reply is printed on one line with the call it answers; one that comes after a reply that
 * closed the call is marked, as the page would not get it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /**
     * Maps each page name to its module class. Only these two names can be called; any other name
     * fails in module with "no module".
     */
    private static final Map<String, String> MODULES = Map.of(
            "easeChat", "com.dorrobex.easechat.EaseChat",
            "apiDemo", "com.landato.moduleapi.ApiDemo");

    /**
     * Holds the module instances made so far, keyed by page name, so there is one instance per
     * name for the whole run.
     */
    private final Map<String, UZModule> modules = new HashMap<>();
    /**
     * The single page that every module is built with. It is set in run before any line is called,
     * so module must not run earlier.
     */
    private UZWebView page;

    @Test
    public void run() throws Exception {
        AppInfo appInfo = AppInfo.fromConfig(new File("example/config.xml"));
        // The application is created before any page or module exists, and it gets the same
        // AppInfo that the page is given next.
        new MyApplication().onApplicationCreate(RuntimeEnvironment.getApplication(), appInfo);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        page = new UZWebView(activity, appInfo, new File("example").getAbsolutePath());
        // The file defaults to example/chat.calls when the property is absent, and the path is
        // resolved against the working directory.
        for (String line : Files.readAllLines(new File(System.getProperty("calls", "example/chat.calls")).toPath())) {
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                // Threads that are alive before the call are recorded, so settle waits only for
                // threads that this call started.
                Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
                call(line);
                settle(before);
            }
        }
    }

    private void call(final String line) {
        // Everything before the first space is the name and the rest is the JSON argument. With no
        // space the line is only a name, so `easeChat.logout` gets {}.
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        int dot = name.indexOf('.');
        try {
            if (dot < 0) {
                throw new IllegalArgumentException("expected module.method");
            }
            // This check comes before the module lookup. A line such as `server.EMServer.send
            // [...]` therefore never reaches module, and its arguments are a JSON array rather
            // than an object.
            if (name.startsWith("server.")) {
                server(line, name.substring(dot + 1), new JSONArray(space < 0 ? "[]" : line.substring(space + 1)));
                return;
            }
            JSONObject params = new JSONObject(space < 0 ? "{}" : line.substring(space + 1));
            UZModule module = module(name.substring(0, dot));
            // A one-element array lets the lambda change the flag. Once a reply arrives with
            // delete true, every later reply is printed as not delivered.
            final boolean[] closed = {false};
            UZModuleContext context = new UZModuleContext(params, (success, ret, err, delete) -> {
                System.out.println(line + " -> " + (closed[0] ? "not delivered, the call was closed: " : "")
                        + (success ? "success " + ret : "error " + ret + " err " + err));
                // The flag is set after printing, so the reply that closes the call is itself
                // printed normally.
                closed[0] |= delete;
            });
            // The module method is found by name as jsmethod_ plus the part after the dot; for
            // example, `easeChat.login` calls jsmethod_login(UZModuleContext). A missing method
            // falls into the generic catch and prints "cannot call".
            module.getClass().getMethod("jsmethod_" + name.substring(dot + 1), UZModuleContext.class)
                    .invoke(module, context);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the module method arrives wrapped, so printing its cause
            // shows the module's own exception.
            System.out.println(line + " -> threw " + e.getCause());
        } catch (Exception e) {
            System.out.println(line + " -> cannot call: " + e);
        }
    }

    /** Calls the public method of com.hyphenate.chat.CLASS.get() that takes as many arguments. */
    private void server(String line, String name, JSONArray args) throws Exception {
        // name has the form CLASS.METHOD. The class is loaded from com.hyphenate.chat, and its
        // static get() supplies the instance to call.
        int dot = name.indexOf('.');
        Class<?> type = Class.forName("com.hyphenate.chat." + name.substring(0, dot));
        Object server = type.getMethod("get").invoke(null);
        // The first public method with a matching name and argument count is used. Overloads with
        // the same count are not told apart, and getMethods returns methods in no fixed order.
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(name.substring(dot + 1)) && types.length == args.length()) {
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                System.out.println(line + " -> returned " + method.invoke(server, values));
                return;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.length() + " arguments");
    }

    /** A JSON value as the parameter type: a JSON object fills a new one through its setters. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type) throws Exception {
        // JSON null becomes Java null whatever the parameter type.
        if (value == JSONObject.NULL) {
            return null;
        } else if (type.isEnum()) {
            // An enum takes the constant's name, such as "VIDEO" for EMCallSession.Type. A value
            // that is not a string fails with ClassCastException.
            return Enum.valueOf((Class) type, (String) value);
        } else if (value instanceof JSONArray) {
            // Array items are read as strings whatever their JSON type. The result is a String[]
            // for an array parameter and a List for any other type.
            String[] items = new String[((JSONArray) value).length()];
            for (int i = 0; i < items.length; i++) {
                items[i] = ((JSONArray) value).getString(i);
            }
            return type.isArray() ? items : Arrays.asList(items);
        } else if (value instanceof JSONObject) {
            // The type needs a public no-argument constructor. Each key becomes a setter name, so
            // name maps to setName, and its value is converted recursively to that setter's
            // parameter type. Keys without a matching setter are ignored.
            Object bean = type.getConstructor().newInstance();
            for (String key : (Iterable<String>) ((JSONObject) value)::keys) {
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    // Every one-argument overload with this name is called, each with the value
                    // converted to its own parameter type.
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(bean, convert(((JSONObject) value).get(key), method.getParameterTypes()[0]));
                    }
                }
            }
            return bean;
        } else if (type == int.class) {
            // A JSON number may be parsed as any Number subtype, so int and long parameters are
            // narrowed or widened here. A String parameter gets the value's text, and any other
            // type gets the value as parsed.
            return ((Number) value).intValue();
        } else if (type == long.class) {
            return ((Number) value).longValue();
        }
        return type == String.class ? value.toString() : value;
    }

    /** Makes each module the first time a line names it, as the engine does. */
    private UZModule module(String name) throws Exception {
        UZModule module = modules.get(name);
        if (module == null) {
            if (!MODULES.containsKey(name)) {
                throw new IllegalArgumentException("no module " + name);
            }
            // The module gets the page through its UZWebView constructor. A class without that
            // constructor fails here, and the line prints "cannot call".
            module = (UZModule) Class.forName(MODULES.get(name))
                    .getConstructor(UZWebView.class).newInstance(page);
            modules.put(name, module);
        }
        return module;
    }

    /** Runs the main looper and waits for threads started since the call, until all is quiet. */
    private void settle(Set<Thread> before) throws InterruptedException {
        // Waiting is capped at ten seconds per line. A thread that never ends delays the file by
        // that much but does not stop it.
        long end = System.currentTimeMillis() + 10_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            // Queued main-looper work runs first, because it may start threads or deliver replies.
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.isAlive()) {
                    // join(50) gives each new thread up to 50 ms. A thread that has ended or is
                    // waiting counts as quiet; only RUNNABLE or BLOCKED threads keep the loop
                    // going.
                    t.join(50);
                    Thread.State s = t.getState();
                    busy |= s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED;
                }
            }
            // Threads may post to the main looper while they are being joined, so the looper is
            // checked again before the loop decides everything is quiet.
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
        }
    }
}
