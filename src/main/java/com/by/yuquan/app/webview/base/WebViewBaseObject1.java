/*
 * Methods the page can call through the bridge: logOut does nothing, and wxPay starts a WeChat
 * payment.
 */
package com.by.yuquan.app.webview.base;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.by.yuquan.app.webview.base1.CompletionHandler;
import com.by.yuquan.app.wxapi.WeChatPay;

public class WebViewBaseObject1 {

    protected Context context;
    /**
     * Holds the page's callback from the latest wxPay for a later reply; each new wxPay replaces
     * it.
     */
    public CompletionHandler<String> payCallBack;

    public WebViewBaseObject1(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void logOut(Object params) {
    }

    @JavascriptInterface
    public void wxPay(Object params, CompletionHandler<String> completeHandler) {
        payCallBack = completeHandler;
        WeChatPay.pay(context, params);
    }
}
