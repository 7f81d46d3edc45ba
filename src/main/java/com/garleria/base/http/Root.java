/*
 * Generic wrapper for an API response, holding a status code, a message, a success flag and a
 * typed data payload.
 */
package com.garleria.base.http;

/**
 * 接口统一返回结构：statusCode、message、succeed、data
 */
public class Root<T> {

    /**
     * Gson, as used by RetrofitManager's converter, fills these private fields by name, so they
     * must match the response keys.
     */
    private int statusCode;
    private String message;
    private boolean succeed;
    private T data;

    /**
     * Same value as isSucceed().
     */
    public boolean isSuccess() {
        return succeed;
    }

    /**
     * 与 getStatusCode() 同值
     */
    public int getCode() {
        return statusCode;
    }

    /**
     * 与 getMessage() 同值
     */
    public String getMsg() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isSucceed() {
        return succeed;
    }

    public void setSucceed(boolean succeed) {
        this.succeed = succeed;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
