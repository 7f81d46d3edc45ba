/*
 * Stand-in for the app's own backend: a counterpart's shop page and its archive (endpoints.txt lines of kind fn
 * named shopPage and shopArchive): the shop's business card and entity, with its figures as the shop lists show them
 * (Home.shopItem), whether the caller follows it, its pictures with their addresses and its qualifications' names;
 * the archive has the qualifications as {id, name}.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class ShopPages {
    private final PairingServer s;

    ShopPages(PairingServer s) {
        this.s = s;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("shopPage", this::page);
        fns.put("shopArchive", this::archive);
    }

    private JsonObject page(PairingServer.Req r) {
        JsonObject shop = s.store.first("shop", x -> Store.same(x.get("shopId"), r.p.get("shopId")));
        if (shop == null) throw new PairingServer.Fail(404, "商户不存在");
        JsonObject owner = s.store.first("user", u -> Store.same(u.get("userId"), shop.get("userId")));
        int role = owner != null && Store.same(owner.get("platformRole"), new com.google.gson.JsonPrimitive(2)) ? 2 : 1;
        JsonObject o = new Home(s).shopItem(shop, role);
        o.addProperty("hasFollow", r.user != null && s.store.first("fav", f -> Store.same(f.get("userId"), r.user.get("userId"))
                && "shop".equals(f.get("col").getAsString()) && Store.same(f.get("id"), shop.get("shopId"))) != null);
        if (!o.has("ossCoverImage") && o.has("coverImage")) o.add("ossCoverImage", o.get("coverImage"));
        JsonArray images = new JsonArray();
        if (shop.get("shopImages") instanceof JsonArray) {
            for (JsonElement e : shop.getAsJsonArray("shopImages")) {
                JsonObject img = new JsonObject();
                JsonElement url = e.isJsonObject() ? e.getAsJsonObject().get("imageUrl") : e;
                img.add("url", url);
                img.add("ossUrl", url);
                if (e.isJsonObject() && e.getAsJsonObject().has("urlType")) img.add("typeId", e.getAsJsonObject().get("urlType"));
                images.add(img);
            }
        }
        o.add("shopImages", images);
        JsonArray qualifications = new JsonArray();
        if (shop.get("qualifications") instanceof JsonArray) {
            for (JsonElement q : shop.getAsJsonArray("qualifications")) {
                if (q.isJsonObject() && q.getAsJsonObject().has("name")) qualifications.add(q.getAsJsonObject().get("name"));
            }
        }
        o.add("serviceQualificationNames", qualifications);
        return o;
    }

    private Object archive(PairingServer.Req r) {
        JsonObject o = page(r);
        JsonArray kinds = new JsonArray();
        if (o.get("qualifications") instanceof JsonArray) {
            for (JsonElement q : o.getAsJsonArray("qualifications")) {
                if (!q.isJsonObject() || !q.getAsJsonObject().has("name")) continue;
                JsonObject kv = new JsonObject();
                kv.add("id", q.getAsJsonObject().get("id"));
                kv.add("name", q.getAsJsonObject().get("name"));
                kinds.add(kv);
            }
        }
        o.add("serviceQualificationType", kinds);
        return o;
    }
}
