/*
 * Performs the push work behind TIMPushService. It loads per-package push settings from an asset,
 * obtains a vendor token through OEMPushSetting, uploads or clears that token via TIMPushProvider,
 * and handles event reporting, notification clicks and notification-listener access. initialize
 * must run before the register, unregister and reporting paths, because it creates the provider
 * and report objects those paths use. Registration flows from startOemRegister to the register
 * callback, then to setPushTokenToTIM and the provider, and results return through the caller's
 * TIMPushCallback. Settings are shared with the rest of the module through the TIMPushConfig
 * singleton rather than kept here.
 */
package com.tencent.qcloud.tim.push;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.bean.TIMPushErrorBean;
import com.tencent.qcloud.tim.push.bean.TIMPushJsonBean;
import com.tencent.qcloud.tim.push.impl.TIMPushActivityLifecycle;
import com.tencent.qcloud.tim.push.impl.TIMPushReportData;
import com.tencent.qcloud.tim.push.interfaces.TIMPushCallback;
import com.tencent.qcloud.tim.push.interfaces.TIMPushRegisterCallback;
import com.tencent.qcloud.tim.push.interfaces.TIMPushSettingInterface;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.notification.TIMPushNotificationClickNotify;
import com.tencent.qcloud.tim.push.notification.TIMPushNotificationListenerService;
import com.tencent.qcloud.tim.push.oempush.OEMPushSetting;
import com.tencent.qcloud.tim.push.permission.PermissionCallback;
import com.tencent.qcloud.tim.push.permission.PermissionRequester;
import com.tencent.qcloud.tim.push.utils.TIMPushBrandUtil;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;
import com.tencent.qcloud.tim.push.utils.TIMPushUtils;
import com.tencent.qcloud.tuicore.ServiceInitializer;
import com.tencent.qcloud.tuicore.TUIConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TIMPushServiceAdapter {
    public static final String TAG = "TIMPushServiceAdapter";

    public static final int DEFAULT_ERROR_CODE = -1;

    /**
     * Chosen by initFlavor, and selects between the two asset config files in initConfig.
     */
    private boolean internationalFlavor = false;

    /**
     * Holds the last token received, and is cleared to an empty string on unregister.
     */
    private String pushToken;

    private Intent notificationIntent;

    private Context context;

    private TIMPushProvider provider;

    /**
     * Accumulates report items across addReportEventItems calls, and only initialize clears it.
     */
    private List<OfflinePushEventItem> eventItemCacheList = new ArrayList<>();
    private TIMPushNotificationClickNotify clickNotify;

    /**
     * Created on the first register or unregister and then reused, so its register callback is
     * replaced on each call.
     */
    private TIMPushSettingInterface settingInterface;

    private TIMPushActivityLifecycle activityLifecycle;

    private TIMPushReportData reportData;

    /**
     * True only when the reflected FLAVOR value equals "international"; a null value or the
     * fallback "local" gives false.
     */
    private void initFlavor() {
        setInternationalFlavor(
                TextUtils.equals("international", (String) getFlavorField("FLAVOR")));
    }

    /**
     * 检查并申请通知监听器权限
     */
    private void checkNotificationListener() {
        // Listener access is requested only after it was enabled through
        // TIMPushService.enableNotificationListener.
        if (TIMPushConfig.getInstance().getEnableNotificationListener()) {
            requestNotificationListenerPermission();
        }
    }

    public void registerPush(final Context context, final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "registerPush");
        startOemRegister(context, callback);
    }

    public void configFCMPrivateRing(
            final String channelId,
            final String channelSoundName,
            final boolean enablePrivateRing) {
        // Enabling writes the channel id and sound name into the register bean currently held by
        // TIMPushConfig, so a bean loaded later replaces them. Disabling only clears the flag and
        // leaves the stored names.
        if (enablePrivateRing) {
            TIMPushConfig.getInstance().setEnableFCMPrivateRing(true);
            TIMPushJsonBean registerBean = TIMPushConfig.getInstance().getRegisterPushBean();
            registerBean.setFcmPushChannelId(channelId);
            registerBean.setFcmPushChannelSoundName(channelSoundName);
        } else {
            TIMPushConfig.getInstance().setEnableFCMPrivateRing(false);
        }
    }

    /**
     * Order matters here. The provider is created before the lifecycle and report objects that
     * take it, initFlavor needs context for its package check, and initConfig reads the flavor
     * that initFlavor sets. Calling this again replaces these objects and empties the event cache.
     */
    public void initialize(Context context) {
        this.context = context;
        provider = new TIMPushProvider();
        activityLifecycle = new TIMPushActivityLifecycle(this.context, provider);
        clickNotify = new TIMPushNotificationClickNotify();
        reportData = new TIMPushReportData(this.context, provider);
        eventItemCacheList.clear();
        initFlavor();
        initConfig();
        // The cast requires the application context to be an Application.
        registerActivityLifecycle();
    }

    /**
     * 禁用离线推送
     */
    public void unRegisterPush(final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "unRegisterPush");
        unRegisterOemPush(callback);
    }

    public void initConfig() {
        // The detected device brand overwrites any brand id set earlier.
        TIMPushConfig.getInstance().setContext(context);
        TIMPushConfig.getInstance().setBrandId(TIMPushBrandUtil.getBrandId());
        final String configFileName =
                internationalFlavor ? "timpush-configs-abroad.json" : "timpush-configs.json";
        loadConfigFromAssets(configFileName);
    }

    private void registerActivityLifecycle() {
        ((Application) context.getApplicationContext())
                .registerActivityLifecycleCallbacks(activityLifecycle);
    }

    /**
     * 检查通知监听器是否已开启
     */
    public boolean isNotificationListenerEnabled() {
        // Counts listener access as enabled when this app's package is among the system's enabled
        // notification-listener packages, using TUIConfig's app context rather than the stored
        // one.
        final java.util.Set<String> packageNames =
                NotificationManagerCompat.getEnabledListenerPackages(TUIConfig.getAppContext());
        if (packageNames.contains(TUIConfig.getAppContext().getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 请求通知监听器权限
     */
    public void requestNotificationListenerPermission() {
        TIMPushLog.d(TAG, "requestPermission NotificationListener");
        // When access is missing, the request points the user to the notification-listener
        // settings screen. onGranted re-checks the real setting before toggling and shows a toast
        // either way, while denial does nothing.
        if (!isNotificationListenerEnabled()) {
            final PermissionCallback permissionCallback =
                    new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // 授权成功
                            if (isNotificationListenerEnabled()) {
                                Toast.makeText(
                                        TUIConfig.getAppContext(),
                                        "notification service opened",
                                        Toast.LENGTH_SHORT)
                                        .show();
                                toggleNotificationListenerComponent();
                            } else {
                                Toast.makeText(
                                        TUIConfig.getAppContext(),
                                        "notification service not opened",
                                        Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                        @Override
                        public void onDenied() {

                            // 授权失败
                        }
                    };

            PermissionRequester.permission(new String[] {"system.call"})
                    .title("")
                    .description("")
                    .settingsTip("")
                    .settingsAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .callback(permissionCallback)
                    .request();
        } else {
            // Already enabled, the component is still toggled.
            Toast.makeText(TUIConfig.getAppContext(), "notification service opened", Toast.LENGTH_SHORT)
                    .show();
            toggleNotificationListenerComponent();
        }
    }

    /**
     * 切换通知组件状态，用来触发重邦定
     */
    public void toggleNotificationListenerComponent() {
        // Disabling and then re-enabling the listener service leaves it enabled, and DONT_KILL_APP
        // keeps the process alive across both changes.
        final PackageManager pm = TUIConfig.getAppContext().getPackageManager();
        pm.setComponentEnabledSetting(
                new ComponentName(
                        TUIConfig.getAppContext(), TIMPushNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(
                new ComponentName(
                        TUIConfig.getAppContext(), TIMPushNotificationListenerService.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void setInternationalFlavor(boolean internationalFlavor) {
        this.internationalFlavor = internationalFlavor;
    }

    public void setNotificationIntent(Intent mNotificationIntent) {
        this.notificationIntent = mNotificationIntent;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    /**
     * Clears the provider's stored push info before checking the token, so an empty token leaves
     * it cleared and fails with -1 "token is empty".
     */
    public void setPushTokenToTIM(final String token, final TIMPushCallback callback) {
        setPushToken(token);
        provider.setPushInfo(null);
        if (TextUtils.isEmpty(pushToken)) {
            TIMPushLog.i(TAG, "setPushTokenToTIM third token is empty");
            TIMPushCallback.callbackOnError(callback, -1, "token is empty", null);
            return;
        }
        // The business id from TIMPushUtils is sent along with the token.
        final long businessID = TIMPushUtils.getBusinessId();

        provider.setOfflinePushToken(
                pushToken,
                businessID,
                new TIMPushCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        // The caller is told of success before the notification-listener check
                        // starts, so any permission request comes after it.
                        TIMPushCallback.callbackOnSuccess(callback, null);
                        applyNotificationListener(TIMPushServiceAdapter.this);
                    }

                    @Override
                    public void onError(
                            final int errorCode, final String errorDesc, final Object extraData) {
                        TIMPushCallback.callbackOnError(callback, errorCode, errorDesc, null);
                    }
                });
    }

    public static void applyNotificationListener(final TIMPushServiceAdapter fcmManager) {
        fcmManager.checkNotificationListener();
    }

    /**
     * Returns "local" unless the app package matches the one checked below and its BuildConfig
     * exposes the named public static field; any exception also leaves "local".
     */
    private Object getFlavorField(String fieldName) {
        Object object = "local";
        try {
            if (TextUtils.equals("com.tencent.qcloud.tim.tuikit", context.getPackageName())) {
                Class clazz = Class.forName("com.tencent.qcloud.tim.demo" + ".BuildConfig");
                Field field = clazz.getField(fieldName);
                object = field.get(null);
            } else object = "local";
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public void insertEventItems(final List<OfflinePushEventItem> eventItems) {
        reportData.insertToDatabase(eventItems);
    }

    private void loadConfigFromAssets(final String fileName) {

        // Reads the whole asset through ServiceInitializer's app context, joining lines without
        // separators, which the JSON parser accepts.
        final String pkgName = ServiceInitializer.getAppContext().getPackageName();
        try {
            final InputStreamReader inputStreamReader =
                    new InputStreamReader(
                            ServiceInitializer.getAppContext().getAssets().open(fileName), "UTF-8");
            final BufferedReader bufReader = new BufferedReader(inputStreamReader);
            String line = "";
            final StringBuilder result = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
            }
            bufReader.close();
            inputStreamReader.close();
            final JSONObject object = new JSONObject(result.toString());
            // Settings sit under the entry keyed by this app's package name. A missing entry or a
            // missing "version" throws JSONException, and the catch below then leaves the current
            // bean unchanged.
            final JSONObject pkgObject = (JSONObject) object.get(pkgName);
            final String version = (String) object.get("version");

            // The version is stored before the bean is parsed, so a later Gson failure still keeps
            // it.
            TIMPushConfig.getInstance().setReadJsonVersion(version);

            final String pkgVal = pkgObject.toString();
            final Gson gson = new Gson();
            final TIMPushJsonBean timPushJsonBean = gson.fromJson(pkgVal, TIMPushJsonBean.class);
            if (null != timPushJsonBean) {
                TIMPushConfig.getInstance().setRegisterPushBean(timPushJsonBean);
            } else {
                TIMPushLog.e(TAG, "read json timPushJsonBean is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
            TIMPushLog.e(TAG, "read json error e = " + e);
        }
    }

    /**
     * Returns true only when Gson yields a bean, which then replaces the config's register bean;
     * malformed JSON is caught and gives false, leaving the bean unchanged.
     */
    public boolean parseRegisterJson(final String timPushPackageJson) {

        boolean isSuccess = false;
        try {
            final Gson gson = new Gson();
            final TIMPushJsonBean timPushJsonBean =
                    gson.fromJson(timPushPackageJson, TIMPushJsonBean.class);

            if (null != timPushJsonBean) {
                TIMPushConfig.getInstance().setRegisterPushBean(timPushJsonBean);
                isSuccess = true;
            } else {
                TIMPushLog.e(TAG, "parse timPushJsonBean is null");
            }
        } catch (Exception e) {
            TIMPushLog.e(TAG, "parse json error =" + e);
        }
        return isSuccess;
    }

    public void registerPushWithJson(
            final String timPushPackageJson,
            final Context context,
            final TIMPushCallback callback) {
        TIMPushLog.d(TAG, "registerPush with json");

        // On a parse failure the token flow never starts and the callback gets -1.
        if (parseRegisterJson(timPushPackageJson)) {
            startOemRegister(context, callback);
        } else {
            TIMPushLog.e(TAG, "parseJson2TIMPushRegisterBean failed");
            TIMPushCallback.callbackOnError(callback, -1, "parseJson2TIMPushRegisterBean failed", null);
        }
    }

    private String getPushToken() {
        return pushToken;
    }

    /**
     * Marks the start of a registration for reporting, then installs a callback that turns the
     * vendor's answer into the caller's result: a token goes on to setPushTokenToTIM, and an error
     * goes straight back.
     */
    private void startOemRegister(final Context context, final TIMPushCallback callback) {
        reportData.onRegisterStart();
        if (settingInterface == null) {
            settingInterface = new OEMPushSetting();
        }
        settingInterface.setRegisterCallback(
                new TIMPushRegisterCallback() {
                    @Override
                    public void onTokenCallback(final String token) {
                        setPushTokenToTIM(token, callback);
                    }

                    @Override
                    public void onTokenErrorCallBack(final TIMPushErrorBean errorBean) {
                        if (null != errorBean) {
                            // The error code is narrowed to int, and a null error bean yields -1
                            // with the text "onTokenErrorCallBack".
                            final int code = (int) errorBean.getErrorCode();
                            final String codeDes = errorBean.getErrorDescription();
                            TIMPushLog.e(
                                    TAG, "onTokenErrorCallBack code = " + code + ", code des = " + codeDes);
                            TIMPushCallback.callbackOnError(callback, code, codeDes, null);
                        } else {
                            TIMPushCallback.callbackOnError(callback, -1, "onTokenErrorCallBack", null);
                        }
                    }
                });
        settingInterface.registerPush(context);
    }

    private void unRegisterOemPush(final TIMPushCallback callback) {
        if (settingInterface == null) {
            settingInterface = new OEMPushSetting();
        }
        // Detaches the registration callback and drops the local token before the server-side
        // token is cleared; the caller's callback then follows the provider's result.
        settingInterface.setRegisterCallback(null);
        setPushToken("");
        provider.clearOfflinePushToken(
                new TIMPushCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        TIMPushCallback.callbackOnSuccess(callback, null);
                    }

                    @Override
                    public void onError(
                            final int errorCode, final String errorDesc, final Object extraData) {
                        TIMPushCallback.callbackOnError(callback, errorCode, errorDesc, null);
                    }
                });
    }

    public void handleClickIntent(Intent intent) {
        // The intent is stored even when null, and the handler is created here if initialize has
        // not run.
        setNotificationIntent(intent);
        if (null == clickNotify) {
            clickNotify = new TIMPushNotificationClickNotify();
        }
        clickNotify.handleNotificationClick(notificationIntent);
    }

    public void checkPushStatus(final int brandId, final TIMPushCallback<String> callback) {
        // Forces the given brand id for this registration; saveBrandResult restores the detected
        // brand once registration reports back.
        TIMPushConfig.getInstance().setBrandId(brandId);
        registerPush(
                ServiceInitializer.getAppContext(),
                new TIMPushCallback() {
                    @Override
                    public void onSuccess(final Object data) {
                        // Both outcomes are delivered as success with a text result. For example,
                        // brandId 5 gives "5:true" on success, and with error -1 "token is empty"
                        // it gives "5:-1,token is empty".
                        String result = String.valueOf(brandId) + ":true";
                        notifyBrandResult(TIMPushServiceAdapter.this, result, callback);
                    }

                    @Override
                    public void onError(int errorCode, String errorDesc, Object extraData) {
                        String result = String.valueOf(brandId) + ":" + errorCode + "," + errorDesc;
                        notifyBrandResult(TIMPushServiceAdapter.this, result, callback);
                    }
                });
    }

    public static void notifyBrandResult(
            final TIMPushServiceAdapter fcmManager,
            final String result,
            final TIMPushCallback<String> callback) {
        fcmManager.saveBrandResult(result, callback);
    }

    /**
     * Restores the device's detected brand id, which undoes the override from checkPushStatus,
     * then passes the result text on; a null callback only skips delivery.
     */
    private void saveBrandResult(String brandResult, TIMPushCallback<String> callback) {
        int brandId = TIMPushBrandUtil.getBrandId();
        TIMPushConfig.getInstance().setBrandId(brandId);
        if (null != callback) {
            TIMPushCallback.callbackOnSuccess(callback, brandResult);
        }
    }

    public void addReportEventItems(List<OfflinePushEventItem> eventItems) {
        // Each call reports every item gathered since the last initialize, not only the new ones,
        // and a null list throws from addAll.
        eventItemCacheList.addAll(eventItems);
        reportData.reportEventItems(eventItemCacheList);
    }

}
