/*
 * Settings screen whose logout button clears the stored token and closes the screen.
 */
package com.by.yuquan.app.myselft.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.by.yuquan.app.R;
import com.by.yuquan.base.SharedPreferencesUtils;

/**
 * 设置界面：退出登录
 */
public class MySettingMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_setting_main);
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token is what callAsToken in UquanServiceImp then sends.
                SharedPreferencesUtils.put(MySettingMainActivity.this, "TOKEN", "");
                // Only callers that passed fromXd get result code 108 with result=logout; all
                // others get the default cancelled result.
                if (getIntent().getBooleanExtra("fromXd", false)) {
                    setResult(108, new Intent().putExtra("result", "logout"));
                }
                finish();
            }
        });
    }
}
