/*
 * Stores the payment result code and closes at once.
 */
package com.by.yuquan.app.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * 接收微信支付结果：结果码存入 ERR_CODE 后关闭，页面界面 onRestart 时回复页面
 */
public class WXPayEntryActivity extends Activity {

    /**
     * Holds -10 until a result arrives; a missing errCode extra stores -1.
     */
    public static int ERR_CODE = -10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ERR_CODE = getIntent().getIntExtra("errCode", -1);
        finish();
    }
}
