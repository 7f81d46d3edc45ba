/*
 * Single-method callback that hands over one value of type T.
 */
package com.garleria.base.manager;

/**
 * 通用回调
 */
public interface CallBack<T> {
    void onCallBack(T t);
}
