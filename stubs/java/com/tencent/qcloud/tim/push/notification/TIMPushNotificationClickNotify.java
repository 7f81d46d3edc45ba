// Stand-in for TIMPush's TIMPushNotificationClickNotify: a tapped push notification, here written to the log only.
package com.tencent.qcloud.tim.push.notification;

import android.content.Intent;

import com.tencent.qcloud.tim.push.utils.TIMPushLog;

public class TIMPushNotificationClickNotify {

    public void handleNotificationClick(Intent intent) {
        TIMPushLog.d("TIMPushNotificationClick", "notification click " + intent);
    }
}
