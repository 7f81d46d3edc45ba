// Stand-in for TIMPush's TIMPushCallback.
package com.tencent.qcloud.tim.push.interfaces;

public abstract class TIMPushCallback<T> {
    public abstract void onSuccess(T data);

    public void onError(int errorCode, String errorDesc, Object extraData) {
    }

    public static <T> void callbackOnSuccess(TIMPushCallback<T> callback, T data) {
        if (callback != null) callback.onSuccess(data);
    }

    public static void callbackOnError(TIMPushCallback<?> callback, int errorCode, String errorDesc, Object extraData) {
        if (callback != null) callback.onError(errorCode, errorDesc, extraData);
    }
}
