// Stand-in for the Tencent IM SDK's V2TIMConversation.
package com.tencent.imsdk.v2;

import com.google.gson.JsonObject;

/**
 * Holds conversation fields that fromJson reads from a server answer; lastMessage stays null
 * unless that answer carries an object under lastMessage.
 */
public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    String conversationID;
    int type;
    String userID;
    String groupID;
    String showName;
    int unreadCount;
    boolean pinned;
    V2TIMMessage lastMessage;

    public String getConversationID() {
        return conversationID;
    }

    public int getType() {
        return type;
    }

    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getShowName() {
        return showName;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public boolean isPinned() {
        return pinned;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    static V2TIMConversation fromJson(JsonObject o) {
        V2TIMConversation c = new V2TIMConversation();
        c.conversationID = V2TIMMessage.str(o, "conversationID");
        c.type = o.get("type").getAsInt();
        c.userID = V2TIMMessage.str(o, "userID");
        c.groupID = V2TIMMessage.str(o, "groupID");
        c.showName = V2TIMMessage.str(o, "showName");
        c.unreadCount = o.get("unreadCount").getAsInt();
        c.pinned = o.get("pinned").getAsBoolean();
        if (o.has("lastMessage") && o.get("lastMessage").isJsonObject()) {
            c.lastMessage = V2TIMMessage.fromJson(o.getAsJsonObject("lastMessage"));
        }
        return c;
    }
}
