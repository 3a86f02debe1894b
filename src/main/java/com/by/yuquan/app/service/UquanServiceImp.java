/*
 * Base for backend services: posts form-encoded parameters to a URL on a new thread, parses the
 * JSON reply into HashMaps and ArrayLists, and reports the result to an OnLoadListener. call
 * treats only code "0" as success, callBackAll hands every parsed reply to success, and
 * callAsToken adds the stored token first. Transport and parse errors go to fail with code -1 and
 * the exception text. Listener methods run on the worker thread, not the UI thread.
 */
package com.by.yuquan.app.service;

import android.content.Context;

import com.by.yuquan.base.SharedPreferencesUtils;
import com.by.yuquan.base.liftful.OnLoadListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class UquanServiceImp {

    /**
     * Read by callAsToken to fetch the stored token.
     */
    protected Context context;

    public UquanServiceImp(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected void call(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        send(url, params, listener, false);
    }

    protected void callBackAll(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        send(url, params, listener, true);
    }

    protected void callAsToken(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        // Writes into the caller's map, so the token stays in it afterwards; with no stored token,
        // the value sent is the empty string.
        params.put("token", String.valueOf(SharedPreferencesUtils.get(context, "TOKEN", "")));
        call(url, params, listener);
    }

    private void send(final String url, final HashMap<String, String> params, final OnLoadListener<HashMap> listener, final boolean all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap reply;
                try {
                    // Connection errors, an error HTTP status raised on reading, and a reply that
                    // is not a JSON object all end up in the catch.
                    reply = (HashMap) toJava(new JSONObject(post(url, params)));
                } catch (Exception e) {
                    reply = new HashMap();
                    reply.put("code", -1);
                    reply.put("msg", String.valueOf(e));
                    listener.fail(reply);
                    return;
                }
                // code is compared as text, so a numeric 0 and a string "0" both count, while a
                // reply without code gives "null". Example: {code:1} goes to fail through call but
                // to success through callBackAll.
                if (all || "0".equals(String.valueOf(reply.get("code")))) listener.success(reply);
                else listener.fail(reply);
            }
        }).start();
    }

    private static String post(String url, HashMap<String, String> params) throws Exception {
        // Builds URL-encoded key=value& pairs in UTF-8, so {a:"x y"} gives a=x+y&. The trailing &
        // is left in, a null value is sent as the text null, and an empty map sends an empty body.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append('&');
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        // setDoOutput makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException, which send turns into fail.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /**
     * Recursively converts org.json values: objects become HashMap, arrays become ArrayList and
     * JSONObject.NULL becomes null, while strings, numbers and booleans pass through unchanged.
     * Example: {a:[1,null]} becomes {a=[1, null]}.
     */
    private static Object toJava(Object value) throws Exception {
        if (value instanceof JSONObject) {
            HashMap map = new HashMap();
            for (Iterator<String> keys = ((JSONObject) value).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            ArrayList list = new ArrayList();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toJava(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
