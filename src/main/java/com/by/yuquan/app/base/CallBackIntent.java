package com.by.yuquan.app.base;

/**
 * 页面通过 startActivityForResultInf 打开界面时交给 Activity 保存的回调
 */
public interface CallBackIntent {
}
