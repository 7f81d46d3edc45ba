// Stand-in for TIMPush's TIMPushProvider: keeps the device's push token for the IM account (in memory).
package com.tencent.qcloud.tim.push.model;

import com.tencent.qcloud.tim.push.interfaces.TIMPushCallback;

public class TIMPushProvider {
    private String pushInfo;
    private String token;
    private long businessId;

    public void setPushInfo(String pushInfo) {
        this.pushInfo = pushInfo;
    }

    public void setOfflinePushToken(String token, long businessId, TIMPushCallback callback) {
        this.token = token;
        this.businessId = businessId;
        TIMPushCallback.callbackOnSuccess(callback, null);
    }

    public void clearOfflinePushToken(TIMPushCallback callback) {
        token = null;
        businessId = 0;
        TIMPushCallback.callbackOnSuccess(callback, null);
    }
}
