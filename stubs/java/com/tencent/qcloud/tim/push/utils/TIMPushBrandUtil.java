// Stand-in for TIMPush's TIMPushBrandUtil: this build knows no vendor push channel, so every device is brand 0.
package com.tencent.qcloud.tim.push.utils;

public class TIMPushBrandUtil {
    public static final int BRAND_NONE = 0;

    public static int getBrandId() {
        return BRAND_NONE;
    }
}
