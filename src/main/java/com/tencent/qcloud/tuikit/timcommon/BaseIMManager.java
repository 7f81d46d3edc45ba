/*
 * Process-wide registry: register keeps one CallBack per key, onCallBack passes the data to the
 * callback for that key, and clear drops every callback.
 */
package com.tencent.qcloud.tuikit.timcommon;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天组件与应用之间的回调中转：应用按 key 注册回调（如 "KEY_PRODUCT_MESSAGE"），
 * 消息视图点击时按 key 回调，未注册的 key 忽略
 */
public class BaseIMManager {

    private final Map<String, CallBack> callBacks = new HashMap<>();

    public static BaseIMManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registering a key again replaces its earlier callback.
     */
    public void register(String key, CallBack callBack) {
        callBacks.put(key, callBack);
    }

    public void onCallBack(String key, Object data) {
        CallBack callBack = callBacks.get(key);
        if (callBack != null) {
            callBack.callback(data);
        }
    }

    public void clear() {
        callBacks.clear();
    }

    /**
     * The instance is created once, on the first getInstance call, through class initialisation.
     */
    private static class SingletonHolder {
        private static final BaseIMManager INSTANCE = new BaseIMManager();
    }
}
