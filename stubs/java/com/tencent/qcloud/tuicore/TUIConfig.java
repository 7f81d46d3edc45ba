// Stand-in for TUICore's TUIConfig: the application context the TUIKit components use.
package com.tencent.qcloud.tuicore;

import android.content.Context;

public class TUIConfig {
    private static Context appContext;

    /** Null until a ServiceInitializer has been created or TUILogin.login has been called. */
    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }
}
