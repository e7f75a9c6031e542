// Stand-in for the Tencent X5 SDK's ConsoleMessage: wraps the system android.webkit.ConsoleMessage.
package com.tencent.smtt.export.external.interfaces;

public class ConsoleMessage {
    public enum MessageLevel {TIP, LOG, WARNING, ERROR, DEBUG}

    private final android.webkit.ConsoleMessage mMessage;

    public ConsoleMessage(android.webkit.ConsoleMessage message) {
        mMessage = message;
    }

    public String message() {
        return mMessage.message();
    }

    /** The system level of the same name. */
    public MessageLevel messageLevel() {
        return MessageLevel.valueOf(mMessage.messageLevel().name());
    }
}
