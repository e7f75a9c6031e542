/*
 * Collects the keys for reading values out of the run configuration JSON, for example through
 * AppUtil.getConfigStr. Several keys are opaque codes rather than the field's name, so lookups
 * must use the constant as written. Two keys are marked deprecated but still defined.
 */
package com.pi.constant;

public interface RunConfigJsonKey {
    String GIT_VERSION = "key0203";        //Git版本号
    String ORIENTATION = "orientation";         //横竖屏
    String THEME = "theme";              //主题
    @Deprecated
    String IS_DOWNLOAD_LOG = "key9527";        //是否下载编译Log
    @Deprecated
    String COMPILE_WEB_VIEW_VERSION_CODE = "x5_web_view_version_code"; //编译时webview版本号
    String IS_OPEN_WEB_VIEW_DEBUG = "key5927";        //是否打开WebViewDebug
    String LOG_BASE_URL = "key4104";      //Log服务器地址
    String WV_VERSION_MIN = "wv_version_min";  //最低WebView版本号
    String WV_VERSION_MAX = "wv_version_max";  //最高WebView版本号
    String CONNECT_URL_TIME_OUT_VALUE = "connect_url_time_out_value";//连接URL超时的值
    String AD_ORDER_URL = "ad_order_url";      //广告顺序的URL地址
    String FIRST_URL = "first_url";        //首次加载的URL地址
    String BUGLY_APP_ID = "bugly_app_id";    //Bugly的APP_ID
}
