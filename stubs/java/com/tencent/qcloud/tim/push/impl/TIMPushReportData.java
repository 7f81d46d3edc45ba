// Stand-in for TIMPush's TIMPushReportData: push statistics reporting, here written to the log only.
package com.tencent.qcloud.tim.push.impl;

import android.content.Context;

import com.tencent.imsdk.offlinepush.OfflinePushEventItem;
import com.tencent.qcloud.tim.push.model.TIMPushProvider;
import com.tencent.qcloud.tim.push.utils.TIMPushLog;

import java.util.List;

public class TIMPushReportData {
    private static final String TAG = "TIMPushReportData";

    public TIMPushReportData(Context context, TIMPushProvider provider) {
    }

    public void onRegisterStart() {
        TIMPushLog.d(TAG, "register start");
    }

    public void insertToDatabase(List<OfflinePushEventItem> eventItems) {
        TIMPushLog.d(TAG, "events kept: " + (eventItems == null ? 0 : eventItems.size()));
    }

    public void reportEventItems(List<OfflinePushEventItem> eventItems) {
        TIMPushLog.d(TAG, "events reported: " + (eventItems == null ? 0 : eventItems.size()));
    }
}
