/*
 * Forwards every push-manager call to the TIMPushService singleton, which exists only after
 * TIMPushService.init has run. This class adds no state or logic of its own. Its own instance
 * comes from a holder class, so it is created when getInstance is first called.
 */
package com.tencent.qcloud.tim.push;

import android.content.Context;

import com.tencent.qcloud.tim.push.interfaces.TIMPushCallback;

/** pushManager impl */
public class TIMPushManagerImpl extends TIMPushManager {
    private static final String TAG = "TIMPushManagerImpl";

    /**
     * The holder class is initialized on its first use, which creates the single instance at that
     * point without any locking.
     */
    public static class TIMPushManagerImplHolder {
        private static final TIMPushManagerImpl instance = new TIMPushManagerImpl();

        private TIMPushManagerImplHolder() {}

        public static TIMPushManagerImpl getInstance() {
            return instance;
        }
    }

    public static TIMPushManagerImpl getInstance() {
        return TIMPushManagerImplHolder.getInstance();
    }

    @Override
    public void registerPush(final Context context, final TIMPushCallback callback) {
        TIMPushService.getInstance().registerPush(context, callback);
    }

    @Override
    public void unRegisterPush(final TIMPushCallback callback) {
        TIMPushService.getInstance().unRegisterPush(callback);
    }

    @Override
    public void registerPush(
            final String pushJsonString,
            final Context context,
            final TIMPushCallback callback) {
        TIMPushService.getInstance().registerPush(pushJsonString, context, callback);
    }

    @Override
    public void setPushBrandId(final int brandId) {
        TIMPushService.getInstance().setPushBrandId(brandId);
    }

    @Override
    public int getPushBrandId() {
        return TIMPushService.getInstance().getPushBrandId();
    }

    @Override
    public void configFCMPrivateRing(
            String channelId, String channelSoundName, boolean enablePrivateRing) {
        TIMPushService.getInstance()
                .configFCMPrivateRing(channelId, channelSoundName, enablePrivateRing);
    }

    /**
     * Always passes true, which turns automatic registration on login off in TIMPushConfig.
     */
    @Override
    public void disableAutoRegisterPush() {
        TIMPushService.getInstance().disableAutoRegisterPush(true);
    }

    @Override
    public void checkPushStatus(final int brandId, final TIMPushCallback<String> callback) {
        TIMPushService.getInstance().checkPushStatus(brandId, callback);
    }
}
