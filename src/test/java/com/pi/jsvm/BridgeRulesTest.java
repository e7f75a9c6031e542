package com.pi.jsvm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.pi.util.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

/** The bridge's error rules, the page's alert/confirm/prompt dialogs and local asset requests. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class BridgeRulesTest {

    @Test
    public void missingClassOrMethodAndBadParamsAnswerThrowError() throws Exception {
        Page page = new Page();
        // Instance id 0 is passed, and an unknown class fails even for init.
        assertThrown(page.answerFor(page.post("NoSuchApi", "init", 0, "[]")), "NoSuchApi", "init");
        int asset = page.create("Asset");
        // A valid id of another class does not rescue an unknown class name.
        assertThrown(page.answerFor(page.post("NoSuchApi", "get", asset, "[]")), "NoSuchApi", "get");
        assertThrown(page.answerFor(page.post("Asset", "noSuchMethod", asset, "[]")), "Asset", "noSuchMethod");
        // An unterminated array, an empty string and two arguments where one is taken all count as
        // thrown errors, not code answers.
        assertThrown(page.answerFor(page.post("Asset", "getStringFromAsset", asset, "[\"a\"")), "Asset", "getStringFromAsset");
        assertThrown(page.answerFor(page.post("Asset", "getStringFromAsset", asset, "")), "Asset", "getStringFromAsset");
        assertThrown(page.answerFor(page.post("Asset", "getStringFromAsset", asset, "[1, 2]")), "Asset", "getStringFromAsset");
    }

    @Test
    public void nonZeroCodeAnswersMessageAndMinus99AnswersThrowError() throws Exception {
        Page page = new Page();
        int asset = page.create("Asset");
        Page.Answer missing = page.answerFor(page.post("Asset", "getStringFromAsset", asset, "[\"none.json\"]"));
        // A handled failure goes to handle_native_message with code 2 and a readable message,
        // unlike the thrown cases above.
        assertEquals("handle_native_message", missing.function);
        assertEquals(2, missing.code());
        assertEquals("file not found", missing.data().getString(0));

        int file = page.create("File");
        String path = page.activity.getFilesDir() + "/none.bin";
        // A missing local file is reported as a thrown error by File, whereas a missing asset
        // answered code 2 above.
        Page.Answer thrown = page.answerFor(page.post("File", "getBase64FromLocalFile", file, "[\"" + path + "\", 0]"));
        assertThrown(thrown, "File", "getBase64FromLocalFile");
    }

    @Test
    public void pageDialogsShowTheAppDialogAndAnswerWithTheButtonPressed() throws Exception {
        Page page = new Page();
        WebChromeClient chrome = page.shadow().getWebChromeClient();

        // The callbacks do nothing; each result object records its own confirm or cancel.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(page.webView, "https://example.com/", "hello", alert));
        // The sure button of an alert confirms the result.
        press(R.id.bt_dialog_sure, "hello");
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(page.webView, "https://example.com/", "sure?", confirm));
        // Cancel on a confirm dialog marks the result cancelled.
        press(R.id.bt_dialog_cancel, "sure?");
        assertTrue(shadowOf(confirm).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(r -> { });
        assertTrue(chrome.onJsPrompt(page.webView, "https://example.com/", "name?", "", prompt));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE); // the field can take the keyboard
        assertEquals("name?", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_dialog_content)).setText("Ann");
        // The sure button passes the field's text to the prompt result.
        dialog.findViewById(R.id.bt_dialog_sure).performClick();
        assertTrue(prompt.getResult());
        assertEquals("Ann", prompt.getStringResult());
    }

    @Test
    public void localAssetUrlsAreServedFromAssets() throws Exception {
        Page page = new Page();
        WebViewClient client = page.shadow().getWebViewClient();
        // Under the android_assets host, img/run_config.json is served from the asset
        // run_config.json at the assets root.
        WebResourceResponse served = client.shouldInterceptRequest(page.webView, request("local://android_assets/img/run_config.json"));
        byte[] asset = page.activity.getAssets().open("run_config.json").readAllBytes();
        assertArrayEquals(asset, served.getData().readAllBytes());
        // A missing asset gives null, which makes the web view load the url itself.
        assertNull(client.shouldInterceptRequest(page.webView, request("local://android_assets/img/none.png")));
    }

    private static void assertThrown(Page.Answer answer, String className, String methodName) {
        // Thrown errors carry the class and method names as their first two arguments.
        assertTrue(answer.isError());
        assertEquals(className, answer.args.get(0));
        assertEquals(methodName, answer.args.get(1));
    }

    /** Checks the latest dialog shows the message, then presses one of its buttons. */
    private static void press(int button, String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        dialog.findViewById(button).performClick();
        // The dialog closes itself after either button.
        assertFalse(dialog.isShowing());
    }

    private static WebResourceRequest request(String url) {
        // WebResourceRequest is an interface, so a dynamic proxy implements it: getUrl returns the
        // parsed url and every other method returns null.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url) : null);
    }
}
