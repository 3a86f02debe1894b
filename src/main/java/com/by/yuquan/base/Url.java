/*
 * Lazily created holder of backend endpoint addresses, each formed by appending a path to
 * BASE_URL.
 */
package com.by.yuquan.base;

/**
 * 后台地址：基地址取系统属性 yuquan.base_url，默认本机
 */
public class Url {

    private static Url url;

    public final String BASE_URL = System.getProperty("yuquan.base_url", "http://localhost:8765/");
    /**
     * Field initialisers run in order, so BASE_URL is set before the addresses built from it.
     */
    public final String APP_DESIGN = BASE_URL + "app/design";
    public final String AUTO_PAGE_CONFIG = BASE_URL + "app/auto_page_config";
    public final String GET_CONFIG = BASE_URL + "app/config";
    public final String HOME_SLIDES = BASE_URL + "home/slides";
    public final String MATERIAL_CATE = BASE_URL + "material/cate";
    public final String HOME_BOBAO_LIST = BASE_URL + "home/bobao_list";
    public final String HOME_SEARCH_GUIDE = BASE_URL + "home/search_guide";
    public final String SEARCH_ISYOUHUIQUAN = BASE_URL + "search/is_youhuiquan";
    public final String GET_APP_AD_INFO = BASE_URL + "app/ad_info";
    public final String USER_AD = BASE_URL + "user/ad";
    public final String ORDER_TYPES = BASE_URL + "order/types";
    public final String UPDATEAPP = BASE_URL + "app/update";
    public final String USER_APPLINGQUAN = BASE_URL + "user/applingquan";
    public final String NAVIGATION_MENU = BASE_URL + "app/navigation_menu";
    public final String GET_JINGXUAN = BASE_URL + "page/jingxuan";
    public final String GET_BXM_CONFIG_INFO = BASE_URL + "bxm/config_info";

    public static Url getInstance() {
        // The system property is read once, when the first instance is created, so later changes
        // to it are not seen.
        if (url == null) {
            url = new Url();
        }
        return url;
    }
}
