// Stand-in for TUIChat's TUIChatConfigs: custom message kinds, chosen by the "businessID" key of the custom data.
package com.tencent.qcloud.tuikit.tuichat.config;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;
import com.tencent.qcloud.tuikit.timcommon.classicui.widget.message.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TextMessageBean;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class TUIChatConfigs {
    private static final Map<String, Class<? extends TUIMessageBean>> beanClasses = new HashMap<>();
    private static final Map<Class<? extends TUIMessageBean>, Class<? extends MessageContentHolder>> holderClasses = new HashMap<>();

    public static void registerCustomMessage(String businessID, Class<? extends TUIMessageBean> beanClass,
                                             Class<? extends MessageContentHolder> holderClass) {
        beanClasses.put(businessID, beanClass);
        holderClasses.put(beanClass, holderClass);
    }

    /** The registered holder for the bean's kind, null for text and unregistered kinds. */
    public static Class<? extends MessageContentHolder> getHolderClass(TUIMessageBean bean) {
        return holderClasses.get(bean.getClass());
    }

    /** Builds the bean of the message's kind and lets it read the message. */
    public static TUIMessageBean buildMessageBean(V2TIMMessage message) {
        TUIMessageBean bean = null;
        if (message.getCustomElem() != null) {
            Class<? extends TUIMessageBean> beanClass = beanClasses.get(businessIdOf(message.getCustomElem().getData()));
            if (beanClass != null) {
                try {
                    bean = beanClass.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    Log.e("TUIChatConfigs", "cannot create " + beanClass, e);
                }
            }
        }
        if (bean == null) bean = new TextMessageBean();
        bean.setCommonAttribute(message);
        bean.onProcessMessage(message);
        return bean;
    }

    private static String businessIdOf(byte[] data) {
        try {
            JsonObject o = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
            return o.has("businessID") ? o.get("businessID").getAsString() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
