// Stand-in for TIMPush's TIMPushJsonBean: the push settings read (by Gson) from timpush-configs.json.
package com.tencent.qcloud.tim.push.bean;

public class TIMPushJsonBean {
    private String fcmPushChannelId;
    private String fcmPushChannelSoundName;

    public void setFcmPushChannelId(String fcmPushChannelId) {
        this.fcmPushChannelId = fcmPushChannelId;
    }

    public void setFcmPushChannelSoundName(String fcmPushChannelSoundName) {
        this.fcmPushChannelSoundName = fcmPushChannelSoundName;
    }
}
