package com.by.yuquan.app.base.baichuan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Alibaba's Baichuan (Taobao) sign-in SDK (not rebuilt here): auth(url) opens the authorization
 * page for request code 5 and grants nothing, so the stored TBAUTH stays unset.
 */
public class BaiChuanUtils {

    private final Activity activity;

    private BaiChuanUtils(Activity activity) {
        this.activity = activity;
    }

    public static BaiChuanUtils getInstance(Activity activity) {
        return new BaiChuanUtils(activity);
    }

    public void auth(String url) {
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 5);
    }
}
