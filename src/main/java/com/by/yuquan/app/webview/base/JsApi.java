package com.by.yuquan.app.webview.base;

import android.content.Context;

/**
 * 页面桥的第二个对象
 */
public class JsApi {

    protected Context context;

    public JsApi(Context context) {
        this.context = context;
    }
}
