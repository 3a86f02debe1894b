package com.by.yuquan.app;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Robolectric's WebView runs no script: this shadow keeps every script the page would run, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    public static final List<String> scripts = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        scripts.add(url);
        super.loadUrl(url);
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
