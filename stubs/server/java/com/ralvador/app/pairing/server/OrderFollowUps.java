/*
 * Stand-in for the app's own backend: what follows an order (endpoints.txt lines of kind fn named urging…, pay…,
 * trade…, empower…, invoice…, tax…, appraise…, orderAdmin…, settlement…): chasing the other side, paying and
 * refunding with the trade flows that payments leave, the empowerment sub-orders, the issued invoice, the
 * tax-payment certificate, the rating, handing orders to sub-accounts and the settlement between two shops.
 *
 * orderType names the kind of order a payment is for: 1 service order ("order"), 2 empowerment order ("empower"),
 * 3 platform matching order ("platformOrder"), 4 collect-and-pay order ("taxRecord"). A service order's
 * paymentStatus counts 0 未付款, 1 已付款, 2 付款中, 3 退款中, 4 已退款, 5 退款申请中, 6 已拒绝退款, 7 支付确认中,
 * 8 退款确认中, 9 支付到保证金账户; the other kinds count 1 未付款, 2 已付款, 3 已取消, 4 支付中, 5 已退款, 6 退款中,
 * 7 退款申请中, 8 已拒绝退款, 9 支付确认中, 10 退款确认中, 11 支付到保证金账户. A trade flow (collection "trade") is
 * one payment or refund of one or more orders: tradeStatus 1 支付确认中, 2 支付处理中, 3 保证金账户, 4 支付成功,
 * 6 支付已拒绝, 7 支付失败, 8 支付已退回, 9 支付已撤销; tradeChannel 1 线下汇款, 2 银企付.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class OrderFollowUps {
    private static final String[] COLS = {null, "order", "empower", "platformOrder", "taxRecord"};
    private static final String[] TYPE_NAMES = {null, "服务订单", "赋能订单", "平台服务费订单", "代收代付订单"};
    /** Payment states, by name, as the paymentStatus of a service order and of the other kinds. */
    private static final List<String> STATES = Arrays.asList("unpaid", "paid", "paying", "refunding", "refunded",
            "refundApplied", "refundRefused", "payConfirming", "refundConfirming", "deposit");
    private static final int[] SERVICE_CODES = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static final int[] OTHER_CODES = {1, 2, 4, 6, 5, 7, 8, 9, 10, 11};
    private static final Map<Integer, String> TRADE_STATUS = new LinkedHashMap<>();

    static {
        TRADE_STATUS.put(1, "支付确认中");
        TRADE_STATUS.put(2, "支付处理中");
        TRADE_STATUS.put(3, "保证金账户");
        TRADE_STATUS.put(4, "支付成功");
        TRADE_STATUS.put(6, "支付已拒绝");
        TRADE_STATUS.put(7, "支付失败");
        TRADE_STATUS.put(8, "支付已退回");
        TRADE_STATUS.put(9, "支付已撤销");
    }

    private final PairingServer s;
    private final Store store;

    OrderFollowUps(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("urgingInfo", this::urgingInfo);
        fns.put("urgingSms", this::urgingSms);
        fns.put("payInfo", this::payInfo);
        fns.put("payApply", this::payApply);
        fns.put("payOperate", this::payOperate);
        fns.put("payBatchList", this::batchList);
        fns.put("tradeList", this::tradeList);
        fns.put("tradeDetail", r -> flowOf(r).deepCopy());
        fns.put("tradeProgress", this::tradeProgress);
        fns.put("tradeRecords", r -> flowOf(r).get("records"));
        fns.put("tradeOrders", this::tradeOrders);
        fns.put("tradeAmount", this::tradeAmount);
        fns.put("empowerSubConfirm", this::empowerSubConfirm);
        fns.put("empowerSubAccept", this::empowerSubAccept);
        fns.put("empowerSubProgress", this::empowerSubProgress);
        fns.put("empowerSubRecords", this::empowerSubRecords);
        fns.put("invoiceInfo", r -> invoiceInfo(r, idsOf(r)));
        fns.put("invoiceGet", this::invoiceGet);
        fns.put("invoiceSubmit", r -> invoiceSave(r, false));
        fns.put("invoiceModify", r -> invoiceSave(r, true));
        fns.put("taxSubmit", this::taxSubmit);
        fns.put("taxGet", this::taxGet);
        fns.put("appraiseSubmit", this::appraiseSubmit);
        fns.put("orderAdminChange", this::adminChange);
        fns.put("settlementShops", this::settlementShops);
        fns.put("settlementSummary", this::settlementSummary);
        fns.put("settlementAccount", this::settlementAccount);
        fns.put("settlementApply", this::settlementApply);
        fns.put("settlementSubmit", this::settlementSubmit);
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private static long amount(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return Store.empty(e) || !e.isJsonPrimitive() ? 0 : (long) Double.parseDouble(e.getAsString());
    }

    private static String str(JsonObject o, String f) {
        JsonElement e = o == null ? null : o.get(f);
        return Store.empty(e) || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private JsonObject shopOf(JsonObject user) {
        return s.shopOf(user);
    }

    /** Whether the user is a party of the order of the kind: its service or demand shop, or the one it was made for. */
    private boolean party(int orderType, JsonObject o, JsonObject user) {
        if (Store.same(o.get("userId"), user.get("userId"))) return orderType != 1 || Store.num(o, "orderStatus") != 10;
        if (orderType != 1) return false;
        JsonObject shop = shopOf(user);
        return shop != null && (Store.same(o.get("serviceShopId"), shop.get("shopId")) || Store.same(o.get("requirementShopId"), shop.get("shopId")));
    }

    /** Whether the user receives the order's money: the service side of a service order (the platform takes the others). */
    private boolean payee(int orderType, JsonObject o, JsonObject user) {
        JsonObject shop = shopOf(user);
        return orderType == 1 && shop != null && Store.same(o.get("serviceShopId"), shop.get("shopId"));
    }

    private static int orderType(PairingServer.Req r) {
        int t = r.num("orderType", 1);
        if (t < 1 || t > 4) throw new PairingServer.Fail(400, "参数orderType有误");
        return t;
    }

    private JsonObject order(int orderType, JsonElement id, JsonObject user) {
        JsonObject o = Store.empty(id) ? null : store.first(COLS[orderType], x -> Store.same(x.get("orderId"), id));
        if (o == null || !party(orderType, o, user)) throw new PairingServer.Fail(404, "订单不存在");
        return o;
    }

    private static String state(int orderType, JsonObject o) {
        int code = Store.num(o, "paymentStatus");
        if (orderType != 1 && Store.empty(o.get("paymentStatus"))) code = 1;
        int[] codes = orderType == 1 ? SERVICE_CODES : OTHER_CODES;
        for (int i = 0; i < codes.length; i++) if (codes[i] == code) return STATES.get(i);
        return "other";
    }

    private static int code(int orderType, String state) {
        return (orderType == 1 ? SERVICE_CODES : OTHER_CODES)[STATES.indexOf(state)];
    }

    private void setState(int orderType, JsonObject o, String state) {
        synchronized (store) {
            o.addProperty("paymentStatus", code(orderType, state));
            // an accepted service order that is paid in full is done (服务完成)
            if (orderType == 1 && state.equals("paid") && Store.num(o, "orderStatus") == 12) o.addProperty("orderStatus", 8);
            store.save();
        }
    }

    /** What the order asks to be paid: a service order's settlement amount, a platform order's fee, else its amount. */
    private static long due(int orderType, JsonObject o) {
        if (orderType == 1) return o.has("settlementAmount") ? amount(o, "settlementAmount") : amount(o, "orderAmount");
        if (orderType == 3 || orderType == 4) return o.has("serviceFee") ? amount(o, "serviceFee") : amount(o, "orderAmount");
        return amount(o, "orderAmount");
    }

    private static String payeeName(int orderType, JsonObject o) {
        return orderType == 1 ? str(o, "serviceShopName") : "平台";
    }

    private String payerName(int orderType, JsonObject o) {
        if (orderType == 1) return str(o, "requirementShopName");
        JsonObject owner = store.first("user", u -> Store.same(u.get("userId"), o.get("userId")));
        JsonObject shop = shopOf(owner);
        return shop == null ? null : str(shop, "shopName");
    }

    private static boolean payable(int orderType, JsonObject o) {
        if (orderType != 1) return Store.num(o, "orderStatus") != 5;
        int st = Store.num(o, "orderStatus");
        return st > 3 && st != 5 && st != 9 && st != 10;
    }

    // ---- chasing (催办) --------------------------------------------------------------------------------------

    private static String today() {
        return PairingServer.now().substring(0, 10);
    }

    /** The service side's phone for a call, and whether a reminder SMS may still go out today (one a day). */
    private Object urgingInfo(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(1, r.p.get("orderId"), user);
        JsonObject shop = store.first("shop", x -> Store.same(x.get("shopId"), o.get("serviceShopId")));
        JsonObject owner = shop == null ? null : store.first("user", u -> Store.same(u.get("userId"), shop.get("userId")));
        JsonObject out = new JsonObject();
        String phone = shop != null && str(shop, "phone") != null ? str(shop, "phone") : str(owner, "phone");
        out.addProperty("phone", phone);
        String sent = str(o, "urgingSmsTime");
        out.addProperty("isSendSms", sent != null && sent.startsWith(today()) ? 0 : 1);
        return out;
    }

    private Object urgingSms(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(1, r.p.get("orderId"), user);
        if (payee(1, o, user)) throw new PairingServer.Fail(400, "只有需求方可以催办");
        String sent = str(o, "urgingSmsTime");
        if (sent != null && sent.startsWith(today())) throw new PairingServer.Fail(400, "今日已发送过催办短信");
        JsonObject shop = store.first("shop", x -> Store.same(x.get("shopId"), o.get("serviceShopId")));
        JsonObject owner = shop == null ? null : store.first("user", u -> Store.same(u.get("userId"), shop.get("userId")));
        synchronized (store) {
            o.addProperty("urgingSmsTime", PairingServer.now());
            store.save();
        }
        s.log(r, o, r.path);
        System.out.println("[pairing-server] SMS to " + str(owner, "phone") + ": 订单" + str(o, "orderNo") + "催办提醒");
        return null;
    }

    // ---- paying -----------------------------------------------------------------------------------------------

    /** tradeType 1 pays unpaid orders (the payer), 2 refunds orders whose refund was asked for (the payee). */
    private Object payInfo(PairingServer.Req r) {
        JsonObject user = r.needUser();
        int orderType = orderType(r);
        int tradeType = r.num("tradeType", 1);
        JsonElement ids = r.p.get("orderIds");
        if (Store.empty(ids) || !ids.isJsonArray()) throw new PairingServer.Fail(400, "请选择订单");
        JsonArray list = new JsonArray();
        long total = 0;
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject o = order(orderType, id, user);
            String st = state(orderType, o);
            if (tradeType == 1) {
                if (payee(orderType, o, user) || !payable(orderType, o) || !(st.equals("unpaid") || st.equals("refunded")))
                    throw new PairingServer.Fail(400, "订单" + str(o, "orderNo") + "当前不能付款");
                if (orderType == 1 && str(o, "accountNumber") == null) throw new PairingServer.Fail(400, "对方未设置收款账户，无法支付");
            } else if (!payee(orderType, o, user) || !st.equals("refundApplied")) {
                throw new PairingServer.Fail(400, "订单" + str(o, "orderNo") + "当前不能退款");
            }
            JsonObject row = new JsonObject();
            row.add("orderNo", o.get("orderNo"));
            row.addProperty("orderAmount", orderType == 1 ? amount(o, "orderAmount") : due(orderType, o));
            row.addProperty("settlementAmount", due(orderType, o));
            for (String f : new String[]{"accountName", "accountNumber", "depositBank"}) if (o.has(f)) row.add(f, o.get(f));
            list.add(row);
            total += due(orderType, o);
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("payCode", UUID.randomUUID().toString().replace("-", ""));
        pay.add("userId", user.get("userId"));
        pay.addProperty("tradeType", tradeType);
        pay.addProperty("orderType", orderType);
        pay.add("orderIds", ids);
        pay.addProperty("totalSettlementAmount", total);
        store.add("payCode", pay);
        JsonObject out = new JsonObject();
        out.add("payCode", pay.get("payCode"));
        out.add("orderList", list);
        out.addProperty("totalSettlementAmount", total);
        return out;
    }

    /**
     * Carries out what pay/information prepared: payPattern 1 is an offline transfer (its vouchers wait for the
     * payee's confirmation), 2 a bank-enterprise payment (银企付) from the payer's bound account, under way at the bank.
     */
    private Object payApply(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject pay = store.first("payCode", x -> Store.same(x.get("payCode"), r.p.get("payCode")));
        if (pay == null || !Store.same(pay.get("userId"), user.get("userId")) || pay.has("flowId"))
            throw new PairingServer.Fail(400, "付款信息已失效，请重新发起");
        int pattern = r.num("payPattern", 0);
        if (pattern != 1 && pattern != 2) throw new PairingServer.Fail(400, "请选择付款方式");
        JsonArray files = r.p.has("attachmentList") && r.p.get("attachmentList").isJsonArray() ? r.p.getAsJsonArray("attachmentList") : new JsonArray();
        if (pattern == 1 && files.size() == 0) throw new PairingServer.Fail(400, "请上传转账凭证");
        if (pattern == 2 && store.first("account", a -> Store.same(a.get("userId"), user.get("userId")) && Store.num(a, "accountType") == 2) == null)
            throw new PairingServer.Fail(400, "您还未绑定银企付账户");
        int orderType = Store.num(pay, "orderType"), tradeType = Store.num(pay, "tradeType");
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement id : pay.getAsJsonArray("orderIds")) orders.add(order(orderType, id, user));
        JsonObject first = orders.get(0);
        JsonObject flow = new JsonObject();
        int flowId = store.nextId();
        flow.addProperty("flowId", flowId);
        flow.addProperty("flowNo", "LS" + PairingServer.now().substring(0, 10).replace("-", "") + flowId);
        flow.addProperty("flowTime", PairingServer.now());
        flow.add("userId", user.get("userId"));
        flow.addProperty("tradeType", tradeType);
        flow.addProperty("tradeChannel", pattern);
        flow.addProperty("tradeChannelName", pattern == 1 ? "线下汇款" : "银企付");
        flow.addProperty("orderType", orderType);
        flow.addProperty("orderCount", orders.size());
        flow.add("orderIds", pay.get("orderIds"));
        flow.add("tradeAmount", pay.get("totalSettlementAmount"));
        flow.add("attachmentList", files);
        String payer = payerName(orderType, first), payee = payeeName(orderType, first);
        if (tradeType != 1) {
            String t = payer;
            payer = payee;
            payee = t;
        }
        flow.addProperty("payerShopName", payer);
        flow.addProperty("payeeShopName", payee);
        flow.addProperty("shopName", payee);
        if (orderType == 1) {
            flow.add("serviceShopId", first.get("serviceShopId"));
            flow.add("requirementShopId", first.get("requirementShopId"));
        }
        JsonObject before = new JsonObject();
        for (JsonObject o : orders) before.addProperty(o.get("orderId").getAsString(), state(orderType, o));
        flow.add("stateBefore", before);
        flow.add("records", new JsonArray());
        store.add("trade", flow);
        String state = tradeType == 1 ? (pattern == 1 ? "payConfirming" : "paying") : (pattern == 1 ? "refundConfirming" : "refunding");
        for (JsonObject o : orders) {
            setState(orderType, o, state);
            synchronized (store) {
                o.addProperty("tradeChannel", pattern);
                o.add("tradeChannelName", flow.get("tradeChannelName"));
                o.addProperty("tradeType", tradeType);
                store.save();
            }
        }
        tradeStatus(flow, pattern == 1 ? 1 : 2, tradeType == 1 ? (pattern == 1 ? "付款方已提交转账凭证" : "已提交银企付付款")
                : (pattern == 1 ? "收款方已提交退款凭证" : "已提交银企付退款"));
        synchronized (store) {
            pay.add("flowId", flow.get("flowId"));
            store.save();
        }
        return null;
    }

    private void tradeStatus(JsonObject flow, int status, String desc) {
        synchronized (store) {
            flow.addProperty("tradeStatus", status);
            flow.addProperty("tradeStatusName", TRADE_STATUS.get(status));
            JsonObject rec = new JsonObject();
            rec.addProperty("changeDesc", desc);
            rec.addProperty("gmtCreate", PairingServer.now());
            flow.getAsJsonArray("records").add(rec);
            store.save();
        }
    }

    /** The latest flow of the kind that carries the order. */
    private JsonObject lastFlow(int orderType, JsonObject o) {
        return store.first("trade", f -> Store.num(f, "orderType") == orderType && Store.same(f.get("orderIds"), o.get("orderId")));
    }

    /**
     * operateType 1 asks for a refund (payer), 7 takes the request back (payer), 8 refuses it (payee), 5 confirms
     * that the money arrived (the payee for a payment, the payer for a refund), 3 and 6 revoke the payment under way
     * (offline: 6), 4 sends money held in the deposit account back.
     */
    private Object payOperate(PairingServer.Req r) {
        JsonObject user = r.needUser();
        int orderType = orderType(r);
        JsonObject o = order(orderType, r.p.get("orderId"), user);
        boolean payee = payee(orderType, o, user);
        String st = state(orderType, o);
        int op = r.num("operateType", 0);
        JsonObject flow = lastFlow(orderType, o);
        switch (op) {
            case 1:
                if (payee || !(st.equals("paid") || st.equals("refundRefused"))) throw cannot();
                setState(orderType, o, "refundApplied");
                break;
            case 7:
                if (payee || !st.equals("refundApplied")) throw cannot();
                setState(orderType, o, "paid");
                break;
            case 8:
                if (!payee || !st.equals("refundApplied")) throw cannot();
                setState(orderType, o, "refundRefused");
                break;
            case 5:
                if (st.equals("payConfirming") && payee) {
                    finish(flow, orderType, user, "paid", 4, "收款方已确认收到付款");
                } else if ((st.equals("refundConfirming") || st.equals("refunding")) && !payee) {
                    finish(flow, orderType, user, "refunded", 4, "付款方已确认收到退款");
                } else {
                    throw cannot();
                }
                break;
            case 3:
            case 6:
                if (flow == null || !(st.equals("paying") || st.equals("payConfirming") || st.equals("refundConfirming") || st.equals("refunding")))
                    throw cannot();
                if ((Store.num(flow, "tradeType") == 1) == payee) throw cannot();
                revoke(flow, orderType, user);
                break;
            case 4:
                if (payee || !st.equals("deposit") || flow == null) throw cannot();
                finish(flow, orderType, user, "unpaid", 8, "保证金账户资金已退回");
                break;
            default:
                throw new PairingServer.Fail(400, "参数operateType有误");
        }
        s.log(r, o, r.path);
        return null;
    }

    private static PairingServer.Fail cannot() {
        return new PairingServer.Fail(400, "订单当前支付状态不能进行此操作");
    }

    /** Ends a flow: every order of it takes the state, the flow the status. */
    private void finish(JsonObject flow, int orderType, JsonObject user, String state, int status, String desc) {
        if (flow != null) {
            for (JsonElement id : flow.getAsJsonArray("orderIds")) {
                JsonObject x = store.first(COLS[orderType], y -> Store.same(y.get("orderId"), id));
                if (x != null) setState(orderType, x, state);
            }
            tradeStatus(flow, status, desc);
        }
    }

    /** Revokes a flow: every order of it goes back to the state it had before. */
    private void revoke(JsonObject flow, int orderType, JsonObject user) {
        JsonObject before = flow.getAsJsonObject("stateBefore");
        for (JsonElement id : flow.getAsJsonArray("orderIds")) {
            JsonObject x = store.first(COLS[orderType], y -> Store.same(y.get("orderId"), id));
            String was = before.has(id.getAsString()) ? before.get(id.getAsString()).getAsString() : "unpaid";
            if (x != null) setState(orderType, x, was);
        }
        tradeStatus(flow, 9, Store.num(flow, "tradeType") == 1 ? "付款方已撤销支付" : "收款方已撤销退款");
    }

    /** Orders of the kind that the caller can pay now, as batch-payment rows; startTime/endTime bound the invoice month. */
    private Object batchList(PairingServer.Req r) {
        JsonObject user = r.needUser();
        int orderType = orderType(r);
        String word = r.str("keyword"), from = r.str("startTime"), to = r.str("endTime");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : store.find(COLS[orderType], x -> party(orderType, x, user) && !payee(orderType, x, user)
                && payable(orderType, x) && (state(orderType, x).equals("unpaid") || state(orderType, x).equals("refunded")))) {
            if (word != null && !Store.mentions(o, word)) continue;
            String month = str(o, "invoiceTime");
            if (from != null && (month == null || month.compareTo(monthOf(from)) < 0)) continue;
            if (to != null && (month == null || month.compareTo(monthOf(to)) > 0)) continue;
            JsonObject row = new JsonObject();
            row.add("orderId", o.get("orderId"));
            row.add("orderNo", o.get("orderNo"));
            row.addProperty("orderType", orderType);
            row.add("projectName", orderType == 1 ? o.get("productName") : o.get("projectName"));
            row.add("serviceName", orderType == 1 ? o.get("serviceShopName") : o.get("serviceName"));
            row.add("orderDate", orderType == 1 ? o.get("createTime") : o.has("orderDate") ? o.get("orderDate") : o.get("gmtCreate"));
            row.addProperty("orderAmount", due(orderType, o));
            for (String f : new String[]{"accountName", "accountNumber"}) if (o.has(f)) row.add(f, o.get(f));
            if (orderType != 1 && !row.has("accountNumber")) row.addProperty("accountNumber", "平台代收账户");
            rows.add(row);
        }
        return Table.page(r, rows);
    }

    /** "2024-3-5" → "2024-03": the month of a picked date, comparable with an order's invoiceTime. */
    private static String monthOf(String date) {
        String[] p = date.split("-");
        return p.length < 2 ? date : p[0] + "-" + (p[1].length() == 1 ? "0" + p[1] : p[1]);
    }

    // ---- trade flows ------------------------------------------------------------------------------------------

    private boolean flowMine(JsonObject f, JsonObject user) {
        if (Store.same(f.get("userId"), user.get("userId"))) return true;
        JsonObject shop = shopOf(user);
        if (shop != null && (Store.same(f.get("serviceShopId"), shop.get("shopId")) || Store.same(f.get("requirementShopId"), shop.get("shopId"))))
            return true;
        int orderType = Store.num(f, "orderType");
        if (orderType < 1 || orderType > 4 || !f.has("orderIds")) return false;
        for (JsonElement id : f.getAsJsonArray("orderIds")) {
            JsonObject o = store.first(COLS[orderType], y -> Store.same(y.get("orderId"), id));
            if (o != null && party(orderType, o, user)) return true;
        }
        return false;
    }

    /** The caller's flows, newest first: all of them, or those of one order (orderId and orderType); 0 filters nothing. */
    private Object tradeList(PairingServer.Req r) {
        JsonObject user = r.needUser();
        int orderId = r.num("orderId", 0), orderType = r.num("orderType", 0);
        int tradeType = r.num("tradeType", 0), channel = r.num("tradeChannel", 0), status = r.num("tradeStatus", 0);
        String word = r.str("keywords");
        return Table.page(r, store.find("trade", f -> flowMine(f, user)
                && (orderId == 0 || (Store.num(f, "orderType") == orderType && Store.same(f.get("orderIds"), new JsonPrimitive(orderId))))
                && (tradeType == 0 || Store.num(f, "tradeType") == tradeType) && (channel == 0 || Store.num(f, "tradeChannel") == channel)
                && (status == 0 || Store.num(f, "tradeStatus") == status) && (word == null || Store.mentions(f, word))));
    }

    /** The flow named by flowId, or the latest flow of the order named by orderId and orderType. */
    private JsonObject flowOf(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject f;
        if (r.num("flowId", 0) != 0) {
            f = store.first("trade", x -> Store.same(x.get("flowId"), r.p.get("flowId")));
        } else {
            int orderType = orderType(r);
            f = lastFlow(orderType, order(orderType, r.p.get("orderId"), user));
        }
        if (f == null || !flowMine(f, user)) throw new PairingServer.Fail(404, "交易流水不存在");
        return f;
    }

    /** The steps of a flow: submitted, handled by the payee or the bank, done; 2 done, 1 current, 0 to come. */
    private Object tradeProgress(PairingServer.Req r) {
        JsonObject f = flowOf(r);
        boolean offline = Store.num(f, "tradeChannel") == 1, pay = Store.num(f, "tradeType") == 1;
        String[] titles = offline
                ? new String[]{pay ? "付款方提交转账凭证" : "收款方提交退款凭证", pay ? "收款方确认收款" : "付款方确认收到退款", pay ? "支付完成" : "退款完成"}
                : new String[]{pay ? "发起银企付付款" : "发起银企付退款", "银行处理中", pay ? "支付完成" : "退款完成"};
        int st = Store.num(f, "tradeStatus");
        int done = st == 4 || st == 8 ? 3 : 1, current = st == 1 || st == 2 ? 1 : -1;
        JsonArray steps = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("progressTitle", titles[i]);
            p.addProperty("progressStatus", i < done ? 2 : i == current ? 1 : 0);
            steps.add(p);
        }
        JsonObject out = new JsonObject();
        out.add("tradeChannelName", f.get("tradeChannelName"));
        out.add("progressList", steps);
        return out;
    }

    /** The orders that the flow (or, for an order, each of its flows) carries, as RelationOrderInfo rows. */
    private List<JsonObject> flowOrders(PairingServer.Req r) {
        JsonObject user = r.needUser();
        List<JsonObject> flows = new ArrayList<>();
        if (r.num("flowId", 0) != 0) {
            flows.add(flowOf(r));
        } else {
            int orderType = orderType(r);
            JsonObject o = order(orderType, r.p.get("orderId"), user);
            flows.addAll(store.find("trade", f -> Store.num(f, "orderType") == orderType && Store.same(f.get("orderIds"), o.get("orderId"))));
        }
        List<JsonObject> rows = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject f : flows) {
            int orderType = Store.num(f, "orderType");
            for (JsonElement id : f.getAsJsonArray("orderIds")) {
                if (seen.contains(orderType + ":" + id.getAsString())) continue;
                seen.add(orderType + ":" + id.getAsString());
                JsonObject o = store.first(COLS[orderType], y -> Store.same(y.get("orderId"), id));
                if (o == null) continue;
                JsonObject row = new JsonObject();
                row.add("orderId", id);
                row.add("orderNo", o.get("orderNo"));
                row.addProperty("orderType", orderType);
                row.addProperty("orderTypeName", TYPE_NAMES[orderType]);
                row.addProperty("orderAmount", due(orderType, o));
                row.add("serviceName", orderType == 1 ? o.get("serviceShopName") : o.get("serviceName"));
                row.add("orderDate", orderType == 1 ? o.get("createTime") : o.has("orderDate") ? o.get("orderDate") : o.get("gmtCreate"));
                row.addProperty("orderStatus", Store.num(o, "orderStatus"));
                row.addProperty("paymentStatus", Store.num(o, "paymentStatus"));
                rows.add(row);
            }
        }
        return rows;
    }

    private Object tradeOrders(PairingServer.Req r) {
        return Table.toArray(flowOrders(r));
    }

    private Object tradeAmount(PairingServer.Req r) {
        long sum = 0;
        for (JsonObject row : flowOrders(r)) sum += amount(row, "orderAmount");
        return sum;
    }

    // ---- empowerment sub-orders -------------------------------------------------------------------------------

    private JsonObject empowerSub(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject sub = store.first("empowerSub", x -> Store.same(x.get("orderDetailId"), r.p.get("orderDetailId")));
        JsonObject o = sub == null ? null : store.first("empower", x -> Store.same(x.get("orderId"), sub.get("orderId")));
        if (o == null || !Store.same(o.get("userId"), user.get("userId"))) throw new PairingServer.Fail(404, "子工单不存在");
        return sub;
    }

    private void subStatus(PairingServer.Req r, JsonObject sub, int status, String name, String record) {
        synchronized (store) {
            sub.addProperty("orderDetailStatus", status);
            sub.addProperty("orderDetailStatusName", name);
            store.save();
        }
        JsonObject l = new JsonObject();
        l.addProperty("recordId", store.nextId());
        l.add("orderDetailId", sub.get("orderDetailId"));
        l.add("userId", r.user.get("userId"));
        l.addProperty("operateContent", record);
        if (r.str("content") != null) l.add("operateRemark", r.p.get("content"));
        l.addProperty("operateTime", PairingServer.now());
        store.add("empowerRecord", l);
    }

    /** The client has filled in (type 1, status 2) or supplemented (type 2, status 16) the materials: the platform takes over (3). */
    private Object empowerSubConfirm(PairingServer.Req r) {
        JsonObject sub = empowerSub(r);
        int type = r.num("type", 0), now = Store.num(sub, "orderDetailStatus");
        if (!(type == 1 && now == 2) && !(type == 2 && now == 16)) throw new PairingServer.Fail(400, "子工单当前状态不能确认");
        if (sub.has("materialList"))
            for (JsonElement m : sub.getAsJsonArray("materialList"))
                if (Store.num(m.getAsJsonObject(), "materialStatus") == 1) throw new PairingServer.Fail(400, "数据未填完，请检查");
        subStatus(r, sub, 3, "服务中", type == 1 ? "确认填写完成" : "确认补充完成");
        return null;
    }

    /** The client checks the platform's work (status 13): acceptStatus 1 passes (14), 2 fails with a reason (15). */
    private Object empowerSubAccept(PairingServer.Req r) {
        JsonObject sub = empowerSub(r);
        int st = r.num("acceptStatus", 0);
        if (Store.num(sub, "orderDetailStatus") != 13) throw new PairingServer.Fail(400, "子工单当前状态不能验收");
        if (st == 1) subStatus(r, sub, 14, "已完成", "验收通过");
        else if (st == 2) subStatus(r, sub, 15, "验收不通过", "验收不通过");
        else throw new PairingServer.Fail(400, "参数acceptStatus有误");
        return null;
    }

    private Object empowerSubProgress(PairingServer.Req r) {
        JsonObject sub = empowerSub(r);
        int st = Store.num(sub, "orderDetailStatus");
        String[] titles = {"填写材料", "平台服务", "验收", "完成"};
        int at = st == 2 || st == 16 ? 0 : st == 13 || st == 15 ? 2 : st == 14 ? 4 : 1;
        JsonArray steps = new JsonArray();
        for (int i = 0; i < titles.length; i++) {
            JsonObject p = new JsonObject();
            p.addProperty("progressTitle", titles[i]);
            p.addProperty("progressStatus", i < at || (at == 4 && i == 3) ? 2 : i == at ? 1 : 0);
            steps.add(p);
        }
        return steps;
    }

    private Object empowerSubRecords(PairingServer.Req r) {
        JsonObject sub = empowerSub(r);
        List<JsonObject> l = store.find("empowerRecord", x -> Store.same(x.get("orderDetailId"), sub.get("orderDetailId")));
        JsonArray out = new JsonArray();
        for (int i = l.size() - 1; i >= 0; i--) out.add(l.get(i));
        return out;
    }

    // ---- the issued invoice of an order ---------------------------------------------------------------------

    private static JsonArray idsOf(PairingServer.Req r) {
        JsonArray ids = new JsonArray();
        JsonElement many = r.p.get("orderIds");
        if (many != null && many.isJsonArray()) ids.addAll(many.getAsJsonArray());
        else if (!Store.empty(r.p.get("orderId"))) ids.add(r.p.get("orderId"));
        if (ids.size() == 0) throw new PairingServer.Fail(400, "缺少参数orderId");
        return ids;
    }

    /** Who issues the invoice: the service side, or the demand side when the service is taxed as crowdsourcing (3). */
    private boolean issuer(JsonObject o, JsonObject user) {
        return (Store.num(o, "serviceTaxType") == 3) != payee(1, o, user);
    }

    /** What goes on the invoice of the orders: the demand side's invoice details, the orders' amount and terms. */
    private JsonObject invoiceInfo(PairingServer.Req r, JsonArray ids) {
        JsonObject user = r.needUser();
        JsonObject first = order(1, ids.get(0), user);
        JsonObject demandShop = store.first("shop", x -> Store.same(x.get("shopId"), first.get("requirementShopId")));
        JsonObject title = demandShop == null ? null : store.first("invoice", x -> Store.same(x.get("userId"), demandShop.get("userId")));
        JsonObject out = title == null ? new JsonObject() : title.deepCopy();
        out.remove("userId");
        long sum = 0;
        for (JsonElement id : ids) sum += amount(order(1, id, user), "orderAmount");
        out.addProperty("orderAmount", sum);
        out.addProperty("invoiceAmount", sum);
        for (String f : new String[]{"taxServiceName", "invoiceTime"}) if (first.has(f)) out.add(f, first.get(f));
        for (String f : new String[]{"invoiceType", "invoiceStatus", "serviceTaxType"}) out.addProperty(f, Store.num(first, f));
        out.add("orderIds", ids);
        return out;
    }

    private JsonObject invoiceOf(JsonElement orderId) {
        return store.first("orderInvoice", x -> Store.same(x.get("orderId"), orderId));
    }

    /** The invoice recorded for the order, over what goes on it (before one is recorded: only the latter). */
    private Object invoiceGet(PairingServer.Req r) {
        JsonArray ids = idsOf(r);
        JsonObject out = invoiceInfo(r, ids);
        JsonObject kept = invoiceOf(ids.get(0));
        if (kept != null) for (Map.Entry<String, JsonElement> e : kept.entrySet()) out.add(e.getKey(), e.getValue());
        return out;
    }

    /** Records the invoice issued for the orders (again: replaces it; modify: changes the recorded one), with its photos. */
    private Object invoiceSave(PairingServer.Req r, boolean modify) {
        JsonObject user = r.needUser();
        JsonArray ids = idsOf(r);
        JsonArray files = r.p.has("attachmentList") && r.p.get("attachmentList").isJsonArray() ? r.p.getAsJsonArray("attachmentList") : new JsonArray();
        if (files.size() == 0) throw new PairingServer.Fail(400, "请上传发票照片");
        for (JsonElement id : ids) {
            JsonObject o = order(1, id, user);
            if (!issuer(o, user)) throw new PairingServer.Fail(403, "您不是该订单的开票方");
            if (Store.num(o, "orderStatus") < 4 || Store.num(o, "orderStatus") == 5 || Store.num(o, "orderStatus") == 9 || Store.num(o, "orderStatus") == 10)
                throw new PairingServer.Fail(400, "订单当前状态不能开票");
            JsonObject inv = invoiceOf(id);
            if (modify && inv == null) throw new PairingServer.Fail(400, "该订单尚未开票");
            if (!modify && Store.empty(r.p.get("taxServiceName"))) throw new PairingServer.Fail(400, "应税服务名称不能为空");
            if (inv == null) {
                inv = new JsonObject();
                inv.addProperty("invoiceId", store.nextId());
                inv.add("orderId", id);
                inv.add("userId", user.get("userId"));
                store.add("orderInvoice", inv);
            }
            synchronized (store) {
                for (String f : new String[]{"taxServiceName", "invoiceTime", "invoiceType", "redInvoiceDate", "redInvoiceOffsetDate"})
                    if (!Store.empty(r.p.get(f))) inv.add(f, r.p.get(f));
                inv.add("attachmentList", withUrls(files));
                inv.addProperty("invoiceStatus", 1);
                inv.addProperty("time", PairingServer.now());
                o.addProperty("invoiceStatus", 1);
                for (String f : new String[]{"taxServiceName", "invoiceTime"}) if (inv.has(f)) o.add(f, inv.get(f));
                store.save();
            }
            s.log(r, o, r.path);
        }
        return null;
    }

    /** Attachments as kept: each with the address it is served at. */
    private JsonArray withUrls(JsonArray files) {
        JsonArray out = new JsonArray();
        for (JsonElement e : files) {
            if (!e.isJsonObject()) continue;
            JsonObject a = e.getAsJsonObject().deepCopy();
            String path = str(a, "attachmentPath");
            if (str(a, "attachmentDownloadPath") == null && path != null)
                a.addProperty("attachmentDownloadPath", str(a, "ossUrl") != null ? str(a, "ossUrl") : s.url() + "files/" + path);
            out.add(a);
        }
        return out;
    }

    // ---- tax-payment certificate (完税凭证) -----------------------------------------------------------------

    private Object taxSubmit(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonArray ids = idsOf(r);
        JsonArray files = r.p.has("attachmentList") && r.p.get("attachmentList").isJsonArray() ? r.p.getAsJsonArray("attachmentList") : new JsonArray();
        if (files.size() == 0) throw new PairingServer.Fail(400, "请上传完税凭证");
        for (JsonElement id : ids) {
            JsonObject o = order(1, id, user);
            if (payee(1, o, user) || Store.num(o, "orderStatus") < 4) throw new PairingServer.Fail(400, "订单当前状态不能上传完税凭证");
            JsonObject t = store.first("taxPayment", x -> Store.same(x.get("orderId"), id));
            if (t == null) {
                t = new JsonObject();
                t.addProperty("taxPaymentId", store.nextId());
                t.add("orderId", id);
                store.add("taxPayment", t);
            }
            synchronized (store) {
                t.add("userId", user.get("userId"));
                t.add("attachmentList", withUrls(files));
                t.addProperty("gmtModified", PairingServer.now());
                o.addProperty("taxPaymentStatus", 1);
                store.save();
            }
            s.log(r, o, r.path);
        }
        return null;
    }

    private Object taxGet(PairingServer.Req r) {
        JsonObject o = order(1, r.p.get("orderId"), r.needUser());
        JsonObject t = store.first("taxPayment", x -> Store.same(x.get("orderId"), o.get("orderId")));
        return t == null ? new JsonObject() : t.deepCopy();
    }

    // ---- rating ---------------------------------------------------------------------------------------------

    /** The demand side rates a finished order once: three scores of 1 to 5, labels and a text. */
    private Object appraiseSubmit(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject o = order(1, r.p.get("orderId"), user);
        int st = Store.num(o, "orderStatus");
        if (payee(1, o, user) || (st != 8 && st != 12 && st != 13)) throw new PairingServer.Fail(400, "订单当前状态不能评价");
        if (Store.num(o, "appraiseStatus") == 1) throw new PairingServer.Fail(400, "订单已评价");
        JsonObject a = new JsonObject();
        for (String f : new String[]{"qualityScore", "abilityScore", "attitudeScore"}) {
            int score = Math.round(Float.parseFloat(r.need(f)));
            if (score < 1 || score > 5) throw new PairingServer.Fail(400, "请选择评分");
            a.addProperty(f, score);
        }
        JsonArray labels = new JsonArray();
        if (r.p.has("appraiseLabel") && r.p.get("appraiseLabel").isJsonArray())
            for (JsonElement e : r.p.getAsJsonArray("appraiseLabel"))
                labels.add(e.isJsonObject() ? e.getAsJsonObject().get("name") : e);
        a.addProperty("appraiseId", store.nextId());
        a.add("orderId", o.get("orderId"));
        a.add("userId", user.get("userId"));
        a.add("shopId", o.get("serviceShopId"));
        a.add("shopName", o.get("requirementShopName"));
        a.addProperty("appraiseContent", r.str("content") == null ? "" : r.str("content"));
        a.add("appraiseLabel", labels);
        JsonArray names = new JsonArray();
        if (o.has("orderDetailItem"))
            for (JsonElement e : o.getAsJsonArray("orderDetailItem")) names.add(e.getAsJsonObject().get("serviceItemName"));
        a.add("serviceName", names);
        a.addProperty("gmtCreate", PairingServer.now());
        store.add("appraise", a);
        synchronized (store) {
            o.addProperty("appraiseStatus", 1);
            store.save();
        }
        s.log(r, o, r.path);
        return null;
    }

    // ---- handing orders to sub-accounts ---------------------------------------------------------------------

    /** The main account names the sub-accounts that look after the orders on its side. */
    private Object adminChange(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonElement userIds = r.p.get("userIds");
        List<JsonObject> subs = Store.empty(userIds) ? new ArrayList<>()
                : store.find("subUser", x -> Store.same(x.get("userId"), user.get("userId")) && Store.same(x.get("subUserId"), userIds));
        if (subs.isEmpty()) throw new PairingServer.Fail(400, "请选择子账户");
        JsonElement orderIds = r.p.get("orderIds");
        if (Store.empty(orderIds) || !orderIds.isJsonArray()) throw new PairingServer.Fail(400, "请选择订单");
        java.util.Collections.reverse(subs);
        JsonArray accounts = new JsonArray(), names = new JsonArray(), ids = new JsonArray();
        for (JsonObject sub : subs) {
            accounts.add(sub.get("account"));
            names.add(sub.get("nickName"));
            ids.add(sub.get("subUserId"));
        }
        for (JsonElement id : orderIds.getAsJsonArray()) {
            JsonObject o = order(1, id, user);
            String side = payee(1, o, user) ? "service" : "requirement";
            synchronized (store) {
                o.add(side + "Account", accounts.deepCopy());
                o.add(side + "Nickname", names.deepCopy());
                o.add(side + "SubUserIds", ids.deepCopy());
                store.save();
            }
            s.log(r, o, r.path);
        }
        return null;
    }

    // ---- settlement between two shops -----------------------------------------------------------------------

    private static final String[] STATUS_NAMES = {"", "代建未确认", "待接单", "已拒单", "进行中", "代建已拒绝", "待验收", "验收未通过",
            "服务完成", "已取消", "草稿", "待取消", "已验收", "服务终结"};

    /** The caller's side of the settlements: the service side for an agent (platformRole 1), else the demand side. */
    private boolean serving(JsonObject user) {
        return Store.num(user, "platformRole") == 1;
    }

    /** Orders taken on between the caller's shop and the other shop (0: any other shop). */
    private List<JsonObject> settledOrders(JsonObject user, JsonElement otherShopId) {
        JsonObject shop = shopOf(user);
        if (shop == null) return new ArrayList<>();
        String mine = serving(user) ? "serviceShopId" : "requirementShopId", other = serving(user) ? "requirementShopId" : "serviceShopId";
        boolean any = Store.empty(otherShopId) || otherShopId.getAsString().equals("0");
        return store.find("order", o -> Store.same(o.get(mine), shop.get("shopId")) && (any || Store.same(o.get(other), otherShopId))
                && Arrays.asList(4, 6, 7, 8, 11, 12, 13).contains(Store.num(o, "orderStatus")) && Store.num(o, "orderType") != 2);
    }

    private List<JsonObject> settlementPayments(JsonObject user, JsonElement otherShopId) {
        JsonObject shop = shopOf(user);
        if (shop == null) return new ArrayList<>();
        String mine = serving(user) ? "serviceShopId" : "requirementShopId", other = serving(user) ? "requirementShopId" : "serviceShopId";
        boolean any = Store.empty(otherShopId) || otherShopId.getAsString().equals("0");
        return store.find("settlementPayment", p -> Store.same(p.get(mine), shop.get("shopId")) && (any || Store.same(p.get(other), otherShopId)));
    }

    private long unpaid(JsonObject user, JsonElement otherShopId) {
        long due = 0, paid = 0;
        for (JsonObject o : settledOrders(user, otherShopId)) due += amount(o, "orderAmount");
        for (JsonObject p : settlementPayments(user, otherShopId)) paid += amount(p, "paymentAmount");
        return Math.max(0, due - paid);
    }

    /** The other shops the caller settles with, each with what is still to be paid. */
    private Object settlementShops(PairingServer.Req r) {
        JsonObject user = r.needUser();
        String other = serving(user) ? "requirementShopId" : "serviceShopId";
        List<JsonObject> rows = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        for (JsonObject o : settledOrders(user, null)) {
            JsonElement id = o.get(other);
            if (Store.empty(id) || seen.contains(id.getAsString())) continue;
            seen.add(id.getAsString());
            JsonObject row = new JsonObject();
            row.add("shopId", id);
            row.add("shopName", o.get(serving(user) ? "requirementShopName" : "serviceShopName"));
            row.addProperty("unpaidAmount", unpaid(user, id));
            rows.add(row);
        }
        return Table.page(r, rows);
    }

    private JsonArray amountRows(List<JsonObject> orders) {
        JsonArray out = new JsonArray();
        for (JsonObject o : orders) {
            JsonObject row = new JsonObject();
            row.add("orderId", o.get("orderId"));
            row.add("orderNo", o.get("orderNo"));
            row.add("orderTime", o.get("createTime"));
            row.addProperty("orderAmount", amount(o, "orderAmount"));
            int st = Store.num(o, "orderStatus");
            row.addProperty("orderStatus", st > 0 && st < STATUS_NAMES.length ? STATUS_NAMES[st] : "");
            out.add(row);
        }
        return out;
    }

    /** What the caller and the shop (0: all shops) have done and paid: orders taken on, (not) accepted, invoiced, paid. */
    private Object settlementSummary(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonElement shopId = r.p.get("shopId");
        List<JsonObject> orders = settledOrders(user, shopId), unaccepted = new ArrayList<>(), accepted = new ArrayList<>();
        for (JsonObject o : orders) (Arrays.asList(8, 12, 13).contains(Store.num(o, "orderStatus")) ? accepted : unaccepted).add(o);
        JsonObject out = new JsonObject();
        total(out, "confirm", orders, false);
        total(out, "unaccept", unaccepted, false);
        total(out, "unacceptInvoice", unaccepted, true);
        total(out, "accept", accepted, false);
        total(out, "acceptInvoice", accepted, true);
        out.add("unacceptList", amountRows(unaccepted));
        out.add("acceptList", amountRows(accepted));
        List<JsonObject> payments = settlementPayments(user, shopId);
        long paid = 0;
        JsonArray list = new JsonArray();
        for (JsonObject p : payments) {
            paid += amount(p, "paymentAmount");
            list.add(p);
        }
        out.addProperty("paymentQuantity", payments.size());
        out.addProperty("paymentAmount", paid);
        out.add("paymentList", list);
        out.addProperty("unpaidAmount", unpaid(user, shopId));
        return out;
    }

    private static void total(JsonObject out, String name, List<JsonObject> orders, boolean invoiced) {
        long n = 0, sum = 0;
        for (JsonObject o : orders) {
            if (invoiced && Store.num(o, "invoiceStatus") != 1) continue;
            n++;
            sum += amount(o, "orderAmount");
        }
        out.addProperty(name + "Quantity", n);
        out.addProperty(name + "Amount", sum);
    }

    /** The receiving account of the service side of the pair (the caller, or the shop): its default receiving account. */
    private Object settlementAccount(PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject serviceShop = serving(user) ? shopOf(user) : store.first("shop", x -> Store.same(x.get("shopId"), r.p.get("shopId")));
        if (serviceShop == null) return null;
        List<JsonObject> accounts = store.find("account", a -> Store.same(a.get("userId"), serviceShop.get("userId")) && Store.num(a, "accountType") == 1);
        if (accounts.isEmpty()) return null;
        JsonObject chosen = accounts.stream().filter(a -> Store.num(a, "isDefault") == 1).findFirst().orElse(accounts.get(accounts.size() - 1));
        JsonObject out = new JsonObject();
        for (String f : new String[]{"bankAccountId", "accountName", "accountNumber", "depositBank"}) if (chosen.has(f)) out.add(f, chosen.get(f));
        return out;
    }

    private long positiveAmount(PairingServer.Req r, String field) {
        long a;
        try {
            a = (long) Double.parseDouble(r.need(field));
        } catch (NumberFormatException e) {
            throw new PairingServer.Fail(400, "请输入正确的付款金额");
        }
        if (a <= 0) throw new PairingServer.Fail(400, "请输入正确的付款金额");
        return a;
    }

    /** The agent asks the demand shop to pay part of what is still to be paid. */
    private Object settlementApply(PairingServer.Req r) {
        JsonObject user = r.needUser();
        if (!serving(user)) throw new PairingServer.Fail(403, "只有服务方可以申请结算");
        JsonElement shopId = r.p.get("shopId");
        long amount = positiveAmount(r, "applyAmount");
        if (amount > unpaid(user, shopId)) throw new PairingServer.Fail(400, "申请金额不能大于剩余待收款");
        if (settlementAccount(r) == null) throw new PairingServer.Fail(400, "请先设置收款账户");
        JsonObject a = new JsonObject();
        a.addProperty("settlementId", store.nextId());
        a.add("userId", user.get("userId"));
        a.add("serviceShopId", shopOf(user).get("shopId"));
        a.add("requirementShopId", shopId);
        a.addProperty("applyAmount", amount);
        a.addProperty("applyStatus", 0);
        a.addProperty("gmtCreate", PairingServer.now());
        store.add("settlementApply", a);
        JsonObject demandShop = store.first("shop", x -> Store.same(x.get("shopId"), shopId));
        JsonObject mine = shopOf(user);
        if (demandShop != null)
            notice(demandShop.get("userId"), 8, "付款申请", str(mine, "shopName") + "申请结算付款" + String.format("%.2f", amount / 100.0) + "元",
                    "requirement/settlement?shopId=" + str(mine, "shopId") + "&shopName=" + str(mine, "shopName")
                            + "&unpaidAmount=" + unpaidOf(demandShop, mine));
        return null;
    }

    /** What the demand shop still has to pay the service shop, seen from the demand side. */
    private long unpaidOf(JsonObject demandShop, JsonObject serviceShop) {
        JsonObject owner = store.first("user", u -> Store.same(u.get("userId"), demandShop.get("userId")));
        return owner == null ? 0 : unpaid(owner, serviceShop.get("shopId"));
    }

    /** A message to the user in the notification center: type 8 付款申请, 2 系统通知; url opens its screen. */
    private void notice(JsonElement userId, int type, String title, String content, String url) {
        JsonObject n = new JsonObject();
        n.addProperty("messageId", store.nextId());
        n.add("userId", userId);
        n.addProperty("messageType", type);
        n.addProperty("messageTitle", title);
        n.addProperty("messageContent", content);
        n.addProperty("url", url);
        n.addProperty("readStatus", 0);
        n.addProperty("gmtCreate", PairingServer.now());
        store.add("notice", n);
    }

    /** The demand side records a payment it made to the service shop, with the bills. */
    private Object settlementSubmit(PairingServer.Req r) {
        JsonObject user = r.needUser();
        if (serving(user)) throw new PairingServer.Fail(403, "只有需求方可以确认结算");
        JsonElement shopId = r.p.get("shopId");
        long amount = positiveAmount(r, "paymentAmount");
        if (amount > unpaid(user, shopId)) throw new PairingServer.Fail(400, "付款金额不能大于剩余待付款");
        JsonObject account = (JsonObject) settlementAccount(r);
        if (account == null) throw new PairingServer.Fail(400, "对方未设置收款账户信息");
        JsonObject serviceShop = store.first("shop", x -> Store.same(x.get("shopId"), shopId));
        JsonObject p = new JsonObject();
        p.addProperty("paymentLogId", store.nextId());
        p.add("userId", user.get("userId"));
        p.add("requirementShopId", shopOf(user).get("shopId"));
        p.add("serviceShopId", shopId);
        p.add("shopName", serviceShop.get("shopName"));
        for (String f : new String[]{"accountName", "accountNumber", "depositBank"}) p.add(f, account.get(f));
        p.addProperty("paymentAmount", amount);
        p.addProperty("paymentTime", PairingServer.now());
        JsonArray bills = r.p.has("paymentBillAttachment") && r.p.get("paymentBillAttachment").isJsonArray()
                ? withUrls(r.p.getAsJsonArray("paymentBillAttachment")) : new JsonArray();
        p.add("paymentBillAttachment", bills);
        store.add("settlementPayment", p);
        JsonObject mine = shopOf(user);
        notice(serviceShop.get("userId"), 2, "结算付款", str(mine, "shopName") + "已付款" + String.format("%.2f", amount / 100.0) + "元",
                "service/settlement?shopId=" + str(mine, "shopId"));
        return null;
    }
}
