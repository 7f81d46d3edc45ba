/*
 * Opens a customer-service chat fragment on top of the current activity's content. The shop's
 * display name and phone go into the fragment arguments under the two public keys, and the
 * fragment is put on the back stack so Back closes it.
 */
package com.ralvador.app.pairing.old.tools;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralvador.app.pairing.old.bean.ShopInfo;
import com.ralvador.app.pairing.old.fragment.MySessionFragment;

/**
 * 在线客服
 */
public class ServiceUtils {

    /**
     * 访客名称、电话在客服会话参数里的键
     */
    public static final String KEY_VISITOR_NAME = "visitorName";
    public static final String KEY_VISITOR_PHONE = "visitorPhone";

    /**
     * 在当前页面上打开在线客服会话（MySessionFragment），返回键关闭。
     * 当前商户的企业名（没有时用店铺名）和电话作为访客信息带给客服。
     */
    public static void startServiceChat(Context context, ShopInfo shopInfo) {
        // Any other context, such as the application context, does nothing and gives no error.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        MySessionFragment fragment = new MySessionFragment();
        Bundle args = new Bundle();
        if (shopInfo != null) {
            // The enterprise name is used unless it is null or ""; otherwise the shopName field is
            // used. With a null shopInfo the arguments bundle stays empty.
            args.putString(KEY_VISITOR_NAME, StringUtils.isEmpty(shopInfo.getEnterpriseName()) ? shopInfo.shopName : shopInfo.getEnterpriseName());
            args.putString(KEY_VISITOR_PHONE, shopInfo.getPhone());
        }
        // The fragment is added over android.R.id.content, above the existing views.
        // commitAllowingStateLoss avoids IllegalStateException after onSaveInstanceState, but the
        // transaction may then be lost on restore.
        fragment.setArguments(args);
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }
}
