/*
 * Robolectric tests of ConfigService requests against a local HTTP server started by BackendStub,
 * and of the user ad on the first page screen of a run. Before each test the server is started
 * with a table of expected parameters and replies per path, and token t1 is stored; after each
 * test the server is stopped. Replies reach the tests through send, which waits up to two seconds
 * for success or fail.
 */
package com.by.yuquan.app;

import static org.junit.Assert.*;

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
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The first-open ad and the backend requests, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The service is built for the test application context.
     */
    private final ConfigService service = ConfigService.getInstance(app);
    private HttpServer backend;

    /** Each endpoint answers its own path, for the parameters that its method sends. */
    @Before
    public void startBackend() throws Exception {
        // Entries alternate a path and its parameter object in relaxed JSON, which JSONObject
        // accepts, so {id:i} means id=i.
        String[] entries = {"app/design", "{type:t,device:'1',version:'1.0.0'}", "app/auto_page_config", "{id:i}",
                "app/config", "{name:n}", "home/slides", "{}", "material/cate", "{}", "home/bobao_list", "{}",
                "home/search_guide", "{}", "search/is_youhuiquan", "{}", "app/ad_info", "{}",
                "user/ad", "{biz_id:'0',province:p,city:c,district:d}", "app/update", "{deviceType:'1',version:v}",
                "user/applingquan", "{}", "app/navigation_menu", "{}", "page/jingxuan", "{url:u}",
                "bxm/config_info", "{type:android,appid:a}"};
        JSONObject data = new JSONObject();
        for (int i = 0; i < entries.length; i += 2) {
            // Each path maps to a list of {params, data} entries, and here each entry's data is
            // the path itself, so check can tell which endpoint answered.
            data.put(entries[i], new JSONArray().put(new JSONObject().put("params", new JSONObject(entries[i + 1])).put("data", entries[i])));
        }
        // user/ad answers with an image address instead, which the ad dialog then loads from a
        // local file.
        data.getJSONArray("user/ad").getJSONObject(0).put("data", new JSONObject("{img_url:'file:stubs/ad.png'}"));
        // order/types has two entries, with and without a channel, so the two getOrderTypeConfig
        // overloads get different data; both expect token t1.
        data.put("order/types", new JSONArray("[{params:{token:t1,channel:c},data:'order/types c'},{params:{token:t1},data:'order/types'}]"));
        backend = BackendStub.start(data);
        // The token that token-carrying requests are expected to send.
        SharedPreferencesUtils.put(app, "TOKEN", "t1");
    }

    @After
    public void stopBackend() {
        // stop(0) closes the server without waiting for open exchanges.
        backend.stop(0);
    }

    @Test
    public void everyRequestReachesItsEndpoint() throws Exception {
        // Each check fails unless the listener got success and the reply's data equals the
        // expected text.
        check("app/design", l -> service.getAppConfig("t", l));
        check("app/auto_page_config", l -> service.autoPageConfig("i", l));
        check("app/config", l -> service.getConfig("n", l));
        check("home/slides", l -> service.getHomeSlides(l));
        check("material/cate", l -> service.getMaterialConfig(l));
        check("home/bobao_list", l -> service.getBoBoInfo(l));
        check("home/search_guide", l -> service.get_search_guide_info(l));
        check("search/is_youhuiquan", l -> service.search_isyouhuiquan(l));
        check("app/ad_info", l -> service.getAdInfo(l));
        // The user ad data is a map, so it is compared through its toString.
        check("{img_url=file:stubs/ad.png}", l -> service.getUserAd("p", "c", "d", l));
        check("order/types", l -> service.getOrderTypeConfig(l));
        check("order/types c", l -> service.getOrderTypeConfig("c", l));
        check("app/update", l -> service.updateApp("v", l));
        check("user/applingquan", l -> service.user_applingquan(l));
        check("app/navigation_menu", l -> service.getNavigationMenu(l));
        check("page/jingxuan", l -> service.getTowPageConfig("u", l));
        check("bxm/config_info", l -> service.getBxmConfigInfo("a", l));
    }

    @Test
    public void failuresAndMissingToken() throws Exception {
        // An unmatched parameter set yields code 1 from the server; autoPageConfig reports it to
        // fail, while getConfig still reports it to success.
        assertEquals("{msg=no entry for these parameters, code=1, ok=false}", send(l -> service.autoPageConfig("x", l)).toString());
        assertEquals("{msg=no entry for these parameters, code=1, ok=true}", send(l -> service.getConfig("x", l)).toString());

        // With an empty token, token-carrying requests no longer match. getOrderTypeConfig fails,
        // and getUserAd makes no callback at all, so send returns its empty default.
        SharedPreferencesUtils.put(app, "TOKEN", "");
        assertEquals(false, send(l -> service.getOrderTypeConfig(l)).get("ok"));
        assertTrue(send(l -> service.getUserAd("p", "c", "d", l)).isEmpty());

        // With the server stopped, the connection fails and the request reports code -1 to fail.
        backend.stop(0);
        HashMap down = send(l -> service.getHomeSlides(l));
        assertEquals(false, down.get("ok"));
        assertEquals(-1, down.get("code"));
    }

    @Test
    public void firstPageScreenOfARunShowsTheUserAd() throws Exception {
        // FIRST_AD is reset so the screen treats this as the first one of the run.
        AppApplication.FIRST_AD = true;
        SharedPreferencesUtils.put(app, "province", "");
        new Page(Page.launcher());
        // With an empty province, no dialog appears.
        assertFalse(Page.waitFor(() -> ShadowDialog.getLatestDialog() != null));

        AppApplication.FIRST_AD = true;
        SharedPreferencesUtils.put(app, "province", "p");
        SharedPreferencesUtils.put(app, "city", "c");
        SharedPreferencesUtils.put(app, "district", "d");
        new Page(Page.launcher());
        // With a stored location, the user ad dialog is shown and its image then loads.
        assertTrue(Page.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WxmDialog));
        ImageView img = ShadowDialog.getLatestDialog().findViewById(R.id.img);
        assertTrue(Page.waitFor(() -> img.getDrawable() != null));

        new Page(Page.launcher());
        // The condition never holds, so this just runs the main looper for the full two seconds to
        // give a late dialog time to appear.
        Page.waitFor(() -> false);
        // A later screen in the same run shows no new dialog, so only the earlier ad dialog is
        // counted.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    /** The reply handed to success or fail, with "ok" saying which; empty when none came. */
    private static HashMap send(Consumer<OnLoadListener<HashMap>> request) throws Exception {
        CompletableFuture<HashMap> reply = new CompletableFuture<>();
        request.accept(new OnLoadListener<HashMap>() {
            public void success(HashMap map) {
                map.put("ok", true);
                reply.complete(map);
            }

            public void fail(HashMap map) {
                map.put("ok", false);
                reply.complete(map);
            }
        });
        // completeOnTimeout caps the wait at two seconds, so a missing callback fails the
        // assertion instead of hanging the test.
        return reply.completeOnTimeout(new HashMap(), 2, TimeUnit.SECONDS).get();
    }

    private static void check(String data, Consumer<OnLoadListener<HashMap>> request) throws Exception {
        HashMap reply = send(request);
        // The whole reply is the assertion message, so a failure shows the server's msg and code.
        assertEquals(String.valueOf(reply), true, reply.get("ok"));
        assertEquals(data, String.valueOf(reply.get("data")));
    }
}
