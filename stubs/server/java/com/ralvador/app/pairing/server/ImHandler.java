/*
 * Stand-in for the Tencent IM service, as part of the backend stand-in: groups, one-to-one and group messages,
 * read marks and pins, kept in the Store (collections imGroups, imMessages, imReads, imPins, imUsers, imKeys).
 * The IM stand-in client (com.tencent.imsdk.v2 in stubs/java) posts JSON to /im/<call> with the headers
 * X-Im-User and X-Im-Sig; the answer is {"code": 0 or an error code, "desc": text, "data": ...}.
 * Conversation ids are "c2c_<userID>" and "group_<groupID>"; a custom message's "data" is its JSON text.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ImHandler implements HttpHandler {
    static final int ERR_PARAM = 6017;
    static final int ERR_SIG = 70001;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_NO_GROUP = 10010;

    private final Store store;

    public ImHandler(Store store) {
        this.store = store;
    }

    // ---- for the rest of the server ------------------------------------------------------------------------

    /** The IM signature of a user (what /pairing/chat/usersig hands out): HMAC-SHA256 of the id with the IM key. */
    public String userSig(String userId) {
        // The signature covers only the user id and never expires, so it stays valid as long as
        // the stored key is kept; Tencent IM's UserSig also encodes the app id and an expiry time.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key(), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the group, or adds the members to it when it exists. */
    public void createGroup(String groupId, String name, Collection<String> members) {
        synchronized (store) {
            JsonObject group = group(groupId);
            if (group == null) {
                group = new JsonObject();
                group.addProperty("groupID", groupId);
                group.addProperty("name", name);
                group.addProperty("created", store.nextId());
                group.add("members", new JsonArray());
                store.col("imGroups").add(group);
            }
            JsonArray list = group.getAsJsonArray("members");
            for (String m : members) if (!list.contains(new JsonPrimitive(m))) list.add(m);
            store.save();
        }
    }

    /** The name shown for a user in one-to-one conversations (else the user id). */
    public void setNickname(String userId, String nickname) {
        synchronized (store) {
            JsonObject user = store.first("imUsers", u -> userId.equals(str(u, "userID")));
            if (user == null) {
                user = new JsonObject();
                user.addProperty("userID", userId);
                store.col("imUsers").add(user);
            }
            user.addProperty("nick", nickname);
            store.save();
        }
    }

    /**
     * Sends a message from a user to "c2c_<userID>" or "group_<groupID>". content: elemType 1 with "text", or
     * elemType 2 with "data" (the custom JSON text) and an optional "description". Returns the message as the
     * sender sees it; throws ImError when the message cannot be sent.
     */
    public JsonObject send(String from, String conversationId, JsonObject content) {
        synchronized (store) {
            int elemType = content.has("elemType") ? content.get("elemType").getAsInt() : 0;
            if (elemType == 1 ? empty(str(content, "text")) : elemType != 2 || empty(str(content, "data"))) {
                throw new ImError(ERR_PARAM, "empty message");
            }
            JsonObject msg = new JsonObject();
            msg.addProperty("msgID", store.nextId());
            msg.addProperty("sender", from);
            if (conversationId.startsWith("group_")) {
                member(from, conversationId.substring(6));
                msg.addProperty("groupID", conversationId.substring(6));
            } else if (conversationId.startsWith("c2c_") && conversationId.length() > 4) {
                msg.addProperty("to", conversationId.substring(4));
            } else {
                throw new ImError(ERR_PARAM, "bad conversation id " + conversationId);
            }
            msg.addProperty("timestamp", System.currentTimeMillis() / 1000);
            msg.addProperty("elemType", elemType);
            for (String k : new String[]{"text", "data", "description"}) {
                if (!empty(str(content, k))) msg.addProperty(k, str(content, k));
            }
            store.col("imMessages").add(msg);
            store.save();
            return view(msg, from);
        }
    }

    public static class ImError extends RuntimeException {
        final int code;

        public ImError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    // ---- HTTP ------------------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String call = exchange.getRequestURI().getPath().replaceFirst("^/im/", "");
            String user = exchange.getRequestHeaders().getFirst("X-Im-User");
            String sig = exchange.getRequestHeaders().getFirst("X-Im-Sig");
            if (empty(user) || sig == null
                    || !MessageDigest.isEqual(userSig(user).getBytes(StandardCharsets.UTF_8), sig.getBytes(StandardCharsets.UTF_8))) {
                throw new ImError(ERR_SIG, "userSig invalid");
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            answer.add("data", call(call, user, body));
            answer.addProperty("code", 0);
            answer.addProperty("desc", "");
        } catch (ImError e) {
            answer.addProperty("code", e.code);
            answer.addProperty("desc", e.getMessage());
        } catch (RuntimeException e) {
            answer.addProperty("code", ERR_PARAM);
            answer.addProperty("desc", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonElement call(String call, String user, JsonObject body) {
        String conversationId = str(body, "conversationID");
        switch (call) {
            case "login":
                return null;
            case "conversations": {
                JsonArray list = new JsonArray();
                for (JsonObject c : conversations(user)) list.add(c);
                return list;
            }
            case "unread": {
                long total = 0;
                for (JsonObject c : conversations(user)) total += c.get("unreadCount").getAsInt();
                return new JsonPrimitive(total);
            }
            case "messages": {
                JsonArray list = new JsonArray();
                for (JsonObject m : messages(user, conversationId)) list.add(view(m, user));
                return list;
            }
            case "send":
                return send(user, conversationId, body);
            case "read":
                synchronized (store) {
                    List<JsonObject> messages = messages(user, conversationId);
                    JsonObject mark = mark("imReads", user, conversationId, true);
                    mark.addProperty("msgID", messages.isEmpty() ? 0 : messages.get(messages.size() - 1).get("msgID").getAsInt());
                    store.save();
                    return null;
                }
            case "pin":
                synchronized (store) {
                    if (empty(conversationId)) throw new ImError(ERR_PARAM, "no conversation id");
                    JsonObject pin = mark("imPins", user, conversationId, false);
                    boolean on = body.has("pin") && body.get("pin").getAsBoolean();
                    if (on && pin == null) mark("imPins", user, conversationId, true);
                    if (!on && pin != null) store.col("imPins").remove(pin);
                    store.save();
                    return null;
                }
            default:
                throw new ImError(ERR_PARAM, "unknown call " + call);
        }
    }

    // ---- store -----------------------------------------------------------------------------------------------

    /** The user's conversations: pinned ones first, then the latest activity first. */
    private List<JsonObject> conversations(String user) {
        synchronized (store) {
            Map<String, JsonObject> byId = new LinkedHashMap<>();
            Map<String, Integer> activity = new LinkedHashMap<>();
            for (JsonObject g : store.find("imGroups", g -> g.getAsJsonArray("members").contains(new JsonPrimitive(user)))) {
                String id = "group_" + str(g, "groupID");
                JsonObject c = new JsonObject();
                c.addProperty("conversationID", id);
                c.addProperty("type", 2);
                c.addProperty("groupID", str(g, "groupID"));
                c.addProperty("showName", empty(str(g, "name")) ? str(g, "groupID") : str(g, "name"));
                byId.put(id, c);
                activity.put(id, g.get("created").getAsInt());
            }
            for (JsonElement e : store.col("imMessages")) {
                JsonObject m = e.getAsJsonObject();
                String id = conversationOf(m, user);
                if (id == null || (id.startsWith("group_") && !byId.containsKey(id))) continue;
                JsonObject c = byId.get(id);
                if (c == null) {
                    String peer = id.substring(4);
                    JsonObject u = store.first("imUsers", x -> peer.equals(str(x, "userID")));
                    c = new JsonObject();
                    c.addProperty("conversationID", id);
                    c.addProperty("type", 1);
                    c.addProperty("userID", peer);
                    c.addProperty("showName", u == null || empty(str(u, "nick")) ? peer : str(u, "nick"));
                    byId.put(id, c);
                }
                c.add("lastMessage", view(m, user));
                activity.put(id, m.get("msgID").getAsInt());
                JsonObject read = mark("imReads", user, id, false);
                int readUpTo = read == null ? 0 : read.get("msgID").getAsInt();
                int unread = c.has("unreadCount") ? c.get("unreadCount").getAsInt() : 0;
                if (!user.equals(str(m, "sender")) && m.get("msgID").getAsInt() > readUpTo) unread++;
                c.addProperty("unreadCount", unread);
            }
            List<JsonObject> list = new ArrayList<>(byId.values());
            for (JsonObject c : list) {
                if (!c.has("unreadCount")) c.addProperty("unreadCount", 0);
                c.addProperty("pinned", mark("imPins", user, str(c, "conversationID"), false) != null);
            }
            list.sort((a, b) -> a.get("pinned").getAsBoolean() != b.get("pinned").getAsBoolean()
                    ? (a.get("pinned").getAsBoolean() ? -1 : 1)
                    : Integer.compare(activity.get(str(b, "conversationID")), activity.get(str(a, "conversationID"))));
            return list;
        }
    }

    /** The messages of one of the user's conversations, oldest first. */
    private List<JsonObject> messages(String user, String conversationId) {
        synchronized (store) {
            if (empty(conversationId)) throw new ImError(ERR_PARAM, "no conversation id");
            if (conversationId.startsWith("group_")) member(user, conversationId.substring(6));
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : store.col("imMessages")) {
                if (conversationId.equals(conversationOf(e.getAsJsonObject(), user))) list.add(e.getAsJsonObject());
            }
            return list;
        }
    }

    /** The id of the message's conversation as the user sees it, null when the user is not a party. */
    private static String conversationOf(JsonObject m, String user) {
        if (m.has("groupID")) return "group_" + str(m, "groupID");
        if (user.equals(str(m, "sender"))) return "c2c_" + str(m, "to");
        if (user.equals(str(m, "to"))) return "c2c_" + str(m, "sender");
        return null;
    }

    /** A stored message as the given user sees it. */
    private static JsonObject view(JsonObject m, String user) {
        JsonObject v = m.deepCopy();
        v.remove("to");
        v.addProperty("msgID", String.valueOf(m.get("msgID").getAsInt()));
        if (!m.has("groupID")) v.addProperty("userID", user.equals(str(m, "sender")) ? str(m, "to") : str(m, "sender"));
        return v;
    }

    private JsonObject group(String groupId) {
        return store.first("imGroups", g -> groupId.equals(str(g, "groupID")));
    }

    private void member(String user, String groupId) {
        JsonObject group = group(groupId);
        if (group == null) throw new ImError(ERR_NO_GROUP, "group not found: " + groupId);
        if (!group.getAsJsonArray("members").contains(new JsonPrimitive(user))) {
            throw new ImError(ERR_NOT_MEMBER, "not a member of group " + groupId);
        }
    }

    /** The user's record for a conversation in a collection (imReads, imPins), made when create is set. */
    private JsonObject mark(String col, String user, String conversationId, boolean create) {
        JsonObject rec = store.first(col, r -> user.equals(str(r, "userID")) && conversationId.equals(str(r, "conversationID")));
        if (rec == null && create) {
            rec = new JsonObject();
            rec.addProperty("userID", user);
            rec.addProperty("conversationID", conversationId);
            store.col(col).add(rec);
        }
        return rec;
    }

    /** The IM signing key, made once and kept in the store. */
    private byte[] key() {
        synchronized (store) {
            JsonObject rec = store.first("imKeys", r -> true);
            if (rec == null) {
                byte[] key = new byte[32];
                new SecureRandom().nextBytes(key);
                rec = new JsonObject();
                rec.addProperty("key", Base64.getEncoder().encodeToString(key));
                store.add("imKeys", rec);
            }
            return Base64.getDecoder().decode(str(rec, "key"));
        }
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
