/*
 * Defines the user operations an app implements, covering login state, identity, token, user info,
 * login and logout; UserManager.init registers an implementation and calls its init().
 */
package com.garleria.base.manager;

/**
 * 用户相关操作，由应用实现并通过 UserManager.init 注册
 */
public interface IUserProxy {

    void init();

    boolean isLogin();

    /**
     * 未登录时跳转登录页
     */
    boolean isLoginIfNotToLoginActivity();

    String getUserName();

    int getUserId();

    String getToken();

    <T extends BaseUserInfo> T getUserInfo();

    void refreshUserInfo();

    void login(String account, String pwd, LoginListener listener);

    void loginOut();

    void setToken(String token);

    void setUserInfo(BaseUserInfo userInfo);

    /**
     * 登录结果回调
     */
    interface LoginListener {
    }
}
