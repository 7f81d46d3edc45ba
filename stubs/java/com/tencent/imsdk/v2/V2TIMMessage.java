// Stand-in for the Tencent IM SDK's V2TIMMessage: a text or custom message as the stand-in server keeps it.
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

public class V2TIMMessage {
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;

    String sender;
    String userID;
    String groupID;
    int elemType;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;

    public String getSender() {
        return sender;
    }

    /** The other party of a one-to-one message, null for a group message. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getElemType() {
        return elemType;
    }

    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    public boolean isSelf() {
        return sender != null && sender.equals(V2TIMManager.getInstance().getLoginUser());
    }

    JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("elemType", elemType);
        if (textElem != null) o.addProperty("text", textElem.text);
        return o;
    }

    static V2TIMMessage fromJson(JsonObject o) {
        V2TIMMessage m = new V2TIMMessage();
        m.sender = str(o, "sender");
        m.userID = str(o, "userID");
        m.groupID = str(o, "groupID");
        m.elemType = o.has("elemType") ? o.get("elemType").getAsInt() : 0;
        // Only text and custom elements are built here, and any other elemType leaves both null,
        // while the SDK also has image, sound, video, file and other elements with their own
        // getters.
        if (m.elemType == V2TIM_ELEM_TYPE_TEXT) {
            m.textElem = new V2TIMTextElem();
            m.textElem.text = str(o, "text");
        } else if (m.elemType == V2TIM_ELEM_TYPE_CUSTOM) {
            m.customElem = new V2TIMCustomElem();
            String data = str(o, "data");
            m.customElem.data = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
            m.customElem.description = str(o, "description");
        }
        return m;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
