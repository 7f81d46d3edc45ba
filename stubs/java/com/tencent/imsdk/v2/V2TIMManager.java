// Stand-in for the Tencent IM SDK's V2TIMManager: login against the IM part of the backend stand-in server.
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private String loginUser;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMConversationManager getConversationManager() {
        return V2TIMConversationManager.INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return V2TIMMessageManager.INSTANCE;
    }

    /** The server checks the signature; the user counts as logged in only once it has accepted it. */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        ImClient.userId = userID;
        ImClient.userSig = userSig;
        ImClient.post("login", new JsonObject(), (code, desc, data) -> {
            if (code == 0) {
                loginUser = userID;
                if (callback != null) callback.onSuccess();
            } else {
                loginUser = null;
                if (callback != null) callback.onError(code, desc);
            }
        });
    }

    /** Null until a login has succeeded. */
    public String getLoginUser() {
        return loginUser;
    }
}
