/*
 * WebView with a two-way JSON bridge. Calls from the page enter through the _dsbridge interface
 * and are routed by namespace to a registered object, which is invoked by reflection. The call
 * either returns its data at once or runs asynchronously through a CompletionHandler that later
 * evaluates the page's callback stub. Calls from native code through callHandler get an increasing
 * id and, optionally, a handler in handlerMap, which the page's replies to _dsb.returnValue look
 * up. All script evaluation is forced onto the main thread.
 */
package com.by.yuquan.app.webview.base1;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;

/**
 * DSBridge 3：页面经 _dsbridge.call 调用 Java，Java 经 _handleMessageFromNative 调用页面
 */
public class DWebView extends WebView {

    /**
     * Bridge objects keyed by namespace. The default namespace is the empty string, and
     * registering a namespace again replaces the earlier object.
     */
    private final HashMap<String, Object> javaScriptNamespaceInterfaces = new HashMap<>();
    /**
     * Handlers waiting on calls from native code, keyed by callback id; each is removed when the
     * page marks its reply complete.
     */
    private final HashMap<Integer, OnReturnValue> handlerMap = new HashMap<>();
    /**
     * Starts at 0 and grows by one per callHandler call, whether or not a handler is given.
     */
    private int callID = 0;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Only this entry object is a real JavaScript interface; every other object is reached
        // through it by call.
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String argStr) {
                return DWebView.this.call(methodName, argStr);
            }
        }, "_dsbridge");
        // The page returns values for callHandler calls here, as _dsb.returnValue.
        addJavascriptObject(new Object() {
            @JavascriptInterface
            public void returnValue(Object obj) throws JSONException {
                JSONObject jsonObject = (JSONObject) obj;
                int id = jsonObject.getInt("id");
                OnReturnValue handler = handlerMap.get(id);
                if (handler != null) {
                    handler.onValue(jsonObject.opt("data"));
                    // complete defaults to true, so a reply without it removes the handler, while
                    // complete:false keeps the handler for further values.
                    if (jsonObject.optBoolean("complete", true)) handlerMap.remove(id);
                }
            }
        }, "_dsb");
    }

    public void addJavascriptObject(Object object, String namespace) {
        // A null namespace is stored as "", the key used when a page method name has no dot.
        javaScriptNamespaceInterfaces.put(namespace == null ? "" : namespace, object);
    }

    public <T> void callHandler(String method, Object[] args, OnReturnValue<T> handler) {
        int id = callID++;
        // Without a handler, the id is still used up and any reply to it is ignored.
        if (handler != null) handlerMap.put(id, handler);
        try {
            // data is a JSON string, not an array. Example: the first call of deviceType with
            // ["android"] sends method deviceType, callbackId 0 and data "[\"android\"]".
            JSONObject info = new JSONObject().put("method", method).put("callbackId", id)
                    .put("data", new JSONArray(Arrays.asList(args)).toString());
            evaluate("window._handleMessageFromNative(" + info + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String call(String methodName, String argStr) {
        // Splits at the last dot: "api.getUser" gives namespace api and method getUser, "a.b.c"
        // gives namespace a.b, and "getUser" gives namespace "".
        int dot = methodName.lastIndexOf('.');
        Object jsb = javaScriptNamespaceInterfaces.get(dot < 0 ? "" : methodName.substring(0, dot));
        String name = methodName.substring(dot + 1);
        JSONObject ret = new JSONObject();
        try {
            // code starts at -1 and becomes 0 only after the method has been invoked without an
            // exception.
            ret.put("code", -1);
            if (jsb == null) return ret.toString();
            JSONObject args = new JSONObject(argStr);
            Object arg = args.opt("data");
            // _dscbstub names the page's callback function; without it, an async method's result
            // is dropped.
            final String callback = args.optString("_dscbstub", null);
            Method method;
            boolean async = true;
            try {
                // A public (Object, CompletionHandler) method is preferred, then a public (Object)
                // method called synchronously. If neither exists, getMethod throws and the reply
                // keeps code -1.
                method = jsb.getClass().getMethod(name, Object.class, CompletionHandler.class);
            } catch (NoSuchMethodException e) {
                method = jsb.getClass().getMethod(name, Object.class);
                async = false;
            }
            // Methods without @JavascriptInterface are refused with code -1.
            if (method.getAnnotation(JavascriptInterface.class) == null) return ret.toString();
            method.setAccessible(true);
            if (async) {
                method.invoke(jsb, arg, new CompletionHandler<Object>() {
                    @Override
                    public void complete(Object retValue) {
                        if (callback != null) {
                            // The value is wrapped in a JSON array and read back with [0], so
                            // strings, numbers and null all become valid script. The stub is then
                            // deleted, so only the first completion reaches the page.
                            evaluate("try{" + callback + "(" + new JSONArray().put(retValue) + "[0]);delete window." + callback + ";}catch(e){}");
                        }
                    }
                });
            } else {
                // Synchronous results go back in the reply's data field.
                ret.put("data", method.invoke(jsb, arg));
            }
            ret.put("code", 0);
        } catch (Exception e) {
            // Errors, including those thrown inside the invoked method, are only printed.
            e.printStackTrace();
        }
        return ret.toString();
    }

    private void evaluate(final String script) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        };
        // evaluateJavascript must run on the main thread, and bridge calls arrive on other
        // threads, so those are posted there.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run();
        else post(run);
    }
}
