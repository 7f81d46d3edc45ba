/*
 * Generic callback that receives a single value of type T.
 */
package com.ralvador.app.pairing.old.tools;

/**
 * 通用单值回调
 */
public interface Callback<T> {
    void callback(T t);
}
