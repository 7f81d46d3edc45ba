// Stand-in for TIMPush's TIMPushRegisterCallback: the answer of a vendor push registration.
package com.tencent.qcloud.tim.push.interfaces;

import com.tencent.qcloud.tim.push.bean.TIMPushErrorBean;

public interface TIMPushRegisterCallback {
    void onTokenCallback(String token);

    void onTokenErrorCallBack(TIMPushErrorBean errorBean);
}
