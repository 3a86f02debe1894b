package com.by.yuquan.app.service;

import android.content.Context;

import com.by.yuquan.base.SharedPreferencesUtils;
import com.by.yuquan.base.liftful.OnLoadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sends form parameters to the backend off the main thread and hands the JSON reply over as a HashMap.
 */
public class UquanServiceImp {

    protected Context context;

    public UquanServiceImp(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * success when the reply's code is 0, else fail
     */
    protected void call(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        send(url, params, listener, false);
    }

    /**
     * success with any reply
     */
    protected void callBackAll(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        send(url, params, listener, true);
    }

    /**
     * call, with the stored token sent along
     */
    protected void callAsToken(String url, HashMap<String, String> params, OnLoadListener<HashMap> listener) {
        params.put("token", String.valueOf(SharedPreferencesUtils.get(context, "TOKEN", "")));
        call(url, params, listener);
    }

    private void send(final String url, final HashMap<String, String> params, final OnLoadListener<HashMap> listener, final boolean all) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap reply;
                try {
                    reply = (HashMap) toJava(new JSONObject(post(url, params)));
                } catch (Exception e) {
                    HashMap error = new HashMap();
                    error.put("code", -1);
                    error.put("msg", String.valueOf(e));
                    listener.fail(error);
                    return;
                }
                if (all || "0".equals(String.valueOf(reply.get("code")))) {
                    listener.success(reply);
                } else {
                    listener.fail(reply);
                }
            }
        }).start();
    }

    private static String post(String url, HashMap<String, String> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            HashMap map = new HashMap();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) list.add(toJava(array.get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
