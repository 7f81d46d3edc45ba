/*
 * Stand-in for the app's own backend: the business-entity endpoints whose work goes beyond a plain record
 * (endpoints.txt lines of kind fn named entity…, plus realNameAuth and accountDefault): real-name verification,
 * creating or editing an entity's qualification, the default entity, the entity's status overview and the
 * shop preview.
 *
 * An entity is a record of the "shop" collection (shopId = entityId). A user may own several; the default one is
 * kept last in the collection, so it is the one PairingServer.shopOf (newest first) and the "-" endpoints find.
 * Making an entity the default also gives the user its identity (userType; a MAH entity also the MAH role).
 * Review statuses: 0 pending, 1 certified, 2 rejected, 3 not submitted; with autoReview a submission is certified.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;

final class Entities {
    private final PairingServer s;
    private final Store store;

    Entities(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("realNameAuth", this::realName);
        fns.put("entityQualification", this::qualification);
        fns.put("entityQualificationGet", this::qualificationGet);
        fns.put("entityQualificationChange", this::qualificationChange);
        fns.put("entityDefault", this::setDefault);
        fns.put("entityStatus", this::status);
        fns.put("entityPreview", this::preview);
        fns.put("accountDefault", this::accountDefault);
        fns.put("entitySign", this::sign);
        fns.put("entityParkSync", this::parkSync);
    }

    /** Keeps the verified name and ID number, and marks the user as verified. */
    private Object realName(PairingServer.Req r) {
        JsonObject u = r.needUser();
        String name = r.need("idCardName"), no = r.need("idCardNo");
        synchronized (store) {
            JsonObject rec = store.first("realname", x -> Store.same(x.get("userId"), u.get("userId")));
            if (rec == null) {
                rec = new JsonObject();
                rec.addProperty("realnameId", store.nextId());
                rec.add("userId", u.get("userId"));
                store.col("realname").add(rec);
            }
            rec.addProperty("idCardName", name);
            rec.addProperty("idCardNo", no);
            rec.addProperty("realNameStatus", 1);
            rec.addProperty("gmtModified", PairingServer.now());
            u.addProperty("isRealNameStatus", 1);
            store.save();
        }
        return null;
    }

    /** Creates an entity (entityId 0, or none yet) or edits the default one; a new entity becomes the default. */
    private Object qualification(PairingServer.Req r) {
        JsonObject u = r.needUser();
        synchronized (store) {
            JsonObject shop = s.shopOf(u);
            if (shop == null || "0".equals(r.str("entityId"))) {
                shop = new JsonObject();
                int id = store.nextId();
                shop.addProperty("shopId", id);
                shop.addProperty("entityId", id);
                shop.add("userId", u.get("userId"));
                shop.addProperty("gmtCreate", PairingServer.now());
                store.col("shop").add(shop);
            }
            // a change of a certified qualification waits for review beside it ("change"), the certified one stays
            boolean pending = !s.autoReview && Store.same(shop.get("qualificationStatus"), new JsonPrimitive(1));
            JsonObject rec = pending ? new JsonObject() : shop;
            for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
                String k = e.getKey();
                if (Table.RESERVED.contains(k) || k.equals("entityId") || k.equals("shopId") || k.equals("userId")) continue;
                rec.add(k, e.getValue());
            }
            name(rec, "taxesType", "taxesTypeName");
            name(rec, "enterpriseType", "enterpriseTypeName");
            name(rec, "staffSize", "staffSizeName");
            name(rec, "userType", "entityTypeName");
            if (pending) {
                rec.addProperty("reviewStatus", 0);
                rec.addProperty("submitTime", PairingServer.now());
                shop.add("change", rec);
                shop.addProperty("lastReviewStatus", 0);
                store.save();
                return shop.get("entityId");
            }
            shop.remove("change");
            int review = s.autoReview ? 1 : 0;
            shop.addProperty("qualificationStatus", review);
            shop.addProperty("reviewStatus", review);
            shop.addProperty("lastReviewStatus", review);
            shop.addProperty("submitTime", PairingServer.now());
            shop.addProperty("lastReviewTime", PairingServer.now());
            makeDefault(u, shop);
            return shop.get("entityId");
        }
    }

    /** The default entity's qualification, or no data while none was submitted. */
    private Object qualificationGet(PairingServer.Req r) {
        JsonObject shop = s.shopOf(r.needUser());
        return shop == null || !shop.has("taxesType") ? null : shop.deepCopy();
    }

    /** The change waiting for review (or rejected) beside a certified qualification, else the qualification itself. */
    private Object qualificationChange(PairingServer.Req r) {
        JsonObject shop = s.shopOf(r.needUser());
        return shop != null && shop.has("change") ? shop.get("change").deepCopy() : qualificationGet(r);
    }

    private Object setDefault(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonElement id = r.p.get("entityId");
        synchronized (store) {
            JsonObject shop = store.first("shop", x -> Store.same(x.get("entityId"), id) && Store.same(x.get("userId"), u.get("userId")));
            if (shop == null) throw new PairingServer.Fail(404, "经营主体不存在");
            makeDefault(u, shop);
        }
        return null;
    }

    /** The status of each part of the default entity (see BusinessDetailDelegate). */
    private Object status(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject shop = s.shopOf(u);
        JsonObject o = shop == null ? new JsonObject() : shop.deepCopy();
        o.add("qualificationStatus", shop != null && shop.has("qualificationStatus") ? shop.get("qualificationStatus") : new JsonPrimitive(3));
        o.add("cardStatus", shop != null && shop.has("cardStatus") ? shop.get("cardStatus") : new JsonPrimitive(3));
        o.addProperty("invoiceStatus", store.first("invoice", x -> Store.same(x.get("userId"), u.get("userId"))) != null ? 1 : 0);
        o.addProperty("payeeAccountStatus", account(u, 1) ? 1 : 0);
        o.addProperty("payerAccountStatus", account(u, 2) ? 1 : 0);
        JsonObject sign = store.first("sign", x -> Store.same(x.get("userId"), u.get("userId")));
        o.add("signStatus", sign != null && sign.has("signStatus") ? sign.get("signStatus") : new JsonPrimitive(0));
        if (!o.has("resultStatus")) o.addProperty("resultStatus", 2); // no training arranged
        if (shop != null && shop.has("userType")) o.add("entityType", shop.get("userType"));
        return o;
    }

    /** The default entity as others see its shop: its figures as the shop pages show them, images as their addresses. */
    private Object preview(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject shop = s.shopOf(u);
        JsonObject o = shop == null ? new JsonObject() : new Home(s).shopItem(shop, Store.num(u, "platformRole") == 2 ? 2 : 1);
        if (o.has("shopImages") && o.get("shopImages").isJsonArray()) {
            JsonArray urls = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("shopImages"))
                urls.add(e.isJsonObject() ? e.getAsJsonObject().get("imageUrl") : e);
            o.add("shopImages", urls);
        }
        return o;
    }

    /** The electronic-signature status of the default entity, with the names it would be signed under. */
    private Object sign(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject shop = s.shopOf(u);
        JsonObject o = new JsonObject();
        if (shop != null) {
            for (String f : new String[]{"enterpriseName", "taxIdNumber", "handlerName", "handlerIdNo", "phone", "taxesType"})
                if (shop.has(f)) o.add(f, shop.get(f));
        }
        JsonObject sign = store.first("sign", x -> Store.same(x.get("userId"), u.get("userId")));
        o.add("signStatus", sign != null && sign.has("signStatus") ? sign.get("signStatus") : new JsonPrimitive(0));
        return o;
    }

    /** Whether a finished park admission has company data to take over (its status), 0 when there is none. */
    private Object parkSync(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject a = store.first("admission", x -> Store.same(x.get("userId"), u.get("userId")));
        return a != null && a.has("status") ? a.get("status") : new JsonPrimitive(0);
    }

    /** Makes the account the default one of its type, and no other of the caller's. */
    private Object accountDefault(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonElement id = r.p.get("bankAccountId");
        synchronized (store) {
            JsonObject acc = store.first("account", x -> Store.same(x.get("bankAccountId"), id) && Store.same(x.get("userId"), u.get("userId")));
            if (acc == null) throw new PairingServer.Fail(404, "账户不存在");
            for (JsonObject x : store.find("account", x -> Store.same(x.get("userId"), u.get("userId"))
                    && Store.same(x.get("accountType"), acc.get("accountType"))))
                x.addProperty("isDefault", x == acc ? 1 : 0);
            store.save();
        }
        return null;
    }

    private boolean account(JsonObject u, int type) {
        return store.first("account", x -> Store.same(x.get("userId"), u.get("userId"))
                && Store.same(x.get("accountType"), new JsonPrimitive(type))) != null;
    }

    /** The title of the enum value in field, kept in nameField (reference.json enums). */
    private void name(JsonObject rec, String field, String nameField) {
        JsonElement v = rec.get(field);
        JsonElement list = s.reference.getAsJsonObject("enums").get(field);
        if (Store.empty(v) || list == null || !list.isJsonArray()) return;
        for (JsonElement e : list.getAsJsonArray())
            if (Store.same(e.getAsJsonObject().get("val"), v)) rec.add(nameField, e.getAsJsonObject().get("title"));
    }

    /** Called holding the store's lock. */
    private void makeDefault(JsonObject u, JsonObject shop) {
        JsonArray all = store.col("shop");
        for (JsonElement e : all) {
            JsonObject x = e.getAsJsonObject();
            if (Store.same(x.get("userId"), u.get("userId"))) x.addProperty("isDefault", x == shop ? 1 : 0);
        }
        all.remove(shop);
        all.add(shop);
        JsonElement type = shop.get("userType");
        if (!Store.empty(type) && !Store.same(u.get("userType"), type)) {
            u.add("userType", type);
            u.add("platformRole", type);
        }
        store.save();
    }
}
