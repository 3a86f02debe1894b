package com.by.yuquan.app.webview.base;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.by.yuquan.app.webview.base1.CompletionHandler;
import com.by.yuquan.app.wxapi.WeChatPay;

/**
 * 页面默认命名空间的对象
 */
public class WebViewBaseObject1 {

    protected Context context;
    /**
     * 微信支付的页面回调，支付结果在页面界面 onRestart 时返回
     */
    public CompletionHandler<String> payCallBack;

    public WebViewBaseObject1(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void logOut(Object paramObject) {
    }

    /**
     * 微信支付：参数为页面给的订单
     */
    @JavascriptInterface
    public void wxPay(Object paramObject, CompletionHandler<String> completeHandler) {
        payCallBack = completeHandler;
        WeChatPay.pay(context, paramObject);
    }
}
