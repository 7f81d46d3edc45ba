// Stand-in for TIMPush's TIMPushUtils: the push certificate id of the current brand; none in this build.
package com.tencent.qcloud.tim.push.utils;

public class TIMPushUtils {
    public static long getBusinessId() {
        return 0;
    }
}
