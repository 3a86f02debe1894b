/*
 * Contract for a page screen: click handling, a success hook, a full-screen switch, and starting
 * an activity while keeping a callback for its result.
 */
package com.by.yuquan.app.base;

import android.content.Intent;
import android.view.View;

public interface ActivityInterface {

    void onClick(View v);

    void success();

    void setIsFullScreen(boolean isFullScreen);

    void startActivityForResultInf(Intent intent, CallBackIntent callBackIntent);
}
