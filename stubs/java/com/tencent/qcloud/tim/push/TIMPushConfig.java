// Stand-in for TIMPush's TIMPushConfig: the push settings of the process.
package com.tencent.qcloud.tim.push;

import android.content.Context;

import com.tencent.qcloud.tim.push.bean.TIMPushJsonBean;

public class TIMPushConfig {
    private static final TIMPushConfig INSTANCE = new TIMPushConfig();

    private boolean autoRegisterPush = true;
    private int brandId;
    private boolean enableNotificationListener;
    private TIMPushJsonBean registerPushBean;
    private Context context;
    private boolean enableFCMPrivateRing;
    private String readJsonVersion;

    public static TIMPushConfig getInstance() {
        return INSTANCE;
    }

    public boolean getAutoRegisterPush() {
        return autoRegisterPush;
    }

    public void setAutoRegisterPush(boolean autoRegisterPush) {
        this.autoRegisterPush = autoRegisterPush;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public boolean getEnableNotificationListener() {
        return enableNotificationListener;
    }

    public void setEnableNotificationListener(boolean enableNotificationListener) {
        this.enableNotificationListener = enableNotificationListener;
    }

    public TIMPushJsonBean getRegisterPushBean() {
        return registerPushBean;
    }

    public void setRegisterPushBean(TIMPushJsonBean registerPushBean) {
        this.registerPushBean = registerPushBean;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setEnableFCMPrivateRing(boolean enableFCMPrivateRing) {
        this.enableFCMPrivateRing = enableFCMPrivateRing;
    }

    public void setReadJsonVersion(String readJsonVersion) {
        this.readJsonVersion = readJsonVersion;
    }
}
