/*
 * Acts as the push module's entry point inside the TUICore service framework. init stores the
 * singleton, the app context and the logged-in user, creates a TIMPushServiceAdapter and
 * subscribes to login-state events. Calls arrive three ways: through the public methods used by
 * TIMPushManagerImpl, through string-named onCall dispatch from TUICore, and through login events
 * in onNotifyEvent, and nearly all of them end in the shared adapter. Setting up the adapter with
 * a context happens once per process, either in init or in checkContext, and is keyed on the
 * static appContext still being null. Registration on login is gated by the TIMPushConfig flag
 * that disableAutoRegisterPush writes.
 */
package com.tencent.qcloud.tim.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.push.interfaces.TIMPushCallback;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;
import com.tencent.qcloud.tuicore.interfaces.TUIServiceCallback;

import java.util.List;
import java.util.Map;

public class TIMPushService extends ServiceInitializer implements ITUINotification, ITUIService {

    public static final String TAG = "TIMPushService";

    /**
     * Set only by init, so getInstance returns null until init has run on some object.
     */
    private static TIMPushService instance;

    /**
     * Most methods create this lazily, but creating it does not initialize it; only init with a
     * non-null context and checkContext call initialize.
     */
    private TIMPushServiceAdapter adapter;

    /**
     * Static and shared, and a null value is the test checkContext uses for adapter setup that has
     * not happened yet.
     */
    public static Context appContext;

    /**
     * Read once in init from the current login and not updated by the login events handled below.
     */
    public String userId;

    /**
     * Runs the adapter setup only the first time a context becomes known. The caller's context is
     * preferred and its application context is kept; otherwise the application context from
     * ServiceInitializer is used. Callers must create the adapter first.
     */
    private void checkContext(Context context) {
        if (appContext == null) {
            TIMPushLog.d(TAG, "appContext is null");

            if (null != context) {
                appContext = context.getApplicationContext();
            } else {
                appContext = getContext().getApplicationContext();
            }

            adapter.initialize(appContext);
        }
    }

    public static TIMPushService getInstance() {
        return instance;
    }

    @Override
    public void init(Context context) {
        instance = this;
        // Stored as given rather than as its application context, unlike checkContext. When it is
        // non-null the adapter is initialized here, and checkContext later skips its own setup.
        appContext = context;
        userId = V2TIMManager.getInstance().getLoginUser();
        adapter = new TIMPushServiceAdapter();
        if (null != appContext) {
            adapter.initialize(context);
        }
        initListener();
    }

    private void initListener() {
        // Registers this object under the service name "TIMPushService" so TUICore can route
        // onCall requests to it; the four event subscriptions below all feed onNotifyEvent.
        TUICore.registerService("TIMPushService", this);
        TUICore.registerEvent(
                "eventLoginStateChanged",
                "eventSubKeyUserKickedOffline",
                this);
        TUICore.registerEvent(
                "eventLoginStateChanged",
                "eventSubKeyUserSigExpired",
                this);

        // 登录成功
        TUICore.registerEvent(
                "eventLoginStateChanged",
                "eventSubKeyUserLoginSuccess",
                this);

        TUICore.registerEvent(
                "eventLoginStateChanged",
                "eventSubKeyUserLogoutSuccess",
                this);
    }

    /**
     * Forwards offline-push event items to the adapter's report storage; an adapter created here
     * is not initialized.
     */
    public void insertToDataBase(final List<OfflinePushEventItem> eventItems) {
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.insertEventItems(eventItems);
    }

    /**
     * The adapter appends these items to its cache and reports the whole cache.
     */
    public void addReportEventItemCacheList(final List<OfflinePushEventItem> eventItems) {
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.addReportEventItems(eventItems);
    }

    /**
     * Handles the asynchronous methods. Each branch wraps serviceCallback so that success maps to
     * code 0 with an empty message and errors keep their own code and description. Unknown method
     * names do nothing, and every path returns null, so results reach the caller only through
     * serviceCallback.
     */
    @Override
    public Object onCall(
            final String method,
            final Map<String, Object> param,
            final TUIServiceCallback serviceCallback) {
        TIMPushLog.d(TAG, "onCall method = " + method);
        if (TextUtils.equals("unRegiterTIMPush", method)) {
            unRegisterPush(
                    new TIMPushCallback() {
                        @Override
                        public void onSuccess(final Object data) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(0, "", null);
                            }
                        }

                        @Override
                        public void onError(
                                final int errorCode,
                                final String errorDesc,
                                final Object extraData) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(errorCode, errorDesc, null);
                            }
                        }
                    });
        } else if (TextUtils.equals("registerTIMPush", method)) {
            // A null param is only logged and registration still proceeds with a null context;
            // checkContext then falls back to the ServiceInitializer application context if the
            // adapter was not yet set up.
            Context context = null;
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_REGISTER_PUSH param is null");
            } else {
                context = (Context) param.get("context");
            }
            registerPush(
                    context,
                    new TIMPushCallback() {
                        @Override
                        public void onSuccess(final Object data) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(0, "", null);
                            }
                        }

                        @Override
                        public void onError(
                                final int errorCode,
                                final String errorDesc,
                                final Object extraData) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(errorCode, errorDesc, null);
                            }
                        }
                    });
        } else if (TextUtils.equals("registerTIMPushWithJsonParam", method)) {
            // Unlike registerTIMPush, a missing map ends this call here with code -1 and "param is
            // null".
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_REGISTER_PUSH_WITH_JSON param is null");
                if (null != serviceCallback) {
                    serviceCallback.onServiceCallback(-1, "param is null", null);
                }
                return null;
            }

            // A null or empty JSON string under the key is rejected by registerPush with code -1
            // before the adapter is touched.
            final Context context = (Context) param.get("context");
            registerPush(
                    (String) param.get("registerTIMPushWithJsonParamKey"),
                    context,
                    new TIMPushCallback() {
                        @Override
                        public void onSuccess(final Object data) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(0, "", null);
                            }
                        }

                        @Override
                        public void onError(
                                final int errorCode,
                                final String errorDesc,
                                final Object extraData) {
                            if (null != serviceCallback) {
                                serviceCallback.onServiceCallback(errorCode, errorDesc, null);
                            }
                        }
                    });
        } else if (TextUtils.equals("checkTIMPushStatus", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_CHECK_PUSH_STATUS param is null");
                if (null != serviceCallback) {
                    serviceCallback.onServiceCallback(-1, "param is null", null);
                }
                return null;
            }
            // The map must hold an Integer under this key, because the cast unboxes it and a
            // missing key throws NullPointerException instead of reaching the callback.
            final int brandId = (int) param.get("TIMPushBrandIdKey");
            // Only onSuccess is overridden because the adapter reports both outcomes as success
            // with a text such as "5:true" or "5:-1,token is empty", and that text is returned in
            // the Bundle.
            checkPushStatus(
                    brandId,
                    new TIMPushCallback<String>() {
                        @Override
                        public void onSuccess(final String brandResult) {
                            if (null != serviceCallback) {
                                Bundle bundle = new Bundle();
                                bundle.putString(
                                        "checkTIMPushStatusResultKey", brandResult);
                                serviceCallback.onServiceCallback(
                                        0, "", bundle);
                            }
                        }
                    });
        }
        return null;
    }

    /**
     * Only login-state events matter here. With auto-registration disabled, every subKey is
     * ignored, so neither the unregister on logout nor the register on login happens.
     */
    @Override
    public void onNotifyEvent(String key, String subKey, Map<String, Object> param) {
        TIMPushLog.d(TAG, "onNotifyEvent key = " + key + "subKey = " + subKey);
        if ("eventLoginStateChanged".equals(key)) {

            if (!TIMPushConfig.getInstance().getAutoRegisterPush()) {
                return;
            }

            if ("eventSubKeyUserKickedOffline".equals(subKey)
                    || "eventSubKeyUserSigExpired".equals(subKey)
                    || "eventSubKeyUserLogoutSuccess".equals(subKey)) {
                // Kick-off, expired signature and logout all clear the offline push token, and
                // their results are discarded.
                unRegisterPush(new TIMPushCallback() {
                    @Override
                    public void onError(int errorCode, String errorDesc, Object extraData) {

                    }

                    @Override
                    public void onSuccess(Object param) {

                    }
                });
            } else if ("eventSubKeyUserLoginSuccess".equals(subKey)) {

                // checkContext runs first so its first-time setup initializes the adapter on this
                // path.
                if (null == adapter) {
                    adapter = new TIMPushServiceAdapter();
                }
                checkContext(appContext);
                // Registers with the stored application context, and the outcome is discarded
                // here.
                adapter.registerPush(appContext, new TIMPushCallback() {
                    @Override
                    public void onSuccess(Object param) {}

                    @Override
                    public void onError(int errorCode, String errorDesc, Object extraData) {}
                });
            }
        }
    }

    /**
     * Makes sure the adapter exists and is set up, then registers with the shared appContext; once
     * appContext is set, any later caller's context is ignored.
     */
    public void registerPush(final Context context, final TIMPushCallback callback) {
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        checkContext(context);
        adapter.registerPush(appContext, callback);
    }

    /**
     * Unregistering needs no context, so it goes straight to the adapter without checkContext.
     */
    public void unRegisterPush(final TIMPushCallback callback) {
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.unRegisterPush(callback);
    }

    public void registerPush(
            final String pushJsonString,
            final Context context,
            final TIMPushCallback callback) {
        // Empty input fails before any adapter work; for example, "" gives onError(-1,
        // "registerPush json is null").
        if (TextUtils.isEmpty(pushJsonString)) {
            TIMPushLog.e(TAG, "registerPush json is null");
            TIMPushCallback.callbackOnError(callback, -1, "registerPush json is null", null);
            return;
        }
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        checkContext(context);
        adapter.registerPushWithJson(pushJsonString, appContext, callback);
    }

    /**
     * The brand id lives in TIMPushConfig, so a value set before the adapter is initialized is
     * overwritten by initConfig with the detected device brand.
     */
    public void setPushBrandId(final int brandId) {
        TIMPushConfig.getInstance().setBrandId(brandId);
    }

    public int getPushBrandId() {
        return TIMPushConfig.getInstance().getBrandId();
    }

    /**
     * Handles the synchronous methods. Only getTIMPushBrandId returns a value (the brand id boxed
     * as Integer), and the other branches act and return null. Every branch that reads the map,
     * except disableAutoRegisterPush, logs and stops when it is null.
     */
    @Override
    public Object onCall(final String method, final Map<String, Object> param) {
        TIMPushLog.d(TAG, "onCall method = " + method);
        if (TextUtils.equals("setTIMPushBrandId", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_SET_PUSH_BRAND_ID param is null");
                return null;
            }
            final int brandId = (int) param.get("TIMPushBrandIdKey");
            setPushBrandId(brandId);
        } else if (TextUtils.equals("getTIMPushBrandId", method)) {
            return getPushBrandId();
        } else if (TextUtils.equals("configTIMPushFCMPrivateRing", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_CONFIG_FCM_PRIVATE_RING param is null");
                return null;
            }
            final String channelId = (String) param.get("configTIMPushFCMChannelIdKey");
            final String channelSoundName = (String) param.get("configTIMPushFCMPrivateRingNameKey");
            // The boolean cast unboxes, so this key must hold a Boolean.
            final boolean enablePrivateRing =
                    (boolean) param.get("configEnableTIMPushFCMPrivateRingKey");
            configFCMPrivateRing(channelId, channelSoundName, enablePrivateRing);

        } else if (TextUtils.equals("enableNotificationListener", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_ENABLE_NOTIFICATION_LISTENER param is null");
                return null;
            }
            final boolean enable = (boolean) param.get("enableNotificationListenerKey");
            enableNotificationListener(enable);
        } else if (TextUtils.equals("disableAutoRegisterPush", method)) {
            // A null map means disable, which matches TIMPushManagerImpl.disableAutoRegisterPush
            // always passing true.
            if (param == null) {
                disableAutoRegisterPush(true);
            } else {
                final boolean disable = (boolean) param.get("disableAutoRegisterPushKey");
                disableAutoRegisterPush(disable);
            }
        } else if (TextUtils.equals("xiaomiClickIntent", method)) {
            if (param == null) {
                TIMPushLog.e(TAG, "METHOD_XIAOMI_CLICK_INTENT param is null");
                return null;
            }
            // Hands the Intent from the notification click to the adapter's click handling.
            final Intent clickIntent = (Intent) param.get("xiaomiClickIntentKey");
            clickNotification(clickIntent);
        }
        return null;
    }

    /**
     * Only writes FCM ring settings into TIMPushConfig through the adapter, so no context or
     * adapter initialization is needed.
     */
    public void configFCMPrivateRing(
            final String channelId,
            final String channelSoundName,
            final boolean enablePrivateRing) {
        if (adapter == null) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.configFCMPrivateRing(channelId, channelSoundName, enablePrivateRing);
    }

    /**
     * 设置是否启用通知监听服务
     */
    public void enableNotificationListener(final boolean enable) {
        // Only stored here; the adapter reads it after a successful token upload to decide whether
        // to request notification-listener access.
        TIMPushConfig.getInstance().setEnableNotificationListener(enable);
    }

    /**
     * 是否禁用自动注册离线推送
     */
    public void disableAutoRegisterPush(final boolean disable) {
        // The value is inverted into the config flag, so disable true stores autoRegisterPush
        // false, which onNotifyEvent checks.
        TIMPushConfig.getInstance().setAutoRegisterPush(!disable);
    }

    /**
     * The adapter registers with the given brand id and reports a result text through onSuccess in
     * every case.
     */
    public void checkPushStatus(final int brandId, final TIMPushCallback<String> callback) {
        if (null == adapter) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.checkPushStatus(brandId, callback);
    }

    public void clickNotification(Intent intent) {
        if (null == adapter) {
            adapter = new TIMPushServiceAdapter();
        }
        adapter.handleClickIntent(intent);
    }
}
