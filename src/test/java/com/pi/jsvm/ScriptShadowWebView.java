package com.pi.jsvm;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Test shadow: keeps every script the app asks a web view to run, not only the last. */
@Implements(WebView.class)
public class ScriptShadowWebView extends ShadowWebView {
    public final List<String> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        // Calls super so ShadowWebView still records the last script for its own getters.
        super.evaluateJavascript(script, callback);
        // Every script is kept in order. Page drains and clears this list on the test thread.
        scripts.add(script);
    }
}
