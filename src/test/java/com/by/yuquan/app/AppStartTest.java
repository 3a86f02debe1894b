package com.by.yuquan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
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

/** Jobs 1, 2 and 12: the start, the page loaded, the activity's own calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingWebView.class)
public class AppStartTest {

    @Test
    public void launcherOpensThePageScreen() {
        Intent launcher = Page.launcher();
        assertEquals(AutoWebViewActivity1.class.getName(), launcher.getComponent().getClassName());
        Page page = new Page(launcher);

        assertTrue(page.activity.getApplication() instanceof AppApplication);
        assertNotNull(shadowOf(page.webView()).getJavascriptInterface("java_obj"));
        assertNotNull(shadowOf(page.webView()).getJavascriptInterface("_dsbridge"));
        assertEquals(View.VISIBLE, page.activity.topbar_layout.getVisibility());
        assertEquals(page.activity.getStateBarHeight(), page.activity.topbar_layout.getLayoutParams().height);
        assertTrue(page.activity.getStateBarHeight() > 0);
        assertEquals(Url.getInstance().BASE_URL, shadowOf(page.webView()).getLastLoadedUrl());
    }

    @Test
    public void loadedPageGetsScriptsAndHandlers() {
        Intent intent = new Intent(Page.launcher()).putExtra("url", "http://localhost/page")
                .putExtra("injection_js", "window.injected=1;");
        Page page = new Page(intent);
        RecordingWebView.scripts.clear();

        shadowOf(page.webView()).getWebViewClient().onPageFinished(page.webView(), "http://localhost/page");

        assertEquals(4, RecordingWebView.scripts.size());
        assertTrue(RecordingWebView.scripts.get(0).contains("getElementsByTagName('a')"));
        assertEquals("javascript:window.injected=1;", RecordingWebView.scripts.get(1));
        assertTrue(RecordingWebView.scripts.get(2).contains("\"method\":\"deviceType\""));
        assertTrue(RecordingWebView.scripts.get(2).contains("[\\\"android\\\"]"));
        assertTrue(RecordingWebView.scripts.get(3).contains("\"method\":\"getVersion\""));
        assertTrue(RecordingWebView.scripts.get(3).contains("[\\\"1.0.0\\\"]"));
    }

    @Test
    public void activityInterfaceCalls() {
        Page page = new Page(Page.launcher());
        page.activity.setIsFullScreen(true);
        assertEquals(View.GONE, page.activity.topbar_layout.getVisibility());

        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        page.activity.startActivityForResultInf(camera, null);
        ShadowActivity.IntentForResult started = shadowOf(page.activity).getNextStartedActivityForResult();
        assertSame(camera, started.intent);
        assertEquals(51, started.requestCode);
    }
}
