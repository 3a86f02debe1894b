/*
 * Receives each value the page returns for a callHandler call.
 */
package com.by.yuquan.app.webview.base1;

public interface OnReturnValue<T> {

    void onValue(T retValue);
}
