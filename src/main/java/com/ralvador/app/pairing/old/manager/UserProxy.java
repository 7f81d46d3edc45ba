/*
 * Implements the user proxy interface. Most methods return fixed values (false, null or 0) or do
 * nothing, and only loginOut acts. loginOut works on shared MyApplication state: it removes the
 * current user's push alias, clears the stored user and park progress, then opens LoginActivity.
 */
package com.ralvador.app.pairing.old.manager;

import android.util.Log;

import com.ralvador.app.pairing.old.activity.LoginActivity;
import com.ralvador.app.pairing.old.base.MyApplication;
import com.ralvador.app.pairing.old.tools.IntentManager;
import com.garleria.base.manager.BaseUserInfo;
import com.garleria.base.manager.IUserProxy;
import com.garleria.base.utils.ToastUtils;
import com.garleria.base.utils.Utils;
import com.umeng.message.PushAgent;

public class UserProxy implements IUserProxy {

    @Override
    public void init() {
        
    }

    @Override
    public boolean isLogin() {
        return false;
    }

    @Override
    public boolean isLoginIfNotToLoginActivity() {
        return false;
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public int getUserId() {
        return 0;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public <T extends BaseUserInfo> T getUserInfo() {
        return null;
    }

    @Override
    public void refreshUserInfo() {

    }

    @Override
    public void login(String account, String pwd, LoginListener listener) {

    }

    @Override
    public void loginOut() {
        MyApplication.getInstance().isMessage = false;
        if (MyApplication.getInstance().getUserInfo() != null) {
            // The alias is built from platformRole and userCode before the user info is cleared
            // below, so this call must stay ahead of setUserInfo(null). Its callback runs later
            // and only logs, adding a toast when removal fails.
            PushAgent.getInstance(Utils.getContext()).deleteAlias(MyApplication.getInstance().getUserInfo().platformRole + "_" + MyApplication.getInstance().getUserInfo().userCode, "user", (success, message) -> {
                Log.i("umadd", message);
                if (!success) {
                    ToastUtils.show(message);
                }
            });
        }
        MyApplication.getInstance().setUserInfo(null);
        MyApplication.getInstance().parkProgressInfo = null;
        IntentManager.getInstance().setIntentTo(Utils.getContext(),LoginActivity.class);
    }

    @Override
    public void setToken(String token) {

    }

    @Override
    public void setUserInfo(BaseUserInfo userInfo) {

    }
}
