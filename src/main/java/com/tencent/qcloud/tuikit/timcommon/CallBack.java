package com.tencent.qcloud.tuikit.timcommon;

/**
 * 聊天组件向应用回调的接口，由 BaseIMManager 按 key 分发
 */
public interface CallBack {
    void callback(Object o);
}
