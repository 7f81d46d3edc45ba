// Stand-in for TIMPush's TIMPushActivityLifecycle: the plugin watches activities to tell foreground from background;
// without a vendor push channel there is nothing to report, so the callbacks do nothing.
package com.tencent.qcloud.tim.push.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.qcloud.tim.push.model.TIMPushProvider;

public class TIMPushActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    public TIMPushActivityLifecycle(Context context, TIMPushProvider provider) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
