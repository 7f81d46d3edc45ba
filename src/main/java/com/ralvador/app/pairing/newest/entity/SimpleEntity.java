/*
 * Serves as the reply for two calls: an IM login fills userId and userSig, while a reminder fills
 * isSendSms and phone. Fields missing from a reply keep null or 0.
 */
package com.ralvador.app.pairing.newest.entity;

/**
 * 简单返回：IM 登录签名，或催单信息
 */
public class SimpleEntity {

    /**
     * IM 用户 id 和签名
     */
    private String userId;
    private String userSig;
    /**
     * 催单：是否已发过短信，0 未发
     */
    private int isSendSms;
    /**
     * 催单：对方联系电话
     */
    private String phone;

    public String getUserId() {
        return userId;
    }

    public String getUserSig() {
        return userSig;
    }

    public int getIsSendSms() {
        return isSendSms;
    }

    public String getPhone() {
        return phone;
    }
}
