/*
 * Sets up the Umeng analytics, share-platform and push SDKs, and turns push payload links into
 * Activity launches. UMinit is the entry point: it initialises the SDK and the Weixin platform
 * settings, then calls initUpush. initUpush registers the message, notification-style and click
 * handlers and the device registration callback. When a notification is clicked, launchApp passes
 * the message's "url" extra to buildInIntent, which matches the link against path keywords. It
 * then hands off to the setIntentTo or setIntentToShop helpers, which wrap an id or object in a
 * Bundle and start the target Activity in a new task.
 */
package com.ralvador.app.pairing.old.tools;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ralvador.app.pairing.R;
import com.ralvador.app.pairing.old.activity.AdmitDetailActivity;
import com.ralvador.app.pairing.old.activity.AgreementDetailActivity;
import com.ralvador.app.pairing.old.activity.ArticlesDetailActivity;
import com.ralvador.app.pairing.old.activity.LeavingRequireActivity;
import com.ralvador.app.pairing.old.activity.MyShopRequireDetailActivity;
import com.ralvador.app.pairing.old.activity.MyShopServiceDetailActivity;
import com.ralvador.app.pairing.old.activity.ParkDetailActivity;
import com.ralvador.app.pairing.old.activity.ProductListActivity;
import com.ralvador.app.pairing.old.activity.RequireListActivity;
import com.ralvador.app.pairing.old.activity.RequireListDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerDetailActivity;
import com.ralvador.app.pairing.old.activity.ServerListActivity;
import com.ralvador.app.pairing.old.activity.ServiceOrderActivity;
import com.ralvador.app.pairing.old.activity.SettlementConfirmActivity;
import com.ralvador.app.pairing.old.activity.SettlementServiceActivity;
import com.ralvador.app.pairing.old.activity.ShopCardApplyActivity;
import com.ralvador.app.pairing.old.activity.ShopDetailInfoActivity;
import com.ralvador.app.pairing.old.activity.ShopListDetailActivity;
import com.ralvador.app.pairing.old.activity.ShopQualificationsApplyActivity;
import com.ralvador.app.pairing.old.activity.ShopServiceDetailActivity;
import com.ralvador.app.pairing.old.activity.WebAllActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.bean.IntentInfo;
import com.ralvador.app.pairing.old.bean.ShopAmountInfo;
import com.ralvador.app.pairing.old.bean.WebInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.socialize.PlatformConfig;

import java.io.Serializable;

/**
 * Holds the main-thread handler per instance, while the channel flag is static and so shared by
 * every instance in the process.
 */
public class UmInitConfig {
    /**
     * Action of the broadcast sent when push registration finishes, whether it succeeded or
     * failed.
     */
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
    /**
     * Log lines from this class appear under MyApplication's class name, not this class's.
     */
    private static final String TAG = MyApplication.class.getName();
    /**
     * Assigned in initUpush before the message handler is registered, so dealWithCustomMessage can
     * always post to it.
     */
    private Handler handler;
    /** 通知渠道是否已创建 */
    private static boolean isChannelSet;

    /**
     * Runs the SDK init first, then sets the Weixin keys and file provider authority, sets up
     * push, and finally applies the multi-process event and automatic page collection settings.
     */
    public void UMinit(Context context) {
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");

        //初始化微信
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setWXFileProvider("com.ralvador.app.pairing.fileProvider");
        //初始化推送
        initUpush(context);
        UMConfigure.setProcessEvent(true);//支持多进程打点

        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    private void initUpush(final Context context) {
        // 获取消息推送代理示例
        PushAgent mPushAgent = PushAgent.getInstance(context);
        mPushAgent.onAppStart();
        //创建一个新的Handler
        handler = new Handler(Looper.getMainLooper());
        // 打开通知声音
        mPushAgent.setNotificationPlaySound(1);
        // 自定义消息的回调方法
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            /**
             * 通知的回调方法（通知送达时会回调）
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                //调用super，会展示通知，不调用super，则不展示通知。
                super.dealWithNotificationMessage(context, msg);
            }

            /**
             * 自定义消息的回调方法
             */
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // The callback is not guaranteed to arrive on the main thread, and a Toast needs a
                // Looper thread, so the work is posted to the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        //自定义消息的点击统计
                        UTrack.getInstance(context).trackMsgClick(msg);
                        // msg.custom is shown as raw text, with no parsing.
                        Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
                    }
                });
            }

            /**
             * 自定义通知栏样式的回调方法
             */
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                // Only builder_id 1 gets the custom layout; any other id falls through to the
                // SDK's default style.
                switch (msg.builder_id) {
                    case 1:
                        Notification.Builder builder = null;
                        // From API 26 a notification must name a channel, so the builder is bound
                        // to "upush_default"; older versions use the constructor without a
                        // channel.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // isChannelSet is a static flag of this class, so the channel
                            // is created at most once per process. The flag is set even when no
                            // NotificationManager is returned, so creation is not retried.
                            if (!isChannelSet) {
                                isChannelSet = true;
                                NotificationChannel notificationChannel = new NotificationChannel("upush_default", PushAgent.getInstance(context).getNotificationChannelName(),
                                        NotificationManager.IMPORTANCE_DEFAULT);
                                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (null != notificationManager) {
                                    notificationManager.createNotificationChannel(notificationChannel);
                                }
                            }
                            builder = new Notification.Builder(context, "upush_default");
                        } else {
                            builder = new Notification.Builder(context);
                        }
                        // The layout shows the message title, text and large icon bitmap. The
                        // small icon id is set both in the layout and on the builder, because the
                        // status bar uses the builder's icon.
                        RemoteViews myNotificationView = new RemoteViews(context.getPackageName(),
                                R.layout.notification_view);
                        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
                        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
                        myNotificationView.setImageViewBitmap(R.id.notification_large_icon,
                                getLargeIcon(context, msg));
                        myNotificationView.setImageViewResource(R.id.notification_small_icon,
                                getSmallIconId(context, msg));
                        builder.setContent(myNotificationView)
                                .setSmallIcon(getSmallIconId(context, msg))
                                .setTicker(msg.ticker)
                                .setAutoCancel(true);

                        return builder.getNotification();
                    default:
                        //其余builder_id使用默认样式
                        return super.getNotification(context, msg);
                }
            }
        });
        /**
         * 通知点击的回调处理，启动Activity需添加Intent.FLAG_ACTIVITY_NEW_TASK
         * */
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // The SDK's default launch runs first, so the Activity chosen from the link is
                // started on top of the launched app.
                super.launchApp(context, msg);
                String url = msg.extra.get("url");
                if (StringUtils.isNotEmpty(url)) {
                    if (url.contains("iyxc://") || url.contains("http")) {//内建链接跳转
                        buildInIntent(context, url);
                    }
                }
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
            }

            /**
             * 自定义行为的处理，提示消息内容
             *
             * @param context
             * @param msg
             */
            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                // Custom click actions just show the raw custom field and start nothing.
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
            }

        });
        //注册推送服务
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                // The token is only logged here; nothing in this class stores it.
                Log.i(TAG, "device token: " + deviceToken);
                //注册成功回调，deviceToken：设备token

                context.sendBroadcast(new Intent(UmInitConfig.UPDATE_STATUS_ACTION));
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.i(TAG, "register failed: " + s + " " + s1);
                // Failure sends the same extra-free broadcast as success, so receivers refresh
                // either way but cannot tell the outcome from the intent.
                context.sendBroadcast(new Intent(UmInitConfig.UPDATE_STATUS_ACTION));
            }
        });
    }

    public void buildInIntent(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("iyxc://")) {
            setIntentTo(context, WebAllActivity.class, new WebInfo("详情", url));
        } else {
            // The id stays 0 when the url has no "=", or when splitting on "=" gives anything
            // other than two parts, so those routes receive 0.
            Integer id = 0;
            if (url.contains("=")) {
                if(url.split("=").length == 2){
                    try{
                        // Everything after the first "=" must parse as an integer. A value such as
                        // "abc" throws, shows the parse-error toast and launches nothing.
                        id = Integer.valueOf(url.substring(url.indexOf("=") + 1));
                    }catch (Exception e){
                        ToastManager.getInstance().show("url解析错误");
                        return;
                    }
                }
            }
            if (url.contains("information")) {//资讯
                setIntentTo(context, ArticlesDetailActivity.class, id);
            } else if (url.contains("park")) {//园区配套详情
                setIntentTo(context, ParkDetailActivity.class);
            } else if (url.contains("agreement")) {//入驻指南详情
                setIntentTo(context, AdmitDetailActivity.class, id);
            } else if (url.contains("leave")) {
                setIntentTo(context, LeavingRequireActivity.class);
            } else if (url.contains("my/shop")) {//我的铺位
                setIntentTo(context, ShopDetailInfoActivity.class);
            } else if (url.contains("my/product")) {//我的产品
                // Concatenating with "" turns id into a String, so setIntentTo stores it under the
                // "string" key, not "int".
                setIntentTo(context, ProductListActivity.class, "" + id);
            } else if (url.contains("my/requirement")) {//我的需求
                setIntentTo(context, RequireListActivity.class, "" + id);
            } else if (url.contains("my/service")) {//我的服务
                setIntentTo(context, ServerListActivity.class, "" + id);
            } else if (url.contains("shop/service")) {//铺位详情
                // The Integer overload of setIntentToShop is chosen, so the id travels under the
                // "int" key.
                setIntentToShop(context, id);
            } else if (url.contains("shop/requirement")) {//需求详情
                // Wraps the id in an IntentInfo with 0 as the second value and takes the
                // Serializable "info" route.
                setIntentToShop(context, new IntentInfo(id, 0));
            } else if (url.contains("requirement/detail")) {//需求列表详情
                setIntentTo(context, RequireListDetailActivity.class, id);
            } else if (url.contains("requirement/settlement")) {//需求结算
                String[] split = url.split("=");
                if(split.length != 4){
                    ToastManager.getInstance().show("url解析错误");
                    return;
                }
                ShopAmountInfo shopAmountInfo = new ShopAmountInfo();
                // The shop id and name are the text before the "&" that follows each "=".
                shopAmountInfo.shopId = Integer.valueOf(split[1].substring(0, split[1].indexOf("&")));
                shopAmountInfo.shopName = split[2].substring(0, split[2].indexOf("&"));
                try {
                    shopAmountInfo.unpaidAmount = Long.valueOf(split[3]);
                }catch (Exception e){
                    ToastManager.getInstance().show("url解析错误");
                    return;
                }
                // ShopAmountInfo is passed as an object, so it lands under the "info" key.
                setIntentTo(context, SettlementConfirmActivity.class, shopAmountInfo);
            } else if (url.contains("service/detail")) {//服务详情
                setIntentTo(context, ServerDetailActivity.class, id);
            } else if (url.contains("service/order")) {//服务订单列表
                // Always passes 0, whatever id was parsed.
                setIntentTo(context, ServiceOrderActivity.class, 0);
            } else if (url.contains("shop/info")) {//数字名片
                setIntentTo(context, ShopCardApplyActivity.class);
            } else if (url.contains("shop/qualification")) {//经营资质
                setIntentTo(context, ShopQualificationsApplyActivity.class);
            } else if (url.contains("contract")) {//我的入驻指南
                setIntentTo(context, AgreementDetailActivity.class, id);
            } else if (url.contains("service/settlement")) {//服务结算
                setIntentTo(context, SettlementServiceActivity.class, id);
            } else {
                ToastManager.getInstance().show("url解析错误");
            }
        }

    }

    /**
     * Passes null, which is neither String nor Integer, so the three-argument version stores a
     * null under "info".
     */
    public void setIntentTo(Context context, Class<?> className) {
        setIntentTo(context, className, null);
    }

    /**
     * The extra key depends on the runtime type: a String goes under "string", an Integer under
     * "int", and anything else is cast to Serializable and stored under "info".
     */
    public void setIntentTo(Context context, Class<?> className, Object t) {
        Bundle bundle = new Bundle();
        if (t instanceof String) {
            bundle.putString("string", (String) t);
        } else if (t instanceof Integer) {
            bundle.putInt("int", (Integer) t);
        } else {
            bundle.putSerializable("info", (Serializable) t);
        }
        setIntentTo1(context, className, bundle);
    }

    /**
     * Logs the target class and attaches the bundle only when it is non-null.
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a non-Activity context such as the push
     * callbacks.
     */
    public void setIntentTo1(Context context, Class<?> className, Bundle bundle) {
        Log.i(TAG, className.getName());
        Intent intent = new Intent(context, className);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Compares the id with MyApplication's myShopId. For the user's own shop, platformRole 1 opens
     * the service detail screen and any other role opens the requirement detail screen, with no
     * extras attached. Any other shop opens ShopListDetailActivity with the id under "int".
     */
    public void setIntentToShop(Context context, Integer shopId) {
        Bundle bundle = new Bundle();
        bundle.putInt("int", shopId);
        Intent intent;
        if (shopId.equals(MyApplication.getInstance().myShopId)) {
            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                intent = new Intent(context, MyShopServiceDetailActivity.class);
            } else {
                intent = new Intent(context, MyShopRequireDetailActivity.class);
            }
        }else {
            intent = new Intent(context, ShopListDetailActivity.class);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Routes the same way as the Integer overload, but a shop that is not the user's own opens
     * ShopServiceDetailActivity with the IntentInfo under "info".
     */
    public void setIntentToShop(Context context, IntentInfo intentInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", intentInfo);
        Intent intent;
        if (intentInfo.shopId.equals(MyApplication.getInstance().myShopId)) {
            if (MyApplication.getInstance().getUserInfo().platformRole == 1) {
                intent = new Intent(context, MyShopServiceDetailActivity.class);
            } else {
                intent = new Intent(context, MyShopRequireDetailActivity.class);
            }
        }else {
            intent = new Intent(context, ShopServiceDetailActivity.class);
            intent.putExtras(bundle);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
