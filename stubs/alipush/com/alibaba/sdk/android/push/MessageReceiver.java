/*
 * Stand-in for the Alibaba Cloud (Aliyun) push SDK's MessageReceiver, which no registry here serves.
 * A plain stand-in: the app's subclass is declared in the manifest as a receiver, and the stand-in
 * CloudPushService delivers each fetched message to it as a broadcast, as the SDK does.
 *
 * Broadcast the manifest declares in the receiver's intent-filter:
 *   ACTION_MESSAGE "com.alibaba.sdk.android.push.RECEIVE": a pushed message, with the extras
 *   EXTRA_TITLE, EXTRA_CONTENT and EXTRA_TRACE_INFO; onReceive hands it to onMessage.
 * The notification callbacks are hooks a subclass may override; the stand-in shows no
 * notifications, so it never calls them.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TRACE_INFO = "traceInfo";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && ACTION_MESSAGE.equals(intent.getAction())) {
            onMessage(context, new CPushMessage(intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_TRACE_INFO)));
        }
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary,
            Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
