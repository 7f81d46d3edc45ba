/*
 * Stand-in for the app's own backend: electronic and paper contracts (协议管理) between an initiator's shop and one
 * or more participant shops (endpoints.txt lines of kind fn named contract…).
 *
 * A contract (collection "contract") keeps what /pairing/contract/add sent (name, attachement, signingMethod 1
 * electronic / 2 paper, type, participantIds, serviceOrderIds "id,id", startTime, endTime), the initiator (userId,
 * initiatorShopId) and its status: 1 waiting for signatures, 3 signed, 4 refused, 5 revoked by the initiator. A paper contract's attachments are the signed copy, so it is
 * signed when added. Each side reads it with status as seen from its side (1 waiting for my signature, 2 waiting
 * for the others', then 3, 4, 5, and 6 once a signed contract's end date has passed), its statusName and typeName,
 * the parties' names, isInitiator 0 for the initiator (1 otherwise) and its linked orders.
 * Electronic signing takes the initiator shop's e-sign quota (shop field signCount, which only the platform sets:
 * none until bought); signing itself happens on the e-sign service's page (doc contract-sign).
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Contracts {
    private static final String[] TYPES = {"", "服务外包协议", "月度结算清单", "服务采购协议", "服务采购订单", "其他协议"};
    private static final String[] STATES = {"", "待我签署", "待他人签署", "签署完成", "已拒签", "已撤销", "已过期"};

    private final PairingServer s;
    private final Store store;

    Contracts(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("contractApply", this::apply);
        fns.put("contractAdd", this::add);
        fns.put("contractList", this::list);
        fns.put("contractGet", r -> view(one(r), r.needUser()));
        fns.put("contractCancel", this::cancel);
        fns.put("contractFile", r -> {
            // the contract's file (its first attachment) to download or preview
            JsonObject c = one(r);
            JsonElement files = c.get("attachement");
            if (!(files instanceof JsonArray) || files.getAsJsonArray().size() == 0) throw new PairingServer.Fail(404, "协议文件不存在");
            return files.getAsJsonArray().get(0).getAsJsonObject().get("attachmentDownloadPath");
        });
    }

    /** What the add screen starts from: the caller as initiator, the counterpart of the agreement or order, the quota. */
    private Object apply(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject mine = s.shopOf(u);
        if (mine == null) throw new PairingServer.Fail(105007, "请先完善名片信息");
        JsonObject o = new JsonObject();
        o.add("initiator", mine.get("shopName"));
        JsonObject from = null;
        if (!Store.empty(r.p.get("agreementId"))) from = store.first("agreement", x -> Store.same(x.get("agreementId"), r.p.get("agreementId")));
        else if (!Store.empty(r.p.get("orderId"))) from = store.first("order", x -> Store.same(x.get("orderId"), r.p.get("orderId")));
        if (from != null) {
            boolean iServe = Store.same(from.get("serviceShopId"), mine.get("shopId"));
            JsonObject other = shop(from.get(iServe ? "requirementShopId" : "serviceShopId"));
            if (other != null) {
                o.add("participantId", other.get("shopId"));
                o.add("participant", other.get("shopName"));
            }
        }
        o.addProperty("isSelected", 1);
        o.addProperty("signCount", quota(mine));
        return o;
    }

    /** A new contract; an electronic one answers the page where the initiator signs it. */
    private Object add(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject mine = s.shopOf(u);
        if (mine == null) throw new PairingServer.Fail(105007, "请先完善名片信息");
        boolean electronic = r.num("signingMethod", 2) == 1;
        JsonArray participants = r.p.get("participantIds") instanceof JsonArray ? r.p.getAsJsonArray("participantIds") : new JsonArray();
        if (participants.size() == 0) throw new PairingServer.Fail(400, "请选择参与方");
        if (electronic && quota(mine) < participants.size()) throw new PairingServer.Fail(400, "电子签约份数不足");
        List<Integer> ids = new ArrayList<>();
        synchronized (store) {
            for (JsonElement p : participants) {
                JsonObject c = new JsonObject();
                int id = store.nextId();
                c.addProperty("contractId", id);
                for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
                    if (!Table.RESERVED.contains(e.getKey()) && !e.getKey().equals("participantIds")) c.add(e.getKey(), e.getValue());
                }
                JsonArray one = new JsonArray();
                one.add(p);
                c.add("participantIds", one);
                c.add("userId", u.get("userId"));
                c.add("initiatorShopId", mine.get("shopId"));
                c.addProperty("status", electronic ? 1 : 3);
                c.addProperty("gmtCreate", PairingServer.now());
                store.add("contract", c);
                ids.add(id);
            }
            if (electronic) mine.addProperty("signCount", quota(mine) - participants.size());
            store.save();
        }
        return electronic ? s.url() + "docs/contract-sign" : null;
    }

    /** The caller's contracts, filtered as the list's search and filter panel ask. */
    private Object list(PairingServer.Req r) {
        JsonObject u = r.needUser();
        String word = r.str("keyword");
        // an admission agreement's contract records: those between its two shops
        JsonObject agreement = Store.empty(r.p.get("agreementId")) ? null
                : store.first("agreement", x -> Store.same(x.get("agreementId"), r.p.get("agreementId")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : store.find("contract", x -> party(x, u))) {
            JsonObject v = view(c, u);
            if (!in(r.p.get("signingMethods"), v.get("signingMethod")) || !in(r.p.get("types"), v.get("type"))
                    || !in(r.p.get("status"), v.get("status"))) continue;
            if (agreement != null && !between(c, agreement)) continue;
            if (!Store.empty(r.p.get("orderId")) && !(c.has("serviceOrderIds")
                    && List.of(c.get("serviceOrderIds").getAsString().split(",")).contains(r.str("orderId")))) continue;
            if (!between(v.get("gmtCreate"), r.str("startTime"), r.str("endTime"))
                    || !between(v.get("startTime"), r.str("contractStartTime"), r.str("contractEndTime"))) continue;
            if (word != null && !Store.mentions(v, word)) continue;
            out.add(v);
        }
        return Table.page(r, out);
    }

    /** The initiator revokes a contract that waits for signatures or is signed. */
    private Object cancel(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject c = one(r);
        if (!Store.same(c.get("userId"), u.get("userId"))) throw new PairingServer.Fail(403, "只有发起方可以撤销协议");
        int st = Store.num(c, "status");
        if (st != 1 && st != 3) throw new PairingServer.Fail(400, "当前协议状态不能撤销");
        synchronized (store) {
            c.addProperty("status", 5);
            c.addProperty("gmtModified", PairingServer.now());
            store.save();
        }
        return null;
    }

    /** Whether the contract is between the agreement's demand side and service side (either one initiating). */
    private static boolean between(JsonObject c, JsonObject agreement) {
        JsonArray shops = new JsonArray();
        shops.add(c.get("initiatorShopId"));
        if (c.get("participantIds") instanceof JsonArray) shops.addAll(c.getAsJsonArray("participantIds"));
        return Store.same(shops, agreement.get("requirementShopId")) && Store.same(shops, agreement.get("serviceShopId"));
    }

    private JsonObject one(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonElement id = r.p.get("contractId");
        JsonObject c = store.first("contract", x -> Store.same(x.get("contractId"), id));
        if (c == null) throw new PairingServer.Fail(404, "记录不存在");
        if (!party(c, u)) throw new PairingServer.Fail(403, "无权查看");
        return c;
    }

    private boolean party(JsonObject c, JsonObject u) {
        if (Store.same(c.get("userId"), u.get("userId"))) return true;
        JsonObject shop = s.shopOf(u);
        return shop != null && Store.same(c.get("participantIds"), shop.get("shopId"));
    }

    /** The contract as the caller reads it. */
    JsonObject view(JsonObject c, JsonObject u) {
        JsonObject v = c.deepCopy();
        boolean initiator = Store.same(c.get("userId"), u.get("userId"));
        int st = Store.num(c, "status");
        if (st == 1) st = initiator ? 2 : 1;
        if (st == 3 && c.has("endTime") && c.get("endTime").getAsString().compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) st = 6;
        v.addProperty("status", st);
        v.addProperty("statusName", STATES[st]);
        int type = Store.num(c, "type");
        v.addProperty("typeName", type > 0 && type < TYPES.length ? TYPES[type] : TYPES[5]);
        v.addProperty("signingMethodName", Store.num(c, "signingMethod") == 1 ? "电子签约" : "纸质签约");
        v.addProperty("isInitiator", initiator ? 0 : 1);
        JsonObject from = shop(c.get("initiatorShopId"));
        if (from != null) v.add("initiator", from.get("shopName"));
        List<String> names = new ArrayList<>();
        JsonArray parts = c.get("participantIds") instanceof JsonArray ? c.getAsJsonArray("participantIds") : new JsonArray();
        for (JsonElement p : parts) {
            JsonObject shop = shop(p);
            if (shop != null) names.add(shop.get("shopName").getAsString());
        }
        v.addProperty("participant", String.join(",", names));
        if (parts.size() > 0) v.add("participantId", parts.get(0));
        if (c.get("attachement") instanceof JsonArray) v.add("contractAttachment", c.get("attachement"));
        JsonArray orders = new JsonArray();
        if (c.has("serviceOrderIds")) {
            for (String id : c.get("serviceOrderIds").getAsString().split(",")) {
                JsonObject o = store.first("order", x -> x.has("orderId") && x.get("orderId").getAsString().equals(id.trim()));
                if (o != null) orders.add(o);
            }
        }
        v.add("serviceOrders", orders);
        if (!v.has("empowerOrders")) v.add("empowerOrders", new JsonArray());
        return v;
    }

    private JsonObject shop(JsonElement id) {
        return Store.empty(id) ? null : store.first("shop", x -> Store.same(x.get("shopId"), id));
    }

    private static int quota(JsonObject shop) {
        return Store.num(shop, "signCount");
    }

    /** Whether the value is among the wanted ones (no list or an empty one wants any). */
    private static boolean in(JsonElement wanted, JsonElement value) {
        if (Store.empty(wanted) || wanted.isJsonArray() && wanted.getAsJsonArray().size() == 0) return true;
        return Store.same(value, wanted);
    }

    /** Whether the date text (yyyy-MM-dd…) falls in [from, to] (either end may be missing; "2024-3-5" is understood). */
    private static boolean between(JsonElement date, String from, String to) {
        if (from == null && to == null) return true;
        if (Store.empty(date)) return false;
        String d = date.getAsString().substring(0, Math.min(10, date.getAsString().length()));
        return (from == null || d.compareTo(pad(from)) >= 0) && (to == null || d.compareTo(pad(to)) <= 0);
    }

    private static String pad(String day) {
        String[] p = day.split("-");
        return p.length < 3 ? day : String.format("%s-%02d-%02d", p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }
}
