/*
 * Holds shared path and key constants plus a few mutable static flags for the library; the cache
 * paths are relative and callers join them onto a storage root, as ShareRealizationForApp does
 * with the external storage directory.
 */
package com.pelmetro.creislib;

public class ConstantData {

    public static String PIC_CACHE_DIR_PATH = "/Creisdata/cache";
    /**
     * 图片本地存储路径
     */
    public static String STORE_PIC_CACHE_DIR_PATH = PIC_CACHE_DIR_PATH + "/save";
    /**
     * serve cache data
     */
    public static final String ROOT_DIR_PATH = "/Creisdata";

    public static final String DOWNLOAD_APK_PATH = "/Creisdata/appUpdate";

    public static boolean shouldOpenScheme = false;

    public static final String REQUEST_PROTOCOL_KEY = "requestprotocol";
    public static final String REQUEST_PROTOCOL_VALUE = "creisscheme:";
    public static final String GROUPNAME_WYY = "WY";//微营业分组名称
    public static final String GROUPNAME_TDY = "TD";//团队营分组名称
    public static final String GROUPNAME_SBY = "BZ";//标准营分组名称
    public static final String GROUPNAME_ZZY = "ZZ";//职装营分组名称
    public static final String GROUPNAME_QUESTIONNAIRE = "Questionnaire";//问卷调查分组名称


    /**
     * 静态资源缓存拦截地址路径
     */
    public static final String SHOULD_INTERCEPT_URL = "/static-intercept";
    /**
     * 是否开启缓存拦截
     * 注：true开启，false关闭
     */
    public static boolean SHOULD_INTERCEPT_FLAG = false;

    /**
     * 域名拦截地址路径
     */
    public static final String INTERCEPT_WHITE_DOMAIN_URL = "/domain-intercept/whitelist";

}
