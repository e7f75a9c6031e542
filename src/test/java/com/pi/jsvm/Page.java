package com.pi.jsvm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pi.game.BaseGameActivity;
import com.pi.webview.WebViewProxy;

import org.json.JSONArray;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Test helper: the game screen as the app starts it, and a page that calls window.JSBridge.postMessage and
 * reads what the app answers through the scripts it asks the web view to run. Tests using it run with
 * {@code @Config(shadows = ScriptShadowWebView.class)}.
 */
public class Page {
    /**
     * Built by setup(), which runs onCreate through onResume; idle() then runs the main-looper
     * tasks that startup queued.
     */
    public final BaseGameActivity activity;
    public final WebView webView;
    private final WebViewProxy bridge;
    private final List<String> scripts = new ArrayList<>();
    private int nextListener = 1;

    public Page() {
        activity = Robolectric.buildActivity(BaseGameActivity.class).setup().get();
        idle();
        // Assumes the layout nests the web view as the first child of the first child of
        // fl_web_view; another wrapper would break the cast.
        ViewGroup frame = activity.findViewById(com.pi.webview.R.id.fl_web_view);
        webView = (WebView) ((ViewGroup) frame.getChildAt(0)).getChildAt(0);
        // The object the app registered as "JSBridge"; calling postMessage on it is how a page's
        // call reaches the app.
        bridge = (WebViewProxy) shadow().getJavascriptInterface("JSBridge");
    }

    public ShadowWebView shadow() {
        return shadowOf(webView);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A native answer: handle_native_message(listener, code, json) or handle_native_throw_error(...). */
    public static class Answer {
        public final String function;
        public final List<Object> args = new ArrayList<>();

        Answer(String script) throws Exception {
            // The last call in the script is taken. open + 7 skips "window.", so function reads
            // e.g. "handle_native_message".
            int open = script.lastIndexOf("window.handle_native_");
            function = script.substring(open + 7, script.indexOf('(', open));
            // The arguments between the parentheses are parsed as one JSON array. The script must
            // end with ")": window.handle_native_message(3, 0, "[7]") gives args [3, 0, "[7]"].
            JSONTokener tokener = new JSONTokener("[" + script.substring(script.indexOf('(', open) + 1, script.length() - 1) + "]");
            JSONArray array = (JSONArray) tokener.nextValue();
            for (int i = 0; i < array.length(); i++) {
                args.add(array.get(i));
            }
        }

        public int code() {
            // The second argument; JSONTokener yields Integer for small whole numbers, so this
            // cast holds.
            return (Integer) args.get(1);
        }

        /** The JSON the page receives: handle_native_message's third argument parsed as JS would. */
        public JSONArray data() throws Exception {
            // The third argument is a string that holds JSON, so it is parsed a second time.
            return new JSONArray((String) args.get(2));
        }

        public boolean isError() {
            return function.equals("handle_native_throw_error");
        }
    }

    /** Calls a method the way the page's script does; returns the listener id used. */
    public int post(String className, String methodName, int objectId, String paramsJson) {
        // Ids start at 1; 0 is kept for calls that expect no answer.
        int listener = nextListener++;
        bridge.postMessage(className, methodName, objectId, listener, paramsJson);
        // Drains at once, so scripts the call ran synchronously are kept in order ahead of later
        // ones.
        collect();
        return listener;
    }

    /** init: creates an api object and returns its id. */
    public int create(String className) throws Exception {
        // init goes to object id 0; the first element of its data is the new object's id.
        return answerFor(post(className, "init", 0, "[]")).data().getInt(0);
    }

    /** Waits (up to 5 s) for the answer to a listener, running the main looper meanwhile. */
    public Answer answerFor(int listener) throws Exception {
        // An error answer matches any listener, so a failure surfaces in whatever call is waiting.
        return await(a -> a.isError() || ((Integer) a.args.get(0)) == listener);
    }

    /** Whether an answer to the listener has arrived and is not taken yet. */
    public boolean answered(int listener) throws Exception {
        collect();
        for (String script : scripts) {
            // Only success answers count. equals() boxes the listener, so it matches only an
            // Integer first argument.
            if (script.contains("window.handle_native_message") && new Answer(script).args.get(0).equals(listener)) {
                return true;
            }
        }
        return false;
    }

    public Answer await(Predicate<Answer> wanted) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            collect();
            // The loop iterates over a copy because a match is removed from scripts inside it.
            for (String script : new ArrayList<>(scripts)) {
                if (script.contains("window.handle_native_")) {
                    Answer answer = new Answer(script);
                    if (wanted.test(answer)) {
                        // Only the first match is removed, so later answers stay for later waits.
                        // An equal string elsewhere in the list would go first.
                        scripts.remove(script);
                        return answer;
                    }
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no answer; scripts run: " + scripts);
            }
            // Gives background threads time to post their results before the next drain.
            Thread.sleep(20);
        }
    }

    private void collect() {
        // Runs main-looper work first, since answers from other threads reach the web view through
        // it.
        idle();
        ScriptShadowWebView shadow = (ScriptShadowWebView) shadow();
        // This cast needs the ScriptShadowWebView shadow in @Config. Clearing after the copy keeps
        // a script from being taken twice.
        scripts.addAll(shadow.scripts);
        shadow.scripts.clear();
    }
}
