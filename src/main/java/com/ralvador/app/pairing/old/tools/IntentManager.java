package com.ralvador.app.pairing.old.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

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

import java.io.Serializable;

/**
 * 页面跳转管理
 * <p>
 * 传给目标页的参数按类型放进 extras：String 放在 "string"，Integer 放在 "int"，Bundle 整个作为
 * extras，其余（Serializable）放在 "info"；目标页用 getIntentFrom(key) 取。
 */
public class IntentManager {
    private static final String TAG = "IntentManager";
    /**
     * The instance is created only by init(); until then it is null and getInstance throws.
     */
    private static IntentManager instance;

    private IntentManager() {
    }

    /**
     * Calling this more than once returns the same instance.
     */
    public static IntentManager init() {
        if (instance == null) {
            instance = new IntentManager();
        }
        return instance;
    }

    public static IntentManager getInstance() {
        // Fails fast with IllegalStateException when init() has not been called.
        if (null == instance)
            throw new IllegalStateException("IntentManager"
                    + " is not initialized, call init() method first.");
        return instance;
    }

    public void setIntentTo(Context context, Class<?> className) {
        setIntentTo(context, className, null);
    }

    public void setIntentTo(Context context, Class<?> className, Object t) {
        context.startActivity(buildIntent(context, className, t));
    }

    /**
     * 带请求码打开，结果回到 context 所在 Activity 的 onActivityResult
     */
    public void setIntentTo(Context context, Class<?> className, Object t, int requestCode) {
        Intent intent = buildIntent(context, className, t);
        // Only an Activity can receive a result. Other contexts start the page normally, and
        // requestCode is ignored.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    private Intent buildIntent(Context context, Class<?> className, Object t) {
        Log.i(TAG, className.getName());
        Intent intent = new Intent(context, className);
        // Target pages read the argument by key: a Bundle becomes the extras themselves, a String
        // goes under "string", and an Integer goes under "int".
        if (t instanceof Bundle) {
            intent.putExtras((Bundle) t);
        } else if (t instanceof String) {
            intent.putExtra("string", (String) t);
        } else if (t instanceof Integer) {
            intent.putExtra("int", (Integer) t);
        } else if (t != null) {
            // Any other non-null value must be Serializable; otherwise this cast throws
            // ClassCastException.
            intent.putExtra("info", (Serializable) t);
        }
        // 不是从 Activity 打开时（如 Application），必须新开任务栈
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 打开商户主页：自己的商户进自己的服务/需求详情，别人的商户进商户详情
     */
    public void setIntentToShop(Context context, Integer shopId) {
        // Only a shop id equal to the user's own myShopId opens the user's own page; everything
        // else opens the public shop detail with the id.
        if (isMyShop(shopId)) {
            setIntentTo(context, myShopClass());
        } else {
            setIntentTo(context, ShopListDetailActivity.class, shopId);
        }
    }

    /**
     * 同上，别人的商户带着需求信息进商户需求详情
     */
    public void setIntentToShop(Context context, IntentInfo intentInfo) {
        if (isMyShop(intentInfo.shopId)) {
            setIntentTo(context, myShopClass());
        } else {
            setIntentTo(context, ShopServiceDetailActivity.class, intentInfo);
        }
    }

    /**
     * A null shopId never counts as the user's own shop.
     */
    private boolean isMyShop(Integer shopId) {
        return shopId != null && shopId.equals(MyApplication.getInstance().myShopId);
    }

    /**
     * 服务方（platformRole 为 1）看自己的服务详情，其余看自己的需求详情
     */
    private Class<?> myShopClass() {
        MyApplication app = MyApplication.getInstance();
        // The role comes from the logged-in user info when present, and from MyApplication
        // otherwise.
        Integer role = app.getUserInfo() != null ? app.getUserInfo().platformRole : app.getPlatformRole();
        // Only role 1 opens the service detail. A null or any other role opens the requirement
        // detail.
        return role != null && role == 1 ? MyShopServiceDetailActivity.class : MyShopRequireDetailActivity.class;
    }

    /**
     * 站内链接跳转（消息、推送、广告、轮播图里的链接）
     * <p>
     * 不是 iyxc:// 的链接用网页打开；iyxc:// 链接按路径进对应页面，"=" 后面是页面要的 id，
     * 如 iyxc://service/detail?id=12。按下面的顺序匹配，先匹配到的生效。
     */
    public void buildInIntent(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("iyxc://")) {
            setIntentTo(context, WebAllActivity.class, new WebInfo("详情", url));
            return;
        }
        // id stays 0 when the link has no usable "=" part, and pages that take an id then receive
        // 0.
        Integer id = 0;
        if (url.contains("=") && url.split("=").length == 2) {
            try {
                // Everything after the first "=" must parse as an int; "id=abc" shows the error
                // toast and opens nothing.
                id = Integer.valueOf(url.substring(url.indexOf("=") + 1));
            } catch (NumberFormatException e) {
                ToastManager.getInstance().show("url解析错误");
                return;
            }
        }
        if (url.contains("information")) {//资讯
            setIntentTo(context, ArticlesDetailActivity.class, id);
        } else if (url.contains("park")) {//园区配套详情
            setIntentTo(context, ParkDetailActivity.class);
        } else if (url.contains("agreement")) {//入驻指南详情
            setIntentTo(context, AdmitDetailActivity.class, id);
        } else if (url.contains("leave")) {//留言
            setIntentTo(context, LeavingRequireActivity.class);
        } else if (url.contains("my/shop")) {//我的铺位
            setIntentTo(context, ShopDetailInfoActivity.class);
        } else if (url.contains("my/product")) {//我的产品
            // These list pages get the id as a String, so they read it under "string" rather than
            // "int".
            setIntentTo(context, ProductListActivity.class, "" + id);
        } else if (url.contains("my/requirement")) {//我的需求
            setIntentTo(context, RequireListActivity.class, "" + id);
        } else if (url.contains("my/service")) {//我的服务
            setIntentTo(context, ServerListActivity.class, "" + id);
        } else if (url.contains("shop/service")) {//铺位详情
            setIntentToShop(context, id);
        } else if (url.contains("shop/requirement")) {//需求详情
            setIntentToShop(context, new IntentInfo(id, 0));
        } else if (url.contains("requirement/detail")) {//需求列表详情
            setIntentTo(context, RequireListDetailActivity.class, id);
        } else if (url.contains("requirement/settlement")) {//需求结算 ...?shopId=1&shopName=x&unpaidAmount=100
            String[] split = url.split("=");
            if (split.length != 4) {
                ToastManager.getInstance().show("url解析错误");
                return;
            }
            ShopAmountInfo shopAmountInfo = new ShopAmountInfo();
            try {
                shopAmountInfo.shopId = Integer.valueOf(split[1].substring(0, split[1].indexOf("&")));
                shopAmountInfo.shopName = split[2].substring(0, split[2].indexOf("&"));
                shopAmountInfo.unpaidAmount = Long.valueOf(split[3]);
            } catch (RuntimeException e) {
                ToastManager.getInstance().show("url解析错误");
                return;
            }
            setIntentTo(context, SettlementConfirmActivity.class, shopAmountInfo);
        } else if (url.contains("service/detail")) {//服务详情
            setIntentTo(context, ServerDetailActivity.class, id);
        } else if (url.contains("service/order")) {//服务订单列表
            ServiceOrderActivity.start(context, 0);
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
