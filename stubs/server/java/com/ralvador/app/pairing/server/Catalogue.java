/*
 * Stand-in for the app's own backend: the Mine tab's catalogue endpoints whose work goes beyond a plain record
 * (endpoints.txt lines of kind fn): a requirement of my own with the agreements that service shops signed up on it,
 * the shops I follow (collection "fav", col "shop") as the shop lists show them, a sub-account's new password, and
 * flexible employment: the onboarding signing (collection "flexSign", signStatus 0 not signed, 1 signed, 2 started),
 * whose personal data are the user's verified name, the entity's ID card pictures and the receiving account; and the
 * registration with each third-party platform channel (reference.json channel; collection "flexible", one record per
 * user and channelNo, reviewStatus 0 pending, 1 passed, 2 failed; none = 3 not registered); and the counts of the
 * empowerment (赋能) service hub.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

final class Catalogue {
    private final PairingServer s;
    private final Store store;

    Catalogue(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("requirementAgreement", this::requirementAgreement);
        fns.put("followedDemandShops", r -> followed(r, 2));
        fns.put("followedServiceShops", r -> followed(r, 1));
        fns.put("subUserPwd", this::subUserPwd);
        fns.put("flexibleSignInfo", r -> signInfo(r.needUser()));
        fns.put("flexibleSignApply", this::signApply);
        fns.put("flexibleChannels", this::channels);
        fns.put("flexibleDetail", this::registration);
        fns.put("flexibleRegister", this::register);
        fns.put("flexibleRetry", this::retry);
        fns.put("empowerStatistics", this::empowerStatistics);
    }

    /** The requirement as My requirements shows it, with a page ("ipage") of the agreements made on it. */
    private Object requirementAgreement(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonElement id = r.p.get("requirementId");
        JsonObject req = store.first("requirement", x -> Store.same(x.get("requirementId"), id) && Store.same(x.get("userId"), u.get("userId")));
        if (req == null) throw new PairingServer.Fail(404, "记录不存在");
        JsonObject v = Views.of(s, "requirement", req);
        List<JsonObject> all = store.find("agreement", a -> Store.same(a.get("requirementIds"), id));
        int pageNum = Math.max(1, r.num("pageNum", 1)), per = Math.max(1, r.num("numPerPage", 10));
        JsonArray records = new JsonArray();
        for (JsonObject a : all.subList(Math.min(all.size(), (pageNum - 1) * per), Math.min(all.size(), pageNum * per))) {
            JsonObject o = new JsonObject();
            o.add("agreementId", a.get("agreementId"));
            o.add("shopId", a.get("serviceShopId"));
            o.add("shopName", a.get("serviceShopName"));
            JsonObject shop = store.first("shop", x -> Store.same(x.get("shopId"), a.get("serviceShopId")));
            if (shop != null && shop.has("coverImage")) o.add("coverImage", shop.get("coverImage"));
            records.add(o);
        }
        JsonObject page = new JsonObject();
        page.add("records", records);
        page.addProperty("total", all.size());
        page.addProperty("size", records.size());
        page.addProperty("current", pageNum);
        page.addProperty("pages", (all.size() + per - 1) / per);
        v.add("ipage", page);
        return v;
    }

    /** The followed shops of the role (2 demand sides, each with its newest requirement; 1 service sides), a page. */
    private Object followed(PairingServer.Req r, int role) {
        JsonObject u = r.needUser();
        Home home = new Home(s);
        List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonObject f : store.find("fav", f -> Store.same(f.get("userId"), u.get("userId")) && "shop".equals(f.get("col").getAsString()))) {
            JsonObject shop = store.first("shop", x -> Store.same(x.get("shopId"), f.get("id")));
            if (shop == null) continue;
            JsonObject o = home.shopItem(shop, role);
            o.add("newestRequirementVo", o.has("requirement") ? o.get("requirement") : new JsonObject());
            all.add(o);
        }
        return Table.page(r, all);
    }

    /** A new password for one of my sub-accounts, sent AES-encrypted with a pwdkey; kept hashed as subUser-add keeps it. */
    private Object subUserPwd(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject sub = store.first("subUser", x -> Store.same(x.get("subUserId"), r.p.get("subUserId")) && Store.same(x.get("userId"), u.get("userId")));
        if (sub == null) throw new PairingServer.Fail(404, "记录不存在");
        String plain = s.decrypt(r, "newPasswd");
        synchronized (store) {
            sub.addProperty("passwd", Table.hash(plain));
            sub.addProperty("gmtModified", PairingServer.now());
            store.save();
        }
        return null;
    }

    /** The personal data of the signing, or null while the user has no receiving account (accountType 1). */
    private JsonObject signInfo(JsonObject u) {
        JsonObject account = store.first("account", x -> Store.same(x.get("userId"), u.get("userId")) && Store.same(x.get("accountType"), new JsonPrimitive(1)));
        if (account == null) return null;
        JsonObject o = new JsonObject();
        JsonObject real = store.first("realname", x -> Store.same(x.get("userId"), u.get("userId")));
        if (real != null) {
            o.add("idCardName", real.get("idCardName"));
            o.add("idCardNumber", real.get("idCardNo"));
        }
        JsonObject shop = s.shopOf(u);
        if (shop != null && shop.get("identityImages") instanceof JsonArray) {
            JsonArray images = shop.getAsJsonArray("identityImages");
            String[][] sides = {{"idCardFront", "idCardFrontUrl"}, {"idCardBack", "idCardBackUrl"}};
            for (int i = 0; i < Math.min(2, images.size()); i++) {
                JsonObject image = images.get(i).getAsJsonObject();
                o.add(sides[i][0], image.get("imagePath"));
                o.add(sides[i][1], image.get("imageUrl"));
            }
        }
        for (String f : new String[]{"bankAccountId", "accountName", "accountNumber", "depositBank"}) o.add(f, account.get(f));
        return o;
    }

    /** Starts the signing: the URL of the signing page; the stand-in's platform counts it signed when it reviews at once. */
    private Object signApply(PairingServer.Req r) {
        JsonObject u = r.needUser();
        if (signInfo(u) == null) throw new PairingServer.Fail(400, "请先设置账户信息");
        synchronized (store) {
            JsonObject sign = store.first("flexSign", x -> Store.same(x.get("userId"), u.get("userId")));
            if (sign == null) {
                sign = new JsonObject();
                sign.add("userId", u.get("userId"));
                store.col("flexSign").add(sign);
            }
            sign.addProperty("signStatus", s.autoReview ? 1 : 2);
            sign.addProperty("gmtModified", PairingServer.now());
            store.save();
        }
        return s.url() + "docs/flexible-sign";
    }

    private JsonObject channelRecord(JsonObject u, JsonElement channelNo) {
        return store.first("flexible", x -> Store.same(x.get("userId"), u.get("userId")) && Store.same(x.get("channelNo"), channelNo));
    }

    /** The platform's channels with the user's status on each. */
    private Object channels(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonArray out = new JsonArray();
        for (JsonElement e : s.reference.getAsJsonArray("channel")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            JsonObject rec = channelRecord(u, c.get("channelNo"));
            c.add("channelStatus", rec == null ? new JsonPrimitive(3) : rec.get("reviewStatus"));
            out.add(c);
        }
        return out;
    }

    /** The user's registration with the channel (the first one when none is named), or the signing's data to start from. */
    private Object registration(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject rec = r.str("channelNo") != null ? channelRecord(u, r.p.get("channelNo"))
                : store.first("flexible", x -> Store.same(x.get("userId"), u.get("userId")));
        return rec != null ? rec.deepCopy() : signInfo(u);
    }

    /** Registers the personal data with the channel named, or with every channel; answers no data when done. */
    private Object register(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject data = new JsonObject();
        for (String f : new String[]{"idCardName", "idCardNumber", "idCardFront", "idCardBack", "accountName", "accountNumber", "depositBank"}) {
            if (r.str(f) == null) throw new PairingServer.Fail(400, "缺少参数" + f);
            data.add(f, r.p.get(f));
        }
        for (String f : new String[]{"idCardFront", "idCardBack"}) data.addProperty(f + "Url", s.url() + "files/" + r.str(f));
        registerAll(u, r.p.get("channelNo"), data);
        return null;
    }

    /** Registers the signing's personal data with every channel the user has not passed. */
    private Object retry(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject data = signInfo(u);
        if (data == null) throw new PairingServer.Fail(400, "请先设置账户信息");
        registerAll(u, null, data);
        return null;
    }

    private void registerAll(JsonObject u, JsonElement channelNo, JsonObject data) {
        synchronized (store) {
            for (JsonElement e : s.reference.getAsJsonArray("channel")) {
                JsonElement no = e.getAsJsonObject().get("channelNo");
                if (!Store.empty(channelNo) && !Store.same(no, channelNo)) continue;
                JsonObject rec = channelRecord(u, no);
                if (rec != null && Store.same(rec.get("reviewStatus"), new JsonPrimitive(1))) continue;
                if (rec == null) {
                    rec = new JsonObject();
                    rec.addProperty("flexibleId", store.nextId());
                    rec.add("userId", u.get("userId"));
                    rec.add("channelNo", no);
                    store.col("flexible").add(rec);
                }
                for (Map.Entry<String, JsonElement> f : data.entrySet()) rec.add(f.getKey(), f.getValue());
                rec.addProperty("reviewStatus", s.autoReview ? 1 : 0);
                rec.addProperty("gmtModified", PairingServer.now());
            }
            store.save();
        }
    }

    /**
     * The empowerment hub's counts of the caller's orders: empowerment orders by status (1 待确认, 2 进行中,
     * 11 待付款; 待完成 = any of them), unpaid platform bills and unpaid collection-and-payment (代收代付) records.
     */
    private Object empowerStatistics(PairingServer.Req r) {
        JsonObject u = r.needUser();
        java.util.function.BiFunction<String, java.util.function.Predicate<JsonObject>, Integer> count =
                (col, test) -> store.find(col, x -> Store.same(x.get("userId"), u.get("userId")) && test.test(x)).size();
        java.util.function.Function<Integer, java.util.function.Predicate<JsonObject>> status =
                v -> x -> Store.same(x.get("orderStatus"), new JsonPrimitive(v));
        java.util.function.Predicate<JsonObject> unpaid = x -> Store.same(x.get("paymentStatus"), new JsonPrimitive(0));
        JsonObject o = new JsonObject();
        o.add("userType", u.get("userType"));
        o.add("platformRole", u.get("platformRole"));
        o.addProperty("empowerOrderConfirmedCount", count.apply("empower", status.apply(1)));
        o.addProperty("empowerOrderhaveInHandCount", count.apply("empower", status.apply(2)));
        o.addProperty("empowerOrderObligationCount", count.apply("empower", status.apply(11)));
        o.addProperty("empowerOrderPendingCount", count.apply("empower", status.apply(1).or(status.apply(2)).or(status.apply(11))));
        o.addProperty("unpaidEmpowerOrderQuantity", count.apply("empower", unpaid));
        o.addProperty("unpaidPlatformBillQuantity", count.apply("bill", unpaid));
        o.addProperty("orderObligationCount", count.apply("taxRecord", unpaid));
        return o;
    }
}
