/*
 * Exercises the Ad API through the JSBridge with Page: loading, showing and closing each ad type,
 * falling back through plugins that fail, and taking the plugin order from a URL or from an order
 * saved earlier. The tests replace the SDK platform list and the ad_order_url run config entry,
 * which are process-wide statics. keepConfig saves both before each test and restoreConfig puts
 * them back after it. Which plugin served a reward ad is told apart by the show answer: [true] for
 * ohy and [] for csj.
 */
package com.pi.plugin_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pi.jsvm.Page;
import com.pi.jsvm.ScriptShadowWebView;
import com.pi.plugin.interfaces.bean.SdkPlatformListBean;
import com.pi.plugin.interfaces.constant.SdkPlatform;
import com.pi.util.AppUtil;
import com.pi.util.SPUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class AdTest {
    /**
     * A reward order putting ohy before csj, served by the local server and expected back in the
     * saved preferences.
     */
    private static final String OHY_FIRST = "[{\"adType\":\"reward\",\"ads\":[\"ohy\",\"csj\"]}]";

    private SdkPlatformListBean shipped;
    private Map<String, String> runConfig;
    private String adOrderUrl;

    @Before
    public void keepConfig() {
        shipped = SdkPlatform.getSdkPlatformListBean();
        // This is the map object held in AppUtil's static field, not a copy, so puts on it change
        // the config the app reads.
        runConfig = ReflectionHelpers.getStaticField(AppUtil.class, "sRunConfigMap");
        adOrderUrl = runConfig.get("ad_order_url");
    }

    @After
    public void restoreConfig() {
        SdkPlatform.setSdkPlatformListBean(shipped);
        runConfig.put("ad_order_url", adOrderUrl);
    }

    @Test
    public void adsLoadShowOverTheGameAndAnswerTheirCloseToThePage() throws Exception {
        Page page = new Page();
        int ad = page.create("Ad");
        ViewGroup content = page.activity.findViewById(android.R.id.content);
        for (String type : new String[]{"reward", "fullscreen", "interstitial"}) {
            String unit = "[\"" + type + "\"]";
            assertEquals(type, 0, page.answerFor(page.post("Ad", "load", ad, unit)).code());
            // onClose is posted before show so its listener is already waiting; it is answered
            // only when the ad closes.
            int close = page.post("Ad", "onClose", ad, unit);
            assertEquals(type, 0, page.answerFor(page.post("Ad", "show", ad, unit)).code());
            // The shown ad is the last child added to the activity's content frame, a TextView
            // reading AD.
            View shown = content.getChildAt(content.getChildCount() - 1);
            assertEquals("AD", ((TextView) shown).getText().toString());

            shown.performClick();
            Page.Answer closed = page.answerFor(close);
            assertEquals(0, closed.code());
            // Only the reward type reports true on close.
            assertEquals(type, type.equals("reward"), closed.data().getBoolean(0));
            // answerFor removed the close answer, so no second one may be left for the same
            // listener.
            assertFalse(type + ": one close answer", page.answered(close));
            // Closing also detaches the ad view from the content frame.
            assertNull(shown.getParent());
        }
    }

    @Test
    public void loadFallsThroughFailingPluginsAndAnswersTheLastError() throws Exception {
        Page page = new Page();
        // Here ohy's reward feature gets a reward_id of 9 while csj's has none.
        useConfig("'config':[{'key':'reward_id','value':'9'}]");
        int ad = page.create("Ad");
        assertEquals(0, page.answerFor(page.post("Ad", "load", ad, "[\"reward\"]")).code());
        // csj's slot id is missing, so ohy loaded; ohy's show answers [true], csj's []
        assertEquals("[true]", page.answerFor(page.post("Ad", "show", ad, "[\"reward\"]")).data().toString());

        // With no reward config on either platform every plugin fails to load; the answer is code
        // 2 with the last plugin's error text.
        useConfig(null);
        ad = page.create("Ad");
        Page.Answer failed = page.answerFor(page.post("Ad", "load", ad, "[\"reward\"]"));
        assertEquals(2, failed.code());
        assertTrue(failed.data().getString(0).contains("ad slot id is empty"));
        // Showing after a failed load answers -5, not 2.
        assertEquals(-5, page.answerFor(page.post("Ad", "show", ad, "[\"reward\"]")).code());
        // Neither platform lists an interstitial feature, and load, show and onClose each answer 2
        // for it.
        assertEquals(2, page.answerFor(page.post("Ad", "load", ad, "[\"interstitial\"]")).code());
        assertEquals(2, page.answerFor(page.post("Ad", "show", ad, "[\"interstitial\"]")).code());
        assertEquals(2, page.answerFor(page.post("Ad", "onClose", ad, "[\"interstitial\"]")).code());
    }

    @Test
    public void orderComesFromTheOrderUrlElseFromTheSavedOrder() throws Exception {
        Page page = new Page();
        assertEquals("[]", shownReward(page)); // config order: csj first

        // A local server on a free port (0) serves OHY_FIRST at /order; it is stopped in finally
        // so a failed assert does not leave it bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/order", exchange -> {
            byte[] body = OHY_FIRST.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            runConfig.put("ad_order_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/order");
            int ad = page.create("Ad");
            long end = System.currentTimeMillis() + 5000;
            // The order is fetched and saved after create returns, so the loop idles the main
            // looper until the preference holds it or 5 s pass; the assert after it reports a
            // timeout.
            while (!OHY_FIRST.equals(SPUtils.getParam("adOrderJsonArray", "")) && System.currentTimeMillis() < end) {
                Page.idle();
                Thread.sleep(20);
            }
            assertEquals(OHY_FIRST, SPUtils.getParam("adOrderJsonArray", ""));
            assertEquals(0, page.answerFor(page.post("Ad", "load", ad, "[\"reward\"]")).code());
            // [true] shows that ohy now serves the reward ad first.
            assertEquals("[true]", page.answerFor(page.post("Ad", "show", ad, "[\"reward\"]")).data().toString());
        } finally {
            server.stop(0);
        }

        // the answered order was saved: used without a URL
        runConfig.put("ad_order_url", "");
        assertEquals("[true]", shownReward(page));
    }

    /** The show answer of a new Ad's reward ad: ohy's answers [true], csj's []. */
    private static String shownReward(Page page) throws Exception {
        int ad = page.create("Ad");
        assertEquals(0, page.answerFor(page.post("Ad", "load", ad, "[\"reward\"]")).code());
        return page.answerFor(page.post("Ad", "show", ad, "[\"reward\"]")).data().toString();
    }

    /** csj with a reward feature without slot id, then ohy with the given reward config (null: none). */
    private static void useConfig(String ohyReward) {
        // Both platforms go in one list, csj first; the JSON is written with single quotes and
        // converted to double quotes before Gson parses it into the bean the app reads.
        String json = "{'list':[" + platform("csj", null) + "," + platform("ohy", ohyReward) + "]}";
        SdkPlatform.setSdkPlatformListBean(new Gson().fromJson(json.replace('\'', '"'), SdkPlatformListBean.class));
    }

    private static String platform(String name, String rewardConfig) {
        // Each platform gets an application_id of 1 and a reward feature; the given config is
        // appended to that feature only when it is not null.
        return "{'name':'" + name + "','init_config':[{'key':'application_id','value':'1'}],"
                + "'features':[{'name':'reward'" + (rewardConfig == null ? "" : "," + rewardConfig) + "}]}";
    }
}
