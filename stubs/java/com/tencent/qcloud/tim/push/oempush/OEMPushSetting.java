// Stand-in for TIMPush's OEMPushSetting: this build has no vendor push channel, so a registration always answers
// with an error.
package com.tencent.qcloud.tim.push.oempush;

import android.content.Context;

import com.tencent.qcloud.tim.push.bean.TIMPushErrorBean;
import com.tencent.qcloud.tim.push.interfaces.TIMPushRegisterCallback;
import com.tencent.qcloud.tim.push.interfaces.TIMPushSettingInterface;

public class OEMPushSetting implements TIMPushSettingInterface {
    private TIMPushRegisterCallback callback;

    @Override
    public void setRegisterCallback(TIMPushRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void registerPush(Context context) {
        if (callback != null) {
            callback.onTokenErrorCallBack(new TIMPushErrorBean(-1, "no vendor push channel"));
        }
    }
}
