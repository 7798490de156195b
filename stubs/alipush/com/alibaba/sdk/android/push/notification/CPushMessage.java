/*
 * Stand-in for the Alibaba Cloud (Aliyun) push SDK's CPushMessage, which no registry here serves: a
 * plain holder of one pushed message (title, content and a trace id) as MessageReceiver hands it to
 * onMessage. Only the members the app reads.
 */
package com.alibaba.sdk.android.push.notification;

public class CPushMessage {
    private final String title;
    private final String content;
    private final String traceInfo;

    public CPushMessage(String title, String content, String traceInfo) {
        this.title = title;
        this.content = content;
        this.traceInfo = traceInfo;
    }

    public String getTitle() {
        return title;
    }

    /** The message body: the JSON text of one push message of the app. */
    public String getContent() {
        return content;
    }

    /** The server's id of the message. */
    public String getTraceInfo() {
        return traceInfo;
    }
}
