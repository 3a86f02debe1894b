package com.by.yuquan.base.liftful;

public interface OnLoadListener<T> {

    void success(T paramObject);

    void fail(T paramObject);
}
