// Stand-in for TUICore's TUICore: service and event registry, and starting TUIKit screens by their class name.
package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.qcloud.tuicore.interfaces.ITUINotification;
import com.tencent.qcloud.tuicore.interfaces.ITUIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TUICore {
    private static final String TAG = "TUICore";
    /** Packages of the TUIKit screens that startActivity can open. */
    private static final String[] PAGE_PACKAGES = {
            "com.tencent.qcloud.tuikit.tuichat.classicui.page.",
            "com.tencent.qcloud.tuikit.tuisearch.classicui.page."};

    private static final Map<String, ITUIService> services = new HashMap<>();
    private static final Map<String, List<ITUINotification>> events = new HashMap<>();

    public static void registerService(String serviceName, ITUIService service) {
        services.put(serviceName, service);
    }

    public static void registerEvent(String key, String subKey, ITUINotification notification) {
        List<ITUINotification> list = events.get(key + "/" + subKey);
        if (list == null) {
            list = new ArrayList<>();
            events.put(key + "/" + subKey, list);
        }
        if (!list.contains(notification)) list.add(notification);
    }

    public static void notifyEvent(String key, String subKey, Map<String, Object> param) {
        List<ITUINotification> list = events.get(key + "/" + subKey);
        if (list == null) return;
        for (ITUINotification n : new ArrayList<>(list)) {
            n.onNotifyEvent(key, subKey, param);
        }
    }

    /** Opens the TUIKit screen with the given class name, with param as its extras. */
    public static void startActivity(String activityName, Bundle param) {
        Context context = TUIConfig.getAppContext();
        if (context == null) {
            Log.e(TAG, "startActivity " + activityName + ": no context yet");
            return;
        }
        for (String pkg : PAGE_PACKAGES) {
            Class<?> page;
            try {
                page = Class.forName(pkg + activityName);
            } catch (ClassNotFoundException e) {
                continue;
            }
            Intent intent = new Intent(context, page);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (param != null) intent.putExtras(param);
            context.startActivity(intent);
            return;
        }
        Log.e(TAG, "startActivity: no screen named " + activityName);
    }
}
