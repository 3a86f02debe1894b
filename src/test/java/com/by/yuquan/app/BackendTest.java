package com.by.yuquan.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ImageView;

import com.by.yuquan.app.base.dialog.WxmDialog;
import com.by.yuquan.app.service.ConfigService;
import com.by.yuquan.backend.BackendStub;
import com.by.yuquan.base.SharedPreferencesUtils;
import com.by.yuquan.base.liftful.OnLoadListener;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** Jobs 3 and 4: the first-open ad and the backend requests, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ConfigService service = ConfigService.getInstance(app);
    private HttpServer backend;

    /** Each endpoint answers its own path as data, for the parameters its method sends. */
    @Before
    public void startBackend() throws Exception {
        String[] entries = {"app/design", "{type:t,device:'1',version:'1.0.0'}", "app/auto_page_config", "{id:i}",
                "app/config", "{name:n}", "home/slides", "{}", "material/cate", "{}", "home/bobao_list", "{}",
                "home/search_guide", "{}", "search/is_youhuiquan", "{}", "app/ad_info", "{}",
                "user/ad", "{biz_id:'0',province:p,city:c,district:d}", "app/update", "{deviceType:'1',version:v}",
                "user/applingquan", "{}", "app/navigation_menu", "{}", "page/jingxuan", "{url:u}",
                "bxm/config_info", "{type:android,appid:a}"};
        JSONObject data = new JSONObject();
        for (int i = 0; i < entries.length; i += 2) {
            data.put(entries[i], new JSONArray().put(new JSONObject().put("params", new JSONObject(entries[i + 1])).put("data", entries[i])));
        }
        data.getJSONArray("user/ad").getJSONObject(0).put("data", new JSONObject().put("img_url", "file:stubs/ad.png"));
        data.put("order/types", new JSONArray("[{params:{token:t1,channel:c},data:'order/types c'},{params:{token:t1},data:'order/types'}]"));
        backend = BackendStub.start(data);
        SharedPreferencesUtils.put(app, "TOKEN", "t1");
    }

    @After
    public void stopBackend() {
        backend.stop(0);
    }

    @Test
    public void everyRequestReachesItsEndpoint() throws Exception {
        assertEquals("app/design", ask(l -> service.getAppConfig("t", l)).get("data"));
        assertEquals("app/auto_page_config", ask(l -> service.autoPageConfig("i", l)).get("data"));
        assertEquals("app/config", ask(l -> service.getConfig("n", l)).get("data"));
        assertEquals("home/slides", ask(l -> service.getHomeSlides(l)).get("data"));
        assertEquals("material/cate", ask(l -> service.getMaterialConfig(l)).get("data"));
        assertEquals("home/bobao_list", ask(l -> service.getBoBoInfo(l)).get("data"));
        assertEquals("home/search_guide", ask(l -> service.get_search_guide_info(l)).get("data"));
        assertEquals("search/is_youhuiquan", ask(l -> service.search_isyouhuiquan(l)).get("data"));
        assertEquals("app/ad_info", ask(l -> service.getAdInfo(l)).get("data"));
        assertEquals("file:stubs/ad.png", ((HashMap) ask(l -> service.getUserAd("p", "c", "d", l)).get("data")).get("img_url"));
        assertEquals("order/types", ask(l -> service.getOrderTypeConfig(l)).get("data"));
        assertEquals("order/types c", ask(l -> service.getOrderTypeConfig("c", l)).get("data"));
        assertEquals("app/update", ask(l -> service.updateApp("v", l)).get("data"));
        assertEquals("user/applingquan", ask(l -> service.user_applingquan(l)).get("data"));
        assertEquals("app/navigation_menu", ask(l -> service.getNavigationMenu(l)).get("data"));
        assertEquals("page/jingxuan", ask(l -> service.getTowPageConfig("u", l)).get("data"));
        assertEquals("bxm/config_info", ask(l -> service.getBxmConfigInfo("a", l)).get("data"));
    }

    @Test
    public void failuresAndMissingToken() throws Exception {
        Reply notFound = send(l -> service.autoPageConfig("other", l));
        assertFalse(notFound.ok);
        assertEquals(1, notFound.map.get("code"));
        Reply all = send(l -> service.getConfig("other", l));
        assertTrue(all.ok);
        assertEquals(1, all.map.get("code"));

        SharedPreferencesUtils.put(app, "TOKEN", "");
        assertFalse(send(l -> service.getOrderTypeConfig(l)).ok);
        assertNull(send(l -> service.getUserAd("p", "c", "d", l)).ok);

        backend.stop(0);
        Reply down = send(l -> service.getHomeSlides(l));
        assertFalse(down.ok);
        assertEquals(-1, down.map.get("code"));
    }

    @Test
    public void firstPageScreenShowsTheUserAd() throws Exception {
        AppApplication.FIRST_AD = true;
        SharedPreferencesUtils.put(app, "province", "p");
        SharedPreferencesUtils.put(app, "city", "c");
        SharedPreferencesUtils.put(app, "district", "d");
        new Page(Page.launcher());
        assertTrue(Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WxmDialog));
        ImageView img = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        assertTrue(Page.waitFor(() -> img.getDrawable() != null));

        new Page(Page.launcher());
        Page.waitFor(() -> false);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void noAdWithoutAPlace() throws Exception {
        AppApplication.FIRST_AD = true;
        SharedPreferencesUtils.put(app, "province", "");
        new Page(Page.launcher());
        assertFalse(Page.waitFor(() -> ShadowDialog.getLatestDialog() != null));
    }

    static class Reply implements OnLoadListener<HashMap> {
        final CountDownLatch done = new CountDownLatch(1);
        Boolean ok;
        HashMap map;

        public void success(HashMap map) {
            this.map = map;
            ok = true;
            done.countDown();
        }

        public void fail(HashMap map) {
            this.map = map;
            ok = false;
            done.countDown();
        }
    }

    private static Reply send(Consumer<OnLoadListener<HashMap>> request) throws InterruptedException {
        Reply reply = new Reply();
        request.accept(reply);
        reply.done.await(2, TimeUnit.SECONDS);
        return reply;
    }

    private static HashMap ask(Consumer<OnLoadListener<HashMap>> request) throws InterruptedException {
        Reply reply = send(request);
        assertNotNull(reply.ok);
        assertTrue(String.valueOf(reply.map), reply.ok);
        return reply.map;
    }
}
