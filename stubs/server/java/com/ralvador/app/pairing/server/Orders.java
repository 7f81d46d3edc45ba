/*
 * Stand-in for the app's own backend: the service-order endpoints whose work goes beyond a plain record
 * (endpoints.txt lines of kind fn named order…): the order list by tab, creating and editing orders from an
 * admission agreement, the status steps (accept, refuse, 代建 confirm, results, acceptance, cancel), order changes
 * and the contracts linked to an order.
 *
 * Order status (orderStatus): 1 代建未确认, 2 待接单, 3 已拒单, 4 进行中, 5 代建已拒绝, 6 待验收, 7 验收未通过,
 * 8 服务完成, 9 已取消, 10 草稿, 11 待取消, 12 已验收, 13 服务终结. orderType 1 = service order, 2 = 记账 (bookkeeping).
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Orders {
    private final PairingServer s;
    private final Store store;

    Orders(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("orderList", this::list);
        fns.put("orderRelated", this::related);
        fns.put("orderAgreements", this::agreements);
        fns.put("orderGet", this::get);
        fns.put("orderSave", r -> save(r, false));
        fns.put("orderDraft", r -> save(r, true));
        fns.put("orderStatus", this::status);
        fns.put("orderResult", this::result);
        fns.put("orderAcceptItem", this::acceptItem);
        fns.put("orderAccept", this::submitAccept);
        fns.put("orderRevoke", this::revoke);
        fns.put("orderApplyCancel", this::applyCancel);
        fns.put("orderConfirmCancel", this::confirmCancel);
        fns.put("orderDelete", this::delete);
        fns.put("orderChange", this::change);
        fns.put("orderChangeConfirm", this::changeConfirm);
        fns.put("orderChangeList", this::changeList);
        fns.put("orderChangeDetail", this::changeDetail);
        fns.put("orderProgress", this::progress);
        fns.put("orderRecords", this::records);
        // the contract list also answers, given an orderId, the contracts linked to that order
        Table contractList;
        try {
            contractList = Table.load().get("/pairing/contract/list");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        s.handle("/pairing/contract/list", r -> Store.empty(r.p.get("orderId")) || r.str("orderId").equals("0")
                ? (contractList.kind.equals("fn") ? fns.get(contractList.col).handle(r) : contractList.run(s, r)) : contracts(r));
        fns.put("orderLinkContracts", this::linkContracts);
        fns.put("orderUnlinkContract", this::unlinkContract);
    }

    // ---- who may see an order -------------------------------------------------------------------------------

    private boolean mine(JsonObject o, JsonObject user) {
        if (Store.same(o.get("userId"), user.get("userId"))) return true;
        if (Store.num(o, "orderStatus") == 10) return false; // a draft is its creator's alone
        JsonObject shop = s.shopOf(user);
        return shop != null && (Store.same(o.get("serviceShopId"), shop.get("shopId"))
                || Store.same(o.get("requirementShopId"), shop.get("shopId")));
    }

    /** Whether the caller is the service side (乙方) of the order. */
    private boolean serviceSide(JsonObject o, JsonObject user) {
        JsonObject shop = s.shopOf(user);
        return shop != null && Store.same(o.get("serviceShopId"), shop.get("shopId"));
    }

    private JsonObject order(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonElement id = r.p.get("orderId");
        JsonObject o = Store.empty(id) ? null : store.first("order", x -> Store.same(x.get("orderId"), id));
        if (o == null || !mine(o, user)) throw new PairingServer.Fail(404, "订单不存在");
        return o;
    }

    /** The service items of an order: in orderDetailItem (1.7 on), or under each category of orderDetail (before 1.7). */
    private static List<JsonObject> items(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has("orderDetailItem") && o.get("orderDetailItem").isJsonArray())
            for (JsonElement e : o.getAsJsonArray("orderDetailItem")) out.add(e.getAsJsonObject());
        if (o.has("orderDetail") && o.get("orderDetail").isJsonArray())
            for (JsonElement c : o.getAsJsonArray("orderDetail"))
                if (c.getAsJsonObject().has("orderDetailItem") && c.getAsJsonObject().get("orderDetailItem").isJsonArray())
                    for (JsonElement e : c.getAsJsonObject().getAsJsonArray("orderDetailItem")) out.add(e.getAsJsonObject());
        return out;
    }

    /** A change of the order waits for the other side's answer (changeReviewStatus 0; a never-changed order has none). */
    private static boolean changeWaiting(JsonObject o) {
        return o.has("changeReviewStatus") && Store.num(o, "changeReviewStatus") == 0;
    }

    private void set(PairingServer.Req r, JsonObject o, Object... fieldValues) {
        synchronized (store) {
            for (int i = 0; i < fieldValues.length; i += 2) {
                Object v = fieldValues[i + 1];
                String f = (String) fieldValues[i];
                if (v == null) o.remove(f);
                else if (v instanceof JsonElement) o.add(f, (JsonElement) v);
                else if (v instanceof Number) o.addProperty(f, (Number) v);
                else o.addProperty(f, String.valueOf(v));
            }
            o.addProperty("modifiedTime", PairingServer.now());
            store.save();
        }
        s.log(r, o, r.path);
    }

    // ---- lists ------------------------------------------------------------------------------------------------

    /** The tab of the order list (its orderStatus parameter) as a test on the order. */
    private static Predicate<JsonObject> tab(int code) {
        switch (code) {
            case 2: return o -> Store.num(o, "orderStatus") == 1;                                    // 代建确认
            case 3: return o -> Store.num(o, "orderStatus") == 2;                                    // 待接单
            case 4: return o -> Store.num(o, "orderStatus") == 4 || Store.num(o, "orderStatus") == 7;      // 进行中
            case 5: return o -> Store.num(o, "orderStatus") == 6;                                    // 待验收
            case 6: return o -> Store.num(o, "paymentStatus") == 0 && payable(Store.num(o, "orderStatus")); // 待付款
            case 7: return o -> Store.num(o, "invoiceStatus") == 0 && payable(Store.num(o, "orderStatus")); // 待开票
            case 13: return o -> Store.num(o, "orderStatus") == 11 || changeWaiting(o); // 异常处理
            case 14: return o -> Store.num(o, "orderStatus") == 10;                                  // 草稿
            default: return o -> true;                                                         // 全部
        }
    }

    private static boolean payable(int status) {
        return status > 3 && status != 5 && status != 9 && status != 10;
    }

    private Object list(PairingServer.Req r) {
        JsonObject user = r.needUser();
        Predicate<JsonObject> tab = tab(r.num("orderStatus", 0));
        int orderType = r.num("orderType", 1);
        String word = r.str("keyword");
        return Table.page(r, store.find("order", o -> mine(o, user) && tab.test(o) && Math.max(1, Store.num(o, "orderType")) == orderType
                && (word == null || Store.mentions(o, word))));
    }

    /**
     * Without an orderId: the orders the caller's entity took on as service side (承接), which a new order can continue;
     * with one: the orders that continue that order (its 分包 orders).
     */
    private Object related(PairingServer.Req r) {
        JsonObject user = r.needUser();
        String word = r.str("keyword");
        JsonElement parent = r.p.get("orderId");
        boolean children = !Store.empty(parent) && !parent.getAsString().equals("0");
        return Table.page(r, store.find("order", o -> (children ? Store.same(o.get("parentOrderId"), parent) && mine(o, user)
                : serviceSide(o, user) && payable(Store.num(o, "orderStatus")) && Store.num(o, "orderType") != 2)
                && (word == null || Store.mentions(o, word))));
    }

    /**
     * The order as its parties see it; before the service side takes it on, that side sees its default receivable
     * account, and both see what the two entities traded in orders of the last month and year.
     */
    private Object get(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r).deepCopy();
        if (serviceSide(o, user) && Store.empty(o.get("bankAccountId"))) {
            JsonObject account = store.first("account", a -> Store.same(a.get("userId"), user.get("userId"))
                    && Store.same(a.get("isDefault"), new JsonPrimitive(1)));
            if (account != null)
                for (String f : new String[]{"bankAccountId", "accountName", "accountNumber", "depositBank", "accountDesc"})
                    if (account.has(f)) o.add(f, account.get(f));
        }
        long month = 0, year = 0, now = System.currentTimeMillis();
        for (JsonObject x : store.find("order", x -> Store.same(x.get("serviceShopId"), o.get("serviceShopId"))
                && Store.same(x.get("requirementShopId"), o.get("requirementShopId")) && !Store.same(x.get("orderId"), o.get("orderId"))
                && payable(Store.num(x, "orderStatus")) && Store.num(x, "orderStatus") != 11)) {
            long age;
            try {
                age = now - new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(str(x, "createTime")).getTime();
            } catch (java.text.ParseException e) {
                continue;
            }
            long amount = Store.empty(x.get("orderAmount")) ? 0 : x.get("orderAmount").getAsLong();
            if (age <= 30L * 24 * 3600 * 1000) month += amount;
            if (age <= 365L * 24 * 3600 * 1000) year += amount;
        }
        o.addProperty("recentMonthTotalAmount", month);
        o.addProperty("recentYearTotalAmount", year);
        return o;
    }

    /**
     * The admission agreements an order can be made on (/pairing/agreement/select-agreement): the caller's admitted ones
     * (status 3), as the agreement screens read them; signupService and signupArea 0 mean any, else one they cover.
     */
    private Object agreements(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject shop = s.shopOf(user);
        Agreements views = new Agreements(s);
        String word = r.str("keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.find("agreement", a -> Store.num(a, "status") == 3 && shop != null
                && (Store.same(a.get("requirementShopId"), shop.get("shopId")) || Store.same(a.get("serviceShopId"), shop.get("shopId")))
                && covers(a.get("signupService"), r.num("signupService", 0)) && covers(a.get("signupArea"), r.num("signupArea", 0)))) {
            JsonObject v = views.view(a, user);
            if (word == null || Store.mentions(v, word)) out.add(v);
        }
        return Table.page(r, out);
    }

    private static boolean covers(JsonElement picks, int id) {
        if (id == 0 || picks == null || !picks.isJsonArray()) return id == 0;
        for (JsonElement e : picks.getAsJsonArray())
            if (e.isJsonObject() && (Store.num(e.getAsJsonObject(), "id") == id || Store.num(e.getAsJsonObject(), "id") == 0)) return true;
        return false;
    }

    // ---- create and edit --------------------------------------------------------------------------------------

    /** Fills the parties from the admission agreement (or, in the agent flows, the chosen enterprise). */
    private void parties(JsonObject o, PairingServer.Req r, JsonObject user) {
        JsonElement agreementId = r.p.get("agreementId");
        JsonObject a = Store.empty(agreementId) || agreementId.getAsString().equals("0") ? null
                : store.first("agreement", x -> Store.same(x.get("agreementId"), agreementId));
        if (a != null) {
            JsonObject v = new Agreements(s).view(a, user);
            for (String f : new String[]{"agreementId", "agreementNo", "requirementShopId", "requirementShopName", "serviceShopId",
                    "serviceShopName", "signupServiceNames", "signupProductIds", "serviceTaxType"})
                if (v.has(f)) o.add(f, v.get(f));
            return;
        }
        JsonElement entityId = r.p.get("entityId");
        JsonObject e = Store.empty(entityId) ? null : store.first("enterprise", x -> Store.same(x.get("enterpriseId"), entityId)
                || Store.same(x.get("entityId"), entityId));
        JsonObject mine = s.shopOf(user);
        if (e == null && !(Store.empty(entityId) || entityId.getAsString().equals("0")))
            throw new PairingServer.Fail(404, "企业不存在");
        if (e != null) {
            o.add("entityId", entityId);
            o.add("requirementShopName", e.get("enterpriseName"));
            if (mine != null) {
                o.add("serviceShopId", mine.get("shopId"));
                o.add("serviceShopName", mine.get("shopName"));
            }
        }
    }

    private Object save(PairingServer.Req r, boolean draft) {
        JsonObject user = r.needUser();
        boolean book = r.path.contains("bookkeeping");
        JsonElement id = r.p.get("orderId");
        boolean isNew = Store.empty(id) || id.getAsString().equals("0");
        JsonObject o = isNew ? new JsonObject() : order(r);
        int old = Store.num(o, "orderStatus");
        if (!isNew && !draft && !book && old != 10 && old != 1 && old != 2 && old != 3 && old != 5)
            throw new PairingServer.Fail(400, "订单当前状态不能编辑");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : r.p.entrySet())
                if (!Table.RESERVED.contains(e.getKey()) && !e.getKey().equals("orderId")) o.add(e.getKey(), e.getValue());
            parties(o, r, user);
            if (!draft && !book && !o.has("requirementShopName")) throw new PairingServer.Fail(400, "请选择服务方");
            long amount = 0, settlement = 0;
            for (JsonObject it : items(o)) {
                if (isNew || Store.num(it, "orderDetailItemId") == 0) { // a copied order's items start anew
                    it.addProperty("orderDetailItemId", store.nextId());
                    it.addProperty("acceptStatus", 0);
                    it.remove("serviceResultAttachment");
                }
                if (!it.has("orderDetailAmount")) continue; // before 1.7 the price is the category's
                if (Store.num(it, "orderDetailSettlementAmount") == 0) it.add("orderDetailSettlementAmount", it.get("orderDetailAmount"));
                it.add("tempOrderDetailSettlementAmount", it.get("orderDetailSettlementAmount"));
                amount += Store.empty(it.get("orderDetailAmount")) ? 0 : it.get("orderDetailAmount").getAsLong();
                settlement += Store.empty(it.get("orderDetailSettlementAmount")) ? 0 : it.get("orderDetailSettlementAmount").getAsLong();
            }
            if (o.has("orderDetail") && o.get("orderDetail").isJsonArray()) {
                for (JsonElement c : o.getAsJsonArray("orderDetail")) {
                    if (Store.num(c.getAsJsonObject(), "orderDetailId") == 0) c.getAsJsonObject().addProperty("orderDetailId", store.nextId());
                    amount += Store.num(c.getAsJsonObject(), "price");
                }
                settlement = amount;
            } else if (!o.has("orderDetailItem")) {
                o.add("orderDetailItem", new JsonArray());
            }
            o.addProperty("orderAmount", amount);
            o.addProperty("settlementAmount", settlement);
            o.add("productName", new JsonPrimitive(productName(o.get("productIds"))));
            o.addProperty("orderType", book ? 2 : 1);
            // an agent who builds the order for the demand side (代建) waits for that side to confirm it
            o.addProperty("orderStatus", book ? 8 : draft ? 10 : serviceSide(o, user) ? 1 : 2);
            o.addProperty("modifiedTime", PairingServer.now());
            if (isNew) {
                int orderId = store.nextId();
                o.addProperty("orderId", orderId);
                o.addProperty("orderNo", (book ? "JZ" : "FW") + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + orderId);
                o.add("userId", user.get("userId"));
                o.addProperty("versionNo", r.path.endsWith("/v2") || book ? "1.7" : "1.6");
                o.addProperty("createTime", PairingServer.now());
                o.addProperty("contractNum", "0");
                if (!o.has("paymentStatus")) o.addProperty("paymentStatus", 0);
                store.add("order", o);
            }
            store.save();
        }
        s.log(r, o, r.path);
        return o.get("orderId").getAsString();
    }

    private String productName(JsonElement ids) {
        List<String> names = new ArrayList<>();
        if (ids != null && ids.isJsonArray())
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject p = store.first("product", x -> Store.same(x.get("productId"), id));
                if (p != null && p.has("productName")) names.add(p.get("productName").getAsString());
            }
        return names.isEmpty() ? "通用产品" : names.get(0) + (names.size() > 1 ? " 等" + names.size() + "个" : "");
    }

    // ---- status steps -----------------------------------------------------------------------------------------

    /** status 1 agrees, 2 refuses: a pending order (2) as its service side, a 代建 order (1) as its demand side. */
    private Object status(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int status = r.num("status", 0), now = Store.num(o, "orderStatus");
        String content = r.str("content");
        if (now == 2 && serviceSide(o, user)) {
            if (status == 1) {
                set(r, o, "orderStatus", 4, "receiveTime", PairingServer.now());
                for (String f : new String[]{"bankAccountId", "reviewMode", "preReviewUserIds", "reviewUserIds", "isFillQuestionnaire", "isDistributionQuestion"})
                    if (r.str(f) != null) set(r, o, f, r.p.get(f));
                JsonObject account = store.first("account", x -> Store.same(x.get("bankAccountId"), r.p.get("bankAccountId")));
                if (account != null)
                    for (String f : new String[]{"accountName", "accountNumber", "depositBank", "accountDesc"})
                        if (account.has(f)) set(r, o, f, account.get(f));
            } else if (status == 2) {
                set(r, o, "orderStatus", 3, "refuseRemark", content, "refuseTime", PairingServer.now());
            } else {
                throw new PairingServer.Fail(400, "参数status有误");
            }
        } else if (now == 1 && !serviceSide(o, user)) {
            if (status == 1) set(r, o, "orderStatus", 4, "receiveTime", PairingServer.now());
            else set(r, o, "orderStatus", 5, "confirmFailRemark", content, "confirmFailTime", PairingServer.now());
        } else {
            throw new PairingServer.Fail(400, "订单当前状态不能操作");
        }
        return null;
    }

    /** The service side hands in its results: each item's result files; saveStatus 1 submits them for acceptance. */
    private Object result(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int now = Store.num(o, "orderStatus");
        if (!serviceSide(o, user) || (now != 4 && now != 7)) throw new PairingServer.Fail(400, "订单当前状态不能提交成果");
        if (changeWaiting(o)) throw new PairingServer.Fail(400, "订单发生变更，请确认变更后再进行操作");
        JsonArray sent = r.p.has("orderDetailItem") && r.p.get("orderDetailItem").isJsonArray() ? r.p.getAsJsonArray("orderDetailItem") : new JsonArray();
        synchronized (store) {
            for (JsonElement e : sent) {
                JsonObject in = e.getAsJsonObject();
                for (JsonObject it : items(o)) {
                    if (Store.same(it.get("orderDetailItemId"), in.get("orderDetailItemId"))) {
                        it.add("serviceResultAttachment", in.get("serviceResultAttachment"));
                        if (Store.num(it, "acceptStatus") == 2) it.addProperty("acceptStatus", 0); // a failed item is checked again
                    }
                }
            }
        }
        if (r.num("saveStatus", 1) == 1) set(r, o, "orderStatus", 6, "serviceResultConfirmStatus", 1, "resultTime", PairingServer.now());
        else set(r, o);
        return null;
    }

    /** The demand side checks one item's results: acceptStatus 1 passes, 2 fails, 4 withdraws the item's check. */
    private Object acceptItem(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        if (serviceSide(o, user) || Store.num(o, "orderStatus") != 6) throw new PairingServer.Fail(400, "订单当前状态不能验收");
        int st = r.num("acceptStatus", 0);
        if (st != 1 && st != 2 && st != 4) throw new PairingServer.Fail(400, "参数acceptStatus有误");
        JsonObject item = null;
        for (JsonObject x : items(o))
            if (Store.same(x.get("orderDetailItemId"), r.p.get("orderDetailItemId"))) item = x;
        if (item == null) throw new PairingServer.Fail(404, "服务项目不存在");
        JsonObject log = new JsonObject();
        log.addProperty("acceptLogId", store.nextId());
        log.add("orderId", o.get("orderId"));
        log.add("orderDetailItemId", item.get("orderDetailItemId"));
        log.add("userId", user.get("userId"));
        log.addProperty("acceptStatus", st);
        log.add("reviewComments", r.p.get("content"));
        log.add("attachmentList", r.p.has("attachmentList") ? r.p.get("attachmentList") : new JsonArray());
        log.addProperty("operateTime", PairingServer.now());
        store.add("accept", log);
        synchronized (store) {
            item.addProperty("acceptStatus", st == 4 ? 0 : st);
        }
        set(r, o);
        return null;
    }

    /** 验收结果: every item checked; any failed item sends the order back (7), else it is accepted (12). */
    private Object submitAccept(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        if (serviceSide(o, user) || Store.num(o, "orderStatus") != 6) throw new PairingServer.Fail(400, "订单当前状态不能验收");
        boolean failed = false;
        for (JsonObject x : items(o)) {
            int st = Store.num(x, "acceptStatus");
            if (st == 0) throw new PairingServer.Fail(400, "还有服务项目未验收");
            failed |= st == 2;
        }
        set(r, o, "orderStatus", failed ? 7 : 12, "acceptTime", PairingServer.now(), "isRevokeAcceptance", 0);
        return null;
    }

    private Object revoke(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        if (serviceSide(o, user) || Store.num(o, "orderStatus") != 12) throw new PairingServer.Fail(400, "订单当前状态不能撤销验收");
        synchronized (store) {
            for (JsonObject x : items(o)) x.addProperty("acceptStatus", 0);
        }
        set(r, o, "orderStatus", 6, "isRevokeAcceptance", 1, "revokeAcceptanceRemark", r.str("cancelReason"),
                "revokeAcceptanceTime", PairingServer.now());
        return null;
    }

    /** Either side asks to cancel: the order waits (11) for the other side; cancelSource 1 = service side, 2 = demand side. */
    private Object applyCancel(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int now = Store.num(o, "orderStatus");
        if (!payable(now) || now == 11 || now == 13) throw new PairingServer.Fail(400, "订单当前状态不能取消");
        set(r, o, "statusBeforeCancel", now, "orderStatus", 11, "cancelSource", serviceSide(o, user) ? 1 : 2,
                "cancelRemark", r.str("cancelReason"), "cancelTime", PairingServer.now());
        return null;
    }

    /** The other side answers a cancel request: confirmCancelType 1 cancels the order (9), 2 refuses and restores its status. */
    private Object confirmCancel(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int source = Store.num(o, "cancelSource");
        if (Store.num(o, "orderStatus") != 11 || (source == 1) == serviceSide(o, user)) throw new PairingServer.Fail(400, "订单当前状态不能操作");
        if (r.num("confirmCancelType", 0) == 1)
            set(r, o, "orderStatus", 9, "cancelConfirmTime", PairingServer.now());
        else
            set(r, o, "orderStatus", Store.num(o, "statusBeforeCancel"), "cancelSource", 0, "refuseCancelRemark", r.str("cancelReason"),
                    "refuseCancelTime", PairingServer.now());
        return null;
    }

    /** 删除订单: its creator removes an order nobody has taken on (draft, pending, refused, 代建). */
    private Object delete(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int now = Store.num(o, "orderStatus");
        if (!Store.same(o.get("userId"), user.get("userId")) || !(now == 1 || now == 2 || now == 3 || now == 5 || now == 10))
            throw new PairingServer.Fail(400, "订单当前状态不能删除");
        s.log(r, o, r.path);
        store.remove("order", o);
        return null;
    }

    // ---- changes ----------------------------------------------------------------------------------------------

    private Object change(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        int now = Store.num(o, "orderStatus");
        if (now != 4 && now != 6 && now != 7) throw new PairingServer.Fail(400, "订单当前状态不能变更");
        if (changeWaiting(o)) throw new PairingServer.Fail(400, "订单已有待确认的变更");
        JsonObject after = o.deepCopy();
        for (String f : new String[]{"orderDetailItem", "orderDetail", "invoiceTime", "invoiceType", "taxServiceName", "productIds", "changeComments"})
            if (r.p.has(f)) after.add(f, r.p.get(f));
        long amount = 0, settlement = 0;
        for (JsonObject it : items(after)) {
            if (Store.num(it, "orderDetailItemId") == 0) {
                it.addProperty("orderDetailItemId", store.nextId());
                it.addProperty("acceptStatus", 0);
            }
            amount += Store.empty(it.get("orderDetailAmount")) ? 0 : it.get("orderDetailAmount").getAsLong();
            settlement += Store.empty(it.get("orderDetailSettlementAmount")) ? 0 : it.get("orderDetailSettlementAmount").getAsLong();
        }
        if (after.has("orderDetail") && after.get("orderDetail").isJsonArray()) { // before 1.7 the price is the category's
            for (JsonElement c : after.getAsJsonArray("orderDetail")) amount += Store.num(c.getAsJsonObject(), "price");
            settlement = amount;
        }
        after.addProperty("orderAmount", amount);
        after.addProperty("settlementAmount", settlement);
        after.add("productName", new JsonPrimitive(productName(after.get("productIds"))));
        JsonObject c = new JsonObject();
        c.addProperty("recordId", store.nextId());
        c.add("orderId", o.get("orderId"));
        c.add("userId", user.get("userId"));
        c.addProperty("changeStatus", 0);
        c.add("changeComments", r.p.get("changeComments"));
        c.addProperty("time", PairingServer.now());
        c.add("versionNo", o.get("versionNo"));
        c.add("beforeChangeContent", o.deepCopy());
        c.add("afterChangeContent", after);
        store.add("change", c);
        set(r, o, "changeReviewStatus", 0, "changeComments", r.str("changeComments"), "changeTime", PairingServer.now());
        return null;
    }

    private JsonObject pendingChange(JsonObject o) {
        JsonObject c = store.first("change", x -> Store.same(x.get("orderId"), o.get("orderId")));
        return c != null && Store.num(c, "changeStatus") == 0 ? c : null;
    }

    /** The service side answers the latest change: reviewStatus 1 takes it into the order, 2 refuses it. */
    private Object changeConfirm(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(r);
        JsonObject c = pendingChange(o);
        if (c == null || !serviceSide(o, user)) throw new PairingServer.Fail(400, "没有待确认的变更");
        int st = r.num("reviewStatus", 0);
        if (st != 1 && st != 2) throw new PairingServer.Fail(400, "参数reviewStatus有误");
        synchronized (store) {
            c.addProperty("changeStatus", st);
            c.add("reviewComments", r.p.get("reviewComments"));
            if (st == 1)
                for (Map.Entry<String, JsonElement> e : c.getAsJsonObject("afterChangeContent").entrySet())
                    if (!e.getKey().equals("orderStatus")) o.add(e.getKey(), e.getValue().deepCopy());
        }
        set(r, o, "changeReviewStatus", st);
        return null;
    }

    private Object changeList(PairingServer.Req r) {
        JsonObject o = order(r);
        return Table.page(r, store.find("change", x -> Store.same(x.get("orderId"), o.get("orderId"))));
    }

    /** The order as the latest change would make it (the order itself when it has none). */
    private Object changeDetail(PairingServer.Req r) {
        JsonObject o = order(r);
        JsonObject c = store.first("change", x -> Store.same(x.get("orderId"), o.get("orderId")));
        return c == null ? o.deepCopy() : c.getAsJsonObject("afterChangeContent").deepCopy();
    }

    // ---- progress and records ---------------------------------------------------------------------------------

    /** The four stages of an order (下单, 接单, 提交成果, 验收): 2 passed, 1 the stage it is at, 0 still ahead. */
    private Object progress(PairingServer.Req r) {
        JsonObject o = order(r);
        int st = Store.num(o, "orderStatus");
        int reached = st == 8 || st == 12 || st == 13 ? 4 : st == 6 || st == 7 ? 3 : st == 4 || st == 11 || st == 9 ? 2 : 1;
        String[] titles = {"需求方下单", "服务方接单", "提交服务成果", "需求方验收"};
        String[] shops = {str(o, "requirementShopName"), str(o, "serviceShopName"), str(o, "serviceShopName"), str(o, "requirementShopName")};
        JsonArray stages = new JsonArray();
        for (int i = 0; i < 4; i++) {
            JsonObject g = new JsonObject();
            g.addProperty("progressTitle", titles[i]);
            g.addProperty("shopName", shops[i]);
            g.addProperty("progressStatus", i + 1 < reached || reached == 4 ? 2 : i + 1 == reached ? 1 : 0);
            stages.add(g);
        }
        JsonObject out = new JsonObject();
        out.add("progressList", stages);
        out.add("invoiceStatus", o.get("invoiceStatus"));
        out.add("appraiseStatus", o.get("appraiseStatus"));
        return out;
    }

    private static String str(JsonObject o, String f) {
        return Store.empty(o.get(f)) ? "" : o.get(f).getAsString();
    }

    /** What was done to the order, by whom (their entity's name) and when, newest first. */
    private Object records(PairingServer.Req r) {
        JsonObject o = order(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject l : store.find("record", x -> Store.same(x.get("orderId"), o.get("orderId")))) {
            JsonObject e = new JsonObject();
            JsonObject who = store.first("user", u -> Store.same(u.get("userId"), l.get("userId")));
            JsonObject shop = s.shopOf(who);
            e.addProperty("shopName", shop == null ? "" : str(shop, "shopName"));
            String done = str(l, "operateContent");
            String item = STEPS.get(done);
            for (Map.Entry<String, String> step : STEPS.entrySet()) // paths outside /order/ keep more of their path
                if (item == null && done.endsWith("/" + step.getKey())) item = step.getValue();
            e.addProperty("operateItem", item == null ? done : item);
            e.add("reviewComments", l.get("operateRemark"));
            e.add("operateTime", l.get("operateTime"));
            out.add(e);
        }
        return Table.page(r, out);
    }

    private static final Map<String, String> STEPS = new java.util.HashMap<>();

    static {
        String[] names = {"modify/v2", "提交订单", "modify", "提交订单", "modify-draft/v2", "保存草稿", "modify-draft", "保存草稿",
                "bookkeeping/order/modify", "记账订单", "modify-order-status", "接单处理", "modify-service-result", "提交服务成果",
                "accept-service-result", "验收服务项目", "submit-accept", "提交验收结果", "revoke/acceptance", "撤销验收",
                "apply/cancel", "申请取消订单", "confirm/cancel", "处理取消申请", "change/v2", "变更订单", "change", "变更订单",
                "change/confirm/v2", "确认变更", "change/confirm", "确认变更", "modify-order-bank-account", "修改收款账户",
                "review/config/modify", "修改审核设置", "relation/contract", "关联协议", "relation/contract/cancel", "取消关联协议"};
        for (int i = 0; i < names.length; i += 2) STEPS.put(names[i], names[i + 1]);
    }

    // ---- contracts linked to an order ------------------------------------------------------------------------

    /** The contracts linked to the order. */
    private Object contracts(PairingServer.Req r) {
        JsonObject o = order(r);
        return Table.page(r, store.find("contract", c -> Store.same(c.get("orderIds"), o.get("orderId"))));
    }

    private void countContracts(PairingServer.Req r, JsonObject o) {
        int n = store.find("contract", c -> Store.same(c.get("orderIds"), o.get("orderId"))).size();
        set(r, o, "contractNum", String.valueOf(n));
    }

    private Object linkContracts(PairingServer.Req r) {
        JsonObject o = order(r);
        JsonElement ids = r.p.get("contractIds");
        if (Store.empty(ids)) throw new PairingServer.Fail(400, "请选择协议");
        synchronized (store) {
            for (JsonObject c : store.find("contract", x -> Store.same(x.get("contractId"), ids))) {
                JsonArray linked = c.has("orderIds") && c.get("orderIds").isJsonArray() ? c.getAsJsonArray("orderIds") : new JsonArray();
                if (!Store.same(linked, o.get("orderId"))) linked.add(o.get("orderId"));
                c.add("orderIds", linked);
            }
        }
        countContracts(r, o);
        return null;
    }

    private Object unlinkContract(PairingServer.Req r) {
        JsonObject o = order(r);
        JsonObject c = store.first("contract", x -> Store.same(x.get("contractId"), r.p.get("contractId")));
        if (c == null) throw new PairingServer.Fail(404, "协议不存在");
        synchronized (store) {
            JsonArray kept = new JsonArray();
            if (c.has("orderIds")) for (JsonElement e : c.getAsJsonArray("orderIds")) if (!Store.same(e, o.get("orderId"))) kept.add(e);
            c.add("orderIds", kept);
        }
        countContracts(r, o);
        return null;
    }
}
