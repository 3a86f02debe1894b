package com.by.yuquan.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.by.yuquan.app.webview.AutoWebViewActivity1;
import com.by.yuquan.app.webview.base1.DWebView;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** The page screen as the launcher starts it, driven as the page's script drives it. */
public class Page {

    public final ActivityController<AutoWebViewActivity1> controller;
    public final AutoWebViewActivity1 activity;

    public DWebView webView() {
        return activity.webView;
    }

    public Page(Intent intent) {
        RecordingWebView.scripts.clear();
        controller = Robolectric.buildActivity(AutoWebViewActivity1.class, intent).setup();
        activity = controller.get();
    }

    public static Intent launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The page's dsBridge.call(method, data, callback): the JSON the page sends, through the JS entry. */
    public void call(String method, String data) throws Exception {
        Object entry = shadowOf(webView()).getJavascriptInterface("_dsbridge");
        Method call = entry.getClass().getMethod("call", String.class, String.class);
        call.setAccessible(true);
        call.invoke(entry, method, "{\"data\":" + data + ",\"_dscbstub\":\"dscb0\"}");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page's callback received, or null when it got nothing. */
    public Object answer() throws Exception {
        String last = RecordingWebView.scripts.get(RecordingWebView.scripts.size() - 1);
        return last.startsWith("try{dscb0(") ? new JSONArray(last.substring(10, last.indexOf("[0]);"))).opt(0) : null;
    }

    /** Runs the main looper until the condition holds (or 2 s pass). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return condition.getAsBoolean();
    }
}
