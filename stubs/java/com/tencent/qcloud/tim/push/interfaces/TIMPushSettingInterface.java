// Stand-in for TIMPush's TIMPushSettingInterface: a vendor push channel.
package com.tencent.qcloud.tim.push.interfaces;

import android.content.Context;

public interface TIMPushSettingInterface {
    void setRegisterCallback(TIMPushRegisterCallback callback);

    void registerPush(Context context);
}
