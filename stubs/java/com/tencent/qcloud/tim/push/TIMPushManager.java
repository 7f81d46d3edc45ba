// Stand-in for TIMPush's TIMPushManager: the plugin's public API, implemented by the project's TIMPushManagerImpl.
package com.tencent.qcloud.tim.push;

import android.content.Context;

import com.tencent.qcloud.tim.push.interfaces.TIMPushCallback;

public abstract class TIMPushManager {
    public abstract void registerPush(Context context, TIMPushCallback callback);

    public abstract void registerPush(String pushJsonString, Context context, TIMPushCallback callback);

    public abstract void unRegisterPush(TIMPushCallback callback);

    public abstract void setPushBrandId(int brandId);

    public abstract int getPushBrandId();

    public abstract void configFCMPrivateRing(String channelId, String channelSoundName, boolean enablePrivateRing);

    public abstract void disableAutoRegisterPush();

    public abstract void checkPushStatus(int brandId, TIMPushCallback<String> callback);
}
