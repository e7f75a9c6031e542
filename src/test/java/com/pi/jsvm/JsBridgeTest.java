/*
 * Round-trips text with quotes and a backslash through Clipboard set and get, so escaping must
 * hold both when the page sends the text and when the answer is built. close answers an empty data
 * array, and a later get on the same id fails as a thrown error.
 */
package com.pi.jsvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptShadowWebView.class)
public class JsBridgeTest {

    @Test
    public void initCallAndCloseReachThePageAsJson() throws Exception {
        Page page = new Page();
        int clipboard = page.create("Clipboard");
        assertEquals(0, page.answerFor(page.post("Clipboard", "set", clipboard, "[\"a \\\"quoted\\\" \\\\ text\"]")).code());

        Page.Answer got = page.answerFor(page.post("Clipboard", "get", clipboard, "[]"));
        assertEquals(0, got.code());
        assertEquals("a \"quoted\" \\ text", got.data().getString(0));

        assertEquals("[]", page.answerFor(page.post("Clipboard", "close", clipboard, "[]")).args.get(2));
        Page.Answer afterClose = page.answerFor(page.post("Clipboard", "get", clipboard, "[]"));
        assertTrue(afterClose.isError());
    }
}
