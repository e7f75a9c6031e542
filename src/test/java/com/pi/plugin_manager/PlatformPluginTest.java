/*
 * Calls each platform API through Page with the platform names quicksdk, aliyunpush, qq, testpi
 * and testweiyan, then checks the answers against the SDK singletons those plugins use: QuickSdk,
 * PushService, QQShare and TestController. Listener calls such as registerLoginCb, onPush and
 * registerAndStart return a post id that is answered later, when the SDK side fires. The
 * singletons outlive a single test, so the pay test turns its paid flag back off in a finally
 * block, the special-call test signs out first, and the share test counts from a size taken before
 * acting. SDK state is read through private fields with ReflectionHelpers.
 */
package com.pi.plugin_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.push.PushService;
import com.blankj.utilcode.util.DeviceUtils;
import com.pi.jsvm.Page;
import com.pi.jsvm.ScriptShadowWebView;
import com.pi.util.PiResult;
import com.pi.webview.WebViewProxy;
import com.quicksdk.QuickSdk;
import com.tencent.qq.QQShare;
import com.testpi.sdk.TestController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The platform APIs as the page calls them, each reaching the plugin that the shipped sdk_config.json names. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class PlatformPluginTest {
    /**
     * The argument array for calls that take only the platform name.
     */
    private static final String QUICKSDK = "[\"quicksdk\"]";

    @Test
    public void loginSignsInTheGuestAndTellsTheListenersUntilUnregistered() throws Exception {
        Page page = new Page();
        int login = page.create("Login");
        // These registration post ids stay open; they are read only after the first login and
        // logout, and checked again once the listeners are unregistered.
        int loginListener = page.post("Login", "registerLoginCb", login, QUICKSDK);
        int logoutListener = page.post("Login", "registerLogoutCb", login, QUICKSDK);

        Page.Answer signedIn = page.answerFor(page.post("Login", "login", login, QUICKSDK));
        assertEquals(0, signedIn.code());
        // The guest uid is guest_ followed by the device's unique id.
        assertEquals("guest_" + DeviceUtils.getUniqueDeviceId(), signedIn.data().getJSONObject(0).getString("uid"));
        // The login listener receives exactly the same data array as the login call's own answer.
        assertEquals(signedIn.args.get(2), page.answerFor(loginListener).args.get(2));
        // Logout answers an empty data array, and so does the logout listener.
        assertEquals("[]", page.answerFor(page.post("Login", "logout", login, QUICKSDK)).args.get(2));
        assertEquals("[]", page.answerFor(logoutListener).args.get(2));

        assertEquals(0, page.answerFor(page.post("Login", "unRegisterLoginCb", login, QUICKSDK)).code());
        assertEquals(0, page.answerFor(page.post("Login", "unRegisterLogoutCb", login, QUICKSDK)).code());
        assertEquals(0, page.answerFor(page.post("Login", "login", login, QUICKSDK)).code());
        assertEquals(0, page.answerFor(page.post("Login", "logout", login, QUICKSDK)).code());
        // After unregistering, the second login and logout leave both listener ids unanswered.
        assertFalse(page.answered(loginListener));
        assertFalse(page.answered(logoutListener));
    }

    @Test
    public void payAnswersUnpaidUnlessTheTestSetsTheBillingPaid() throws Exception {
        Page page = new Page();
        int pay = page.create("Pay");
        // The order travels as a JSON string inside the argument array, hence the escaped quotes;
        // its value is {"order_id":"o1","amount":600}.
        String order = "[\"quicksdk\",\"{\\\"order_id\\\":\\\"o1\\\",\\\"amount\\\":600}\"]";
        Page.Answer unpaid = page.answerFor(page.post("Pay", "pay", pay, order));
        // While the paid flag is off, pay fails with PI_FAIL and a data message that starts with
        // unpaid.
        assertEquals(PiResult.PI_FAIL, unpaid.code());
        assertTrue(unpaid.data().getString(0).startsWith("unpaid"));

        // The flag lives on the QuickSdk singleton, so the finally block clears it for later
        // tests.
        QuickSdk.getInstance().setAnswerPaid(true);
        try {
            Page.Answer paid = page.answerFor(page.post("Pay", "pay", pay, order));
            assertEquals(0, paid.code());
            JSONObject paidOrder = paid.data().getJSONObject(0);
            // A paid answer echoes the order with a status of paid added.
            assertEquals("o1 600 paid", paidOrder.getString("order_id") + " " + paidOrder.getInt("amount") + " " + paidOrder.getString("status"));
            // An order that is not JSON still fails, even while the paid flag is on.
            Page.Answer notJson = page.answerFor(page.post("Pay", "pay", pay, "[\"quicksdk\",\"o1\"]"));
            assertEquals(PiResult.PI_FAIL, notJson.code());
        } finally {
            QuickSdk.getInstance().setAnswerPaid(false);
        }
    }

    @Test
    public void specialCallAnswersTheSignedInUserAndRejectsAnUnknownMethod() throws Exception {
        Page page = new Page();
        int call = page.create("SpecialCall");
        int login = page.create("Login");
        // Signing out first removes any sign-in an earlier test left on the shared SDK.
        page.answerFor(page.post("Login", "logout", login, QUICKSDK));
        String userInfo = "[\"quicksdk\",\"getUserInfo\",\"{}\"]";
        assertEquals("[\"not signed in\"]", page.answerFor(page.post("SpecialCall", "call", call, userInfo)).args.get(2));

        page.answerFor(page.post("Login", "login", login, QUICKSDK));
        Page.Answer user = page.answerFor(page.post("SpecialCall", "call", call, userInfo));
        assertEquals(0, user.code());
        assertEquals("guest_" + DeviceUtils.getUniqueDeviceId(), user.data().getJSONObject(0).getString("uid"));
        // Only getUserInfo is accepted here; another method name, such as pay, fails, and the
        // message names it.
        Page.Answer unknown = page.answerFor(page.post("SpecialCall", "call", call, "[\"quicksdk\",\"pay\",\"{}\"]"));
        assertEquals(PiResult.PI_FAIL, unknown.code());
        assertEquals("[\"unknown method: pay\"]", unknown.args.get(2));
    }

    @Test
    public void pushHandsEachReceivedMessageToThePage() throws Exception {
        Page page = new Page();
        int push = page.create("Push");
        // onPush only registers a listener; its answer comes from the message received afterwards.
        int listener = page.post("Push", "onPush", push, "[\"aliyunpush\"]");
        // A message received by PushService answers the listener with its title and content.
        PushService.getInstance().receive("news", "hello");
        JSONObject message = page.answerFor(listener).data().getJSONObject(0);
        assertEquals("news hello", message.getString("title") + " " + message.getString("content"));
    }

    @Test
    public void shareHandsTextAndReadableImagesToQq() throws Exception {
        Page page = new Page();
        int share = page.create("Share");
        JSONObject text = page.answerFor(page.post("Share", "shareText", share, "[\"qq\",\"hi\"]")).data().getJSONObject(0);
        // A text share answers its type, the content, the app_id and a completed flag.
        assertEquals("text hi qq_app_id true", text.getString("type") + " " + text.getString("content") + " "
                + text.getString("app_id") + " " + text.getBoolean("completed"));

        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // The bytes are arbitrary; what separates this case from the missing path below is that
        // the file exists.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        Page.Answer shared = page.answerFor(page.post("Share", "shareImage", share, "[\"qq\",\"" + image + "\"]"));
        assertEquals(image.getAbsolutePath(), shared.data().getJSONObject(0).getString("content"));

        // The QQShare list is sized before the failing call so the check below can show that
        // nothing was added to it.
        List<?> sharedWithQq = ReflectionHelpers.getField(QQShare.getInstance(), "mShared");
        int sharedBefore = sharedWithQq.size();
        String missing = image.getParent() + "/missing.png";
        Page.Answer unreadable = page.answerFor(page.post("Share", "shareImage", share, "[\"qq\",\"" + missing + "\"]"));
        // A missing file answers PI_ERROR_FILE_NO_EXIST and leaves QQShare's list unchanged.
        assertEquals(PiResult.PI_ERROR_FILE_NO_EXIST, unreadable.code());
        assertEquals(sharedBefore, sharedWithQq.size());
    }

    @Test
    public void autoTestRunsTheControllersStepsAndReportsApiActionsToTheTestService() throws Exception {
        Page page = new Page();
        int test = page.create("AutoTest");
        // registerAndStart returns a post id that is answered with the step the TestController
        // sends.
        int run = page.post("AutoTest", "registerAndStart", test, "[\"testpi\"]");
        TestController.getInstance().sendStep(new JSONObject("{\"step\":1,\"action\":\"tap\"}"));
        assertEquals("tap", page.answerFor(run).data().getJSONObject(0).getString("action"));
        ((WebViewProxy) page.shadow().getJavascriptInterface("JSBridge")).postMessage("AutoTest", "testCallback", test, 0,
                "[\"testpi\",0,\"tapped\"]");
        // The report above goes straight through the JSBridge interface with callback id 0 and the
        // arguments testpi, code 0 and tapped; TestController stores it in mResults together with
        // step 1.
        List<JSONObject> results = ReflectionHelpers.getField(TestController.getInstance(), "mResults");
        JSONObject result = results.get(results.size() - 1);
        assertEquals("1 0 tapped", result.getJSONObject("step").getInt("step") + " " + result.getInt("code") + " " + result.getString("msg"));

        // After testweiyan, the arguments are a target JSON string, "1", "2", "false" and the
        // count 3; the answer keeps type action, the target and times 3.
        Page.Answer action = page.answerFor(page.post("AutoTest", "apiAction", test,
                "[\"testweiyan\",\"{\\\"id\\\":\\\"start\\\"}\",\"1\",\"2\",\"false\",3]"));
        JSONObject kept = action.data().getJSONObject(0);
        assertEquals("action {\"id\":\"start\"} 3", kept.getString("type") + " " + kept.getString("target") + " " + kept.getInt("times"));
    }
}
