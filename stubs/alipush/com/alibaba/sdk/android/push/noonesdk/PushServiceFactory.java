/*
 * Stand-in for the Alibaba Cloud (Aliyun) push SDK's PushServiceFactory, which no registry here
 * serves: the entry point that the Application calls (init, then getCloudPushService().register).
 * A plain stand-in; see CloudPushService for what it does.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.init(context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
