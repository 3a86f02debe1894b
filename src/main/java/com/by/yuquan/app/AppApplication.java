/*
 * Application subclass holding a static flag that lasts for one process run.
 */
package com.by.yuquan.app;

import android.app.Application;

public class AppApplication extends Application {

    /**
     * 本次运行是否还未请求过用户广告
     */
    public static boolean FIRST_AD = true;
}
