/*
 * Stand-in for the app's own backend: admission (准入) agreements between a demand side's shop (requirementShopId)
 * and a service side's shop (serviceShopId), as the agreement list, detail, status and edit screens read and change
 * them (endpoints.txt lines of kind fn named agreement…).
 *
 * An agreement (collection "agreement") keeps what /pairing/agreement/submit sent (requirementIds, signupArea,
 * signupHospitalGrade, signupService, distributionCompany), the applicant (userId) and its status: 1 waiting for
 * the other party, 3 admitted, 4 withdrawn by the applicant, 5 refused by the other party, 7 admission cancelled.
 * Each party reads it with agreementStatus as seen from its side (1 waiting for me, 2 waiting for the other party,
 * then 3, 4, 5, 7 as stored), shopName naming the other party, and the names joined in.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Agreements {
    private final PairingServer s;
    private final Store store;

    Agreements(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("agreementList", this::list);
        fns.put("agreementDetail", r -> view(one(r), r.needUser()));
        fns.put("agreementStatus", this::status);
        fns.put("agreementModify", this::modify);
        fns.put("agreementQualification", this::qualification);
    }

    /** The caller's agreements, by the list's tab (status 0 all, 1 waiting for me, 2 admitted, 3 ended). */
    private Object list(PairingServer.Req r) {
        JsonObject u = r.needUser();
        int tab = r.num("status", 0), contract = r.num("contractStatus", 0);
        String word = r.str("keyword");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : store.find("agreement", x -> party(x, u))) {
            JsonObject v = view(a, u);
            int st = v.get("agreementStatus").getAsInt();
            if (tab == 1 && st != 1 || tab == 2 && st != 3 || tab == 3 && st != 4 && st != 5 && st != 7) continue;
            if (contract != 0 && !Store.same(v.get("contractStatus"), new JsonPrimitive(contract))) continue;
            if (word != null && !Store.mentions(v, word)) continue;
            out.add(v);
        }
        return Table.page(r, out);
    }

    /**
     * status 1 agrees and 2 refuses (the other party, while it waits), 3 withdraws (the applicant, while it
     * waits), 4 cancels an admission.
     */
    private Object status(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject a = one(r);
        int stored = Store.num(a, "status"), want = r.num("status", 0);
        boolean applicant = Store.same(a.get("userId"), u.get("userId"));
        int next;
        if ((want == 1 || want == 2) && stored == 1 && !applicant) next = want == 1 ? 3 : 5;
        else if (want == 3 && stored == 1 && applicant) next = 4;
        else if (want == 4 && stored == 3) next = 7;
        else throw new PairingServer.Fail(400, "当前准入状态不能进行此操作");
        synchronized (store) {
            a.addProperty("status", next);
            if (next == 3) a.addProperty("agreementTime", PairingServer.now());
            a.addProperty("gmtModified", PairingServer.now());
            store.save();
        }
        return null;
    }

    /** Saves an edited agreement; one that was withdrawn, refused or cancelled is applied for again by the caller. */
    private Object modify(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonObject a = one(r);
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
                if (Table.RESERVED.contains(e.getKey()) || e.getKey().equals("agreementId") || Store.empty(e.getValue())) continue;
                a.add(e.getKey(), e.getValue());
            }
            int stored = Store.num(a, "status");
            if (stored == 4 || stored == 5 || stored == 7) {
                a.addProperty("status", 1);
                a.add("userId", u.get("userId"));
            }
            a.addProperty("gmtModified", PairingServer.now());
            store.save();
        }
        return null;
    }

    /** The service side's business entity (its shop holds the qualification), as its qualification screen reads it. */
    private Object qualification(PairingServer.Req r) {
        JsonObject a = one(r);
        JsonObject service = shop(a.get("serviceShopId"));
        if (service == null) return null;
        JsonObject v = service.deepCopy();
        JsonObject owner = store.first("user", x -> Store.same(x.get("userId"), service.get("userId")));
        if (!v.has("userType") && owner != null) v.add("userType", owner.get("userType"));
        return v;
    }

    private JsonObject one(PairingServer.Req r) {
        JsonObject u = r.needUser();
        JsonElement id = r.p.get("agreementId");
        JsonObject a = store.first("agreement", x -> Store.same(x.get("agreementId"), id));
        if (a == null) throw new PairingServer.Fail(404, "记录不存在");
        if (!party(a, u)) throw new PairingServer.Fail(403, "无权查看");
        return a;
    }

    private boolean party(JsonObject a, JsonObject u) {
        if (Store.same(a.get("userId"), u.get("userId"))) return true;
        JsonObject shop = s.shopOf(u);
        return shop != null && (Store.same(a.get("requirementShopId"), shop.get("shopId")) || Store.same(a.get("serviceShopId"), shop.get("shopId")));
    }

    /** The agreement as the caller reads it. */
    JsonObject view(JsonObject a, JsonObject u) {
        JsonObject v = a.deepCopy();
        JsonObject demand = shop(a.get("requirementShopId")), service = shop(a.get("serviceShopId"));
        if (!v.has("agreementNo")) v.addProperty("agreementNo", "ZR" + a.get("agreementId").getAsString());
        if (demand != null) v.add("requirementShopName", demand.get("shopName"));
        if (service != null) v.add("serviceShopName", service.get("shopName"));
        JsonObject mine = s.shopOf(u);
        boolean iServe = mine != null && Store.same(mine.get("shopId"), a.get("serviceShopId"));
        v.add("shopName", iServe ? v.get("requirementShopName") : v.get("serviceShopName"));
        int stored = Store.num(a, "status");
        v.addProperty("agreementStatus", stored == 1 ? (Store.same(a.get("userId"), u.get("userId")) ? 2 : 1) : stored);
        if (!v.has("agreementTime")) v.add("agreementTime", a.get("gmtCreate"));
        // the requirements it covers, with their products
        JsonArray reqIds = a.get("requirementIds") instanceof JsonArray ? a.getAsJsonArray("requirementIds") : new JsonArray();
        JsonArray products = new JsonArray(), productIds = new JsonArray();
        for (JsonElement id : reqIds) {
            JsonObject req = store.first("requirement", x -> Store.same(x.get("requirementId"), id));
            if (req == null) continue;
            JsonObject rv = Views.of(s, "requirement", req);
            if (rv.has("productName")) products.add(rv.get("productName"));
            if (rv.has("productId")) productIds.add(rv.get("productId"));
        }
        if (!v.has("productName") && products.size() > 0) v.addProperty("productName", join(products));
        v.addProperty("productQuantity", reqIds.size());
        if (!v.has("signupProductIds")) v.addProperty("signupProductIds", join(productIds)); // "id,id"
        JsonArray names = new JsonArray(), ids = new JsonArray();
        if (a.get("signupService") instanceof JsonArray) {
            for (JsonElement e : a.getAsJsonArray("signupService")) {
                names.add(e.getAsJsonObject().get("name"));
                ids.add(e.getAsJsonObject().get("id"));
            }
        }
        v.add("signupServiceNames", names);
        v.add("signupServiceIds", ids);
        if (!v.has("agreementAttachmentList")) v.add("agreementAttachmentList", new JsonArray());
        return v;
    }

    private JsonObject shop(JsonElement id) {
        return Store.empty(id) ? null : store.first("shop", x -> Store.same(x.get("shopId"), id));
    }

    private static String join(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsString());
        return String.join(",", l);
    }
}
