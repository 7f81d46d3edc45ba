/*
 * Stand-in for the app's own backend: how requirements and services are shown. A record keeps what the publish
 * screens sent (ids and id/name lists); the lists and details read it with the names joined in (product, shop,
 * service category, enums), and the Find tab's filters (ServiceCentreRequest) are matched against those lists.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

final class Views {
    private Views() {
    }

    /** A copy of the record as the app reads it. */
    static JsonObject of(PairingServer s, String col, JsonObject rec) {
        JsonObject v = rec.deepCopy();
        if (col.equals("requirement")) requirement(s, v);
        else if (col.equals("service")) service(s, v);
        else if (col.equals("product")) product(v);
        else if (col.equals("feedback")) feedback(s, v);
        return v;
    }

    private static void requirement(PairingServer s, JsonObject v) {
        JsonObject product = s.store.first("product", p -> Store.same(p.get("productId"), v.get("productId")));
        if (product != null) {
            for (String f : new String[]{"productName", "manufactor", "coverImage", "productCategory", "productAttribute",
                    "productDepartment", "medicineCategory", "productType"}) {
                if (!v.has(f) && product.has(f)) v.add(f, product.get(f));
            }
            if (!v.has("product")) v.add("product", product.deepCopy()); // my requirements show the product card
        }
        JsonElement id = v.get("requirementId"); // 意向客户: the agreements made on the requirement
        put(v, "sginNum", new JsonPrimitive(s.store.find("agreement", a -> Store.same(a.get("requirementIds"), id)).size()));
        if (!v.has("reviewTime") && v.has("gmtCreate")) v.addProperty("reviewTime", v.get("gmtCreate").getAsString().substring(0, 10)); // published on
        put(v, "productAttributeNames", names(v.get("productAttribute")));
        put(v, "serviceCategoryNames", names(v.get("requirementService")));
        put(v, "requirementServiceNames", names(v.get("requirementService")));
        put(v, "requirementServiceIds", ids(v.get("requirementService")));
        put(v, "areaNames", names(v.get("requirementArea")));
        put(v, "staffSizeName", enumTitle(s, "staffSize", v.get("staffSize")));
        put(v, "operateYearName", enumTitle(s, "establishTime", v.get("operateYear")));
        common(s, v);
    }

    /** A product's pictures as its page shows them (productImageList, with their addresses). */
    private static void product(JsonObject v) {
        if (v.has("productImageList")) return;
        JsonArray list = new JsonArray();
        if (v.get("images") instanceof JsonArray) {
            for (JsonElement i : v.getAsJsonArray("images")) {
                JsonObject img = i.getAsJsonObject().deepCopy();
                if (!img.has("ossUrl") && img.has("url")) img.add("ossUrl", img.get("url"));
                list.add(img);
            }
        }
        v.add("productImageList", list);
    }

    private static void service(PairingServer s, JsonObject v) {
        if (!v.has("serviceCategoryName")) {
            for (JsonElement t : s.reference.getAsJsonArray("serviceType")) {
                if (Store.same(t.getAsJsonObject().get("id"), v.get("serviceCategory"))) v.add("serviceCategoryName", t.getAsJsonObject().get("name"));
            }
        }
        if (!v.has("serviceName") && v.has("serviceCategoryName")) v.add("serviceName", v.get("serviceCategoryName"));
        put(v, "serviceItemNames", names(v.get("serviceItem")));
        put(v, "serviceItemIds", ids(v.get("serviceItem")));
        if (!v.has("serviceTypes")) {
            JsonObject type = new JsonObject();
            type.add("id", v.get("serviceCategory"));
            type.add("name", v.get("serviceCategoryName"));
            JsonArray items = new JsonArray(); // the category's groups that hold chosen items, each with those items
            for (JsonElement t : s.reference.getAsJsonArray("serviceType")) {
                if (!Store.same(t.getAsJsonObject().get("id"), v.get("serviceCategory"))) continue;
                for (JsonElement g : t.getAsJsonObject().getAsJsonArray("children")) {
                    JsonArray chosen = new JsonArray();
                    if (g.getAsJsonObject().has("children")) {
                        for (JsonElement i : g.getAsJsonObject().getAsJsonArray("children")) {
                            if (any(v.get("serviceItem"), i.getAsJsonObject().get("id"))) chosen.add(i.deepCopy());
                        }
                    }
                    if (chosen.size() == 0) continue;
                    JsonObject group = new JsonObject();
                    group.add("id", g.getAsJsonObject().get("id"));
                    group.add("name", g.getAsJsonObject().get("name"));
                    group.add("list", chosen);
                    items.add(group);
                }
            }
            type.add("list", items);
            JsonArray types = new JsonArray();
            types.add(type);
            v.add("serviceTypes", types);
        }
        put(v, "productDepartmentNames", names(v.get("productDepartment")));
        JsonArray categories = new JsonArray();
        if (Store.same(v.get("isMedicine"), new JsonPrimitive(1))) categories.add("药品");
        if (Store.same(v.get("isEquipment"), new JsonPrimitive(1))) categories.add("医械");
        put(v, "productCategoryNames", categories);
        JsonArray categoryIds = new JsonArray(); // 1 药品, 2 医械: the my-services list shows a badge for each
        if (Store.same(v.get("isMedicine"), new JsonPrimitive(1))) categoryIds.add(1);
        if (Store.same(v.get("isEquipment"), new JsonPrimitive(1))) categoryIds.add(2);
        put(v, "productCategoryId", categoryIds);
        if (v.has("serviceName")) put(v, "title", v.get("serviceName"));
        put(v, "areaNames", names(v.get("serviceArea")));
        if (!v.has("serviceTimes")) v.addProperty("serviceTimes", 0);
        for (String f : new String[]{"images", "serverProduceimages"}) {
            if (!(v.get(f) instanceof JsonArray)) v.add(f, new JsonArray());
            for (JsonElement i : v.getAsJsonArray(f)) {
                JsonObject img = i.getAsJsonObject();
                if (!img.has("ossUrl") && img.has("url")) img.add("ossUrl", img.get("url"));
                if (!img.has("urlType")) img.addProperty("urlType", 1);
            }
        }
        common(s, v);
    }

    private static void common(PairingServer s, JsonObject v) {
        JsonObject shop = s.store.first("shop", x -> Store.same(x.get("shopId"), v.get("shopId")));
        if (shop != null) {
            JsonObject card = new JsonObject();
            for (String f : new String[]{"shopId", "shopName", "coverImage", "ossCoverImage", "provinceName", "cityName", "runTime", "establishTime"}) {
                if (shop.has(f)) card.add(f, shop.get(f));
            }
            if (!v.has("shop")) v.add("shop", card);
            if (!v.has("shopName") && shop.has("shopName")) v.add("shopName", shop.get("shopName"));
        }
        if (!v.has("releaseTime") && v.has("gmtCreate")) v.addProperty("releaseTime", v.get("gmtCreate").getAsString().substring(0, 10));
        if (!v.has("browseQuantity")) v.addProperty("browseQuantity", 0);
        JsonObject publisher = s.store.first("user", u -> Store.same(u.get("userId"), v.get("userId")));
        if (publisher != null && !v.has("publisherIdentity")) v.add("publisherIdentity", publisher.get("userType"));
    }

    /**
     * The test of a Find-tab filter on a shown record, or null when the key is no such filter. Ids are matched
     * against the id/name lists the record keeps; an entry of id 0 ("全国", "不限") matches every id, and a
     * filter of 0 matches every record.
     */
    static Predicate<JsonObject> filter(String col, String key, JsonElement want) {
        if (!col.equals("requirement") && !col.equals("service")) return null;
        boolean req = col.equals("requirement");
        if (Arrays.asList("areaId", "serviceTypeId", "staffSize", "establishTime", "productCategory", "productId").contains(key)
                && Store.same(want, new JsonPrimitive(0))) return v -> true; // 0: any
        switch (key) {
            case "areaId": return v -> any(v.get(req ? "requirementArea" : "serviceArea"), want);
            case "serviceItemIds": return v -> any(v.get(req ? "requirementService" : "serviceItem"), want);
            case "serviceTypeId": return v -> Store.same(v.get("serviceCategory"), want) || (req && any(v.get("requirementService"), want));
            case "taxesType": return v -> !req || any(v.get("taxesType"), want);
            case "serviceQualificationIds": return v -> !req || any(v.get("serviceQualification"), want);
            case "productAttributeIds": return v -> any(req ? v.get("productAttribute") : both(v, "medicineAttribute", "equipmentAttribute"), want);
            case "hospitalDepartmentIds": return v -> any(v.get("productDepartment"), want);
            case "medicineCategoryIds": return v -> any(v.get("medicineCategory"), want);
            case "specsIds": return v -> any(req ? v.get("productType") : both(v, "medicineForm", "equipmentType"), want);
            case "staffSize": return v -> !req || zeroOr(v.get("staffSize"), want);
            case "establishTime": return v -> !req || zeroOr(v.get("operateYear"), want);
            case "productCategory":
                return v -> req ? Store.same(v.get("productCategory"), want)
                        : Store.same(v.get(Store.same(want, new JsonPrimitive(1)) ? "isMedicine" : "isEquipment"), new JsonPrimitive(1));
            case "publisherIdentityIds": return v -> Store.same(v.get("publisherIdentity"), want);
            default: return null;
        }
    }

    private static boolean zeroOr(JsonElement have, JsonElement want) {
        return have == null || Store.same(have, new JsonPrimitive(0)) || Store.same(have, want);
    }

    private static JsonArray both(JsonObject v, String a, String b) {
        JsonArray out = new JsonArray();
        for (String f : new String[]{a, b}) if (v.get(f) instanceof JsonArray) out.addAll(v.getAsJsonArray(f));
        return out;
    }

    /** Whether the id/name tree holds one of the ids, or is the "any" entry (id 0). */
    private static boolean any(JsonElement tree, JsonElement want) {
        List<JsonElement> have = new ArrayList<>();
        collect(tree, have);
        for (JsonElement id : have) if (Store.same(id, new JsonPrimitive(0)) || Store.same(id, want)) return true;
        return false;
    }

    private static void collect(JsonElement tree, List<JsonElement> out) {
        if (tree == null || tree.isJsonNull()) return;
        if (tree.isJsonPrimitive()) out.add(tree);
        if (tree.isJsonArray()) for (JsonElement e : tree.getAsJsonArray()) collect(e, out);
        if (tree.isJsonObject()) {
            JsonObject o = tree.getAsJsonObject();
            if (o.has("id")) out.add(o.get("id"));
            for (String f : new String[]{"child", "children", "list"}) collect(o.get(f), out);
        }
    }

    private static void put(JsonObject v, String field, JsonElement value) {
        if (!v.has(field)) v.add(field, value);
    }

    /** The names of a top level of id/name entries. */
    private static JsonArray names(JsonElement list) {
        JsonArray out = new JsonArray();
        if (list instanceof JsonArray) {
            for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject() && e.getAsJsonObject().has("name")) out.add(e.getAsJsonObject().get("name"));
        }
        return out;
    }

    private static JsonArray ids(JsonElement list) {
        JsonArray out = new JsonArray();
        if (list instanceof JsonArray) {
            for (JsonElement e : list.getAsJsonArray()) if (e.isJsonObject() && e.getAsJsonObject().has("id")) out.add(e.getAsJsonObject().get("id"));
        }
        return out;
    }

    /** The title of an enum value of reference.json ("不限" for 0). */
    /** Feedback as the history list reads it: its type's title, and 0 (pending) until the platform answers it. */
    private static void feedback(PairingServer s, JsonObject v) {
        put(v, "feedbackTypeTitle", enumTitle(s, "feedbackType", v.get("feedbackType")));
        if (!v.has("resultStatus")) v.addProperty("resultStatus", 0);
    }

    private static JsonElement enumTitle(PairingServer s, String name, JsonElement val) {
        if (val == null || val.isJsonNull()) return null;
        if (Store.same(val, new JsonPrimitive(0))) return new JsonPrimitive("不限");
        for (JsonElement e : s.reference.getAsJsonObject("enums").getAsJsonArray(name)) {
            if (Store.same(e.getAsJsonObject().get("val"), val)) return e.getAsJsonObject().get("title");
        }
        return null;
    }
}
