/*
 * Stand-in for the app's own backend: "一键沟通" (endpoints.txt lines of kind fn named oneShot…). A party opens a
 * group chat with a counterpart: the server makes the IM group of the two accounts (its id is the extGroupId
 * that IMManger opens) and, when the group is new, the caller's first message in it is the card of what the chat
 * is about: a requirement ("product_id", read by AOSProductMessageBean) or the counterpart's latest service
 * ("service_id", read by AOSServiceMessageBean). The answer is that item as the lists show it, plus extGroupId.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Arrays;
import java.util.Map;

final class Chats {
    private final PairingServer s;

    Chats(PairingServer s) {
        this.s = s;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("oneShotRequirement", this::aboutRequirement);
        fns.put("oneShotServer", this::aboutShop);
    }

    /** A service-side account asks the publisher of a requirement about it. */
    private Object aboutRequirement(PairingServer.Req r) {
        JsonObject caller = r.needUser();
        JsonObject mine = callerShop(caller);
        JsonObject req = s.store.first("requirement", x -> Store.same(x.get("requirementId"), r.p.get("requirementId")));
        if (req == null) throw new PairingServer.Fail(404, "需求不存在");
        JsonObject v = Views.of(s, "requirement", req);
        JsonObject card = new JsonObject();
        card.addProperty("businessID", "product_id");
        card.addProperty("requirementId", v.get("requirementId").getAsString());
        for (String f : new String[]{"productName", "coverImage", "productAttributeNames", "serviceCategoryNames", "manufactor", "shopName", "releaseTime"}) {
            if (v.has(f)) card.add(f, v.get(f));
        }
        return open(caller, mine, "req_" + req.get("requirementId").getAsString(), req.get("userId"), v, card);
    }

    /** An account asks a shop (the provider of a service) about its services. */
    private Object aboutShop(PairingServer.Req r) {
        JsonObject caller = r.needUser();
        JsonObject mine = callerShop(caller);
        JsonObject shop = s.store.first("shop", x -> Store.same(x.get("shopId"), r.p.get("shopId")));
        if (shop == null) throw new PairingServer.Fail(404, "商户不存在");
        JsonObject service = s.store.first("service", x -> Store.same(x.get("shopId"), shop.get("shopId"))
                && Store.same(x.get("reviewStatus"), new JsonPrimitive(1)));
        JsonObject v = service == null ? shop.deepCopy() : Views.of(s, "service", service);
        JsonObject card = null;
        if (service != null) {
            card = new JsonObject();
            card.addProperty("businessID", "service_id");
            for (String f : new String[]{"serviceId", "productDepartmentNames", "productCategoryNames", "serviceName", "coverImage", "areaNames", "shopName", "serviceTimes"}) {
                if (v.has(f)) card.add(f, v.get(f));
            }
        }
        return open(caller, mine, "shop_" + shop.get("shopId").getAsString(), shop.get("userId"), v, card);
    }

    private JsonObject callerShop(JsonObject caller) {
        JsonObject mine = s.shopOf(caller);
        if (mine == null) throw new PairingServer.Fail(105007, "请先完善名片信息");
        return mine;
    }

    /** The group of the caller and the counterpart about the item (made when new, then its card sent in it). */
    private JsonObject open(JsonObject caller, JsonObject mine, String about, JsonElement counterpart, JsonObject item, JsonObject card) {
        String me = caller.get("userId").getAsString(), other = counterpart.getAsString();
        String groupId = about + "_" + me;
        boolean fresh;
        synchronized (s.store) {
            fresh = s.store.first("imGroups", g -> groupId.equals(g.get("groupID").getAsString())) == null;
            String otherName = item.has("shopName") ? item.get("shopName").getAsString() : other;
            s.im().createGroup(groupId, otherName + "、" + (mine.has("shopName") ? mine.get("shopName").getAsString() : me), Arrays.asList(me, other));
        }
        if (fresh && card != null) {
            JsonObject content = new JsonObject();
            content.addProperty("elemType", 2);
            content.addProperty("data", card.toString());
            content.addProperty("description", card.has("productName") ? card.get("productName").getAsString()
                    : card.has("serviceName") ? card.get("serviceName").getAsString() : "");
            s.im().send(me, "group_" + groupId, content);
        }
        item.addProperty("extGroupId", groupId);
        item.add("myShopName", mine.get("shopName"));
        return item;
    }
}
