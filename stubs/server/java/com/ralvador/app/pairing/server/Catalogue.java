/*
 * Stand-in for the app's own backend: the Mine tab's catalogue endpoints whose work goes beyond a plain record
 * (endpoints.txt lines of kind fn): a requirement of my own with the agreements that service shops signed up on it.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
}
