// Stand-in for the Tencent IM SDK's V2TIMConversationManager: conversations kept by the backend stand-in server.
package com.tencent.imsdk.v2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversationManager {
    static final V2TIMConversationManager INSTANCE = new V2TIMConversationManager();

    /** Pinned conversations first, then the latest activity first. */
    public void getConversationList(V2TIMValueCallback<List<V2TIMConversation>> callback) {
        // One request returns all conversations as a plain list, where the SDK's version pages by
        // nextSeq and count into a V2TIMConversationResult.
        if (!ImClient.loggedIn(null, callback)) return;
        ImClient.post("conversations", new JsonObject(), (code, desc, data) -> {
            if (code != 0) {
                callback.onError(code, desc);
                return;
            }
            List<V2TIMConversation> list = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray()) {
                list.add(V2TIMConversation.fromJson(e.getAsJsonObject()));
            }
            callback.onSuccess(list);
        });
    }

    public void pinConversation(String conversationID, boolean isPinned, V2TIMCallback callback) {
        if (!ImClient.loggedIn(callback, null)) return;
        JsonObject body = new JsonObject();
        body.addProperty("conversationID", conversationID);
        body.addProperty("pin", isPinned);
        ImClient.post("pin", body, (code, desc, data) -> {
            if (callback == null) return;
            if (code == 0) callback.onSuccess();
            else callback.onError(code, desc);
        });
    }

    public void getTotalUnreadMessageCount(V2TIMValueCallback<Long> callback) {
        if (!ImClient.loggedIn(null, callback)) return;
        ImClient.post("unread", new JsonObject(), (code, desc, data) -> {
            if (code == 0) callback.onSuccess(data.getAsLong());
            else callback.onError(code, desc);
        });
    }

    /** Marks every message of the conversation as read. */
    public void cleanConversationUnreadMessageCount(String conversationID, V2TIMCallback callback) {
        // This stub takes no timestamp or sequence, unlike the SDK's version, which also takes a
        // clean timestamp and a clean sequence.
        if (!ImClient.loggedIn(callback, null)) return;
        JsonObject body = new JsonObject();
        body.addProperty("conversationID", conversationID);
        ImClient.post("read", body, (code, desc, data) -> {
            if (callback == null) return;
            if (code == 0) callback.onSuccess();
            else callback.onError(code, desc);
        });
    }
}
