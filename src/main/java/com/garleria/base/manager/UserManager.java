/*
 * Holds one static IUserProxy; init() stores it and calls its init(), and get() throws until then.
 */
package com.garleria.base.manager;

/**
 * 持有应用注册的用户代理
 */
public class UserManager {

    private static IUserProxy userProxy;

    public static void init(IUserProxy proxy) {
        userProxy = proxy;
        userProxy.init();
    }

    public static IUserProxy get() {
        if (userProxy == null) {
            throw new IllegalStateException("UserManager is not initialized, call init(..) first.");
        }
        return userProxy;
    }
}
