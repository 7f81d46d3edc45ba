// Stand-in for TIMPush's TIMPushNotificationListenerService: the notification listener the plugin can enable.
package com.tencent.qcloud.tim.push.notification;

import android.service.notification.NotificationListenerService;

public class TIMPushNotificationListenerService extends NotificationListenerService {
}
