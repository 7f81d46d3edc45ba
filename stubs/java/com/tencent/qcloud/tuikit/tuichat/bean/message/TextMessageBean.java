// Stand-in for TUIChat's TextMessageBean; in this stand-in it also shows custom messages of an unregistered kind.
package com.tencent.qcloud.tuikit.tuichat.bean.message;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuikit.timcommon.bean.TUIMessageBean;

public class TextMessageBean extends TUIMessageBean {
    private String text;

    @Override
    public String onGetDisplayString() {
        return text;
    }

    @Override
    public void onProcessMessage(V2TIMMessage v2TIMMessage) {
        if (v2TIMMessage.getTextElem() != null) {
            text = v2TIMMessage.getTextElem().getText();
        } else if (v2TIMMessage.getCustomElem() != null && v2TIMMessage.getCustomElem().getDescription() != null) {
            text = v2TIMMessage.getCustomElem().getDescription();
        } else {
            text = "[自定义消息]";
        }
    }

    public String getText() {
        return text;
    }
}
