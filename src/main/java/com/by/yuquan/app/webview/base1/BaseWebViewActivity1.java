/*
 * Base screen hosting a DWebView. Subclasses supply the layout and three bridge objects, and
 * onCreate registers them under the default, base and api namespaces before loading the page. The
 * screen calls success() each time a page finishes loading. The injection_js extra is stored for
 * subclasses to use.
 */
package com.by.yuquan.app.webview.base1;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.by.yuquan.app.R;
import com.by.yuquan.app.base.ActivityInterface;
import com.by.yuquan.app.webview.base.JsApi;
import com.by.yuquan.app.webview.base.WebViewBaseObject1;
import com.by.yuquan.base.Url;

public abstract class BaseWebViewActivity1 extends Activity implements ActivityInterface {

    public DWebView webView;
    public String injection_js;
    public WebViewBaseObject1 mBaseObject;

    public abstract int initInflater();

    public abstract WebViewBaseObject1 getObject();

    public abstract WebViewBaseObject1 getObject1();

    public abstract JsApi getObject2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initInflater());
        // The layout from initInflater must contain a DWebView with the id webView, or the
        // registrations below fail.
        webView = findViewById(R.id.webView);
        // The default-namespace object is kept in mBaseObject so it stays reachable after
        // registration.
        mBaseObject = getObject();
        webView.addJavascriptObject(mBaseObject, null);
        webView.addJavascriptObject(getObject1(), "base");
        webView.addJavascriptObject(getObject2(), "api");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on every finished load, including later navigations.
                success();
            }
        });
        injection_js = getIntent().getStringExtra("injection_js");
        String url = getIntent().getStringExtra("url");
        // An absent or empty url extra loads BASE_URL.
        webView.loadUrl(TextUtils.isEmpty(url) ? Url.getInstance().BASE_URL : url);
    }

    public int getStatusBarHeight() {
        // Reads the platform's status_bar_height dimension and returns 0 when that resource id is
        // not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
