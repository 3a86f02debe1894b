/*
 * Callback an asynchronous bridge method uses to send its result to the page.
 */
package com.by.yuquan.app.webview.base1;

public interface CompletionHandler<T> {

    void complete(T retValue);
}
