/*
 * Holds the ad plugins for four ad types, keyed by the strings "splash", "interstitial", "reward"
 * and "fullscreen", and picks which plugin to use. The constructor fills each type's list from
 * PluginUtils. It then orders the lists from a JSON array fetched from a configured URL, or from
 * one saved on an earlier run. load walks a type's list from the front until a plugin loads,
 * leaving that type's current index on the plugin that loaded. show, destroy, onClose and offClose
 * then act on the plugin at that index, so load must come first.
 */
package com.pi.plugin_manager;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.pi.jsvm.IApiContext;
import com.pi.plugin.interfaces.IAdPlugin;
import com.pi.plugin_manager.utils.PluginUtils;
import com.pi.util.AppUtil;
import com.pi.util.OkHttpUtils;
import com.pi.util.PiCallback;
import com.pi.util.PiResult;
import com.pi.util.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {

    private final IApiContext mApiContext;

    /**
     * Filled once by autoAddPlugins and reordered in place by sortAd; the order of each list is
     * its load fallback order.
     */
    private List<IAdPlugin> mAdSplashPlugins = new ArrayList<>();
    private List<IAdPlugin> mAdInterstitialPlugins = new ArrayList<>();
    private List<IAdPlugin> mAdRewardPlugins = new ArrayList<>();
    private List<IAdPlugin> mAdFullScreenPlugins = new ArrayList<>();

    /**
     * Current index per type: load resets it to 0, loopLoad moves it forward after a failure, and
     * getIAdPlugin reads it.
     */
    private int mSplashCurrentIndex;
    private int mInterstitialCurrentIndex;
    private int mRewardCurrentIndex;
    private int mFullScreenCurrentIndex;

    public AdManager( IApiContext apiContext ) {
        mApiContext = apiContext;
        init();
        // Plugins must be added before ordering, because sortAd only gives priorities to plugins
        // already in the lists.
        initAdOrder();
    }

    /**
     * With a URL set, sorting waits for the request's callback; every branch ends in sortAd.
     */
    private void initAdOrder() {
        // Without an order URL, or when the request fails, the last saved order is used; an empty
        // saved value makes sortAd fail and log, leaving the lists in their added order.
        String adOrderUrl = AppUtil.getConfigStr( "ad_order_url" );
        if( TextUtils.isEmpty( adOrderUrl ) ) {
            LogUtils.w( "获取广告顺序的Url没有配置!" );
            String adOrderJson = SPUtils.getParam( "adOrderJsonArray", "" );
            sortAd(adOrderJson);
        } else {
            OkHttpUtils.getInstance().getForString( adOrderUrl,
                    new OkHttpUtils.HttpCallback() {
                        @Override public void onSuccess( String adOrderJson ) {
                            LogUtils.d( "联网获取广告顺序对应的Json成功, adOrderUrl:" + adOrderUrl , "Json排序:" + adOrderJson );
                            sortAd(adOrderJson);
                        }

                        @Override public void onFail( Exception e ) {
                            LogUtils.d( "联网获取广告顺序失败!" );
                            String adOrderJson = SPUtils.getParam( "adOrderJsonArray", "" );
                            sortAd(adOrderJson);
                        }
                    } );

        }
    }

    /**
     * Expects an array of objects such as {"adType":"splash","ads":["csj","x"]}. Each listed name
     * gets its position as its priority, so csj gets 0 and x gets 1, and each list is then sorted
     * ascending by priority.
     */
    private void sortAd(String adOrderJson) {

        try {

            JSONArray adOrderArray = new JSONArray( adOrderJson );

            int arrayLength = adOrderArray.length();
            for (int i = 0; i < arrayLength; i++) {
                JSONObject item = adOrderArray.getJSONObject( i );
                // An unknown adType is not rejected here; it is logged once for each name in its
                // ads array.
                String adType = item.getString( "adType" );

                JSONArray adPluginArr = item.getJSONArray( "ads" );
                int jsonArrayLength = adPluginArr.length();
                for (int j = 0 ; j < jsonArrayLength; j++ ) {
                    String adName = adPluginArr.getString( j );

                    List< IAdPlugin > adPlugins;

                    switch ( adType ) {
                        case "splash":
                            adPlugins = mAdSplashPlugins;
                            break;
                        case "interstitial":
                            adPlugins = mAdInterstitialPlugins;
                            break;
                        case "reward":
                            adPlugins = mAdRewardPlugins;
                            break;
                        case "fullscreen":
                            adPlugins = mAdFullScreenPlugins;
                            break;
                        default:
                            adPlugins = null;
                    }

                    if ( adPlugins != null ) {
                        for( IAdPlugin adPlugin : adPlugins ) {
                            // Every plugin in the list whose name matches gets this priority; a
                            // name with no matching plugin changes nothing.
                            if ( TextUtils.equals( adName, adPlugin.getName() ) ) {
                                adPlugin.setPriority( j );
                            }
                        }
                    } else {
                        LogUtils.i( "广告排序出错:广告类型键名不一致!" );
                    }

                }
            }

            // Plugins absent from the JSON keep whatever priority they already had and sort among
            // the listed ones by that value. Collections.sort is stable, so equal priorities keep
            // their added order.
            Comparator<IAdPlugin> iAdPluginComparator = new Comparator<IAdPlugin>() {
                @Override public int compare( IAdPlugin o1, IAdPlugin o2 ) {
                    return o1.getPriority() - o2.getPriority();
                }
            };

            Collections.sort( mAdSplashPlugins, iAdPluginComparator );
            Collections.sort( mAdInterstitialPlugins, iAdPluginComparator );
            Collections.sort( mAdRewardPlugins, iAdPluginComparator );
            Collections.sort( mAdFullScreenPlugins, iAdPluginComparator );

            // Saved only after all four sorts finish, so JSON that fails to parse never replaces
            // the last saved order. If parsing fails midway, priorities already set stay, but no
            // list is re-sorted.
            SPUtils.setParam( "adOrderJsonArray", adOrderJson );

        } catch ( Exception e ) {

            LogUtils.w( "广告排序出错:" + e.getMessage() );
            e.printStackTrace();

        }

        // Runs whether or not sorting succeeded, logging each list's current order.
        log( "开屏广告优先级:", mAdSplashPlugins );
        log( "插屏广告优先级:", mAdInterstitialPlugins );
        log( "视频激励广告优先级:", mAdRewardPlugins );
        log( "全屏广告优先级:", mAdFullScreenPlugins );
    }


    /**
     * Builds for example the tag followed by "a => b => " for a two-plugin list; an empty list
     * logs only the tag.
     */
    private void log( String tag, List<IAdPlugin> list ) {

        StringBuilder sb = new StringBuilder();
        sb.append( tag );

        for ( IAdPlugin plugin : list ) {
            sb.append( plugin.getName() ).append( " => ");
        }

        LogUtils.i( sb.toString() );

    }


    /**
     * Resetting the index to 0 makes every load try the order from the top. An unknown type leaves
     * all indexes unchanged, and loopLoad then reports an empty-plugin failure.
     */
    public void load( final PiCallback<Object> callback, final String adType ) {

        try {
            switch ( adType ) {
                case "splash":
                    mSplashCurrentIndex = 0;
                    break;
                case "interstitial":
                    mInterstitialCurrentIndex = 0;
                    break;
                case "reward":
                    mRewardCurrentIndex = 0;
                    break;
                case "fullscreen":
                    mFullScreenCurrentIndex = 0;
                    break;
                default:
                    break;
            }

            loopLoad( callback, adType );
        } catch ( Exception e ) {
            LogUtils.e( "广告加载时异常:" + e.getMessage() );
            e.printStackTrace();
        }

    }

    /**
     * Shows the plugin that the last load for this type settled on; with no plugin at the current
     * index, the callback gets a failure.
     */
    public void show( final PiCallback<Object> callback, final String adType ) {
        try {

            IAdPlugin adPlugin = getIAdPlugin( adType );

            if ( adPlugin != null ) {
                adPlugin.show( callback );
            } else if ( callback != null ) {
                callback.on( new PiResult<Object>( PiResult.PI_FAIL, "没有广告插件" ) );
            }

        } catch ( Exception e ) {
            LogUtils.e( "广告展示时,获取广告插件异常:" + e.getMessage() );
            e.printStackTrace();
        }
    }


    /**
     * Acts only on the plugin at the current index; other plugins of the type are left as they
     * are.
     */
    public void destroy( final String adType ) {

        try {

            IAdPlugin adPlugin = getIAdPlugin( adType );

            if ( adPlugin != null ) {
                adPlugin.destroy();
            }

        } catch ( Exception e ) {
            LogUtils.e( "广告销毁时异常:" + e.getMessage() );
            e.printStackTrace();
        }

    }


    /**
     * Registers the close callback on the current plugin; if there is none, the callback gets a
     * failure result at once.
     */
    public void onClose( final PiCallback<Boolean> callback, final String adType ) {

        try {

            IAdPlugin adPlugin = getIAdPlugin( adType );

            if ( adPlugin != null ) {
                adPlugin.onClose( callback );
            } else if ( callback != null ) {
                callback.on( new PiResult<Boolean>( PiResult.PI_FAIL, "没有广告插件" ) );
            }

        } catch ( Exception e ) {
            LogUtils.e( "监听广告关闭时异常:" + e.getMessage() );
            e.printStackTrace();
        }

    }


    public void offClose( final String adType ) {

        try {

            IAdPlugin adPlugin = getIAdPlugin( adType );

            if ( adPlugin != null ) {
                adPlugin.offClose();
            }

        } catch ( Exception e ) {
            LogUtils.e( "取消监听广告关闭时异常:" + e.getMessage() );
            e.printStackTrace();
        }

    }


    /**
     * Returns null and logs a warning both when the index has run past the end of the list and
     * when the type is unknown.
     */
    private IAdPlugin getIAdPlugin( String adType ) {

        IAdPlugin adPlugin = null;

        switch ( adType ) {
            case "splash":
                if ( mAdSplashPlugins.size() > mSplashCurrentIndex ) {
                    adPlugin = mAdSplashPlugins.get( mSplashCurrentIndex );
                }
                break;
            case "interstitial":
                if ( mAdInterstitialPlugins.size() > mInterstitialCurrentIndex ) {
                    adPlugin = mAdInterstitialPlugins.get( mInterstitialCurrentIndex );
                }
                break;
            case "reward":
                if ( mAdRewardPlugins.size() > mRewardCurrentIndex ) {
                    adPlugin = mAdRewardPlugins.get( mRewardCurrentIndex );
                }
                break;
            case "fullscreen":
                if ( mAdFullScreenPlugins.size() > mFullScreenCurrentIndex ) {
                    adPlugin = mAdFullScreenPlugins.get( mFullScreenCurrentIndex );
                }
                break;
            default:
                break;
        }

        if ( adPlugin == null ) {
            LogUtils.w( adType + "广告插件获取时出错:索引越界,未找到指定索引的广告插件" );
        }

        return adPlugin;
    }


    /**
     * Repeats through the load callback: each failed load moves the type's index forward and calls
     * this method again. Example with three splash plugins where the first fails and the second
     * loads: the index goes from 0 to 1, cb gets the second plugin's result, and show later uses
     * index 1. If all three fail, the index stops at 2 and cb receives the last plugin's failure.
     */
    private void loopLoad(final PiCallback<Object> cb, final String adType) {
        List<IAdPlugin> adPlugins = null;
        int currentIndex = 0;


        switch (adType) {
            case "splash":
                adPlugins = mAdSplashPlugins;
                currentIndex = mSplashCurrentIndex;
                break;
            case "interstitial":
                adPlugins = mAdInterstitialPlugins;
                currentIndex = mInterstitialCurrentIndex;
                break;
            case "reward":
                adPlugins = mAdRewardPlugins;
                currentIndex = mRewardCurrentIndex;
                break;
            case "fullscreen":
                adPlugins = mAdFullScreenPlugins;
                currentIndex = mFullScreenCurrentIndex;
                break;
            default:
                break;
        }

        //如果集合为空则返回，也是跳出自调用的条件
        if (adPlugins != null && adPlugins.size() > 0) {
            if (currentIndex < adPlugins.size()) {
                final IAdPlugin adPlugin = adPlugins.get(currentIndex);
                // The last plugin's result is passed on whatever it is, which stops the repeat
                // before the index can pass the end.
                final boolean isLastPlugin = currentIndex == adPlugins.size() - 1;
                adPlugin.load(new PiCallback<Object>() {
                    @Override
                    public void on(PiResult<Object> result) {

                        LogUtils.d(adPlugin.getName() + "======>" + adType + "广告======>" + "load加载:"
                                + ((result == null || result.code == PiResult.PI_OK)
                                ? "成功" : ("失败:" + result.msg)));

                        // A null result counts as success, matching plugins such as AdSplashPlugin
                        // that report success with null.
                        if ( result == null || result.code == PiResult.PI_OK ||
                                isLastPlugin ) {
                            if ( cb != null ) { cb.on(result); }
                        } else {
                            // 当前插件加载失败,换下一个插件重试
                            switch ( adType ) {
                                case "splash":
                                    mSplashCurrentIndex++;
                                    break;
                                case "interstitial":
                                    mInterstitialCurrentIndex++;
                                    break;
                                case "reward":
                                    mRewardCurrentIndex++;
                                    break;
                                case "fullscreen":
                                    mFullScreenCurrentIndex++;
                                    break;
                                default:
                                    break;
                            }

                            loopLoad( cb, adType );

                        }

                    }
                });

            } else if ( cb != null ) {
                cb.on( new PiResult<Object>( PiResult.PI_FAIL,
                        "广告插件索引越界异常!" ) );
            }
        } else if ( cb != null ) {
            cb.on( new PiResult<Object>( PiResult.PI_FAIL,
                    "广告插件为空!" ) );
        }
    }


    /**
     * Failures while adding plugins are only logged, leaving whatever lists were filled before the
     * exception.
     */
    private void init() {

        try {

            autoAddPlugins();

        } catch (Exception e) {

            LogUtils.e( "AdManager init failed: "+e.getMessage() );
            e.printStackTrace();

        }

    }


    /**
     * Only splash plugins receive the activity, which AdSplashPlugin needs to attach its view to
     * the window.
     */
    private void autoAddPlugins() {
        PluginUtils.addSplashPlugins(mAdSplashPlugins, mApiContext.getActivity() );
        PluginUtils.addInterstitialPlugins(mAdInterstitialPlugins);
        PluginUtils.addRewardPlugins(mAdRewardPlugins);
        PluginUtils.addFullScreenPlugins(mAdFullScreenPlugins);
    }

}
