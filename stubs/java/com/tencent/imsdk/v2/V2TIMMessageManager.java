// Stand-in for the Tencent IM SDK's V2TIMMessageManager: messages kept by the backend stand-in server.
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMMessageManager {
    static final V2TIMMessageManager INSTANCE = new V2TIMMessageManager();

    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage m = new V2TIMMessage();
        m.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        m.textElem = new V2TIMTextElem();
        m.textElem.text = text;
        return m;
    }

    /** Sends to a user (receiver) or to a group (groupID); the callback gets the message as stored. */
    public void sendMessage(V2TIMMessage message, String receiver, String groupID, V2TIMValueCallback<V2TIMMessage> callback) {
        if (!ImClient.loggedIn(null, callback)) return;
        JsonObject body = message.toJson();
        body.addProperty("conversationID", groupID != null ? "group_" + groupID : "c2c_" + receiver);
        ImClient.post("send", body, (code, desc, data) -> {
            if (callback == null) return;
            if (code == 0) callback.onSuccess(V2TIMMessage.fromJson(data.getAsJsonObject()));
            else callback.onError(code, desc);
        });
    }

    /** All messages of the conversation, oldest first. */
    public void getHistoryMessageList(String conversationID, V2TIMValueCallback<List<V2TIMMessage>> callback) {
        if (!ImClient.loggedIn(null, callback)) return;
        JsonObject body = new JsonObject();
        body.addProperty("conversationID", conversationID);
        ImClient.post("messages", body, (code, desc, data) -> {
            if (code != 0) {
                callback.onError(code, desc);
                return;
            }
            List<V2TIMMessage> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) {
                list.add(V2TIMMessage.fromJson(e.getAsJsonObject()));
            }
            callback.onSuccess(list);
        });
    }
}
