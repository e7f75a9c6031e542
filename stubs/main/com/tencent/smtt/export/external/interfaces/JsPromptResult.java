// Stand-in for the Tencent X5 SDK's JsPromptResult: hands the prompt's input on to the system JsPromptResult.
package com.tencent.smtt.export.external.interfaces;

public class JsPromptResult extends JsResult {
    private final android.webkit.JsPromptResult mResult;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        mResult = result;
    }

    public void confirm(String result) {
        mResult.confirm(result);
    }
}
