/*
 * Stand-in for the Alibaba Cloud (Aliyun) push SDK's CommonCallback, which no registry here serves:
 * the result of CloudPushService.register. A plain stand-in.
 */
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
