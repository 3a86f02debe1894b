package com.by.yuquan.app.wxapi;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for WeChat's pay SDK (not rebuilt here): every order is answered as not paid (errCode -2,
 * cancelled) through WXPayEntryActivity, as WeChat answers the app. Only a test's own call of
 * {@link #setPaidForTest} makes it answer paid (0).
 */
public class WeChatPay {

    private static int answer = -2;

    public static void setPaidForTest(boolean paid) {
        answer = paid ? 0 : -2;
    }

    public static void pay(Context context, Object order) {
        context.startActivity(new Intent(context, WXPayEntryActivity.class).putExtra("errCode", answer));
    }
}
