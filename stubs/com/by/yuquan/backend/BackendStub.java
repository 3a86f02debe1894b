package com.by.yuquan.backend;

import com.by.yuquan.base.Url;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Stand-in for the app's backend: a small HTTP server on this machine, on the port of Url's base address.
 * Its data maps each endpoint path to entries {"params": {...}, "data": ...}. A request gets
 * {"code":0,"data":...} from the first entry whose params all match the request's form parameters (a token
 * counts as one), else {"code":1,"msg":...}.
 */
public class BackendStub {

    public static HttpServer start(final JSONObject endpoints) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", new URL(Url.getInstance().BASE_URL).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
                byte[] reply = answer(endpoints.optJSONArray(exchange.getRequestURI().getPath().substring(1)),
                        form(body.hasNext() ? body.next() : "")).getBytes("UTF-8");
                exchange.sendResponseHeaders(200, reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        });
        server.start();
        return server;
    }

    private static HashMap<String, String> form(String body) throws IOException {
        HashMap<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    private static String answer(JSONArray entries, HashMap<String, String> params) {
        HashMap<String, Object> reply = new HashMap<>();
        reply.put("code", 1);
        reply.put("msg", "no entry for these parameters");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i), wanted = entry.optJSONObject("params");
            boolean match = true;
            for (Iterator<String> keys = wanted.keys(); keys.hasNext(); ) {
                String key = keys.next();
                match &= wanted.optString(key).equals(params.get(key));
            }
            if (match) {
                reply.put("code", 0);
                reply.remove("msg");
                reply.put("data", entry.opt("data"));
                break;
            }
        }
        return new JSONObject(reply).toString();
    }
}
