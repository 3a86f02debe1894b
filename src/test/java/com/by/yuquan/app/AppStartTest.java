/*
 * Robolectric tests of the launcher screen. They check that the launcher starts
 * AutoWebViewActivity1 under AppApplication with a bridge interface registered and the base URL
 * loaded. They also check which scripts run after a page finishes, and how setIsFullScreen and
 * startActivityForResultInf behave.
 */
package com.by.yuquan.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.by.yuquan.app.webview.AutoWebViewActivity1;
import com.by.yuquan.base.Url;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** The start, the page loaded, the activity's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStartTest {

    @Test
    public void launcherOpensThePageScreen() {
        assertEquals(AutoWebViewActivity1.class.getName(), Page.launcher().getComponent().getClassName());
        Page page = new Page(Page.launcher());
        assertTrue(page.activity.getApplication() instanceof AppApplication);
        // A JavaScript interface named java_obj must be registered on the screen's WebView.
        assertNotNull(shadowOf(page.webView()).getJavascriptInterface("java_obj"));
        assertEquals(View.VISIBLE, page.activity.topbar_layout.getVisibility());
        assertTrue(page.activity.getStatusBarHeight() > 0);
        // The top bar is exactly as tall as the status bar.
        assertEquals(page.activity.getStatusBarHeight(), page.activity.topbar_layout.getLayoutParams().height);
        assertEquals(Url.getInstance().BASE_URL, shadowOf(page.webView()).getLastLoadedUrl());
    }

    @Test
    public void loadedPageGetsScriptsAndHandlers() {
        Page page = new Page(Page.launcher().putExtra("url", "http://localhost/page").putExtra("injection_js", "window.injected=1;"));
        List<String> scripts = RecordingWebView.scripts;
        // Scripts from the screen's creation are dropped, so only those run by onPageFinished are
        // counted.
        scripts.clear();
        shadowOf(page.webView()).getWebViewClient().onPageFinished(page.webView(), "http://localhost/page");
        // Expected order: a script touching the page's links, then the injection_js extra prefixed
        // with javascript:, then deviceType and getVersion sent through callHandler with callback
        // ids 0 and 1.
        assertEquals(4, scripts.size());
        assertTrue(scripts.get(0).contains("getElementsByTagName('a')"));
        assertEquals("javascript:window.injected=1;", scripts.get(1));
        assertTrue(scripts.get(2).contains("\"method\":\"deviceType\",\"callbackId\":0,\"data\":\"[\\\"android\\\"]\""));
        assertTrue(scripts.get(3).contains("\"method\":\"getVersion\",\"callbackId\":1,\"data\":\"[\\\"1.0.0\\\"]\""));
    }

    @Test
    public void activityInterfaceCalls() {
        Page page = new Page(Page.launcher());
        page.activity.setIsFullScreen(true);
        // Full screen hides the top bar entirely.
        assertEquals(View.GONE, page.activity.topbar_layout.getVisibility());
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The activity is started with request code 51, and a null callback is accepted.
        page.activity.startActivityForResultInf(camera, null);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertSame(camera, started.intent);
        assertEquals(51, started.requestCode);
    }
}
