/*
 * Receives a request's result, either as success or as fail.
 */
package com.by.yuquan.base.liftful;

public interface OnLoadListener<T> {

    void success(T result);

    void fail(T result);
}
