/*
 * Page-facing API object with no methods; its constructor ignores the context.
 */
package com.by.yuquan.app.webview.base;

import android.content.Context;

public class JsApi {

    public JsApi(Context context) {
    }
}
