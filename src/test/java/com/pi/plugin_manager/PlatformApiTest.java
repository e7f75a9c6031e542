/*
 * Drives the platform managers in two ways: through Page, which creates a bridge object by name
 * and posts a method call whose JSON argument array starts with the platform name, and directly,
 * by putting a plugin into a manager's private plugins map. The upload test reads static fields of
 * the TapDB class by reflection to see what each upload_type reached. The other tests compare the
 * result codes the managers answer: 0 for success, -3 where no plugin serves the platform, and -4
 * where the plugin throws. The helpers quote an upload argument, build one proxy that implements
 * six plugin interfaces at once, and register a plugin in a manager.
 */
package com.pi.plugin_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pi.jsvm.Page;
import com.pi.jsvm.ScriptShadowWebView;
import com.pi.plugin.interfaces.ILoginPlugin;
import com.pi.plugin.interfaces.IPayPlugin;
import com.pi.plugin.interfaces.IPushPlugin;
import com.pi.plugin.interfaces.ISharePlugin;
import com.pi.plugin.interfaces.ISpecialCall;
import com.pi.plugin.interfaces.IUploadPlugin;
import com.pi.util.PiCallback;
import com.tds.tapdb.sdk.TapDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Runs on Robolectric's Android runtime with the ScriptShadowWebView shadow applied, the same
 * setup PlatformPluginTest uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class PlatformApiTest {

    @Test
    public void uploadReachesTapDbAndBadJsonAnswersTheError() throws Exception {
        Page page = new Page();
        // The id returned by create addresses the UpLoad bridge object in the later posts.
        int up = page.create("UpLoad");
        // The static list itself is held, so records added by the uploads below show up in it;
        // earlier tests may already have added entries, hence the before count.
        List<Map<String, Object>> records = ReflectionHelpers.getStaticField(TapDB.class, "sRecords");
        int before = records.size();
        // Each entry is the upload_type value followed by the fields that type reads, written with
        // single quotes that upload() turns into double quotes; the first one becomes
        // {"upload_type":"user","user":"u1"}.
        String[] uploads = {"'user','user':'u1'", "'name','name':'Ann'", "'level','level':7", "'server','server':'s1'",
                "'charge','amount':600,'order_id':'o1','product':'gems'", "'event','event_code':'e1','properties':{'k':1}"};
        for (String upload : uploads) {
            // The upload string doubles as the assertion message, so a failure names the type that
            // did not answer 0.
            assertEquals(upload, 0, upload(page, up, "{'upload_type':" + upload + "}").code());
        }
        assertEquals("u1", ReflectionHelpers.getStaticField(TapDB.class, "sUser"));
        assertEquals("Ann", ReflectionHelpers.getStaticField(TapDB.class, "sName"));
        assertEquals(7, (int) ReflectionHelpers.getStaticField(TapDB.class, "sLevel"));
        assertEquals("s1", ReflectionHelpers.getStaticField(TapDB.class, "sServer"));
        // Only charge and event add a record, while user, name, level and server set static
        // fields, so six uploads add two records.
        assertEquals(before + 2, records.size());
        Map<String, Object> charge = records.get(before);
        // The charge record carries the user stored by the earlier user upload (u1) together with
        // its own order fields, so that upload has to come first.
        assertEquals("u1 o1 gems 600", charge.get("user") + " " + charge.get("order_id") + " " + charge.get("product") + " " + charge.get("amount"));
        assertEquals("e1", records.get(before + 1).get("event_code"));
        // properties reaches TapDB as a JSONObject rather than a string, so getInt can read the
        // nested value 1.
        assertEquals(1, ((JSONObject) records.get(before + 1).get("properties")).getInt("k"));

        assertEquals(0, upload(page, up, "{'upload_type':'clear_user'}").code());
        assertNull(ReflectionHelpers.getStaticField(TapDB.class, "sUser"));
        // An unknown upload_type answers code 2 rather than an error.
        assertEquals(2, upload(page, up, "{'upload_type':'unknown'}").code());
        // Text that is not JSON, and a level upload missing its level field, must both answer an
        // error whose third argument mentions Taptap.
        for (String bad : new String[]{"not json", "{'upload_type':'level'}"}) {
            Page.Answer error = upload(page, up, bad);
            assertTrue(error.isError());
            assertTrue(error.args.get(2).toString().contains("Taptap"));
        }
    }

    @Test
    public void platformCallsAnswerPluginNotFoundWithoutAPlugin() throws Exception {
        Page page = new Page();
        // Each row gives the bridge object, the method, then the arguments that follow the
        // platform; all of them use wx, a platform name the shipped config does not list.
        String[][] calls = {{"Login", "login"}, {"Login", "logout"}, {"Login", "registerLoginCb"},
                {"Login", "unRegisterLoginCb"}, {"Login", "registerLogoutCb"}, {"Login", "unRegisterLogoutCb"},
                {"Pay", "pay", "{}"}, {"Push", "onPush"}, {"Share", "shareText", "hi"}, {"Share", "shareImage", "a.png"},
                {"SpecialCall", "call", "m", "{}"}, {"AutoTest", "registerAndStart"},
                {"AutoTest", "apiAction", "a", "b", "c", "{}", "1"}, {"UpLoad", "upload", "{}"}};
        for (String[] call : calls) {
            StringBuilder params = new StringBuilder("[\"wx\"");
            for (int i = 2; i < call.length; i++) {
                // The string "1" is appended as a bare number for apiAction's last argument, and
                // every other argument is quoted, so apiAction's array becomes
                // ["wx","a","b","c","{}",1].
                params.append(call[i].equals("1") ? ",1" : ",\"" + call[i] + "\"");
            }
            int id = page.create(call[0]);
            Page.Answer answer = page.answerFor(page.post(call[0], call[1], id, params + "]"));
            // The message names the call that answered something other than -3.
            assertEquals(call[0] + "." + call[1], -3, answer.code());
        }
    }

    @Test
    public void managersAnswerPluginFailedWhenThePluginThrows() {
        List<Integer> codes = new ArrayList<>();
        // The callback records each result code in call order and counts a null result as 0.
        PiCallback cb = result -> codes.add(result == null ? 0 : result.code);
        // Any method call on this proxy throws, and since it implements all six interfaces, it can
        // be given to any of the managers below.
        Object failing = plugin((p, method, args) -> {
            throw new IllegalStateException("sdk down");
        });
        LoginManager login = withPlugin(new LoginManager(), failing);
        login.login(cb, "wx");
        login.logout(cb, "wx");
        login.registerLoginCb(cb, "wx");
        login.unRegisterLoginCb(cb, "wx");
        login.registerLogoutCb(cb, "wx");
        login.unRegisterLogoutCb(cb, "wx");
        withPlugin(new PayManager(), failing).pay(cb, "wx", "{}");
        withPlugin(new PushManager(), failing).onPush(cb, "wx");
        ShareManager share = withPlugin(new ShareManager(), failing);
        share.shareText(cb, "wx", "hi");
        share.shareImage(cb, "wx", "a.png");
        withPlugin(new SpecialCallManager(), failing).call(cb, "wx", "m", "{}");
        withPlugin(new UploadManager(), failing).upload(cb, "wx", "{}");
        // Twelve manager calls were made, and each must answer -4 through the callback instead of
        // letting the exception escape.
        assertEquals(Collections.nCopies(12, -4), codes);

        codes.clear();
        // Every method of this plugin returns null; both unregister calls are then expected to
        // report 0.
        login = withPlugin(new LoginManager(), plugin((p, method, args) -> null));
        login.unRegisterLoginCb(cb, "wx");
        login.unRegisterLogoutCb(cb, "wx");
        // AutoTestManager gets no plugin at all, so both of its calls are expected to answer -3.
        AutoTestManager autoTest = new AutoTestManager();
        autoTest.registerRunScript(cb, "wx", "key");
        autoTest.testAttrCallback(cb, "wx", "{}", 1);
        assertEquals(List.of(0, 0, -3, -3), codes);
    }

    /**
     * Swaps single quotes for double ones, quotes the whole JSON text as a string, and posts it
     * after the platform tapdb; {'upload_type':'unknown'} is sent as
     * ["tapdb","{\"upload_type\":\"unknown\"}"].
     */
    private static Page.Answer upload(Page page, int id, String json) throws Exception {
        String param = JSONObject.quote(json.replace('\'', '"'));
        return page.answerFor(page.post("UpLoad", "upload", id, "[\"tapdb\"," + param + "]"));
    }

    /**
     * The handler decides the outcome of every method call, whichever of the six interfaces the
     * call arrives through.
     */
    private static Object plugin(InvocationHandler handler) {
        return Proxy.newProxyInstance(PlatformApiTest.class.getClassLoader(), new Class<?>[]{ILoginPlugin.class,
                IPayPlugin.class, IPushPlugin.class, ISharePlugin.class, ISpecialCall.class, IUploadPlugin.class}, handler);
    }

    /** The manager with plugin registered under "wx", as PluginUtils would put a loaded one. */
    private static <T> T withPlugin(T manager, Object plugin) {
        // The map is the manager's private field, keyed by platform name, so it is reached by
        // reflection.
        ReflectionHelpers.<Map<String, Object>>getField(manager, "plugins").put("wx", plugin);
        return manager;
    }
}
