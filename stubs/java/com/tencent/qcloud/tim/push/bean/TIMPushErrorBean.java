// Stand-in for TIMPush's TIMPushErrorBean: why a vendor push registration failed.
package com.tencent.qcloud.tim.push.bean;

public class TIMPushErrorBean {
    private final long errorCode;
    private final String errorDescription;

    public TIMPushErrorBean(long errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public long getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}
