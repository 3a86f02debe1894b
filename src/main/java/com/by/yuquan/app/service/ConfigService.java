/*
 * Builds request parameter maps for app-configuration endpoints and hands each one, with a URL
 * from the Url singleton, to one of the inherited dispatchers (call, callBackAll or callAsToken),
 * which report back through the caller's OnLoadListener. One shared instance lives in a static
 * field and is rebound to the most recent Context on every getInstance call. The request methods
 * differ only in endpoint, parameters and dispatcher. getUserAd is the only one that reads local
 * state first, and it can return without sending anything.
 */
package com.by.yuquan.app.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.by.yuquan.base.AppUtils;
import com.by.yuquan.base.SharedPreferencesUtils;
import com.by.yuquan.base.Url;
import com.by.yuquan.base.liftful.OnLoadListener;

import java.util.HashMap;

public class ConfigService extends UquanServiceImp {

    /**
     * Lazily created shared instance. It holds whichever Context was passed to getInstance last.
     */
    private static ConfigService configService;

    /**
     * Private, so instances come only from getInstance.
     */
    private ConfigService(Context context) {
        super(context);

    }

    /**
     * The first call creates the instance. Later calls reuse it but swap in the new context, so
     * calls that need a context (version name, preferences, package manager) use the one supplied
     * most recently.
     */
    public static ConfigService getInstance(Context context) {
        if (ConfigService.configService == null) {
            ConfigService.configService = new ConfigService(context);
        } else {
            ConfigService.configService.setContext(context);
        }
        return ConfigService.configService;

    }

    public void getAppConfig(String type, final OnLoadListener<HashMap> resultCallBackListener) {

        // Sends the caller's type, a fixed device value "1" and the app's own version name read
        // from the current context.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("type", type);
        maps.put("device", "1");
        maps.put("version", AppUtils.getVerName(context));
        callBackAll(Url.getInstance().APP_DESIGN, maps, resultCallBackListener);

    }

    public void autoPageConfig(String id, final OnLoadListener<HashMap> resultCallBackListener) {

        // The id is forwarded unchanged. This goes through call, not callBackAll.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("id", id);
        call(Url.getInstance().AUTO_PAGE_CONFIG, maps, resultCallBackListener);

    }


    public void getConfig(String name, final OnLoadListener<HashMap> resultCallBackListener) {

        // Looks up one configuration entry by the given name.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("name", name);
        callBackAll(Url.getInstance().GET_CONFIG, maps, resultCallBackListener);

    }

    public void getHomeSlides(final OnLoadListener<HashMap> resultCallBackListener) {

        // No parameters; the endpoint alone identifies the request.
        HashMap<String, String> maps = new HashMap<String, String>();
        callBackAll(Url.getInstance().HOME_SLIDES, maps, resultCallBackListener);

    }


    public void getMaterialConfig(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().MATERIAL_CATE, maps, resultCallBackListener);

    }

    public void getBoBoInfo(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().HOME_BOBAO_LIST, maps, resultCallBackListener);

    }


    public void get_search_guide_info(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().HOME_SEARCH_GUIDE, maps, resultCallBackListener);

    }

    public void search_isyouhuiquan(final OnLoadListener<HashMap> resultCallBackListener) {

        // Empty parameter map. Any per-user context is left to the inherited dispatcher.
        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().SEARCH_ISYOUHUIQUAN, maps, resultCallBackListener);

    }

    /**
     * 获得广告信息
     *
     * @param resultCallBackListener
     */
    public void getAdInfo(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().GET_APP_AD_INFO, maps, resultCallBackListener);

    }

    /**
     * 获取用户广告
     *
     * @param province
     * @param city
     * @param district
     * @param resultCallBackListener
     */
    public void getUserAd(String province, String city, String district, final OnLoadListener<HashMap> resultCallBackListener) {
        // The token is read from shared preferences. If it is missing or empty, the method returns
        // before any request and the listener is never invoked, neither success nor fail.
        String token = String.valueOf(SharedPreferencesUtils.get(context, "TOKEN", ""));
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, String> maps = new HashMap<String, String>();

        // Stays 0 when the lookup fails. A manifest without meta-data makes metaData null, and the
        // resulting exception is caught below, so biz_id is sent as "0". A missing BIZID key also
        // yields 0 from getInt.
        int bizId = 0;
        try {
            bizId = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getInt("BIZID");
        } catch (Exception e) {
            e.printStackTrace();
        }

        maps.put("biz_id", String.valueOf(bizId));
        // Location values are sent as given. The caller is expected to have checked them for
        // emptiness.
        maps.put("province", province);
        maps.put("city", city);
        maps.put("district", district);
        call(Url.getInstance().USER_AD, maps, resultCallBackListener);

    }

    /**
     * 精选订单类型配置
     *
     * @param resultCallBackListener
     */
    public void getOrderTypeConfig(final OnLoadListener<HashMap> resultCallBackListener) {

        // Same endpoint as the channel overload, only without a channel parameter. It is
        // dispatched through callAsToken.
        HashMap<String, String> maps = new HashMap<String, String>();
        callAsToken(Url.getInstance().ORDER_TYPES, maps, resultCallBackListener);

    }

    /**
     * 精选订单类型配置
     *
     * @param resultCallBackListener
     */
    public void getOrderTypeConfig(String channel, final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        // Only the channel parameter differs from the no-argument overload.
        maps.put("channel", channel);
        callAsToken(Url.getInstance().ORDER_TYPES, maps, resultCallBackListener);

    }

    public void updateApp(String version, final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        // Unlike getAppConfig, the version comes from the caller rather than from the installed
        // app.
        maps.put("deviceType", "1");
        maps.put("version", version);
        callBackAll(Url.getInstance().UPDATEAPP, maps, resultCallBackListener);

    }

    /**
     * 是否在申请优惠券
     *
     * @param resultCallBackListener
     */
    public void user_applingquan(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().USER_APPLINGQUAN, maps, resultCallBackListener);

    }
    /**
     * 导航栏
     *
     * @param resultCallBackListener
     */
    public void getNavigationMenu(final OnLoadListener<HashMap> resultCallBackListener) {

        HashMap<String, String> maps = new HashMap<String, String>();
        call(Url.getInstance().NAVIGATION_MENU, maps, resultCallBackListener);

    }

    /**
     * 获取精选
     */
    public void getTowPageConfig(String url, final OnLoadListener<HashMap> resultCallBackListener) {

        // The url argument travels as a request parameter, not as the endpoint.
        HashMap<String, String> maps = new HashMap<String, String>();
        maps.put("url", url);
        call(Url.getInstance().GET_JINGXUAN, maps, resultCallBackListener);

    }
    /**
     * 白熊嘛配置信息
     * @param resultCallBackListener
     */
    public void getBxmConfigInfo(String appid,final OnLoadListener<HashMap> resultCallBackListener){
        HashMap<String, String> maps = new HashMap<String, String>();
        // The platform is sent as the fixed string "android" together with the caller's appid.
        maps.put("type", "android");
        maps.put("appid", appid);
        call(Url.getInstance().GET_BXM_CONFIG_INFO, maps, resultCallBackListener);
    }

}
