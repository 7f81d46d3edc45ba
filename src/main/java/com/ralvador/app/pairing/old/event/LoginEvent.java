/*
 * Two empty marker classes, one for login success and one for logout.
 */
package com.ralvador.app.pairing.old.event;

/**
 * 登陆、退出等跟用户有关的操作
 *
 */
public class LoginEvent {
    public static class LoginSuccess {
    }

    public static class LoginOut {
    }
}
