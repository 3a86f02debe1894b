/*
 * Starts the stub backend with the replies in stubs/backend.json and stores a token and a
 * province, city and district. It then builds the launcher screen and, once Page.waitFor sees a
 * dialog, prints the screen, the last address its web view loaded and that dialog.
 */
package com.by.yuquan.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.by.yuquan.backend.BackendStub;
import com.by.yuquan.base.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The README's start command: the app as the launcher starts it, with the backend stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStub.start(new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend.json")), "UTF-8")));
        String[] stored = {"TOKEN", "demo-token", "province", "广东省", "city", "深圳市", "district", "南山区"};
        // stored holds each key followed by its value, so i steps by two; the pairs are written
        // before the Page is built so the screen finds them when it launches.
        for (int i = 0; i < stored.length; i += 2) SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), stored[i], stored[i + 1]);
        Page page = new Page(Page.launcher());
        Page.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Screen: " + page.activity.getClass().getSimpleName());
        System.out.println("Page address loaded: " + shadowOf(page.webView()).getLastLoadedUrl());
        System.out.println("Dialog: " + (dialog == null ? "none" : dialog.getClass().getSimpleName() + ", showing: " + dialog.isShowing()));
    }
}
