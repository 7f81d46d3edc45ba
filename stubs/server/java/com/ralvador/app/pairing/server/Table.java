/*
 * Stand-in for the app's own backend: the endpoints of resources/pairing-server/endpoints.txt, each a kind of work
 * (list, page, get, save, set, del, fav, ref, doc, val, stats) on a named collection of the Store. Lines of kind
 * "fn" are answered by PairingServer's own handlers.
 */
package com.ralvador.app.pairing.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class Table {
    /** Request fields that steer a call and are never stored or used as filters. */
    static final Set<String> RESERVED = new HashSet<>(Arrays.asList("sign", "timestamp", "apiNo", "version", "pageNum",
            "numPerPage", "keyword", "keyWords", "keywords", "collectStatus", "sortValue", "excludeIds", "key"));

    final String path, kind, col, key;
    final Map<String, String> opt = new LinkedHashMap<>();

    private Table(String line) {
        String[] t = line.trim().split("\\s+");
        path = t[0];
        kind = t[1];
        boolean onCollection = Arrays.asList("page", "list", "get", "save", "set", "del", "fav", "val").contains(kind);
        col = kind.equals("stats") ? null : t[2];
        key = onCollection ? t[3] : null;
        for (int i = kind.equals("stats") ? 2 : onCollection ? 4 : 3; i < t.length; i++) {
            int eq = t[i].indexOf('=');
            opt.put(eq < 0 ? t[i] : t[i].substring(0, eq), eq < 0 ? "" : t[i].substring(eq + 1));
        }
    }

    static Map<String, Table> load() throws IOException {
        Map<String, Table> m = new LinkedHashMap<>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(
                Table.class.getResourceAsStream("/pairing-server/endpoints.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                Table e = new Table(line);
                m.put(e.path, e);
            }
        }
        return m;
    }

    Object run(PairingServer s, PairingServer.Req r) {
        switch (kind) {
            case "page": return page(s, r);
            case "list": return toArray(list(s, r));
            case "get": return get(s, r);
            case "save": return save(s, r);
            case "set": return set(s, r);
            case "del": return del(s, r);
            case "fav": return fav(s, r);
            case "ref": return ref(s, r);
            case "doc": return s.url() + "docs/" + col;
            case "val": {
                List<JsonObject> l = matches(s, r, true);
                return l.isEmpty() ? null : l.get(0).get(opt.get("field"));
            }
            case "stats": return stats(s, r);
            default: throw new IllegalStateException("unknown kind " + kind + " for " + path);
        }
    }

    // ---- ownership --------------------------------------------------------------------------------------------

    /** The field that holds a new record's id. */
    private String idField() {
        if (opt.containsKey("id")) return opt.get("id");
        return key.equals("-") || key.contains(",") ? col + "Id" : key;
    }

    /** Whether the record belongs to the user: made by them, or naming their shop in one of the party fields. */
    private boolean mine(PairingServer s, JsonObject rec, JsonObject user) {
        if (Store.same(rec.get("userId"), user.get("userId"))) return true;
        if (!opt.containsKey("party")) return false;
        JsonObject shop = s.shopOf(user);
        if (shop == null) return false;
        for (String f : opt.get("party").split(",")) if (Store.same(rec.get(f), shop.get("shopId"))) return true;
        return false;
    }

    /** Records named by the request: the caller's own ("-"), or those whose key field equals the request's. */
    private List<JsonObject> matches(PairingServer s, PairingServer.Req r, boolean needOne) {
        if (key.equals("-")) {
            JsonObject user = r.needUser();
            return s.store.find(col, rec -> Store.same(rec.get("userId"), user.get("userId")));
        }
        String k = null;
        JsonElement v = null;
        for (String c : key.split(",")) {
            if (present(r.p.get(c))) { k = c; v = r.p.get(c); break; }
            if (present(r.p.get(c + "s"))) { k = c; v = r.p.get(c + "s"); break; }
        }
        JsonObject user = opt.containsKey("mine") ? r.needUser() : r.user;
        if (k == null) {
            if (opt.containsKey("mine")) return s.store.find(col, rec -> mine(s, rec, user));
            throw new PairingServer.Fail(400, "缺少参数" + key);
        }
        String field = k;
        JsonElement want = v;
        List<JsonObject> l = s.store.find(col, rec -> Store.same(rec.get(field), want)
                && (!opt.containsKey("mine") || mine(s, rec, user)));
        if (l.isEmpty() && needOne && field.endsWith("Id")) throw new PairingServer.Fail(404, "记录不存在");
        return l;
    }

    // ---- lists ------------------------------------------------------------------------------------------------

    private List<JsonObject> list(PairingServer s, PairingServer.Req r) {
        List<Predicate<JsonObject>> tests = new ArrayList<>();
        Set<String> used = new HashSet<>();
        if (opt.containsKey("mine")) {
            JsonObject user = r.needUser();
            tests.add(rec -> mine(s, rec, user));
        }
        if (opt.containsKey("fav")) {
            JsonObject user = r.needUser();
            String idf = idField();
            List<JsonObject> favs = s.store.find("fav", f -> Store.same(f.get("userId"), user.get("userId"))
                    && col.equals(f.get("col").getAsString()));
            tests.add(rec -> favs.stream().anyMatch(f -> Store.same(rec.get(idf), f.get("id"))));
        }
        for (Map.Entry<String, String> o : opt.entrySet()) {
            if (o.getKey().startsWith("where:")) {
                String f = o.getKey().substring(6);
                JsonElement want = value(s, o.getValue());
                tests.add(rec -> Store.same(rec.get(f), want));
            }
        }
        if (opt.containsKey("via")) {
            String[] v = opt.get("via").split(":");
            used.add(v[1]);
            JsonObject other = Store.empty(r.p.get(v[1])) ? null
                    : s.store.first(v[0], rec -> Store.same(rec.get(v[1]), r.p.get(v[1])));
            JsonElement ids = other == null ? null : other.get(v[2]);
            tests.add(rec -> Store.same(rec.get(v[3]), ids));
        }
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
            String k = e.getKey();
            JsonElement want = e.getValue();
            if (used.contains(k) || Store.empty(want) || want.isJsonObject()) continue;
            if (opt.containsKey("any0") && Arrays.asList(opt.get("any0").split(",")).contains(k) && want.isJsonPrimitive() && want.getAsString().equals("0")) continue;
            Predicate<JsonObject> shown = Views.filter(col, k, want);
            if (shown != null) {
                tests.add(shown);
            } else if (k.equals("keyword") || k.equals("keyWords") || k.equals("keywords")) {
                String word = want.getAsString();
                tests.add(rec -> Store.mentions(rec, word));
            } else if (k.startsWith("exclude")) {
                String f = k.equals("excludeIds") ? idField()
                        : Character.toLowerCase(k.charAt(7)) + k.substring(8, k.length() - (k.endsWith("s") ? 1 : 0));
                tests.add(rec -> !Store.same(rec.get(f), want));
            } else if (!RESERVED.contains(k)) {
                String single = k.endsWith("Ids") ? k.substring(0, k.length() - 1) : null;
                tests.add(rec -> rec.has(k) ? Store.same(rec.get(k), want)
                        : single == null || !rec.has(single) || Store.same(rec.get(single), want));
            }
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : s.store.find(col, rec -> true)) {
            JsonObject v = Views.of(s, col, rec);
            if (tests.stream().allMatch(t -> t.test(v))) out.add(v);
        }
        return out;
    }

    private Object page(PairingServer s, PairingServer.Req r) {
        return page(r, list(s, r));
    }

    /** One page of the records, as pageNum and numPerPage (10 by default) ask. */
    static JsonObject page(PairingServer.Req r, List<JsonObject> all) {
        int pageNum = Math.max(1, r.num("pageNum", 1));
        int per = Math.max(1, r.num("numPerPage", 10));
        JsonObject out = new JsonObject();
        out.add("records", toArray(all.subList(Math.min(all.size(), (pageNum - 1) * per), Math.min(all.size(), pageNum * per))));
        out.addProperty("total", all.size());
        out.addProperty("pageNum", pageNum);
        out.addProperty("numPerPage", per);
        return out;
    }

    private Object ref(PairingServer s, PairingServer.Req r) {
        JsonElement node = s.reference.get(col);
        if (node == null) return new JsonArray();
        String by = opt.get("by");
        if (by == null || !node.isJsonArray() || Store.empty(r.p.get(by))) return node;
        JsonArray out = new JsonArray();
        for (JsonElement e : node.getAsJsonArray()) if (Store.same(e.getAsJsonObject().get(by), r.p.get(by))) out.add(e);
        return out;
    }

    // ---- single records ---------------------------------------------------------------------------------------

    private Object get(PairingServer s, PairingServer.Req r) {
        List<JsonObject> l = matches(s, r, true);
        JsonObject rec = l.isEmpty() ? new JsonObject() : Views.of(s, col, l.get(0));
        String flag = opt.get("favflag");
        if (flag != null && !l.isEmpty()) {
            boolean has = r.user != null && s.store.first("fav", f -> Store.same(f.get("userId"), r.user.get("userId"))
                    && col.equals(f.get("col").getAsString()) && Store.same(f.get("id"), rec.get(idField()))) != null;
            if (flag.startsWith("has")) rec.addProperty(flag, has);
            else rec.addProperty(flag, has ? 1 : 0);
        }
        if (opt.containsKey("join") && !l.isEmpty()) {
            String[] j = opt.get("join").split(":");
            List<JsonObject> joined = s.store.find(j[1], x -> Store.same(x.get(j[2]), rec.get(j[2])));
            java.util.Collections.reverse(joined);
            rec.add(j[0], toArray(joined));
        }
        if (opt.containsKey("wrap")) {
            JsonObject w = new JsonObject();
            w.add(opt.get("wrap"), rec);
            return w;
        }
        return rec;
    }

    /** Request fields as the record stores them: steering fields left out, renames applied, passwords hashed. */
    private JsonObject fields(PairingServer.Req r) {
        JsonObject f = new JsonObject();
        for (Map.Entry<String, JsonElement> e : r.p.entrySet()) {
            String k = e.getKey();
            if (RESERVED.contains(k)) continue;
            String as = opt.get("as:" + k);
            JsonElement v = e.getValue();
            if (k.toLowerCase().contains("passwd") && v.isJsonPrimitive()) v = new JsonPrimitive(hash(v.getAsString()));
            if (v.isJsonPrimitive() && v.getAsString().isEmpty()) v = JsonNull.INSTANCE; // an empty form field is no value
            f.add(as != null ? as : k, v);
        }
        return f;
    }

    private void apply(PairingServer s, PairingServer.Req r, JsonObject rec, JsonObject fields) {
        synchronized (s.store) {
            for (Map.Entry<String, JsonElement> e : fields.entrySet())
                if (!e.getKey().equals(idField())) rec.add(e.getKey(), e.getValue()); // ids stay as given out
            for (Map.Entry<String, String> o : opt.entrySet())
                if (o.getKey().startsWith("set:")) rec.add(o.getKey().substring(4), value(s, o.getValue()));
            rec.addProperty("gmtModified", PairingServer.now());
            s.store.save();
        }
        if (opt.containsKey("log")) s.log(r, rec, path);
    }

    private Object save(PairingServer s, PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject fields = fields(r);
        if (opt.containsKey("listIfEmpty") && fields.size() == 0) return toArray(list(s, r));
        boolean named = present(r.p.get(key));
        List<JsonObject> found = key.equals("-") || named ? matches(s, r, false) : List.of();
        if (found.isEmpty() && named && key.equals(idField())) throw new PairingServer.Fail(404, "记录不存在");
        JsonObject rec;
        if (!found.isEmpty()) {
            rec = found.get(0);
            if (rec.has("userId") && !mine(s, rec, user)) throw new PairingServer.Fail(403, "无权修改");
            apply(s, r, rec, fields);
        } else {
            rec = new JsonObject();
            int id = s.store.nextId();
            rec.addProperty(idField(), id);
            if (col.equals("shop")) rec.addProperty("entityId", id); // a shop is also the user's business entity
            rec.add("userId", user.get("userId"));
            rec.addProperty("gmtCreate", PairingServer.now());
            JsonObject shop = s.shopOf(user);
            if (shop != null && !col.equals("shop")) {
                for (String f : new String[]{"shopId", "shopName", "coverImage"})
                    if (!fields.has(f) && shop.has(f)) rec.add(f, shop.get(f));
            }
            s.store.add(col, rec);
            apply(s, r, rec, fields);
        }
        if ("rec".equals(opt.get("ret"))) return rec;
        return "none".equals(opt.get("ret")) ? null : rec.get(idField());
    }

    private Object set(PairingServer s, PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonObject fields = fields(r);
        for (JsonObject rec : matches(s, r, true)) {
            if (rec.has("userId") && !mine(s, rec, user) && opt.containsKey("mine")) throw new PairingServer.Fail(403, "无权修改");
            apply(s, r, rec, fields);
        }
        return null;
    }

    private Object del(PairingServer s, PairingServer.Req r) {
        JsonObject user = r.needUser();
        for (JsonObject rec : matches(s, r, true)) {
            if (rec.has("userId") && !mine(s, rec, user)) throw new PairingServer.Fail(403, "无权删除");
            s.store.remove(col, rec);
        }
        return null;
    }

    /** collectStatus 0 collects the record, any other value cancels (the app sends the current state). */
    private Object fav(PairingServer s, PairingServer.Req r) {
        JsonObject user = r.needUser();
        JsonElement id = r.p.get(key);
        if (Store.empty(id)) throw new PairingServer.Fail(400, "缺少参数" + key);
        Predicate<JsonObject> same = f -> Store.same(f.get("userId"), user.get("userId"))
                && col.equals(f.get("col").getAsString()) && Store.same(f.get("id"), id);
        JsonObject old = s.store.first("fav", same);
        if (r.num("collectStatus", 0) == 0) {
            if (old == null) {
                JsonObject f = new JsonObject();
                f.add("userId", user.get("userId"));
                f.addProperty("col", col);
                f.add("id", id);
                f.addProperty("gmtCreate", PairingServer.now());
                s.store.add("fav", f);
            }
        } else if (old != null) {
            s.store.remove("fav", old);
        }
        return null;
    }

    /** Counts of the caller's records: name=collection[:field=value]… */
    private Object stats(PairingServer s, PairingServer.Req r) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, String> o : opt.entrySet()) {
            String[] spec = o.getValue().split(":");
            int n = 0;
            if (r.user != null) {
                for (JsonObject rec : s.store.find(spec[0], rec -> mine(s, rec, r.user))) {
                    boolean ok = true;
                    for (int i = 1; i < spec.length; i++) {
                        String[] fv = spec[i].split("=");
                        ok &= Store.same(rec.get(fv[0]), new JsonPrimitive(fv[1]));
                    }
                    if (ok) n++;
                }
            }
            out.addProperty(o.getKey(), n);
        }
        return out;
    }

    // ---- helpers ----------------------------------------------------------------------------------------------

    private static JsonElement value(PairingServer s, String v) {
        if (v.equals("$review")) return new JsonPrimitive(s.autoReview ? 1 : 0);
        return JsonParser.parseString(v);
    }

    /** A key value that names a record: not empty, and not the 0 some screens send for "new". */
    private static boolean present(JsonElement e) {
        return !Store.empty(e) && !(e.isJsonPrimitive() && e.getAsString().equals("0"));
    }

    static JsonArray toArray(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static String hash(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
