/*
 * Stand-in for the app's own backend: the Home tab's endpoints whose work goes beyond a plain record (endpoints.txt
 * lines of kind fn named home…, park…, admission…): the counterpart shops recommended to the caller, the index
 * counters of each role with the featured strip, and park services: parks by province, and the caller's park
 * admission application (three steps, confirmed by an SMS code to the applicant's phone) with its progress.
 *
 * Parks are platform data (collection "park": parkId, parkName, provinceId, provinceName, coverImage, address,
 * contactPhone, remarks, location "lat,lon", urls). An admission (collection "admission", one per user) has
 * status 0 being filled in, 1 submitted (in progress), 2 rejected (reason), 3 admitted; its steps (reference.json
 * parkStep) each have completeStatus 0 waiting, 1 in progress, 2 done, with completeTime and the url of the
 * document the platform issued at that step.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Home {
    private final PairingServer s;
    private final Store store;

    Home(PairingServer s) {
        this.s = s;
        this.store = s.store;
    }

    void register(Map<String, PairingServer.Handler> fns) {
        fns.put("homeShops", this::shops);
        fns.put("homeProviderIndex", this::providerIndex);
        fns.put("homeDemanderIndex", this::demanderIndex);
        fns.put("parkInfo", this::parkInfo);
        fns.put("parkAreas", r -> areas());
        fns.put("admission", this::admission);
        fns.put("admissionSave", this::save);
        fns.put("admissionVerify", this::verify);
        fns.put("admissionProgress", this::progress);
        fns.put("admissionSteps", r -> steps(mine(r)));
    }

    // ---- recommended shops ----------------------------------------------------------------------------------

    /**
     * Shops of the caller's counterparts (a service side is shown demand sides with their latest requirement, a
     * demand side is shown service sides), filtered as the recommendation screens ask; 0 and empty lists filter
     * nothing.
     */
    private Object shops(PairingServer.Req r) {
        JsonObject me = r.user;
        int role = r.num("platformRole", me == null ? 1 : Store.num(me, "platformRole"));
        int other = role == 1 ? 2 : 1;
        int identity = r.num("publisherIdentityId", 0);
        String word = r.str("keywords");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : store.find("shop", x -> !Store.empty(x.get("shopName")))) {
            JsonObject owner = store.first("user", u -> Store.same(u.get("userId"), shop.get("userId")));
            if (owner == null || Store.num(owner, "platformRole") != other) continue;
            if (me != null && Store.same(owner.get("userId"), me.get("userId"))) continue;
            if (identity != 0 && Store.num(owner, "userType") != identity) continue;
            if (!zeroOr(r, "areaId", shop, "cityId", "provinceId")) continue;
            if (!zeroOr(r, "staffSize", shop, "staffSize") || !zeroOr(r, "establishTime", shop, "establishTime")) continue;
            if (!anyOf(r.p.get("taxesType"), shop.get("taxesType"))) continue;
            if (!anyOf(r.p.get("serviceQualificationIds"), ids(shop.get("qualifications")))) continue;
            JsonArray services = ids(shop.get("shopService"));
            JsonElement wanted = r.p.get("shopServiceIds");
            if (r.num("part", 1) == 0 && !Store.empty(wanted)) {
                boolean all = true;
                for (JsonElement id : wanted.getAsJsonArray()) all &= Store.same(services, id);
                if (!all) continue;
            } else if (!anyOf(wanted, services)) continue;
            JsonObject o = shopItem(shop, other);
            if (word != null && !Store.mentions(o, word)) continue;
            out.add(o);
        }
        return Table.page(r, out);
    }

    JsonObject shopItem(JsonObject shop, int role) {
        JsonObject o = shop.deepCopy();
        JsonElement sid = shop.get("shopId");
        Predicate<JsonObject> ofShop = x -> Store.same(x.get("shopId"), sid) || Store.same(x.get("userId"), shop.get("userId"));
        List<JsonObject> reqs = store.find("requirement", x -> ofShop.test(x) && Store.num(x, "reviewStatus") == 1);
        o.addProperty("requirementTimes", reqs.size());
        o.addProperty("requireTimes", reqs.size()); // the name the shop pages read
        o.addProperty("serviceTimes", role == 1 ? store.find("service", x -> ofShop.test(x) && Store.num(x, "reviewStatus") == 1).size()
                : store.find("order", x -> Store.same(x.get("requirementShopId"), sid)).size());
        o.addProperty("signupTimes", store.find("agreement", x -> Store.same(x.get("serviceShopId"), sid)
                || Store.same(x.get("requirementShopId"), sid)).size());
        o.addProperty("acceptTimes", store.find("order", x -> Store.same(x.get("serviceShopId"), sid) && Store.num(x, "orderStatus") >= 4).size());
        List<JsonObject> praise = store.find("appraise", x -> Store.same(x.get("shopId"), sid)); // as appraise-submit keeps them
        double sum = 0;
        int good = 0;
        for (JsonObject p : praise) {
            double score = (Store.num(p, "attitudeScore") + Store.num(p, "qualityScore") + Store.num(p, "abilityScore")) / 3.0;
            sum += score;
            if (score >= 4) good++;
        }
        o.addProperty("shopScore", praise.isEmpty() ? "0" : String.format("%.1f", sum / praise.size()));
        o.addProperty("praiseRate", praise.isEmpty() ? "0" : String.valueOf(good * 100 / praise.size()));
        o.add("shopLabelNames", names(shop.get("shopService")));
        o.add("serviceQualificationType", names(shop.get("qualifications")));
        if (!o.has("coverImage") && shop.has("shopImages") && shop.get("shopImages").isJsonArray()
                && shop.getAsJsonArray("shopImages").size() > 0) {
            JsonElement first = shop.getAsJsonArray("shopImages").get(0);
            o.add("coverImage", first.isJsonObject() ? first.getAsJsonObject().get("imageUrl") : first);
        }
        if (!reqs.isEmpty()) {
            JsonObject latest = reqs.get(0);
            o.add("requirementId", latest.get("requirementId"));
            // the shop lists keep the date before "T" (FollowRequireActivity, RecommendRequireActivity)
            if (latest.has("gmtCreate")) o.addProperty("releaseTime", latest.get("gmtCreate").getAsString().replace(' ', 'T'));
            o.add("requirement", Views.of(s, "requirement", latest));
        }
        return o;
    }

    // ---- index counters -------------------------------------------------------------------------------------

    /** A service side's counters: admissions to confirm, contracts to sign, orders to accept and in progress. */
    private Object providerIndex(PairingServer.Req r) {
        JsonObject u = r.userOrGuest(); // a guest's home asks too: no counters, the same strip
        JsonObject o = u == null ? new JsonObject() : counters(u);
        if (u != null) {
            o.addProperty("receivedNum", orders(u, "serviceShopId", x -> Store.num(x, "orderStatus") == 2));
            o.addProperty("progressNum", orders(u, "serviceShopId", x -> Store.num(x, "orderStatus") == 4 || Store.num(x, "orderStatus") == 7));
        }
        // the featured strip: demand sides with a card, each linking to its shop page
        JsonArray list = new JsonArray();
        for (JsonObject shop : store.find("shop", x -> !Store.empty(x.get("shopName")))) {
            JsonObject owner = store.first("user", x -> Store.same(x.get("userId"), shop.get("userId")));
            if (owner == null || Store.num(owner, "platformRole") != 2) continue;
            JsonObject e = new JsonObject();
            e.add("shopId", shop.get("shopId"));
            e.add("shopName", shop.get("shopName"));
            e.add("coverImage", shopItem(shop, 2).get("coverImage"));
            e.addProperty("url", "iyxc://shop/requirement?shopId=" + shop.get("shopId").getAsString());
            list.add(e);
        }
        o.add("list", list);
        return o;
    }

    /** A demand side's counters: admissions to confirm, contracts to sign, orders to check and to rate. */
    private Object demanderIndex(PairingServer.Req r) {
        JsonObject u = r.userOrGuest();
        if (u == null) return new JsonObject(); // a guest's home: no counters
        JsonObject o = counters(u);
        o.addProperty("checkNum", orders(u, "requirementShopId", x -> Store.num(x, "orderStatus") == 6));
        o.addProperty("appraiseNum", orders(u, "requirementShopId", x -> (Store.num(x, "orderStatus") == 8 || Store.num(x, "orderStatus") == 12)
                && store.first("appraise", a -> Store.same(a.get("orderId"), x.get("orderId"))) == null));
        return o;
    }

    private JsonObject counters(JsonObject u) {
        JsonObject shop = s.shopOf(u);
        JsonElement sid = shop == null ? null : shop.get("shopId");
        JsonObject o = new JsonObject();
        // applications that the other party made and that wait for the caller's confirmation
        o.addProperty("signedNum", sid == null ? 0 : store.find("agreement", x -> Store.num(x, "status") == 1
                && !Store.same(x.get("userId"), u.get("userId"))
                && (Store.same(x.get("serviceShopId"), sid) || Store.same(x.get("requirementShopId"), sid))).size());
        o.addProperty("contractNum", store.find("contract", x -> Store.num(x, "status") == 1
                && (Store.same(x.get("userId"), u.get("userId")) || (sid != null && Store.same(x.get("participantIds"), sid)))).size());
        return o;
    }

    private int orders(JsonObject u, String side, Predicate<JsonObject> test) {
        JsonObject shop = s.shopOf(u);
        return shop == null ? 0 : store.find("order", x -> Store.same(x.get(side), shop.get("shopId")) && test.test(x)).size();
    }

    // ---- parks ----------------------------------------------------------------------------------------------

    /** The park home page: provinces with parks (entries), and the parks for the banner. */
    private Object parkInfo(PairingServer.Req r) {
        JsonObject o = new JsonObject();
        JsonArray areas = areas();
        o.add("parkEntryVos", areas);
        o.add("choiceParkVoList", areas);
        o.add("parkList", Table.toArray(parks()));
        return o;
    }

    /** Provinces that have parks, with their count and the cover of their first park. */
    private JsonArray areas() {
        Map<String, JsonObject> byProvince = new LinkedHashMap<>();
        for (JsonObject p : parks()) {
            if (Store.empty(p.get("provinceId"))) continue;
            JsonObject a = byProvince.computeIfAbsent(p.get("provinceId").getAsString(), k -> {
                JsonObject x = new JsonObject();
                x.addProperty("provinceId", k);
                x.add("provinceName", p.get("provinceName"));
                x.add("coverImage", p.get("coverImage"));
                x.addProperty("parkNum", 0);
                return x;
            });
            a.addProperty("parkNum", a.get("parkNum").getAsInt() + 1);
        }
        JsonArray out = new JsonArray();
        byProvince.values().forEach(out::add);
        return out;
    }

    private List<JsonObject> parks() {
        List<JsonObject> l = store.find("park", x -> true);
        java.util.Collections.reverse(l); // in the order they were added
        return l;
    }

    // ---- park admission -------------------------------------------------------------------------------------

    private JsonObject mine(PairingServer.Req r) {
        JsonObject u = r.needUser();
        return store.first("admission", x -> Store.same(x.get("userId"), u.get("userId")));
    }

    /**
     * check-admission and admission-detail: status = whether the caller may fill in an application (none yet,
     * one being filled in, or a rejected one), applyVo = the application with the names of its coded values.
     */
    private Object admission(PairingServer.Req r) {
        JsonObject a = mine(r);
        JsonObject o = new JsonObject();
        o.addProperty("status", a == null || Store.num(a, "status") == 0 || Store.num(a, "status") == 2);
        if (a == null) return o;
        JsonObject vo = a.deepCopy();
        JsonObject enums = s.reference.getAsJsonObject("enums");
        name(vo, "corporationEducation", enums.get("education"));
        name(vo, "corporationPoliticalOutlook", s.reference.get("politicalOutlook"));
        name(vo, "enterpriseScaleType", enums.get("enterpriseScaleType"));
        name(vo, "taxesType", enums.get("taxesType"));
        name(vo, "enterpriseServiceType", s.reference.get("enterpriseServiceType"));
        name(vo, "settlementMethod", s.reference.get("settlementMethod"));
        for (String f : new String[]{"enterpriseEnterApplyAttachmentVos", "enterpriseEquityVos"})
            if (!vo.has(f) || !vo.get(f).isJsonArray()) vo.add(f, new JsonArray());
        o.add("applyVo", vo);
        return o;
    }

    /** admission-one, -two and -three: keeps the step's fields; attachments replace those of the same type. */
    private Object save(PairingServer.Req r) {
        JsonObject u = r.needUser();
        synchronized (store) {
            JsonObject a = mine(r);
            if (a != null && Store.num(a, "status") == 1) throw new PairingServer.Fail(400, "您已经提交过申请");
            if (a == null) {
                a = new JsonObject();
                a.addProperty("applyId", store.nextId());
                a.add("userId", u.get("userId"));
                a.addProperty("gmtCreate", PairingServer.now());
                store.col("admission").add(a);
            }
            if (Store.num(a, "status") == 2) a.addProperty("status", 0); // a rejected application is filled in again
            if (!a.has("status")) a.addProperty("status", 0);
            for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
                String k = e.getKey();
                if (Table.RESERVED.contains(k) || k.equals("applyId") || k.equals("userId") || k.equals("status")) continue;
                if (k.equals("enterpriseEnterApplyAttachmentVos") && e.getValue().isJsonArray()) {
                    JsonArray kept = new JsonArray();
                    JsonArray given = e.getValue().getAsJsonArray();
                    JsonArray old = a.has(k) && a.get(k).isJsonArray() ? a.getAsJsonArray(k) : new JsonArray();
                    for (JsonElement x : old) if (!Store.same(types(given), x.getAsJsonObject().get("attachementType"))) kept.add(x);
                    for (JsonElement x : given) if (x.isJsonObject()) kept.add(x);
                    a.add(k, kept);
                } else {
                    a.add(k, e.getValue());
                }
            }
            a.addProperty("gmtModified", PairingServer.now());
            store.save();
            return a.get("applyId");
        }
    }

    private static JsonArray types(JsonArray attachments) {
        JsonArray t = new JsonArray();
        for (JsonElement x : attachments) if (x.isJsonObject()) t.add(x.getAsJsonObject().get("attachementType"));
        return t;
    }

    /** The SMS code sent to the applicant's phone submits the application: its first step is done. */
    private Object verify(PairingServer.Req r) {
        JsonObject a = mine(r);
        if (a == null || Store.num(a, "status") == 1) throw new PairingServer.Fail(400, a == null ? "请先填写入驻申请" : "您已经提交过申请");
        String phone = r.need("phone");
        if (!phone.equals(str(a, "corporationPhone"))) throw new PairingServer.Fail(400, "手机号与申请人电话不一致");
        s.checkCode(phone, r);
        synchronized (store) {
            JsonArray steps = new JsonArray();
            JsonArray names = s.reference.getAsJsonArray("parkStep");
            for (int i = 0; i < names.size(); i++) {
                JsonObject step = new JsonObject();
                step.addProperty("stepId", i + 1);
                step.add("stepName", names.get(i));
                step.addProperty("completeStatus", i == 0 ? 2 : i == 1 ? 1 : 0);
                if (i == 0) step.addProperty("completeTime", PairingServer.now());
                steps.add(step);
            }
            a.add("steps", steps);
            a.addProperty("status", 1);
            a.remove("reason");
            a.addProperty("submitTime", PairingServer.now());
            store.save();
        }
        return null;
    }

    /** The caller's application: its status, the step in progress (or the last one done) and a rejection's reason. */
    private Object progress(PairingServer.Req r) {
        JsonObject a = mine(r);
        if (a == null) throw new PairingServer.Fail(404, "暂无入驻申请");
        JsonObject o = new JsonObject();
        o.add("applyId", a.get("applyId"));
        o.add("status", a.get("status"));
        o.add("reason", a.get("reason"));
        String step = null;
        for (JsonElement e : steps(a)) {
            JsonObject x = e.getAsJsonObject();
            if (Store.num(x, "completeStatus") == 2 || Store.num(x, "completeStatus") == 1) step = str(x, "stepName");
            if (Store.num(x, "completeStatus") == 1) break;
        }
        o.addProperty("stepName", step);
        return o;
    }

    private JsonArray steps(JsonObject a) {
        return a != null && a.has("steps") && a.get("steps").isJsonArray() ? a.getAsJsonArray("steps") : new JsonArray();
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    /** Adds field + "Name": the title of the field's value in a list of {val, title}. */
    private static void name(JsonObject rec, String field, JsonElement list) {
        JsonElement v = rec.get(field);
        if (Store.empty(v) || list == null || !list.isJsonArray()) return;
        for (JsonElement e : list.getAsJsonArray())
            if (Store.same(e.getAsJsonObject().get("val"), v)) rec.add(field + "Name", e.getAsJsonObject().get("title"));
    }

    /** The names of a list of {id, name}. */
    private static JsonArray names(JsonElement kvs) {
        JsonArray out = new JsonArray();
        if (kvs != null && kvs.isJsonArray())
            for (JsonElement e : kvs.getAsJsonArray()) if (e.isJsonObject() && e.getAsJsonObject().has("name")) out.add(e.getAsJsonObject().get("name"));
        return out;
    }

    private static JsonArray ids(JsonElement kvs) {
        JsonArray out = new JsonArray();
        if (kvs != null && kvs.isJsonArray())
            for (JsonElement e : kvs.getAsJsonArray()) if (e.isJsonObject() && e.getAsJsonObject().has("id")) out.add(e.getAsJsonObject().get("id"));
        return out;
    }

    /** No wanted values, or the record's value (or one of its values) is one of them. */
    private static boolean anyOf(JsonElement wanted, JsonElement have) {
        return Store.empty(wanted) || Store.same(have, wanted);
    }

    /** The request's value is 0 or absent, or one of the record's fields holds it. */
    private static boolean zeroOr(PairingServer.Req r, String param, JsonObject rec, String... fields) {
        if (r.num(param, 0) == 0) return true;
        for (String f : fields) if (Store.same(rec.get(f), r.p.get(param))) return true;
        return false;
    }

    private static String str(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return Store.empty(e) ? null : e.getAsString();
    }
}
